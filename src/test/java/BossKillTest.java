import static org.junit.Assert.*;
import org.junit.Test;

/** The spread shot of a claimed box shoots the boss down: the round ends as a boss kill and the
 * results pay 1,000,000. */
public class BossKillTest {
	@Test
	public void shotDownBossPaysMillion() throws Exception {
		GameDriver.start();
		GameDriver.startRound(0);
		// Box 0 opens as a claim opens it, with its action forced to 4, the three-way shot.
		GameDriver.set("cheatDigit", new Integer(4));
		GameDriver.call("updatePowerupBox", new Class[] {int.class, int.class}, new Object[] {new Integer(0), new Integer(6)});
		// Bit 16 of actionMask shows the spread shot is on.
		assertEquals(16, GameDriver.getInt("actionMask") & 16);
		int frames = 0;
		// The frame limit makes the test fail rather than hang if the boss never goes down.
		while (frames < 1200 && GameDriver.getInt("completionMode") == 0) {
			GameDriver.frames(1);
			frames++;
		}
		assertTrue("boss down after " + frames + " frames", GameDriver.getInt("hitPoints") <= 0);
		// A boss kill counts as a full 100 percent.
		assertEquals(100, GameDriver.getInt("percentWhole"));
		while (frames < 1800 && GameDriver.getInt("bonusState") != 2) {
			GameDriver.frames(1);
			frames++;
		}
		assertEquals(2, GameDriver.getInt("state"));
		assertEquals(1000000, GameDriver.getInt("bonusCount"));
		int points = GameDriver.getInt("points");
		// Fire on the results adds the bonus to the points.
		GameDriver.key(GameDriver.FIRE);
		assertEquals(points + 1000000, GameDriver.getInt("points"));
	}
}
