import javax.microedition.lcdui.Canvas;

/**
 * Key state as bit sets. Bits 0 to 3 are up, down, left and right, bit 4 is fire, and the keys 0
 * to 9 take bits 5 to 14, so key 2 is 0x80. The arrow and fire codes are the usual phone codes
 * -1 up, -2 down, -3 left, -4 right and -5 fire.
 */
public final class InputState {

	// Keys pressed since the game last cleared this set.
	public static int keys = 0;
	// Keys held down now: set on press, cleared on release.
	public static int pressedKeys = 0;

	// Each direction answers to its arrow and its number key; fire answers to fire and key 5.
	private static final int UP = 0x81;
	/**
	 * For example, DOWN is bit 1 (down) plus bit 13 (key 8), and FIRE is bit 4 plus bit 10 (key
	 * 5).
	 */
	private static final int DOWN = 0x2002;
	private static final int LEFT = 0x204;
	private static final int RIGHT = 0x808;
	private static final int FIRE = 0x410;

	private static int bits(int keyCode) {
		if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
			// Key 0 gives 1 << 5 and key 9 gives 1 << 14.
			return 1 << (5 + keyCode - Canvas.KEY_NUM0);
		}
		switch (keyCode) {
			case -1:
				return 1;
			case -2:
				return 2;
			case -3:
				return 4;
			case -4:
				return 8;
			case -5:
				return 16;
		}
		// Any other key sets no bit, so it matches no direction or fire.
		return 0;
	}

	static void press(int keyCode) {
		int bit = bits(keyCode);
		keys |= bit;
		pressedKeys |= bit;
	}

	static void release(int keyCode) {
		// keys keeps the press until the game clears it, so a short tap is not lost between
		// frames.
		pressedKeys &= ~bits(keyCode);
	}

	public static boolean isFire(int keyCode) {
		return (bits(keyCode) & FIRE) != 0;
	}

	public static boolean isSelect(int keyCode) {
		return (bits(keyCode) & FIRE) != 0;
	}

	public static boolean isUp(int keyCode) {
		return (bits(keyCode) & UP) != 0;
	}

	public static boolean isDown(int keyCode) {
		return (bits(keyCode) & DOWN) != 0;
	}

	public static boolean isLeft(int keyCode) {
		return (bits(keyCode) & LEFT) != 0;
	}

	public static boolean isRight(int keyCode) {
		return (bits(keyCode) & RIGHT) != 0;
	}
}
