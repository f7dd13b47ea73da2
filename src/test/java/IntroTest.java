/*
 * Opens the level select and chooses round 1, whose start puts the game in the intro (state 4). It
 * then checks the intro either plays all its steps into the round start or is cut short by fire.
 */
import static org.junit.Assert.*;
import org.junit.Test;

public class IntroTest {
	/** Opens the level select from the menu and chooses level 1, whose start plays the intro. */
	static void startLevelOne() throws Exception {
		GameDriver.start();
		// A game left running by an earlier test is closed, so chooseLevel starts from the main
		// menu.
		if (Display.playing) {
			Display.showMenu(false, 0);
		}
		GameDriver.chooseLevel(0);
		assertEquals("the intro", 4, GameDriver.getInt("state"));
		assertEquals(0, GameDriver.getInt("introStep"));
	}

	@Test
	public void introPlaysIntoRoundOne() throws Exception {
		startLevelOne();
		int steps = 0;
		// The 2000-frame cap stops the loop if the intro never ends, so the asserts then fail
		// instead of hanging.
		for (int i = 0; i < 2000 && GameDriver.getInt("state") == 4; i++) {
			// One bit per intro step: 15 means steps 0 to 3 were each seen.
			steps |= 1 << GameDriver.getInt("introStep");
			GameDriver.frames(1);
		}
		assertEquals("text, wait, jump and landing all shown", 15, steps);
		assertEquals("round start", 0, GameDriver.getInt("state"));
		assertEquals("round 1", 0, GameDriver.getInt("currentLevel"));
		GameDriver.key(GameDriver.FIRE);
		for (int i = 0; i < 400 && GameDriver.getInt("playerPhase") != 0; i++) {
			GameDriver.frames(1);
		}
		assertEquals("play", 1, GameDriver.getInt("state"));
		assertEquals(0, GameDriver.getInt("playerPhase"));
	}

	@Test
	public void keyPressSkipsIntro() throws Exception {
		startLevelOne();
		GameDriver.key(GameDriver.FIRE);
		assertEquals("still the intro", 4, GameDriver.getInt("state"));
		assertEquals("jumped to its end", 2, GameDriver.getInt("introStep"));
		// A second fire ends the intro; two frames then reach the round start.
		GameDriver.key(GameDriver.FIRE);
		GameDriver.frames(2);
		assertEquals("round start", 0, GameDriver.getInt("state"));
		assertEquals(0, GameDriver.getInt("currentLevel"));
	}
}
