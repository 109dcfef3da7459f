/*
 * Checks that, with moreGamesDynamic set, tapping settings item 4 lets the game thread end.
 */
package unnamed;

import org.junit.Test;

public class MoreGamesDynamicTest {
    @Test
    public void aDynamicEntryGoesToThePlatformAndEndsTheGame() {
        Emulator.toMenu();
        MessageBus.moreGamesDynamic = true;
        Emulator.send(38, null);
        Emulator.tap((Selectable) Emulator.top().items.elementAt(4));
        Emulator.waitFor(() -> !MessageBus.instance.gameThread.isAlive());
    }
}
