package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Text wrapped to the item's width; "\n" starts a new line. A label with an action takes the
 * focus and posts the action when selected or tapped; one with an icon shows it before the text.
 */
public class Label extends Selectable {
    public int padding = 2;
    public Message action;
    public Image icon;
    private String text;
    private final Vector lines = new Vector();

    public Label(final String text) {
        this.setText(text);
    }

    public final void setText(final String text) {
        this.text = text;
        this.layout();
        this.repaint();
    }

    public final String getText() {
        return this.text;
    }

    public boolean takesFocus() {
        return this.action != null;
    }

    public void onSelect() {
        MessageBus.post(this.action);
    }

    public void onRelease() {
        this.onSelect();
    }

    public final void layout() {
        this.lines.removeAllElements();
        final int iconWidth = (this.icon != null) ? this.icon.getWidth() + this.padding : 0;
        // Before the screen has given a width there is no room to wrap to, so only "\n" breaks.
        final int room = this.width - 2 * this.padding - iconWidth;
        final String[] paragraphs = StringTable.split(this.text, '\n');
        for (int i = 0; i < paragraphs.length; ++i) {
            final String[] words = StringTable.split(paragraphs[i], ' ');
            String line = words[0];
            for (int j = 1; j < words.length; ++j) {
                final String joined = line + " " + words[j];
                if (room > 0 && Screen.FONT.stringWidth(joined) > room) {
                    this.lines.addElement(line);
                    line = words[j];
                }
                else {
                    line = joined;
                }
            }
            this.lines.addElement(line);
        }
        final int iconHeight = (this.icon != null) ? this.icon.getHeight() : 0;
        this.height = Math.max(this.lines.size() * Screen.FONT.getHeight(), iconHeight) + 2 * this.padding;
    }

    public void paint(final Graphics g, final boolean focused) {
        int left = this.x + this.padding;
        if (this.icon != null) {
            g.drawImage(this.icon, left, this.y + this.padding, Graphics.TOP | Graphics.LEFT);
            left += this.icon.getWidth() + this.padding;
        }
        g.setColor(0x000000);
        g.setFont(Screen.FONT);
        for (int i = 0; i < this.lines.size(); ++i) {
            g.drawString((String) this.lines.elementAt(i), left, this.y + this.padding + i * Screen.FONT.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
    }
}
