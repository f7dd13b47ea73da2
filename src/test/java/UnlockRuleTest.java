import static org.junit.Assert.*;
import org.junit.Test;

public class UnlockRuleTest {
	/** For saved win counts around every boundary (none, 9 and 10, the last under and at the cap,
	 * a count read as a negative byte): the select opens at the highest unlocked level, capped at
	 * 15; down and up walk all 16 levels and wrap; fire takes a level only when it is unlocked,
	 * and only a locked one shows the warning. */
	@Test
	public void unlockedLevelsAndWrapAround() throws Exception {
		GameDriver.start();
		byte[] save = (byte[]) GameDriver.get("saveData");
		javax.microedition.lcdui.Graphics g = javax.microedition.lcdui.Image.createImage(176, 220).getGraphics();
		// (byte) 200 is stored as -56; expecting max 20 means the count is read as 0..255.
		int[] wins = {0, 9, 10, 19, 20, 149, 150, 200};
		for (int w = 0; w < wins.length; w++) {
			save[0] = (byte) wins[w];
			save[1] = 0;
			// Ten wins per level: 149 gives 14, and 150 gives 15.
			int max = wins[w] / 10;
			// Opens the select straight away, with no menu keys.
			GameAssets.onSoftKey(60);
			assertEquals(wins[w] + " wins: start", Math.min(15, max), GameDriver.getInt("menuLevel"));
			for (int d = 0; d < 2; d++) {
				int key = d == 0 ? GameDriver.DOWN : GameDriver.UP;
				int level = GameDriver.getInt("menuLevel");
				for (int i = 0; i < 16; i++) {
					assertEquals(-1, GameAssets.handleKeyPress(key));
					// Adding 15 mod 16 steps back one, so 0 becomes 15.
					level = (level + (d == 0 ? 1 : 15)) % 16;
					assertEquals(level, GameDriver.getInt("menuLevel"));
					// Drawing fills textBuffer, which holds the warning only for a locked level.
					GameAssets.drawMenu(g, 60);
					boolean locked = GameDriver.get("textBuffer").toString().equals(ScreenState.getString("vmul"));
					String at = wins[w] + " wins, level " + level;
					assertEquals(at, level > max, locked);
					assertEquals(at, level > max ? -1 : 2, GameAssets.handleKeyPress(GameDriver.FIRE));
				}
			}
		}
	}
}
