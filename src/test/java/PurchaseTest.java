import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/**
 * Rooms 3 and 4 are bought by SMS. The billing stand-in answers every send "not sent"; the paid
 * answer (command 4) is given here by the test alone, as the real service would give it.
 */
public class PurchaseTest {

    private static int state() {
        return Emu.get(Emu.map(), "state");
    }

    private static String message() {
        return Emu.get(RoomMapScreen.class, "message");
    }

    private static SceneNavigator navigator() {
        return Emu.get(RoomMapScreen.class, "navigator");
    }

    /** Challenge mode opens every room, so room 3 is chosen at once: the purchase text. */
    @Before
    public void purchaseText() {
        Emu.menu();
        GameCanvas.hasSave = false;
        GameCanvas.coins = 0;
        GameCanvas.currentRoom = 3;
        Emu.board(true);
        Emu.press(-5);
        assertEquals(4, state());
        assertEquals(3, GameCanvas.currentRoom);
        // The stand-in's price of one message is 2 of the 4 yuan: 2 messages are needed.
        assertEquals(2, Emu.game.stage);
        assertTrue(message().contains("\u8fd8\u9700\u53d1\u9001" + 2));
        // The text fits one page here, so the send buttons show at once.
        assertEquals(0, (int) Emu.get(Emu.map(), "textScrollMax"));
    }

    /** Sends one message and answers it paid, as the billing service would. */
    private static void paidMessage() {
        Emu.press(-6);
        assertEquals(5, state());
        navigator().command = 4;
        Emu.waitFor(() -> navigator().command == 1);
    }

    @Test
    public void anUnpaidSendFailsAndLeavesTheRoomsLocked() {
        Emu.game.soundEnabled = true;
        Emu.press(-6);
        assertEquals(5, state());
        assertFalse(Emu.game.soundEnabled);
        Emu.waitFor(() -> state() == 100);
        assertEquals(0, GameCanvas.coins);
        Emu.press(-7);
        Emu.waitFor(() -> state() == 4);
        // Sound comes back on leaving the purchase, and nothing was bought.
        Emu.press(-7);
        assertEquals(1, state());
        assertTrue(Emu.game.soundEnabled);
        assertFalse(GameCanvas.hasSave);
        Emu.press(-5);
        assertEquals(4, state());
    }

    /** A text a partial line longer than a page pages on to that line before it can be sent. */
    @Test
    public void aTextLongerThanAPageShowsItsLastLineBeforeTheSend() {
        char[] text = new char[10 * (GameCanvas.screenHeight / (GameCanvas.lineHeight + 3) - 1) + 5];
        Arrays.fill(text, '\u5b57');
        Emu.set(RoomMapScreen.class, "message", new String(text));
        // Up on the first page changes nothing; its frame lays the new text out.
        Emu.press(-1, -6);
        assertEquals(4, state());
        Emu.press(-2, -6);
        assertEquals(5, state());
    }

    @Test
    public void paidMessagesUnlockRoomsThreeAndFour() {
        paidMessage();
        assertEquals(1, GameCanvas.coins);
        assertEquals(4, state());
        assertTrue(message().contains("\u60a8\u5df2\u7ecf\u53d1\u9001" + 1));
        assertTrue(message().contains("\u8fd8\u9700\u53d1\u9001" + 1));
        paidMessage();
        assertEquals(101, state());
        Emu.press(-6);
        Emu.waitFor(() -> state() == 6);
        assertTrue(GameCanvas.hasSave);
        assertEquals(0, GameCanvas.coins);
        Emu.press(-6);
        assertEquals(1, state());
        assertTrue(Emu.map().allUnlockedShown);
        // The first fire only closes the unlocked overlay; then rooms 3 and 4 open.
        Emu.press(-5);
        assertFalse(Emu.map().allUnlockedShown);
        Emu.press(-5);
        Emu.waitScreen(4);
        Emu.menu();
        GameCanvas.currentRoom = 4;
        Emu.board(true);
        Emu.press(-5);
        Emu.waitScreen(4);
    }

    @Test
    public void leavingAfterAPartialPaymentAsksFirst() {
        paidMessage();
        Emu.press(-7);
        assertEquals(102, state());
        // -7 goes back to the purchase text, -6 to the board.
        Emu.press(-7);
        assertEquals(4, state());
        Emu.press(-7, -6);
        assertEquals(1, state());
        assertFalse(GameCanvas.hasSave);
    }
}
