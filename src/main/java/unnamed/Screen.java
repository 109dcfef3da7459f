package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * A full screen of items laid out top to bottom under an optional title, with the soft-key labels
 * at the bottom. Up and down move the focus over the items that take it, scrolling as needed;
 * the other keys and the pointer go to the focused item; soft right is onBack.
 */
public class Screen extends Selectable {
    public static final Font FONT = Font.getDefaultFont();
    /**
     * Height of the title bar and of the soft-key bar.
     */
    public static final int BAR = Screen.FONT.getHeight() + 6;
    private static final int MARGIN = 4;
    private static final Selectable NONE = new Selectable();
    public String title;
    public Vector items = new Vector();
    public int focusIndex;
    public int scroll;
    public String softLeft;
    public String softRight;
    /**
     * When set, the next key or tap posts it once instead of acting.
     */
    public Message anyKey;

    public final void setTitle(final String title) {
        this.title = title;
    }

    public final void add(final Selectable item) {
        this.items.addElement(item);
    }

    /**
     * Adds a label that posts action when it is selected or tapped.
     */
    public final Label addAction(final String text, final Message action) {
        final Label label = new Label(text);
        label.action = action;
        this.add(label);
        return label;
    }

    private int top() {
        return this.y + ((this.title != null) ? Screen.BAR : 0);
    }

    private int viewHeight() {
        return this.y + this.height - Screen.BAR - this.top();
    }

    private Selectable focused() {
        return this.items.isEmpty() ? Screen.NONE : (Selectable) this.items.elementAt(this.focusIndex);
    }

    private Selectable item(final int i) {
        return (Selectable) this.items.elementAt(i);
    }

    /**
     * Lays the items out at the screen's width, puts the focus on an item that takes it and
     * repaints.
     */
    public void onShow() {
        for (int i = 0; i < this.items.size(); ++i) {
            this.item(i).width = this.width - 2 * Screen.MARGIN;
            this.item(i).layout();
        }
        if (this.focusIndex >= this.items.size() || !this.focused().takesFocus()) {
            this.focusIndex = 0;
            while (this.focusIndex < this.items.size() - 1 && !this.focused().takesFocus()) {
                ++this.focusIndex;
            }
        }
        this.scrollBy(0);
    }

    /**
     * Scrolls by the given pixels within the content, places the items and repaints.
     */
    public final void scrollBy(final int pixels) {
        int bottom = 0;
        for (int i = 0; i < this.items.size(); ++i) {
            bottom += this.item(i).height;
        }
        this.scroll = Math.max(0, Math.min(this.scroll + pixels, bottom - this.viewHeight()));
        int next = this.top() - this.scroll;
        for (int i = 0; i < this.items.size(); ++i) {
            this.item(i).x = this.x + Screen.MARGIN;
            this.item(i).y = next;
            next += this.item(i).height;
        }
        this.repaint();
    }

    /**
     * Moves the focus to the next item in the direction that takes it and scrolls it into view;
     * with none left that way, the content scrolls by one line.
     */
    private void moveFocus(final int direction) {
        for (int i = this.focusIndex + direction; i >= 0 && i < this.items.size(); i += direction) {
            final Selectable item = this.item(i);
            if (item.takesFocus()) {
                this.focusIndex = i;
                final int below = item.y + item.height - (this.top() + this.viewHeight());
                this.scrollBy((below > 0) ? below : Math.min(0, item.y - this.top()));
                return;
            }
        }
        this.scrollBy(direction * Screen.FONT.getHeight());
    }

    /**
     * Gives the focus to the item that takes it under the point. True when one did, or when the
     * screen has no such item and so acts as a whole.
     */
    public final boolean focusAt(final int px, final int py) {
        boolean any = false;
        for (int i = 0; i < this.items.size(); ++i) {
            final Selectable item = this.item(i);
            if (item.takesFocus()) {
                any = true;
                if (item.visible && Geometry.intersects(px, py, 1, 1, item.x, item.y, item.width, item.height)) {
                    this.focusIndex = i;
                    this.scrollBy(0);
                    return true;
                }
            }
        }
        return !any;
    }

    private boolean skipped() {
        if (this.anyKey == null) {
            return false;
        }
        MessageBus.post(this.anyKey);
        this.anyKey = null;
        return true;
    }

    public void onUpPressed() {
        if (!this.skipped()) {
            this.moveFocus(-1);
        }
    }

    public void onDownPressed() {
        if (!this.skipped()) {
            this.moveFocus(1);
        }
    }

    public void onUpRepeat() {
        this.onUpPressed();
    }

    public void onDownRepeat() {
        this.onDownPressed();
    }

    public void onLeftPressed() {
        if (!this.skipped()) {
            this.focused().onLeftPressed();
        }
    }

    public void onRightPressed() {
        if (!this.skipped()) {
            this.focused().onRightPressed();
        }
    }

    public void onLeftRepeat() {
        this.focused().onLeftRepeat();
    }

    public void onRightRepeat() {
        this.focused().onRightRepeat();
    }

    public void onSelect() {
        if (!this.skipped()) {
            this.focused().onSelect();
        }
    }

    public void onSoftLeft() {
        this.onSelect();
    }

    public void onSoftRight() {
        if (!this.skipped()) {
            this.onBack();
        }
    }

    public void onPress() {
        if (!this.skipped()) {
            this.focused().onPress();
        }
    }

    public void onRelease() {
        this.focused().onRelease();
    }

    /**
     * Soft right; a screen with somewhere to go back to overrides it.
     */
    public void onBack() {}

    public void dispose() {
        this.items.removeAllElements();
    }

    /**
     * Draws a registered sprite centred on the point; art that is missing draws nothing.
     */
    public static void drawSprite(final Graphics g, final int index, final int cx, final int cy) {
        final Sprite sprite = MessageBus.getSprite(index);
        if (sprite != null) {
            sprite.setPosition(cx - sprite.getWidth() / 2, cy - sprite.getHeight() / 2);
            sprite.paint(g);
        }
    }

    public void paint(final Graphics g, final boolean focused) {
        g.setColor(0xf4f0dc);
        g.fillRect(this.x, this.y, this.width, this.height);
        final int clipX = g.getClipX();
        final int clipY = g.getClipY();
        final int clipW = g.getClipWidth();
        final int clipH = g.getClipHeight();
        g.clipRect(this.x, this.top(), this.width, this.viewHeight());
        for (int i = 0; i < this.items.size(); ++i) {
            final Selectable item = this.item(i);
            if (item.visible && Geometry.intersects(this.x, this.top(), this.width, this.viewHeight(), item.x, item.y, item.width, item.height)) {
                final boolean hasFocus = i == this.focusIndex && item.takesFocus();
                if (hasFocus) {
                    g.setColor(0xf0c060);
                    g.fillRect(item.x, item.y, item.width, item.height);
                }
                item.paint(g, hasFocus);
            }
        }
        g.setClip(clipX, clipY, clipW, clipH);
        g.setFont(Screen.FONT);
        g.setColor(0x386020);
        if (this.title != null) {
            g.fillRect(this.x, this.y, this.width, Screen.BAR);
        }
        g.fillRect(this.x, this.y + this.height - Screen.BAR, this.width, Screen.BAR);
        g.setColor(0xffffff);
        if (this.title != null) {
            g.drawString(this.title, this.x + this.width / 2, this.y + 3, Graphics.TOP | Graphics.HCENTER);
        }
        final int labels = this.y + this.height - Screen.BAR + 3;
        if (this.softLeft != null) {
            g.drawString(this.softLeft, this.x + Screen.MARGIN, labels, Graphics.TOP | Graphics.LEFT);
        }
        if (this.softRight != null) {
            g.drawString(this.softRight, this.x + this.width - Screen.MARGIN, labels, Graphics.TOP | Graphics.RIGHT);
        }
    }
}
