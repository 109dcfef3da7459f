package unnamed;

/**
 * A player, kept in the "at2users" store by MessageBus.saveAccounts. The score is the best
 * takings of any of the player's games.
 */
public final class Account {
    public String name;
    public short id;
    public int score;

    public Account(final String name, final short id) {
        this(name, id, 0);
    }

    public Account(final String name, final short id, final int score) {
        this.name = name;
        this.id = id;
        this.score = score;
    }
}
