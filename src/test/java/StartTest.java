import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The start: the sound question, the main menu, the room map's board and its keys, and exit.
 */
public class StartTest {

    private static int mapState() {
        return Emu.get(Emu.map(), "state");
    }

    private static void move(int key, int expectedRoom) {
        Emu.press(key);
        // Keys wait while the selection arrow slides to the new room.
        Emu.waitFor(() -> !(boolean) Emu.get(Emu.map(), "animating"));
        assertEquals(expectedRoom, GameCanvas.currentRoom);
    }

    @Test
    public void startsAndReachesTheRoomMap() {
        GameCanvas game = Emu.start();
        Emu.press(-6);
        Emu.waitScreen(2);
        assertTrue(game.soundEnabled);

        Emu.press(-5);
        Emu.waitScreen(3);
        assertFalse(GameCanvas.challengeMode);
        Emu.waitFor(() -> mapState() == 2);
        RoomCell[][] cells = Emu.map().cells;
        // barrierSelect.dat: room 1 top left, open; room 2 below it, locked until room 1 is
        // cleared and linked upwards to it; room 15 waits for room 14 on its right.
        assertEquals(1, cells[0][0].kind);
        assertEquals(0, cells[0][0].locked);
        assertEquals(2, cells[1][0].kind);
        assertEquals(1, cells[1][0].locked);
        assertEquals(1, cells[1][0].link);
        assertEquals(15, cells[0][1].kind);
        assertEquals(14, cells[0][1].locked);
        assertEquals(4, cells[0][1].link);

        // -7 skips the intro.
        Emu.press(-7);
        assertEquals(1, mapState());
        assertEquals(1, GameCanvas.currentRoom);
        // The key tables: 1 down to 2, 2 right to 3, no way up from 3, back left to 2.
        move(-2, 2);
        move(-4, 3);
        move(-1, 3);
        move(-3, 2);
        move(56, 4);
        move(50, 2);

        // A locked room does not open.
        Emu.press(-5);
        assertEquals(3, game.screenId);

        Emu.press(-7);
        Emu.waitScreen(2);
        // Room 2 opens once room 1's clearedRooms entry is positive; back on the board, the intro
        // is not shown again.
        GameCanvas.clearedRooms[1] = 1;
        Emu.press(-5);
        Emu.waitBoard();
        assertEquals(1, mapState());
        assertEquals(0, Emu.map().cells[1][0].locked);
        assertEquals(2, Emu.map().cells[2][0].locked);
        Emu.press(-7);
        Emu.waitScreen(2);

        // The last menu item exits: the emulator's launcher takes the MIDlet's place.
        Object midlet = MIDletBridge.getCurrentMIDlet();
        Emu.press(-1, -6);
        Emu.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
