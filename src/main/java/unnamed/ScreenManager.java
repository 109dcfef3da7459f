package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The screens on the canvas, the top one last. The seven handler fields point at the top screen,
 * which MessageBus's loop hands every key to. Painting covers only the area asked for since the
 * last frame.
 */
public final class ScreenManager {
    public Selectable upHandler;
    public Selectable downHandler;
    public Selectable leftHandler;
    public Selectable rightHandler;
    public Selectable selectHandler;
    public Selectable softLeftHandler;
    public Selectable softRightHandler;
    /**
     * True when the last paint drew something that the canvas must flush.
     */
    public boolean needsFlush;
    /**
     * Where the pointer was last pressed, released or dragged to.
     */
    public static int pointerX;
    public static int pointerY;
    private final Vector screens = new Vector();
    private int x;
    private int y;
    private int width;
    private int height;
    private boolean dirty;
    private int dirtyLeft;
    private int dirtyTop;
    private int dirtyRight;
    private int dirtyBottom;
    private boolean paused;
    /**
     * Whether the press went to an item, and whether the pointer has moved since, which makes
     * the gesture a scroll rather than a tap.
     */
    private boolean pressed;
    private boolean dragged;

    private Screen top() {
        return this.screens.isEmpty() ? null : (Screen) this.screens.lastElement();
    }

    public void clear() {
        for (int i = 0; i < this.screens.size(); ++i) {
            ((Screen) this.screens.elementAt(i)).dispose();
        }
        this.screens.removeAllElements();
        this.upHandler = this.downHandler = this.leftHandler = this.rightHandler = null;
        this.selectHandler = this.softLeftHandler = this.softRightHandler = null;
    }

    public void addScreen(final Screen screen) {
        this.place(screen);
        this.screens.addElement(screen);
    }

    private void place(final Screen screen) {
        screen.x = this.x;
        screen.y = this.y;
        screen.width = this.width;
        screen.height = this.height;
    }

    /**
     * Points the handlers at the top screen, lays it out and repaints it.
     */
    public void refresh() {
        final Screen screen = this.top();
        this.upHandler = this.downHandler = this.leftHandler = this.rightHandler = screen;
        this.selectHandler = this.softLeftHandler = this.softRightHandler = screen;
        if (screen != null) {
            screen.onShow();
        }
        this.repaintArea(this.x, this.y, this.width, this.height);
    }

    public void setBounds(final int x, final int y, final int width, final int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        for (int i = 0; i < this.screens.size(); ++i) {
            this.place((Screen) this.screens.elementAt(i));
        }
    }

    /**
     * A press in the soft-key bar acts as that soft key; elsewhere the item under the point takes
     * the focus and the press.
     */
    public void pointerPressed(final int px, final int py) {
        ScreenManager.pointerX = px;
        ScreenManager.pointerY = py;
        this.pressed = false;
        this.dragged = false;
        final Screen screen = this.top();
        if (screen == null) {
            return;
        }
        if (py >= this.y + this.height - Screen.BAR) {
            if (px < this.x + this.width / 2) {
                screen.onSoftLeft();
            }
            else {
                screen.onSoftRight();
            }
        }
        else if (screen.focusAt(px, py)) {
            this.pressed = true;
            screen.onPress();
        }
    }

    public void pointerReleased(final int px, final int py) {
        ScreenManager.pointerX = px;
        ScreenManager.pointerY = py;
        final Screen screen = this.top();
        if (screen != null && this.pressed && !this.dragged) {
            screen.onRelease();
        }
        this.pressed = false;
    }

    /**
     * A drag scrolls the top screen with the pointer; a few pixels of jitter still count as a tap.
     */
    public void pointerDragged(final int px, final int py) {
        final Screen screen = this.top();
        if (screen != null && (this.dragged || Math.abs(py - ScreenManager.pointerY) > 4)) {
            this.dragged = true;
            screen.scrollBy(ScreenManager.pointerY - py);
            ScreenManager.pointerX = px;
            ScreenManager.pointerY = py;
        }
    }

    /**
     * Adds the area to what the next paint covers.
     */
    public void repaintArea(final int x, final int y, final int width, final int height) {
        if (!this.dirty) {
            this.dirty = true;
            this.dirtyLeft = x;
            this.dirtyTop = y;
            this.dirtyRight = x + width;
            this.dirtyBottom = y + height;
            return;
        }
        this.dirtyLeft = Math.min(this.dirtyLeft, x);
        this.dirtyTop = Math.min(this.dirtyTop, y);
        this.dirtyRight = Math.max(this.dirtyRight, x + width);
        this.dirtyBottom = Math.max(this.dirtyBottom, y + height);
    }

    /**
     * While hidden nothing is painted; on resume everything is, since the display may show
     * something else's leftovers.
     */
    public void pause() {
        this.paused = true;
    }

    public void resume() {
        this.paused = false;
        this.repaintArea(this.x, this.y, this.width, this.height);
    }

    public void update() {
        for (int i = 0; i < this.screens.size(); ++i) {
            ((Screen) this.screens.elementAt(i)).update();
        }
    }

    public void paint(final Graphics g) {
        this.needsFlush = this.dirty && !this.paused;
        if (!this.needsFlush) {
            return;
        }
        this.dirty = false;
        g.setClip(this.dirtyLeft, this.dirtyTop, this.dirtyRight - this.dirtyLeft, this.dirtyBottom - this.dirtyTop);
        for (int i = 0; i < this.screens.size(); ++i) {
            ((Screen) this.screens.elementAt(i)).paint(g, i == this.screens.size() - 1);
        }
    }
}
