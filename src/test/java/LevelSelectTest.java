import static org.junit.Assert.*;
import org.junit.Test;

public class LevelSelectTest {
	static String shown() throws Exception {
		return GameDriver.get("textBuffer").toString();
	}

	@Test
	public void lockedRefusedUnlockedStartsBackReturns() throws Exception {
		GameDriver.start();
		byte[] save = (byte[]) GameDriver.get("saveData");
		// 20 wins / 10 gives index 2, so indices 0..2 are open and the select opens on index 2.
		save[0] = 20; // rounds 1 to 3 unlocked
		save[1] = 0; // nothing to write back
		GameDriver.key(GameDriver.FIRE);
		assertEquals(1, GameDriver.menuPage());
		assertEquals(2, GameDriver.getInt("menuLevel"));

		GameDriver.key(GameDriver.DOWN); // round 4: locked
		GameDriver.frames(1);
		assertEquals("the warning is drawn", ScreenState.getString("vmul"), shown());
		// Fire on a locked level returns -1; on an open level it returns 2.
		assertEquals(-1, GameAssets.handleKeyPress(GameDriver.FIRE));
		GameDriver.key(GameDriver.FIRE);
		assertEquals("refused", 1, GameDriver.menuPage());
		assertFalse(Display.playing);

		GameDriver.key(GameDriver.UP); // round 3: unlocked, no warning
		GameDriver.frames(1);
		assertEquals(ScreenState.getString("mba"), shown());

		GameDriver.key(GameDriver.RIGHT); // the back entry
		GameDriver.key(GameDriver.FIRE);
		assertEquals("back in the menu", 0, GameDriver.menuPage());
		assertFalse(Display.playing);

		// The first fire reopens the select on index 2, and the second chooses it.
		GameDriver.key(GameDriver.FIRE);
		GameDriver.key(GameDriver.FIRE); // round 3 again, chosen
		assertTrue(Display.playing);
		GameDriver.frames(3); // laid out, then the chosen round is set up
		assertEquals(2, GameDriver.getInt("currentLevel"));
		assertEquals("round start, no intro", 0, GameDriver.getInt("state"));
	}
}
