package unnamed;

/**
 * A question with two answers: soft left or select posts yes, soft right posts no.
 */
public class DialogScreen extends Screen {
    private final Message yes;
    private final Message no;

    public DialogScreen(final String text, final Message yes, final Message no) {
        this.add(new Label(text));
        this.yes = yes;
        this.no = no;
        this.softLeft = StringTable.get(2);
        this.softRight = StringTable.get(3);
    }

    public void onSelect() {
        MessageBus.post(this.yes);
    }

    public void onBack() {
        MessageBus.post(this.no);
    }
}
