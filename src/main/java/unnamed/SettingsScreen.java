package unnamed;

/**
 * Music, volume and language, and where more games is on and has entries, the current entry:
 * left and right cycle the entries, select opens it. Back keeps the volume and goes to the menu.
 */
public final class SettingsScreen extends Screen {
    /**
     * The focus is kept across rebuilds, since changing the language or the more-games entry
     * builds the screen anew.
     */
    private static int lastFocus;
    private final Spinner volume;

    public SettingsScreen() {
        this.setTitle(StringTable.get(13));
        this.addAction(StringTable.get(21) + ": " + StringTable.get(MessageBus.instance.musicOn ? 22 : 23), this.toSelf(36));
        this.add(new Label(StringTable.get(24)));
        this.volume = new Spinner(0, 10, 0, 100, 0, 10, MessageBus.instance.sound.volume, null, "%");
        this.volume.changeMessage = this.toSelf(50);
        this.add(this.volume);
        this.addAction(StringTable.get(25) + ": " + StringTable.get(26), this.toSelf(31));
        if (MessageBus.moreGamesEnabled && MessageBus.moreGames.size() > 0) {
            final Object[] game = (Object[]) MessageBus.moreGames.elementAt(MessageBus.moreGamesIndex);
            final Label entry = new Label((String) game[1]) {
                public void onLeftPressed() {
                    MessageBus.post(new Message((short) 39));
                }

                public void onRightPressed() {
                    MessageBus.post(new Message((short) 40));
                }
            };
            entry.icon = MessageBus.getImage(((Byte) game[2]).byteValue());
            entry.action = new Message((short) 41);
            this.add(entry);
        }
        this.softRight = StringTable.get(4);
        this.focusIndex = SettingsScreen.lastFocus;
    }

    private Message toSelf(final int type) {
        return new Message((short) 53, new Object[] { this, new Message((short) type) });
    }

    /**
     * The items' own messages come back here and go out with the new value.
     */
    public void handle(final Message message) {
        switch (message.type) {
            case 36:
                MessageBus.postAll(new Message[] { new Message((short) 36, new Boolean(!MessageBus.instance.musicOn)), new Message((short) 38) });
                break;
            case 50:
                MessageBus.post(new Message((short) 50, new Integer(this.volume.value)));
                break;
            case 31:
                MessageBus.postAll(new Message[] { new Message((short) 31, new Byte((byte) ((MessageBus.language + 1) % StringTable.LANGUAGES))), new Message((short) 38) });
                break;
            default:
                break;
        }
    }

    public void onBack() {
        MessageBus.postAll(new Message[] { new Message((short) 51), new Message((short) 32) });
    }

    public void dispose() {
        SettingsScreen.lastFocus = this.focusIndex;
        super.dispose();
    }
}
