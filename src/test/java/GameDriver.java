import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Starts the MIDlet on MicroEmulator's headless device, with the system class loader so that the
 * tests see the same static classes, pauses Display's own loop and steps the game frame by frame
 * as that loop does. Key codes are the phone's: the digits '0'..'9' and the arrows and fire.
 */
final class GameDriver {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
	private static Image screen;

	static synchronized void start() throws Exception {
		// Only the first call boots the device; later tests reuse the running game, whose state is
		// static and carries over between tests.
		if (Init.game == null) {
			org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "Init"});
			// Polls up to 400 times 50 ms, about 20 s, while the menu's page is still negative,
			// which means loading has not yet opened the menu.
			for (int i = 0; i < 400 && menuPage() < 0; i++) {
				Thread.sleep(50);
			}
		}
		// Set on every call. The 200 ms wait lets Display's loop see the pause before the tests
		// start stepping the game themselves.
		Display.paused = true;
		Thread.sleep(200);
		// The off-screen 176x208 picture that frames() draws into.
		screen = Image.createImage(176, 208);
	}

	static int menuPage() throws Exception {
		return ((Integer) get(MenuScreen.class, "page")).intValue();
	}

	static Object get(Class c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	static Object get(String name) throws Exception {
		return get(GameAssets.class, name);
	}

	static int getInt(String name) throws Exception {
		return ((Integer) get(name)).intValue();
	}

	static void set(String name, Object value) throws Exception {
		Field f = GameAssets.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	static Object call(String name, Class[] types, Object[] args) throws Exception {
		Method m = GameAssets.class.getDeclaredMethod(name, types);
		m.setAccessible(true);
		return m.invoke(null, args);
	}

	static Object call(String name) throws Exception {
		return call(name, new Class[0], new Object[0]);
	}

	/** A key press and release as the phone sends them to the canvas. */
	static void key(int code) throws Exception {
		Method p = Display.class.getDeclaredMethod("keyPressed", new Class[] {int.class});
		Method r = Display.class.getDeclaredMethod("keyReleased", new Class[] {int.class});
		p.setAccessible(true);
		r.setAccessible(true);
		// No frame runs between press and release, so the key takes effect on the press.
		p.invoke(Init.game, new Object[] {new Integer(code)});
		r.invoke(Init.game, new Object[] {new Integer(code)});
	}

	/** Holds a key down for n frames, then lets it go. */
	static void hold(int code, int n) throws Exception {
		// This goes through InputState, not canvas events, so the key reads as down on each of the
		// n frames.
		InputState.press(code);
		frames(n);
		InputState.release(code);
	}

	/** Frames of the game as Display steps them while a game runs, or of the menu otherwise. */
	static void frames(int n) throws Exception {
		Graphics g = screen.getGraphics();
		for (int i = 0; i < n; i++) {
			if (Display.playing) {
				GameAssets.update();
				GameAssets.render(g);
			} else {
				MenuScreen.paint(g, screen.getWidth(), screen.getHeight());
			}
		}
	}

	/** From the main menu: opens the level select, moves to the level (up and down
	 * change it) and chooses it. */
	static void chooseLevel(int level) throws Exception {
		key(FIRE);
		frames(1);
		// Down wraps over 16 levels, so (level - menuLevel + 16) % 16 presses reach it. For
		// example, menuLevel 14 and level 2 take 4 presses.
		for (int i = (level - getInt("menuLevel") + 16) % 16; i > 0; i--) {
			key(DOWN);
		}
		key(FIRE);
		// One frame lays out the round and the next ones set up the chosen round.
		frames(3);
	}

	/** Starts a game at the level (0 plays the intro first) and steps into the round's play. */
	static void startRound(int level) throws Exception {
		chooseLevel(level);
		// The first fire jumps the intro to its end and the second ends it.
		if (level == 0) {
			key(FIRE);
			key(FIRE);
		}
		frames(3);
		key(FIRE);
		// Fire starts the round. Waits up to 400 frames for playerPhase 0, the play phase.
		for (int i = 0; i < 400 && getInt("playerPhase") != 0; i++) {
			frames(1);
		}
	}
}
