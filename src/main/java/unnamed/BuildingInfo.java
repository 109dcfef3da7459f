package unnamed;

import javax.microedition.lcdui.TextField;

/**
 * The name of the game's zoo and what the text input that edits it (57) shows.
 */
public final class BuildingInfo {
    public String inputTitle;
    /**
     * The current name, which the input starts with.
     */
    public String inputText;
    public int inputMaxLength = 20;
    public int inputConstraints = TextField.ANY;
    private final Game game;

    public BuildingInfo(final Game game, final String name) {
        this.game = game;
        this.inputTitle = StringTable.get(40);
        this.inputText = name;
    }

    public void setName(final String name) {
        this.inputText = name;
    }

    /**
     * Shows the name in the game's summary and saves the game with it.
     */
    public void applyName() {
        this.game.summary.setText(this.inputText);
        this.game.save();
    }
}
