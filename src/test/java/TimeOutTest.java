import static org.junit.Assert.*;

import org.junit.Test;

/** The round's time runs out: the banners show, then the alarm makes the border deadly. */
public class TimeOutTest {
	static int get(String name) throws Exception {
		return GameDriver.getInt(name);
	}

	/** Puts the first unit (sprite 1) on the player, heading up. */
	static void unitOnPlayer() throws Exception {
		((int[]) GameDriver.get("spriteX"))[1] = get("playerX");
		((int[]) GameDriver.get("spriteY"))[1] = get("playerY");
		((int[]) GameDriver.get("spriteFlags"))[1] &= ~0xF000;
	}

	@Test
	public void alarmAfterTheBanners() throws Exception {
		GameDriver.start();
		GameDriver.startRound(0);
		// A round starts with 900.
		assertEquals(900, get("timeLeft"));
		GameDriver.hold(GameDriver.LEFT, 30);
		unitOnPlayer(); // on the border, before the alarm, a unit does no harm
		GameDriver.frames(10);
		assertEquals(0, get("playerPhase"));
		// 2 at one count per 4 ticks reaches 0 within 8 frames.
		GameDriver.set("timeLeft", 2); // one tick in four counts down
		GameDriver.frames(8);
		assertEquals(0, get("timeLeft"));
		assertEquals(0, get("bannerIndex"));
		GameDriver.hold(GameDriver.RIGHT, 10);
		assertEquals(0, get("playerX")); // held still while the first banners show
		// Within 40 frames the banners reach index 2; 100 frames later there are none (-1) and the
		// alarm is on.
		GameDriver.frames(40);
		assertEquals(2, get("bannerIndex"));
		assertEquals(Boolean.FALSE, GameDriver.get("alarmActive"));
		GameDriver.frames(100);
		assertEquals(-1, get("bannerIndex"));
		assertEquals(Boolean.TRUE, GameDriver.get("alarmActive"));
		assertEquals(0, get("timeLeft"));
		unitOnPlayer();
		GameDriver.frames(4);
		assertEquals(2, get("playerPhase")); // hit on the border
		// Forty frames after the hit a life is lost (5 to 4), the alarm stops and time is added.
		GameDriver.frames(40);
		assertEquals(4, get("lives"));
		assertEquals(Boolean.FALSE, GameDriver.get("alarmActive"));
		assertTrue(get("timeLeft") > 190); // 200 more for the next life
	}
}
