import static org.junit.Assert.*;

import org.junit.Test;

/** Hits while drawing cost lives; the last one ends the game, and its score goes to the best scores. */
public class DeathTest {
	static int get(String name) throws Exception {
		return GameDriver.getInt(name);
	}

	/** Puts the first unit (sprite 1) at (x, y) with the heading (0 up, 4 right, 8 down, 12 left). */
	static void unit(int x, int y, int heading) throws Exception {
		((int[]) GameDriver.get("spriteX"))[1] = x;
		((int[]) GameDriver.get("spriteY"))[1] = y;
		int[] flags = (int[]) GameDriver.get("spriteFlags");
		// The heading lives in bits 12 to 15. The other flag bits are kept.
		flags[1] = flags[1] & ~0xF000 | heading << 12;
	}

	/** From (0,128) on the left edge, draws right to (12,128). */
	static void draw() throws Exception {
		GameDriver.key(GameDriver.FIRE);
		GameDriver.hold(GameDriver.RIGHT, 4);
	}

	@Test
	public void livesRunOut() throws Exception {
		GameDriver.start();
		GameDriver.startRound(0);
		GameDriver.hold(GameDriver.LEFT, 30);
		GameDriver.key(GameDriver.FIRE);
		GameDriver.hold(GameDriver.UP, 4);
		draw();
		assertEquals(1, get("playerPhase"));
		// A unit below the path runs up into it: the path burns from there to the player.
		unit(6, 134, 0);
		GameDriver.frames(2);
		assertEquals(Boolean.TRUE, GameDriver.get("pathBurning"));
		assertEquals(1, get("playerPhase"));
		GameDriver.frames(8);
		// Once the burn reaches the player, phase 2 sends them back to the path's start.
		assertEquals(2, get("playerPhase"));
		assertEquals(0, get("playerX")); // back at the path's start
		GameDriver.frames(40);
		assertEquals(0, get("playerPhase"));
		// One life is lost.
		assertEquals(4, get("lives"));
		assertEquals(1, get("state"));
		// A unit, first sent out of the way, runs left into the path's upright part: it bounces
		// back right.
		unit(100, 20, 4);
		draw();
		GameDriver.hold(GameDriver.UP, 10);
		unit(30, 115, 12);
		for (int i = 0; i < 40 && !Boolean.TRUE.equals(GameDriver.get("pathBurning")); i++) {
			GameDriver.frames(1);
		}
		// The heading is 4, right, plus one: nudged a step off the axis.
		assertEquals("right, nudged a step off the axis", 5, ((int[]) GameDriver.get("spriteFlags"))[1] >> 12 & 15);
		GameDriver.frames(60);
		assertEquals(0, get("playerPhase"));
		assertEquals(3, get("lives"));
		// The last life: the player draws into a unit.
		GameDriver.set("lives", 0);
		GameDriver.set("points", 150000); // a score for the table, whose lowest default is 100000
		// The unit is placed just past the path's end at x 12, heading left into the player.
		unit(14, 128, 12);
		draw();
		assertEquals(2, get("playerPhase"));
		GameDriver.frames(40);
		assertEquals(3, get("state")); // game over
		int score = get("points");
		GameDriver.key(GameDriver.FIRE);
		assertFalse(Display.playing);
		assertEquals(0, GameDriver.menuPage());
		// The old entry at 200000 moves to place 8, and the new score takes the last place.
		assertEquals(200000, GraphicsUtil.getHighScore(8));
		assertEquals(score, GraphicsUtil.getHighScore(9));
	}
}
