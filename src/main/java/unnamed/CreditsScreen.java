package unnamed;

/**
 * The credits; any key or tap goes on to the menu.
 */
public final class CreditsScreen extends TextScreen {
    public CreditsScreen() {
        super(StringTable.get(18));
        this.setTitle(StringTable.get(15));
        this.anyKey = new Message((short) 32);
    }
}
