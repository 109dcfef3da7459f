/*
 * Exercises the input and layout layer: focus moves and held-key repeat, pointer taps and drags,
 * the volume spinner's bounds, pause and resume, and relayout on a size change. Before each test
 * the menu is reached and message 32 puts up a MenuScreen, kept in menu for the checks.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class ToolkitTest {
    private MenuScreen menu;

    @Before
    public void toMenu() {
        Emulator.toMenu();
        Emulator.send(32, null);
        menu = (MenuScreen) Emulator.top();
    }

    @Test
    public void aKeyMovesTheFocusOnceAndAHeldKeyRepeatsUntilReleased() {
        assertEquals(0, menu.focusIndex);
        Emulator.press(56);
        assertEquals(1, menu.focusIndex);
        // keyPressed without keyReleased holds key 56, so the focus keeps moving until the last
        // item; the release then clears downHeld.
        MessageBus.instance.keyPressed(56);
        Emulator.waitFor(() -> menu.focusIndex == menu.items.size() - 1);
        MessageBus.instance.keyReleased(56);
        Emulator.idle();
        assertFalse(MessageBus.instance.downHeld);
        // Up by the game action, then select by the number key 5.
        Emulator.press(MessageBus.instance.getKeyCode(javax.microedition.lcdui.Canvas.UP));
        // One step up from the last item lands on size - 2, the entry that key 53 opens as
        // CreditsScreen.
        assertEquals(menu.items.size() - 2, menu.focusIndex);
        Emulator.press(53);
        Emulator.waitForScreen(CreditsScreen.class);
    }

    @Test
    public void aTapSelectsTheItemUnderItAndATapOnASpinnerHalfStepsIt() {
        // Message 50 sets the volume to 50 first, so the spinner taps start from a known value.
        Emulator.send(50, 50);
        Emulator.choose(StringTable.get(13));
        SettingsScreen settings = Emulator.waitForScreen(SettingsScreen.class);
        Spinner volume = (Spinner) settings.items.elementAt(2);
        // A tap near the right edge focuses the spinner (index 2) and steps 50 to 60; a press near
        // the left edge steps back to 50, and each change reaches the sound manager.
        MessageBus.instance.pointerPressed(volume.x + volume.width - 2, volume.y + 2);
        MessageBus.instance.pointerReleased(volume.x + volume.width - 2, volume.y + 2);
        Emulator.idle();
        assertEquals(2, settings.focusIndex);
        assertEquals(60, MessageBus.instance.sound.volume);
        MessageBus.instance.pointerPressed(volume.x + 2, volume.y + 2);
        Emulator.idle();
        assertEquals(50, volume.value);
        assertEquals(50, MessageBus.instance.sound.volume);
        // A tap on the right soft-key label goes back.
        MessageBus.instance.pointerPressed(230, 315);
        Emulator.waitForScreen(MenuScreen.class);
    }

    @Test
    public void aDragScrollsAndDoesNotSelect() {
        Emulator.send(46, "line\n".repeat(40));
        TextScreen help = Emulator.waitForScreen(TextScreen.class);
        MessageBus.instance.pointerPressed(120, 200);
        // Dragging from y 200 to y 150 scrolls by the 50 pixel difference, and the release after
        // the drag selects nothing.
        MessageBus.instance.pointerDragged(120, 150);
        MessageBus.instance.pointerReleased(120, 150);
        Emulator.idle();
        assertEquals(50, help.scroll);
        assertSame(help, Emulator.top());
    }

    @Test
    public void theSpinnerStaysInItsBoundsAndPostsOnlyRealChanges() {
        Emulator.send(38, null);
        SettingsScreen settings = Emulator.waitForScreen(SettingsScreen.class);
        Spinner volume = (Spinner) settings.items.elementAt(2);
        Emulator.tap(volume);
        // Holding key 54 steps the spinner up until it stops at 100.
        MessageBus.instance.keyPressed(54);
        Emulator.waitFor(() -> volume.value == 100);
        MessageBus.instance.keyReleased(54);
        Emulator.idle();
        assertEquals(100, MessageBus.instance.sound.volume);
        // At the bound a step changes nothing, so no change message goes out.
        MessageBus.instance.sound.volume = 55;
        Emulator.press(54);
        assertEquals(100, volume.value);
        assertEquals(55, MessageBus.instance.sound.volume);
        Emulator.press(52);
        // Key 52 steps the spinner from 100 to 90 and posts it, overwriting the 55.
        assertEquals(90, MessageBus.instance.sound.volume);
    }

    @Test
    public void pauseHoldsTheScreensAndResumeGoesOn() {
        // Message 37 starts a fade that hands on to the menu once it has run.
        Emulator.send(37, null);
        FadeScreen fade = Emulator.waitForScreen(FadeScreen.class);
        MessageBus.instance.hideNotify();
        Emulator.idle();
        // Longer than the whole fade: while paused it must not hand on.
        long frame = MessageBus.instance.frameStart;
        // frameStart keeps changing while paused, so 60 new frames pass without the fade moving
        // on.
        for (int frames = 0; frames < 60; frames++) {
            final long seen = frame;
            Emulator.waitFor(() -> MessageBus.instance.frameStart != seen);
            frame = MessageBus.instance.frameStart;
        }
        assertSame(fade, Emulator.top());
        MessageBus.instance.showNotify();
        Emulator.waitForScreen(MenuScreen.class);
    }

    @Test
    public void aSizeChangeLaysTheScreenOutAgain() {
        // A landscape size sets orientation 1 and widens the menu to 320, its first item to 312;
        // going back to 240 by 320 sets orientation 0 and narrows the item again.
        MessageBus.instance.sizeChanged(320, 240);
        Emulator.idle();
        assertEquals(1, MessageBus.orientation);
        assertEquals(320, menu.width);
        assertEquals(312, ((Selectable) menu.items.elementAt(0)).width);
        MessageBus.instance.sizeChanged(240, 320);
        Emulator.idle();
        assertEquals(0, MessageBus.orientation);
        assertTrue(((Selectable) menu.items.elementAt(0)).width < 240);
    }
}
