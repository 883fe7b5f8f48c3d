/*
 * Plays the rooms through the Emu helpers and key codes, checking GameCanvas's static state:
 * levelData for the layout, the move count, clearedRooms and fragments. The @Before step returns
 * to the menu and wipes progress, so every test starts at room 1 with nothing cleared and no
 * fragments.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The rooms: a sliding puzzle each, entered from the board. Room 1 is 2x2: 3 1 / gap 2.
 */
public class RoomTest {
    /**
     * Room 1's cells row by row, 0 being the gap.
     */
    private static final byte[] ROOM_1 = {3, 1, 0, 2};

    /**
     * levelData begins with columns, rows and move limit, as ResourceReaderTest reads them;
     * dropping those 3 bytes leaves only the cells (4 for room 1).
     */
    private static byte[] arrangement() {
        byte[] data = GameCanvas.levelData;
        byte[] cells = new byte[data.length - 3];
        System.arraycopy(data, 3, cells, 0, cells.length);
        return cells;
    }

    @Before
    public void freshProgress() {
        Emu.menu();
        // A fresh array, so a room cleared by an earlier test cannot unlock the board here.
        GameCanvas.clearedRooms = new byte[50];
        GameCanvas.fragments = 0;
        GameCanvas.currentRoom = 1;
    }

    @Test
    public void clearingRoomsOpensTheNextAndCountsFragments() {
        Emu.board(false);
        Emu.enter();
        assertArrayEquals(ROOM_1, arrangement());
        // No room below the gap to move up, none left of it to move right.
        Emu.slide(-1, -4);
        assertArrayEquals(ROOM_1, arrangement());
        assertEquals(0, Emu.moves());
        Emu.slide(-2);
        assertArrayEquals(new byte[] {0, 1, 3, 2}, arrangement());
        assertEquals(1, Emu.moves());
        // From 0 1 / 3 2, -3 moves 1 left to give 1 0 / 3 2, then -1 moves 2 up to give 1 2 / 3 0,
        // which is solved.
        Emu.slide(-3, -1);
        assertEquals(3, Emu.room().state);
        assertEquals(1, GameCanvas.fragments);

        Emu.press(-5);
        Emu.waitBoard();
        // After the board reloads, room 1's cell shows its clear and room 2's lock is gone.
        RoomCell[][] cells = Emu.map().cells;
        assertEquals(1, cells[0][0].value);
        assertNotNull(cells[0][0].image);
        assertEquals(0, cells[1][0].locked);

        // Room 2 the same way: 2 3 / 1 gap.
        Emu.press(-2);
        // Keys wait while the selection arrow slides, so the room is entered only after the slide
        // ends.
        Emu.waitFor(() -> !(boolean) Emu.get(Emu.map(), "animating"));
        Emu.enter();
        // Starting from 2 3 / 1 0, the moves give 2 0 / 1 3, 0 2 / 1 3, 1 2 / 0 3, then 1 2 / 3 0.
        Emu.slide(-2, -4, -1, -3);
        assertEquals(3, Emu.room().state);
        assertEquals(2, GameCanvas.fragments);
        Emu.press(-5);
        Emu.waitBoard();
        assertEquals(0, Emu.map().cells[1][1].locked);
        assertEquals(0, Emu.map().cells[2][0].locked);

        // Clearing room 1 again gives no second fragment.
        Emu.press(-1);
        Emu.waitFor(() -> !(boolean) Emu.get(Emu.map(), "animating"));
        Emu.enter();
        // The same three solving moves as before; the fragment count stays at 2.
        Emu.slide(-2, -3, -1);
        assertEquals(3, Emu.room().state);
        assertEquals(2, GameCanvas.fragments);
    }

    @Test
    public void theLastFragmentShowsTheEnding() {
        // Clearing room 1 makes this the 24th fragment, which leads through screens 8 and 9.
        GameCanvas.fragments = 23;
        Emu.board(false);
        Emu.enter();
        Emu.slide(-2, -3, -1);
        Emu.press(-5);
        Emu.waitScreen(8);
        Emu.press(-5);
        Emu.waitScreen(9);
        Emu.press(-5);
        Emu.waitScreen(2);
    }

    @Test
    public void challengeModeFailsAtTheMoveLimit() {
        Emu.board(true);
        Emu.enter();
        // The limit is 12: moving room 3 down and up again never solves the room.
        for (int i = 0; i < 6; i++)
            Emu.slide(-2, -1);
        // The 6 pairs make 12 moves, reaching the limit without a solve, and the room's challenge
        // entry (offset by 24) stays unset.
        assertEquals(4, Emu.room().state);
        assertFalse(GameCanvas.clearedRooms[1 + 24] > 0);
        Emu.press(-6);
        Emu.waitFor(() -> Emu.room().state == 1);
        assertEquals(0, Emu.moves());
        assertArrayEquals(ROOM_1, arrangement());
        // After the restart the limit is hit again, and -7 then leaves for the board.
        for (int i = 0; i < 6; i++)
            Emu.slide(-2, -1);
        Emu.press(-7);
        Emu.waitScreen(3);
    }

    @Test
    public void pauseKeepsTheRoomAndRestartResetsIt() {
        Emu.board(false);
        Emu.enter();
        Emu.slide(-2);
        Emu.press(-7);
        Emu.waitScreen(5);
        Emu.press(-5);
        Emu.waitScreen(4);
        Emu.waitFor(() -> Emu.room().state == 1);
        // Pausing and resuming keeps the one move made.
        assertArrayEquals(new byte[] {0, 1, 3, 2}, arrangement());
        assertEquals(1, Emu.moves());

        Emu.press(-7);
        Emu.waitScreen(5);
        Emu.press(-2, -5);
        Emu.waitScreen(4);
        Emu.waitFor(() -> Emu.room().state == 1);
        assertArrayEquals(ROOM_1, arrangement());
        assertEquals(0, Emu.moves());
    }

    @Test
    public void theRestartQuestionSwallowsOtherKeys() {
        Emu.board(false);
        Emu.enter();
        Emu.slide(-2);
        Emu.press(-6);
        assertEquals(6, Emu.room().state);
        assertTrue(GameCanvas.resetPending);
        Emu.press(-3);
        // The key only starts the room's effect; the state, the layout and the move count stay as
        // they were.
        assertEquals(6, Emu.room().state);
        assertTrue((int) Emu.get(Emu.room().effect, "frames") > 0);
        assertEquals(1, Emu.moves());
        // -7 goes on with the room, -6 then starts it again.
        Emu.press(-7);
        assertEquals(1, Emu.room().state);
        assertFalse(GameCanvas.resetPending);
        Emu.press(-6, -6);
        Emu.waitFor(() -> Emu.room().state == 1);
        assertArrayEquals(ROOM_1, arrangement());
        assertEquals(0, Emu.moves());
    }
}
