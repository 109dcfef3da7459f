package de.softgames.at2;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.MessageBus;

/**
 * The MIDlet: it owns the one game canvas and hands it the display.
 */
public final class AnimalTycoon2 extends MIDlet {
    private MessageBus canvas;

    protected void startApp() {
        // startApp runs again after a pause; the same canvas is made current again, and its
        // showNotify resumes the game thread instead of starting another.
        if (this.canvas == null) {
            this.canvas = new MessageBus(this);
        }
        Display.getDisplay(this).setCurrent(this.canvas);
    }

    protected void pauseApp() {
        // The canvas pauses itself through hideNotify.
    }

    /**
     * Public, because the canvas calls it once its loop has ended.
     */
    public void destroyApp(final boolean unconditional) {
        this.notifyDestroyed();
    }
}
