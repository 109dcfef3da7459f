/*
 * Goes from the menu to the exit dialog via text 16, answers it with key -6, then waits for the
 * game thread to end with quit requested.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest {
    @Test
    public void yesInTheExitDialogEndsTheLoopAndTheMidlet() {
        Emulator.toMenu();
        Emulator.choose(StringTable.get(16));
        Emulator.waitForScreen(DialogScreen.class);
        Emulator.press(-6);
        Emulator.waitFor(() -> !MessageBus.instance.gameThread.isAlive());
        assertTrue(MessageBus.instance.quitRequested);
    }
}
