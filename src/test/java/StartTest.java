import static org.junit.Assert.*;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {
	/** The MIDlet starts on the device, loading runs to its end (initGame sets the last of its
	 * state just before setProgress(100)) and then the main menu opens on the game's canvas. */
	@Test
	public void startOpensMenu() throws Exception {
		GameDriver.start();
		Init midlet = (Init) MIDletBridge.getCurrentMIDlet();
		// The game canvas must be the screen shown.
		assertSame(Init.game, javax.microedition.lcdui.Display.getDisplay(midlet).getCurrent());
		// random is set last during loading, so non-null means loading reached its end.
		assertNotNull("loaded up to the last step", GameDriver.get("random"));
		assertNotNull(GameDriver.get("saveData"));
		assertEquals("the main menu is open", 0, GameDriver.menuPage());
		assertFalse(Display.playing);
	}
}
