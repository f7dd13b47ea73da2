/*
 * Static helpers for a MIDP game: drawing text and images with optional centering and shadow, a
 * bitmap font that stands in for the system font once enabled, loading resources as plain files or
 * as slices of one packed file, recolouring PNG palettes, and keeping data and a ten-entry
 * high-score table in record stores. All state lives in static fields, so setCanvas must run
 * before any centering or resource call. Each openResource call sets resourceLength, and the
 * readResource call that follows it relies on that value. Bitmap text goes through
 * drawBitmapString and drawBitmapChar, which only measure when given a null Graphics.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GraphicsUtil {


	/**
	 * Used to find resources through its class and to get the screen size when centering; null
	 * until setCanvas runs.
	 */
	private static Canvas canvas = null;
	private static String[] highScoreNames = null;
	private static int[] highScores = null;
	/**
	 * Seed table that resetHighScores inserts when no saved scores exist, highest first to match
	 * the descending table.
	 */
	private static final int[] defaultScores = {
			1000000, 900000, 800000, 700000, 600000,
			500000,  400000, 300000, 200000, 100000
	};
	private static final String[] defaultNames = {
			"Player", "Player", "Player", "Player", "Player",
			"Player", "Player", "Player", "Player", "Player"
	};
	private static Image fontImage;
	private static Hashtable glyphTable;
	/**
	 * Metrics read from the font's .dat file: glyph cell height, horizontal gaps added on each
	 * side of a glyph, padding above (ascent) and below (descent), and the advance used for
	 * characters that have no glyph.
	 */
	private static byte glyphHeight;
	private static byte glyphLeftGap;
	private static byte glyphRightGap;
	private static byte glyphAscent;
	private static byte glyphDescent;
	private static byte missingGlyphWidth;
	private static boolean shadowEnabled;
	private static boolean bitmapFontEnabled;
	/**
	 * Colour of the one-pixel offset shadow drawn behind system-font text.
	 */
	private static int shadowColor = 0x606060;
	/**
	 * When non-null, a resource not found directly is looked up by path in resourceOffsets and
	 * read from inside this single file.
	 */
	private static String packedResourceName;
	private static Hashtable resourceOffsets;
	/**
	 * Set by each openResource call: -1 for a plain resource, read to the end of its stream, or
	 * the entry's byte count for a packed one.
	 */
	private static int resourceLength;


	// -----------------------------------------------------------------------
	// General Utility functions

	public static void setCanvas(Canvas canvas) {
		GraphicsUtil.canvas = canvas;
	}

	public static void setColor(Graphics g, int color){
		g.setColor(color);
		g.getColor();
	}

	public static void setColorRgb(Graphics g,int r, int gr, int b)	{
		g.setColor(r&255,gr&255,b&255);
		g.getColor();
	}

	public static Font createFont(int face,int style,int size)	{
		return Font.getFont(face,style,size);
	}

	public static void setFontAndPrime(Graphics g, Font font) {
		g.setFont(font);
		g.drawString(" ", 0, 0, 0);
	}

	public static Font getFont(Graphics g){
		return g.getFont();
	}

	public static int getFontHeight(Font font) {
		if (bitmapFontEnabled) {
			return glyphHeight + glyphAscent + glyphDescent;
		}
		return font.getHeight();
	}

	public static void drawAlignedString(Graphics g,
										  String s, int x, int y, int alignment) {
		// Alignment bits: 1 centres horizontally, 2 centres vertically, 4 keeps the given x or y
		// as the centre point instead of the screen middle, and 128 adds a shadow; 128 by itself
		// leaves x and y as given. Example: alignment 1 on a 240-pixel canvas with a 60-pixel
		// string gives x = 120 - 30 = 90, and alignment 5 with x = 50 gives 20.
		if (alignment != 0 && alignment != 128) {
			if ((alignment & 1) != 0) {
				if ((alignment & 5) == 1) {
					x = canvas.getWidth() / 2;
				}
				int width;
				if (bitmapFontEnabled) {
					// A null Graphics makes this call measure the string without drawing it.
					width = drawBitmapString(null, s, 0, 0);
				} else {
					width = g.getFont().stringWidth(s);
				}
				x -= width / 2;
			}
			if ((alignment & 2) != 0) {
				if ((alignment & 6) == 2) {
					y = canvas.getHeight() / 2;
				}
				int height;
				if (bitmapFontEnabled) {
					height = glyphHeight + glyphAscent + glyphDescent;
				} else {
					height = g.getFont().getHeight();
				}
				y -= height / 2;
			}
		}
		// The offset shadow applies only to the system font; the bitmap font uses shadowEnabled
		// instead, which fills a box behind each glyph.
		if (!bitmapFontEnabled) {
			if ((alignment & 128) != 0) {
				int color = g.getColor();
				g.setColor(shadowColor);
				g.drawString(s, x - 1, y - 1, 0);
				g.setColor(color);
			}
		}
		if (bitmapFontEnabled) {
			drawBitmapString(g, s, x, y);
		} else {
			g.drawString(s, x, y, 0);
		}
	}

	public static void drawSubstring(Graphics g,
									  String s, int offset, int length,
									  int x, int y, int alignment) {
		// offset + length is the exclusive end, so a length of 0 draws an empty string.
		drawAlignedString(g, s.substring(offset, offset + length),
		x, y, alignment);
	}

	public static void drawAlignedChar(Graphics g, char ch, int x, int y, int alignment) {
		if (!bitmapFontEnabled) {
			if ((alignment & 128) != 0) {
				int color = g.getColor();
				g.setColor(shadowColor);
				g.drawChar(ch, x - 1, y - 1, 0);
				g.setColor(color);
			}
		}
		if (bitmapFontEnabled && g != null) {
			drawBitmapChar(g, ch, x, y);
		} else {
			g.drawChar(ch, x, y, 0);
		}
	}

	public static int getCharWidth(Font font, char ch) {
		if (bitmapFontEnabled) {
			return drawBitmapChar(null, ch, 0, 0);
		}
		return font.charWidth(ch);
	}

	public static int getStringWidth(Font font, String s) {
		if (bitmapFontEnabled) {
			return drawBitmapString(null, s, 0, 0);
		}
		return font.stringWidth(s);
	}

	/**
	 * Uses the same alignment bits as drawAlignedString, with the image size in place of the text
	 * size. Returns false without drawing when the image or the Graphics is null.
	 */
	public static boolean drawAlignedImage(Graphics g, Image img, int x, int y, int alignment) {

		if (img == null || g == null) {
			return false;
		}
		if (alignment != 0) {
			if (alignment != 128) {
				if ((alignment & 1) != 0) {
					if ((alignment & 5) == 1) {
						x = canvas.getWidth() / 2;
					}
					x -= img.getWidth() / 2;
				}
				if ((alignment & 2) != 0) {
					if ((alignment & 6) == 2) {
						y = canvas.getHeight() / 2;
					}
					y -= img.getHeight() / 2;
				}
			}
		}
		g.drawImage(img, x, y, 0);
		return true;
	}

	public static void drawRectOutline(Graphics g, int x, int y, int width, int height) {
		// MIDP drawRect covers width + 1 by height + 1 pixels, so subtracting one makes the
		// outline exactly width by height.
		g.drawRect(x, y, width - 1, height - 1);
	}

	public static void fillRectangle(Graphics g,int x, int y, int width, int height)	{
		g.fillRect(x,y,width,height);
	}

	public static void fillRoundedRect(Graphics g, int x, int y, int width, int height, int arcWidth, int arcHeight) {
		g.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
	}

	public static void drawLine(Graphics g,int x, int y, int x2, int y2) {
		g.drawLine(x,y,x2,y2);
	}


	// -----------------------------------------------------------------------
	// Data storage

	public static void saveRecord(String name, byte[] bytes) {
		if (name == null || bytes == null) {
			return;
		}
		RecordStore store = null;
		try {
			// Deleting first leaves a fresh store that holds only this one record; the exception
			// thrown when no store exists yet is ignored.
			RecordStore.deleteRecordStore(name);
		} catch (Exception e) {
		}
		try {
			store = RecordStore.openRecordStore(name, true);
			store.addRecord(bytes, 0, bytes.length);
		} catch (Exception e) {
		}
		try {
			if (store != null) {
				store.closeRecordStore();
			}
		} catch (Exception e) {
		}
	}

	public static byte[] loadRecord(String name) {
		byte[] bytes = null;
		RecordStore store = null;
		try {
			// Opening with create set to true makes an empty store if none exists, and null is
			// then returned. Only record 1 is read, the single record saveRecord writes.
			store = RecordStore.openRecordStore(name, true);
			if (store.getNumRecords() != 0) {
				bytes = store.getRecord(1);
			}
		} catch (Exception e) {
		}
		try {
			if (store != null) {
				store.closeRecordStore();
			}
		} catch (Exception e) {
		}
		return bytes;
	}


	// -----------------------------------------------------------------------
	// Resource handling

	public static byte[] readResource(String path) {
		InputStream stream;
		byte[] bytes = null;
		if ((stream = openResource(path)) == null) {
			return null;
		}
		try {
			// A packed entry is read for exactly its length, because the stream runs on into the
			// following entries.
			if (resourceLength > 0) {
				bytes = new byte[resourceLength];
				for (int i = 0; i < resourceLength; i++) {
					bytes[i] = toSignedByte(stream.read());
				}
			} else {
				ByteArrayOutputStream os = null;
				try {
					os = new ByteArrayOutputStream();
					int b;
					while ((b = stream.read()) >= 0) {
						os.write(b);
					}
					bytes = os.toByteArray();
				} catch (Exception e) {
				}
				try {
					if (os != null) {
						os.close();
					}
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
		try {
			if (stream != null) {
				stream.close();
			}
		} catch (Exception e) {
		}
		System.gc();
		return bytes;
	}

	public static boolean resourceExists(String path) {
		InputStream stream;
		if ((stream = openResource(path)) != null) {
			try {
				if (stream != null) {
					stream.close();
				}
			} catch (Exception e) {
			}
			return true;
		}
		return false;
	}

	// Opens a plain resource, or else an "offset,length" entry inside the packed resource file.
	public static InputStream openResource(String path)	{
		InputStream stream = null;
		// Paths are made absolute because Class.getResourceAsStream resolves relative names
		// against the class's package.
		if (path.length() > 0 && path.charAt(0) != '/') {
			path = new StringBuffer().append("/").append(path).toString();
		}
		try {
			if ((stream = canvas.getClass().getResourceAsStream(path)) != null) {
				resourceLength = -1;
				return stream;
			}
		} catch (Exception e) {
		}
		if (packedResourceName == null) {
			return null;
		}
		String entry;
		if ((entry = (String) resourceOffsets.get(path)) == null) {
			return null;
		}
		int comma;
		// 44 is ','. An entry such as "1200,340" means skip 1200 bytes of the packed file and read
		// 340.
		if ((comma = entry.indexOf(44)) < 0) {
			return null;
		}
		int offset = Integer.parseInt(entry.substring(0, comma));
		resourceLength = Integer.parseInt(entry.substring(comma + 1));
		try {
			if ((stream = canvas.getClass().getResourceAsStream(packedResourceName)) != null) {
				stream.skip(offset);
			}
		} catch (Exception e) {
		}
		return stream;
	}

	/**
	 * Tries the path as given, then with .png and with .jpg appended, through Image.createImage.
	 * If all three fail, it reads the bytes with readResource, which can also reach the packed
	 * file; a path that already ends in .png or .jpg is read as is first. Returns null when
	 * nothing loads.
	 */
	public static Image loadImage(String path) {
		Image image = null;
		byte[] bytes;
		try {
			image = Image.createImage(path);
		} catch (Exception e) {
		}
		try {
			if (image == null) {
				image = Image.createImage(new StringBuffer().append(path).append(".png").toString());
			}
		} catch (Exception e) {
		}
		try {
			if (image == null) {
				image = Image.createImage(new StringBuffer().append(path).append(".jpg").toString());
			}
		} catch (Exception e) {
		}
		try {
			if (image == null) {
				if ((path.endsWith(".png") || path.endsWith(".jpg")) && (bytes = readResource(path)) != null
						|| (bytes = readResource(new StringBuffer().append(path).append(".png").toString())) != null
						|| (bytes = readResource(new StringBuffer().append(path).append(".jpg").toString())) != null) {
					image = Image.createImage(bytes, 0, bytes.length);
					System.gc();
				}
			}
		} catch (Exception e) {
		}
		return image;
	}

	/**
	 * Maps 0..255 to a signed byte: 200 becomes -(256 - 200) = -56, and values below 128 are kept.
	 */
	private static byte toSignedByte(int unsigned) {
		if (unsigned < 128) {
			return (byte) unsigned;
		}
		return (byte) (-(256 - unsigned));
	}

	private static byte toSignedByte(long unsigned) {
		if (unsigned < 128L) {
			return (byte) unsigned;
		}
		return (byte) (-(256L - unsigned));
	}


	// -----------------------------------------------------------------------
	// Image recolouring

	public static Image loadRecoloredImage(String path, short[] table) {
		// Without a table the image loads normally. With one, the resource must be PNG bytes that
		// readResource can return.
		if (table == null) {
			return loadImage(path);
		}
		byte[] bytes;
		if ((bytes = readResource(path)) == null) {
			return null;
		}
		return recolorImage(bytes, table);
	}

	// Replaces palette colours in the PNG's PLTE chunk (table holds from-RGB/to-RGB groups of six)
	// and rewrites the chunk's CRC.
	private static Image recolorImage(byte[] bytes, short[] table) {
		int pos = 0;
		// Scans for the four type bytes of the PLTE chunk.
		while (pos < bytes.length - 4) {
			if (bytes[pos] == 80
					&& bytes[pos + 1] == 76
					&& bytes[pos + 2] == 84
					&& bytes[pos + 3] == 69) {
				break;
			}
			pos++;
		}
		// The chunk's length field is the four big-endian bytes before the type, and only the low
		// two are read; afterwards pos is back at the type bytes.
		pos -= 2;
		int plteLength = (bytes[pos++] & 0xFF) * 256 + (bytes[pos++] & 0xFF);
		// With no PLTE chunk the search stops at bytes.length - 4, and the image is left as it is.
		if (pos == bytes.length - 4) {
		} else {
			// chunkStart marks the type bytes, which the CRC covers together with the palette
			// data.
			int chunkStart = pos;
			pos += 4;
			int idx = pos;
			while (idx < pos + plteLength) {
				if (idx >= bytes.length - 3) break;
				int tableOffset = 0;
				// Each palette entry is checked against every group of six in order, so a later
				// group can remap a colour that an earlier group has just produced. Example:
				// {255,0,0, 0,0,255} turns each pure-red entry blue.
				while (tableOffset / 6 < table.length / 6) {
					if (bytes[idx] == toSignedByte(table[tableOffset]) &&
							bytes[idx + 1] == toSignedByte(table[tableOffset + 1]) &&
							bytes[idx + 2] == toSignedByte(table[tableOffset + 2])) {
						bytes[idx] = toSignedByte(table[tableOffset + 3]);
						bytes[idx + 1] = toSignedByte(table[tableOffset + 4]);
						bytes[idx + 2] = toSignedByte(table[tableOffset + 5]);
					}
					tableOffset += 6;
				}
				idx += 3;
			}
			// The palette has changed, so a new CRC is computed and written big-endian straight
			// after the palette data, where PNG keeps it.
			long crc = crc32(bytes, chunkStart, plteLength + 4);
			bytes[idx] = toSignedByte(crc >> 24 & 0xFFL);
			bytes[idx + 1] = toSignedByte(crc >> 16 & 0xFFL);
			bytes[idx + 2] = toSignedByte(crc >> 8 & 0xFFL);
			bytes[idx + 3] = toSignedByte(crc & 0xFFL);
		}
		return Image.createImage(bytes, 0, bytes.length);
	}

	/**
	 * Bitwise CRC-32 as PNG uses it: start from all ones, shift through the reflected polynomial
	 * 0xEDB88320, and invert at the end.
	 */
	private static long crc32(byte[] bytes, int start, int length) {
		long crc = 4294967295L;
		for (int i = 0; i < length; i++) {
			crc ^= bytes[i + start] & 255L;
			for (int bit = 0; bit < 8; bit++) {
				if ((crc & 1L) != 0L) {
					crc = crc >> 1 ^ 3988292384L;
				} else {
					crc = crc >> 1;
				}
			}
		}
		return crc ^ 4294967295L;
	}

	/**
	 * Requests a collection and waits 50 ms so the collector has time to run.
	 */
	private static void gcAndSleep() {
		System.gc();
		try {
			Thread.sleep(50L);
		} catch (Exception e) {
		}
	}

	/**
	 * Copies the next non-empty line into sb, skipping CR characters and blank lines, and returns
	 * the offset just past that line's newline. Example: on "12\r\n\n7" from offset 0 it yields
	 * "12" and returns 4; the next call yields "7" and returns 7, one past the end, which ends the
	 * caller's loop.
	 */
	private static int readLine(StringBuffer sb, String text, int offset) {
		sb.setLength(0);
		while (true) {
			if (offset >= text.length() || text.charAt(offset) == 10) {
				if (sb.length() != 0 || offset >= text.length()) {
					break;
				}
				offset++;
				continue;
			}
			if (text.charAt(offset) != 13) {
				sb.append(text.charAt(offset));
			}
			offset++;
		}
		offset++;
		return offset;
	}

	/**
	 * Any non-hex character counts as 0.
	 */
	private static byte hexDigitValue(char hex) {
		char lower = Character.toLowerCase(hex);
		if (lower >= 48 && lower <= 57) {
			return (byte) (lower - 48);
		}
		if (lower >= 97 && lower <= 102) {
			return (byte) (10 + lower - 97);
		}
		return 0;
	}

	public static String urlDecode(String text) {
		if (text == null) {
			return null;
		}
		ByteArrayOutputStream baos;
		(baos = new ByteArrayOutputStream()).write(0);
		baos.write(0);
		baos.write(0);
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == 43) {
				baos.write(32);
			} else if (text.charAt(i) == 37) {
				// '%' is followed by two hex digits: "%41" gives 4 * 16 + 1 = 65.
				byte high = hexDigitValue(text.charAt(++i));
				byte low = hexDigitValue(text.charAt(++i));
				baos.write((byte) (high * 16 + low));
			} else {
				// Any other character keeps only its low eight bits.
				baos.write((byte) text.charAt(i));
			}
		}
		return readModifiedUtf(baos.toByteArray());
	}

	// Overwrites the first three bytes with a length prefix and a space, then reads them as modified UTF-8.
	public static String readModifiedUtf(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		// The 16-bit prefix is bytes.length - 2, which counts the space plus the payload, so the
		// returned text starts with that space. The caller's array is changed in place and its
		// first three bytes are lost. Returns null if readUTF fails.
		bytes[0] = (byte) (bytes.length - 2 >> 8 & 0xFF);
		bytes[1] = (byte) (bytes.length - 2 & 0xFF);
		bytes[2] = 32;
		ByteArrayInputStream inputStream;
		DataInputStream dataInputStream = new DataInputStream(inputStream = new ByteArrayInputStream(bytes));
		String result = null;
		try {
			result = dataInputStream.readUTF();
			dataInputStream.close();
			inputStream.close();
		} catch (Exception e) {
		}
		return result;
	}


	// -----------------------------------------------------------------------
	// Bitmap Font

	public static boolean isBitmapFontEnabled() {
		return bitmapFontEnabled;
	}

	public static void setShadowEnabled(boolean enabled) {
		shadowEnabled = enabled;
	}

	/**
	 * Enabling only takes effect once loadBitmapFont has set both the font image and the glyph
	 * table.
	 */
	public static void setBitmapFontEnabled(boolean enabled) {
		if (fontImage == null || glyphTable == null) {
			bitmapFontEnabled = false;
			return;
		}
		bitmapFontEnabled = enabled;
	}

	// Glyph entries pack width (8 bits), source x (12 bits) and source y (12 bits).
	private static int drawBitmapChar(Graphics g, char ch, int x, int y) {
		Integer glyph;
		// Example: a glyph of width 7 at (35, 12) is stored as 7 << 24 | 35 << 12 | 12. The
		// returned advance adds both gaps, and a character with no entry advances by
		// missingGlyphWidth without drawing.
		if ((glyph = (Integer) glyphTable.get(new Character(ch))) != null) {
			int value = glyph.intValue();
			int glyphWidth = value >> 24 & 0xFF;
			int sx = value >> 12 & 0xFFF;
			int sy = value & 0xFFF;
			if (g != null) {
				if (shadowEnabled) {
					// The shadow box is filled in the current colour over the glyph's cell, and
					// then the glyph is drawn on top of it.
					fillRectangle(g, x + glyphLeftGap, y + glyphAscent, glyphWidth, glyphHeight);
				}
				g.drawRegion(fontImage, sx, sy, glyphWidth, glyphHeight, 0, x + glyphLeftGap, y + glyphAscent, 0);
			}
			return glyphWidth + glyphLeftGap + glyphRightGap;
		}
		return missingGlyphWidth;
	}

	private static int drawBitmapString(Graphics g, String text, int x, int y) {
		int startX = x;
		for (int i = 0; i < text.length(); i++) {
			x += drawBitmapChar(g, text.charAt(i), x, y);
		}
		// The summed advance is what drawAlignedString and getStringWidth use as the string's
		// width.
		return x - startX;
	}

	public static int loadBitmapFont(String name) {
		return loadBitmapFontFile(name, null);
	}

	/**
	 * Loads the font image, unless one is passed in, and the metrics file with the same name and a
	 * .dat extension, so font.png pairs with font.dat; the name must contain a dot. Returns 0 on
	 * success, or -1 with fontImage cleared when either file cannot be read.
	 */
	private static int loadBitmapFontFile(String name, Image image) {
		fontImage = image;
		if (image == null) {
			if ((fontImage = loadImage(name)) == null) {
				return -1;
			}
		}
		byte[] data;
		if ((data = readResource(new StringBuffer().append(name.substring(0, name.lastIndexOf(46))).append(".dat").toString())) == null) {
			fontImage = null;
			return -1;
		}
		String text;
		if ((text = readModifiedUtf(data)) == null) {
			fontImage = null;
			return -1;
		}
		// The table is reused and cleared, so a second load replaces the first font's glyphs.
		if (glyphTable == null) {
			glyphTable = new Hashtable();
		} else {
			glyphTable.clear();
		}
		StringBuffer sb;
		int offset = readLine(sb = new StringBuffer(), text, 0);
		// The first six non-empty lines are, in order, height, left gap, right gap, ascent,
		// descent and missing-glyph width; trim also drops the leading space that readModifiedUtf
		// adds.
		glyphHeight = Byte.parseByte(sb.toString().trim());
		offset = readLine(sb, text, offset);
		glyphLeftGap = Byte.parseByte(sb.toString().trim());
		offset = readLine(sb, text, offset);
		glyphRightGap = Byte.parseByte(sb.toString().trim());
		offset = readLine(sb, text, offset);
		glyphAscent = Byte.parseByte(sb.toString().trim());
		offset = readLine(sb, text, offset);
		glyphDescent = Byte.parseByte(sb.toString().trim());
		offset = readLine(sb, text, offset);
		missingGlyphWidth = Byte.parseByte(sb.toString().trim());

		// Each remaining line is "width:chars"; glyphs are laid out left to right, wrapping rows.
		int x = 0;
		int y = 0;
		while (offset < text.length()) {
			offset = readLine(sb, text, offset);
			String line;
			int colon;
			// 58 is ':'; lines without one are skipped.
			if ((colon = (line = sb.toString().trim()).indexOf(58)) < 0) {
			} else {
				int glyphWidth = Integer.parseInt(line.substring(0, colon));
				// A glyph that would cross the image's right edge starts the next row, one
				// glyphHeight lower. Example: with an image 100 wide, x = 95 and width 8, the
				// glyph moves to x = 0 and y + glyphHeight.
				if (x + glyphWidth > fontImage.getWidth()) {
					x = 0;
					y += glyphHeight;
				}
				int value = (glyphWidth & 255) << 24 | (x & 4095) << 12 | y & 4095;
				colon++;
				// Every character after the colon shares this same image region.
				for (; colon < line.length(); colon++) {
					glyphTable.put(new Character(line.charAt(colon)), new Integer(value));
				}
				// An x equal to the image width stays on the row, and the check above then wraps
				// the next glyph.
				if ((x += glyphWidth) > fontImage.getWidth()) {
					x = 0;
					y += glyphHeight;
				}
			}
		}
		sb.setLength(0);
		gcAndSleep();
		return 0;
	}

	/**
	 * In-place quicksort of values[left..right], both ends inclusive, that compares only the key
	 * (v >> shift) & mask. A direction of 1 sorts keys ascending and -1 descending. Example: shift
	 * 16 with mask 0xFFFF orders by the upper 16 bits. Elements with equal keys may change order.
	 */
	public static void sortByBits(int[] values, int left, int right, int mask, int shift, int direction) {
		int i = left;
		int j = right;
		int temp = 0;
		int pivotKey = values[(left + right) / 2] >> shift & mask;
		while (i <= j) {
			while (((values[i] >> shift & mask) - pivotKey) * direction < 0) i++;
			while (((values[j] >> shift & mask) - pivotKey) * direction > 0) j--;
			if (i <= j) {
				temp = values[j];
				values[j] = values[i];
				values[i] = temp;
				i++;
				j--;
			}
		}
		if (left < j) {
			sortByBits(values, left, j, mask, shift, direction);
		}
		if (i < right) {
			sortByBits(values, i, right, mask, shift, direction);
		}
	}

	// -----------------------------------------------------------------------
	// High score storage

	public static void resetHighScores() {
		// Rebuilds both arrays and loads record 1 of store "HiS". If that record is missing, the
		// defaults are inserted highest first, each landing just below the one before, and the
		// table is saved.
		if (highScoreNames != null) {
			highScoreNames = null;
			gcAndSleep();
		}
		highScoreNames = new String[10];
		if (highScores != null) {
			highScores = null;
			gcAndSleep();
		}
		highScores = new int[10];
		if (!loadHighScores()) {
			for (int i = 0; i < highScores.length; i++) {
				insertHighScore(defaultNames[i%10], defaultScores[i % 10]);
			}
			saveHighScores();
		}
	}

	/**
	 * Returns the first slot whose score is strictly lower, or -1 when the score does not beat the
	 * tenth. Example: with the defaults, 500000 ties slot 5 and ranks 6, while a score equal to
	 * the tenth gets -1.
	 */
	public static int findScoreRank(int score) {
		if (highScores[9] < score) {
			for (int i = 0; i < 10; i++) {
				if (highScores[i] < score) {
					return i;
				}
			}
		}
		return -1;
	}

	public static int insertHighScore(String name, int score) {
		int rank;
		if ((rank = findScoreRank(score)) < 0) {
			return -1;
		}
		// Lower entries move down one place and the tenth is dropped.
		for (int i = 9; i > rank; i--) {
			highScores[i] = highScores[i - 1];
			highScoreNames[i] = highScoreNames[i - 1];
		}
		highScores[rank] = score;
		highScoreNames[rank] = name;
		return rank;
	}

	public static int getHighScore(int rank) {
		return highScores[rank];
	}

	public static String getHighScoreName(int rank){
		return highScoreNames[rank];
	}

	public static void saveHighScores() {
		ByteArrayOutputStream bos;
		DataOutputStream dos = new DataOutputStream(bos = new ByteArrayOutputStream());
		// Each entry is a modified-UTF name followed by a four-byte score, the layout that
		// loadHighScores reads back.
		for (int i = 0; i < 10; i++) {
			try {
				dos.writeUTF(highScoreNames[i]);
				dos.writeInt(highScores[i]);
			} catch (Exception e) {
			}
		}
		// Record 1 is overwritten if it exists; otherwise a new record is added.
		writeRecord(bos.toByteArray(), "HiS", 1);
		try {
			dos.close();
		} catch (Exception e) {
		}
	}

	private static boolean loadHighScores() {
		byte[] data;
		if ((data = readRecord("HiS", 1)) == null) {
			return false;
		}
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
		// An entry that fails to read keeps its current value, and true is still returned.
		for (int i = 0; i < 10; i++) {
			try {
				highScoreNames[i] = dis.readUTF();
				highScores[i] = dis.readInt();
			} catch (Exception e) {
			}
		}
		return true;
	}


	// -----------------------------------------------------------------------
	// RecordStore API

	public static int writeRecord(byte[] data, String storeName, int recordId) {
		RecordStore rs;
		int count;
		try {
			rs = RecordStore.openRecordStore(storeName, true);
			count = 0;
		} catch (RecordStoreException e) {
			return -1;
		}
		try {
			count = rs.getNumRecords();
		} catch (RecordStoreException e) {
			recordId = -1;
		}
		// Record ids start at 1, so an id of 0 or one beyond the current count adds a new record
		// and returns its id; -1 means the store could not be opened.
		if (recordId <= 0 || recordId > count) {
			try {
				recordId = rs.addRecord(data, 0, data.length);
			} catch (RecordStoreException e) {
			}
		} else {
			try {
				rs.setRecord(recordId, data, 0, data.length);
			} catch (RecordStoreException e) {
			}
		}
		try {
			rs.closeRecordStore();
		} catch (RecordStoreException e) {
		}
		return recordId;
	}

	public static byte[] readRecord(String storeName, int recordId) {
		byte[] data;
		RecordStore rs;
		try {
			// Opened without creating, so a missing store or record gives null.
			rs = RecordStore.openRecordStore(storeName, false);
		} catch (RecordStoreException e) {
			return null;
		}
		try {
			data = rs.getRecord(recordId);
		} catch (RecordStoreException e) {
			data = null;
		}
		try {
			rs.closeRecordStore();
		} catch (RecordStoreException e) {
		}
		return data;
	}
}
