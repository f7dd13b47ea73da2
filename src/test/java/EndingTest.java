/*
 * Plays a run through all 16 levels by setting each round's fill to 90% and stepping frames until
 * state 2 with bonusState 2, then follows the ending to the menu. The save data and best scores
 * are copied first and written back in finally, since the run changes both.
 */
import static org.junit.Assert.*;
import org.junit.Test;

/** A whole run from level 1: clearing the last level (index 15) leads to the final bonus, the
 * ending, the credits and back to the menu, with the score entered among the best. */
public class EndingTest {
	@Test
	public void lastLevelLeadsToEndingCreditsAndMenu() throws Exception {
		GameDriver.start();
		byte[] saved = (byte[]) ((byte[]) GameDriver.get("saveData")).clone();
		byte[] scores = GraphicsUtil.readRecord("HiS", 1);
		try {
			GameDriver.startRound(0);
			for (int level = 0; level < 16; level++) {
				assertEquals(level, GameDriver.getInt("currentLevel"));
				GameDriver.set("percentWhole", new Integer(90));
				for (int i = 0; i < 600 && !(GameDriver.getInt("state") == 2 && GameDriver.getInt("bonusState") == 2); i++) {
					GameDriver.frames(1);
				}
				GameDriver.key(GameDriver.FIRE);
				GameDriver.frames(3);
				// Before the last level, fire reaches the next level's state 0 and a second fire
				// starts it; level 15 leads to state 7 instead.
				if (level < 15) {
					assertEquals(0, GameDriver.getInt("state"));
					GameDriver.key(GameDriver.FIRE);
				}
			}
			assertEquals(7, GameDriver.getInt("state"));
			int points = GameDriver.getInt("points");
			// Here fire adds the 2,000,000 final bonus; then state 5, state 6 and the menu each
			// follow a fire.
			GameDriver.key(GameDriver.FIRE);
			assertEquals(points + 2000000, GameDriver.getInt("points"));
			assertEquals(5, GameDriver.getInt("state"));
			GameDriver.frames(3);
			GameDriver.key(GameDriver.FIRE);
			GameDriver.frames(3);
			GameDriver.key(GameDriver.FIRE);
			assertEquals(6, GameDriver.getInt("state"));
			GameDriver.frames(3);
			GameDriver.key(GameDriver.FIRE);
			assertFalse(Display.playing);
			assertEquals(0, GameDriver.menuPage());
			boolean best = false;
			for (int i = 0; i < 10; i++) {
				best |= GraphicsUtil.getHighScore(i) == points + 2000000;
			}
			assertTrue("the score is among the best", best);
		} finally {
			GraphicsUtil.writeRecord(saved, "rstGameData", 1);
			if (scores != null) {
				GraphicsUtil.writeRecord(scores, "HiS", 1);
			}
		}
	}
}
