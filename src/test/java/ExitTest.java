import static org.junit.Assert.*;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
	/** Whether a thread runs Display's loop. */
	static boolean loopRunning() {
		// The loop's thread is not reachable from here, so every thread's stack is searched for
		// Display.run.
		java.util.Iterator it = Thread.getAllStackTraces().values().iterator();
		while (it.hasNext()) {
			StackTraceElement[] s = (StackTraceElement[]) it.next();
			for (int i = 0; i < s.length; i++) {
				if (s[i].getClassName().equals("Display") && s[i].getMethodName().equals("run")) {
					return true;
				}
			}
		}
		return false;
	}

	/** The exit entry of the menu ends the game's loop and the MIDlet: the device goes back to
	 * its launcher. */
	@Test
	public void exitEndsMidlet() throws Exception {
		GameDriver.start();
		Object midlet = MIDletBridge.getCurrentMIDlet();
		assertTrue(midlet instanceof Init);
		assertTrue(loopRunning());
		// Up from the first entry wraps round to the exit.
		GameDriver.key(GameDriver.UP); // the last entry
		GameDriver.key(GameDriver.FIRE);
		// This waits up to 40 × 50 ms, two seconds, for the loop and the MIDlet to end.
		for (int i = 0; i < 40 && (loopRunning() || MIDletBridge.getCurrentMIDlet() == midlet); i++) {
			Thread.sleep(50);
		}
		assertFalse("the loop has ended", loopRunning());
		assertNotSame("the MIDlet is gone", midlet, MIDletBridge.getCurrentMIDlet());
	}
}
