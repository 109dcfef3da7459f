package unnamed;

/**
 * Empty room of a fixed height between items.
 */
public final class Spacer extends Selectable {
    public Spacer(final int height) {
        this.height = height;
    }
}
