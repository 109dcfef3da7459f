/*
 * Drives whole games through the emulator and checks them against the live Game state. Each test
 * starts from the menu through newGame, which first leaves any running game. It then steers the
 * game by keys, taps, and messages 53 that hand an inner message to a target. Time passes only in
 * the game's own loop, so checks on visitors and takings wait rather than assert at once.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

import org.junit.Test;

public class GameTest {
    /** From the menu, a new game up and running. */
    private static Game newGame() {
        // Message 32 leaves a running game, so toMenu can reach the menu again.
        if (Game.current != null) {
            Emulator.send(32, null);
        }
        Emulator.toMenu();
        Game before = Game.current;
        Emulator.choose(StringTable.get(12));
        // Game.current may still hold the last test's game, so only a changed, non-null value
        // marks the new one.
        Emulator.waitFor(() -> Game.current != before && Game.current != null);
        return Game.current;
    }

    private static InfoScreen info() {
        Emulator.press(-6);
        Emulator.waitForScreen(PopupScreen.class);
        Emulator.choose(StringTable.get(119));
        return Emulator.waitForScreen(InfoScreen.class);
    }

    @Test
    public void aNewGameStoresItsAccountAndProfileAndRuns() {
        Game game = newGame();
        assertTrue(Emulator.top() instanceof GameScreen);
        Account account = MessageBus.findAccount("player");
        assertSame(account, game.account);
        assertTrue(MessageBus.recordExists("at2users"));
        assertTrue(MessageBus.recordExists(game.profile.storeName(account)));
        // Visitor count and takings rise by themselves only if the game loop runs.
        int visitors = game.count;
        Emulator.waitFor(() -> game.count > visitors + 2 && game.totalAmount > 0);
    }

    @Test
    public void aShortAccountRecordAtStartStillLetsANewGameStart() throws Exception {
        Emulator.start();
        // One account announced and its name cut short, as a save broken off midway leaves it.
        MessageBus.saveRecord("at2users", new byte[] {0, 1, 0, 6, 'p', 'l'});
        // The start reads the accounts before a test can write the store, so that step runs again.
        java.lang.reflect.Method loadAccounts = MessageBus.class.getDeclaredMethod("loadAccounts");
        loadAccounts.setAccessible(true);
        loadAccounts.invoke(null);
        // The cut-short record must not stop a new game from finding or creating the account.
        Game game = newGame();
        assertSame(MessageBus.findAccount("player"), game.account);
    }

    @Test
    public void aHigherPriceMeansFewerPayingGuestsAndTheTakingsFollowIt() {
        Game game = newGame();
        // Message 53 delivers message 121 with the price to the game, as the settings screen
        // routes its own messages.
        Emulator.send(53, new Object[] {game, new Message((short) 121, 90)});
        float dearRate = game.rate;
        assertEquals(90f, game.price, 0f);
        Emulator.send(53, new Object[] {game, new Message((short) 121, 5)});
        assertTrue(game.rate > dearRate);
        assertTrue(game.upperLevel > 0 && game.lowerLevel == 0);
        // 1000 is above the range and is clamped to 100.
        Emulator.send(53, new Object[] {game, new Message((short) 121, 1000)});
        assertEquals(100f, game.price, 0f);
        Emulator.send(53, new Object[] {game, new Message((short) 121, 10)});
        float taken = game.totalAmount;
        int visitors = game.count;
        // A whole day: every visitor since pays 10, and the day's takings are kept.
        Emulator.waitFor(() -> game.lastAmount > 0 && game.count > visitors);
        // Each visitor since the price of 10 adds exactly 10, allowing a 0.01 float error.
        assertEquals(taken + 10f * (game.count - visitors), game.totalAmount, 0.01f);
    }

    @Test
    public void theInfoScreenSetsThePriceAndBackReturnsToTheSameGame() {
        Game game = newGame();
        GameScreen screen = (GameScreen) Emulator.top();
        InfoScreen info = info();
        assertEquals((int) game.price, info.priceSpinner.value);
        int price = (int) game.price;
        // Key 54 must raise the price by exactly one, both in the spinner and in the game.
        Emulator.press(54);
        assertEquals(price + 1, (int) game.price);
        Emulator.press(-7);
        assertSame(screen, Emulator.waitForScreen(GameScreen.class));
    }

    @Test
    public void namingTheZooShowsAndSavesTheNameAndContinueRestoresTheGame() throws Exception {
        Game game = newGame();
        Emulator.waitFor(() -> game.count > 2);
        Emulator.press(-6);
        Emulator.waitForScreen(PopupScreen.class);
        Emulator.choose(StringTable.get(40));
        // Naming switches the display away from the canvas to a text-input screen.
        Emulator.waitFor(() -> Display.getDisplay(MessageBus.midlet).getCurrent() instanceof BuildingScreen);
        BuildingScreen input = (BuildingScreen) Display.getDisplay(MessageBus.midlet).getCurrent();
        input.setString("Zebra Park");
        // The OK command is a private field, so reflection fetches it and the test delivers it as
        // the device would.
        java.lang.reflect.Field ok = BuildingScreen.class.getDeclaredField("ok");
        ok.setAccessible(true);
        input.commandAction((Command) ok.get(input), input);
        Emulator.idle();
        // After OK the canvas is current again.
        assertSame(MessageBus.instance, Display.getDisplay(MessageBus.midlet).getCurrent());
        assertEquals("Zebra Park", game.summary.getText());
        Emulator.choose(StringTable.get(41));
        Emulator.waitForScreen(FadeScreen.class);
        int visitors = game.count;
        float taken = game.totalAmount;
        // Leaving through text 41 must already have credited the takings to the account score.
        assertTrue(game.account.score >= (int) taken);
        Emulator.waitForScreen(MenuScreen.class);
        // The continue entry's text is text 11 followed by the 1-based slot number.
        Emulator.choose(StringTable.get(11) + " " + (game.profile.slot + 1));
        Emulator.waitFor(() -> Game.current != game && Game.current != null);
        assertNotSame(game, Game.current);
        assertEquals("Zebra Park", Game.current.summary.getText());
        // Restored, not new: the game goes on from where it was left.
        assertTrue(Game.current.count >= visitors);
        assertTrue(Game.current.totalAmount >= taken);
    }
}
