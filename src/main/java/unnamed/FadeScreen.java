package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Fades a picture in from black, holds it and fades it out, then posts next; a key or a tap
 * posts next at once. Kind 1 is the publisher's logo, 0 the splash pictures, 2 plain black.
 */
public final class FadeScreen extends Screen {
    private static final int FADE = 16;
    private static final int HOLD = 20;
    private final byte kind;
    private int tick;

    public FadeScreen(final byte kind, final Message next) {
        this.kind = kind;
        this.anyKey = next;
    }

    public void update() {
        ++this.tick;
        if (this.tick >= 2 * FadeScreen.FADE + FadeScreen.HOLD) {
            // The first post clears anyKey, so next goes out once even if a key came first.
            this.onSelect();
        }
        this.repaint();
    }

    public void paint(final Graphics g, final boolean focused) {
        g.setColor((this.kind == 1) ? 0xffffff : (this.kind == 0) ? 0x8cc8f0 : 0x000000);
        g.fillRect(this.x, this.y, this.width, this.height);
        final int cx = this.x + this.width / 2;
        if (this.kind == 1) {
            Screen.drawSprite(g, MessageBus.publisherLogo, cx, this.y + this.height / 2);
            Screen.drawSprite(g, MessageBus.publisherSite, cx, this.y + this.height * 3 / 4);
        }
        else if (this.kind == 0) {
            for (int sprite = MessageBus.splashClouds; sprite <= MessageBus.splashPlant3; ++sprite) {
                Screen.drawSprite(g, sprite, cx, this.y + this.height / 2);
            }
        }
        final Animation fade = MessageBus.getStrip(MessageBus.tileStrip);
        final int last = fade.count - 1;
        final int out = this.tick - FadeScreen.FADE - FadeScreen.HOLD;
        final int step = (this.tick < FadeScreen.FADE) ? last - this.tick * last / FadeScreen.FADE : (out > 0) ? Math.min(last, out * last / FadeScreen.FADE) : 0;
        fade.paint(g, step, this.x, this.y, this.width, this.height);
    }
}
