package unnamed;

/**
 * One entry of MessageBus's queue: the type its loop switches on and an optional payload.
 */
public final class Message {
    public short type;
    public Object data;

    public Message(final short type) {
        this.type = type;
    }

    public Message(final short type, final Object data) {
        this.type = type;
        this.data = data;
    }
}
