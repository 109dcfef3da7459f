/*
 * Drives the emulator through the screen chain: the start-up path with and without the stored
 * record, each menu entry and its way back, and the more-games entry on the settings screen. Each
 * test starts from Emulator.toMenu and moves on with key presses, taps and numbered messages. The
 * helper reads the first label of whichever screen is being checked.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ScreensTest {
    /**
     * Reads item 0, which must be a Label or the cast throws ClassCastException.
     */
    private static String text(Screen screen) {
        return ((Label) screen.items.elementAt(0)).getText();
    }

    @Test
    public void theStartUpChainAsksForSoundOnlyWhenNoSettingsAreStored() {
        Emulator.toMenu();
        // Without the at2conf record, restart shows StartScreen; once the choices are stored
        // again, the next restart opens on CreditsScreen instead.
        MessageBus.deleteRecord("at2conf");
        assertTrue(Emulator.restart() instanceof StartScreen);
        Emulator.press(-6);
        // On StartScreen key -6 turns music on before key 53 moves on to the menu.
        assertTrue(MessageBus.instance.musicOn);
        Emulator.press(53);
        Emulator.waitForScreen(MenuScreen.class);
        assertTrue(Emulator.restart() instanceof CreditsScreen);
        // Message 36 with false leaves music off again; the settings test shows the same message
        // switching playback.
        Emulator.send(36, false);
    }

    @Test
    public void theMenuReachesEachScreenAndBack() {
        Emulator.toMenu();
        Emulator.choose(StringTable.get(13));
        Emulator.waitForScreen(SettingsScreen.class);
        Emulator.press(-7);
        Emulator.waitForScreen(MenuScreen.class);
        Emulator.choose(StringTable.get(14));
        assertEquals(StringTable.get(17), text(Emulator.waitForScreen(TextScreen.class)));
        Emulator.press(-7);
        Emulator.waitForScreen(MenuScreen.class);
        Emulator.choose(StringTable.get(15));
        Emulator.waitForScreen(CreditsScreen.class);
        Emulator.press(54);
        Emulator.waitForScreen(MenuScreen.class);
        Emulator.choose(StringTable.get(16));
        assertEquals(StringTable.get(1), text(Emulator.waitForScreen(DialogScreen.class)));
        Emulator.press(-7);
        Emulator.waitForScreen(MenuScreen.class);
        // Leaving the dialog of entry 16 with -7 returns to the menu without stopping the game
        // thread.
        assertTrue(MessageBus.instance.gameThread.isAlive());
    }

    @Test
    public void moreGamesCyclesWithWrapAndShowsTheAddress() {
        Emulator.toMenu();
        // Four entries make the wrap visible: index 0 stepped down by key 52 wraps to 3, and key
        // 54 from 3 wraps to 0 before going on to 1.
        assertEquals(4, MessageBus.moreGames.size());
        MessageBus.moreGamesIndex = 0;
        Emulator.send(38, null);
        SettingsScreen settings = (SettingsScreen) Emulator.top();
        Emulator.tap((Selectable) settings.items.elementAt(4));
        // The tap opened the entry; back in settings, the focus stays on it.
        assertEquals(StringTable.get(286) + " localhost/app1", text(Emulator.waitForScreen(DialogScreen.class)));
        Emulator.press(-6);
        settings = Emulator.waitForScreen(SettingsScreen.class);
        assertEquals(4, settings.focusIndex);
        Emulator.press(52);
        assertEquals(3, MessageBus.moreGamesIndex);
        assertEquals("Operator's games", ((Label) Emulator.top().items.elementAt(4)).getText());
        Emulator.press(54);
        assertEquals(0, MessageBus.moreGamesIndex);
        Emulator.press(54);
        assertEquals(1, MessageBus.moreGamesIndex);
        // Opening an entry while moreGamesDynamic is off only shows its address and requests no
        // quit.
        assertFalse(MessageBus.instance.quitRequested);
    }
}
