import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The saved record, store "cheat", record 2, and the short sounds played through the music
 * player.
 */
public final class RecordManager {
	private GameCanvas game;

	public RecordManager(GameCanvas game) {
		this.game = game;
	}

	public final boolean exists(String name) {
		String[] names = RecordStore.listRecordStores();
		for (int i = 0; names != null && i < names.length; i++)
			if (names[i].equals(name))
				return true;
		return false;
	}

	/**
	 * Leaves record id of the store in GameCanvas.saveData, or null when it cannot be read.
	 */
	public final void load(String name, int id) {
		GameCanvas.saveData = null;
		try {
			RecordStore rs = RecordStore.openRecordStore(name, false);
			GameCanvas.saveData = rs.getRecord(id);
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the fields GameCanvas.loadSaveData reads, in its order and types, to record 2.
	 */
	public final void refresh() {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			dos.writeBoolean(GameCanvas.hasSave);
			dos.writeByte(GameCanvas.coins);
			dos.writeByte(GameCanvas.lives);
			dos.writeByte(GameCanvas.stars);
			dos.writeUTF(game.nameText);
			dos.writeUTF(game.authorText);
			dos.writeUTF(game.titleText);
			dos.writeUTF(game.hintText);
			dos.writeBoolean(game.hasNames);
			dos.writeByte(game.stage);
			dos.writeUTF(game.versionText);
			dos.writeBoolean(game.unlocked[0]);
			dos.writeBoolean(game.unlocked[1]);
			dos.close();
			byte[] data = bos.toByteArray();
			RecordStore rs = RecordStore.openRecordStore("cheat", true);
			// Record 1 is left empty, so the record written here gets id 2.
			if (rs.getNextRecordID() == 1)
				rs.addRecord(null, 0, 0);
			if (rs.getNextRecordID() == 2)
				rs.addRecord(data, 0, data.length);
			else
				rs.setRecord(2, data, 0, data.length);
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Plays "/" + name + ".mid" once through the music player, when sound is on.
	 */
	public final void playSound(String name) {
		if (!game.soundEnabled)
			return;
		TransitionFlags.stop();
		game.music.load("/" + name + ".mid", 1);
		game.music.play();
	}
}
