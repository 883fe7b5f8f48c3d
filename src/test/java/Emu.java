import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the real MIDlet in headless MicroEmulator and works its keys as a player would.
 */
final class Emu {
    static GameCanvas game;

    /** Starts the MIDlet and waits for its sound question. */
    static GameCanvas start() {
        Headless.main(new String[] {"--appclassloader", "system", "MagicHouseMidlet"});
        waitFor(() -> current() != null && current().screenId == 1 && GameCanvas.screenWidth > 0);
        game = current();
        return game;
    }

    static GameCanvas current() {
        MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        if (!(midlet instanceof MagicHouseMidlet))
            return null;
        Object shown = Display.getDisplay(midlet).getCurrent();
        return shown instanceof GameCanvas ? (GameCanvas) shown : null;
    }

    /**
     * Presses and releases keys as a player would, each between two frames (a press during the
     * frame's own input step would be lost), and waits for each to be handled.
     */
    static void press(int... keys) {
        Thread loop = get(game, "gameThread");
        for (int key : keys) {
            waitFor(() -> !game.loading && loop.getState() == Thread.State.TIMED_WAITING);
            game.keyPressed(key);
            waitFor(() -> game.pendingKey == 0);
            game.keyReleased(key);
            waitFor(() -> !game.loading);
        }
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the screen and for its first frame. */
    static void waitScreen(int id) {
        waitFor(() -> game.screenId == id && !game.loading);
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object target, String name) {
        try {
            Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(target instanceof Class ? null : target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the MIDlet with sound off once, or jumps back to the main menu. */
    static void menu() {
        if (game == null) {
            start();
            press(-7);
        } else {
            game.nextScreen = 2;
            game.loading = true;
        }
        waitScreen(2);
    }

    /** From the main menu, the board in normal or challenge mode, past the intro. */
    static void board(boolean challenge) {
        if (challenge)
            press(-2);
        press(-5);
        waitBoard();
        if ((int) get(map(), "state") == 2)
            press(-7);
    }

    /** Waits for the room map to finish loading. */
    static void waitBoard() {
        waitScreen(3);
        waitFor(() -> (int) get(map(), "state") != 0);
    }

    /** Fire on the board's current room, then waits for the room to be ready. */
    static void enter() {
        press(-5);
        waitScreen(4);
        waitFor(() -> room().state == 1);
    }

    /** Direction keys in a room, each after the last slide is over. */
    static void slide(int... keys) {
        for (int key : keys) {
            waitFor(() -> room().state != 2);
            press(key);
            waitFor(() -> room().state != 2);
        }
    }

    static int moves() {
        return get(GameScreen.class, "moves");
    }

    static RoomMapScreen map() {
        return get(game, "levelScreen");
    }

    static GameScreen room() {
        return get(game, "gameScreen");
    }
}
