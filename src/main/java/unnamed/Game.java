package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * The running zoo. A guest passes the entrance every few frames and pays the price as often as
 * the rate allows; a day is a fixed number of frames. The figures are saved in the profile's
 * store.
 */
public final class Game extends Selectable {
    public static Game current;
    private static final int GUEST_FRAMES = 5;
    private static final int DAY_FRAMES = 100;
    public Account account;
    public Profile profile;
    public GameScreen screen;
    public BuildingInfo entrance;
    /**
     * The zoo's name, shown by the in-game menu and the info screen.
     */
    public Label summary;
    public float price;
    /**
     * Share of the passing guests who pay the price: 1 at the lowest price, falling as it rises.
     */
    public float rate;
    public int count;
    public float totalAmount;
    public float lastAmount;
    public int upperLevel;
    public int lowerLevel;
    private float dayAmount;
    private int frames;
    /**
     * The part of a paying guest that the rate has added up to so far.
     */
    private float paying;
    private final int lowest;
    private final int highest;

    public Game(final Account account, final Profile profile, final GameScreen screen) {
        this.account = account;
        this.profile = profile;
        this.screen = screen;
        this.lowest = MessageBus.readInt(MessageBus.LOWER_BOUND_KEY);
        this.highest = MessageBus.readInt(MessageBus.UPPER_BOUND_KEY);
        String name = StringTable.get(42);
        float startPrice = this.lowest + (this.highest - this.lowest) / 10;
        final DataInputStream in = MessageBus.openRecord(profile.storeName(account));
        if (in != null) {
            // Field order must match save.
            try {
                name = in.readUTF();
                startPrice = in.readFloat();
                this.count = in.readInt();
                this.totalAmount = in.readFloat();
                this.lastAmount = in.readFloat();
                this.dayAmount = in.readFloat();
                this.frames = in.readInt();
                this.paying = in.readFloat();
                in.close();
            }
            catch (Exception ex) {}
        }
        this.entrance = new BuildingInfo(this, name);
        this.summary = new Label(name);
        this.setPrice(startPrice);
    }

    /**
     * Sets the price within the bounds; the rate and both levels follow it.
     */
    public void setPrice(final float price) {
        this.price = Math.max(this.lowest, Math.min(this.highest, price));
        final float span = this.highest - this.lowest + 1;
        this.rate = 1f - (this.price - this.lowest) / span;
        this.upperLevel = (int) (this.rate * 10f);
        this.lowerLevel = (int) ((this.price - this.lowest) * 10f / span);
    }

    public void update() {
        ++this.frames;
        if (this.frames % Game.GUEST_FRAMES == 0) {
            this.paying += this.rate;
            if (this.paying >= 1f) {
                this.paying -= 1f;
                ++this.count;
                this.totalAmount += this.price;
                this.dayAmount += this.price;
            }
        }
        if (this.frames % Game.DAY_FRAMES == 0) {
            this.lastAmount = this.dayAmount;
            this.dayAmount = 0f;
        }
    }

    public int day() {
        return this.frames / Game.DAY_FRAMES + 1;
    }

    /**
     * 121 sets the price to its Integer data; 120 brings the game screen back.
     */
    public void handle(final Message message) {
        if (message.type == 121) {
            this.setPrice(((Integer) message.data).intValue());
        }
        else if (message.type == 120) {
            MessageBus.screenManager.clear();
            MessageBus.screenManager.addScreen(this.screen);
            MessageBus.screenManager.refresh();
        }
    }

    /**
     * Saves the figures and the name; the account keeps its best takings as its score.
     */
    public void save() {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeUTF(this.entrance.inputText);
            out.writeFloat(this.price);
            out.writeInt(this.count);
            out.writeFloat(this.totalAmount);
            out.writeFloat(this.lastAmount);
            out.writeFloat(this.dayAmount);
            out.writeInt(this.frames);
            out.writeFloat(this.paying);
            out.close();
        }
        catch (Exception ex) {
            // As with the settings, a failed write leaves the stored game as it was.
            return;
        }
        MessageBus.saveRecord(this.profile.storeName(this.account), bytes.toByteArray());
        if ((int) this.totalAmount > this.account.score) {
            this.account.score = (int) this.totalAmount;
            MessageBus.saveAccounts();
        }
    }
}
