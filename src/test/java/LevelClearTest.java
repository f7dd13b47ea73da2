import static org.junit.Assert.*;
import org.junit.Test;

/** A round cleared at 80%: the results pay the fill bonus, a key starts the next level and the
 * saved progress unlocks more of the level select. */
public class LevelClearTest {
	@Test
	public void clearPaysBonusSavesAndUnlocks() throws Exception {
		GameDriver.start();
		byte[] save = (byte[]) GameDriver.get("saveData");
		// The copy is written to the store in finally.
		byte[] saved = (byte[]) save.clone();
		try {
			// Nine clears so far: the next one unlocks level 2 (index 1).
			save[0] = 9;
			// The clear sets save[1] to 1, as asserted below.
			save[1] = 0;
			GameDriver.startRound(0);
			GameDriver.key(GameDriver.FIRE);
			// Fire, then up 10 frames and left 40, draws a line that really claims area before the
			// percentage is overwritten.
			GameDriver.hold(GameDriver.UP, 10);
			GameDriver.hold(GameDriver.LEFT, 40);
			assertTrue("a real claim", GameDriver.getInt("percentWhole") > 0);
			// 85.4% selects bonus index 85 - 80 = 5.
			GameDriver.set("percentWhole", new Integer(85));
			GameDriver.set("percentFraction", new Integer(4));
			// Waits up to 600 frames for state 2 with bonusState 2.
			for (int i = 0; i < 600 && !(GameDriver.getInt("state") == 2 && GameDriver.getInt("bonusState") == 2); i++) {
				GameDriver.frames(1);
			}
			assertEquals(2, GameDriver.getInt("state"));
			// The expected bonus is byte 5 of bonus.dat times 1000.
			int bonus = GraphicsUtil.readResource("/bonus.dat")[5] * 1000;
			assertEquals(5, GameDriver.getInt("bonusIndex"));
			assertEquals(bonus, GameDriver.getInt("bonusCount"));
			int points = GameDriver.getInt("points");
			GameDriver.key(GameDriver.FIRE);
			// Fire adds the counted bonus to the points at once.
			assertEquals(points + bonus, GameDriver.getInt("points"));
			assertArrayEquals(new byte[] {10, 1}, save);
			assertArrayEquals(save, GraphicsUtil.readRecord("rstGameData", 1));
			GameDriver.frames(3);
			assertEquals(0, GameDriver.getInt("state"));
			assertEquals(1, GameDriver.getInt("currentLevel"));

			// Back in the menu the level select opens on level index 1; index 2 stays locked.
			Display.showMenu(false, 0);
			GameDriver.key(GameDriver.FIRE);
			assertEquals(1, GameDriver.getInt("menuLevel"));
			// Down goes to index 2, which is locked, so fire is refused; up then goes back to
			// index 1, which starts.
			GameDriver.key(GameDriver.DOWN);
			GameDriver.key(GameDriver.FIRE);
			assertFalse(Display.playing);
			GameDriver.key(GameDriver.UP);
			GameDriver.key(GameDriver.FIRE);
			assertTrue(Display.playing);
			assertEquals(1, GameDriver.getInt("chosenLevel"));
		} finally {
			GraphicsUtil.writeRecord(saved, "rstGameData", 1);
		}
	}
}
