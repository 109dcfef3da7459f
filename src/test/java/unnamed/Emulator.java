package unnamed;

import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless host, as the README does, once per test JVM, and
 * drives it as the device would: key and pointer events on the canvas.
 */
final class Emulator {
    private Emulator() {
    }

    static void start() {
        if (MessageBus.instance == null) {
            Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclassloader", "system",
                "--propertiesjad", "src/main/jad/unnamed.jad", "de.softgames.at2.AnimalTycoon2"});
        }
        waitFor(() -> MessageBus.instance != null && MessageBus.instance.graphics != null);
    }

    /** Starts the game and answers the start-up chain (no sound) until the menu shows. */
    static MenuScreen toMenu() {
        start();
        waitFor(() -> {
            if (top() instanceof MenuScreen) {
                return true;
            }
            if (top() != null && MessageBus.messages.isEmpty()) {
                press(-7);
            }
            return false;
        });
        return waitForScreen(MenuScreen.class);
    }

    /** Runs the start-up chain again (61), skipping the fades, up to the screen after them. */
    static Screen restart() {
        send(61, null);
        waitFor(() -> {
            if (top() instanceof FadeScreen) {
                press(-7);
                return false;
            }
            return true;
        });
        return top();
    }

    static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out; top screen: " + top());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static Screen top() {
        return MessageBus.screenManager == null ? null : (Screen) MessageBus.screenManager.selectHandler;
    }

    /**
     * The screen is put on top before its items are laid out, in the same message; the queue is
     * empty, and its lock free, only once that message has been handled.
     */
    static <T> T waitForScreen(Class<T> type) {
        waitFor(() -> type.isInstance(top()) && MessageBus.messages.isEmpty());
        return type.cast(top());
    }

    /** Posts a message and waits until the loop has handled it and all that it posted. */
    static void send(int type, Object data) {
        MessageBus.post(new Message((short) type, data));
        idle();
    }

    static void idle() {
        waitFor(() -> MessageBus.messages.isEmpty());
    }

    /** A key press and release, handled before this returns. */
    static void press(int keyCode) {
        MessageBus.instance.keyPressed(keyCode);
        MessageBus.instance.keyReleased(keyCode);
        idle();
    }

    /** A tap in the middle of an item. */
    static void tap(Selectable item) {
        int x = item.x + item.width / 2;
        int y = item.y + item.height / 2;
        MessageBus.instance.pointerPressed(x, y);
        MessageBus.instance.pointerReleased(x, y);
        idle();
    }

    /** Selects the item of the top screen with this text. */
    static void choose(String text) {
        Screen screen = top();
        for (int i = 0; i < screen.items.size(); i++) {
            Object item = screen.items.elementAt(i);
            if (item instanceof Label && text.equals(((Label) item).getText())) {
                tap((Selectable) item);
                return;
            }
        }
        throw new AssertionError("no item " + text + " on " + screen);
    }
}
