/*
 * Checks the digit-key codes of a running round: type presses the key codes stored in one row of
 * the game's cheatCodes table, and each test reads back through GameDriver the fields a code sets.
 * A round of level 0 is started only when none is being played.
 */
import static org.junit.Assert.*;
import org.junit.Test;

/** The codes typed on the phone's digit keys during a round, and how a code is matched. */
public class CheatCodeTest {
	private static void type(int code) throws Exception {
		byte[] digits = ((byte[][]) GameDriver.get("cheatCodes"))[code];
		for (int i = 0; i < digits.length; i++) {
			GameDriver.key(digits[i]);
		}
	}

	private static boolean flag(String name) throws Exception {
		return ((Boolean) GameDriver.get(name)).booleanValue();
	}

	@Test
	public void codesDoWhatTheySay() throws Exception {
		GameDriver.start();
		if (!Display.playing) {
			GameDriver.startRound(0);
		}
		// Code 6 ends the run and enters a score, so the stored best scores are read first and
		// written back in finally.
		byte[] scores = GraphicsUtil.readRecord("HiS", 1);
		try {
			boolean toggle = flag("infiniteLivesCheat");
			type(0);
			assertEquals(!toggle, flag("infiniteLivesCheat"));
			assertEquals(1, GameDriver.getInt("cheatUsed"));
			type(1);
			GameDriver.key('4');
			assertEquals(4, GameDriver.getInt("cheatDigit"));
			type(3);
			assertTrue(flag("maxBonusCheat"));
			type(4);
			assertTrue(flag("flatBonusCheat"));
			type(5);
			assertEquals(1, GameDriver.getInt("timeLeft"));
			// Code 2 takes two more digits: 1 then 2 starts level index 11 within the next frames.
			type(2);
			GameDriver.key('1');
			GameDriver.key('2');
			GameDriver.frames(3);
			assertEquals(11, GameDriver.getInt("currentLevel"));
			assertEquals(0, GameDriver.getInt("state"));
			assertEquals(-1, GameDriver.getInt("runStartLevel"));
			int best = GraphicsUtil.getHighScore(0);
			type(6);
			assertTrue(flag("skipCheat"));
			assertEquals(3, GameDriver.getInt("state"));
			GameDriver.key(GameDriver.FIRE);
			assertFalse(Display.playing);
			assertEquals(best + 1, GraphicsUtil.getHighScore(0));
		} finally {
			if (scores != null) {
				GraphicsUtil.writeRecord(scores, "HiS", 1);
			}
		}
	}

	@Test
	public void wrongDigitResets() throws Exception {
		GameDriver.start();
		if (!Display.playing) {
			GameDriver.startRound(0);
		}
		byte[] code = ((byte[][]) GameDriver.get("cheatCodes"))[4];
		GameDriver.set("flatBonusCheat", Boolean.FALSE);
		for (int i = 0; i < code.length; i++) {
			// The fifth digit becomes '0', so code 4, which must be at least five digits long,
			// never completes.
			GameDriver.key(i == 4 ? '0' : code[i]);
		}
		assertFalse("a wrong digit inside the code", flag("flatBonusCheat"));
		type(4);
		assertTrue(flag("flatBonusCheat"));
		type(1);
		GameDriver.key('9');
		assertEquals("only 0..6 force an action", -1, GameDriver.getInt("cheatDigit"));
		type(2);
		GameDriver.key('2');
		assertEquals("tens above 1", 0, GameDriver.getInt("keyPhase"));
	}
}
