import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameAssets
{
	private static SoundPlayer soundPlayer;
	private static int flags;
	private static int state;

	private static boolean needsRedraw;
	private static Random random;
	private static int tick;

	public static int clock;
	public static int score;
	public static int idleFrames;

	private static int[] buttonMap;
	private static int[] buttonSequence;
	private static int originX;
	private static int originY;
	private static int boardX;
	private static int currentLevel;
	private static int selectedIndex;
	private static int hitCount;
	private static int clearPowerupFlags;
	private static int drawBulletRows;
	private static int comboCount;
	private static int ammoLeft;
	private static int bombsLeft;
	private static int contentTop;
	private static int flashTimer;
	private static int bonusTimer;
	private static int animFrame;
	private static int buttonWidth;
	private static int buttonHeight;
	private static int bossCount;
	private static int bossPhase;
	private static int outroTimer;
	private static int outroPage;
	private static int bonusState;
	private static int bonusFrames;
	private static int bonusCount;
	private static int bonusIndex;
	private static int bonusCountdown;

	private static final byte[] digitChars;
	private static int[] keyHistory;
	private static int[] laneIndices;
	private static int keyHintShown;
	private static int keyPhase;
	private static int cheatDigit;
	private static int cheatLevel;
	private static boolean canCapture;
	private static boolean maxBonusCheat;
	private static boolean skipCheat;
	private static boolean toggleCheat;
	private static int cheatEntryStep;
	private static int[] spriteX;
	private static int[] spriteY;
	private static int[] spriteFlags;
	private static int[] spriteAttrs;
	private static int[] spriteStates;
	private static int playerX;
	private static int playerY;
	private static int timeLeft;
	private static int bonusLevel;
	private static int mode2;
	private static int stageTicks;
	private static int actionMask;
	private static int hitTicks;
	private static int actionTimer;
	private static int comboTicks;
	private static int spawnTicks;
	private static int completionMode;
	private static int bounceCount;
	private static boolean alarmActive;
	private static int enemyType;
	private static int activeUnits;
	private static int enemySpread;
	private static int[] bulletFlags;
	private static int[] enemyStates;
	private static int[] enemyFrames;
	private static int[] enemyOrder;
	private static int enemyQueueHead;
	private static int enemyQueueTail;
	private static int enemyQueueSize;
	private static int columnCount;
	private static int[] trailX;
	private static int[] trailY;
	private static int[] shotSpeeds;
	private static int[] probeStride;
	private static int bossType;
	private static int trailStart;
	private static int moveDelay;
	private static int[] bossPartFrameCount;
	private static int[] bossEffect;
	private static int bulletType;
	private static int hazardSpeed;
	private static int shotHead;
	private static int shotTail;
	private static int[] hazardData;
	private static int activeCount;
	private static int[] chipFlags;
	private static int[] freeSlots;
	private static int chipHead;
	private static int chipTail;
	private static int chipCount;
	private static int[] laserPoints;
	private static int livesLeft;
	private static int powerupSet;
	private static int enemyCount;
	private static int[] positions;
	private static int[] effectFlags;
	private static int[] enemyPath;
	private static int[] cameraBounds;
	private static int[] boundsRect;
	private static int[] effectAges;
	private static int pathLength;
	private static boolean pathActive;

	private static Image backBuffer;
	private static Graphics graphics;
	private static Image background;
	private static Image iconImage;
	private static Image digitSprite;
	private static short[] palette;

	private static boolean autoPlay;
	private static boolean finished;
	private static int filledArea;
	private static int bossHpBudget;
	private static int fillPercent;
	private static int overflowPercent;
	private static int countA;
	private static int bestScore;
	private static int[] bonusTable;
	private static int hoverX;
	private static int hoverY;
	private static int endPhase;
	private static int pauseTimer;
	private static int burstStep;
	private static int pendingLevel;
	private static int pendingFlag;

	private static byte[] saveData;
	private static final int[] offsetXTable;
	private static final int[] offsetTable;

	private static void resetSession()
	{
		fillPercent = 0;
		overflowPercent = 0;
		filledArea = 0;
		bossHpBudget = 15985;
		tick = 0;
		playerX = -116;
		playerY = -140;
		timeLeft = 900;
		stageTicks = 0;
		actionMask = 0;
		hitTicks = 0;
		actionTimer = 0;
		comboTicks = 0;
		spawnTicks = 0;
		completionMode = 0;
		alarmActive = false;
		// packed x << 16 | y corners of the 116x140 field
		laserPoints[0] = 0;
		laserPoints[1] = 7602176;
		laserPoints[2] = 7602316;
		laserPoints[3] = 140;
		laserPoints[4] = 0;
		livesLeft = 5;
		pathLength = 0;
		hoverY = -1;
		hoverX = -1;
		pauseTimer = -1;
		endPhase = -1;
		resetEnemies();
		resetChips();
		finished = false;
		pathActive = false;
	}

	private static void initScores()
	{
		bestScore = GraphicsUtil.loadRecord(0);
		countA = 0;
		currentLevel = 0;
		bonusLevel = 5;
		bounceCount = 0;
	}

	private static void startLevel(int levelIndex)
	{
		pendingLevel = levelIndex;
		clearPending();
		// A score of -1 holds update until idleFrames allows beginLevel to run.
		score = -1;
		idleFrames = 0;
	}

	private static void beginLevel()
	{
		pendingFlag = 0;
		// When a cheat has been used, boardX is reset before the level starts.
		if (keyHintShown == 1)
		{
			boardX = -1;
		}
		resetSession();
		loadLevel(pendingLevel);
		enterState(0);
		currentLevel = pendingLevel;
		pause(50);
		cheatDigit = -1;
		cheatLevel = -1;
		canCapture = false;
		maxBonusCheat = false;
		skipCheat = false;
		toggleCheat = false;
		keyPhase = 0;
		// This is set last, so update starts normal play only after the whole level setup has
		// finished.
		score = 1;
	}

	private static void loadLevel(int levelIndex)
	{
		int pos = 0;
		int startX = 0;
		int startY = 0;
		int spawnKind = 0;
		int spawnParam = 0;
		int i = 0;
		int spawnX = 0;
		int spawnY = 0;
		int letter = 0;

		byte[] levelData = GraphicsUtil.loadBytes("/level" + levelIndex + ".dat");
		spriteAttrs = new int[5];
		spriteAttrs[3] = 506724352;
		spriteAttrs[4] = 506724352;
		spriteStates = new int[5];
		spriteStates[3] = 0;
		spriteStates[4] = 0;
		bossType = buttonSequence[levelData[pos++]];
		enemyType = buttonSequence[levelData[pos++]];
		powerupSet = levelData[pos++];
		// These two bytes are read unsigned. The boss and enemy bytes above are read signed, so
		// they must be between 0 and 8 to index buttonSequence.
		int spriteLevel = buttonMap[levelData[pos++] & 0xFF];
		int paletteLevel = buttonMap[levelData[pos++] & 0xFF];
		enemySpread = levelData[pos++] & 0xFF;
		// selectedIndex holds the last loaded level and starts at -1, so the first load always
		// reads assets. Reloading the same level skips the files and only resets the powerup
		// flags.
		if (selectedIndex != pendingLevel)
		{
			loadBossAssets(bossType);
			loadEnemyAssets(enemyType);
			loadPowerups(powerupSet);
		}
		else
		{
			resetEffectFlags();
		}
		// Positions are stored as percentages and scaled to the 116x140 field. For example, 50
		// becomes x 58 and y 70.
		startX = levelData[pos++] * 116 / 100;
		startY = levelData[pos++] * 140 / 100;
		int startFrame = levelData[pos++];
		int startHeading = levelData[pos++];
		// Multiplying by 60 and dividing by 60 leaves a byte unchanged. The five fields sit at bit
		// offsets 24, 16, 12, 8 and 4, so the middle fields must fit their 4- or 8-bit gaps or
		// they overlap.
		spriteAttrs[0] = 60 * levelData[pos++] / 60 << 24 | levelData[pos++] << 16 | 60 * levelData[pos++] / 60 << 12 | levelData[pos++] << 8
				| 60 * levelData[pos++] / 60 << 4;
		spriteStates[0] = levelData[pos++];
		spawnX = levelData[pos++] * 116 / 100;
		spawnY = levelData[pos++] * 140 / 100;
		spawnKind = levelData[pos++];
		spawnParam = levelData[pos++];
		spriteAttrs[1] = 60 * levelData[pos++] / 60 << 24 | levelData[pos++] << 16 | 60 * levelData[pos++] / 60 << 12 | levelData[pos++] << 8
				| 60 * levelData[pos++] / 60 << 4;
		spriteStates[1] = levelData[pos++];
		bulletType = levelData[pos++];
		if (selectedIndex != pendingLevel)
		{
			loadBulletAssets(bulletType);
		}
		hazardData = new int[levelData[pos++] & 0xFF];
		for (i = 0; i < hazardData.length; i++)
		{
			hazardData[i] = levelData[pos++] & 0xFF;
		}
		// hazardData[2] counts the pairs that start at index 4. The table length must be at least
		// 4 + 2 * that count.
		for (i = 0; i < hazardData[2]; i++)
		{
			hazardData[4 + 2 * i] = 60 * hazardData[4 + 2 * i] / 60;
		}
		spriteAttrs[2] = 60 * levelData[pos++] / 60 << 24 | levelData[pos++] << 16 | 60 * levelData[pos++] / 60 << 12 | levelData[pos++] << 8
				| 60 * levelData[pos++] / 60 << 4;
		spriteStates[2] = levelData[pos++];
		hazardSpeed = 60 * levelData[pos] / 60;
		trailStart = 0;
		shotTail = 0;
		shotHead = 0;
		columnCount = 0;
		moveDelay = 2 * 1000 / 20;
		trailX = new int[4 * 24];
		trailY = new int[4 * 24];
		shotSpeeds = new int[4 * 24];
		spriteX[0] = startX;
		spriteY[0] = startY;
		// The whole trail starts at the start point, so no stale positions from an earlier level
		// are drawn or tested.
		for (int k = 0; k < trailX.length; k++)
		{
			trailX[k] = startX;
			trailY[k] = startY;
		}
		spriteFlags[0] = startHeading << 16 | startFrame << 12 | 0 | 1;
		setStageMode(0);
		activeCount = 0;
		activeUnits = 0;
		if (enemyType != 7)
		{
			for (i = 0; i < bulletFlags.length; i++)
			{
				// A negative spawnKind spreads the headings over 16 directions, starting at 4.
				// With an enemySpread of 4, unit i gets (4 + 4i) % 16. enemySpread must not be 0.
				// The offset tables hold 7 entries, so bulletFlags must have no more than 7.
				spawnEnemy(spawnX + offsetXTable[i], spawnY + offsetTable[i], spawnKind < 0 ? (4 + i * (16 / enemySpread)) % 16 : spawnKind, spawnParam);
			}
		}
		if (selectedIndex != pendingLevel)
		{
			byte[] paletteBytes = GraphicsUtil.loadBytes("/_palettes.dat");
			// Each level's palette takes 96 bytes in the shared file, so palette.length must not
			// exceed 96.
			int paletteOffset = paletteLevel * 96;
			if (paletteBytes != null)
			{
				int p = 0;
				for (letter = 0; letter < palette.length; letter++)
				{
					palette[p++] = (short)(paletteBytes[paletteOffset++] & 0xFF);
				}
			}
			background = GraphicsUtil.loadImage("/level" + paletteLevel + ".png", palette);
		}
		iconImage = GraphicsUtil.loadImage("/level" + spriteLevel + ".png");
		graphics.setClip(0, 0, backBuffer.getWidth(), backBuffer.getHeight());
		GraphicsUtil.drawImage(graphics, iconImage, 0, 0, 0);
		// The sprite sheet is needed only for this one draw into the back buffer and is released
		// straight after.
		iconImage = null;
		int cameraX = cameraBounds[0];
		int cameraY = cameraBounds[1];
		int clipW = cameraBounds[4];
		int clipH = cameraBounds[5];
		// powerups are ordered by stage; only stages 0 and 1 are baked into the back buffer
		for (int s = 0; s < enemyCount && (effectFlags[s] >> 4 & 0xF) < 2; s++)
		{
			int drawX = (positions[s] >> 16 & 0xFFFF) - cameraBounds[2];
			int drawY = (positions[s] & 0xFFFF) - cameraBounds[3];
			graphics.setClip(drawX, drawY, clipW, clipH);
			GraphicsUtil.drawImage(graphics, digitSprite, drawX - cameraX, drawY - cameraY, 0);
		}
		// This is set last, so the asset-reload checks above compare against the previous level.
		selectedIndex = levelIndex;
	}

	private static void loadPowerups(int powerupIndex)
	{
		enemyCount = 0;
		if (powerupIndex < 0)
		{
			return;
		}
		byte[] powerupData = null;
		int pos = 0;
		int i = 0;
		try
		{
			powerupData = GraphicsUtil.loadBytes("powerup" + powerupIndex + ".dat");
		}
		catch (Exception error)
		{
			error.printStackTrace();
		}
		if (powerupData != null)
		{
			// These are running totals, so total is the sum of the three stage counts. The loop
			// below reads the per-stage counts again from bytes 0–2, while pos has already moved
			// past them.
			int first = powerupData[pos++];
			int second = first + powerupData[pos++];
			int total = second + powerupData[pos++];
			positions = new int[total];
			effectFlags = new int[total];
			enemyPath = new int[total * 5];
			effectAges = new int[total];
			for (int stage = 0; stage < 3; stage++)
			{
				int cnt = powerupData[stage];
				for (i = 0; i < cnt; i++)
				{
					int percentX = powerupData[pos++];
					int tileX = powerupData[pos++];
					// Position is a percentage of the inner area plus whole 8-pixel tiles, offset
					// by 5. For example, percent 50 and tile 2 give 5 + 53 + 16 = 74.
					int px = 5 + percentX * 107 / 100 + tileX * 8;
					int percentY = powerupData[pos++];
					int tileY = powerupData[pos++];
					int py = 5 + percentY * 131 / 100 + tileY * 8;
					positions[enemyCount] = px << 16 | py;
					effectFlags[enemyCount] = 0 | stage << 4 | 1;
					// Each powerup has five packed points relative to boundsRect. They trace a
					// closed 8x8 square, with the first corner repeated at the end.
					enemyPath[enemyCount * 5 + 0] = px - boundsRect[0] << 16 | py - boundsRect[1];
					enemyPath[enemyCount * 5 + 1] = px - boundsRect[0] + 8 - 1 << 16 | py - boundsRect[1];
					enemyPath[enemyCount * 5 + 2] = px - boundsRect[0] + 8 - 1 << 16 | py - boundsRect[1] + 8 - 1;
					enemyPath[enemyCount * 5 + 3] = px - boundsRect[0] << 16 | py - boundsRect[1] + 8 - 1;
					enemyPath[enemyCount * 5 + 4] = px - boundsRect[0] << 16 | py - boundsRect[1];
					enemyCount++;
				}
			}
		}
	}

	private static void resetEffectFlags()
	{
		for (int i = 0; i < enemyCount; i++)
		{
			// This clears bits 8–11 and sets the active bit, while the stage bits at 4–7 are kept.
			effectFlags[i] &= ~0xF00;
			effectFlags[i] |= 1;
		}
	}

	private static void resetEnemies()
	{
		enemyQueueHead = 0;
		enemyQueueTail = 0;
		enemyQueueSize = 0;
		// Both free lists are rebuilt as identity lists, so every slot is free again.
		for (int i = 0; i < enemyOrder.length; i++)
		{
			enemyOrder[i] = i;
		}
		for (int i = 0; i < enemyFrames.length; i++)
		{
			enemyFrames[i] = 0;
		}
	}

	private static void resetChips()
	{
		chipHead = 0;
		chipTail = 0;
		chipCount = 0;
		for (int i = 0; i < freeSlots.length; i++)
		{
			freeSlots[i] = i;
		}
		for (int i = 0; i < chipFlags.length; i++)
		{
			chipFlags[i] = 0;
		}
	}

	private static void handleKeyCode(int key)
	{
		int i;
		// This shifts the history left one place and appends the new key at the end, so the last
		// slot always holds the newest key.
		for (i = 0; i < keyHistory.length - 1; i++)
		{
			keyHistory[i] = keyHistory[i + 1];
		}
		keyHistory[i] = key;
		switch (keyPhase)
		{
			case 0:
				for (int cheatIndex = 0; cheatIndex < cheatCodes.length; cheatIndex++)
				{
					int matched;
					// The code matches only when its keys are the newest entries of keyHistory,
					// compared oldest first. A code longer than keyHistory (11 keys) would index
					// below zero, so every code must be at most 11 keys long.
					for (matched = 0; matched < cheatCodes[cheatIndex].length && cheatCodes[cheatIndex][matched] == keyHistory[keyHistory.length - cheatCodes[cheatIndex].length + matched]; matched++);
					if (matched == cheatCodes[cheatIndex].length)
					{
						keyHintShown = 1;
						switch (laneIndices[cheatIndex])
						{
							case 0:
								toggleCheat = !toggleCheat;
								break;
							case 1:
								keyPhase = 1;
								break;
							case 2:
								keyPhase = 2;
								cheatEntryStep = 0;
								break;
							case 3:
								maxBonusCheat = true;
								break;
							case 4:
								canCapture = true;
								break;
							case 5:
								timeLeft = 1;
								break;
							case 6:
								skipCheat = true;
								keyHintShown = 0;
								enterState(3);
								break;
						}
					}
				}

				break;
			case 1:
				cheatDigit = -1;
				// Only the first seven digit characters count here, '0' to '6', because digitChars
				// has 10 entries and the loop stops 3 short. Any other key leaves cheatDigit at
				// -1.
				for (int j = 0; j < digitChars.length - 3; j++)
				{
					if (digitChars[j] == keyHistory[keyHistory.length - 1])
					{
						cheatDigit = j;
						break;
					}
				}

				keyPhase = 0;
				break;
			case 2:
				int digit = -1;
				for (int j = 0; j < digitChars.length; j++)
				{
					if (digitChars[j] == keyHistory[keyHistory.length - 1])
					{
						digit = j;
					}
				}

				// Level entry takes two digits. The first must be 0 or 1, making a tens value of 0
				// or 10. The second gives levels 1–9 after a 0, or 10–16 after a 1 when it is 0–6.
				// startLevel gets the level minus one, so indexes 0–15.
				switch (cheatEntryStep)
				{
					case 0:
						if (digit < 2)
						{
							cheatLevel = digit * 10;
							cheatEntryStep = 1;
						} 
						else
						{
							cheatLevel = -1;
							keyPhase = 0;
						}
						break;
					case 1:
						if (cheatLevel == 0 && digit > 0)
						{
							cheatLevel = digit;
							startLevel(cheatLevel - 1);
							needsRedraw = true;
						} 
						else if (cheatLevel > 0 && digit < 7)
						{
							cheatLevel = cheatLevel + digit;
							startLevel(cheatLevel - 1);
							needsRedraw = true;
						} 
						else
						{
							cheatLevel = -1;
						}
						keyPhase = 0;
						break;
				}
				break;
		}
	}

	public static void onKeyPressed(int key)
	{
		// Keys go into the cheat history before the clock and redraw checks, so codes register
		// even while the game ignores the press.
		handleKeyCode(key);
		if (clock < 0)
		{
			return;
		}
		// A level chosen by cheat sets needsRedraw. That key press is consumed here and does not
		// also act in the current state.
		if (needsRedraw)
		{
			needsRedraw = false;
			return;
		}
		switch (state)
		{
			case 0:
				if (InputState.isPressed(key))
				{
					enterState(1);
					return;
				}
				break;
			case 1:
				if (mode2 > 1)
				{
					return;
				}
				if (InputState.isPressed(key) && !autoPlay && mode2 == 0)
				{
					autoPlay = true;
				}
				break;
			case 2:
				if (InputState.isPressed(key) && bonusState == 2)
				{
					addScore(bonusCount);
					// The counter is a byte read as unsigned, so it wraps after 255. saveData[1]
					// is set at counts 10, 20 … 250 and again after each wrap.
					saveData[0]++;
					if ((saveData[0] & 255) % 10 == 0)
					{
						saveData[1] = 1;
					}
					saveProgress();
					// Level 15 is the last index that startLevel is given here. Finishing it goes
					// to state 7 instead of a next level.
					if (currentLevel == 15)
					{
						enterState(7);
						return;
					}
					startLevel(currentLevel + 1);
					return;
				}
				break;
			case 3:
				// Any key in this state clears the pending flag, even a key that is not treated as
				// a press.
				clearPending();
				if (InputState.isPressed(key))
				{
					releaseResources();
				}
				break;
			case 4:
				if (InputState.isPressed(key))
				{
					bossCount = 0;
					// Exiting takes two presses. The first jumps bossPhase to 2, and only a press
					// at phase 2 or later restarts from level 0.
					if (bossPhase < 2)
					{
						bossPhase = 2;
						return;
					}
					clearPending();
					startLevel(0);
					return;
				}
				break;
			case 5:
				if (InputState.isPressed(key))
				{
					outroTimer = 0;
					// This works like the boss screen. The first press skips to page 2, and the
					// next one moves to state 6.
					if (outroPage < 2)
					{
						outroPage = 2;
						return;
					}
					clearPending();
					enterState(6);
					return;
				}
				break;
			case 6:
				if (InputState.isPressed(key))
				{
					releaseResources();
					return;
				}
				break;
			case 7:
				if (InputState.isPressed(key))
				{
					addScore(2000000);
					enterState(5);
				}
				break;
		}
	}

	public static void update()
	{
		if (clock < 0)
		{
			if (idleFrames > 0)
			{
				layoutScreen();
			}
			return;
		}
		// A negative score means a level is pending from startLevel. beginLevel runs only once
		// idleFrames is positive, and it sets score back to 1 at its end.
		if (score < 0)
		{
			if (idleFrames > 0)
			{
				beginLevel();
			}
			return;
		}
		tick++;
		System.currentTimeMillis();
		switch (state)
		{
			case 1:
				if (endPhase < 0)
				{
					if (fillPercent > 79)
					{
						startLevelEnd();
						return;
					}
					updateState();
					updateItems();
					if (!finished && mode2 < 2)
					{
						int keyBits;
						// Only one direction is taken per frame. If several direction bits are
						// held, the earlier test in this chain wins.
						if (((keyBits = InputState.pressedKeys) & 0x81) > 0)
						{
							movePlayer(0);
						}
						else if ((keyBits & 0x808) > 0)
						{
							movePlayer(1);
						}
						else if ((keyBits & 0x2002) > 0)
						{
							movePlayer(2);
						}
						else if ((keyBits & 0x204) > 0)
						{
							movePlayer(3);
						}
						updatePlayer();
						updateBullets();
						updateSprites();
						if (enemyCount > 0)
						{
							updateTimers();
						}
						if (pathActive)
						{
							updatePath();
						}
					}
					// Each time hoverY passes 20, hoverX advances one step. Once hoverX reaches 6,
					// the timer is forced to zero and the alarm starts.
					if (hoverX >= 0 && hoverY > 20)
					{
						if (hoverX == 6)
						{
							hoverX = -1;
							hoverY = -1;
							timeLeft = 0;
							alarmActive = true;
							return;
						}
						hoverX++;
						if (hoverX > 2)
						{
							finished = false;
						}
						hoverY = 0;
						return;
					}
					break;
				}
				switch (endPhase)
				{
					case 0:
						if (activeUnits > 0)
						{
							int spare = 0;
							for (int unit = 0; unit < bulletFlags.length; unit++)
							{
								if ((bulletFlags[unit] & 1) != 0 && (bulletFlags[unit] >> 8 & 0xF) == 0)
								{
									enemyStates[unit] = 0;
									setUnitState(unit, 1);
								}
							}

						}
						endPhase = 1;
						break;
					case 1:
						break;
					case 2:
						if (burstStep > 32)
						{
							resetEnemies();
							endPhase = 3;
							pauseTimer = 0;
							return;
						}
						// burstStep runs 0 to 32 and is mapped linearly onto the boss part's
						// frames. For example, 9 frames at step 16 gives 8*16/32 = 4, which is
						// then multiplied by probeStride.
						int trailIndex = probeStride[columnCount] * ((bossPartFrameCount[columnCount] - 1) * burstStep / 32);
						// The jitter is centred on the trail point. For an effect size e it ranges
						// from -e/2 to e-1-e/2. bossEffect must be positive or the modulo fails.
						int jitterX = Math.abs(random.nextInt()) % bossEffect[columnCount] - bossEffect[columnCount] / 2;
						int jitterY = Math.abs(random.nextInt()) % bossEffect[columnCount] - bossEffect[columnCount] / 2;
						spawnItem(trailX[0 * 24 + trailIndex] + jitterX, trailY[0 * 24 + trailIndex] + jitterY, 0, 0);
						burstStep++;
						return;
					case 3:
						if (pauseTimer > 60)
						{
							endPhase = -1;
							pauseTimer = -1;
							enterState(2);
							return;
						}
						updateItems();
						// While the end pause runs, items keep spawning at random points inside
						// the 116x140 field.
						spawnItem(Math.abs(random.nextInt()) % 116, Math.abs(random.nextInt()) % 140, 0, 0);
						return;
					default:
						return;
				}
				// The burst starts only after every unit has finished. Until then, bullets and
				// items keep updating.
				if (activeUnits == 0)
				{
					resetEnemies();
					endPhase = 2;
					pauseTimer = 0;
					burstStep = 0;
					break;
				}
				updateBullets();
				updateItems();
				break;
			case 0:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				break;
			case 2:
				if (bonusState == 0 && bonusFrames > 20)
				{
					if (fillPercent >= 80 && !canCapture)
					{
						if (completionMode == 1 || maxBonusCheat)
						{
							bonusCount = 1000000;
							bonusState = 2;
						}
						else
						{
							// Fill of 80–98% maps to table indexes 0–18. At 99% or more, the index
							// is 19 plus overflowPercent, so bonusTable needs at least 20 entries
							// beyond the highest overflow.
							if (fillPercent < 99)
							{
								bonusIndex = fillPercent - 80;
							}
							else
							{
								bonusIndex = 4 * 5 - 1 + overflowPercent;
							}
							bonusCount = bonusTable[bonusIndex];
							bonusCountdown = 24;
							bonusState = 2;
						}
					}
					else
					{
						bonusCount = 100000;
						bonusState = 2;
					}
				}
				if (bonusState == 1 && bonusFrames > 0)
				{
					bonusCountdown--;
					// The countdown falls one step per frame. The state returns to 2 once it
					// passes below bonusIndex, and it is then clamped to at most 24.
					if (bonusCountdown < bonusIndex)
					{
						bonusState = 2;
						bonusCountdown = bonusIndex > 24 ? 24 : bonusIndex;
					}
					bonusFrames = 0;
				}
				break;
		}
	}

	private static void startLevelEnd()
	{
		endPhase = 0;
		pauseTimer = 0;
	}

	static
	{
		flags = 0;
		// State -1 means enterState has not been called yet, so no case in update or onKeyPressed
		// matches.
		GameAssets.state = -1;
		needsRedraw = false;
		random = null;
		tick = 0;
		clock = 0;
		score = 0;
		idleFrames = 0;
		buttonMap = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8 };
		buttonSequence = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8 };
		originX = 0;
		originY = 0;
		boardX = 0;
		currentLevel = 0;
		selectedIndex = -1;
		hitCount = 0;
		clearPowerupFlags = 0;
		drawBulletRows = 0;
		comboCount = 0;
		ammoLeft = 0;
		bombsLeft = 0;
		contentTop = 0;
		flashTimer = 0;
		bonusTimer = 0;
		animFrame = 0;
		buttonWidth = 0;
		buttonHeight = 0;
		bossCount = 0;
		bossPhase = 0;
		outroTimer = 0;
		outroPage = 0;
		bonusState = 0;
		bonusFrames = 0;
		bonusCount = 0;
		bonusIndex = 0;
		bonusCountdown = 0;
		digitChars = new byte[] { (byte)'0', (byte)'1', (byte)'2', (byte)'3', (byte)'4', (byte)'5', (byte)'6', (byte)'7', (byte)'8', (byte)'9' };
		keyHistory = new int[11];
		laneIndices = null;
		canCapture = false;
		maxBonusCheat = false;
		skipCheat = false;
		toggleCheat = false;
		cheatEntryStep = 0;
		spriteX = null;
		spriteY = null;
		spriteFlags = null;
		spriteAttrs = null;
		spriteStates = null;
		playerX = 0;
		playerY = 0;
		timeLeft = 0;
		bonusLevel = 0;
		mode2 = 0;
		stageTicks = 0;
		actionMask = 0;
		hitTicks = 0;
		actionTimer = 0;
		comboTicks = 0;
		spawnTicks = 0;
		completionMode = 0;
		bounceCount = 0;
		alarmActive = false;
		enemyType = 0;
		activeUnits = 0;
		enemySpread = 0;
		bulletFlags = null;
		enemyStates = null;
		enemyFrames = null;
		enemyOrder = null;
		enemyQueueHead = 0;
		enemyQueueTail = 0;
		enemyQueueSize = 0;
		columnCount = 0;
		trailX = null;
		trailY = null;
		shotSpeeds = null;
		probeStride = null;
		bossType = 0;
		trailStart = 0;
		moveDelay = 0;
		bossPartFrameCount = null;
		bossEffect = null;
		bulletType = 0;
		hazardSpeed = 0;
		shotHead = 0;
		shotTail = 0;
		hazardData = null;
		activeCount = 0;
		chipFlags = null;
		freeSlots = null;
		chipHead = 0;
		chipTail = 0;
		chipCount = 0;
		laserPoints = null;
		livesLeft = 0;
		powerupSet = 0;
		enemyCount = 0;
		positions = null;
		effectFlags = null;
		enemyPath = null;
		cameraBounds = null;
		boundsRect = null;
		effectAges = null;
		pathLength = 0;
		backBuffer = null;
		graphics = null;
		background = null;
		iconImage = null;
		digitSprite = null;
		palette = null;
		autoPlay = false;
		finished = false;
		filledArea = 0;
		bossHpBudget = 0;
		fillPercent = 0;
		overflowPercent = 0;
		countA = 0;
		bestScore = 0;
		bonusTable = null;
		hoverX = -1;
		hoverY = -1;
		endPhase = -1;
		pauseTimer = -1;
		burstStep = 0;
		pendingLevel = 0;
		pendingFlag = 0;
		saveData = null;
		// These are paired offsets for up to 7 units, and the two tables must stay the same
		// length.
		offsetXTable = new int[] { 0, 8, 4, -4, -8, -4, 4 };
		offsetTable = new int[] { 0, 0, 8, 8, 0, -8, -8 };
	}
}
