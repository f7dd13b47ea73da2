import static org.junit.Assert.*;

import org.junit.Test;

/** A round's claim: along the border, into the field and back onto the border. */
public class ClaimTest {
	static int get(String name) throws Exception {
		return GameDriver.getInt(name);
	}

	static boolean onField(int x, int y) throws Exception {
		Object[] args = {x, y, GameDriver.get("laserPoints"), 0, get("laserPointCount")};
		return (Boolean) GameDriver.call("isInsidePath", new Class[] {int.class, int.class, int[].class, int.class, int.class}, args);
	}

	@Test
	public void cornerIsClaimed() throws Exception {
		GameDriver.start();
		GameDriver.startRound(0);
		// This runs to the left edge. Each frame below moves 3 pixels, so 4 frames cover 12.
		GameDriver.hold(GameDriver.LEFT, 30);
		// Fire arms drawing. The player stays on the border until it leaves it.
		GameDriver.key(GameDriver.FIRE);
		GameDriver.hold(GameDriver.UP, 4);
		assertEquals(0, get("playerPhase")); // up the border to (0,128)
		assertEquals(128, get("playerY"));
		GameDriver.hold(GameDriver.RIGHT, 4);
		assertEquals(1, get("playerPhase")); // drawing into the field
		assertEquals(12, get("playerX"));
		GameDriver.hold(GameDriver.DOWN, 10);
		assertEquals(0, get("playerPhase")); // closed on the bottom edge
		assertEquals(140, get("playerY"));
		// The kept outline now holds 7 points, with the corner square cut out.
		assertEquals(7, get("laserPointCount"));
		assertFalse(onField(6, 134));
		assertTrue(onField(58, 70));
		// The claim is 12 × 12 = 144, which shows as 0,9 percent.
		assertEquals(144, get("filledArea"));
		assertEquals(0, get("percentWhole"));
		assertEquals(9, get("percentFraction"));
		assertTrue(get("points") > 0);
		// The player runs on along the new border, up the claimed square's side, not into the field.
		GameDriver.hold(GameDriver.UP, 4);
		assertEquals(0, get("playerPhase"));
		assertEquals(12, get("playerX"));
		assertEquals(128, get("playerY"));
	}
}
