import static org.junit.Assert.*;

import org.junit.Test;

/**
 * A claim around the first box of powerup0.dat (x 20%, y 25% of the field: (26,37), an 8x8 box)
 * opens it. The action is chosen with the codes the phone's keys enter: 367302, then 5 for an extra
 * life.
 */
public class PowerupTest {
	static int get(String name) throws Exception {
		return GameDriver.getInt(name);
	}

	@Test
	public void claimedBoxGivesItsAction() throws Exception {
		GameDriver.start();
		GameDriver.startRound(0);
		// A char's code is used as the key code; '0'..'9' are the phone's digit keys.
		for (char key : "3673025".toCharArray()) {
			GameDriver.key(key);
		}
		// Left for 20 frames and up for 32 leave the player on the left edge at y 44.
		GameDriver.hold(GameDriver.LEFT, 20);
		GameDriver.hold(GameDriver.UP, 32);
		assertEquals(44, get("playerY")); // on the left edge, below the box
		// Fire, then right for 12 and up for 16, draws a line back to the top, enclosing the 36x44
		// corner.
		GameDriver.key(GameDriver.FIRE);
		GameDriver.hold(GameDriver.RIGHT, 12);
		GameDriver.hold(GameDriver.UP, 16);
		assertEquals(36 * 44, get("filledArea")); // the top left 36x44, box included
		int[] boxes = (int[]) GameDriver.get("effectFlags");
		// Bits 8..11 hold the box's state (6 is opened) and bits 12..15 its action, so action 5
		// sets bit 5 of actionMask.
		assertEquals(6, boxes[0] >> 8 & 15); // opened
		assertEquals(5, boxes[0] >> 12 & 15);
		assertEquals(1 << 5, get("actionMask"));
		assertEquals(6, get("lives"));
		assertEquals(0, boxes[1] >> 8 & 15); // the box at (85,37), outside the claim, stays shut
		// The action runs out: the box goes and its bit is cleared; the life stays.
		GameDriver.frames(60);
		assertEquals(0, boxes[0]);
		assertEquals(0, get("actionMask"));
		assertEquals(6, get("lives"));
	}
}
