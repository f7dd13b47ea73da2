import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The program's screen and loop. Everything is drawn into an off-screen image that keeps its
 * content between frames, since the game and the help pages redraw only what changed.
 */
public class Display extends Canvas implements Runnable {

	public static SoundPlayer soundPlayer;
	public static ScreenState screenState;
	public static GameFrame gameFrame;
	public static Image logoImage;
	public static boolean paused = false;
	public static boolean restarted = false;
	// 1 ends the program.
	public static int pendingAction = 0;
	// Set while a game runs, and cleared by showMenu.
	static boolean playing = false;

	// The menus are stepped at this rate, and a game at GameAssets.targetFps.
	private static final int MENU_FPS = 10;
	/**
	 * The loop holds this for each whole step and keyPressed holds it too, so a key never lands in
	 * the middle of an update or a menu draw.
	 */
	private static final Object lock = new Object();
	private static Display canvas;
	private static Image buffer;
	private static Graphics bufferGraphics;
	private MIDlet midlet;

	public Display(MIDlet midlet, javax.microedition.lcdui.Display display) {
		this.midlet = midlet;
		canvas = this;
		setFullScreenMode(true);
		// The image is made before the canvas is shown, since paint draws it.
		buffer = Image.createImage(getWidth(), getHeight());
		bufferGraphics = buffer.getGraphics();
		display.setCurrent(this);
		GraphicsUtil.setCanvas(this);
		GraphicsUtil.loadBitmapFont("/font.png");
		GraphicsUtil.setBitmapFontEnabled(true);
		soundPlayer = new SoundPlayer();
		screenState = new ScreenState();
		gameFrame = new GameFrame();
		logoImage = GraphicsUtil.loadImage("/logo.png");
		// The loop thread starts last, once every field run and paint use has been set.
		new Thread(this).start();
	}

	public void run() {
		// The logo and an empty bar show while the scores and game data load.
		setProgress(0);
		GraphicsUtil.resetHighScores();
		GameAssets.setScreenSize(buffer.getWidth(), buffer.getHeight());
		GameAssets.initGame();
		MenuScreen.open();
		while (pendingAction != 1) {
			long start = System.currentTimeMillis();
			int fps = MENU_FPS;
			if (!paused) {
				boolean changed = true;
				synchronized (lock) {
					if (playing) {
						fps = GameAssets.targetFps;
						// The flag is read and cleared under the lock, so resumeGame runs once for
						// each restart.
						if (restarted) {
							restarted = false;
							GameAssets.resumeGame();
						}
						GameAssets.update();
						// update can end the game through showMenu, which clears playing; the
						// finished game is then not drawn.
						if (playing) {
							changed = GameAssets.render(bufferGraphics);
						}
					} else {
						// Cleared here as well, so a restart flagged while no game runs never
						// carries into the next game.
						restarted = false;
						MenuScreen.paint(bufferGraphics, buffer.getWidth(), buffer.getHeight());
					}
				}
				if (changed) {
					repaint();
					// This waits until paint has copied the image, so the next step never draws
					// into it while it is shown.
					serviceRepaints();
				}
			}
			// For example, at 10 frames a second a step that took 30 ms sleeps 70 ms. A late step
			// still sleeps 1 ms so other threads can run.
			long wait = 1000 / fps - (System.currentTimeMillis() - start);
			try {
				Thread.sleep(wait > 0 ? wait : 1);
			} catch (InterruptedException e) {
			}
		}
		midlet.notifyDestroyed();
	}

	protected void paint(Graphics g) {
		g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	protected void keyPressed(int keyCode) {
		InputState.press(keyCode);
		synchronized (lock) {
			if (playing) {
				GameAssets.onKeyPressed(keyCode);
			} else {
				MenuScreen.keyPressed(keyCode);
			}
		}
	}

	protected void keyReleased(int keyCode) {
		InputState.release(keyCode);
	}

	// Draws the logo with a bar filled to percent under it.
	public static void setProgress(int percent) {
		int width = buffer.getWidth();
		int height = buffer.getHeight();
		Graphics g = bufferGraphics;
		g.setClip(0, 0, width, height);
		GraphicsUtil.setColor(g, 0x000000);
		GraphicsUtil.fillRectangle(g, 0, 0, width, height);
		GraphicsUtil.drawAlignedImage(g, logoImage, width / 2, height / 2 - logoImage.getHeight() - 4, 5);
		int barWidth = width / 2;
		int barX = (width - barWidth) / 2;
		GraphicsUtil.setColor(g, 0xFFFFFF);
		GraphicsUtil.drawRectOutline(g, barX, height / 2 + 4, barWidth, 6);
		// percent runs from 0 to 100. For example, a 240 pixel wide screen gives a 120 pixel bar,
		// and 50 fills 60 of it.
		GraphicsUtil.fillRectangle(g, barX, height / 2 + 4, barWidth * percent / 100, 6);
		canvas.repaint();
		canvas.serviceRepaints();
	}

	// Ends the game and opens the menu; with record set the score goes into the best scores.
	public static void showMenu(boolean record, int score) {
		playing = false;
		// The table is saved only when insertHighScore gives a place of 0 or more.
		if (record && GraphicsUtil.insertHighScore("Player", score) >= 0) {
			GraphicsUtil.saveHighScores();
		}
		MenuScreen.open();
	}

	public static void playSound(int id, int loop) {
		soundPlayer.play(id, loop);
	}

	public static void stopSound() {
		soundPlayer.stop();
	}
}
