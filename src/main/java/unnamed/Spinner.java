package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A number kept within [minimum, maximum]. Left and right step it by step; while a key is held
 * each repeat steps acceleration further than the last, up to maxStep. A press on the left half
 * steps down, on the right half up. The value is shown with decimals digits after the point,
 * between prefix and suffix. Each change by the user posts changeMessage.
 */
public final class Spinner extends Selectable {
    public int minimum;
    public int step;
    public int decimals;
    public int maximum;
    public int acceleration;
    public int maxStep;
    public int value;
    public String prefix;
    public String suffix;
    public Message changeMessage;
    private int repeatStep;

    public Spinner(final int minimum, final int step, final int decimals, final int maximum, final int acceleration, final int maxStep, final int value, final String prefix, final String suffix) {
        this.minimum = minimum;
        this.step = step;
        this.decimals = decimals;
        this.maximum = maximum;
        this.acceleration = acceleration;
        this.maxStep = maxStep;
        this.prefix = (prefix != null) ? prefix : "";
        this.suffix = (suffix != null) ? suffix : "";
        this.height = Screen.FONT.getHeight() + 8;
        this.setValue(value);
    }

    /**
     * Sets the value, clamped to the bounds, without posting the change message.
     */
    public void setValue(final int value) {
        this.value = Math.max(this.minimum, Math.min(this.maximum, value));
        this.repaint();
    }

    private void change(final int delta) {
        final int old = this.value;
        this.setValue(this.value + delta);
        if (this.value != old) {
            MessageBus.post(this.changeMessage);
        }
    }

    public boolean takesFocus() {
        return true;
    }

    public void onLeftPressed() {
        this.repeatStep = this.step;
        this.change(-this.step);
    }

    public void onRightPressed() {
        this.repeatStep = this.step;
        this.change(this.step);
    }

    public void onLeftRepeat() {
        this.repeatStep = Math.min(this.repeatStep + this.acceleration, this.maxStep);
        this.change(-this.repeatStep);
    }

    public void onRightRepeat() {
        this.repeatStep = Math.min(this.repeatStep + this.acceleration, this.maxStep);
        this.change(this.repeatStep);
    }

    public void onPress() {
        if (ScreenManager.pointerX < this.x + this.width / 2) {
            this.onLeftPressed();
        }
        else {
            this.onRightPressed();
        }
    }

    public void paint(final Graphics g, final boolean focused) {
        String digits = String.valueOf(Math.abs(this.value));
        if (this.decimals > 0) {
            while (digits.length() <= this.decimals) {
                digits = "0" + digits;
            }
            digits = digits.substring(0, digits.length() - this.decimals) + "." + digits.substring(digits.length() - this.decimals);
        }
        final String text = this.prefix + ((this.value < 0) ? "-" : "") + digits + this.suffix;
        final int middle = this.y + this.height / 2 - Screen.FONT.getHeight() / 2;
        g.setColor(0x000000);
        g.setFont(Screen.FONT);
        g.drawString("<", this.x + 4, middle, Graphics.TOP | Graphics.LEFT);
        g.drawString(">", this.x + this.width - 4, middle, Graphics.TOP | Graphics.RIGHT);
        g.drawString(text, this.x + this.width / 2, middle, Graphics.TOP | Graphics.HCENTER);
    }
}
