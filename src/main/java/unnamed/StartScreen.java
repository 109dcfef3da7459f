package unnamed;

/**
 * The first start: asks whether to play with sound. The answer goes out as 36, which saves the
 * settings, and the credits follow.
 */
public final class StartScreen extends DialogScreen {
    public StartScreen() {
        super(StringTable.get(20), StartScreen.answer(true), StartScreen.answer(false));
    }

    private static Message answer(final boolean music) {
        return new Message((short) 29, new Message[] { new Message((short) 36, new Boolean(music)), new Message((short) 35) });
    }
}
