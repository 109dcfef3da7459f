package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A strip of count square tiles of size pixels, from clear to opaque: mode 0 in black, 1 in white.
 * Painting a step over an area tiles it with that step's tile, which is how a screen fades.
 */
public final class Animation {
    public int size;
    public int count;
    public Image image;

    public Animation(final int size, final int count, final int mode) {
        this.size = size;
        this.count = count;
        final int colour = (mode == 0) ? 0x000000 : 0xffffff;
        final int stripWidth = size * count;
        final int[] rgb = new int[stripWidth * size];
        for (int i = 0; i < rgb.length; ++i) {
            final int step = (i % stripWidth) / size;
            rgb[i] = ((step * 255 / (count - 1)) << 24) | colour;
        }
        this.image = Image.createRGBImage(rgb, stripWidth, size, true);
    }

    /**
     * Tiles the area with the tile of the given step, 0 clear to count - 1 opaque.
     */
    public void paint(final Graphics g, final int step, final int x, final int y, final int w, final int h) {
        for (int ty = y; ty < y + h; ty += this.size) {
            for (int tx = x; tx < x + w; tx += this.size) {
                g.drawRegion(this.image, step * this.size, 0, this.size, this.size, Sprite.TRANS_NONE, tx, ty, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Frees the strip's image; MessageBus drops the Animation from its table with it.
     */
    public void release() {
        this.image = null;
    }
}
