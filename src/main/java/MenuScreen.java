import javax.microedition.lcdui.Graphics;

/**
 * The main menu, drawn on Display: the game entry (menu 60, which opens the level select), the
 * help pages, the best scores and exit. Up and down move between entries, fire or 5 chooses one.
 */
public final class MenuScreen {

	private static final int MAIN = 0;
	private static final int LEVELS = 1;
	private static final int HELP = 2;
	private static final int SCORES = 3;
	private static final int ENTRIES = 4;

	// No page is shown until the first open, so keys made while loading do nothing.
	private static int page = -1;
	private static int entry = 0;

	public static void open() {
		page = MAIN;
	}

	static void paint(Graphics g, int width, int height) {
		g.setClip(0, 0, width, height);
		// Before the first open the page is -1, and nothing is drawn.
		switch (page) {
			case MAIN:
				paintMain(g, width, height);
				break;
			case LEVELS:
				GameAssets.drawMenu(g, 60);
				break;
			case HELP:
				GameAssets.drawHelpScreen(g);
				break;
			case SCORES:
				paintScores(g, width, height);
				break;
		}
	}

	static void keyPressed(int key) {
		switch (page) {
			case MAIN:
				if (InputState.isUp(key)) {
					// Adding ENTRIES - 1 steps up without a negative remainder. Up from entry 0
					// reaches 3, the exit.
					entry = (entry + ENTRIES - 1) % ENTRIES;
				} else if (InputState.isDown(key)) {
					entry = (entry + 1) % ENTRIES;
				} else if (InputState.isSelect(key)) {
					choose();
				}
				break;
			case LEVELS: {
				int result = GameAssets.handleKeyPress(key);
				// 2 starts a game and 1 goes back to the main page. Any other result keeps the
				// level select.
				if (result == 2) {
					// The game lays itself out and starts the chosen level on its next frames.
					GameAssets.resetState();
					Display.playing = true;
				} else if (result == 1) {
					page = MAIN;
				}
				break;
			}
			case HELP:
				// handleHelpKey calls open when the help pages close.
				GameAssets.handleHelpKey(key);
				break;
			case SCORES:
				// Any key leaves the best scores.
				page = MAIN;
				break;
		}
	}

	private static void choose() {
		switch (entry) {
			case 0:
				GameAssets.onSoftKey(60);
				page = LEVELS;
				break;
			case 1:
				page = HELP;
				break;
			case 2:
				page = SCORES;
				break;
			case 3:
				GameAssets.exitGame();
				break;
		}
	}

	private static String label(int index) {
		switch (index) {
			case 0:
				return GameAssets.getMenuItemLabel(60);
			case 1:
				return ScreenState.getString("help");
			case 2:
				return ScreenState.getString("scores");
		}
		// Any other index is entry 3.
		return ScreenState.getString("exit");
	}

	private static void paintMain(Graphics g, int width, int height) {
		GraphicsUtil.setColor(g, 0x000000);
		GraphicsUtil.fillRectangle(g, 0, 0, width, height);
		GraphicsUtil.drawAlignedImage(g, Display.logoImage, width / 2, 4, 5);
		GraphicsUtil.setColor(g, 0xFFFFFF);
		int titleHeight = 4 + Display.logoImage.getHeight() + 2;
		// The entries are 14 pixels apart, centred in the space under the logo.
		int y = titleHeight + (height - titleHeight - 14 * ENTRIES) / 2;
		for (int i = 0; i < ENTRIES; i++) {
			String text = label(i);
			GraphicsUtil.drawAlignedString(g, text, width / 2, y, 5);
			if (i == entry) {
				int markerOffset = GraphicsUtil.getStringWidth(null, text) / 2 + 8;
				// The left marker is moved left by the width of '&' plus one pixel, so it sits
				// about as far from the text as the right one.
				GraphicsUtil.drawAlignedChar(g, '\u00a7', width / 2 - markerOffset - GraphicsUtil.getCharWidth(null, '&') + 1, y, 0);
				GraphicsUtil.drawAlignedChar(g, '&', width / 2 + markerOffset, y, 0);
			}
			y += 14;
		}
	}

	private static void paintScores(Graphics g, int width, int height) {
		GraphicsUtil.setColor(g, 0x000000);
		GraphicsUtil.fillRectangle(g, 0, 0, width, height);
		GraphicsUtil.setColor(g, 0xFFFFFF);
		int lineHeight = GraphicsUtil.getFontHeight(null) + 2;
		GraphicsUtil.drawAlignedString(g, ScreenState.getString("scores"), width / 2, 4, 5);
		// Names start past the widest rank, "10. ", so they all line up.
		int nameX = 4 + GraphicsUtil.getStringWidth(null, "10. ");
		int y = 4 + 2 * lineHeight;
		for (int i = 0; i < 10; i++) {
			GraphicsUtil.drawAlignedString(g, (i + 1) + ".", 4, y, 0);
			GraphicsUtil.drawAlignedString(g, GraphicsUtil.getHighScoreName(i), nameX, y, 0);
			String score = String.valueOf(GraphicsUtil.getHighScore(i));
			// Scores are right-aligned 4 pixels from the edge.
			GraphicsUtil.drawAlignedString(g, score, width - 4 - GraphicsUtil.getStringWidth(null, score), y, 0);
			y += lineHeight;
		}
	}
}
