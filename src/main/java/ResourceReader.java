/*
 * Reads one numbered section from a packed resource and returns it decoded by Decoder. The file
 * starts with 4 skipped bytes, then a little-endian section count and one little-endian start
 * offset per section. A section runs to the next offset, and the last one runs to the end of the
 * stream. Any failure, a negative index or an index at or past the count gives null.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ResourceReader

{
	public final byte[] readEntry(String resourceName, int frameIndex) {
		if (frameIndex < 0)
			return null;
		//读取[有些文件]的各个section数据 
		byte[] src = readRawEntry(resourceName, frameIndex);
		if (src == null)
			return null;
		try {
			return Decoder.decode(src);
		} catch (Exception e) {}
		return null;
		
	}
	private byte[] readRawEntry(String resourceName, int frameIndex)
	{
		if (frameIndex < 0)
			return null;
		if (resourceName == null)
			return null;

		int sectionCount = 0;
		int sectionOffset = 0;
		int sectionLength = 0;
		byte[] data = null;

		InputStream is = null;
		try
		{
			is = getClass().getResourceAsStream(resourceName);
			DataInputStream dis = new DataInputStream(is);

			int fileSize = is.available();

			is.skip(4L);
			byte[] buffer = new byte[4];
			is.read(buffer);
			sectionCount = readLittleEndian(buffer, 0, 4);

			if (frameIndex >= sectionCount)
				return null;
			//最后一个sect至文件尾
			if (frameIndex == sectionCount - 1)
			{
				is.skip(frameIndex * 4);
				is.read(buffer);
				sectionOffset = readLittleEndian(buffer, 0, 4);

				//此字节数组中保存的是最后一个sect的数据
				data = new byte[fileSize - sectionOffset];

				is.skip(sectionOffset - (8 + frameIndex * 4 + 4));

				dis.readFully(data);
				return data;
			}
			if (frameIndex >= sectionCount - 1) {
				return null;
			}

			is.skip(frameIndex * 4);
			is.read(buffer);
			sectionOffset = readLittleEndian(buffer, 0, 4);

			is.read(buffer);
			sectionLength = readLittleEndian(buffer, 0, 4) - sectionOffset;

			data = new byte[sectionLength];

			// The header read so far is frameIndex*4 + 16 bytes; with frameIndex 2 and offset 100,
			// 24 bytes were read and 76 are skipped.
			dis.skipBytes(sectionOffset - frameIndex * 4 - 16);

            dis.readFully(data);
			
			return data;
		}
		catch (Exception e)
		{
			data = null;
		}
		finally
		{
			if (is != null)
				try
				{
					is.close();
				}
				catch (IOException e)
				{
				}

		}

		return data;
	}
	/**
	 * Assembles up to 4 bytes, least significant first: {0x10, 0x02, 0, 0} gives 0x0210 = 528. A
	 * null array or a length over 4 gives 0.
	 */
	public static int readLittleEndian(byte[] bytes, int offset, int length) {
		if (bytes == null) {
			return 0;
		}
		
		int result = 0;
		if (length > 4) {
			return 0;
		}
		
		if (length > bytes.length) {
			length = bytes.length;
		}
		
		for (int n = 0; n < length; n++) {
			result |= unsignedByte(bytes[n + offset]) << n * 8;
		}
		return result;
	}
	private static int unsignedByte(int i) {
		if (i < 0) {
			i = 256 + i;
		}
		return i;
	}
}
