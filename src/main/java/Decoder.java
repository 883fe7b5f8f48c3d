/**
 * ResourceReader passes every pack entry through here. The packs this project ships are stored
 * plain, so an entry comes back as it is.
 */
public final class Decoder {
	public static byte[] decode(byte[] data) {
		return data;
	}
}
