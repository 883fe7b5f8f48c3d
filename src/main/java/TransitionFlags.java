import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * The music player: one track at a time, shared by every screen. load makes the player ready
 * (pending), play starts it (playing), stop closes it. Media errors are printed, never thrown.
 */
public final class TransitionFlags implements PlayerListener {
	public static Player player;
	public static boolean playing;
	public static boolean pending;

	/**
	 * Creates the player for a MIDI resource. loops is -1 to repeat for ever, 1 to play once. The
	 * volume follows GameCanvas.volume, 0 to 3.
	 */
	public final void load(String res, int loops) {
		try {
			player = Manager.createPlayer(getClass().getResourceAsStream(res), "audio/midi");
			player.addPlayerListener(this);
			player.realize();
			player.setLoopCount(loops);
			VolumeControl volume = (VolumeControl) player.getControl("VolumeControl");
			if (volume != null)
				volume.setLevel(GameCanvas.volume * 100 / 3);
			pending = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void play() {
		if (player == null)
			return;
		try {
			player.start();
			playing = true;
			pending = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void stop() {
		if (player != null) {
			try {
				player.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			player.close();
			player = null;
		}
		playing = false;
	}

	/**
	 * A track that has played its last loop stops; one that loops on stays STARTED.
	 */
	public void playerUpdate(Player p, String event, Object eventData) {
		if (PlayerListener.END_OF_MEDIA.equals(event) && p.getState() != Player.STARTED && p == player)
			playing = false;
	}
}
