package unnamed;

import java.util.Vector;

/**
 * The main menu: one continue item for each saved game, then new game, settings, help, credits
 * and exit.
 */
public final class MenuScreen extends Screen {
    /**
     * The phone has one player, so new games go to one account of this name.
     */
    private static final String PLAYER = "player";

    public MenuScreen() {
        this.setTitle(StringTable.get(10));
        final Vector profiles = MessageBus.listProfiles();
        for (int i = 0; i < profiles.size(); ++i) {
            final Object[] pair = (Object[]) profiles.elementAt(i);
            this.addAction(StringTable.get(11) + " " + (((Profile) pair[1]).slot + 1), new Message((short) 48, pair));
        }
        this.addAction(StringTable.get(12), new Message((short) 53, new Object[] { this, new Message((short) 48) }));
        this.addAction(StringTable.get(13), new Message((short) 38));
        this.addAction(StringTable.get(14), new Message((short) 46, StringTable.get(17)));
        this.addAction(StringTable.get(15), new Message((short) 35));
        this.addAction(StringTable.get(16), new Message((short) 33));
    }

    /**
     * 48 starts a new game in the player's first free slot; the account is stored first, since
     * listProfiles only lists the games of stored accounts.
     */
    public void handle(final Message message) {
        if (message.type == 48) {
            final Account account = MessageBus.getOrCreateAccount(MenuScreen.PLAYER);
            MessageBus.saveAccounts();
            final Vector profiles = MessageBus.listProfiles();
            byte slot = 0;
            for (int i = 0; i < profiles.size(); ++i) {
                final Object[] pair = (Object[]) profiles.elementAt(i);
                if (pair[0] == account && ((Profile) pair[1]).slot == slot) {
                    ++slot;
                    i = -1;
                }
            }
            MessageBus.post(new Message((short) 48, new Object[] { account, new Profile(slot) }));
        }
    }
}
