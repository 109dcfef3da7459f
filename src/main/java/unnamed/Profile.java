package unnamed;

/**
 * One saved game slot of an account.
 */
public final class Profile {
    public byte slot;

    public Profile(final byte slot) {
        this.slot = slot;
    }

    /**
     * The record store of this slot, named as MessageBus.listProfiles parses it: s_<accountId>_<slot>.
     */
    public String storeName(final Account account) {
        return "s_" + account.id + "_" + this.slot;
    }
}
