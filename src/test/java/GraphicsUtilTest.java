/*
 * Checks GraphicsUtil's high-score table, record reads and writes, palette recolouring, URL
 * decoding, bitmap font widths and its bit-field sort. Most tests first start the emulator through
 * GameDriver, and bestScores writes back the scores it found.
 */
import static org.junit.Assert.*;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Random;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import org.junit.Test;

/** The drawing, resource and record-store helper's calls that the game flows leave out. */
public class GraphicsUtilTest {
	/**
	 * Any exception is swallowed, so deleting a store that does not exist yet leaves the test
	 * running.
	 */
	private static void delete(String store) {
		try {
			RecordStore.deleteRecordStore(store);
		} catch (Exception e) {
		}
	}

	/**
	 * Reads only the top left pixel and drops its alpha byte, so colours compare as 0xRRGGBB.
	 */
	private static int rgb(Image image) {
		int[] pixel = new int[1];
		image.getRGB(pixel, 0, 1, 0, 0, 1, 1);
		return pixel[0] & 0xFFFFFF;
	}

	@Test
	public void bestScores() throws Exception {
		// When Init.game is already set, this only pauses Display's loop again and makes a new
		// off-screen image.
		GameDriver.start();
		// Kept so the finally block can put the scores back after the store is deleted; when
		// nothing was stored it is null and nothing is written back.
		byte[] saved = GraphicsUtil.readRecord("HiS", 1);
		try {
			delete("HiS");
			// With the store gone, the reset gives the built-in table, from 1000000 at rank 0 down
			// to 100000 at rank 9.
			GraphicsUtil.resetHighScores();
			assertEquals(1000000, GraphicsUtil.getHighScore(0));
			assertEquals(100000, GraphicsUtil.getHighScore(9));
			assertEquals("a tie with the lowest stays out", -1, GraphicsUtil.findScoreRank(100000));
			assertEquals("a tie ranks below", 3, GraphicsUtil.findScoreRank(800000));
			// 950000 goes in at rank 1, so every entry below moves down one and 100000 falls off;
			// the 200000 that was at rank 8 is at rank 9 by the check further down.
			assertEquals(1, GraphicsUtil.insertHighScore("Ann", 950000));
			GraphicsUtil.saveHighScores();
			// The values checked next come from the record just saved, since a reset otherwise
			// gives the built-in table.
			GraphicsUtil.resetHighScores();
			assertEquals("Ann", GraphicsUtil.getHighScoreName(1));
			assertEquals(950000, GraphicsUtil.getHighScore(1));
			assertEquals(200000, GraphicsUtil.getHighScore(9));
		} finally {
			if (saved != null) {
				GraphicsUtil.writeRecord(saved, "HiS", 1);
			}
		}
	}

	@Test
	public void records() throws Exception {
		GameDriver.start();
		delete("tstRecords");
		// A store with no records reads as null rather than throwing.
		assertNull(GraphicsUtil.readRecord("tstRecords", 1));
		assertEquals(1, GraphicsUtil.writeRecord(new byte[] {1, 2}, "tstRecords", 1));
		// Writing record 1 again also returns 1 and replaces its bytes instead of adding a second
		// record.
		assertEquals(1, GraphicsUtil.writeRecord(new byte[] {3}, "tstRecords", 1));
		assertArrayEquals(new byte[] {3}, GraphicsUtil.readRecord("tstRecords", 1));
		assertNull(GraphicsUtil.readRecord("tstRecords", 2));
	}

	@Test
	public void recolor() throws Exception {
		GameDriver.start();
		// The picture's own colour before recolouring; the table is built from it.
		int c = rgb(GraphicsUtil.loadImage("/level0.png"));
		// Two groups: the picture's colour to 0x123456, then 0x123456 to 0xFF8000.
		short[] table = {(short) (c >> 16), (short) (c >> 8 & 255), (short) (c & 255), 0x12, 0x34, 0x56, 0x12, 0x34, 0x56, 0xFF, 0x80, 0};
		// Getting 0xFF8000 shows the second group applies to the first group's result.
		Image image = GraphicsUtil.loadRecoloredImage("/level0.png", table);
		assertEquals(0xFF8000, rgb(image));
		// a picture with no palette is left as it is
		assertEquals(rgb(GraphicsUtil.loadImage("/font.png")), rgb(GraphicsUtil.loadRecoloredImage("/font.png", table)));
	}

	@Test
	public void urlDecode() throws Exception {
		// As documented, the decoded text comes after one space.
		assertEquals(" a bA\u00e9", GraphicsUtil.urlDecode("a+b%41%c3%A9"));
	}

	@Test(timeout = 20000)
	public void bitmapFont() throws Exception {
		GameDriver.start();
		// blank lines, at the end too, are skipped
		Method load = GraphicsUtil.class.getDeclaredMethod("loadBitmapFontFile", new Class[] {String.class, Image.class});
		// The loader is not public, so it is reached by reflection.
		load.setAccessible(true);
		assertEquals(0, load.invoke(null, new Object[] {"/blankline.png", GraphicsUtil.loadImage("/font.png")}));
		GraphicsUtil.setBitmapFontEnabled(true);
		// Widths come from the font loaded last, so 'B' here is measured in the blank-line file's
		// glyphs.
		assertEquals(7, GraphicsUtil.getCharWidth(null, 'B'));
		assertEquals(0, GraphicsUtil.loadBitmapFont("/font.png"));
		GraphicsUtil.setBitmapFontEnabled(true);
		assertEquals(6, GraphicsUtil.getCharWidth(null, 'A'));
		assertEquals(6, GraphicsUtil.getCharWidth(null, '\u00a7'));
		assertEquals("no glyph", 4, GraphicsUtil.getCharWidth(null, '~'));
		// String width is the sum of each character's width, the missing glyph included: 6 + 3 + 4
		// = 13.
		assertEquals(6 + 3 + 4, GraphicsUtil.getStringWidth(null, "Ai~"));
	}

	@Test
	public void sortByBits() {
		// A fixed seed keeps every run the same.
		Random random = new Random(7);
		for (int n = 1; n < 40; n++) {
			int[] values = new int[n];
			for (int i = 0; i < n; i++) {
				values[i] = random.nextInt();
			}
			int[] sorted = (int[]) values.clone();
			// Even lengths sort ascending and odd ones descending, so both directions are covered.
			int direction = n % 2 == 0 ? 1 : -1;
			// Sorts indices 0 to n - 1 inclusive by the key (v >> 8) & 0xFF.
			GraphicsUtil.sortByBits(sorted, 0, n - 1, 0xFF, 8, direction);
			for (int i = 1; i < n; i++) {
				// Multiplying by the direction turns both orders into one check: the key never
				// moves against the direction.
				assertTrue(((sorted[i] >> 8 & 0xFF) - (sorted[i - 1] >> 8 & 0xFF)) * direction >= 0);
			}
			Arrays.sort(values);
			// Equal after a full sort means the call only reordered the values, with none lost or
			// copied.
			Arrays.sort(sorted);
			assertArrayEquals(values, sorted);
		}
	}
}
