import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.CommonInterface;

/**
 * The saved record "cheat": none at the first start, then written and read back by a new start.
 */
public class SaveTest {

    @Test
    public void theRecordIsReadBackByANewStart() {
        GameCanvas.hasSave = true;
        GameCanvas.coins = 5;
        GameCanvas game = Emu.start();
        // No record: the defaults.
        assertFalse(GameCanvas.hasSave);
        assertEquals(0, GameCanvas.coins);

        GameCanvas.hasSave = true;
        GameCanvas.coins = 1;
        GameCanvas.stars = 2;
        game.loadTexts(0);
        game.recordManager.refresh();
        GameCanvas.hasSave = false;
        GameCanvas.coins = 0;
        GameCanvas.stars = 0;

        // Exit, then start again from the emulator's launcher.
        Emu.press(-7);
        Emu.waitScreen(2);
        Emu.press(-1, -6);
        Emu.waitFor(() -> Emu.current() == null);
        ((CommonInterface) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        Emu.waitFor(() -> Emu.current() != null && Emu.current() != game);
        GameCanvas again = Emu.current();
        assertTrue(GameCanvas.hasSave);
        assertEquals(1, GameCanvas.coins);
        assertEquals(2, GameCanvas.stars);
        assertEquals("591003", again.titleText);
        assertEquals("4", again.hintText);
        assertEquals(2, again.stage);
        assertEquals(game.versionText, again.versionText);
    }
}
