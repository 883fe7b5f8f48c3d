import javax.microedition.lcdui.Image;

/**
 * One room of the room map: kind, locked and link are read from barrierSelect.dat, value from
 * clearedRooms, and image is the room's picture when value is not 0.
 */
public final class RoomCell {
	public byte kind;
	public byte locked;
	public byte link;
	public byte value;
	public Image image;
}
