import static org.junit.Assert.*;
import java.lang.reflect.Field;
import org.junit.Test;

public class PauseResumeTest {
	/** The game's loop steps it while the MIDlet runs and stops while it is paused; resuming
	 * restarts the intro that was under way. */
	@Test
	public void pauseFreezesResumeRestarts() throws Exception {
		GameDriver.start();
		Field f = Display.class.getDeclaredField("midlet");
		f.setAccessible(true);
		// The MIDlet is read from the canvas's private field.
		Init midlet = (Init) f.get(Init.game);
		GameDriver.chooseLevel(0);
		// Fire jumps the intro to step 2, so the restart shows as a lower step.
		GameDriver.key(GameDriver.FIRE);
		assertEquals("the intro, at its jump", 2, GameDriver.getInt("introStep"));
		assertEquals(4, GameDriver.getInt("state"));

		int tick = GameDriver.getInt("tick");
		// 500 ms of Display's own loop must give more than 5 ticks.
		midlet.startApp(); // resumed: Display's own thread steps the game
		Thread.sleep(500);
		midlet.pauseApp();
		Thread.sleep(200);
		int paused = GameDriver.getInt("tick");
		assertTrue("stepped while running", paused > tick + 5);
		assertEquals("the intro started over", 4, GameDriver.getInt("state"));
		assertTrue(GameDriver.getInt("introStep") < 2);
		assertFalse(Display.restarted);
		// tick must not change during another 300 ms while paused.
		Thread.sleep(300);
		assertEquals("frozen while paused", paused, GameDriver.getInt("tick"));
	}
}
