import static org.junit.Assert.*;
import java.lang.reflect.Field;
import org.junit.Test;

public class HelpTest {
	static int firstLine() throws Exception {
		Field f = GameFrame.class.getDeclaredField("firstLine");
		f.setAccessible(true);
		return f.getInt(Display.gameFrame);
	}

	static void seePage(int page) throws Exception {
		GameDriver.frames(1);
		// Drawing one frame sets titleText, which must match page's string from the table.
		assertEquals(ScreenState.getString("vhh" + page), GameDriver.get("titleText"));
	}

	/** Opens the help pages from the menu on a screen of the given size, as Display sets it. */
	static void openHelp(int width, int height) throws Exception {
		GameDriver.start();
		GameAssets.setScreenSize(width, height);
		// Down moves to the help entry and fire opens it; help is menu page 2.
		GameDriver.key(GameDriver.DOWN);
		GameDriver.key(GameDriver.FIRE);
		assertEquals("help open", 2, GameDriver.menuPage());
		seePage(0);
	}

	@Test
	public void pagesTurnTextScrollsOtherKeyReturns() throws Exception {
		openHelp(128, 96); // a small screen, on which the second page is longer than its box
		GameDriver.key(GameDriver.RIGHT);
		seePage(1);
		assertTrue(Display.gameFrame.lineCount > Display.gameFrame.pageLines);
		GameDriver.key(GameDriver.DOWN);
		GameDriver.key(GameDriver.DOWN);
		assertEquals(2, firstLine());
		GameDriver.key(GameDriver.UP);
		assertEquals(1, firstLine());
		GameDriver.key(GameDriver.LEFT);
		seePage(0);
		// Fire is a key other than the arrows, so it leaves help.
		GameDriver.key(GameDriver.FIRE);
		assertEquals("back in the menu", 0, GameDriver.menuPage());
		GameDriver.key(GameDriver.FIRE); // help again: it starts over at its first page
		assertEquals(2, GameDriver.menuPage());
		seePage(0);
	}
}
