package unnamed;

/**
 * The in-game menu: the zoo's name, the entrance info, naming the zoo and back to the main menu.
 * Back returns to the same game.
 */
public final class PopupScreen extends Screen {
    private final Game game;

    public PopupScreen(final Game game) {
        this.game = game;
        this.setTitle(StringTable.get(10));
        this.add(game.summary);
        this.addAction(StringTable.get(119), new Message((short) 53, new Object[] { this, new Message((short) 119) }));
        this.addAction(StringTable.get(40), new Message((short) 57, game.entrance));
        this.addAction(StringTable.get(41), new Message((short) 53, new Object[] { this, new Message((short) 37) }));
        this.softRight = StringTable.get(4);
    }

    public void handle(final Message message) {
        if (message.type == 119) {
            // Like the popup itself, the info screen keeps the game's graphics loaded.
            final InfoScreen info = new InfoScreen();
            info.softRight = StringTable.get(4);
            MessageBus.screenManager.clear();
            MessageBus.screenManager.addScreen(info);
            MessageBus.screenManager.refresh();
        }
        else if (message.type == 37) {
            this.game.save();
            MessageBus.post(new Message((short) 37));
        }
    }

    public void onBack() {
        MessageBus.post(new Message((short) 53, new Object[] { this.game, new Message((short) 120) }));
    }
}
