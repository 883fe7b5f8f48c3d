/*
 * Reads room.dat through ResourceReader.readEntry. Each entry is columns, rows and move limit,
 * then one byte per cell; out-of-range indexes, a missing file or a null path all give null.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * room.dat through ResourceReader: 24 entries of columns, rows, move limit and arrangement.
 */
public class ResourceReaderTest {
    private final ResourceReader reader = new ResourceReader();

    @Test
    public void readsTheFirstMiddleAndLastEntry() {
        // Entry 0 is 2x2 with limit 12, so its length is 3 + 4 = 7.
        assertArrayEquals(new byte[] {2, 2, 12, 3, 1, 0, 2}, reader.readEntry("/room.dat", 0));
        assertArrayEquals(new byte[] {3, 2, 30, 3, 0, 1, 4, 5, 2}, reader.readEntry("/room.dat", 7));
        byte[] last = reader.readEntry("/room.dat", 23);
        // 3 + 9 header and cells, with move limit 54.
        assertEquals(3 + 9, last.length);
        assertEquals(54, last[2]);
    }

    @Test
    public void givesNullOutsideTheEntries() {
        assertNull(reader.readEntry("/room.dat", -1));
        assertNull(reader.readEntry("/room.dat", 24));
        assertNull(reader.readEntry("/missing.dat", 0));
        assertNull(reader.readEntry(null, 0));
    }
}
