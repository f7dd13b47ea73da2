import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** A claim on a running round of level 0: the side kept, the area and the fill percentage. */
public class ClaimRulesTest {
	static Object budget;

	@BeforeClass
	public static void round() throws Exception {
		GameDriver.start();
		GameDriver.startRound(0);
		// The budget is read once, after loading, because resetSession does not set it.
		budget = GameDriver.get("claimableArea");
	}

	/** A new field as beginLevel makes it: resetSession, then the budget loadLevel set. */
	static void fresh() throws Exception {
		GameDriver.call("resetSession");
		GameDriver.set("claimableArea", budget);
	}

	static int p(int x, int y) {
		// x goes in the high 16 bits and y in the low ones. For example, p(58, 140) is 58 << 16 |
		// 140.
		return x << 16 | y;
	}

	/** Closes the path (the player at its end) with the boss at (x, y); returns the area claimed. */
	static int claim(int x, int y, int... points) throws Exception {
		// The points are written straight into the game's path array and must fit in it.
		System.arraycopy(points, 0, (int[]) GameDriver.get("path"), 0, points.length);
		GameDriver.set("pathLength", points.length);
		GameDriver.set("playerX", points[points.length - 1] >> 16);
		GameDriver.set("playerY", points[points.length - 1] & 0xffff);
		((int[]) GameDriver.get("spriteX"))[0] = x;
		((int[]) GameDriver.get("spriteY"))[0] = y;
		int before = GameDriver.getInt("filledArea");
		GameDriver.call("rebuildOutline");
		return GameDriver.getInt("filledArea") - before;
	}

	static boolean kept(int x, int y) throws Exception {
		Object[] args = {x, y, GameDriver.get("laserPoints"), 0, GameDriver.getInt("laserPointCount")};
		return (Boolean) GameDriver.call("isInsidePath", new Class[] {int.class, int.class, int[].class, int.class, int.class}, args);
	}

	static String percent() throws Exception {
		return GameDriver.getInt("percentWhole") + "," + GameDriver.getInt("percentFraction");
	}

	@Test
	public void claimKeepsTheBossSide() throws Exception {
		fresh();
		// The field is 116 by 140. A cut at x 58 claims 58 × 140 = 8120, the half away from the
		// boss.
		assertEquals(8120, claim(90, 70, p(58, 0), p(58, 140)));
		assertEquals("51,6", percent());
		assertEquals(5, GameDriver.getInt("laserPointCount"));
		assertTrue(kept(90, 70));
		assertFalse(kept(30, 70));
		fresh();
		assertEquals(8120, claim(30, 70, p(58, 140), p(58, 0)));
		assertTrue(kept(30, 70));
		assertFalse(kept(90, 70));
		fresh();
		// The boss sits on x 30, so the larger part, 86 wide, is kept. The claim is 30 × 140 =
		// 4200.
		assertEquals(4200, claim(30, 70, p(30, 0), p(30, 140))); // boss on the line: the larger part
		assertTrue(kept(90, 70));
		fresh(); // bays cut from one edge, both ways round, then one holding the boss
		// Each bay is 20 × 40 = 800.
		assertEquals(800, claim(58, 56, p(20, 140), p(20, 100), p(40, 100), p(40, 140)));
		assertEquals(800, claim(58, 56, p(80, 140), p(80, 100), p(60, 100), p(60, 140)));
		fresh();
		// With the boss inside the bay, everything but the bay is claimed: 16240 − 800.
		assertEquals(16240 - 800, claim(30, 120, p(20, 140), p(20, 100), p(40, 100), p(40, 140)));
		assertTrue(kept(30, 120));
	}

	@Test
	public void fillPercentage() throws Exception {
		fresh();
		GameDriver.set("filledArea", 12424);
		claim(58, 56, p(0, 128), p(12, 128), p(12, 140));
		assertEquals("79,9", percent());
		GameDriver.frames(1);
		assertEquals(-1, GameDriver.getInt("clearStep"));
		// Each corner square is 12 × 12 = 144, and adding it here moves the percentage from 79,9
		// to 80,8.
		claim(58, 56, p(0, 12), p(12, 12), p(12, 0));
		assertEquals("80,8", percent());
		GameDriver.frames(1);
		assertEquals(0, GameDriver.getInt("clearStep")); // 80% ends the round
		// Taken past the budget, the percentage stops at 100,0.
		GameDriver.set("filledArea", 15700);
		claim(58, 56, p(104, 0), p(104, 12), p(116, 12));
		assertEquals("100,0", percent());
		// level 1 started again with the level code counts against the same budget
		for (char key : "9277747301".toCharArray()) {
			GameDriver.key(key);
		}
		// These frames let the restarted level come up before the claim.
		GameDriver.frames(3);
		assertEquals(8120, claim(90, 70, p(58, 0), p(58, 140)));
		assertEquals("51,6", percent());
	}
}
