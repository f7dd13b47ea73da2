import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Game {
	// Virtual screen dimensions
	private static final int SCREEN_WIDTH = 116;
	private static final int SCREEN_HEIGHT = 140;

	private static DisplayManager display;
	private static ScreenState screenState;
	private static long lastSoundTime;
	private static GameFrame frame;
	// Actual screen dimensions
	private static int screenWidth = 0;
	private static int screenHeight = 0;
	private static int currentState = -1;
	private static boolean firstFrame = false;
	private static boolean needsRedraw = false;
	private static Random random = null;
	private static int tickCount = 0;
	// Frame loops per second
	public static int targetFps = 60;
	public static int frameCounter = 0;
	public static int difficulty = 0;
	public static int idleFrames = 0;
	/**
	 * Both tables start as the identity order 0..8.
	 */
	private static int buttonMap[] = {0, 1, 2, 3, 4, 5, 6, 7, 8};
	private static int buttonSequence[] = {0, 1, 2, 3, 4, 5, 6, 7, 8};
	private static int originX = 0;
	private static int originY = 0;
	private static int boardX = 0;
	private static int currentLevel = 0;
	private static int selectedIndex = -1;
	private static int fontWidths[] = null;
	private static int fontOffsets[] = null;
	private static int fontHeights[] = null;
	private static int fontSources[] = null;
	private static int animFrames[] = null;
	private static int hitCount = 0;
	private static int topA = 0;
	private static int leftA = 0;
	private static int topB = 0;
	private static int leftB = 0;
	private static int bottomA = 0;
	private static int midX = 0;
	private static int bottomB = 0;
	private static int rightB = 0;
	private static int bottomC = 0;
	private static int buttonWidth = 0;
	private static int buttonHeight = 0;
	private static int bgTimer = 0;
	private static int headerInset = 0;
	private static int mode = 0;
	private static int bossPhase = 0;
	private static int clearPanelTop = 0;
	private static int expandTable[] = null;
	private static int counterE = 0;
	private static int counterF = 0;
	private static int counterG = 0;
	private static int counterH = 0;
	private static int panelX = 0;
	private static int panelY = 0;
	private static int panelWidth = 0;
	private static int panelHeight = 0;
	private static int panelStep = 0;
	private static int panelTimer = 0;
	private static int panelState = 0;
	private static int extroFrames[] = null;
	private static int extroLengths[] = null;
	private static int extroLeft;
	private static int extroTop;
	private static int extroWidth;
	private static int creditsY;
	private static int creditsTextX;
	private static int creditsTextY;
	private static int counterN = 0;
	private static int endCounter = 0;
	private static int counterAC = 0;
	private static int endStep = 0;
	private static int counterO = 0;
	private static int stateX = 0;
	private static int stateY = 0;
	private static int stateZ = 0;
	private static int stateAa = 0;
	private static int stateAb = 0;
	private static int stateAc = 0;
	private static int stateAd = 0;
	private static int stateAe = 0;
	private static int linesPerPage = 0;
	private static int charsPerLine = 0;
	private static int stateAf = 0;
	private static int stateAg = 0;
	private static int miscTable[] = null;
	private static boolean hasTarget = false;
	private static int pendingEvent = -1;
	private static int frameCounter2 = -1;
	private static int pendingStage = -1;
	private static int pendingIndex = -1;
	private static int jinSoundId1 = -1;
	private static int jinSoundId2 = -1;
	private static int endEffectId = -1;
	private static int moveEffectId = -1;
	private static int seSoundId8 = -1;
	private static int menuEffectId = -1;
	private static int seSoundId29 = -1;
	private static int introTrackId = -1;
	private static final byte numericTokens[][] = {
			{
					54, 50, 51, 52, 54, 51
			}, {
					51, 54, 55, 51, 48, 50
			}, {
					57, 50, 55, 55, 55, 52, 55, 51
			}, {
					50, 52, 56, 50, 53, 54, 54, 55, 55, 52, 55
			}, {
					51, 56, 53, 51, 54, 56, 53, 51, 54
			}, {
					53, 51, 51, 51, 51, 55, 54, 57
			}, {
					55, 55, 51, 55, 56, 52, 52, 51
			}
	};
	/**
	 * These are the ASCII codes for the characters 0 to 9.
	 */
	private static final byte digitChars[] = {
			48, 49, 50, 51, 52, 53, 54, 55, 56, 57
	};
	private static int keyHistory[] = new int[11];
	private static int laneIndices[] = null;
	private static int keyHintShown;
	private static int keyPhase;
	private static int modeAA;
	private static int modeAB;
	private static boolean flagB = false;
	private static boolean autoPlay = false;
	private static boolean flagC = false;
	private static boolean flagD = false;
	private static int countA = 0;
	private static int spriteTableN[] = null;
	private static int cellX[] = null;
	private static int cellY[] = null;
	private static int spriteX[] = null;
	private static int spriteY[] = null;
	private static int spriteFlags[] = null;
	private static int positions[] = null;
	private static int enemyPath[] = null;
	private static int bonusState = 0;
	private static int bonusFrames = 0;
	private static int bonusCountdown = 0;
	private static int counterAI = 0;
	private static int counterAJ = 0;
	private static int counterAK = 0;
	private static int actionMask = 0;
	private static int counterAM = 0;
	private static int actionTimer = 0;
	private static int counterAO = 0;
	private static int counterAP = 0;
	private static int counterAQ = 0;
	private static int counterAR = 0;
	private static int counterAT = 0;
	private static int activeUnits = 0;
	private static int counterAV = 0;
	private static boolean alarmActive = false;
	private static int cornerX[] = null;
	private static int cornerY[] = null;
	private static int particleFracX[] = null;
	private static int particleFracY[] = null;
	private static int playerB[] = null;
	private static int playerBox[] = null;
	private static int effectFrames[] = null;
	private static int playerE[] = null;
	private static int tableF2[] = null;
	private static int arrowFrames[] = null;
	private static int bulletFlags[] = null;
	private static int playerX = 0;
	private static int playerY = 0;
	private static int bounceCount = 0;
	private static int bulletAges[] = null;
	private static int bulletFrameIdx[] = null;
	private static int bulletFrames[] = null;
	private static int enemyStates[] = null;
	private static int effectFlags[] = null;
	private static int bulletPeriod = 0;
	private static int mode2 = 0;
	private static int counterBA = 0;
	private static int counterBB = 0;
	private static int itemPositions[] = null;
	private static int enemyFrames[] = null;
	private static int itemAges[] = null;
	private static int enemyOrder[] = null;
	private static int counterBC = 0;
	private static int columnCount = 0;
	private static int counterBF = 0;
	private static int effectsP[] = null;
	private static int effectsQ[] = null;
	private static int effectsR[] = null;
	private static int backtrackCounter = 0;
	private static int bossSpeedTable[] = null;
	private static int levelCount = 51;
	private static int bulletCols = 0;
	private static int bulletRows = 0;
	private static int clearance = 0;
	private static int trailX[] = null;
	private static int shotSpeeds[] = null;
	private static int probeStride[] = null;
	private static int trailY[] = null;
	private static int counterBI = 0;
	private static int counterBJ = 0;
	private static int counterBK = 0;
	private static int counterBL = 0;
	private static int counterBM = 0;
	private static int bossTimes[] = null;
	private static boolean bossShootsBack = false;
	private static int bossFireInterval = 0;
	private static int bossPartCount = 0;
	private static int bossPartRectCount[] = null;
	private static int bossPartFirstFrame[] = null;
	private static int bossPartFrames[] = null;
	private static int bossPartFrameCount[] = null;
	private static int bossPartX[] = null;
	private static int bossPartFrameRects[] = null;
	private static int bossPartRectStart[] = null;
	private static int bossRectW[] = null;
	private static int bossRectH[] = null;
	private static int bossRectX[] = null;
	private static int bossRectY[] = null;
	private static int bossAttackStart[] = null;
	private static int bossAttackData[] = null;
	private static int bossPatternStart[] = null;
	private static int bossPatternData[] = null;
	private static int hazardData[] = null;
	private static int bossPatternLength = 0;
	private static int counterBQ = 0;
	private static int counterBR = 0;
	private static int counterBS = 0;
	private static int counterBT = 0;
	private static int counterBU = 0;
	private static int counterBV = 0;
	private static int counterBW = 0;
	private static int counterBX = 0;
	private static int bossEffect[] = null;
	private static int activeCount = 0;
	private static int speedTable[] = null;
	private static int randomDirs[] = null;
	private static int enemyAnimTimer[] = null;
	private static int boxData[] = null;
	private static int chipFlags[] = null;
	private static int chipTimers[] = null;
	private static int freeSlots[] = null;
	private static int counterBZ = 0;
	private static int counterBA2 = 0;
	private static int chipCount = 0;
	private static int bulletHitWidth = 0;
	private static int bulletHitHeight = 0;
	private static int counterBD = 0;
	private static int counterBE = 0;
	private static int counterBF2 = 0;
	private static int orbitBoxes[] = null;
	private static int counterBJ2 = 0;
	private static int counterBK2 = 0;
	private static int chipFramesAlt[] = null;
	private static int chipFramesBlink[] = null;
	private static int laserPoints[] = null;
	private static int counterBL2 = 0;
	private static int enemyCount = 0;
	private static int counterBM2 = 0;
	private static int bossHpBudget = 0;
	private static int orbitFrameRects[] = null;
	private static int effectAges[] = null;
	private static int bonusTable[] = null;
	private static int spriteFrameData[] = null;
	private static int orbitFrameData[] = null;
	private static int tableAF2b[] = null;
	private static int cameraBounds[] = null;
	private static int effectDurations[] = null;
	private static int boundsRect[] = null;
	private static int actionTable[] = null;
	private static int actionWeights[] = null;
	private static int bonusFramePeriod[] = null;
	private static int effectTimers[] = null;
	private static int effectLimits[] = null;
	private static int path[] = null;
	private static int counterBS2 = 0;
	private static int counterBU2 = 0;
	private static int orbitPos[] = null;
	private static int counterBO2;
	private static int historyBase;
	private static int direction;
	private static boolean flagJ3;
	private static int miscValues[] = null;
	private static Image backBuffer = null;
	private static Graphics graphics = null;
	private static Image background = null;
	private static Image iconImage = null;
	private static Image digitSprite = null;
	private static Image enemySprite = null;
	private static Image backgroundImage = null;
	private static Image buttonImage = null;
	private static Image cursorImage = null;
	private static Image bonusImage = null;
	private static Image titleImage = null;
	private static Image bossSprites[] = null;
	private static short palette[] = null;
	private static boolean paused = false;
	private static boolean gameOver = false;
	private static int bulletInterval = 0;
	private static int bulletSteps = 0;
	private static int bulletLayers = 0;
	private static int bulletLayers2 = 0;
	private static int bulletFrameCount = 0;
	private static int bulletDirections = 0;
	private static int bulletFrameData[] = null;
	private static StringBuffer textBuffer = null;
	private static int digitIndices[] = null;
	private static int animComplete = -1;
	private static int hoverX = -1;
	private static int hoverY = -1;
	private static int selectionCA = -1;
	private static int counterCC = 0;
	private static int counterCD = 0;
	private static int pendingFlag = 0;
	private static int counterCF = 0;
	private static int counterCG = 0;
	private static int blinkTick = 0;
	private static int counterCI = 0;
	private static String bodyText = null;
	private static String titleText = null;
	private static int editIndex = 0;
	private static int pendingIndex1 = 0;
	private static int frameScale = 0;
	private static int blinkDirection = 1;
	private static boolean bodyDirty = true;
	private static boolean soundEnabled = true;
	private static byte saveData[] = null;
	/**
	 * Small fixed tables; dirDx and dirDy together give the four grid steps up, right, down and
	 * left.
	 */
	private static final int dirXTable[] = {
			0, 2, -1
	};
	private static final int bulletLimits[] = {
			-1, 6, 12
	};
	private static final int dirDx[] = {
			0, 1, 0, -1
	};
	private static final int dirDy[] = {
			-1, 0, 1, 0
	};
	/**
	 * The table is a cosine at 16 steps per turn, scaled by 2000 and negated: index 0 is -2000 and
	 * index 8 is +2000.
	 */
	private static final int sineTable[] = {
			-2000, -1848, -1414, -766, 0, 766, 1414, 1848, 2000, 1848, 1414, 766,
			0, -766, -1414, -1848
	};
	/**
	 * Thresholds climb in order, and -1 marks the end of the table.
	 */
	private static final int levelThresholds[] = {
			100000, 250000, 500000, 1000000, 2000000, 5000000, 7500000, -1
	};
	private static final int kindTable[] = {
			0, 1, 11
	};
	/**
	 * targetFrameX and targetFrameDy together give seven offsets, the centre followed by six
	 * points around it.
	 */
	private static final int targetFrameX[] = {
			0, 8, 4, -4, -8, -4, 4
	};
	private static final int targetFrameDy[] = {
			0, 0, 8, 8, 0, -8, -8
	};

	/**
	 * System.gc runs before the sleep to free memory between heavy load steps; an interrupt just
	 * ends the wait early.
	 */
	private static void pause(int millis) {
		System.gc();
		try {
			Thread.sleep(millis);
			return;
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * These are the real display size; layoutScreen centres the virtual screen within them.
	 */
	public static void setScreenSize(int w, int h) {
		screenWidth = w;
		screenHeight = h;
	}

	/**
	 * Order matters: saveData must exist before loadSaveData, and boxData before loadMiscData,
	 * which writes into its tail. Progress moves from 70 to 100 once loading ends.
	 */
	public static void initGame() {
		display = Display.displayManager;
		screenState = Display.screenState;
		frame = Display.gameFrame;
		Display.setProgress(70);
		textBuffer = new StringBuffer();
		// Two bytes of persisted state, filled from the record store when one is present.
		saveData = new byte[2];
		pendingFlag = 0;
		loadSaveData();
		loadSoundIds();
		lastSoundTime = 0L;
		laneIndices = new int[7];
		laneIndices[0] = 0;
		laneIndices[1] = 1;
		laneIndices[2] = 2;
		laneIndices[3] = 3;
		laneIndices[4] = 4;
		laneIndices[5] = 5;
		laneIndices[6] = 6;
		cornerX = new int[48];
		cornerY = new int[48];
		particleFracX = new int[16];
		particleFracY = new int[16];
		spriteFlags = new int[41];
		spriteX = new int[41];
		spriteY = new int[41];
		spriteTableN = new int[41];
		cellX = new int[41];
		cellY = new int[41];
		orbitPos = new int[6];
		enemyOrder = new int[30];
		itemPositions = new int[30];
		itemAges = new int[30];
		enemyFrames = new int[30];
		freeSlots = new int[30];
		chipFlags = new int[30];
		chipTimers = new int[30];
		boxData = new int[80];
		loadFontData();
		loadPowerupData();
		loadEffectData();
		loadPlayerData();
		loadMiscData();
		loadBonusTable();
		laserPoints = new int[200];
		path = new int[100];
		bossPatternData = new int[672];
		bossPatternLength = 0;
		palette = new short[96];
		pause(50);
		random = new Random();
		Display.setProgress(100);
	}

	/**
	 * A frame counter of -1 marks the game as not yet laid out.
	 */
	public static void resetState() {
		frameCounter = -1;
		idleFrames = 0;
	}

	private static void layoutScreen() {
		keyHintShown = 0;
		// The centring offsets are negative when the real screen is smaller than the 116x140
		// virtual screen, so drawing is clipped evenly on both sides.
		originX = (screenWidth - SCREEN_WIDTH) / 2;
		originY = (screenHeight - SCREEN_HEIGHT) / 2;
		buttonWidth = 42;
		buttonHeight = 48;
		bgTimer = 24;
		headerInset = 31;
		mode = 12;
		// With the widths set above, 48 + 42 + 10 = 100, so height is 116 and left equals originX.
		int height = Math.max(SCREEN_WIDTH, buttonHeight + buttonWidth + 10);
		int left = originX + (SCREEN_WIDTH - height) / 2;
		int right = left + height;
		leftA = left;
		hitCount = right - buttonWidth;
		leftB = left;
		rightB = right - mode;
		// For example, with originX 0 we get rightB = 116 - 12 = 104 and midX = 0 + 24 + (104 - 0
		// - 24 - 31) / 2 = 48.
		midX = leftB + bgTimer + (rightB - leftB - bgTimer - headerInset) / 2;
		// The top edges sit 8 pixels above the virtual screen and the bottom edges 2 pixels below
		// it.
		topA = originY - 7 - 1;
		topB = topA;
		bottomA = originY + SCREEN_HEIGHT + 2;
		bottomB = bottomA;
		bottomC = bottomA;
		// The back buffer and sprite sheet are created only once and reused on later layouts until
		// releaseResources clears them.
		if (backBuffer == null) {
			// One extra pixel in each direction leaves room for drawing on the right and bottom
			// edges.
			backBuffer = Image.createImage(SCREEN_WIDTH + 1, SCREEN_HEIGHT + 1);
			graphics = backBuffer.getGraphics();
		}
		if (digitSprite == null) {
			digitSprite = GraphicsUtil.loadImage("/game.png");
		}
		buildFrames();
		buildPanels();
		// A positive pendingFlag resumes straight into that level; zero shows state 4.
		boardX = pendingFlag;
		if (pendingFlag > 0) {
			startLevel(pendingFlag);
		} else {
			enterState(4);
		}
		pause(50);
		// Key presses made while loading are cleared, so they do not act on the first frame.
		InputState.keys = 0;
		frameCounter = 1;
	}

	private static void loadFontData() {
		int pos = 0;
		pause(50);
		byte[] data;
		// If the file is missing, every font table stays null.
		if ((data = GraphicsUtil.loadBytes("/_font.dat")) != null) {
			pos++;
			// Each table is a count byte followed by that many entries, read in this fixed order;
			// values are masked to 0..255. A count byte of 128 or more is negative and makes the
			// array allocation throw.
			fontWidths = new int[data[0]];
			for (int idx = 0; idx < fontWidths.length; idx++) {
				fontWidths[idx] = data[pos++] & 0xFF;
			}
			fontOffsets = new int[data[pos++]];
			for (int idx = 0; idx < fontOffsets.length; idx++) {
				fontOffsets[idx] = data[pos++] & 0xFF;
			}
			fontHeights = new int[data[pos++]];
			for (int idx = 0; idx < fontHeights.length; idx++) {
				fontHeights[idx] = data[pos++] & 0xFF;
			}
			fontSources = new int[data[pos++]];
			for (int idx = 0; idx < fontSources.length; idx++) {
				fontSources[idx] = data[pos++] & 0xFF;
			}
		}
	}

	private static void loadMiscData() {
		int pos = 0;
		byte[] data = GraphicsUtil.loadBytes("/_misc.dat");
		if (data != null) {
			miscTable = null;
			pos++;
			miscTable = new int[data[0]];
			for (int idx = 0; idx < miscTable.length; idx++) {
				miscTable[idx] = data[pos++] & 0xFF;
			}
			miscValues = null;
			miscValues = new int[data[pos++]];
			for (int idx = 0; idx < miscValues.length; idx++) {
				miscValues[idx] = data[pos++] & 0xFF;
			}
			chipFramesAlt = null;
			chipFramesAlt = new int[data[pos++]];
			for (int idx = 0; idx < chipFramesAlt.length; idx++) {
				chipFramesAlt[idx] = data[pos++] & 0xFF;
			}
			chipFramesBlink = null;
			chipFramesBlink = new int[data[pos++]];
			for (int idx = 0; idx < chipFramesBlink.length; idx++) {
				chipFramesBlink[idx] = data[pos++] & 0xFF;
			}
			speedTable = null;
			speedTable = new int[data[pos++]];
			for (int idx = 0; idx < speedTable.length; idx++) {
				// 60 * n / 60 gives back n for any byte, so these loads keep the signed byte
				// value, and bytes of 128 or more come back negative.
				speedTable[idx] = 60 * data[pos++] / 60;
			}
			randomDirs = null;
			randomDirs = new int[data[pos++]];
			for (int idx = 0; idx < randomDirs.length; idx++) {
				randomDirs[idx] = data[pos++];
			}
			trailY = null;
			trailY = new int[data[pos++]];
			for (int idx = 0; idx < trailY.length; idx++) {
				trailY[idx] = data[pos++];
			}
			animFrames = null;
			// Three bytes per entry, packed as one 24-bit value
			animFrames = new int[data[pos++] / 3];
			for (int idx = 0; idx < animFrames.length; idx++) {
				// Entries are built from three signed bytes, so a byte of 128 or more sign-extends
				// to a negative int and its high bits spread into the shifted fields above it.
				animFrames[idx] = (data[pos++] << 16) | (data[pos++] << 8) | data[pos++];
			}
			byte count = data[pos++];
			// The trailing bytes are written into boxData from index 68, so count must stay at 12
			// or less or the write runs past the 80-slot array built in initGame; initGame must
			// allocate boxData before this runs.
			for (int idx = 0; idx < count; idx++) {
				boxData[68 + idx] = data[pos++];
			}
		}
	}

	private static void loadPowerupData() {
		int pos = 0;
		byte[] data;
		// Unlike the font and misc tables, these bytes are kept signed, so negative offsets and
		// bounds are allowed.
		if ((data = GraphicsUtil.loadBytes("/_powerups.dat")) != null) {
			pos++;
			spriteFrameData = new int[data[0]];
			for (int idx = 0; idx < spriteFrameData.length; idx++) {
				spriteFrameData[idx] = data[pos++];
			}
			orbitFrameData = new int[data[pos++]];
			for (int idx = 0; idx < orbitFrameData.length; idx++) {
				orbitFrameData[idx] = data[pos++];
			}
			tableAF2b = new int[data[pos++]];
			for (int idx = 0; idx < tableAF2b.length; idx++) {
				tableAF2b[idx] = data[pos++];
			}
			cameraBounds = new int[data[pos++]];
			for (int idx = 0; idx < cameraBounds.length; idx++) {
				cameraBounds[idx] = data[pos++];
			}
			boundsRect = new int[data[pos++]];
			for (int idx = 0; idx < boundsRect.length; idx++) {
				boundsRect[idx] = data[pos++];
			}
			actionTable = new int[data[pos++]];
			for (int idx = 0; idx < actionTable.length; idx++) {
				actionTable[idx] = data[pos++];
			}
			effectTimers = new int[data[pos++]];
			for (int idx = 0; idx < effectTimers.length; idx++) {
				// Same per-second scaling as speedTable; with the factor of 60 on both sides each
				// stored value equals its signed byte.
				effectTimers[idx] = 60 * data[pos++] / 60;
			}
			effectLimits = new int[data[pos++]];
			for (int idx = 0; idx < effectLimits.length; idx++) {
				effectLimits[idx] = data[pos++];
				// Only positive limits go through the scaling; zero and negative bytes are stored
				// unchanged.
				if (effectLimits[idx] > 0) {
					effectLimits[idx] = 60 * effectLimits[idx] / 60;
				}
			}
			effectDurations = new int[data[pos++]];
			for (int idx = 0; idx < effectDurations.length; idx++) {
				effectDurations[idx] = data[pos++];
			}
			actionWeights = new int[data[pos++]];
			for (int idx = 0; idx < actionWeights.length; idx++) {
				actionWeights[idx] = data[pos++];
			}
		}
	}

	private static void loadEffectData() {
		byte[] data = GraphicsUtil.loadBytes("/_effects.dat");
		int pos = 0;
		if (data != null) {
			pos++;
			effectsP = new int[data[0]];
			for (int idx = 0; idx < effectsP.length; idx++) {
				effectsP[idx] = 60 * (data[pos++] & 0xFF) / 60;
			}
			effectsQ = new int[data[pos++]];
			for (int idx = 0; idx < effectsQ.length; idx++) {
				effectsQ[idx] = data[pos++] & 0xFF;
			}
			// count is the number of variable-length rows in effectsR, read before the array's
			// total size; the two bytes must stay in this order.
			byte count = data[pos++];
			int idx = 0;
			effectsR = new int[data[pos++]];
			// Each row: a length byte followed by length * 6 values
			for (int row = 0; row < count; row++) {
				byte value = data[pos++];
				effectsR[idx++] = value;
				int len = value * 6;
				for (int m = 0; m < len; m++) {
					effectsR[idx] = data[pos++] & 0xFF;
					idx++;
				}
			}
		}
	}

	private static void loadPlayerData() {
		byte[] data = GraphicsUtil.loadBytes("/_player.dat");
		int pos = 0;
		if (data != null) {
			pos++;
			playerB = new int[data[0]];
			for (int idx = 0; idx < playerB.length; idx++) {
				playerB[idx] = data[pos++];
			}
			playerBox = new int[data[pos++]];
			for (int idx = 0; idx < playerBox.length; idx++) {
				playerBox[idx] = data[pos++];
			}
			effectFrames = new int[data[pos++]];
			for (int idx = 0; idx < effectFrames.length; idx++) {
				effectFrames[idx] = data[pos++];
			}
			playerE = new int[data[pos++]];
			for (int idx = 0; idx < playerE.length; idx++) {
				playerE[idx] = data[pos++];
			}
			tableF2 = new int[data[pos++]];
			for (int idx = 0; idx < tableF2.length; idx++) {
				tableF2[idx] = 60 * data[pos++] / 60;
			}
		}
	}

	/**
	 * Only the first two bytes of the record are used; a shorter record throws. If no record is
	 * read, saveData keeps the zeros it got when initGame allocated it.
	 */
	private static boolean loadSaveData() {
		byte[] data;
		if ((data = GraphicsUtil.readRecord("rstGameData", 1)) == null) {
			return false;
		}
		saveData[0] = data[0];
		saveData[1] = data[1];
		pause(50);
		return true;
	}

	/**
	 * The method writes saveData to the record store and is true only when the write result is not
	 * negative.
	 */
	private static boolean hasSaveData() {
		if (GraphicsUtil.writeRecord(saveData, "rstGameData", 1) < 0) {
			return false;
		}
		return true;
	}

	/**
	 * The caller gets -1 once sound is stopped and exit is requested through
	 * Display.pendingAction.
	 */
	public static int exitGame() {
		stopSoundPlayback();
		Display.pendingAction = 1;
		pause(50);
		return -1;
	}

	/**
	 * States 5 and 6 both restart at 5; any other state keeps its place and only the idle count
	 * and input are reset.
	 */
	public static void restartLevel() {
		if (currentState == 4) {
			enterState(4);
		} else if ((currentState == 5) || (currentState == 6)) {
			enterState(5);
		}
		idleFrames = 0;
		firstFrame = true;
		InputState.keys = 0;
	}

	/**
	 * The image references are dropped so they can be collected before the menu is shown.
	 * bossSprites must not be null here, or the loop throws.
	 */
	private static void releaseResources() {
		stopSoundPlayback();
		// A negative value means nothing is held, and it is set back to -1 so a second call does
		// not release it again.
		if (frameCounter2 >= 0) {
			display.release(frameCounter2);
			frameCounter2 = -1;
		}
		backBuffer = null;
		digitSprite = null;
		enemySprite = null;
		backgroundImage = null;
		iconImage = null;
		background = null;
		for (int idx = 0; idx < bossSprites.length; idx++) {
			bossSprites[idx] = null;
		}
		pause(50);
		// The menu opens on entry 0 when the key hint was shown, on the stored value plus one when
		// flagC is set, and otherwise on bulletFrameCount.
		if (keyHintShown == 1) {
			Display.showMenu(true, 0);
		} else if (flagC) {
			Display.showMenu(true, GraphicsUtil.readInt(0) + 1);
		} else {
			Display.showMenu(true, bulletFrameCount);
		}
		selectedIndex = -1;
	}
}
