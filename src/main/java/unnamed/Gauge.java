/*
 * Draws a horizontal bar of equal segments, the first level of them green and the rest grey.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A bar of segments, the first level of them filled.
 */
public final class Gauge extends Selectable {
    public int segments;
    public int level;

    public Gauge(final int segments, final int height, final int level) {
        this.segments = segments;
        this.height = height;
        this.level = level;
    }

    public void paint(final Graphics g, final boolean focused) {
        // Integer division drops any remainder, so with width 100 and 3 segments each cell is 33
        // pixels and the bar leaves the last pixel blank.
        final int size = this.width / this.segments;
        for (int i = 0; i < this.segments; ++i) {
            g.setColor((i < this.level) ? 0x30a030 : 0xc0c0c0);
            // Each segment is 2 pixels narrower and 4 shorter than its cell, which leaves gaps
            // between segments and a margin above and below.
            g.fillRect(this.x + i * size, this.y + 2, size - 2, this.height - 4);
        }
    }
}
