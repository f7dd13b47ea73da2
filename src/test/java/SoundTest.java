/*
 * Puts logging Proxy players into the sound player's private list, then plays effects through the
 * game to check the order of player calls and the 500 ms throttle. A player's id is its index in
 * that list.
 */
import static org.junit.Assert.*;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Vector;
import javax.microedition.media.Player;
import org.junit.Test;

/** Sound effects go through the sound player one at a time, at most one each 500 ms. The
 * players are probes that log the calls the sound player makes on them. */
public class SoundTest {
	/**
	 * Static and shared by both tests; each test clears it before the calls it checks.
	 */
	private static final Vector log = new Vector();

	/** Adds a logging player to the sound player and returns its id. */
	private static int probe(final String name) throws Exception {
		Field f = SoundPlayer.class.getDeclaredField("players");
		f.setAccessible(true);
		Vector players = (Vector) f.get(Display.soundPlayer);
		players.addElement(Proxy.newProxyInstance(Player.class.getClassLoader(), new Class[] {Player.class}, (p, m, a) -> {
			// setLoopCount gets its argument appended, so "setLoopCount1" records a loop count of
			// 1.
			log.addElement(name + "." + m.getName() + (m.getName().equals("setLoopCount") ? a[0] : ""));
			Class r = m.getReturnType();
			// A handler returning null for a primitive return type makes the proxy throw, so long
			// and int calls get zero.
			return r == long.class ? (Object) new Long(0) : r == int.class ? (Object) new Integer(0) : null;
		}));
		return players.size() - 1;
	}

	private static void play(int id) throws Exception {
		GameDriver.call("playSoundEffect", new Class[] {int.class}, new Object[] {new Integer(id)});
	}

	@Test
	public void effectStopsTheOthersAndPlaysOnce() throws Exception {
		GameDriver.start();
		assertEquals(-1, Display.soundPlayer.loadSound("/none.mid"));
		int music = probe("music");
		int effect = probe("effect");
		Display.playSound(music, 0);
		// A time of 0 puts the last sound far in the past, so the effect is not throttled.
		GameDriver.set("lastSoundTime", new Long(0));
		log.clear();
		play(effect);
		int stopped = log.indexOf("music.stop");
		// The music has to be stopped before the effect starts.
		assertTrue(log.toString(), stopped >= 0 && stopped < log.indexOf("effect.start"));
		assertEquals(Arrays.asList(new String[] {"effect.stop", "effect.setMediaTime", "effect.setLoopCount1", "effect.start"}),
				log.subList(log.size() - 4, log.size()));
	}

	@Test
	public void throttle() throws Exception {
		GameDriver.start();
		int effect = probe("throttled");
		log.clear();
		long now = System.currentTimeMillis();
		GameDriver.set("soundBlocked", Boolean.FALSE);
		// 400 ms ago is inside the 500 ms wait, so the effect is skipped.
		GameDriver.set("lastSoundTime", new Long(now - 400));
		play(effect);
		assertEquals("within 500 ms: skipped, and the wait is not extended", now - 400, ((Long) GameDriver.get("lastSoundTime")).longValue());
		GameDriver.set("lastSoundTime", new Long(now - 600));
		play(-1);
		assertEquals("no sound: the time stays", now - 600, ((Long) GameDriver.get("lastSoundTime")).longValue());
		GameDriver.set("soundBlocked", Boolean.TRUE);
		play(effect);
		assertEquals("skipped while soundBlocked", now - 600, ((Long) GameDriver.get("lastSoundTime")).longValue());
		// None of the three skipped calls reached a player.
		assertTrue(log.toString(), log.isEmpty());
		GameDriver.set("soundBlocked", Boolean.FALSE);
		play(effect);
		// A played effect sets the time to the moment it played, not before the test began.
		assertTrue(((Long) GameDriver.get("lastSoundTime")).longValue() >= now);
		assertEquals("throttled.start", log.lastElement());
	}
}
