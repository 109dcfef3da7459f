package unnamed;

/**
 * A long text that up and down scroll; back goes to the menu.
 */
public class TextScreen extends Screen {
    public TextScreen(final String text) {
        this.add(new Label(text));
        this.softRight = StringTable.get(4);
    }

    public void onBack() {
        MessageBus.post(new Message((short) 32));
    }
}
