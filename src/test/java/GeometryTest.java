import static org.junit.Assert.*;

import org.junit.Test;

/** The border's geometry: box overlap, inside the outline, and the segment a moving box meets. */
public class GeometryTest {
	/**
	 * x goes in the high 16 bits and y in the low 16, so y must lie in 0..65535. For example,
	 * p(116, 140) = 116 * 65536 + 140.
	 */
	static int p(int x, int y) {
		return x << 16 | y;
	}

	static Object c(String name, Object... args) throws Exception {
		Class[] types = new Class[args.length];
		for (int i = 0; i < args.length; i++) {
			// Integer becomes int, Boolean becomes boolean and anything else int[], so only
			// methods with exactly these parameter types can be reached.
			types[i] = args[i] instanceof Integer ? int.class : args[i] instanceof Boolean ? boolean.class : int[].class;
		}
		return GameDriver.call(name, types, args);
	}

	// the field with its bottom left 12x12 corner claimed
	static final int[] NOTCHED = {p(0, 0), p(116, 0), p(116, 140), p(12, 140), p(12, 128), p(0, 128), p(0, 0)};

	static boolean in(int x, int y) throws Exception {
		// The seven points of NOTCHED, from index 0.
		return (Boolean) c("isInsidePath", x, y, NOTCHED, 0, 7);
	}

	@Test
	public void boxesAndOutline() throws Exception {
		assertTrue((Boolean) c("rectsOverlap", 0, 0, 4, 4, 3, 3, 4, 4));
		// The first box covers 0..3, so a box starting at 4 only touches it.
		assertFalse((Boolean) c("rectsOverlap", 0, 0, 4, 4, 4, 0, 4, 4)); // edges meet
		assertFalse((Boolean) c("rectsOverlap", 0, 0, 4, 4, 0, 4, 4, 4));
		assertTrue(in(58, 70));
		assertTrue(in(50, 128)); // level with the notch's top
		assertTrue(in(6, 126));
		assertFalse(in(6, 134)); // in the notch
		assertFalse(in(120, 70));
		assertFalse(in(0, 70)); // on edges and corners
		assertFalse(in(6, 128));
		assertFalse(in(12, 128));
	}

	/** An 8x8 box spanning x - 4 .. x + 3, moved from (x0, y0) to (x1, y1). */
	static int hit(int[] points, int x0, int y0, int x1, int y1, boolean standing) throws Exception {
		// The result is the index of the segment's first point, or -1 for no hit. Index 1 is
		// p(116,0)..p(116,140), and index 4 is p(12,128)..p(0,128).
		return (Integer) c("findSegmentHit", x0, y0, x1, y1, 4, 4, 8, 8, points, 0, points.length, standing);
	}

	@Test
	public void segmentHits() throws Exception {
		// The box's right side is x + 3: 113 + 3 reaches 116, while 112 + 3 stops at 115.
		assertEquals(1, hit(NOTCHED, 111, 70, 113, 70, false)); // runs into the right edge
		assertEquals(-1, hit(NOTCHED, 110, 70, 112, 70, false)); // a pixel short
		assertEquals(-1, hit(NOTCHED, 113, 70, 111, 70, false)); // leaves it
		assertEquals(-1, hit(NOTCHED, 113, 70, 113, 70, false));
		assertEquals(1, hit(NOTCHED, 113, 70, 113, 70, true)); // stands on it
		assertEquals(-1, hit(NOTCHED, 58, 70, 58, 70, true));
		// The bottom is y + 3, and 125 + 3 = 128 is the notch's top.
		assertEquals(4, hit(NOTCHED, 6, 123, 6, 125, false)); // onto the notch's top
		// into a square's side while level with the end of its top edge: the side
		int[] square = {p(20, 20), p(40, 20), p(40, 40), p(20, 40), p(20, 20)};
		assertEquals(1, hit(square, 45, 18, 43, 18, false));
		assertEquals(0, hit(new int[] {p(20, 20), p(40, 20)}, 45, 20, 43, 20, false)); // a line's end
	}
}
