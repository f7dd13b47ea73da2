import static org.junit.Assert.*;
import org.junit.Test;

/** The rules the results pay by: the fill bonus chosen by the fill percentage, and the extra
 * lives at the score thresholds. */
public class PayRulesTest {
	@Test
	public void fillPercentPicksBonus() throws Exception {
		GameDriver.start();
		byte[] data = GraphicsUtil.readResource("/bonus.dat");
		int[] table = (int[]) GameDriver.get("bonusTable");
		// Entry 21 is its byte times 1000, and entry 22 its byte times 10000.
		assertEquals(data[21] * 1000, table[21]);
		assertEquals(data[22] * 10000, table[22]);
		// percent, tenths, index: 80..98 give percent - 80, 99 and more 19 + tenths.
		int[][] cases = {{80, 0, 0}, {98, 9, 18}, {99, 0, 19}, {99, 9, 28}};
		for (int i = 0; i < cases.length; i++) {
			GameDriver.set("percentWhole", new Integer(cases[i][0]));
			GameDriver.set("percentFraction", new Integer(cases[i][1]));
			GameDriver.call("enterState", new Class[] {int.class}, new Object[] {new Integer(2)});
			// After this, one update is enough to set bonusIndex and bonusCount, as the asserts
			// check.
			GameDriver.set("bonusFrames", new Integer(21));
			GameAssets.update();
			String at = cases[i][0] + "." + cases[i][1] + "%";
			assertEquals(at, cases[i][2], GameDriver.getInt("bonusIndex"));
			assertEquals(at, table[cases[i][2]], GameDriver.getInt("bonusCount"));
		}
	}

	@Test
	public void extraLivesAtThresholds() throws Exception {
		GameDriver.start();
		// points, lives, amount added, lives after
		int[][] cases = {{0, 5, 99999, 5}, {99990, 5, 10, 6}, {200000, 5, 300000, 7}, {0, 8, 1000000, 9}, {7500000, 5, 9000000, 5}};
		for (int i = 0; i < cases.length; i++) {
			GameDriver.set("points", new Integer(cases[i][0]));
			GameDriver.set("lives", new Integer(cases[i][1]));
			GameDriver.call("addScore", new Class[] {int.class}, new Object[] {new Integer(cases[i][2])});
			assertEquals("case " + i, cases[i][3], GameDriver.getInt("lives"));
			// Points always grow by the full amount, whatever happens to lives.
			assertEquals("case " + i, cases[i][0] + cases[i][2], GameDriver.getInt("points"));
		}
	}
}
