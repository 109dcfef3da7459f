/*
 * Starts the MIDlet from scratch and checks that the canvas becomes the current displayable, its
 * game thread runs, the first fade leads to type 60, and the screen is 240 by 320.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class StartTest {
    @Test
    public void theMidletShowsTheCanvasStartsItsThreadAndThePublisherFade() {
        Emulator.start();
        assertSame(MessageBus.instance, Display.getDisplay(MessageBus.midlet).getCurrent());
        assertTrue(MessageBus.instance.gameThread.isAlive());
        // The publisher's fade (61) hands on to the splash (60).
        FadeScreen fade = Emulator.waitForScreen(FadeScreen.class);
        assertEquals(60, fade.anyKey.type);
        assertEquals(240, MessageBus.width);
        assertEquals(320, MessageBus.height);
    }
}
