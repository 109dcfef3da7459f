/*
 * Checks that choices made on the settings screen are stored and read back on restart, and that
 * the sound manager follows the music flag, pause and resume, and clamps its volume. The helper
 * reaches the menu and sends message 38, which leaves SettingsScreen on top.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SettingsTest {
    private static SettingsScreen settings() {
        Emulator.toMenu();
        Emulator.send(38, null);
        return (SettingsScreen) Emulator.top();
    }

    @Test
    public void settingsChangedOnTheSettingsScreenAreInForceAfterARestart() {
        SettingsScreen settings = settings();
        // Each tap on item 0 flips musicOn; after each tap a SettingsScreen is awaited again, so
        // the next item is read from the screen now on top.
        Emulator.tap((Selectable) settings.items.elementAt(0));
        assertTrue(MessageBus.instance.musicOn);
        settings = Emulator.waitForScreen(SettingsScreen.class);
        Emulator.tap((Selectable) settings.items.elementAt(0));
        assertFalse(MessageBus.instance.musicOn);
        settings = Emulator.waitForScreen(SettingsScreen.class);
        // Item 3 moves language from 0 to 1, which after the restart turns the menu title into
        // Menü.
        Emulator.tap((Selectable) settings.items.elementAt(3));
        assertEquals(1, MessageBus.language);
        settings = Emulator.waitForScreen(SettingsScreen.class);
        Spinner volume = (Spinner) settings.items.elementAt(2);
        Emulator.tap(volume);
        // Worked value: the spinner is set to 40, then key 52 steps it down by 10, so 30 is what
        // the store must give back.
        volume.setValue(40);
        Emulator.press(52);
        Emulator.press(-7);
        Emulator.waitForScreen(MenuScreen.class);
        // What is in memory is put back, so only the store can bring the choices back.
        MessageBus.language = 0;
        MessageBus.instance.musicOn = true;
        MessageBus.instance.sound.muted = false;
        MessageBus.instance.sound.volume = 100;
        // A record exists now, so restart skips StartScreen and opens on CreditsScreen.
        assertTrue(Emulator.restart() instanceof CreditsScreen);
        assertEquals(1, MessageBus.language);
        assertFalse(MessageBus.instance.musicOn);
        // musicOn false comes back as a muted sound manager, so the menu that follows plays
        // nothing on channel 0.
        assertTrue(MessageBus.instance.sound.muted);
        assertEquals(30, MessageBus.instance.sound.volume);
        Emulator.press(-7);
        MenuScreen menu = Emulator.waitForScreen(MenuScreen.class);
        assertEquals("Menü", menu.title);
        assertFalse(MessageBus.instance.sound.isPlaying(0));
        // Message 31 with byte 0, then message 32, shows the menu again with the title of language
        // 0.
        Emulator.send(31, (byte) 0);
        Emulator.send(32, null);
        assertEquals("Menu", Emulator.top().title);
    }

    @Test
    public void soundIsSilentWhileMutedStopsOnPauseAndComesBackOnResume() {
        Emulator.toMenu();
        SoundManager sound = MessageBus.instance.sound;
        Emulator.send(36, false);
        Emulator.send(32, null);
        // With music off, showing the menu again does not start playback 0.
        assertFalse(sound.isPlaying(0));
        Emulator.send(36, true);
        assertTrue(sound.isPlaying(0));
        // Pausing stops playback and resuming starts it again while music is on.
        MessageBus.instance.hideNotify();
        Emulator.idle();
        assertFalse(sound.isPlaying(0));
        MessageBus.instance.showNotify();
        Emulator.idle();
        assertTrue(sound.isPlaying(0));
        Emulator.send(36, false);
        assertFalse(sound.isPlaying(0));
        // Message 50 clamps the volume to 0..100: 150 gives 100 and -5 gives 0.
        Emulator.send(50, 150);
        assertEquals(100, sound.volume);
        Emulator.send(50, -5);
        assertEquals(0, sound.volume);
    }
}
