package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of screen items, screens and the game: a rectangle with handlers that do nothing unless
 * overridden.
 */
public class Selectable {
    public int x;
    public int y;
    public int width;
    public int height;
    public boolean visible = true;

    public void onUpPressed() {}
    public void onDownPressed() {}
    public void onLeftPressed() {}
    public void onRightPressed() {}
    public void onUpRepeat() {}
    public void onDownRepeat() {}
    public void onLeftRepeat() {}
    public void onRightRepeat() {}
    public void onSelect() {}
    public void onSoftLeft() {}
    public void onSoftRight() {}
    public void onPress() {}
    public void onRelease() {}
    public void handle(final Message message) {}

    /**
     * Only items that answer true get the focus of their screen.
     */
    public boolean takesFocus() {
        return false;
    }

    /**
     * Sets the height for the width the screen gave; items of a fixed height keep theirs.
     */
    public void layout() {}

    /**
     * Called once a frame while the game is not paused.
     */
    public void update() {}

    public void paint(final Graphics g, final boolean focused) {}

    /**
     * Asks for this item's area to be painted again in the next frame.
     */
    public final void repaint() {
        MessageBus.screenManager.repaintArea(this.x, this.y, this.width, this.height);
    }
}
