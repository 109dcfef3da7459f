package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Loads the sprites and sounds it was asked to preload, a few each frame behind a progress bar,
 * then runs the game for its account and profile: the zoo ground, the entrance and the HUD.
 * Soft left opens the in-game menu.
 */
public final class GameScreen extends Screen {
    /**
     * How long one frame may spend loading, in milliseconds.
     */
    private static final long LOAD_BUDGET = 30L;
    private final Account account;
    private final Profile profile;
    private final Vector sprites = new Vector();
    private final Vector sounds = new Vector();
    private int loaded;
    private Game game;

    public GameScreen(final Account account, final Profile profile) {
        this.account = account;
        this.profile = profile;
        this.softLeft = StringTable.get(10);
    }

    public void preloadSprite(final int index) {
        this.sprites.addElement(new Integer(index));
    }

    public void preloadSound(final byte slot) {
        this.sounds.addElement(new Integer(slot));
    }

    public void update() {
        if (this.game != null) {
            this.game.update();
        }
        else {
            final long start = System.currentTimeMillis();
            final int total = this.sprites.size() + this.sounds.size();
            while (this.loaded < total && System.currentTimeMillis() - start < GameScreen.LOAD_BUDGET) {
                if (this.loaded < this.sprites.size()) {
                    MessageBus.getSprite(((Integer) this.sprites.elementAt(this.loaded)).intValue());
                }
                else {
                    MessageBus.instance.sound.preload(((Integer) this.sounds.elementAt(this.loaded - this.sprites.size())).intValue());
                }
                ++this.loaded;
            }
            if (this.loaded == total) {
                this.game = new Game(this.account, this.profile, this);
                Game.current = this.game;
                // A new game takes its slot in the store at once, so the next new game takes
                // another and the menu lists it for continuing.
                this.game.save();
                // play opens no player where the device has no sound, and starts none while the
                // player has chosen no music.
                MessageBus.instance.sound.play(1);
            }
        }
        this.repaint();
    }

    public void onSoftLeft() {
        if (this.game != null) {
            MessageBus.post(new Message((short) 49, new PopupScreen(this.game)));
        }
    }

    public void paint(final Graphics g, final boolean focused) {
        final int cx = this.x + this.width / 2;
        final int font = Screen.FONT.getHeight();
        g.setFont(Screen.FONT);
        if (this.game == null) {
            g.setColor(0x000000);
            g.fillRect(this.x, this.y, this.width, this.height);
            g.setColor(0xffffff);
            g.drawString(StringTable.get(30), cx, this.y + this.height / 2 - font - 4, Graphics.TOP | Graphics.HCENTER);
            final int barWidth = this.width * 3 / 4;
            g.drawRect(cx - barWidth / 2, this.y + this.height / 2, barWidth, 8);
            g.fillRect(cx - barWidth / 2, this.y + this.height / 2, barWidth * this.loaded / Math.max(1, this.sprites.size() + this.sounds.size()), 8);
            return;
        }
        g.setColor(0x58a030);
        g.fillRect(this.x, this.y, this.width, this.height);
        Screen.drawSprite(g, MessageBus.zooEntrance, cx, this.y + this.height / 2);
        g.setColor(0x000000);
        g.fillRect(this.x, this.y, this.width, Screen.BAR);
        g.fillRect(this.x, this.y + this.height - Screen.BAR, this.width, Screen.BAR);
        g.setColor(0xffffff);
        g.drawString("$" + (int) this.game.totalAmount, this.x + 4, this.y + 3, Graphics.TOP | Graphics.LEFT);
        g.drawString(StringTable.get(168) + ": " + this.game.count, this.x + this.width - 4, this.y + 3, Graphics.TOP | Graphics.RIGHT);
        g.drawString(StringTable.get(31) + " " + this.game.day(), cx, this.y + this.height - Screen.BAR + 3, Graphics.TOP | Graphics.HCENTER);
        g.drawString(this.softLeft, this.x + 4, this.y + this.height - Screen.BAR + 3, Graphics.TOP | Graphics.LEFT);
    }
}
