import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Music, settings and the text screens. Headless there is no sound device, so a player never
 * reaches its end by itself: the test ends a once-only track as the emulator's player does
 * (close, then END_OF_MEDIA). Tracks are told apart by their loop count and by a new player.
 */
public class MusicTest {

    @Before
    public void soundOnAtTheMenu() {
        if (Emu.game == null) {
            Emu.start();
            Emu.press(-6);
        } else
            Emu.menu();
        GameCanvas.volume = 3;
        Emu.game.soundEnabled = true;
        GameCanvas.currentRoom = 1;
        GameCanvas.clearedRooms = new byte[50];
        GameCanvas.fragments = 0;
        Emu.waitFor(() -> TransitionFlags.playing);
    }

    private static int loops() {
        return Emu.get(TransitionFlags.player, "iLoopCount");
    }

    /** Waits for a track other than the one given to start. */
    private static Player nextTrack(Player before) {
        Emu.waitFor(() -> TransitionFlags.playing && TransitionFlags.player != before);
        assertEquals(Player.STARTED, TransitionFlags.player.getState());
        return TransitionFlags.player;
    }

    @Test
    public void eachScreenAndRoomStatePlaysItsTrack() {
        Player menu = TransitionFlags.player;
        assertEquals(-1, loops());
        // The room map goes on with the menu's track.
        Emu.board(false);
        assertSame(menu, TransitionFlags.player);
        Emu.enter();
        Player room = nextTrack(menu);
        assertEquals(-1, loops());
        assertEquals(0, menu.getState());
        Emu.slide(-2, -3, -1);
        Player win = nextTrack(room);
        assertEquals(1, loops());
        win.close();
        Emu.game.music.playerUpdate(win, PlayerListener.END_OF_MEDIA, null);
        assertFalse(TransitionFlags.playing);
        // The win track does not start again.
        Emu.press(0, 0, 0);
        assertSame(win, TransitionFlags.player);
        assertFalse(TransitionFlags.playing);
        Emu.press(-5);
        Emu.waitBoard();
        nextTrack(win);
        assertEquals(-1, loops());

        // A short sound plays once, and only with sound on.
        Player map = TransitionFlags.player;
        Emu.game.recordManager.playSound("mhbc");
        nextTrack(map);
        assertEquals(1, loops());
        Emu.game.soundEnabled = false;
        Player before = TransitionFlags.player;
        Emu.game.recordManager.playSound("mhbs");
        assertSame(before, TransitionFlags.player);
    }

    @Test
    public void volumeZeroTurnsSoundOff() {
        Emu.press(-2, -2, -5);
        Emu.waitScreen(6);
        Emu.press(-3, -3);
        assertEquals(1, GameCanvas.volume);
        assertTrue(Emu.game.soundEnabled);
        Emu.press(-3, -3);
        assertEquals(0, GameCanvas.volume);
        assertFalse(Emu.game.soundEnabled);
        assertNull(TransitionFlags.player);
        Emu.press(0, 0);
        assertFalse(TransitionFlags.playing);
        Emu.press(-4);
        assertTrue(Emu.game.soundEnabled);
        nextTrack(null);
        Emu.press(-7);
        Emu.waitScreen(2);
    }

    @Test
    public void hidingTheGameStopsTheMusicAndShowingItStartsAgain() {
        Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        Player player = TransitionFlags.player;
        display.setCurrent(new Form("call"));
        Emu.waitFor(() -> !Emu.game.visible);
        assertEquals(Player.PREFETCHED, player.getState());
        display.setCurrent(Emu.game);
        Emu.waitFor(() -> Emu.game.visible);
        assertEquals(Player.STARTED, player.getState());
        assertSame(player, TransitionFlags.player);
    }

    @Test
    public void helpAndAboutReturnWhereTheyCameFrom() {
        Emu.press(-2, -2, -2, -5);
        Emu.waitScreen(7);
        HelpScreen help = Emu.get(Emu.game, "helpScreen");
        Emu.press(-2, -2);
        assertEquals(2, (int) Emu.get(help, "page"));
        Emu.press(-1);
        assertEquals(1, (int) Emu.get(help, "page"));
        Emu.press(-7);
        Emu.waitScreen(2);

        Emu.press(-1, -1, -5);
        Emu.waitScreen(13);
        Emu.press(-5);
        Emu.waitScreen(2);

        // From a paused room, help goes back to the pause menu.
        Emu.board(false);
        Emu.enter();
        Emu.press(-7);
        Emu.waitScreen(5);
        Emu.press(-2, -2, -5);
        Emu.waitScreen(7);
        Emu.press(-7);
        Emu.waitScreen(5);
        assertTrue(Emu.game.paused);
    }
}
