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

    /** Presses and releases a key once the frame loop takes keys, and waits for it to be handled. */
    static void press(int... keys) {
        for (int key : keys) {
            waitFor(() -> !game.loading);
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

    static RoomMapScreen map() {
        return get(game, "levelScreen");
    }

    static GameScreen room() {
        return get(game, "gameScreen");
    }
}
