import static org.junit.Assert.*;
import org.junit.Test;

public class HelpBoundsTest {
	/** The ten pages wrap round at both ends, and on every page scrolling stops at the first
	 * line and at the last full box, on the device's screen and on a small one. */
	@Test
	public void pagesWrapAndScrollingStopsAtBothEnds() throws Exception {
		HelpTest.openHelp(128, 96);
		// From page 0, left wraps to page 9 and right comes back to 0.
		GameDriver.key(GameDriver.LEFT);
		HelpTest.seePage(9);
		GameDriver.key(GameDriver.RIGHT);
		HelpTest.seePage(0);
		int[][] sizes = {{128, 96}, {Init.game.getWidth(), Init.game.getHeight()}};
		for (int s = 0; s < 2; s++) {
			GameAssets.setScreenSize(sizes[s][0], sizes[s][1]);
			for (int page = 0; page < 10; page++) {
				GameDriver.key(GameDriver.RIGHT);
				HelpTest.seePage((page + 1) % 10);
				GameFrame f = Display.gameFrame;
				assertTrue(f.lineCount >= f.pageLines);
				GameDriver.key(GameDriver.UP);
				assertEquals("page " + page + ": top", 0, HelpTest.firstLine());
				// lineCount + 1 presses is more than the page can scroll, so this tests the stop
				// at the end.
				for (int i = 0; i <= f.lineCount; i++) {
					GameDriver.key(GameDriver.DOWN);
				}
				assertEquals("page " + page + ": last box full", f.lineCount - f.pageLines, HelpTest.firstLine());
			}
		}
	}
}
