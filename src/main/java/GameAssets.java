/*
 * Runs an area-claiming game on a 116 by 140 field. The player moves along the outline of the
 * unclaimed area and draws a path into it; closing the path claims the part that does not hold the
 * boss, while the boss, units and shots move, bounce and collide. All state lives in static fields
 * shared by every method. The public methods update, render, onKeyPressed and the menu and help
 * methods are the entry points; enterState switches screens and setPhase switches what the player
 * is doing. initGame builds the tables and pools and must run before layout, while resetState and
 * startLevel only raise flags: render paints a wait message and counts idleFrames, and the next
 * update runs layoutScreen or beginLevel, which loads the level data. Many timers advance inside
 * the draw methods (stageModeTimer, phaseTimer, clearTick, bannerTick and the unit, item, shot and
 * box ages), so game timing depends on render running once per update.
 */
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every member is static, so one game exists per class loader, and its fields carry over between
 * levels and runs; releaseResources drops the images but keeps the tables built by initGame.
 */
public final class GameAssets
{
	// Virtual screen dimensions
	private static final int SCREEN_WIDTH = 116;
	/**
	 * All play coordinates, packed points and hit boxes use this 116 by 140 field. Drawing adds
	 * originX and originY, which centre it on the real screen. The back buffer is one pixel larger
	 * each way, so the right and bottom edges at x 116 and y 140 fit inside it.
	 */
	private static final int SCREEN_HEIGHT = 140;

	/**
	 * Sound ids are loaded through soundPlayer, while playing and stopping go through Display.
	 */
	private static SoundPlayer soundPlayer;
	private static ScreenState screenState;
	/**
	 * Time in milliseconds when playSoundEffect last started an effect; any effect requested less
	 * than 500 ms later is dropped.
	 */
	private static long lastSoundTime;
	/**
	 * The help screen appends, lays out, scrolls and paints its text through frame, which is taken
	 * from Display in initGame.
	 */
	private static GameFrame frame;
	// Actual screen dimensions
	private static int screenWidth = 0;
	/**
	 * Real screen size from setScreenSize. layoutScreen centres the field in it, and render clears
	 * this whole area on each frame.
	 */
	private static int screenHeight = 0;
	/**
	 * Current screen: 0 round card, 1 play, 2 round results, 3 the screen shown when lives drop
	 * below zero, 4 intro, 5 outro, 6 ending text, 7 final bonus. After the static initializer,
	 * only enterState assigns it.
	 */
	private static int state = -1;
	/**
	 * enterState and resumeGame set this flag and render clears it at the end of each frame.
	 * States that paint their fixed text only on the first frame therefore repaint it after a
	 * switch or a resume.
	 */
	private static boolean firstFrame = false;
	/**
	 * Set when a typed level starts a new level, so that onKeyPressed swallows the next press
	 * instead of letting it act on the new screen.
	 */
	private static boolean ignoreNextKey = false;
	/**
	 * Created at the end of initGame. Background tiles, random bounces, burst and clear items and
	 * box action picks all draw from it.
	 */
	private static Random random = null;
	/**
	 * Counted once per update while a screen runs, but not during layout or level loading.
	 * Blinking, colour cycling, aim intervals and fire rate are all timed from it.
	 */
	private static int tick = 0;
	// Frame loops per second
	public static int targetFps = 60;
	/**
	 * Set to -1 by resetState and to 1 at the end of layoutScreen. While it is negative, update
	 * and onKeyPressed do nothing further and render shows only the wait message.
	 */
	public static int layoutState = 0;
	/**
	 * Set to -1 by startLevel and back to 1 at the end of beginLevel. While it is negative, play
	 * is suspended in the same way as for layoutState.
	 */
	public static int levelLoadState = 0;
	/**
	 * Counts frames that render has painted while a layout or level load waits. update starts that
	 * work only once the count is positive, so the wait message is on screen first.
	 */
	public static int idleFrames = 0;
	/**
	 * Identity tables indexed by level bytes, so those bytes must lie between 0 and 8.
	 */
	private static int imageIndexMap[] = {0, 1, 2, 3, 4, 5, 6, 7, 8};
	private static int typeIndexMap[] = {0, 1, 2, 3, 4, 5, 6, 7, 8};
	/**
	 * Top-left corner of the field on the real screen, set by layoutScreen. Every draw call adds
	 * it to field coordinates.
	 */
	private static int originX = 0;
	private static int originY = 0;
	/**
	 * Level at which the run began, or -1 once a cheat acts. Only a run whose value is 0 reaches
	 * the final bonus screen (state 7); any other value goes straight to the outro.
	 */
	private static int runStartLevel = 0;
	/**
	 * Index 0 to 15 of the level being played. Screens show it plus one, and index 15 is treated
	 * as the last level.
	 */
	private static int currentLevel = 0;
	/**
	 * Last level whose files were loaded. It starts at -1 and releaseResources resets it to -1,
	 * because the images are dropped there.
	 */
	private static int loadedLevel = -1;
	/**
	 * Digit font tables from /_font.dat. Each font has 10 glyphs, so font f uses entries 10f to
	 * 10f + 9 of fontGlyphX and fontGlyphWidths; fontOffsets and fontCellHeights hold one value
	 * per font.
	 */
	private static int fontGlyphX[] = null;
	/**
	 * Per-font source y of the digit row in spriteSheet, which drawDigits subtracts when placing
	 * the sheet.
	 */
	private static int fontOffsets[] = null;
	private static int fontGlyphWidths[] = null;
	private static int fontCellHeights[] = null;
	/**
	 * Colours for the path, the cursor dot and the blinking texts. The index advances one entry
	 * every two ticks.
	 */
	private static int cycleColors[] = null;
	/**
	 * HUD anchor positions, set by layoutScreen: points and best score sit above the field, time,
	 * percentage and lives below it.
	 */
	private static int pointsX = 0;
	private static int pointsY = 0;
	private static int bestX = 0;
	private static int bestY = 0;
	private static int timeX = 0;
	private static int timeY = 0;
	private static int percentX = 0;
	private static int percentY = 0;
	private static int livesX = 0;
	private static int livesY = 0;
	/**
	 * Minimum widths passed to drawDigits. A shorter number is moved right so that it ends at the
	 * same place.
	 */
	private static int pointsWidth = 0;
	private static int bestWidth = 0;
	private static int timeWidth = 0;
	private static int percentWidth = 0;
	private static int livesWidth = 0;
	/**
	 * Intro progress. introStep runs 0 (type the text), 1 (hold for 30 ticks), 2 (sprite jump over
	 * frames 0 to 20, two ticks each) and 3 (wait 10 ticks, then start level 0).
	 */
	private static int introTick = 0;
	private static int introStep = 0;
	/**
	 * Intro sprite clips, six values each (source x, source y, anchor x, anchor y, width, height),
	 * read from /_intro.dat.
	 */
	private static int introFrames[] = null;
	/**
	 * Start point, end point and arc shape of the intro sprite's jump, all set by
	 * loadIntroSequence.
	 */
	private static int introStartX = 0;
	private static int introStartY = 0;
	private static int introTargetX = 0;
	private static int introTargetY = 0;
	private static int arcPeakFrame = 0;
	private static int arcHeight = 0;
	private static int arcSpread = 0;
	/**
	 * Movement of the jump per frame in thousandths of a pixel, so that frame 20 arrives at the
	 * full distance.
	 */
	private static int introSpeedX = 0;
	private static int introSpeedY = 0;
	/**
	 * Outro progress. outroStep runs 0 to 5, and each step ends on its own tick count or position.
	 */
	private static int outroTick = 0;
	private static int outroStep = 0;
	/**
	 * Clip tables from /_extro.dat, six values per frame. extroFrames animates the walking figure;
	 * extroBoxFrames holds the frames played around the credits box in step 3.
	 */
	private static int extroFrames[] = null;
	private static int extroBoxFrames[] = null;
	/**
	 * Positions of the moving figure (extroLeft, extroTop) and of the 45 by 17 credits box
	 * (creditsX, creditsY), with the points where each stops.
	 */
	private static int extroLeft;
	private static int extroTop;
	private static int creditsX;
	private static int creditsY;
	private static int extroTargetX;
	private static int creditsTargetY;
	/**
	 * Ending text progress for drawScrollEnd: step 0 types the text, step 1 holds for 51 frames
	 * and then releases everything.
	 */
	private static int endingStep = 0;
	private static int endingTick = 0;
	/**
	 * Tile grid size computed by drawBackgroundTiles.
	 */
	private static int tileColumns = 0;
	private static int tileRows = 0;
	/**
	 * Typewriter state. textPos is the last character shown and textLine the last line reached;
	 * initTextLayout resets both.
	 */
	private static int textPos = 0;
	private static int textLine = 0;
	private static int textX = 0;
	private static int textY = 0;
	private static int textWidth = 0;
	private static int textHeight = 0;
	/**
	 * Derived from the text box size, at 9 pixels per line and 6 pixels per character.
	 */
	private static int linesPerPage = 0;
	private static int charsPerLine = 0;
	/**
	 * Results screen state: 0 while the bonus is being decided, 2 once the bonus is shown and fire
	 * is accepted.
	 */
	private static int bonusState = 0;
	/**
	 * Frames rendered on the results screen. The bonus is chosen once this count passes 20.
	 */
	private static int bonusFrames = 0;
	/**
	 * Points that the fire press on the results screen adds.
	 */
	private static int bonusCount = 0;
	/**
	 * Row of bonusTable used for the payout, or -1 before a row is chosen.
	 */
	private static int bonusIndex = 0;
	private static int bonusCountdown = 0;
	/**
	 * Banner clips from /_misc.dat, four values each: source x, source y, width and height in
	 * spriteSheet.
	 */
	private static int bannerFrames[] = null;
	private static boolean soundBlocked = false;
	/**
	 * Music ids for the intro and outro. resolveSoundId loads each on first use; -1 means not yet
	 * loaded.
	 */
	private static int introTrackId = -1;
	private static int extroTrackId = -1;
	/**
	 * Effect ids loaded by loadSoundIds. playSoundEffect skips any id below 0.
	 */
	private static int jinSoundId1 = -1;
	private static int jinSoundId2 = -1;
	private static int endEffectId = -1;
	private static int extraLifeEffectId = -1;
	private static int deathEffectId = -1;
	private static int seSoundId8 = -1;
	private static int playStartEffectId = -1;
	private static int landEffectId = -1;
	private static int bannerEffectId = -1;
	private static int seSoundId29 = -1;
	/**
	 * Key code sequences compared with the newest entries of keyHistory. The row index picks
	 * cheatActions[row]. The longest row has 11 entries, the length of keyHistory.
	 */
	private static final byte cheatCodes[][] = {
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
	 * Character codes of the digits 0 to 9, compared with key codes; the index of a match is the
	 * digit's value.
	 */
	private static final byte digitChars[];
	/**
	 * The last 11 key codes, newest at index 10, shifted on every press by handleKeyCode.
	 */
	private static int keyHistory[] = new int[11];
	/**
	 * Maps a matched cheatCodes row to the effect that handleKeyCode runs. initGame fills it with
	 * 0 to 6 in order.
	 */
	private static int cheatActions[] = null;
	/**
	 * Becomes 1 when a cheat acts in this run. beginLevel then sets runStartLevel to -1, and
	 * releaseResources records a score of 0. layoutScreen clears it when a new run starts.
	 */
	private static int cheatUsed;
	/**
	 * Key mode: 0 matches sequences, 1 waits for one action digit, 2 reads a two-digit level
	 * number.
	 */
	private static int keyPhase;
	/**
	 * Action (0 to 6) that the next opened box runs instead of a random one, or -1 when none is
	 * set.
	 */
	private static int cheatDigit;
	/**
	 * Level number being typed: the tens after the first digit, then the full 1-based level.
	 */
	private static int cheatLevel;
	/**
	 * Cheat flags that last one level and are cleared by beginLevel. With the flat flag the bonus
	 * is 100000, with the max flag it is 1000000; infinite lives stops the life loss, and
	 * skipCheat changes the score that is recorded.
	 */
	private static boolean flatBonusCheat = false;
	private static boolean maxBonusCheat = false;
	private static boolean skipCheat = false;
	private static boolean infiniteLivesCheat = false;
	/**
	 * Which of the two level digits keyPhase 2 expects next.
	 */
	private static int cheatEntryStep = 0;
	/**
	 * Speed accumulator per sprite slot, in tenths of a step. Each full 10 becomes one movement
	 * step, and the remainder carries over.
	 */
	private static int spriteSubSteps[] = null;
	/**
	 * Fractional position per slot in thousandths of a pixel, carried from step to step so that
	 * slanted headings average out to their true direction.
	 */
	private static int spriteFracX[] = null;
	private static int spriteFracY[] = null;
	/**
	 * Positions by slot: 0 is the boss head, 1 to 10 are units and 11 to 40 are shots. kindTable
	 * holds the bases 0, 1 and 11.
	 */
	private static int spriteX[] = null;
	private static int spriteY[] = null;
	/**
	 * Per slot: bit 0 active, bits 12 to 15 heading, bits 16 to 19 turn step, bits 20 and up turn
	 * count. By sineTable, heading 0 moves up, 4 right, 8 down and 12 left.
	 */
	private static int spriteFlags[] = null;
	/**
	 * Motion words by motion kind: 0 boss, 1 units, 2 to 4 shots of kinds 0 to 2. moveSprite reads
	 * the speed from bits 24 and up, the collision mask from bits 16 to 23, the turn interval from
	 * 12 to 15, the turn limit from 8 to 11 and the aim interval from 4 to 7.
	 */
	private static int spriteAttrs[] = null;
	/**
	 * Behaviour bits by motion kind: 1 and 2 aim at the player in playerPhase 0 and 1, 4 turns
	 * homing shots back to the boss, 8 turns at fixed intervals, 16 takes the speed from
	 * speedTable and bounces at random.
	 */
	private static int spriteBehaviors[] = null;
	/**
	 * Player position in field pixels. Every step moves 2 pixels along dirDx and dirDy.
	 */
	private static int playerX = 0;
	private static int playerY = 0;
	/**
	 * Round timer shown in the HUD. updatePhase decrements it every fourth tick in playerPhase 0.
	 */
	private static int timeLeft = 0;
	/**
	 * Remaining extra attempts, capped at 9. A count below 0 after a death shows state 3.
	 */
	private static int lives = 0;
	/**
	 * 0 on the outline, 1 drawing a path, 2 dying (particle ring), 3 entry animation. Changed
	 * through setPhase.
	 */
	private static int playerPhase = 0;
	/**
	 * Movement accumulator in thousandths of a step; see movePlayer.
	 */
	private static int moveAccumulator = 0;
	/**
	 * Direction index 0 to 3 into dirDx and dirDy; facing * 4 is the matching heading out of 16.
	 */
	private static int facing = 0;
	/**
	 * Index of the outline segment the player stands on. The segment's start point belongs to it
	 * and its end point belongs to the next segment.
	 */
	private static int borderSegment = 0;
	/**
	 * Bit n is set while box action n runs: 1 extra step, 2 freeze enemies, 4 stop the timer, 8
	 * single shot, 16 triple shot, 32 extra life, 64 destroy units.
	 */
	private static int actionMask = 0;
	/**
	 * Ticks spent in the current playerPhase. drawPlayer advances it, and updatePhase compares it
	 * with phaseLengths.
	 */
	private static int phaseTimer = 0;
	/**
	 * Tick value that must be passed before the player's next shot fires.
	 */
	private static int actionTimer = 0;
	/**
	 * Entry animation state for playerPhase 3. animStep runs 0 to 2; animValue packs x in its high
	 * half and y in its low half.
	 */
	private static int animStep = 0;
	private static int animValue = 0;
	private static int counterAT = 0;
	/**
	 * 1 when the round ended by destroying the boss; that selects the top bonus.
	 */
	private static int completionMode = 0;
	/**
	 * Pixels of path drawn since the last payment. Every 5 pixels pay 10 points.
	 */
	private static int drawDistance = 0;
	/**
	 * Set after the time-out banners. The outline turns red and the player can be hit even while
	 * on the outline.
	 */
	private static boolean alarmActive = false;
	/**
	 * Death ring: 16 points with 3 history slots each (48 entries), plus a fractional motion value
	 * for each point.
	 */
	private static int particleX[] = null;
	private static int particleY[] = null;
	private static int particleFracX[] = null;
	private static int particleFracY[] = null;
	/**
	 * Player tables from /_player.dat. cursorFrames has 4 values per facing; playerBox is x
	 * offset, y offset, width and height; arrowFrames has 6 values per frame; impactFrames has 4
	 * values per frame; phaseLengths has one entry per playerPhase, 0 meaning no limit.
	 */
	private static int cursorFrames[] = null;
	private static int playerBox[] = null;
	private static int arrowFrames[] = null;
	private static int impactFrames[] = null;
	private static int phaseLengths[] = null;
	private static int unusedTableA[] = null;
	private static int unusedTableB[] = null;
	/**
	 * Unit graphics set for the level. A value of 7 means no units at the start and units that die
	 * after their fifth bounce.
	 */
	private static int enemyType = 0;
	/**
	 * Number of live unit slots, which is also the next slot spawnEnemy fills.
	 */
	private static int activeUnits = 0;
	/**
	 * Unit slot count from the level file. It sizes every per-unit array and must stay within the
	 * 10 unit sprite slots.
	 */
	private static int maxUnits = 0;
	/**
	 * Per unit: bit 0 live, bits 8 to 11 state (0 moving, 1 hit, 2 scoring).
	 */
	private static int unitFlags[] = null;
	/**
	 * Ticks spent in the unit's current state, advanced by drawUnits.
	 */
	private static int unitAges[] = null;
	/**
	 * Points paid when the unit reaches state 2. A value of 0 removes the unit without paying.
	 */
	private static int unitScores[] = null;
	/**
	 * Unit animation from /enemy<N>.dat: unitPartsPerFrame clip indexes per frame (-1 for an empty
	 * part) and clips of 6 values each.
	 */
	private static int unitFrameParts[] = null;
	private static int unitClips[] = null;
	private static int unitPartsPerFrame = 0;
	private static int unitVariantCount = 0;
	private static int unitFrameCount = 0;
	private static int unitFrameDelay = 0;
	/**
	 * Item pool of 30 slots, each with a packed position x << 16 | y, flags (bit 0 live, bits 8 to
	 * 11 kind, bits 16 and up a value), an age, and an index in a ring of free slots.
	 */
	private static int itemPositions[] = null;
	private static int itemFlags[] = null;
	private static int itemAges[] = null;
	private static int freeItemSlots[] = null;
	/**
	 * itemHead is where the next free index is taken and itemTail where a freed index is returned;
	 * itemCount is the number taken.
	 */
	private static int itemHead = 0;
	private static int itemTail = 0;
	private static int itemCount = 0;
	/**
	 * Lifetime per item kind in ticks. An item with a lifetime of 0 stays until a reset.
	 */
	private static int itemLifetimes[] = null;
	/**
	 * For each item kind, the index in particleAnimData of its frame count, which is followed by 6
	 * values per frame.
	 */
	private static int particleAnimOffsets[] = null;
	private static int particleAnimData[] = null;
	/**
	 * Current boss size, 0 to bossPartCount - 1. It selects the boss's box, part count, animations
	 * and trail spacing.
	 */
	private static int bossSize = 0;
	/**
	 * Per size, the clearance above which the boss may shrink. The next size's value is the one
	 * that clearance must fall below for the boss to grow.
	 */
	private static int clearanceThresholds[] = null;
	/**
	 * Pixels the boss travels between checks on whether to change size.
	 */
	private static int patrolDistanceLimit = 51;
	private static int patrolDistance = 0;
	/**
	 * Counts consecutive checks: upward toward shrinking, downward toward growing.
	 */
	private static int backtrackCounter = 0;
	/**
	 * Smallest free span around the boss, set by measureClearance.
	 */
	private static int clearance = 0;
	/**
	 * History of the boss head's positions and headings, 96 entries. The parts are drawn and
	 * tested at every trailStride[bossSize]-th entry.
	 */
	private static int trailX[] = null;
	private static int trailY[] = null;
	private static int trailHeadings[] = null;
	/**
	 * Per boss size, the trail spacing between neighbouring parts.
	 */
	private static int trailStride[] = null;
	/**
	 * Boss behaviour mode 0 to 5. setStageMode changes it once stageModeTimer passes
	 * bossTimes[mode].
	 */
	private static int stageMode = 0;
	/**
	 * Boss type from the level file. Several modes behave differently for particular types.
	 */
	private static int bossType = 0;
	/**
	 * Ticks spent in the current mode, advanced by drawBoss.
	 */
	private static int stageModeTimer = 0;
	/**
	 * Ticks since the current burst was fired.
	 */
	private static int waveTimer = 0;
	/**
	 * Boss health, set to 100 for each level. Each player shot of kind 2 that hits takes 30.
	 */
	private static int hitPoints = 0;
	/**
	 * Ticks per mode, 6 entries. A value of -1 never times out, and a value of 0 makes
	 * setStageMode skip that mode.
	 */
	private static int bossTimes[] = null;
	/**
	 * When set, units are drawn over shots instead of under them.
	 */
	private static boolean unitsOnTop = false;
	/**
	 * Ticks per boss animation frame, at least 1.
	 */
	private static int actionFrameDelay = 0;
	/**
	 * Number of boss sizes in the loaded boss data.
	 */
	private static int bossPartCount = 0;
	/**
	 * Boss animation tables from /boss<N>.dat, indexed through the per-size bases actorLayerBase,
	 * actorAnimBase, actorPartBase and actorClipBase.
	 */
	private static int actorLayerBase[] = null;
	private static int layerIds[] = null;
	private static int actorLayerCounts[] = null;
	private static int actorImageIds[] = null;
	private static int actionAnimIds[] = null;
	private static int actorAnimCounts[] = null;
	private static int actorAnimBase[] = null;
	private static int animPartOffsets[] = null;
	private static int animModes[] = null;
	private static int animPartCounts[] = null;
	private static int animFrameCounts[] = null;
	private static int actorPartBase[] = null;
	private static int partFrames[] = null;
	private static int actorClipBase[] = null;
	private static int partClips[] = null;
	/**
	 * Per boss size, the spread of the item positions in clear step 2.
	 */
	private static int bossEffect[] = null;
	/**
	 * Number of ints used in partClips by the loaded boss.
	 */
	private static int bossPatternLength = 0;
	/**
	 * Shot graphics set. With bulletType 2 the boss waits for its own shots to leave before
	 * entering mode 4.
	 */
	private static int bulletType = 0;
	/**
	 * homingTimer is reset to homingDelay at each burst and counts down on aim ticks. Shots home
	 * on the player once it is negative.
	 */
	private static int homingDelay = 0;
	private static int homingTimer = 0;
	/**
	 * Attack progress in mode 3: the current wave and burst (-1 means pick the next one), the next
	 * indexes to use, and the heading the burst aims around.
	 */
	private static int waveIndex = 0;
	private static int burstIndex = 0;
	private static int nextWave = 0;
	private static int nextBurst = 0;
	private static int aimDirection = 0;
	/**
	 * Attack table from the level file; its layout is described in loadLevel.
	 */
	private static int hazardData[] = null;
	/**
	 * Live boss shots (kind 0), counted only while bulletType is 2.
	 */
	private static int activeCount = 0;
	/**
	 * Speed per heading in tenths of a step, used for sprites whose behaviour has bit 16 set.
	 */
	private static int speedTable[] = null;
	/**
	 * Headings chosen at random on bounces with behaviour bit 16. The first half serves one side
	 * and the second half the other.
	 */
	private static int randomDirs[] = null;
	/**
	 * Bounces per unit since it spawned.
	 */
	private static int unitBounceCount[] = null;
	/**
	 * Hit boxes of 4 ints each (x offset, y offset, width, height): boss sizes at 0 to 23, units
	 * at 24, shots from 28 by row and column, further boxes at 68 and 72, and one at 76.
	 * getDataOffset picks the entry.
	 */
	private static int boxData[] = null;
	/**
	 * Shot pool of 30 slots: bit 0 live, bit 1 armed to return home, bits 8 to 11 kind (0 boss, 1
	 * and 2 player). chipTimers counts frames and freeSlots is a ring of free indexes.
	 */
	private static int chipFlags[] = null;
	private static int chipTimers[] = null;
	private static int freeSlots[] = null;
	private static int chipHead = 0;
	private static int chipTail = 0;
	private static int chipCount = 0;
	/**
	 * Boss shot animation: variant count, frame count, direction count, ticks per frame, and the
	 * mode (0 to 3) that picks the direction.
	 */
	private static int chipVariantCount = 0;
	private static int chipFrameCount = 0;
	private static int chipFrameDelay = 0;
	private static int chipDirectionCount = 0;
	private static int chipDirectionMode = 0;
	/**
	 * Boss shot clips of 6 values each, ordered by variant, then frame, then direction.
	 */
	private static int chipClips[] = null;
	/**
	 * Shot box grid size. Columns are chosen by heading and rows by boss size.
	 */
	private static int chipBoxColumns = 0;
	private static int chipBoxRows = 0;
	/**
	 * Player shot clips. Missiles have two clips, the second for vertical flight; flashes have two
	 * clips that alternate every tick.
	 */
	private static int missileClips[] = null;
	private static int flashClips[] = null;
	/**
	 * Outline of the unclaimed area, packed x << 16 | y and closed by repeating the first point.
	 * laserPointCount includes that repeated point.
	 */
	private static int laserPoints[] = null;
	private static int laserPointCount = 0;
	/**
	 * Frames left of the white outline flash after a claim.
	 */
	private static int outlineFlash = 0;
	/**
	 * Powerup file index for the level; a negative index means the level has no boxes.
	 */
	private static int powerupSet = 0;
	/**
	 * Number of boxes in the level.
	 */
	private static int powerupCount = 0;
	/**
	 * Per box: the packed centre, flags (bit 0 live, bit 1 blocked, bits 4 to 7 stage, 8 to 11
	 * state, 12 to 15 action), and a closed 5-point square outline.
	 */
	private static int powerupPositions[] = null;
	private static int effectFlags[] = null;
	private static int powerupOutlines[] = null;
	/**
	 * Box clip tables from /_powerups.dat, 6 values per clip.
	 */
	private static int highlightClips[] = null;
	private static int cellAnimClips[] = null;
	private static int groupClips[] = null;
	private static int cellClips[] = null;
	/**
	 * Box state machine: state s moves to nextEffectStates[s] once the box's age passes
	 * effectLimits[s].
	 */
	private static int nextEffectStates[] = null;
	/**
	 * Box bounds: x offset, y offset, width and height.
	 */
	private static int boundsRect[] = null;
	/**
	 * Actions drawn when a box opens. actionWeights[stage] sets how many leading entries can be
	 * drawn.
	 */
	private static int actionTable[] = null;
	private static int actionWeights[] = null;
	/**
	 * Ticks the box has spent in its current state, advanced by drawPowerupBoxes.
	 */
	private static int effectAges[] = null;
	/**
	 * Per action, the ticks it lasts once opened; 0 means it lasts until the round resets.
	 */
	private static int effectTimers[] = null;
	private static int effectLimits[] = null;
	/**
	 * Points of the path being drawn, packed like the outline. The slot after the last point is
	 * overwritten with the player position whenever the live end is needed.
	 */
	private static int path[] = null;
	private static int pathLength = 0;
	/**
	 * Outline segment where the path ended, recorded by the move that closed it.
	 */
	private static int closingSegment = 0;
	/**
	 * Spark burning along the path. burnTrail holds its head and 5 trailing positions; burnSegment
	 * and burnDirection track the path segment it is on; burnSteps counts moves and is negative
	 * while the start is delayed.
	 */
	private static int burnTrail[] = null;
	private static int burnSegment;
	private static int burnDirection;
	private static int burnSteps;
	/**
	 * Set while a spark burns along the path. The path closing, the player returning to the
	 * outline or the player dying clears it.
	 */
	private static boolean pathBurning;
	private static int sparkleClips[] = null;
	/**
	 * Field image: the level picture with claimed areas filled in, built by loadLevel and
	 * rebuildOutline and drawn at the origin on each frame. graphics draws into it.
	 */
	private static Image backBuffer = null;
	private static Graphics graphics = null;
	/**
	 * Palette-swapped level picture, copied into claimed areas.
	 */
	private static Image background = null;
	/**
	 * Level picture shown before claiming. It is drawn into backBuffer once and then released.
	 */
	private static Image coverImage = null;
	private static Image spriteSheet = null;
	private static Image unitImage = null;
	private static Image chipImage = null;
	private static Image introImage = null;
	private static Image introImage2 = null;
	private static Image introSprite = null;
	private static Image extroImage = null;
	/**
	 * Boss images by index; actorImageIds picks one for each size.
	 */
	private static Image actorImages[] = null;
	/**
	 * 96 palette values used to recolour background.
	 */
	private static short palette[] = null;
	/**
	 * Set by fire during play and required to leave the outline. Returning to playerPhase 0 clears
	 * it.
	 */
	private static boolean drawArmed = false;
	/**
	 * Set when the timer hits 0. It stops movement, box timers and ages until banner index 3.
	 */
	private static boolean timeOutFreeze = false;
	/**
	 * filledArea is the claimed area in pixels; claimableArea is the area the fill percentage is
	 * measured against.
	 */
	private static int filledArea = 0;
	private static int claimableArea = 0;
	/**
	 * Fill percentage split into the whole percent and the tenths.
	 */
	private static int percentWhole = 0;
	private static int percentFraction = 0;
	/**
	 * Current score, and the best score loaded from high score slot 0.
	 */
	private static int points = 0;
	private static int bestScore = 0;
	/**
	 * The 29 bonus values in points built by loadBonusTable.
	 */
	private static int bonusTable[] = null;
	/**
	 * Shared scratch text for the strings built while drawing and for the typewriter text.
	 */
	private static StringBuffer textBuffer = null;
	/**
	 * Digits of the number being drawn, most significant first, with -1 in unused slots.
	 */
	private static int digitIndices[] = null;
	/**
	 * Time-out banner step (0 to 6) and its tick counter; both are -1 when no banner runs.
	 */
	private static int bannerIndex = -1;
	private static int bannerTick = -1;
	/**
	 * End-of-round step 0 to 3 and its tick counter, which render advances; both are -1 during
	 * normal play.
	 */
	private static int clearStep = -1;
	private static int clearTick = -1;
	/**
	 * Items spawned so far in clear step 2, counting from 0 to 32.
	 */
	private static int burstStep = 0;
	/**
	 * Level waiting for beginLevel.
	 */
	private static int pendingLevel = 0;
	/**
	 * Level picked in the menu. layoutScreen starts the run there when the value is positive.
	 */
	private static int chosenLevel = 0;
	/**
	 * Menu cursor: the level shown, the selected entry (0 level, 1 the other entry) and a blink
	 * frame counter.
	 */
	private static int menuLevel = 0;
	private static int menuIndex = 0;
	private static int menuAnimFrame = 0;
	/**
	 * Help page 0 to 9.
	 */
	private static int helpPage = 0;
	/**
	 * Help page texts and title position, reloaded whenever bodyDirty is set.
	 */
	private static String titleText = null;
	private static String bodyText = null;
	private static int titleWidth = 0;
	private static int titleX = 0;
	/**
	 * Animated gap between the help title and its side marks, moving from 0 to 10 and back.
	 */
	private static int blinkOffset = 0;
	private static int blinkDirection = 1;
	/**
	 * bodyDirty makes drawHelpScreen rebuild the text; fullRepaint makes it repaint the whole page
	 * once.
	 */
	private static boolean bodyDirty = true;
	private static boolean fullRepaint = true;
	/**
	 * Two saved bytes: rounds cleared (every 10 unlock one more start level) and a flag set at
	 * each tenth clear.
	 */
	private static byte saveData[] = null;
	/**
	 * Unit state after its age limit: state 0 stays, state 1 goes to 2, and state 2 goes to -1
	 * (removed).
	 */
	private static final int nextUnitStates[] = {
			0, 2, -1
	};
	/**
	 * Age limit per unit state, with -1 never expiring. A hit unit scores after 6 ticks and
	 * vanishes 12 ticks after that.
	 */
	private static final int unitAgeLimits[] = {
			-1, 6, 12
	};
	/**
	 * Player step per direction index: 0 up, 1 right, 2 down, 3 left, with y growing downward.
	 */
	private static final int dirDx[] = {
			0, 1, 0, -1
	};
	private static final int dirDy[] = {
			-1, 0, 1, 0
	};
	/**
	 * 16 headings clockwise from up. x takes entry (h + 4) % 16 and y takes entry h, in
	 * thousandths of a pixel, so one step moves at most 2 pixels.
	 */
	private static final int sineTable[] = {
			-2000, -1848, -1414, -766, 0, 766, 1414, 1848, 2000, 1848, 1414, 766,
			0, -766, -1414, -1848
	};
	/**
	 * Scores that each give an extra life; the -1 ends the list.
	 */
	private static final int extraLifeThresholds[] = {
			100000, 250000, 500000, 1000000, 2000000, 5000000, 7500000, -1
	};
	/**
	 * Sprite slot base per kind: boss 0, units 1, shots 11.
	 */
	private static final int kindTable[] = {
			0, 1, 11
	};
	/**
	 * offsetXTable and offsetYTable together give seven offsets, the centre followed by six
	 * points around it.
	 */
	private static final int offsetXTable[];
	/**
	 * With the entries in offsetXTable, the offsets are (0, 0), (8, 0), (4, 8), (-4, 8), (-8, 0),
	 * (-4, -8) and (4, -8).
	 */
	private static final int offsetYTable[];
	public static final int EV_NONE = -1;
	private static final int BONUS_COUNTDOWN_FRAMES = 24;
	/**
	 * Time given when a round restarts after the timer ran out.
	 */
	private static final int ROUND_START_FRAMES = 200;
	/**
	 * The death ring has 16 points with 3 history slots each.
	 */
	private static final int DEATH_RING_POINTS = 16;
	private static final int DEATH_RING_TRAIL = 3;

	/**
	 * Puts the round back to its opening state before loadLevel runs: fill 0, timer 900 (3600
	 * ticks, since updatePhase takes one every fourth tick), outline back to the full field, and
	 * no path, banners, clear sequence, items or shots. Score, lives and loaded assets are left
	 * alone.
	 */
	private static void resetSession()
	{
		percentWhole = 0;
		percentFraction = 0;
		filledArea = 0;
		tick = 0;
		// The player starts off the field. enterState(1) then runs the entry animation that places
		// it at (58, 140).
		playerX = -116;
		playerY = -140;
		timeLeft = 900;
		moveAccumulator = 0;
		actionMask = 0;
		phaseTimer = 0;
		actionTimer = 0;
		animStep = 0;
		animValue = 0;
		completionMode = 0;
		alarmActive = false;
		// packed x << 16 | y corners of the 116x140 field
		laserPoints[0] = 0;
		laserPoints[1] = SCREEN_WIDTH << 16;
		laserPoints[2] = SCREEN_WIDTH << 16 | SCREEN_HEIGHT;
		laserPoints[3] = SCREEN_HEIGHT;
		laserPoints[4] = 0;
		// Four corners plus the first one repeated.
		laserPointCount = 5;
		pathLength = 0;
		bannerTick = -1;
		bannerIndex = -1;
		clearTick = -1;
		clearStep = -1;
		// Both pools are rebuilt so that every slot index is free again.
		resetItems();
		resetChips();
		timeOutFreeze = false;
		pathBurning = false;
	}

	/**
	 * Starts a run: best score from high score slot 0, no points, level 0, 5 lives. layoutScreen
	 * calls it.
	 */
	private static void initScores()
	{
		bestScore = GraphicsUtil.getHighScore(0);
		points = 0;
		currentLevel = 0;
		lives = 5;
		drawDistance = 0;
	}

	/**
	 * Only queues the level, so key handlers and draw code can call it safely in the middle of a
	 * frame. The sound stops at once.
	 */
	private static void startLevel(int levelIndex)
	{
		pendingLevel = levelIndex;
		stopSoundPlayback();
		// A levelLoadState of -1 holds update until idleFrames allows beginLevel to run.
		levelLoadState = -1;
		idleFrames = 0;
	}

	/**
	 * Performs the queued load once update finds idleFrames positive.
	 */
	private static void beginLevel()
	{
		// A menu choice is used only once; a later layoutScreen shows the intro unless the menu
		// sets a level again.
		chosenLevel = 0;
		// When a cheat has been used, runStartLevel is reset before the level starts.
		if (cheatUsed == 1)
		{
			runStartLevel = -1;
		}
		resetSession();
		loadLevel(pendingLevel);
		// State 0 drops the intro images and shows the round card; fire then starts play.
		enterState(0);
		currentLevel = pendingLevel;
		pause(50);
		// Cheat effects last one level. The forced action, the level entry and the flags are
		// cleared here, but cheatUsed stays set.
		cheatDigit = -1;
		cheatLevel = -1;
		flatBonusCheat = false;
		maxBonusCheat = false;
		skipCheat = false;
		infiniteLivesCheat = false;
		keyPhase = 0;
		// Clearing the flag last means update only resumes normal work after every step above has
		// finished.
		levelLoadState = 1;
	}

	/**
	 * Builds a level from /level<N>.dat, read front to back with pos. It reads the boss, unit and
	 * shot types, start positions, three packed motion words, the attack table and the powerup
	 * set, then sets up the background picture and the back buffer. Asset files are reloaded only
	 * when the level differs from loadedLevel.
	 */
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
		int paletteEntry = 0;

		byte[] levelData = GraphicsUtil.readResource("/level" + levelIndex + ".dat");
		// Motion slots 3 and 4 serve the player's shot kinds 1 and 2 (updateSprites reads
		// spriteAttrs[2 + kind]) and get a fixed word. Slots 0 to 2 come from the file below.
		spriteAttrs = new int[5];
		spriteAttrs[3] = 506724352;
		spriteAttrs[4] = 506724352;
		spriteBehaviors = new int[5];
		spriteBehaviors[3] = 0;
		spriteBehaviors[4] = 0;
		// Boss and unit types, each of which also selects asset files below.
		bossType = typeIndexMap[levelData[pos++]];
		enemyType = typeIndexMap[levelData[pos++]];
		powerupSet = levelData[pos++];
		// These two bytes are read unsigned. The boss and enemy bytes above are read signed, so
		// they must be between 0 and 8 to index typeIndexMap.
		int spriteLevel = imageIndexMap[levelData[pos++] & 0xFF];
		int paletteLevel = imageIndexMap[levelData[pos++] & 0xFF];
		// Read before loadEnemyAssets, which sizes the unit arrays with it.
		maxUnits = levelData[pos++] & 0xFF;
		// loadedLevel holds the last loaded level and starts at -1, so the first load always
		// reads assets. Reloading the same level skips the files and only resets the powerup
		// flags.
		if (loadedLevel != pendingLevel)
		{
			loadBossAssets(bossType);
			loadEnemyAssets(enemyType);
			loadPowerups(powerupSet);
		}
		else
		{
			resetEffectFlags();
		}
		// Start positions are stored as percentages of the field: a byte of 50 gives x 50 * 116 /
		// 100 = 58 and y 50 * 140 / 100 = 70.
		startX = levelData[pos++] * SCREEN_WIDTH / 100;
		startY = levelData[pos++] * SCREEN_HEIGHT / 100;
		// moveSprite reads bits 12 to 15 as the heading and 16 to 19 as the turn step, so
		// startFrame becomes the boss's first heading and startHeading its turn step.
		int startFrame = levelData[pos++];
		int startHeading = levelData[pos++];
		// Five bytes build the motion word as moveSprite reads it: speed in tenths of a step per
		// update (bits 24 and up), collision mask (16 to 23), turn interval (12 to 15), turn limit
		// (8 to 11) and aim interval (4 to 7).
		spriteAttrs[0] = 60 * levelData[pos++] / 60 << 24 | levelData[pos++] << 16 | 60 * levelData[pos++] / 60 << 12 | levelData[pos++] << 8
				| 60 * levelData[pos++] / 60 << 4;
		// Behaviour bits for the boss; units and boss shots get theirs below in the same way.
		spriteBehaviors[0] = levelData[pos++];
		// Unit spawn centre, again as percentages of the field.
		spawnX = levelData[pos++] * SCREEN_WIDTH / 100;
		spawnY = levelData[pos++] * SCREEN_HEIGHT / 100;
		// spawnKind is the first heading of the units (negative spreads them out) and spawnParam
		// their turn step.
		spawnKind = levelData[pos++];
		spawnParam = levelData[pos++];
		spriteAttrs[1] = 60 * levelData[pos++] / 60 << 24 | levelData[pos++] << 16 | 60 * levelData[pos++] / 60 << 12 | levelData[pos++] << 8
				| 60 * levelData[pos++] / 60 << 4;
		spriteBehaviors[1] = levelData[pos++];
		// Shot set for the boss; its graphics and hit boxes load only for a new level.
		bulletType = levelData[pos++];
		if (loadedLevel != pendingLevel)
		{
			loadBulletAssets(bulletType);
		}
		// A length byte, then that many unsigned bytes: [0] flags, [1] wave count, [2] burst count
		// B, then B pairs (table offset, delay) at 3 + 2i and 4 + 2i, and from 3 + 2B the burst
		// tables, each a count followed by that many headings. updateBoss mode 3 walks this
		// layout.
		hazardData = new int[levelData[pos++] & 0xFF];
		for (i = 0; i < hazardData.length; i++)
		{
			hazardData[i] = levelData[pos++] & 0xFF;
		}
		// Only the burst delays at 4 + 2i are recomputed here.
		for (i = 0; i < hazardData[2]; i++)
		{
			hazardData[4 + 2 * i] = 60 * hazardData[4 + 2 * i] / 60;
		}
		spriteAttrs[2] = 60 * levelData[pos++] / 60 << 24 | levelData[pos++] << 16 | 60 * levelData[pos++] / 60 << 12 | levelData[pos++] << 8
				| 60 * levelData[pos++] / 60 << 4;
		spriteBehaviors[2] = levelData[pos++];
		// Delay before shots start homing, read from the last byte used.
		homingDelay = 60 * levelData[pos] / 60;
		waveTimer = 0;
		nextBurst = 0;
		nextWave = 0;
		bossSize = 0;
		// 2 * 1000 / 20 gives 100. Each kind 2 shot takes 30, so the fourth hit (100, 70, 40, 10,
		// then -20) calls onBossDestroyed.
		hitPoints = 2 * 1000 / 20;
		// The 96 trail entries hold the head history that the boss parts are sampled from.
		trailX = new int[4 * 24];
		trailY = new int[4 * 24];
		trailHeadings = new int[4 * 24];
		spriteX[0] = startX;
		spriteY[0] = startY;
		// The whole trail starts at the start point, so every part is drawn and tested there until
		// the boss has moved.
		for (int k = 0; k < trailX.length; k++)
		{
			trailX[k] = startX;
			trailY[k] = startY;
		}
		// Bit 0 marks the boss active.
		spriteFlags[0] = startHeading << 16 | startFrame << 12 | 0 | 1;
		// Mode 0 comes with its own bossTimes entry. A zero entry makes setStageMode move on to
		// the next mode.
		setStageMode(0);
		activeCount = 0;
		activeUnits = 0;
		// Type 7 places no units at the start; bossType 7 spawns units during its attacks instead.
		if (enemyType != 7)
		{
			for (i = 0; i < unitFlags.length; i++)
			{
				// A negative spawnKind spreads the headings over 16 directions, starting at 4.
				// With a maxUnits of 4, unit i gets (4 + 4i) % 16. maxUnits must not be 0.
				// The offset tables hold 7 entries, so unitFlags must have no more than 7.
				spawnEnemy(spawnX + offsetXTable[i], spawnY + offsetYTable[i], spawnKind < 0 ? (4 + i * (16 / maxUnits)) % 16 : spawnKind, spawnParam);
			}
		}
		if (loadedLevel != pendingLevel)
		{
			// _palettes.dat holds 96 bytes per palette level, so level p starts at byte 96p.
			byte[] paletteBytes = GraphicsUtil.readResource("/_palettes.dat");
			int paletteOffset = paletteLevel * 96;
			if (paletteBytes != null)
			{
				for (paletteEntry = 0; paletteEntry < palette.length; paletteEntry++)
				{
					// Each byte is read unsigned into the short table that loadRecoloredImage
					// receives.
					palette[paletteEntry] = (short)(paletteBytes[paletteOffset++] & 0xFF);
				}
			}
			// background is the picture that rebuildOutline copies into claimed areas.
			background = GraphicsUtil.loadRecoloredImage("/level" + paletteLevel + ".png", palette);
		}
		coverImage = GraphicsUtil.loadImage("/level" + spriteLevel + ".png");
		// The clip covers the whole buffer so the cover fills it; the box loop below sets its own
		// clips.
		graphics.setClip(0, 0, backBuffer.getWidth(), backBuffer.getHeight());
		GraphicsUtil.drawAlignedImage(graphics, coverImage, 0, 0, 0);
		// The cover picture is needed only for this one draw into the back buffer and is released
		// straight after.
		coverImage = null;
		// The first cell clip: source x, source y, anchor x, anchor y, width, height.
		int sourceX = cellClips[0];
		int sourceY = cellClips[1];
		int clipW = cellClips[4];
		int clipH = cellClips[5];
		// powerups are ordered by stage; only stages 0 and 1 are baked into the back buffer
		for (int s = 0; s < powerupCount && (effectFlags[s] >> 4 & 0xF) < 2; s++)
		{
			// Each stage 0 or 1 box is cut from spriteSheet into the back buffer, so it stays part
			// of the picture until a claim paints over it.
			int drawX = (powerupPositions[s] >> 16 & 0xFFFF) - cellClips[2];
			int drawY = (powerupPositions[s] & 0xFFFF) - cellClips[3];
			graphics.setClip(drawX, drawY, clipW, clipH);
			GraphicsUtil.drawAlignedImage(graphics, spriteSheet, drawX - sourceX, drawY - sourceY, 0);
		}
		// Recorded so that restarting this level skips the asset loads.
		loadedLevel = levelIndex;
	}

	/**
	 * Builds the box tables from powerup<N>.dat: three count bytes (for stages 0, 1 and 2), then 4
	 * bytes per box. Boxes are stored stage by stage, which the baking loop in loadLevel relies
	 * on.
	 */
	private static void loadPowerups(int powerupIndex)
	{
		powerupCount = 0;
		if (powerupIndex < 0)
		{
			return;
		}
		byte[] powerupData = null;
		int pos = 0;
		int i = 0;
		try
		{
			powerupData = GraphicsUtil.readResource("powerup" + powerupIndex + ".dat");
		}
		catch (Exception error)
		{
			error.printStackTrace();
		}
		if (powerupData != null)
		{
			// The counts add up: 3, 2 and 1 give second 5 and total 6.
			int first = powerupData[pos++];
			int second = first + powerupData[pos++];
			int total = second + powerupData[pos++];
			powerupPositions = new int[total];
			effectFlags = new int[total];
			powerupOutlines = new int[total * 5];
			effectAges = new int[total];
			for (int stage = 0; stage < 3; stage++)
			{
				// The counts are read again from the header while pos already points past it.
				int cnt = powerupData[stage];
				for (i = 0; i < cnt; i++)
				{
					int percentX = powerupData[pos++];
					int tileX = powerupData[pos++];
					// The position is 5 plus a percentage of the inner field plus whole 8-pixel
					// cells: percentX 50 and tileX 1 give 5 + 53 + 8 = 66.
					int px = 5 + percentX * 107 / 100 + tileX * 8;
					int percentY = powerupData[pos++];
					int tileY = powerupData[pos++];
					int py = 5 + percentY * 131 / 100 + tileY * 8;
					powerupPositions[powerupCount] = px << 16 | py;
					// Live bit set, stage 0 to 2 in bits 4 to 7, state 0 in bits 8 to 11.
					effectFlags[powerupCount] = 0 | stage << 4 | 1;
					// An 8 by 8 square from the box's top-left corner (positions +0 and +7),
					// closed by repeating the first point, as findSegmentHit expects.
					powerupOutlines[powerupCount * 5 + 0] = px - boundsRect[0] << 16 | py - boundsRect[1];
					powerupOutlines[powerupCount * 5 + 1] = px - boundsRect[0] + 8 - 1 << 16 | py - boundsRect[1];
					powerupOutlines[powerupCount * 5 + 2] = px - boundsRect[0] + 8 - 1 << 16 | py - boundsRect[1] + 8 - 1;
					powerupOutlines[powerupCount * 5 + 3] = px - boundsRect[0] << 16 | py - boundsRect[1] + 8 - 1;
					powerupOutlines[powerupCount * 5 + 4] = px - boundsRect[0] << 16 | py - boundsRect[1];
					powerupCount++;
				}
			}
		}
	}

	/**
	 * Used instead of reloading when the same level restarts. Every box becomes live in state 0,
	 * while bit 1, the stage and the action bits keep their values.
	 */
	private static void resetEffectFlags()
	{
		for (int i = 0; i < powerupCount; i++)
		{
			effectFlags[i] &= ~0xF00;
			effectFlags[i] |= 1;
		}
	}

	/**
	 * Empties the item pool: every index is free again in order, and both ring ends and the count
	 * restart at 0.
	 */
	private static void resetItems()
	{
		itemHead = 0;
		itemTail = 0;
		itemCount = 0;
		for (int i = 0; i < freeItemSlots.length; i++)
		{
			freeItemSlots[i] = i;
		}
		for (int i = 0; i < itemFlags.length; i++)
		{
			itemFlags[i] = 0;
		}
	}

	/**
	 * Empties the shot pool in the same way as resetItems.
	 */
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

	/**
	 * Runs on every key press before the state is checked, so sequences are recognised on any
	 * screen.
	 */
	private static void handleKeyCode(int key)
	{
		int i;
		// The history shifts left by one and the new key goes into slot 10.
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
					// Compares a code with the newest entries; a 6-entry code is checked against
					// keyHistory[5] to keyHistory[10].
					for (matched = 0; matched < cheatCodes[cheatIndex].length && cheatCodes[cheatIndex][matched] == keyHistory[keyHistory.length - cheatCodes[cheatIndex].length + matched]; matched++);
					if (matched == cheatCodes[cheatIndex].length)
					{
						cheatUsed = 1;
						// cheatActions maps the matched row to one of the effects below.
						switch (cheatActions[cheatIndex])
						{
							case 0:
								infiniteLivesCheat = !infiniteLivesCheat;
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
								flatBonusCheat = true;
								break;
							case 5:
								// The next timer decrement then reaches 0 and starts the time-out
								// banners.
								timeLeft = 1;
								break;
							case 6:
								skipCheat = true;
								cheatUsed = 0;
								// Jumps to the lives-out screen. cheatUsed is cleared again, so
								// releaseResources records the best score plus one.
								enterState(3);
								break;
						}
					}
				}

				break;
			case 1:
				cheatDigit = -1;
				// digitChars.length - 3 is 7, so only the digits 0 to 6 name an action. Any other
				// key clears cheatDigit.
				for (int j = 0; j < digitChars.length - 3; j++)
				{
					if (digitChars[j] == keyHistory[keyHistory.length - 1])
					{
						cheatDigit = j;
						break;
					}
				}

				// One key is read in this mode, and then matching resumes.
				keyPhase = 0;
				break;
			case 2:
				int digit = -1;
				// All ten digits are accepted here. A non-digit leaves digit at -1, which ends
				// entry in both steps.
				for (int j = 0; j < digitChars.length; j++)
				{
					if (digitChars[j] == keyHistory[keyHistory.length - 1])
					{
						digit = j;
					}
				}

				switch (cheatEntryStep)
				{
					case 0:
						if (digit >= 0 && digit < 2)
						{
							// The first digit must be 0 or 1 and gives the tens.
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
							// With tens 0, digits 1 to 9 give levels 1 to 9: typing 0 then 7
							// starts level index 6.
							cheatLevel = digit;
							startLevel(cheatLevel - 1);
							ignoreNextKey = true;
						} 
						else if (cheatLevel > 0 && digit >= 0 && digit < 7)
						{
							// With tens 10, digits 0 to 6 give levels 10 to 16: typing 1 then 3
							// starts level index 12. Typing 0 then 0 or 1 then 7 is rejected.
							cheatLevel = cheatLevel + digit;
							startLevel(cheatLevel - 1);
							ignoreNextKey = true;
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

	/**
	 * Handles one key press. Cheat tracking runs first, then the press acts according to state.
	 */
	public static void onKeyPressed(int key)
	{
		handleKeyCode(key);
		if (layoutState < 0)
		{
			return;
		}
		// A level chosen by cheat sets ignoreNextKey. That key press is consumed here and does not
		// also act in the current state.
		if (ignoreNextKey)
		{
			ignoreNextKey = false;
			return;
		}
		switch (state)
		{
			case 0:
				// Fire on the round card starts play, which begins with the entry animation.
				if (InputState.isFire(key))
				{
					enterState(1);
					return;
				}
				break;
			case 1:
				// Keys are ignored while the player is dying or entering.
				if (playerPhase > 1)
				{
					return;
				}
				// Fire arms drawing. movePlayer leaves the outline only while drawing is armed,
				// and setPhase(0) disarms it after each path.
				if (InputState.isFire(key) && !drawArmed && playerPhase == 0)
				{
					drawArmed = true;
				}
				break;
			case 2:
				if (InputState.isFire(key) && bonusState == 2)
				{
					// The shown bonus is paid and the cleared-rounds counter goes up and is saved.
					// Every tenth clear also sets the flag byte.
					addScore(bonusCount);
					saveData[0]++;
					if ((saveData[0] & 255) % 10 == 0)
					{
						saveData[1] = 1;
					}
					writeSaveData();
					// Index 15 is the last level; clearing it goes to state 7 instead of to a next
					// level.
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
				// Any key in this state stops the sound, even a key that is not treated as a press.
				stopSoundPlayback();
				if (InputState.isFire(key))
				{
					releaseResources();
				}
				break;
			case 4:
				if (InputState.isFire(key))
				{
					introTick = 0;
					// Exiting takes two presses. The first jumps introStep to 2, and only a press
					// at phase 2 or later restarts from level 0.
					if (introStep < 2)
					{
						introStep = 2;
						return;
					}
					stopSoundPlayback();
					startLevel(0);
					return;
				}
				break;
			case 5:
				if (InputState.isFire(key))
				{
					// As in state 4, the first press skips to step 2 of the outro and a later
					// press moves on to the ending text.
					outroTick = 0;
					if (outroStep < 2)
					{
						outroStep = 2;
						return;
					}
					stopSoundPlayback();
					enterState(6);
					return;
				}
				break;
			case 6:
				if (InputState.isFire(key))
				{
					// Fire ends the ending text and returns to the menu.
					releaseResources();
					return;
				}
				break;
			case 7:
				if (InputState.isFire(key))
				{
					// The final bonus is paid on the press, before the outro starts.
					addScore(2000000);
					enterState(5);
				}
				break;
		}
	}

	/**
	 * Runs one game step. Layout and level loading come first, and only state 1 (play) and state 2
	 * (results) have logic here.
	 */
	public static void update()
	{
		// Nothing else runs until layout has finished, and layoutScreen waits until render has
		// shown the wait message at least once.
		if (layoutState < 0)
		{
			if (idleFrames > 0)
			{
				layoutScreen();
			}
			return;
		}
		// A negative levelLoadState means a level is pending from startLevel. beginLevel runs only once
		// idleFrames is positive, and it sets levelLoadState back to 1 at its end.
		if (levelLoadState < 0)
		{
			if (idleFrames > 0)
			{
				beginLevel();
			}
			return;
		}
		// tick only counts updates that run the screen logic.
		tick++;
		System.currentTimeMillis();
		switch (state)
		{
			case 1:
				if (clearStep < 0)
				{
					// Reaching 80 percent ends the round.
					if (percentWhole > 79)
					{
						startLevelEnd();
						return;
					}
					// updatePhase runs before movement, so a finished death or the end of the
					// entry animation takes effect in the same update.
					updatePhase();
					updateItems();
					// Movement is blocked during time-out banners, deaths and the entry animation.
					if (!timeOutFreeze && playerPhase < 2)
					{
						int keyBits;
						// The masks are tested in order, so with several keys held only the first
						// match moves.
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
						// Enemies, shots, box timers and the burning path update only while
						// movement is allowed, so a time-out or a death freezes them as well.
						updateBoss();
						updateUnits();
						updateSprites();
						if (powerupCount > 0)
						{
							updateTimers();
						}
						if (pathBurning)
						{
							updatePath();
						}
					}
					// Each time bannerTick passes 20, bannerIndex advances one step. Once bannerIndex reaches 6,
					// the timer is forced to zero and the alarm starts.
					if (bannerIndex >= 0 && bannerTick > 20)
					{
						if (bannerIndex == 6)
						{
							// The last banner ends the freeze for good: timeLeft stays 0 and
							// alarmActive makes the player hittable even on the outline.
							bannerIndex = -1;
							bannerTick = -1;
							timeLeft = 0;
							alarmActive = true;
							return;
						}
						// Each step shows the next banner. The early return skips the rest of this
						// update.
						bannerIndex++;
						if (bannerIndex > 2)
						{
							timeOutFreeze = false;
						}
						bannerTick = 0;
						return;
					}
					break;
				}
				switch (clearStep)
				{
					// Step 0 hits every moving unit with a score of 0, so each plays its hit and
					// disappears without points.
					case 0:
						if (activeUnits > 0)
						{
							for (int unit = 0; unit < unitFlags.length; unit++)
							{
								if ((unitFlags[unit] & 1) != 0 && (unitFlags[unit] >> 8 & 0xF) == 0)
								{
									unitScores[unit] = 0;
									setUnitState(unit, 1);
								}
							}

						}
						// Step 1 only waits, through the check after this switch, for every unit
						// to finish.
						clearStep = 1;
						break;
					case 1:
						break;
					case 2:
						// Step 2 spawns 33 items (burstStep 0 to 32) along the boss, one per
						// update.
						if (burstStep > 32)
						{
							resetItems();
							clearStep = 3;
							clearTick = 0;
							return;
						}
						// burstStep runs 0 to 32 and is mapped linearly onto the boss part's
						// frames. For example, 9 frames at step 16 gives 8*16/32 = 4, which is
						// then multiplied by trailStride.
						int trailIndex = trailStride[bossSize] * ((actorLayerCounts[bossSize] - 1) * burstStep / 32);
						// The jitter lies in [-e/2, e/2): bossEffect 10 gives offsets from -5 to
						// 4.
						int jitterX = Math.abs(random.nextInt()) % bossEffect[bossSize] - bossEffect[bossSize] / 2;
						int jitterY = Math.abs(random.nextInt()) % bossEffect[bossSize] - bossEffect[bossSize] / 2;
						spawnItem(trailX[0 * 24 + trailIndex] + jitterX, trailY[0 * 24 + trailIndex] + jitterY, 0, 0);
						burstStep++;
						return;
					// Step 3 scatters items over the field until clearTick, which render advances,
					// passes 60; the results screen follows.
					case 3:
						if (clearTick > 60)
						{
							clearStep = -1;
							clearTick = -1;
							enterState(2);
							return;
						}
						updateItems();
						spawnItem(Math.abs(random.nextInt()) % SCREEN_WIDTH, Math.abs(random.nextInt()) % SCREEN_HEIGHT, 0, 0);
						return;
					default:
						return;
				}
				// The burst starts only after every unit has finished. Until then, units and
				// items keep updating.
				if (activeUnits == 0)
				{
					// Items from the earlier steps are cleared before the burst starts.
					resetItems();
					clearStep = 2;
					clearTick = 0;
					burstStep = 0;
					break;
				}
				updateUnits();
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
				// The bonus is decided once the results screen has rendered more than 20 frames.
				if (bonusState == 0 && bonusFrames > 20)
				{
					if (percentWhole >= 80 && !flatBonusCheat)
					{
						if (completionMode == 1 || maxBonusCheat)
						{
							// A round ended by destroying the boss, or the max-bonus cheat, pays
							// 1000000.
							bonusCount = 1000000;
							bonusState = 2;
						}
						else
						{
							// Fill of 80–98% maps to table indexes 0–18. At 99% or more, the index
							// is 19 plus percentFraction, so bonusTable needs at least 20 entries
							// beyond the highest overflow.
							if (percentWhole < 99)
							{
								// 85 percent selects row 5.
								bonusIndex = percentWhole - 80;
							}
							else
							{
								// At 99.4 percent the row is 19 + 4 = 23. Rows above 21 hold ten
								// times their file value.
								bonusIndex = 4 * 5 - 1 + percentFraction;
							}
							bonusCount = bonusTable[bonusIndex];
							bonusCountdown = BONUS_COUNTDOWN_FRAMES;
							bonusState = 2;
						}
					}
					else
					{
						// Below 80 percent, or with flatBonusCheat, the bonus is a fixed 100000.
						bonusCount = 100000;
						bonusState = 2;
					}
				}
				if (bonusState == 1 && bonusFrames > 0)
				{
					bonusCountdown--;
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

	/**
	 * Each extraLifeThresholds entry that the score passes gives one extra life, up to 9 lives.
	 */
	private static void addScore(int amount)
	{
		// The life count uses the old points, so extraLivesForScore runs before points changes.
		// Points 240000 plus 20000 cross 250000 once and give one life.
		lives = Math.min(9, lives + extraLivesForScore(points + amount));
		points += amount;
	}

	/**
	 * Counts the thresholds above the current score that the given score reaches.
	 */
	private static int extraLivesForScore(int newScore)
	{
		int count = 0;
		// The -1 at the end of extraLifeThresholds ends the loop.
		for (int i = 0; extraLifeThresholds[i] >= 0; i++)
		{
			if (points < extraLifeThresholds[i] && newScore >= extraLifeThresholds[i])
			{
				count++;
			}
		}
		return count;
	}

	/**
	 * The boss is shot down: the whole field counts as claimed and the round ends as a boss kill,
	 * which the results pay with the maximum bonus.
	 */
	private static void onBossDestroyed()
	{
		completionMode = 1;
		percentWhole = 100;
		percentFraction = 0;
		startLevelEnd();
	}

	/**
	 * Whether two boxes, each given as left, top, width and height, overlap. Boxes that only meet
	 * at an edge do not overlap, so a box covers the pixels left .. left + width - 1.
	 */
	private static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
	{
		// Boxes at x 0 and x 4, both 4 wide, do not overlap: 0 < 8 holds but 4 < 4 fails.
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}

	/**
	 * Whether (x, y) lies inside the axis-aligned polygon points[start .. start + count - 1]
	 * (packed x << 16 | y, the last point repeating the first). A point on an edge counts as
	 * outside: the callers ask whether something is clear of the outline.
	 */
	private static boolean isInsidePath(int x, int y, int points[], int start, int count)
	{
		boolean inside = false;
		for (int point = start; point < start + count; point++)
		{
			// The closing edge back to the first point is walked too; when the last point repeats
			// the first it has no length and changes nothing.
			int next = point + 1 < start + count ? point + 1 : start;
			int startX = points[point] >> 16 & 0xffff;
			int startY = points[point] & 0xffff;
			int endX = points[next] >> 16 & 0xffff;
			int endY = points[next] & 0xffff;
			// With the square (0,0), (10,0), (10,10), (0,10), the point (5, 5) toggles once at the
			// right edge and is inside, while (0, 5) lies on the left edge and returns false at
			// once.
			if (x >= Math.min(startX, endX) && x <= Math.max(startX, endX) && y >= Math.min(startY, endY) && y <= Math.max(startY, endY))
			{
				return false;
			}
			// A ray running right from the point crosses each vertical edge that spans its y. The
			// lower end of an edge counts and the upper one does not, so a ray through a corner
			// is counted once. Horizontal edges never span y.
			if ((startY > y) != (endY > y) && x < startX)
			{
				inside = !inside;
			}
		}
		return inside;
	}

	/**
	 * findSegmentHit with the box taken from boxData[boxOffset .. boxOffset + 3]: x offset, y
	 * offset, width and height, the box's left edge lying at x minus the x offset.
	 */
	private static int findSegmentHit(int x0, int y0, int x1, int y1, int boxOffset, int points[], int start, int count, boolean anyTouch)
	{
		return findSegmentHit(x0, y0, x1, y1, boxData[boxOffset + 0], boxData[boxOffset + 1], boxData[boxOffset + 2], boxData[boxOffset + 3], points, start, count, anyTouch);
	}

	/**
	 * Returns the index (into points, not counted from start) of the first segment points[i] ..
	 * points[i + 1] of the open polyline points[start .. start + count - 1] that the box touches
	 * while its anchor moves from (x0, y0) to (x1, y1), or -1. The box spans x - boxX .. x - boxX
	 * + boxW - 1 and the same for y, and is swept over the whole move. Closed outlines repeat
	 * their first point at the end, so they need no extra segment. A segment touched only at the
	 * end of its line is returned only when no other segment is touched.
	 *
	 * With anyTouch false only segments that the box runs into count: one it already touched at
	 * (x0, y0) is ignored, so a sprite overlapping a line can move off it instead of bouncing in
	 * place. With anyTouch true any touch counts, which is what a box standing still (x0, y0 equal to
	 * x1, y1) needs.
	 */
	private static int findSegmentHit(int x0, int y0, int x1, int y1, int boxX, int boxY, int boxW, int boxH, int points[], int start, int count, boolean anyTouch)
	{
		// The swept box spans both positions. Offsets 3 and 3 with size 6 by 6, moving from (10,
		// 10) to (12, 10), give left 7, top 7, width 8 and height 6.
		int left = Math.min(x0, x1) - boxX;
		int top = Math.min(y0, y1) - boxY;
		int width = Math.abs(x1 - x0) + boxW;
		int height = Math.abs(y1 - y0) + boxH;
		int endOn = -1;
		// count points give count - 1 segments. There is no closing segment, because closed
		// outlines already repeat their first point.
		for (int point = start; point < start + count - 1; point++)
		{
			int startX = points[point] >> 16 & 0xffff;
			int startY = points[point] & 0xffff;
			int endX = points[point + 1] >> 16 & 0xffff;
			int endY = points[point + 1] & 0xffff;
			// A segment covers the pixels between its ends, both ends included.
			int segmentLeft = Math.min(startX, endX);
			int segmentTop = Math.min(startY, endY);
			int segmentWidth = Math.abs(endX - startX) + 1;
			int segmentHeight = Math.abs(endY - startY) + 1;
			if (rectsOverlap(left, top, width, height, segmentLeft, segmentTop, segmentWidth, segmentHeight)
					&& (anyTouch || !rectsOverlap(x0 - boxX, y0 - boxY, boxW, boxH, segmentLeft, segmentTop, segmentWidth, segmentHeight)))
			{
				// A segment whose line the box already spanned at the start was reached only at its
				// end, as when a box runs into the side of a square and also meets the end of its
				// top edge. It is kept in reserve, so the caller bounces off the side that was hit.
				if (startY == endY ? y0 - boxY <= startY && startY < y0 - boxY + boxH : x0 - boxX <= startX && startX < x0 - boxX + boxW)
				{
					if (endOn < 0)
					{
						endOn = point;
					}
				}
				else
				{
					// A segment the box runs into across its line is returned at once.
					return point;
				}
			}
		}
		// If no segment was hit across its line, the first one touched only at its end is
		// returned, or -1.
		return endOn;
	}

	/**
	 * Returns the index of the first path segment containing (x, y), or -1. The player's position
	 * is written just past the path, so the live segment from the last stored point to the player
	 * is searched too, as index pathLength - 1; movePlayer backs up along it. As in
	 * findOutlineSegment, a shared corner belongs to the later segment.
	 */
	private static int findSegment(int x, int y)
	{
		path[pathLength] = playerX << 16 | playerY;
		for (int point = 0; point < pathLength; point++)
		{
			int startX = path[point] >> 16 & 0xffff;
			int startY = path[point] & 0xffff;
			int endX = path[point + 1] >> 16 & 0xffff;
			int endY = path[point + 1] & 0xffff;
			// For a segment from (10, 20) to (10, 40), the point (10, 30) gives products 0 and
			// -100 and matches. (10, 40) is excluded as the end point.
			if ((startX - x) * (endX - x) <= 0 && (startY - y) * (endY - y) <= 0 && (x != endX || y != endY))
			{
				return point;
			}
		}
		return -1;
	}

	/**
	 * Returns the first solid powerup box (live, in stage 0) within n units of (x, y), or -1. A
	 * box covers boundsRect[2] by boundsRect[3] pixels from its position minus boundsRect[0] and
	 * boundsRect[1]. movePlayer uses n = 0 for a point inside a box; the box drawer uses n = 2,
	 * one player step, for the box the player stands next to.
	 */
	private static int findTouchedBox(int x, int y, int margin)
	{
		for (int cell = 0; cell < powerupCount; cell++)
		{
			// Only live boxes in state 0 (closed) block; open or removed boxes are passed over.
			if ((effectFlags[cell] & 1) > 0 && (effectFlags[cell] >> 8 & 0xf) == 0)
			{
				int left = (powerupPositions[cell] >> 16 & 0xffff) - boundsRect[0];
				int top = (powerupPositions[cell] & 0xffff) - boundsRect[1];
				// With boundsRect 4, 4, 8, 8, a box at (20, 20) covers x 16 to 23, and a margin of
				// 2 widens that to 14 to 25.
				if (x >= left - margin && x < left + boundsRect[2] + margin && y >= top - margin && y < top + boundsRect[3] + margin)
				{
					return cell;
				}
			}
		}
		return -1;
	}

	/**
	 * Closes the path, whose two ends lie on the outline. The path splits the outline in two: the
	 * part holding the boss (sprite 0) becomes the new outline, and the other part is claimed. The
	 * claimed part is painted from the level picture into the back buffer and added to the fill
	 * percentage; powerup boxes in it are opened, and units and chips in it are destroyed. The
	 * outline flashes and the path is emptied, leaving the player on the new outline.
	 */
	private static void rebuildOutline()
	{
		int count = pathLength;
		// The outline has corners 0 .. corners - 1, and its last point repeats the first.
		int corners = laserPointCount - 1;
		// The path is emptied before any exit, so a failed claim also drops it.
		pathLength = 0;
		pathBurning = false;
		if (count < 2 || corners < 3 || path[0] == path[count - 1])
		{
			// A path that ends where it started cannot happen, because movePlayer refuses the step
			// back onto the first path segment. Such a path would be dropped without a claim.
			return;
		}
		int startX = path[0] >> 16 & 0xffff;
		int startY = path[0] & 0xffff;
		int endX = path[count - 1] >> 16 & 0xffff;
		int endY = path[count - 1] & 0xffff;
		// Both ends are looked up on the outline. The end gives the closingSegment the callers
		// found; borderSegment cannot serve for the start, as it is not set when the player is
		// placed at the start of a level, and the straight cut sets it to the end's segment.
		int startSegment = findOutlineSegment(startX, startY);
		int endSegment = findOutlineSegment(endX, endY);
		// If either end is off the outline, the outline stays as it is and the path is lost.
		if (startSegment < 0 || endSegment < 0)
		{
			return;
		}
		// Walking the outline forward from the end point to the start point passes walkA corners,
		// and from the start point to the end point the other corners. With both points on the
		// same segment, the walk that does not pass the other point first passes none.
		int walkA = (startSegment - endSegment + corners) % corners;
		if (startSegment == endSegment)
		{
			int segmentX = laserPoints[startSegment] >> 16 & 0xffff;
			int segmentY = laserPoints[startSegment] & 0xffff;
			int startDistance = Math.abs(startX - segmentX) + Math.abs(startY - segmentY);
			int endDistance = Math.abs(endX - segmentX) + Math.abs(endY - segmentY);
			// With both ends on the top edge at x 20 (start) and x 60 (end), walkA is 4, so part A
			// walks the whole rest of the outline and part B is only the path, closing the pocket
			// against the edge.
			walkA = endDistance < startDistance ? 0 : corners;
		}
		int walkB = corners - walkA;
		// Part A is the path followed by the outline from its end back to its start; part B is
		// the path backwards followed by the outline from its start to its end. Both are closed by
		// repeating the first point, and both keep the outline's direction.
		int partA[] = new int[count + corners + 1];
		int partB[] = new int[count + corners + 1];
		int sizeA = 0;
		int sizeB = 0;
		// Part A takes the path forwards and part B backwards, so each part continues from its
		// last path point along the outline.
		for (int point = 0; point < count; point++)
		{
			partA[sizeA++] = path[point];
			partB[sizeB++] = path[count - 1 - point];
		}
		for (int corner = 1; corner <= walkA; corner++)
		{
			partA[sizeA++] = laserPoints[(endSegment + corner) % corners];
		}
		for (int corner = 1; corner <= walkB; corner++)
		{
			partB[sizeB++] = laserPoints[(startSegment + corner) % corners];
		}
		// Both parts are closed the same way the outline is.
		partA[sizeA++] = partA[0];
		partB[sizeB++] = partB[0];
		// Twice the area of each part, by the shoelace formula.
		int areaA = 0;
		int areaB = 0;
		// Every step adds the cross product of two neighbouring points; the sign only gives the
		// direction of travel, which is why abs follows.
		for (int point = 0; point < sizeA - 1; point++)
		{
			areaA += (partA[point] >> 16 & 0xffff) * (partA[point + 1] & 0xffff) - (partA[point + 1] >> 16 & 0xffff) * (partA[point] & 0xffff);
		}
		for (int point = 0; point < sizeB - 1; point++)
		{
			areaB += (partB[point] >> 16 & 0xffff) * (partB[point + 1] & 0xffff) - (partB[point + 1] >> 16 & 0xffff) * (partB[point] & 0xffff);
		}
		areaA = Math.abs(areaA);
		areaB = Math.abs(areaB);
		// The boss's part is kept. If the boss is in neither part (it sits on the path), the
		// larger part is kept.
		boolean keepA;
		// spriteX[0] is the boss head, and only the head decides which side is kept.
		if (isInsidePath(spriteX[0], spriteY[0], partA, 0, sizeA))
		{
			keepA = true;
		}
		else if (isInsidePath(spriteX[0], spriteY[0], partB, 0, sizeB))
		{
			keepA = false;
		}
		else
		{
			keepA = areaA >= areaB;
		}
		int kept[] = keepA ? partA : partB;
		int keptSize = keepA ? sizeA : sizeB;
		int claimed[] = keepA ? partB : partA;
		int claimedSize = keepA ? sizeB : sizeA;
		// The shoelace sums are twice the area, so halving them gives pixels.
		int claimedArea = (keepA ? areaB : areaA) / 2;

		// The kept part becomes the outline. Repeated points and points in the middle of a
		// straight run (the path's ends usually are) are dropped, so every point is a corner.
		int size = keptSize - 1;
		for (int point = 0; point < size; point++)
		{
			laserPoints[point] = kept[point];
		}
		boolean changed = true;
		// (0,0), (50,0), (116,0) share y, so (50,0) is dropped. The pass restarts after every
		// removal until a full pass removes nothing.
		while (changed && size > 2)
		{
			changed = false;
			for (int point = 0; point < size; point++)
			{
				int previous = laserPoints[(point + size - 1) % size];
				int current = laserPoints[point];
				int next = laserPoints[(point + 1) % size];
				if (current == next || ((previous >> 16 & 0xffff) == (current >> 16 & 0xffff) && (current >> 16 & 0xffff) == (next >> 16 & 0xffff))
						|| ((previous & 0xffff) == (current & 0xffff) && (current & 0xffff) == (next & 0xffff)))
				{
					for (int move = point; move < size - 1; move++)
					{
						laserPoints[move] = laserPoints[move + 1];
					}
					size--;
					changed = true;
					break;
				}
			}
		}
		// The new outline is closed by repeating its first point, and the count includes that
		// point.
		laserPoints[size] = laserPoints[0];
		laserPointCount = size + 1;
		// The player stands on the end of the path, which is on the new outline.
		borderSegment = findOutlineSegment(playerX, playerY);
		if (borderSegment < 0)
		{
			borderSegment = 0;
		}
		// closingSegment and borderSegment both point to the player's segment on the new outline.
		closingSegment = borderSegment;
		// drawOutline shows the outline white for the next 8 frames.
		outlineFlash = 8;

		// The claimed part is cut into vertical slabs between its corners' x values. In each slab
		// the horizontal edges crossing it, sorted by y, pair up into the rectangles inside the
		// part. Each rectangle is copied from the level picture with a clip, edges included.
		int columns[] = new int[claimedSize];
		int rows[] = new int[claimedSize];
		int columnTotal = 0;
		// Distinct corner x values are kept sorted by insertion; a claimed rectangle from x 0 to
		// 40 gives the columns 0 and 40.
		for (int point = 0; point < claimedSize - 1; point++)
		{
			int x = claimed[point] >> 16 & 0xffff;
			int slot = columnTotal;
			while (slot > 0 && columns[slot - 1] > x)
			{
				slot--;
			}
			if (slot > 0 && columns[slot - 1] == x)
			{
				continue;
			}
			for (int move = columnTotal; move > slot; move--)
			{
				columns[move] = columns[move - 1];
			}
			columns[slot] = x;
			columnTotal++;
		}
		for (int column = 0; column < columnTotal - 1; column++)
		{
			int left = columns[column];
			int right = columns[column + 1];
			int rowCount = 0;
			for (int point = 0; point < claimedSize - 1; point++)
			{
				int x1 = claimed[point] >> 16 & 0xffff;
				int y1 = claimed[point] & 0xffff;
				int x2 = claimed[point + 1] >> 16 & 0xffff;
				int y2 = claimed[point + 1] & 0xffff;
				// Edges end at corners, and every corner x is a column, so each horizontal edge
				// that crosses a slab spans it fully.
				if (y1 == y2 && Math.min(x1, x2) <= left && Math.max(x1, x2) >= right)
				{
					int slot = rowCount;
					while (slot > 0 && rows[slot - 1] > y1)
					{
						rows[slot] = rows[slot - 1];
						slot--;
					}
					rows[slot] = y1;
					rowCount++;
				}
			}
			// Sorted edges alternate between entering and leaving the part, so the pairs (0, 1),
			// (2, 3) and so on bound its inside.
			for (int row = 0; row + 1 < rowCount; row += 2)
			{
				// The clip includes both edges: slab 0 to 40 with rows 0 and 140 copies a 41 by
				// 141 block.
				graphics.setClip(left, rows[row], right - left + 1, rows[row + 1] - rows[row] + 1);
				GraphicsUtil.drawAlignedImage(graphics, background, 0, 0, 0);
			}
		}
		// The clip is reset to the whole buffer for later draws into it.
		graphics.setClip(0, 0, SCREEN_WIDTH + 1, SCREEN_HEIGHT + 1);

		// The fill is counted in tenths of a percent of the claimable area, and capped at 100.
		filledArea += claimedArea;
		if (claimableArea > 0)
		{
			// With claimableArea 12000 and filledArea 6000 the tenths are 500, so the HUD shows 50
			// and 0.
			int tenths = Math.min(1000, filledArea * 1000 / claimableArea);
			percentWhole = tenths / 10;
			percentFraction = tenths % 10;
		}

		// Closed powerup boxes of kinds 0 and 1 (the ones baked into the picture) in the claimed
		// part are opened: action 6 picks their effect. Kind 2 boxes are left to updatePowerupBox,
		// whose stage 0 check finds them outside the outline and removes them.
		for (int cell = 0; cell < powerupCount; cell++)
		{
			if ((effectFlags[cell] & 1) > 0 && (effectFlags[cell] >> 4 & 0xf) < 2 && (effectFlags[cell] >> 8 & 0xf) == 0
					&& isInsidePath(powerupPositions[cell] >> 16 & 0xffff, powerupPositions[cell] & 0xffff, claimed, 0, claimedSize))
			{
				updatePowerupBox(cell, 6);
			}
		}
		// Units caught in the claimed part are destroyed for points, doubling as in the
		// destroy-all effect: 1000, 2000, 4000 and so on.
		int value = 1000;
		for (int unit = 0; unit < unitFlags.length; unit++)
		{
			if ((unitFlags[unit] & 1) != 0 && (unitFlags[unit] >> 8 & 0xf) == 0
					&& isInsidePath(spriteX[1 + unit], spriteY[1 + unit], claimed, 0, claimedSize))
			{
				// Units caught by a claim score 1000, 2000, 4000 and so on, as with the
				// destroy-all effect.
				unitScores[unit] = value;
				setUnitState(unit, 1);
				value *= 2;
			}
		}
		// Shots left in the claimed part are removed.
		for (int chip = 0; chip < chipFlags.length; chip++)
		{
			if ((chipFlags[chip] & 1) != 0 && isInsidePath(spriteX[11 + chip], spriteY[11 + chip], claimed, 0, claimedSize))
			{
				removeSprite(chip);
			}
		}
	}

	/**
	 * The frame tables that the drawing code reads (digits, banners, sparkles, cursor and box
	 * clips) are filled by the loaders that initGame runs, so nothing is left to build here.
	 */
	private static void buildFrames()
	{
	}

	/**
	 * The HUD panels are placed by layoutScreen itself and drawn each frame by drawHud, so no
	 * panel needs building here.
	 */
	private static void buildPanels()
	{
	}

	/**
	 * Starts the end-of-round sequence that update steps through (clearStep 0 to 3) and render
	 * draws. Normal play updates stop while clearStep is not negative.
	 */
	private static void startLevelEnd()
	{
		clearStep = 0;
		clearTick = 0;
	}

	/**
	 * Assigns the final arrays digitChars, offsetXTable and offsetYTable, which have no
	 * initializer where they are declared. The other assignments repeat the field defaults.
	 */
	static
	{
		screenWidth = 0;
		GameAssets.state = -1;
		ignoreNextKey = false;
		random = null;
		tick = 0;
		layoutState = 0;
		levelLoadState = 0;
		idleFrames = 0;
		imageIndexMap = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8 };
		typeIndexMap = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8 };
		originX = 0;
		originY = 0;
		runStartLevel = 0;
		currentLevel = 0;
		loadedLevel = -1;
		pointsX = 0;
		pointsY = 0;
		bestX = 0;
		bestY = 0;
		timeX = 0;
		timeY = 0;
		percentX = 0;
		percentY = 0;
		livesX = 0;
		livesY = 0;
		pointsWidth = 0;
		bestWidth = 0;
		introTick = 0;
		introStep = 0;
		outroTick = 0;
		outroStep = 0;
		bonusState = 0;
		bonusFrames = 0;
		bonusCount = 0;
		bonusIndex = 0;
		bonusCountdown = 0;
		// The ten digit characters in order, so a matching index equals the digit's value.
		digitChars = new byte[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };
		keyHistory = new int[11];
		cheatActions = null;
		flatBonusCheat = false;
		maxBonusCheat = false;
		skipCheat = false;
		infiniteLivesCheat = false;
		cheatEntryStep = 0;
		spriteX = null;
		spriteY = null;
		spriteFlags = null;
		spriteAttrs = null;
		spriteBehaviors = null;
		playerX = 0;
		playerY = 0;
		timeLeft = 0;
		lives = 0;
		playerPhase = 0;
		moveAccumulator = 0;
		actionMask = 0;
		phaseTimer = 0;
		actionTimer = 0;
		animStep = 0;
		animValue = 0;
		completionMode = 0;
		drawDistance = 0;
		alarmActive = false;
		enemyType = 0;
		activeUnits = 0;
		maxUnits = 0;
		unitFlags = null;
		unitScores = null;
		itemFlags = null;
		freeItemSlots = null;
		itemHead = 0;
		itemTail = 0;
		itemCount = 0;
		bossSize = 0;
		trailX = null;
		trailY = null;
		trailHeadings = null;
		trailStride = null;
		bossType = 0;
		waveTimer = 0;
		hitPoints = 0;
		actorLayerCounts = null;
		bossEffect = null;
		bulletType = 0;
		homingDelay = 0;
		nextWave = 0;
		nextBurst = 0;
		hazardData = null;
		activeCount = 0;
		chipFlags = null;
		freeSlots = null;
		chipHead = 0;
		chipTail = 0;
		chipCount = 0;
		laserPoints = null;
		laserPointCount = 0;
		powerupSet = 0;
		powerupCount = 0;
		powerupPositions = null;
		effectFlags = null;
		powerupOutlines = null;
		cellClips = null;
		boundsRect = null;
		effectAges = null;
		pathLength = 0;
		backBuffer = null;
		graphics = null;
		background = null;
		coverImage = null;
		spriteSheet = null;
		palette = null;
		drawArmed = false;
		timeOutFreeze = false;
		filledArea = 0;
		claimableArea = 0;
		percentWhole = 0;
		percentFraction = 0;
		points = 0;
		bestScore = 0;
		bonusTable = null;
		bannerIndex = -1;
		bannerTick = -1;
		clearStep = -1;
		clearTick = -1;
		burstStep = 0;
		pendingLevel = 0;
		chosenLevel = 0;
		saveData = null;
		offsetXTable = new int[] { 0, 8, 4, -4, -8, -4, 4 };
		offsetYTable = new int[] { 0, 0, 8, 8, 0, -8, -8 };
	}

	/**
	 * Runs a garbage collection, then sleeps the given milliseconds. An interrupted sleep just
	 * returns.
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
	 * Only stores the size. It must be set before layoutScreen, which centres the field with it.
	 */
	public static void setScreenSize(int w, int h) {
		screenWidth = w;
		screenHeight = h;
	}

	/**
	 * Prepares everything that does not depend on a level: shared objects, save data, sounds,
	 * sprite and pool arrays, the tables from the data files, outline and path storage, and the
	 * random source.
	 */
	public static void initGame() {
		// Objects owned by Display; the game only uses them.
		soundPlayer = Display.soundPlayer;
		screenState = Display.screenState;
		frame = Display.gameFrame;
		// Progress shown by Display: 70 now, 100 when loading ends.
		Display.setProgress(70);
		textBuffer = new StringBuffer();
		// Two bytes that keep 0 unless a saved record replaces them.
		saveData = new byte[2];
		chosenLevel = 0;
		loadSaveData();
		loadSoundIds();
		lastSoundTime = 0L;
		// Each code row maps to the action with the same index.
		cheatActions = new int[7];
		cheatActions[0] = 0;
		cheatActions[1] = 1;
		cheatActions[2] = 2;
		cheatActions[3] = 3;
		cheatActions[4] = 4;
		cheatActions[5] = 5;
		cheatActions[6] = 6;
		// 16 ring points with 3 history slots each.
		particleX = new int[48];
		particleY = new int[48];
		particleFracX = new int[DEATH_RING_POINTS];
		particleFracY = new int[DEATH_RING_POINTS];
		// 41 sprite slots: 1 boss, 10 units and 30 shots.
		spriteFlags = new int[41];
		spriteX = new int[41];
		spriteY = new int[41];
		spriteSubSteps = new int[41];
		spriteFracX = new int[41];
		spriteFracY = new int[41];
		// The spark's head plus 5 trailing sparkles.
		burnTrail = new int[6];
		// Item and shot pools of 30 slots each. resetSession fills their free rings before any
		// level is played.
		freeItemSlots = new int[30];
		itemPositions = new int[30];
		itemAges = new int[30];
		itemFlags = new int[30];
		freeSlots = new int[30];
		chipFlags = new int[30];
		chipTimers = new int[30];
		// 80 ints, enough for 20 hit boxes of 4 values each. loadMiscData writes into it from
		// index 68, so it must exist before the loaders run.
		boxData = new int[80];
		loadFontData();
		loadPowerupData();
		loadEffectData();
		loadPlayerData();
		loadMiscData();
		loadBonusTable();
		// Room for 199 outline points, 99 path points plus the live end, and 112 boss clips of 6
		// values.
		laserPoints = new int[200];
		path = new int[100];
		partClips = new int[672];
		bossPatternLength = 0;
		palette = new short[96];
		pause(50);
		// Created last, once all the tables exist.
		random = new Random();
		Display.setProgress(100);
	}

	/**
	 * Starts the layout handshake: render paints the wait message and counts idleFrames, and
	 * update then calls layoutScreen.
	 */
	public static void resetState() {
		layoutState = -1;
		idleFrames = 0;
	}

	/**
	 * Places the field and the HUD, creates the back buffer and the sprite sheet once, starts a
	 * run, and then shows either the intro or the chosen level.
	 */
	private static void layoutScreen() {
		// A new run starts without the cheat mark.
		cheatUsed = 0;
		// On a 176 by 208 screen the field starts at (30, 34).
		originX = (screenWidth - SCREEN_WIDTH) / 2;
		originY = (screenHeight - SCREEN_HEIGHT) / 2;
		pointsWidth = 42;
		bestWidth = 48;
		timeWidth = 24;
		percentWidth = 31;
		livesWidth = 12;
		// With the widths set above, 48 + 42 + 10 = 100, so hudWidth is 116 and left equals originX.
		int hudWidth = Math.max(SCREEN_WIDTH, bestWidth + pointsWidth + 10);
		int left = originX + (SCREEN_WIDTH - hudWidth) / 2;
		int right = left + hudWidth;
		bestX = left;
		pointsX = right - pointsWidth;
		timeX = left;
		livesX = right - livesWidth;
		// For example, with originX 0 we get livesX = 116 - 12 = 104 and percentX = 0 + 24 + (104 - 0
		// - 24 - 31) / 2 = 48.
		percentX = timeX + timeWidth + (livesX - timeX - timeWidth - percentWidth) / 2;
		// Points and best score sit 8 pixels above the field.
		pointsY = originY - 7 - 1;
		bestY = pointsY;
		// Time, percentage and lives sit 2 pixels below the field.
		timeY = originY + SCREEN_HEIGHT + 2;
		percentY = timeY;
		livesY = timeY;
		// The back buffer is created once and reused; resetSession and loadLevel repaint it for
		// each level.
		if (backBuffer == null) {
			backBuffer = Image.createImage(SCREEN_WIDTH + 1, SCREEN_HEIGHT + 1);
			graphics = backBuffer.getGraphics();
		}
		if (spriteSheet == null) {
			spriteSheet = GraphicsUtil.loadImage("/game.png");
		}
		buildFrames();
		buildPanels();
		// The run starts with 0 points, 5 lives and the stored best score.
		initScores();
		// A positive chosenLevel resumes straight into that level; zero shows state 4.
		runStartLevel = chosenLevel;
		if (chosenLevel > 0) {
			startLevel(chosenLevel);
		} else {
			enterState(4);
		}
		pause(50);
		// Keys held during loading are forgotten.
		InputState.keys = 0;
		// Set last, so update and onKeyPressed only act once everything above is ready.
		layoutState = 1;
	}

	/**
	 * Reads four tables from /_font.dat, each a length byte followed by that many unsigned bytes:
	 * glyph source x, per-font source y, glyph widths and per-font cell heights.
	 */
	private static void loadFontData() {
		int pos = 0;
		pause(50);
		byte[] data;
		if ((data = GraphicsUtil.readResource("/_font.dat")) != null) {
			// The first byte is the length of the first table, so pos starts at 1.
			pos++;
			fontGlyphX = new int[data[0]];
			for (int idx = 0; idx < fontGlyphX.length; idx++) {
				fontGlyphX[idx] = data[pos++] & 0xFF;
			}
			fontOffsets = new int[data[pos++]];
			for (int idx = 0; idx < fontOffsets.length; idx++) {
				fontOffsets[idx] = data[pos++] & 0xFF;
			}
			fontGlyphWidths = new int[data[pos++]];
			for (int idx = 0; idx < fontGlyphWidths.length; idx++) {
				fontGlyphWidths[idx] = data[pos++] & 0xFF;
			}
			fontCellHeights = new int[data[pos++]];
			for (int idx = 0; idx < fontCellHeights.length; idx++) {
				fontCellHeights[idx] = data[pos++] & 0xFF;
			}
		}
	}

	/**
	 * Reads /_misc.dat, a series of tables that each start with a length byte: banner clips,
	 * sparkle clips, missile clips, flash clips, speeds, random headings, trail spacing, colours,
	 * and extra hit boxes.
	 */
	private static void loadMiscData() {
		int pos = 0;
		byte[] data = GraphicsUtil.readResource("/_misc.dat");
		if (data != null) {
			bannerFrames = null;
			pos++;
			bannerFrames = new int[data[0]];
			for (int idx = 0; idx < bannerFrames.length; idx++) {
				bannerFrames[idx] = data[pos++] & 0xFF;
			}
			sparkleClips = null;
			sparkleClips = new int[data[pos++]];
			for (int idx = 0; idx < sparkleClips.length; idx++) {
				sparkleClips[idx] = data[pos++] & 0xFF;
			}
			missileClips = null;
			missileClips = new int[data[pos++]];
			for (int idx = 0; idx < missileClips.length; idx++) {
				missileClips[idx] = data[pos++] & 0xFF;
			}
			flashClips = null;
			flashClips = new int[data[pos++]];
			for (int idx = 0; idx < flashClips.length; idx++) {
				flashClips[idx] = data[pos++] & 0xFF;
			}
			speedTable = null;
			speedTable = new int[data[pos++]];
			for (int idx = 0; idx < speedTable.length; idx++) {
				speedTable[idx] = 60 * data[pos++] / 60;
			}
			randomDirs = null;
			randomDirs = new int[data[pos++]];
			for (int idx = 0; idx < randomDirs.length; idx++) {
				randomDirs[idx] = data[pos++];
			}
			trailStride = null;
			trailStride = new int[data[pos++]];
			for (int idx = 0; idx < trailStride.length; idx++) {
				trailStride[idx] = data[pos++];
			}
			cycleColors = null;
			// Three bytes per entry, packed as one 24-bit value
			cycleColors = new int[data[pos++] / 3];
			for (int idx = 0; idx < cycleColors.length; idx++) {
				cycleColors[idx] = (data[pos++] << 16) | (data[pos++] << 8) | data[pos++];
			}
			// The last table is a count followed by that many hit box values, placed from boxData
			// index 68, where getDataOffset kinds 3 and 4 read.
			byte count = data[pos++];
			for (int idx = 0; idx < count; idx++) {
				boxData[68 + idx] = data[pos++];
			}
		}
	}

	/**
	 * Reads ten tables from /_powerups.dat, each a length byte followed by signed values. The
	 * order of the reads fixes the file layout.
	 */
	private static void loadPowerupData() {
		int pos = 0;
		byte[] data;
		if ((data = GraphicsUtil.readResource("/_powerups.dat")) != null) {
			pos++;
			highlightClips = new int[data[0]];
			for (int idx = 0; idx < highlightClips.length; idx++) {
				highlightClips[idx] = data[pos++];
			}
			cellAnimClips = new int[data[pos++]];
			for (int idx = 0; idx < cellAnimClips.length; idx++) {
				cellAnimClips[idx] = data[pos++];
			}
			groupClips = new int[data[pos++]];
			for (int idx = 0; idx < groupClips.length; idx++) {
				groupClips[idx] = data[pos++];
			}
			cellClips = new int[data[pos++]];
			for (int idx = 0; idx < cellClips.length; idx++) {
				cellClips[idx] = data[pos++];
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
				effectTimers[idx] = 60 * data[pos++] / 60;
			}
			effectLimits = new int[data[pos++]];
			for (int idx = 0; idx < effectLimits.length; idx++) {
				effectLimits[idx] = data[pos++];
				// Values of 0 or less are kept unchanged; updateTimers treats them as no limit.
				if (effectLimits[idx] > 0) {
					effectLimits[idx] = 60 * effectLimits[idx] / 60;
				}
			}
			nextEffectStates = new int[data[pos++]];
			for (int idx = 0; idx < nextEffectStates.length; idx++) {
				nextEffectStates[idx] = data[pos++];
			}
			actionWeights = new int[data[pos++]];
			for (int idx = 0; idx < actionWeights.length; idx++) {
				actionWeights[idx] = data[pos++];
			}
		}
	}

	/**
	 * Reads /_effects.dat: item lifetimes, per-kind offsets, then the variable-length frame rows.
	 */
	private static void loadEffectData() {
		byte[] data = GraphicsUtil.readResource("/_effects.dat");
		int pos = 0;
		if (data != null) {
			pos++;
			itemLifetimes = new int[data[0]];
			for (int idx = 0; idx < itemLifetimes.length; idx++) {
				itemLifetimes[idx] = 60 * (data[pos++] & 0xFF) / 60;
			}
			particleAnimOffsets = new int[data[pos++]];
			for (int idx = 0; idx < particleAnimOffsets.length; idx++) {
				particleAnimOffsets[idx] = data[pos++] & 0xFF;
			}
			// count is the number of variable-length rows in particleAnimData, read before the array's
			// total size; the two bytes must stay in this order.
			byte count = data[pos++];
			int idx = 0;
			particleAnimData = new int[data[pos++]];
			// Each row: a length byte followed by length * 6 values
			for (int row = 0; row < count; row++) {
				byte value = data[pos++];
				// The frame count is stored in the table itself, and particleAnimOffsets must
				// point at these count entries.
				particleAnimData[idx++] = value;
				int len = value * 6;
				for (int m = 0; m < len; m++) {
					particleAnimData[idx] = data[pos++] & 0xFF;
					idx++;
				}
			}
		}
	}

	/**
	 * Reads /_player.dat: five tables, each a length byte followed by signed values.
	 */
	private static void loadPlayerData() {
		byte[] data = GraphicsUtil.readResource("/_player.dat");
		int pos = 0;
		if (data != null) {
			pos++;
			cursorFrames = new int[data[0]];
			for (int idx = 0; idx < cursorFrames.length; idx++) {
				cursorFrames[idx] = data[pos++];
			}
			playerBox = new int[data[pos++]];
			for (int idx = 0; idx < playerBox.length; idx++) {
				playerBox[idx] = data[pos++];
			}
			arrowFrames = new int[data[pos++]];
			for (int idx = 0; idx < arrowFrames.length; idx++) {
				arrowFrames[idx] = data[pos++];
			}
			impactFrames = new int[data[pos++]];
			for (int idx = 0; idx < impactFrames.length; idx++) {
				impactFrames[idx] = data[pos++];
			}
			phaseLengths = new int[data[pos++]];
			for (int idx = 0; idx < phaseLengths.length; idx++) {
				phaseLengths[idx] = 60 * data[pos++] / 60;
			}
		}
	}

	/**
	 * Reads record 1 of the game's record store. With no record, the 0 defaults remain and the
	 * method returns false.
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
	 * Writes both save bytes to record 1 and reports whether GraphicsUtil accepted them.
	 */
	private static boolean writeSaveData() {
		if (GraphicsUtil.writeRecord(saveData, "rstGameData", 1) < 0) {
			return false;
		}
		return true;
	}

	/**
	 * Stops sound, asks Display to act through pendingAction, and returns -1.
	 */
	public static int exitGame() {
		stopSoundPlayback();
		Display.pendingAction = 1;
		pause(50);
		return -1;
	}

	/**
	 * After a pause, the intro restarts from its beginning because enterState reloads it, and the
	 * ending text goes back to the start of the outro. Other states continue where they were and
	 * repaint fully, since firstFrame is set.
	 */
	public static void resumeGame() {
		if (state == 4) {
			enterState(4);
		} else if ((state == 5) || (state == 6)) {
			enterState(5);
		}
		idleFrames = 0;
		firstFrame = true;
		// Keys held across the pause are forgotten.
		InputState.keys = 0;
	}

	/**
	 * The image references are dropped so they can be collected before the menu is shown.
	 * actorImages must not be null here, or the loop throws.
	 */
	private static void releaseResources() {
		// Sound stops and the outro music is released before the images go.
		stopSoundPlayback();
		if (extroTrackId >= 0) {
			soundPlayer.release(extroTrackId);
			extroTrackId = -1;
		}
		backBuffer = null;
		spriteSheet = null;
		unitImage = null;
		chipImage = null;
		coverImage = null;
		background = null;
		for (int idx = 0; idx < actorImages.length; idx++) {
			actorImages[idx] = null;
		}
		pause(50);
		// The score recorded is 0 when a cheat was used, the best score plus one when
		// skipCheat is set, and otherwise points.
		if (cheatUsed == 1) {
			Display.showMenu(true, 0);
		} else if (skipCheat) {
			Display.showMenu(true, GraphicsUtil.getHighScore(0) + 1);
		} else {
			Display.showMenu(true, points);
		}
		// The images are gone, so the next level must load its files again.
		loadedLevel = -1;
	}

	/**
	 * Runs the current playerPhase's timer and animation: the end of a timed phase, the round
	 * timer in phase 0, the particle ring in phase 2 and the entry drop in phase 3.
	 */
	private static void updatePhase() {
		// A phase with length 0 never ends here. For the others, the equality check relies on
		// phaseTimer, which drawPlayer advances.
		if (phaseLengths[playerPhase] > 0 && phaseTimer == phaseLengths[playerPhase]) {
			if (playerPhase == 2) {
				// Ending phase 2 uses up one stage unless infiniteLivesCheat is set, and dropping below
				// zero switches to state 3 before the round is reset.
				if (!infiniteLivesCheat) --lives;
                // A negative count shows the lives-out screen. The round is reset either way, and
                // the player goes back to phase 0.
                if (lives < 0) enterState(3);
				resetRound();
			}
			setPhase(0);
		}
		switch (playerPhase) {
		case 0:
			// Box action 2 (mask 4) stops the timer.
			if ((actionMask & 4) == 0 &&
			tick % 4 == 0 && timeLeft > 0) {
		    	--timeLeft;
		    	// At zero the banners start, and the early return leaves play frozen from this
		    	// update on.
		    	if (timeLeft == 0) {
		    		bannerIndex = 0;
		    		bannerTick = 0;
		    		timeOutFreeze = true;
		    		return;
		    	}
		    }
			break;
		case 2: {
			int update = 0;
            int j = 0;
            int k = 0;
            // The history shifts only on even ticks, but the newest slot moves on every tick.
            if (tick % 2 == 0) update = 1;
            for (int i = 0; i < DEATH_RING_POINTS; i++) {
            	if (update != 0) {
            		// The three slots per particle act as a short history that shifts by
            		// one every second frame, with slot 0 always holding the newest position.
            		for (j = 2; j > 0; j--) {
                		particleX[i * DEATH_RING_TRAIL + j] = particleX[i * DEATH_RING_TRAIL + j - 1];
                		particleY[i * DEATH_RING_TRAIL + j] = particleY[i * DEATH_RING_TRAIL + j - 1];
                	}
            	}
            	// Point 0 moves by sineTable[4] = 0 in x and sineTable[0] = -2000 in y, so 2
            	// pixels up per tick; point 4 moves 2 pixels right.
            	particleFracX[i] += sineTable[(i + 4) % 16];
                particleFracY[i] += sineTable[i % 16];
        	    j = particleFracX[i] / 1000;
                k = particleFracY[i] / 1000;
                particleFracX[i] %= 1000;
        	    particleFracY[i] %= 1000;
        	    particleX[i * DEATH_RING_TRAIL] += j;
        	    particleY[i * DEATH_RING_TRAIL] += k;
            }
            if (update != 0) return;
		} break;
		case 3: {
			// The low half of animValue holds y.
			int j = animValue & 0xFFFF;
            switch (animStep) {
                // The sprite first rises 3 pixels per tick to y 93.
                case 0: j -= 3; if (j < 93) { j = 93; animStep = 1; } break;
                // It then falls 4 pixels per tick to the bottom edge, and the landing sound plays.
                case 1: j += 4;
                		if (j > SCREEN_HEIGHT) {
                			j = SCREEN_HEIGHT;
                			phaseTimer = 0;
                			++animStep;
                			playSoundEffect(landEffectId);
                		}
                		break;
                // Once phaseTimer passes 10 after landing, the player stands at (58, 140), the
                // middle of the bottom edge, and play begins.
                case 2: if (phaseTimer > 10) {
                			playerX = 58;
                			playerY = SCREEN_HEIGHT;
                			setPhase(0);
                		}
                		break;
            }
            // Only the y half is replaced; x keeps its value.
            animValue &= 0xFFFF0000;
            animValue |= j;
		} break;
		}
	}
	/**
	 * Moves the boss head for its current mode. Mode changes come from stageModeTimer, which
	 * drawBoss advances, passing bossTimes[mode]. Box action 1 (mask 2) freezes the boss
	 * completely.
	 */
	private static void updateBoss() {
		if ((actionMask & 2) > 0) return;
		int bossBox = 0;
        int x = spriteX[0];
        int y = spriteY[0];
        int m = 0;
        int waves = 0;
        // The next mode wraps from 5 back to 0; a mode whose time is 0 is skipped inside
        // setStageMode.
        if (bossTimes[stageMode] > 0 && stageModeTimer > bossTimes[stageMode])
		 setStageMode((stageMode + 1) % 6);
        m = spriteFlags[0] >> 12 & 0xF;
        bossBox = getDataOffset(0, 0);
        int bossMotion = spriteAttrs[0];
        int bossBehavior = spriteBehaviors[0];
        // Speed comes from speedTable by heading with behaviour bit 16, otherwise from the motion
        // word.
        if ((bossBehavior & 0x10) > 0) spriteSubSteps[0] += speedTable[m];
		else spriteSubSteps[0] += bossMotion >> 24 & 0xFF;
		// Speed 25 gives 2 steps with 5 carried; the next update then has 30, which gives 3 steps.
		int steps = spriteSubSteps[0] / 10,
		offset = 0;
		spriteSubSteps[0] %= 10;
		// Type 0 turns its heading by 3 × turn step every 32 ticks, except in the attack modes 3
		// and 4.
		if (bossType == 0 && stageMode != 3 && stageMode != 4 && (stageModeTimer & 0x1F) == 0) {
			int turn = spriteFlags[0] >> 16 & 0xF;
			spriteFlags[0] &= 0xFFFF0FFF;
		    spriteFlags[0] |= ((m + 3 * turn) & 0xF) << 12;
		}
		switch (stageMode) {
            // Mode 0 moves at full speed, and the head's heading is recorded for the part
            // animations.
            case 0: moveSprite(0, bossMotion, bossBehavior, 0, bossBox, steps);
		        trailHeadings[0] = spriteFlags[0] >> 12 & 0xF;
		        break;
		    // In mode 1 the listed types slow down. With 3 steps, bossTimes[1] 60 and
		    // stageModeTimer 30, they move 1 + 2 × 30 / 60 = 2 steps.
		    case 1: switch(bossType) {
		        case 1:
		        case 2:
		        case 3:
		        case 4:
		        case 6:
		        case 7:
		        // Speed ramps down from steps to 1 as stageModeTimer nears bossTimes[1], and
		        // bossTimes[1] must not be zero.
		        case 8: offset = 1 + (steps - 1) * (bossTimes[1] - stageModeTimer) / bossTimes[1];
		        	break;
		        default: offset = steps;
		    }
		        moveSprite(0, bossMotion, bossBehavior, 0, bossBox, offset);
        		break;
            case 2: switch (bossType) {
		            // Type 0 moves until its heading points at the player, then starts the attack
		            // mode. Other types stay in place in mode 2.
		            case 0: if (m == directionCode(x, y, playerX, playerY))
			        		 setStageMode(3);
		        	else {
		                moveSprite(0, bossMotion, bossBehavior, 0, bossBox, steps);
		                trailHeadings[0] = spriteFlags[0] >> 12 & 0xF;
		            }
		        }
		        break;
		    // Shifting the trail without moving the head pulls the trailing parts in toward it.
		    case 3: for (int n = 0; n < steps; n++) {
		         	for (int p = 95; p > 0; p--) {
		             	trailX[p] = trailX[p - 1];
		             	trailY[p] = trailY[p - 1];
		             	trailHeadings[p] = trailHeadings[p - 1];
		         	}
		    	}
		    	waves = hazardData[1];
		    	offset = hazardData[2];
		    	// A negative waveIndex starts the next wave, beginning with its burst 0.
		    	if (waveIndex < 0) {
		         	waveIndex = nextWave++;
		         	burstIndex = -1;
		         	nextBurst = 0;
		     	}
		     	// A negative burstIndex fires the next burst at once and restarts its delay.
		     	if (burstIndex < 0) {
		         	burstIndex = nextBurst++;
		            waveTimer = 0;
		            // The burst tables start after the header (3 bytes) and the B offset and delay
		            // pairs.
		            int start = 3 + 2 * offset + hazardData[3 + 2 * burstIndex];
		            int count = hazardData[start];
		            // Flag bit 2 re-aims at the player for each burst; without it, the aim is only
		            // taken during wave 0.
		            if ((hazardData[0] & 2) != 0 || waveIndex == 0)
		                aimDirection = directionCode(x, y, playerX, playerY);
		            for (int n = 0; n < count; n++) {
		            	// With flag bit 1 the listed headings are relative to the aim, wrapping
		            	// mod 16; without it they are absolute.
		            	if ((hazardData[0] & 1) != 0) m = (aimDirection + hazardData[start + 1 + n]) % 16;
		                else m = hazardData[start + 1 + n];
		                spawnSprite(x, y, m, 0);
		            }
		            homingTimer = homingDelay;
		            // Type 7 also releases maxUnits units spread evenly over the headings, but
		            // only when none are alive and the unit box is smaller than the boss's current
		            // box.
		            if (bossType == 7 && activeUnits == 0) {
		                m = getDataOffset(1, 0);
		                if (boxData[m + 2] * boxData[m + 3] < boxData[bossBox + 2] * boxData[bossBox + 3])
		                    for (int n = 0; n < maxUnits; n++)
		                        spawnEnemy(spriteX[0], spriteY[0], n * 16 / maxUnits, 1);
		            }
		    	}
		    	// After the burst's delay, either the next burst or wave follows or the attack
		    	// ends.
		    	if (waveTimer++ > hazardData[4 + 2 * burstIndex]) {
		    		 // With shot set 2 the boss keeps moving until all of its shots are gone, then
		    		 // enters mode 4.
		    		 if (bulletType == 2) {
		                 if (activeCount == 0) setStageMode(4);
		                 else moveSprite(0, bossMotion, bossBehavior, 0, bossBox, steps);
		                 break;
		             }
		             if (nextBurst == offset) {
		            	 // After the last wave, mode 4 begins once the tail part has caught up
		            	 // with the head.
		            	 if (nextWave == waves) {
		                     if (spriteX[0] == trailX[0 + (actorLayerCounts[bossSize] - 1) * trailStride[bossSize]] &&
		                         spriteY[0] == trailY[0 + (actorLayerCounts[bossSize] - 1) * trailStride[bossSize]])
		                         setStageMode(4);
		                 }
		                 else waveIndex = -1;
		             }
		            else burstIndex = -1;
		     	}
		     	break;
		    // Types 3 and 7 move in mode 4; the others hold still until the mode times out.
		    case 4: switch (bossType) {
		        case 3:
		        case 7: moveSprite(0, bossMotion, bossBehavior, 0, bossBox, steps); break;
		    }
		    	break;
		    case 5: switch (bossType) {
		    case 1:
		    case 2:
		    case 4:
		    case 6:
		    // In mode 5 the listed types speed up from 1 step toward full speed as stageModeTimer
		    // grows, scaled by bossTimes[1].
		    case 8: offset = 1 + (steps - 1) * stageModeTimer / bossTimes[1];
		    	break;
		default: offset = steps;
		    }
       		moveSprite(0, bossMotion, bossBehavior, 0, bossBox, offset);
       		trailHeadings[0] = spriteFlags[0] >> 12 & 0xF;
       		break;
		}
	}

	/**
	 * Moves every live unit and advances the state of hit units once their age limits pass. Unit
	 * ages are counted in drawUnits.
	 */
	private static void updateUnits() {
		 int i = 0;
		 int unitBox = 0;
		    int unitMotion = 0;
		    int m = 0;
		    int unitBehavior = 0;
		    if (activeUnits == 0) return;
		    for (i = 0; i < unitFlags.length; i++) {
		        if ((unitFlags[i] & 1) != 0) {
		            m = unitFlags[i] >> 8 & 0xF;
		            // A moving unit (state 0) has limit -1 and never changes here.
		            if (unitAgeLimits[m] > 0 && unitAges[i] > unitAgeLimits[m])
		                setUnitState(i, nextUnitStates[m]);
		            // Box action 1 stops unit movement but not the hit and score states.
		            if ((actionMask & 2) > 0) continue;
		            m = spriteFlags[1 + i] >> 12 & 0xF;
		            unitBox = getDataOffset(1, i);
		            unitMotion = spriteAttrs[1];
		            unitBehavior = spriteBehaviors[1];
		            // Same speed rule as the boss, but with unit slot 1 + i.
		            if ((unitBehavior & 0x10) > 0) spriteSubSteps[1 + i] += speedTable[m];
		            else spriteSubSteps[1 + i] += unitMotion >> 24 & 0xFF;
		            m = spriteSubSteps[1 + i] / 10;
		            spriteSubSteps[1 + i] %= 10;
		            moveSprite(1, unitMotion, unitBehavior, i, unitBox, m);
		        }
		    }

	}

	/**
	 * Takes the next free index from the shot ring. When all 30 are taken the shot is dropped.
	 */
	private static void spawnSprite(int shotX, int shotY, int shotHeading, int shotKind) {
		 if (chipCount == freeSlots.length) return;
		    int chipIndex = freeSlots[chipHead];
		    spriteX[11 + chipIndex] = shotX;
		    spriteY[11 + chipIndex] = shotY;
		    // Sprite flags hold the active bit in bit 0, the kind in bits 8 to 11 and the heading
		    // in bits 12 to 15; kind 0 counts toward activeCount when bulletType is 2.
		    spriteFlags[11 + chipIndex] = 1 | shotKind << 8 | shotHeading << 12;
		    chipFlags[chipIndex] = 1 | shotKind << 8;
		    chipTimers[chipIndex] = 0;
		    // activeCount counts the boss's own shots so updateBoss can wait for them to leave.
		    if (bulletType == 2 && shotKind == 0) activeCount++;

		    chipHead = (chipHead + 1) % freeSlots.length;
		    chipCount++;

	}

	/**
	 * Returns a live shot's index to the ring. For a slot whose live bit is already clear the call
	 * does nothing.
	 */
	private static void removeSprite(int chipIndex) {
		if ((chipFlags[chipIndex] & 1) != 0) {
	    	freeSlots[chipTail] = chipIndex;
	        chipTail = (chipTail + 1) % freeSlots.length;
	        if (bulletType == 2 && (chipFlags[chipIndex] >> 8 & 0xF) == 0)
	            activeCount--;
			chipFlags[chipIndex] = 0;
	        chipCount--;
	    }
	}
	/**
	 * Fires the player's shots while shot actions run, then moves every live shot and removes
	 * shots that leave the screen.
	 */
	private static void updateSprites() {
		int i = 0;
		int j = 0;
		int chipBox = 0;
		int m = 0;
		int chipBehavior = 0;
		// actionTimer is tick + 12, so a shot at tick 100 allows the next one at tick 113.
		if (tick - actionTimer > 0) {
		    if ((actionMask & 8) > 0) {
		        // facing * 4 turns directions 0 to 3 into headings 0, 4, 8 and 12, the same ways
		        // dirDx and dirDy point.
		        spawnSprite(playerX, playerY, facing * 4, 1);
		        actionTimer = tick + 12;
		    }
		    else if ((actionMask & 16) > 0) {
		    	spawnSprite(playerX, playerY, facing * 4, 2);
		        // The triple shot adds one heading to each side of the facing.
		        spawnSprite(playerX, playerY, (facing * 4 + 1) % 16, 2);
		        spawnSprite(playerX, playerY, (facing * 4 + 15) % 16, 2);
		        actionTimer = tick + 12;
		    }
		}
		if (chipCount == 0) return;
		for (i = 0; i < chipFlags.length; i++) {
		    if ((chipFlags[i] & 1) != 0) {
		        j = chipFlags[i] >> 8 & 0xF;
		        // Box action 1 freezes only the boss's shots (kind 0); the player's shots keep
		        // flying unless time-out freezes them.
		        if (timeOutFreeze || ((actionMask & 2) > 0 && j == 0)) continue;
		        // Motion kind 2 + j selects the hit box and motion word for shot kind j.
		        chipBox = getDataOffset(2 + j, i);
		        m = spriteAttrs[2 + j];
		        chipBehavior = spriteBehaviors[2 + j];
		        spriteSubSteps[11 + i] += m >> 24 & 0xFF;
		        j = spriteSubSteps[11 + i] / 10;
		        spriteSubSteps[11 + i] %= 10;
		        moveSprite(2, m, chipBehavior, i, chipBox, j);
		        // Shots without behaviour bit 4 are removed once they are more than 16 pixels past
		        // the visible screen edges.
		        if ((chipFlags[i] & 1) != 0 && (chipBehavior & 4) == 0) {
		        	j = spriteX[11 + i];
		            m = spriteY[11 + i];
		        	if (j + boxData[chipBox + 2] < 0 - originX - 16 - 0 ||
		            j - boxData[chipBox + 2] > originX + 16 + 116 ||
		            m + boxData[chipBox + 3] < 0 - originY - 16 - 0 ||
		            m - boxData[chipBox + 3] > originY + 16 + 140)
		            removeSprite(i);
		        }
		    }
		}

	}

	/**
	 * Takes the next free index from the item ring. When all 30 are taken the item is dropped.
	 */
	private static void spawnItem(int posX, int posY, int itemKind, int itemValue) {
		if (itemCount == freeItemSlots.length) return;
		int itemIndex = freeItemSlots[itemHead];
		itemPositions[itemIndex] = posX << 16 | posY;
		itemHead = (itemHead + 1) % freeItemSlots.length;
		itemFlags[itemIndex] = 0;
		// A value of zero or less leaves bits 16 and up clear.
		if (itemValue > 0) itemFlags[itemIndex] |= itemValue << 16;
		// Kind goes into bits 8 to 11 and bit 0 marks the item live.
		itemFlags[itemIndex] |= itemKind << 8 | 1;
		itemAges[itemIndex] = 0;
		itemCount++;

	}

	/**
	 * Returns an index to the ring without checking it; callers pass only live items.
	 */
	private static void removeItem(int itemIndex) {
		freeItemSlots[itemTail] = itemIndex;
		itemTail = (itemTail + 1) % freeItemSlots.length;
		itemFlags[itemIndex] = 0;
		itemCount--;

	}
	/**
	 * Removes items whose age passed their kind's lifetime. Ages are counted by drawItems.
	 */
	private static void updateItems() {
		int i = 0;
		int itemKind = 0;
		if (itemCount == 0) return;
		for (i = 0; i < itemFlags.length; i++) {
		    if ((itemFlags[i] & 1) != 0) {
		        itemKind = itemFlags[i] >> 8 & 0xF;
		        if (itemLifetimes[itemKind] > 0 && itemAges[i] > itemLifetimes[itemKind])
		            removeItem(i);
		    }
		}
	}
	/**
	 * Moves the spark along the path from the point where a sprite hit it toward the player, up to
	 * 8 pixels per update. If it reaches the player the player dies.
	 */
	private static void updatePath() {
		int i = 0;
		int j = 0;
		int sparkX = 0;
		int sparkY = 0;
		int toX = 0;
		int toY = 0;
		int sparkNextX = 0;
		int sparkNextY = 0;
		int fromX = 0;
		int fromY = 0;
		// A negative burnSteps is a start delay that counts up by one each call.
		if (burnSteps < 0) { ++burnSteps; return; }
	    if ((actionMask & 2) > 0) return;
	    // The live end is stored so the last segment runs to the player.
	    path[pathLength] = playerX << 16 | playerY;
	    // Up to 8 one-pixel moves per update.
	    for (i = 0; i < 8; i++) {
	        // The burn trail shifts only on even steps, so each trailing slot is spaced two
	        // moves behind the one in front of it.
	        if (burnSteps % 2 == 0)
	        	for (j = burnTrail.length - 2; j >= 0; j--)
	        		burnTrail[j + 1] = burnTrail[j];
	        sparkX = burnTrail[0] >> 16 & 0xFFFF;
	        sparkY = burnTrail[0] & 0xFFFF;
	        fromX = path[burnSegment] >> 16 & 0xFFFF;
	        fromY = path[burnSegment] & 0xFFFF;
	        toX = path[burnSegment + 1] >> 16 & 0xFFFF;
	        toY = path[burnSegment + 1] & 0xFFFF;
	        // A new segment gets its direction from its two end points.
	        if (burnDirection < 0) {
	            if (fromX < toX) burnDirection = 1;
	            else if (toX < fromX) burnDirection = 3;
	            if (fromY < toY) burnDirection = 2;
	            else if (toY < fromY) burnDirection = 0;
	        }
	        sparkNextX = sparkX + dirDx[burnDirection];
	        sparkNextY = sparkY + dirDy[burnDirection];
	        // The spark touching the player kills it.
	        if (sparkNextX == playerX && sparkNextY == playerY) {
	            setPhase(2);
	            pathBurning = false;
	            return;
	        }
	        // leaving the current segment moves on to the next one
	        else if ((fromX - sparkNextX) * (toX - sparkNextX) > 0 || (fromY - sparkNextY) * (toY - sparkNextY) > 0) {
	            burnSegment++;
	            burnDirection = -1;
	        }
	        else burnTrail[0] = sparkNextX << 16 | sparkNextY;
	        burnSteps++;
	    }

	}

	/**
	 * Advances each live box through its state machine and ends timed actions. Box ages are
	 * counted by drawPowerupBoxes.
	 */
	private static void updateTimers() {
		int i = 0;
		int boxState = 0;
		int actionBit = 0;
		if (timeOutFreeze) return;
	    for (i = 0; i < effectFlags.length; i++) {
	        if ((effectFlags[i] & 1) > 0) {
	            boxState = effectFlags[i] >> 8 & 0xF;
	            // A state whose age limit has passed moves on through nextEffectStates.
	            if (effectLimits[boxState] > 0 && effectAges[i] > effectLimits[boxState])
	                updatePowerupBox(i, nextEffectStates[boxState]);
	            else
	            {
	            	actionBit = effectFlags[i] >> 12 & 0xF;
	            	// Once an opened box's action has run for effectTimers[action] ticks, the box
	            	// is removed and the action's bit cleared.
	            	if (boxState == 6 && effectTimers[actionBit] > 0 && effectAges[i] > effectTimers[actionBit])
		                {
		            	   effectFlags[i] = 0;
		            	   actionMask &= ~(1 << actionBit);
		            	}
	            }
	        }
	    }
	}

    
    /**
     * Moves the player up to this frame's step count, 2 units per step, in the given direction. It
     * follows the border in playerPhase 0, draws a path in playerPhase 1, and checks hits against the player
     * box after each step.
     */
    private static void movePlayer(int direction)
    {
        // Every direction adds 1500, so the steps per update alternate 1 and 2 (1500 gives 1 with
        // 500 left, then 2000 gives 2), which is 3 pixels per update on average.
        moveAccumulator = moveAccumulator + Math.abs(dirDx[facing]) * 1500 + Math.abs(dirDy[facing]) * 1500;
        int steps = 0;
        if(moveAccumulator >= 1000)
        {
            steps = moveAccumulator / 1000;
            moveAccumulator = moveAccumulator % 1000;
        }
        // Box action 0 (mask 1) adds one step per update.
        if((actionMask & 1) > 0)
        {
            steps++;
        }
        int finished = 0;
        for(int step = 0; step < steps; step++)
        {
            int previousDirection = facing;
            // The step turns the player at once, and previousDirection lets the path record the
            // corner.
            facing = direction;
            int nextX = playerX + dirDx[facing] * 2;
            int nextY = playerY + dirDy[facing] * 2;
            // A step into a powerup box is cancelled together with the rest of this frame's steps.
            if(powerupCount > 0 && findTouchedBox(nextX, nextY, 0) >= 0)
            {
                return;
            }
            switch(playerPhase)
            {
                case 0:
                {
                    // points are packed as x << 16 | y
                    int segmentStartX = laserPoints[borderSegment] >> 16 & 65535;
                    int segmentStartY = laserPoints[borderSegment] & 65535;
                    int segmentEndX = laserPoints[borderSegment + 1] >> 16 & 65535;
                    int segmentEndY = laserPoints[borderSegment + 1] & 65535;
                    // The step stays on the current segment; its end point counts as the next
                    // segment, which the search below finds.
                    if((segmentStartX - nextX) * (segmentEndX - nextX) <= 0 && (segmentStartY - nextY) * (segmentEndY - (nextY)) <= 0 && (nextX != segmentEndX || nextY != segmentEndY))
                    {
                        playerX = nextX;
                        playerY = nextY;
                        break;
                    }
                    int crossing;
                    if((crossing = findOutlineSegment(nextX, nextY)) >= 0)
                    {
                        int midX = (playerX + nextX) / 2;
                        int midY = (playerY + nextY) / 2;
                        // If the midpoint is also on the outline, the step simply follows the
                        // outline, for example around a corner.
                        if(findOutlineSegment(midX, midY) >= 0)
                        {
                            playerX = nextX;
                            playerY = nextY;
                            borderSegment = crossing;
                        }
                        else if(isInsidePath(midX, midY, laserPoints, 0, laserPointCount) && drawArmed)
                        {
                            // Both ends are on the outline but the midpoint is inside: the step
                            // crosses a 2-pixel gap, and that is claimed at once as a two-point
                            // path.
                            path[0] = playerX << 16 | playerY;
                            path[1] = nextX << 16 | nextY;
                            pathLength = 2;
                            closingSegment = crossing;
                            playerX = nextX;
                            playerY = nextY;
                            borderSegment = crossing;
                            rebuildOutline();
                            finished = 1;
                        }
                    }
                    else if(drawArmed)
                    {
                        // A path may only start into the inside of the outline.
                        if(!isInsidePath(nextX, nextY, laserPoints, 0, laserPointCount))
                        {
                            return;
                        }
                        setPhase(1);
                        playerX = nextX;
                        playerY = nextY;
                    }
                    
                    break;
                }
                case 1:
                {
                    int crossing;
                    if((crossing = findOutlineSegment(nextX, nextY)) >= 0)
                    {
                        // Stepping straight back onto the starting point cancels the path.
                        if(path[0] == (nextX << 16 | nextY) && pathLength == 1)
                        {
                            playerX = nextX;
                            playerY = nextY;
                            borderSegment = crossing;
                            setPhase(0);
                        }
                        else
                        {
                            // a turn leaves a corner point in the path
                            if(facing == (previousDirection + 1) % 4 || facing == (previousDirection + 3) % 4)
                            {
                                path[pathLength++] = playerX << 16 | playerY;
                            }
                            playerX = nextX;
                            playerY = nextY;
                            path[pathLength++] = playerX << 16 | playerY;
                            // The path now ends on the outline, and rebuildOutline claims the side
                            // without the boss.
                            closingSegment = crossing;
                            setPhase(0);
                            rebuildOutline();
                        }
                        finished = 1;
                    }
                    else
                    {
                        // The live segment to the player counts too, so a step onto the recent
                        // path is recognised.
                        int pathSegment = findSegment(nextX, nextY);
                        int lastX = path[pathLength - 1] >> 16 & 65535;
                        int lastY = path[pathLength - 1] & 65535;
                        if(pathSegment < 0)
                        {
                            // A step that does not continue straight from the last point stores
                            // the player's position as a corner: moving right from (0,0) to (10,0)
                            // and then up to (10,-2) stores (10,0).
                            if((lastX - playerX) * (nextX - playerX) >= 0 && (lastY - playerY) * (nextY - playerY) >= 0)
                            {
                                path[pathLength++] = playerX << 16 | playerY;
                            }
                        }
                        else if(pathSegment >= pathLength - 2)
                        {
                            // When stepping back along the live end, a spark lying between the
                            // player and the next point catches the player.
                            if(pathBurning)
                            {
                                int orbitX = burnTrail[0] >> 16 & 65535;
                                int orbitY = burnTrail[0] & 65535;
                                if((orbitX - nextX) * (orbitX - playerX) <= 0 && (orbitY - nextY) * (orbitY - playerY) <= 0)
                                {
                                    playerX = orbitX;
                                    playerY = orbitY;
                                    setPhase(2);
                                    return;
                                }
                            }
                            // Stepping back onto the last corner removes that corner.
                            if(nextX == lastX && nextY == lastY)
                            {
                                pathLength--;
                                finished = 1;
                            }
                        }
                        else if(pathSegment < pathLength - 2)
                        {
                            // Crossing an older part of the path is refused, and the rest of the
                            // frame's steps are dropped.
                            return;
                        }
                        // Each step adds 2 pixels: 2, 4, 6 pays 10 and keeps 1, then 3, 5, 7 pays
                        // 10 and keeps 2.
                        drawDistance = drawDistance + Math.abs(dirDx[facing] * 2) + Math.abs(dirDy[facing] * 2);
                        if(drawDistance > 5)
                        {
                            addScore(drawDistance / 5 * 10);
                            drawDistance %= 5;
                        }
                        playerX = nextX;
                        playerY = nextY;
                    }
                    
                    break;
                }
                default:
                    break;
            }
            // Units, chips and boss parts hurt the player only while drawing (playerPhase 1) or while
            // the alarm is active. Sliding along the border is otherwise immune.
            if(playerPhase == 1 || alarmActive)
            {
                for(int bullet = 0; bullet < unitFlags.length; bullet++)
                {
                    if((unitFlags[bullet] & 1) != 0)
                    {
                        int bulletState = unitFlags[bullet] >> 8 & 15;
                        if(bulletState != 0)
                        {
                            continue;
                        }
                        int offset = getDataOffset(1, bullet);
                        // Each unit's box is tested against the player's box after every step.
                        if(rectsOverlap(spriteX[1 + bullet] - boxData[offset + 0], spriteY[1 + bullet] - boxData[offset + 1], boxData[offset + 2], boxData[offset + 3], playerX - playerBox[0], playerY - playerBox[1], playerBox[2], playerBox[3]))
                        {
                            setPhase(2);
                            return;
                        }
                    }
                }
                for(int chip = 0; chip < chipFlags.length; chip++)
                {
                    if((chipFlags[chip] & 1) != 0)
                    {
                        int chipState = chipFlags[chip] >> 8 & 15;
                        if(chipState != 0)
                        {
                            continue;
                        }
                        int offset = getDataOffset(2, chip);
                        if(rectsOverlap(spriteX[11 + chip] - boxData[offset + 0], spriteY[11 + chip] - boxData[offset + 1], boxData[offset + 2], boxData[offset + 3], playerX - playerBox[0], playerY - playerBox[1], playerBox[2], playerBox[3]))
                        {
                            setPhase(2);
                            return;
                        }
                    }
                }
                int trailIndex = 0;
                // All parts use the box of the boss's current size.
                int offset = getDataOffset(0, 0);
                // Boss parts are sampled from the trail history every trailStride[bossSize]
                // entries. There are actorLayerCounts[bossSize] of them.
                for(int part = 0; part < actorLayerCounts[bossSize]; part++)
                {
                    if(rectsOverlap(trailX[0 + trailIndex] - boxData[offset + 0], trailY[0 + trailIndex] - boxData[offset + 1], boxData[offset + 2], boxData[offset + 3], playerX - playerBox[0], playerY - playerBox[1], playerBox[2], playerBox[3]))
                    {
                        setPhase(2);
                        return;
                    }
                    trailIndex += trailStride[bossSize];
                }
            }
            // Steps stop after a claim or a cancelled path, so the player stays where the claim
            // left it.
            if(finished != 0)
            {
                break;
            }
        }
    }
    
    /**
     * Moves one sprite slot by the given steps along its heading, one sineTable increment per
     * step. Each step tests the path, the player, the outline, the boxes, the units and the boss
     * parts, as enabled by the collision mask. A bounce changes the heading and ends the move for
     * this update; afterwards the heading may aim or rotate. The updated position and heading are
     * written back into the slot.
     */
    private static void moveSprite(int kind, int motion, int behavior, int index, int boxOffset, int steps)
    {
        if(steps == 0)
        {
            return;
        }
        // The slot is the kind's base plus index: unit 3 uses slot 4 and shot 3 uses slot 14.
        int slot = kindTable[kind] + index;
        int x = spriteX[slot];
        int y = spriteY[slot];
        int state = spriteFlags[slot];
        int turnLimit = motion >> 8 & 15;
        int turnInterval = motion >> 12 & 15;
        int aimInterval = motion >> 4 & 15;
        int hitStartY = 0;
        int hitEndY = 0;
        int collisionMask = motion >> 16 & 255;
        // Hit units have bit 0 cleared and stop moving.
        if((state & 1) != 0)
        {
            // heading is one of 16 directions into sineTable
            int heading = state >> 12 & 15;
            int width = boxData[boxOffset + 2];
            int height = boxData[boxOffset + 3];
            int turnStep = state >> 16 & 15;
            int turnCount = state >> 20 & 15;
            for(int step = 0; step < steps; step++)
            {
                // Heading 2 adds 1414 in x each step: 1 pixel with 414 kept, then 1 with 828 kept,
                // then 2 with 242 kept.
                spriteFracX[slot] += sineTable[(heading + 4) % 16];
                spriteFracY[slot] += sineTable[heading];
                int stepX = spriteFracX[slot] / 1000;
                spriteFracX[slot] %= 1000;
                int stepY = spriteFracY[slot] / 1000;
                spriteFracY[slot] %= 1000;
                // A step that does not reach a whole pixel moves nothing and tests nothing.
                if(stepX != 0 || stepY != 0)
                {
                    int newX = x + stepX;
                    int newY = y + stepY;
                    int left = newX - boxData[boxOffset + 0];
                    int top = newY - boxData[boxOffset + 1];
                    int hit = -1;
                    boolean blocked = false;
                    // The path only blocks while the player is drawing and mask bit 2 is set.
                    if(playerPhase == 1 && (collisionMask & 2) != 0)
                    {
                        path[pathLength] = playerX << 16 | playerY;
                        if((hit = findSegmentHit(x, y, newX, newY, boxOffset, path, 0, pathLength + 1, false)) >= 0)
                        {
                            // Touching the path starts the spark from the nearest point on it,
                            // unless one already burns.
                            startSegmentMove(newX, newY, hit);
                            // The boss and units bounce off the path; shots start the spark and
                            // fly on.
                            if(kind < 2)
                            {
                                hitStartY = path[hit] & 65535;
                                hitEndY = path[hit + 1] & 65535;
                                blocked = true;
                            }
                            else
                            {
                                hit = -1;
                            }
                        }
                    }
                    if(!blocked && (collisionMask & 8) != 0)
                    {
                        // A homing shot passing within 10 pixels of the player is armed to return
                        // to the boss.
                        if(kind == 2 && homingTimer < 0)
                        {
                            int dx = newX - playerX;
                            int dy = newY - playerY;
                            if(Math.abs(dx * dx) + Math.abs(dy * dy) < 100)
                            {
                                chipFlags[index] |= 2;
                            }
                        }
                        // Touching the player kills it while it draws or the alarm runs. The boss
                        // and units stop moving for this update; shots keep testing.
                        if((playerPhase == 1 || alarmActive) && rectsOverlap(playerX - playerBox[0], playerY - playerBox[1], playerBox[2], playerBox[3], left, top, width, height))
                        {
                            setPhase(2);
                            if(kind < 2)
                            {
                                return;
                            }
                        }
                    }
                    if(!blocked && (collisionMask & 1) != 0)
                    {
                        // The outline is a bounce wall under mask bit 1.
                        if((hit = findSegmentHit(x, y, newX, newY, boxOffset, laserPoints, 0, laserPointCount, false)) >= 0)
                        {
                            hitStartY = laserPoints[hit] & 65535;
                            hitEndY = laserPoints[hit + 1] & 65535;
                            blocked = true;
                        }
                    }
                    if(!blocked && (collisionMask & 4) > 0 && powerupCount > 0)
                    {
                        for(int effect = 0; effect < effectFlags.length; effect++)
                        {
                            if((effectFlags[effect] & 1) > 0)
                            {
                                int effectState = effectFlags[effect] >> 8 & 15;
                                // Only closed boxes (state 0) block, through their 5-point
                                // outlines.
                                if(effectState == 0 && (hit = findSegmentHit(x, y, newX, newY, boxOffset, powerupOutlines, effect * 5, 5, false)) >= 0)
                                {
                                    int segmentStartX = powerupOutlines[hit] >> 16 & 65535;
                                    hitStartY = powerupOutlines[hit] & 65535;
                                    int segmentEndX = powerupOutlines[hit + 1] >> 16 & 65535;
                                    hitEndY = powerupOutlines[hit + 1] & 65535;
                                    // Player shots end at a box. A missile leaves item kind 2
                                    // (vertical flight) or 1 (horizontal) at the box edge, a flash
                                    // leaves item kind 3, and neither bounces.
                                    if(kind == 2)
                                    {
                                        int chipType;
                                        if((chipType = chipFlags[index] >> 8 & 15) == 1)
                                        {
                                            int nearest = nearestPointOnSegment(segmentStartX, hitStartY, segmentEndX, hitEndY, x, y);
                                            spawnItem(nearest >> 16 & 65535, nearest & 65535, stepX == 0 ? 2 : 1, -1);
                                        }
                                        else if(chipType == 2)
                                        {
                                            spawnItem(newX, newY, 3, -1);
                                        }
                                        removeSprite(index);
                                        return;
                                    }
                                    blocked = true;
                                    break;
                                }
                            }
                        }
                    }
                    if(!blocked && (collisionMask & 16) != 0)
                    {
                        for(int bullet = 0; bullet < unitFlags.length; bullet++)
                        {
                            int bulletState;
                            // Only moving units (state 0) can be hit.
                            if((unitFlags[bullet] & 1) != 0 && (bulletState = unitFlags[bullet] >> 8 & 15) == 0)
                            {
                                int bulletX = spriteX[1 + bullet];
                                int bulletY = spriteY[1 + bullet];
                                int offset = getDataOffset(1, bullet);
                                int bulletLeft = bulletX - boxData[offset + 0];
                                int bulletTop = bulletY - boxData[offset + 1];
                                int bulletWidth = boxData[offset + 2];
                                int bulletHeight = boxData[offset + 3];
                                if(rectsOverlap(bulletLeft, bulletTop, bulletWidth, bulletHeight, left, top, width, height))
                                {
                                    // A unit hit by this sprite is put into state 1 with
                                    // unitScores set to 1000.
                                    unitScores[bullet] = 1000;
                                    setUnitState(bullet, 1);
                                    if(kind == 2)
                                    {
                                        int chipType;
                                        if((chipType = chipFlags[index] >> 8 & 15) == 1)
                                        {
                                            // Headings 0 and 8 are vertical. A missile flying
                                            // sideways leaves its item at the unit's left or right
                                            // half-width, a vertical one at the top or bottom.
                                            if(heading != 0 && heading != 8)
                                            {
                                                int itemX = bulletX + (heading == 12 ? 1 : -1) * (bulletWidth / 2);
                                                spawnItem(itemX, y, 1, -1);
                                            }
                                            else
                                            {
                                                int itemY = bulletY + (heading == 0 ? 1 : -1) * (bulletHeight / 2);
                                                spawnItem(x, itemY, 2, -1);
                                            }
                                        }
                                        else if(chipType == 2)
                                        {
                                            // A flash stops at its first unit, while a missile
                                            // flies on.
                                            spawnItem(newX, newY, 3, -1);
                                            removeSprite(index);
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    int trailIndex = 0;
                    if(!blocked && (collisionMask & 32) != 0)
                    {
                        int offset = getDataOffset(0, 0);
                        for(int part = 0; part < actorLayerCounts[bossSize]; part++)
                        {
                            int partX = trailX[trailIndex + 0];
                            int partY = trailY[trailIndex + 0];
                            int partLeft = partX - boxData[offset + 0];
                            int partTop = partY - boxData[offset + 1];
                            int partWidth = boxData[offset + 2];
                            int partHeight = boxData[offset + 3];
                            trailIndex += trailStride[bossSize];
                            // A returning homing shot (bit 4) is absorbed once it comes within 10
                            // pixels of a boss part; such shots do not hit parts otherwise.
                            if(kind == 2 && (behavior & 4) > 0)
                            {
                                if((chipFlags[index] & 2) > 0)
                                {
                                    int dx = newX - partX;
                                    int dy = newY - partY;
                                    if(Math.abs(dx * dx) + Math.abs(dy * dy) < 100)
                                    {
                                        removeSprite(index);
                                        return;
                                    }
                                }
                            }
                            else if(rectsOverlap(partLeft, partTop, partWidth, partHeight, left, top, width, height) && kind == 2)
                            {
                                // Player shots that reach a part leave an item, and a flash also
                                // takes 30 health.
                                int chipType;
                                if((chipType = chipFlags[index] >> 8 & 15) == 1)
                                {
                                    int itemX;
                                    int itemY;
                                    int itemType;
                                    if(stepX == 0)
                                    {
                                        itemX = newX;
                                        itemY = partY + (heading == 0 ? 1 : -1) * (partHeight / 2);
                                        itemType = 2;
                                    }
                                    else
                                    {
                                        itemX = partX + (heading == 12 ? 1 : -1) * (partWidth / 2);
                                        itemY = newY;
                                        itemType = 1;
                                    }
                                    spawnItem(itemX, itemY, itemType, -1);
                                }
                                else if(chipType == 2)
                                {
                                    spawnItem(newX, newY, 3, -1);
                                    hitPoints -= 30;
                                    if(hitPoints <= 0)
                                    {
                                        onBossDestroyed();
                                    }
                                }
                                removeSprite(index);
                                return;
                            }
                        }
                    }
                    // A hit from the path, outline or boxes bounces the sprite.
                    if(hit >= 0)
                    {
                        if(kind == 1)
                        {
                            // Units of type 7 die without points on their fifth bounce.
                            unitBounceCount[index]++;
                            if(enemyType == 7 && unitBounceCount[index] == 5)
                            {
                                unitScores[index] = 0;
                                setUnitState(index, 1);
                                return;
                            }
                        }
                        // a horizontal segment was hit when both ends share y
                        if(hitStartY == hitEndY)
                        {
                            // With behaviour bit 16, horizontal walls send the sprite off in a
                            // random heading from the half of randomDirs for its side, or mirror
                            // headings that point sideways.
                            if((behavior & 16) > 0)
                            {
                                if(heading == 8)
                                {
                                    heading = randomDirs[Math.abs(random.nextInt()) % randomDirs.length];
                                }
                                else if((heading + 12) % 16 < 8)
                                {
                                    int half = heading < 8 ? 0 : randomDirs.length / 2;
                                    heading = randomDirs[Math.abs(random.nextInt()) % randomDirs.length / 2 + half];
                                }
                                else
                                {
                                    // Mirroring in y: heading 2 (up-right) becomes 16 - 10 = 6
                                    // (down-right).
                                    heading = 16 - (heading + 8) % 16;
                                }
                                // The turn step follows the new side: clockwise for headings below
                                // 8.
                                turnStep = heading < 8 ? 1 : 15;
                                turnCount = 0;
                            }
                            else
                            {
                                heading = 16 - (heading + 8) % 16;
                            }
                        }
                        else if((behavior & 16) > 0)
                        {
                            if((heading + 12) % 16 < 8)
                            {
                                heading = 16 - heading;
                            }
                            else
                            {
                                int half = heading < 8 ? randomDirs.length / 2 : 0;
                                heading = randomDirs[Math.abs(random.nextInt()) % randomDirs.length / 2 + half];
                            }
                            turnStep = heading < 8 ? 1 : 15;
                            turnCount = 0;
                        }
                        else
                        {
                            // Mirroring in x: heading 6 (down-right) becomes 10 (down-left).
                            heading = 16 - heading;
                        }
                        if(kind == 0 && bossType == 0)
                        {
                            if(stageMode == 2)
                            {
                                // Type 0 in mode 2 re-aims at the player when bouncing, but only
                                // after 100 ticks in the mode.
                                if(stageModeTimer > 100)
                                {
                                    heading = directionCode(x, y, playerX, playerY);
                                }
                            }
                        }
                        if(kind == 1 && (behavior & 8) == 0)
                        {
                            // Units without rotation never keep an axis heading after a bounce; 0,
                            // 4, 8 and 12 move one step clockwise.
                            if(heading % 4 == 0)
                            {
                                heading = (heading + 1) % 16;
                            }
                        }
                        // The bounce ends this update's move and the sprite keeps its position
                        // from before the hit.
                        break;
                    }
                    x = newX;
                    y = newY;
                    // The boss head writes its new position into the trail, and the history shifts
                    // by one.
                    if(kind == 0)
                    {
                        trailX[0] = x;
                        trailY[0] = y;
                        trailHeadings[0] = heading;
                        for(int trail = 95; trail > 0; trail--)
                        {
                            trailX[trail] = trailX[trail - 1];
                            trailY[trail] = trailY[trail - 1];
                            trailHeadings[trail] = trailHeadings[trail - 1];
                        }
                        // Distance is counted in pixels along both axes for the size checks.
                        patrolDistance += Math.abs(stepX) + Math.abs(stepY);
                    }
                }
            }
            // After patrolDistanceLimit units of travel, the patrol tries to shrink the boss one size, or
            // else to grow it one.
            if(kind == 0 && patrolDistance > patrolDistanceLimit)
            {
                measureClearance(spriteX[0], spriteY[0]);
                if(!shrinkPatrol(x, y))
                {
                    growPatrol();
                }
            }
            // The position is written back only here, after all steps.
            spriteX[slot] = x;
            spriteY[slot] = y;
            // In modes 0 and 1, behaviour bit 1 << playerPhase turns on aiming toward the player every
            // aimInterval frames. Otherwise bit 8 rotates the heading every turnInterval frames.
            if(playerPhase < 2 && (behavior & 1 << playerPhase) != 0)
            {
                // The aim interval must not be 0 for sprites with these behaviour bits, since it
                // is used with %.
                if(tick % aimInterval == 0)
                {
                    if(kind == 2)
                    {
                        // homingTimer counts down on each aim tick. Chips start homing once it
                        // drops below 0, and after 100 more ticks they also set flag 2.
                        homingTimer--;
                        // Shots home on the player only once homingTimer is negative. Armed
                        // returning shots turn toward the boss instead.
                        if(homingTimer < 0)
                        {
                            if((behavior & 4) > 0 && (chipFlags[index] & 2) > 0)
                            {
                                // Homing turns by one heading per aim tick through stepToward, so
                                // turns are gradual.
                                heading = stepToward(heading, directionCode(x, y, spriteX[0], spriteY[0]));
                            }
                            else
                            {
                                heading = stepToward(heading, directionCode(x, y, playerX, playerY));
                                if(homingTimer < -100)
                                {
                                    chipFlags[index] |= 2;
                                }
                            }
                        }
                    }
                    else
                    {
                        heading = stepToward(heading, directionCode(x, y, playerX, playerY));
                    }
                }
            }
            else if((behavior & 8) != 0 && tick % turnInterval == 0)
            {
                if((behavior & 16) == 0 || heading != 8)
                {
                    // The heading rotates by the turn step (1 clockwise, 15 counter-clockwise)
                    // every turnInterval ticks.
                    heading = (heading + turnStep) % 16;
                    turnCount++;
                    // With turn limit 4, four turns one way are followed by four the other way,
                    // because the step flips each time the count reaches a multiple of the limit.
                    if(turnLimit > 0 && turnCount % turnLimit == 0)
                    {
                        turnStep = turnStep == 1 ? 15 : 1;
                        turnCount = 0;
                    }
                }
            }
            // The low 12 bits (active bit and unit flags) are kept, and turn count, turn step and
            // heading are replaced.
            spriteFlags[slot] = turnCount << 20 | turnStep << 16 | heading << 12 | spriteFlags[slot] & 4095;
            return;
        }
    }
    
    /**
     * Drops to a smaller boss size once clearance exceeds the current threshold for more than
     * 12 checks in a row. This happens only if the smaller box at (x, y) touches neither the
     * outline nor an active powerup box. Returns whether it shrank.
     */
    private static boolean shrinkPatrol(int x, int y)
    {
        boolean shrunk = false;
        if(bossSize > 0 && clearance > clearanceThresholds[bossSize])
        {
            if(++backtrackCounter > 12)
            {
                // Box of the next smaller size, which must fit at the current spot.
                int offset = 0 + 4 * (bossSize - 1);
                if(findSegmentHit(x, y, x, y, offset, laserPoints, 0, laserPointCount, true) < 0)
                {
                    boolean free = true;
                    if(powerupCount > 0)
                    {
                        for(int effect = 0; effect < effectFlags.length; effect++)
                        {
                            if((effectFlags[effect] & 1) > 0)
                            {
                                int effectState = effectFlags[effect] >> 8 & 15;
                                if(effectState == 0 && findSegmentHit(x, y, x, y, offset, powerupOutlines, effect * 5, 5, true) >= 0)
                                {
                                    free = false;
                                }
                            }
                        }
                    }
                    if(free)
                    {
                        // Positions past the shrunk boss's new tail are set to the old tail, so
                        // the trail holds no gap.
                        int tailIndex = trailStride[bossSize] * (actorLayerCounts[bossSize] - 1);
                        int tailX = trailX[tailIndex];
                        int tailY = trailY[tailIndex];
                        for(int trail = tailIndex; trail < trailX.length; trail++)
                        {
                            trailX[trail] = tailX;
                            trailY[trail] = tailY;
                        }
                        bossSize--;
                        backtrackCounter = 0;
                        patrolDistance = 0;
                        shrunk = true;
                    }
                }
            }
        }
        return shrunk;
    }
    
    /**
     * Grows to the next boss size after clearance has stayed below the next threshold for 12
     * checks in a row. backtrackCounter counts down for growth and up for shrinking, and each
     * resets it. Returns whether it grew.
     */
    private static boolean growPatrol()
    {
        boolean grown = false;
        // The largest size cannot grow further.
        if(bossSize < bossPartCount - 1)
        {
            if(clearance < clearanceThresholds[bossSize + 1])
            {
                if(--backtrackCounter < -12)
                {
                    bossSize++;
                    backtrackCounter = 0;
                    patrolDistance = 0;
                    grown = true;
                }
            }
        }
        return grown;
    }

    /**
     * Finds the nearest vertical outline edges left and right of (x, y) and the nearest horizontal
     * ones above and below, and stores the smaller of the two spans. For the boss at (50, 60) in
     * the full field: left -50, right 66, up -60, down 80, so clearance is min(116, 140) = 116.
     */
    private static void measureClearance(int x, int y) {
        // Without an edge on a side, the span falls back to a full field width or height from the
        // point.
        int maxRight = SCREEN_WIDTH;
        int maxLeft = -SCREEN_WIDTH;
        int maxDown = SCREEN_HEIGHT;
        int maxUp = -SCREEN_HEIGHT;
        for (int i = 0; i < laserPointCount - 1; i++) {
            int x1 = (laserPoints[i] >> 16) & 0xFFFF;
            int y1 = laserPoints[i] & 0xFFFF;
            int x2 = (laserPoints[i + 1] >> 16) & 0xFFFF;
            int y2 = laserPoints[i + 1] & 0xFFFF;
            if (x1 == x2) {
                // The product is zero or negative only when y lies between y1 and y2 inclusive,
                // so only vertical segments spanning the point's row count.
                if (((y - y1) * (y - y2)) <= 0) {
                    int delta;
                    if ((delta = (x1 - x)) < 0) {
                        if (delta > maxLeft) {
                            maxLeft = delta;
                        }
                    } else if (delta > 0 && delta < maxRight) {
                        maxRight = delta;
                    }
                }
            } else if (y1 == y2 && ((x - x1) * (x - x2)) <= 0) {
                int delta;
                if ((delta = (y1 - y)) < 0) {
                    if (delta > maxUp) {
                        maxUp = delta;
                    }
                } else if (delta > 0 && delta < maxDown) {
                    maxDown = delta;
                }
            }
        }
        clearance = Math.min(maxRight - maxLeft, maxDown - maxUp);
    }

    /**
     * Returns the heading out of 16 (0 up, clockwise) from the first point toward the second. dx
     * 10, dy -3 gives 3, just above right. Equal points give 4.
     */
    private static int directionCode(int x1, int y1, int x2, int y2) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        int absDx = Math.abs(dx);
        int absDy;
        int result;
        // Sectors by slope: |dy| over 4|dx| gives 0, over 4/3 gives 1, over 3/4 gives 2, over 1/4
        // gives 3, otherwise 4.
        if ((absDy = Math.abs(dy)) > 4 * absDx) {
            result = 0;
        } else if (3 * absDy > 4 * absDx) {
            result = 1;
        } else if (4 * absDy > 3 * absDx) {
            result = 2;
        } else if (4 * absDy > absDx) {
            result = 3;
        } else {
            result = 4;
        }
        // The quadrant then mirrors the sector: left and up gives 12 + (4 - r), left and down
        // gives 8 + r, right and down gives 8 - r.
        if (dx < 0) {
            if (dy < 0) {
                result = (12 + (4 - result)) % 16;
            } else {
                result = 8 + result;
            }
        } else if (dy > 0) {
            result = (4 + (4 - result));
        }
        return result;
    }

    /**
     * Turns current one heading toward target the shorter way round, wrapping at 16. 14 toward 1
     * gives 15. A half-turn difference, such as 2 toward 10, goes counter-clockwise, to 1.
     */
    private static int stepToward(int current, int target) {
        int result = current;
        if (current != target) {
            int diff;
            int absDiff;
            if ((absDiff = Math.abs(diff = target - result)) < 8) {
                if (diff >= 0) {
                    return (result + 1) % 16;
                }
            } else if (diff < 0) {
                return (result + 1) % 16;
            }
            result = (result + 15) % 16;
        }
        return result;
    }

    /**
     * Starts a spark on path segment segmentIndex at the point nearest (x, y). If that point is
     * the player's position the player dies at once.
     */
    private static void startSegmentMove(int x, int y, int segmentIndex) {
        if (pathBurning) {
            return;
        }
        int nearest;
        int nx = ((nearest = nearestPointOnSegment(
                (path[segmentIndex] >> 16) & 0xFFFF, path[segmentIndex] & 0xFFFF,
                (path[segmentIndex + 1] >> 16) & 0xFFFF,
                path[segmentIndex + 1] & 0xFFFF, x, y)) >> 16)
                & 0xFFFF;
        int ny = nearest & 0xFFFF;
        if (nx == playerX && ny == playerY) {
            setPhase(2);
            return;
        }
        int packed = (nx << 16) | ny;
        burnSegment = segmentIndex;
        // Every burnTrail slot starts at the snapped point so the trail has no stale positions from an
        // earlier move.
        for (int i = 0; i < burnTrail.length; i++) {
            // Every burnTrail slot starts at the snapped point, so no stale positions are drawn.
            burnTrail[i] = packed;
        }
        burnDirection = -1;
        // A burnSteps of -4 delays the spark's first move by 4 updates.
        burnSteps = -4;
        pathBurning = true;
    }

    // Segments are axis-aligned; the result is packed as x << 16 | y.
    private static int nearestPointOnSegment(int ax, int ay, int bx, int by, int px, int py) {
        int nx;
        int ny;
        // For the vertical segment from (10, 0) to (10, 50) and the point (30, 60), y is outside
        // the segment, so the nearer end (10, 50) is returned.
        if (ax == bx) {
            nx = ax;
            if (((ay - py) * (by - py)) <= 0) {
                ny = py;
            } else {
                ny = Math.abs(ay - py) < Math.abs(by - py) ? ay : by;
            }
        } else {
            ny = ay;
            nx = ((ax - px) * (bx - px)) <= 0 ? px
                    : Math.abs(ax - px) < Math.abs(bx - px) ? ax
                    : bx;
        }
        return (nx << 16) | ny;
    }

    /**
     * Switches the screen. Each case sets up what the new state needs (images, text, music, player
     * phase) and plays its sound; then state is stored and firstFrame makes render repaint.
     */
    private static void enterState(int newState) {
        switch (newState) {
            case 0:
                // The intro images are not needed after the intro and are dropped.
                introImage = null;
                introImage2 = null;
                introSprite = null;
                playSoundEffect(jinSoundId1);
                break;
            case 1:
                // Play starts with the entry animation, and the intro music, if any, stops.
                setPhase(3);
                stopSoundPlayback();
                if (introTrackId >= 0) {
                    soundPlayer.stopTrack(introTrackId);
                    introTrackId = EV_NONE;
                }
                playSoundEffect(playStartEffectId);
                break;
            case 2:
                // The results screen starts undecided; update picks the bonus after 20 frames.
                bonusIndex = -1;
                bonusState = 0;
                bonusFrames = 0;
                // Bonus handling counts down BONUS_COUNTDOWN_FRAMES (24) frames before starting;
                // bonusIndex -1 means no entry is chosen yet.
                bonusCountdown = BONUS_COUNTDOWN_FRAMES;
                playSoundEffect(jinSoundId2);
                break;
            case 3:
                playSoundEffect(endEffectId);
                break;
            case 4:
                introTick = 0;
                introStep = 0;
                // The intro text box is 116 by 46 pixels.
                initTextLayout(ScreenState.getString("vi"), SCREEN_WIDTH, 46);
                if (introImage == null) {
                    introImage = GraphicsUtil.loadImage("/intro0.png");
                }
                if (introImage2 == null) {
                    introImage2 = GraphicsUtil.loadImage("/intro1.png");
                }
                if (introSprite == null) {
                    introSprite = GraphicsUtil.loadImage("/intro2.png");
                }
                introTrackId = resolveSoundId(introTrackId, "/bgm_01.mid");
                // loadIntroSequence draws the intro images, so they must be loaded first.
                loadIntroSequence();
                break;
            case 5:
                outroTick = 0;
                outroStep = 0;
                initTextLayout(ScreenState.getString("ve"), SCREEN_WIDTH, 46);
                // The outro picture is loaded each time state 5 is entered; resolveSoundId reuses
                // the music id.
                extroImage = GraphicsUtil.loadImage("/extro.png");
                extroTrackId = resolveSoundId(extroTrackId, "/bgm_04.mid");
                loadExtroSequence();
                break;
            case 6:
                endingTick = 0;
                endingStep = 0;
                // The ending text box is 116 by 96 pixels.
                initTextLayout(ScreenState.getString("c"), SCREEN_WIDTH, 96);
                break;
            case 7:
                // State 7 is recorded only when runStartLevel is zero; otherwise control passes to
                // state 5, which records itself, so the return skips overwriting it.
                if (runStartLevel != 0) {
                    enterState(5);
                    return;
                }
                break;
            default:
                break;
        }
        state = newState;
        firstFrame = true;
    }

    /**
     * Fills the back buffer with 16-pixel tiles, each cut at random from one of three side-by-side
     * tiles in introImage. 7 × 16 = 112 falls short of 116, so there are 8 columns; 8 × 16 = 128
     * falls short of 140, so there are 9 rows.
     */
    private static void drawBackgroundTiles() {
        tileColumns = 7;
        if (tileColumns * 16 < SCREEN_WIDTH) {
            tileColumns++;
        }
        tileRows = 8;
        if (tileRows * 16 < SCREEN_HEIGHT) {
            tileRows++;
        }
        int count = tileColumns * tileRows;
        for (int i = 0; i < count; i++) {
            int tileX = (i % tileColumns) * 16;
            int tileY = (i / tileColumns) * 16;
            int offset = Math.abs(random.nextInt()) % 3;
            graphics.setClip(tileX, tileY, 16, 16);
            GraphicsUtil.drawAlignedImage(graphics, introImage, (tileX - (offset * 16)), tileY, 0);
        }
    }

    /**
     * Switches playerPhase, restarting phaseTimer and setting up the new phase.
     */
    private static void setPhase(int newPhase) {
        phaseTimer = 0;
        if (soundBlocked) {
            stopSoundPlayback();
        }
        switch (newPhase) {
            case 0:
                // Returning to the outline disarms drawing and puts out any spark.
                drawArmed = false;
                pathBurning = false;
                for (int i = 0; i < unitFlags.length; i++) {
                    int unitState = (unitFlags[i] >> 8) & 0xF;
                    if ((unitFlags[i] & 1) != 0 && unitState == 0) {
                        spriteFlags[1 + i] = (spriteFlags[1 + i] | 1);
                    }
                }
                break;
            case 1:
                // The path starts at the player's position on the outline.
                path[0] = (playerX << 16) | playerY;
                pathLength = 1;
                break;
            case 2:
                // The death ring starts as 16 points 6 pixels from the player (3 × 2000 / 1000),
                // and every history slot of a point holds the same spot.
                for (int i = 0; i < DEATH_RING_POINTS; i++) {
                    int sx = playerX + ((3 * sineTable[(i + 4) % 16]) / 1000);
                    int sy = playerY + ((3 * sineTable[i]) / 1000);
                    for (int j = 0; j < DEATH_RING_TRAIL; j++) {
                        // Each of the 16 ring points fills DEATH_RING_TRAIL (3) consecutive
                        // slots, so particleX and particleY need at least 48 entries.
                        particleX[i * DEATH_RING_TRAIL + j] = sx;
                        particleY[i * DEATH_RING_TRAIL + j] = sy;
                    }
                }
                // A death while drawing moves the player back to the path's start. The player's
                // position is appended first, so drawPath still shows the whole path.
                if (playerPhase == 1) {
                    path[pathLength++] = (playerX << 16) | playerY;
                    playerX = (path[0] >> 16) & 0xFFFF;
                    playerY = path[0] & 0xFFFF;
                }
                pathBurning = false;
                stopSoundPlayback();
                playSoundEffect(deathEffectId);
                break;
            case 3:
                animStep = 0;
                // Packs x = 0x3a in the high half with y = SCREEN_HEIGHT + impactFrames[3] in the low half.
                animValue = 0x3a0000 | SCREEN_HEIGHT + impactFrames[3];
                break;
            default:
                break;
        }
        playerPhase = newPhase;
    }

    /**
     * Enters a boss mode and restarts stageModeTimer. A mode with time 0 passes on to the next
     * one.
     */
    private static void setStageMode(int mode) {
        if (bossTimes[mode] == 0) {
            setStageMode((mode + 1) % 6);
            return;
        }
        switch (mode) {
            case 2:
                activeCount = 0;
                break;
            case 3:
                // The attack mode starts at wave 0 with a fresh burst.
                nextWave = 0;
                nextBurst = 0;
                waveTimer = 0;
                waveIndex = -1;
                break;
            default:
                break;
        }
        stageModeTimer = 0;
        stageMode = mode;
    }

    /**
     * Sets a unit's state (0 moving, 1 hit, 2 scoring, -1 removed) and restarts its age.
     */
    private static void setUnitState(int unit, int state) {
        if (state < 0) {
            unitFlags[unit] = 0;
            activeUnits--;
            return;
        }
        unitAges[unit] = 0;
        switch (state) {
            case 1:
                // -2 is ~1: clearing bit 0 stops moveSprite from moving the hit unit. An item of
                // kind 0 appears where it was hit.
                spriteFlags[1 + unit] &= -2;
                spawnItem(spriteX[1 + unit], spriteY[1 + unit], 0, -1);
                break;
            case 2:
                // A unit hit without a score is removed at once instead of showing 0.
                if (unitScores[unit] == 0) {
                    setUnitState(unit, -1);
                    return;
                }
                addScore(unitScores[unit]);
                // Item kind 4 shows the score as digits.
                spawnItem(spriteX[1 + unit], spriteY[1 + unit], 4, unitScores[unit]);
                break;
            default:
                break;
        }
        // -3841 is ~0xF00, so the old state in bits 8 to 11 is cleared before the new one is
        // stored.
        unitFlags[unit] &= -3841;
        unitFlags[unit] |= (state << 8);
    }

    /**
     * Moves a box to state action (bits 8 to 11) and restarts its age. Some target states run an
     * effect first. A negative action removes the box.
     */
    private static void updatePowerupBox(int box, int action) {
        if (action < 0) {
            effectFlags[box] = 0;
            return;
        }
        int actionValue = action;
        int kind = (effectFlags[box] >> 4) & 0xF;
        int ux = (powerupPositions[box] >> 16) & 0xFFFF;
        int uy = powerupPositions[box] & 0xFFFF;
        int boxLeft = ux - boundsRect[0];
        int boxTop = uy - boundsRect[1];
        // Boxes of stage 0 or 1 have no states 1 to 3, so those targets reset them to state 0.
        if (kind < 2 && actionValue < 4) {
            actionValue = 0;
        } else if (kind < 2 && (actionMask & 2) > 0 && actionValue < 4) {
            effectAges[box] = 0;
            return;
        } else {
            switch (actionValue) {
                case 0: {
                    if (kind < 2) {
                        break;
                    }
                    // A box already marked blocked goes on to state 1.
                    if ((effectFlags[box] & 2) > 0) {
                        actionValue = 1;
                        break;
                    }
                    boolean hit;
                    // A stage 2 box that is outside the outline, or touching the outline, the live
                    // path, a unit or a boss part, is marked blocked (bit 1) and moves to state 1.
                    if (!(hit = !isInsidePath(ux, uy, laserPoints, 0, laserPointCount))
                            && !(hit = findSegmentHit(ux, uy, ux, uy, boundsRect[0], boundsRect[1], boundsRect[2],
                            boundsRect[3], laserPoints, 0, laserPointCount, true) >= 0)) {
                        if (playerPhase == 1) {
                            path[pathLength] = (playerX << 16) | playerY;
                            hit = findSegmentHit(ux, uy, ux, uy, boundsRect[0], boundsRect[1], boundsRect[2], boundsRect[3], path, 0, pathLength + 1, true)
                                    >= 0;
                        }
                        if (!hit) {
                            for (int k = 0; k < unitFlags.length && !hit; k++) {
                                if ((unitFlags[k] & 1) > 0) {
                                    int off = getDataOffset(1, k);
                                    int bx = spriteX[1 + k] - boxData[off + 0];
                                    int by = spriteY[1 + k] - boxData[off + 1];
                                    int bw = boxData[off + 2];
                                    int bh = boxData[off + 3];
                                    hit = rectsOverlap(boxLeft, boxTop, boundsRect[2], boundsRect[3], bx, by, bw, bh);
                                }
                            }
                            if (!hit) {
                                int off = getDataOffset(0, 0);
                                int hw = boxData[off + 2];
                                int hh = boxData[off + 3];
                                int idx = 0;
                                for (int j = 0; j < actorLayerCounts[bossSize] && !hit; j++) {
                                    int bx = trailX[0 + idx] - boxData[off + 0];
                                    int by = trailY[0 + idx] - boxData[off + 1];
                                    hit = rectsOverlap(boxLeft, boxTop, boundsRect[2], boundsRect[3], bx, by, hw, hh);
                                    // Trail samples are spaced trailStride[bossSize] apart,
                                    // actorLayerCounts[bossSize] of them in all.
                                    idx += trailStride[bossSize];
                                }
                            }
                        }
                    }
                    if (hit) {
                        effectFlags[box] |= 2;
                        actionValue = 1;
                    }
                    break;
                }
                case 3:
                    // A blocked box reaching state 3 is removed.
                    if ((effectFlags[box] & 2) > 0) {
                        effectFlags[box] = 0;
                        return;
                    }
                    break;
                case 4:
                    spawnItem(ux, uy, 0, -1);
                    break;
                case 5:
                    // State 5 pays 100 points and shows the amount.
                    addScore(100);
                    spawnItem(ux, uy, 4, 100);
                    break;
                case 6:
                    // State 6 opens the box and picks its action.
                    pickAction(box);
                    break;
                default:
                    break;
            }
        }
        effectFlags[box] &= -3841;
        effectFlags[box] |= (actionValue << 8);
        effectAges[box] = 0;
    }

    /**
     * Returns the boxData index of a sprite's hit box. Kind 0 gives the boss box for its size, 1
     * the unit box, 2 a shot box by heading column and boss size row, 3 one of the boxes at 68 and
     * 72 by heading, and 4 the box at 76.
     */
    private static int getDataOffset(int kind, int index) {
        int offset = 0;
        switch (kind) {
            case 0:
                offset = 0 + (4 * bossSize);
                break;
            case 1:
                offset = 24;
                break;
            case 2:
                int extra = 0;
                if (chipBoxColumns > 1) {
                    int chipHeading;
                    // Headings 8 and 0 use the first box of the pair; any other value uses the
                    // second box, 4 ints on.
                    extra = ((chipHeading = ((spriteFlags[11 + index] >> 12) & 0xF)) == 8 || chipHeading == 0) ? 0 : 4;
                }
                int extraRow = 0;
                if (chipBoxRows > 1) {
                    extraRow = 4 * chipBoxColumns * bossSize;
                }
                // With 2 columns and 3 rows, bossSize 1 and heading 4, the offset is 28 + 8 + 4 =
                // 40.
                offset = 28 + extraRow + extra;
                break;
            case 3:
                extra = ((spriteFlags[11 + index] >> 12) & 0xF);
                extra = ((extra == 8 || extra == 0) ? 0 : 4);
                offset = 68 + extra;
                break;
            case 4:
                offset = 76;
                break;
            default:
                break;
        }
        return offset;
    }

    /**
     * Sets up the round again after a death: the timer (if used up), banners, alarm, running
     * actions and the path. Boxes whose actions were running are removed.
     */
    private static void resetRound() {
        // A nonzero timeLeft is kept, so only a fresh round gets the full 200 frames.
        if (timeLeft == 0) {
            timeLeft = ROUND_START_FRAMES;
        }
        bannerIndex = -1;
        bannerTick = -1;
        alarmActive = false;
        if (powerupCount > 0) {
            for (int i = 0; i < effectFlags.length; i++) {
                // Boxes past state 3 are open or opening; with actionMask cleared they are removed
                // as well.
                if ((effectFlags[i] & 1) != 0 && ((effectFlags[i] >> 8) & 0xF) > 3) {
                    effectFlags[i] = 0;
                }
            }
        }
        actionMask = 0;
        pathLength = 0;
    }

    /**
     * Chooses and starts the action of an opened box: the cheat digit if one is set, otherwise a
     * random entry from the first actionWeights[stage] entries of actionTable.
     */
    private static void pickAction(int box) {
        int kind = (effectFlags[box] >> 4) & 0xF;
        int action;
        if (cheatDigit >= 0) {
            action = cheatDigit;
            cheatDigit = -1;
        } else {
            // With actionWeights[stage] 4, the action is one of actionTable[0] to actionTable[3].
            action = actionTable[Math.abs(random.nextInt()) % actionWeights[kind]];
        }
        // An action that is already running is not stacked; the box just vanishes.
        if ((actionMask & (1 << action)) > 0) {
            effectFlags[box] = 0;
            return;
        }
        switch (action) {
            case 3:
                // The single shot is refused while the triple shot runs.
                if ((actionMask & 16) > 0) {
                    effectFlags[box] = 0;
                    return;
                }
                actionTimer = 0;
                break;
            case 4:
                // -9 is ~8: clearing the single-shot bit lets the triple shot replace it.
                actionMask &= -9;
                actionTimer = 0;
                break;
            case 5:
                lives = Math.min(9, lives + 1);
                playSoundEffect(extraLifeEffectId);
                break;
            case 6:
                int value = 1000;
                // Every live unit is hit, for 1000, 2000, 4000 and so on.
                for (int i = 0; i < unitFlags.length; i++) {
                    if ((unitFlags[i] & 1) != 0) {
                        unitScores[i] = value;
                        setUnitState(i, 1);
                        value *= 2;
                    }
                }
                break;
            default:
                break;
        }
        // The action is stored in bits 12 to 15, which drawPowerupBoxes and updateTimers read.
        effectFlags[box] |= (action << 12);
        actionMask |= (1 << action);
        if (action != 5) {
            playSoundEffect(seSoundId8);
        }
    }

    /**
     * Clears the whole real screen to colour 0.
     */
    private static void paintFrame(Graphics graphics) {
        GraphicsUtil.setColor(graphics, 0);
        GraphicsUtil.fillRectangle(graphics, 0, 0, screenWidth, screenHeight);
    }


    /**
     * Draws one frame for the current state and always returns true. Several draw methods advance
     * the game timers as they draw.
     */
    public static boolean render(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        // A negative layoutState or levelLoadState takes over the whole frame with a fixed message, skips
        // the state switch, and counts idleFrames.
        if (layoutState < 0 || levelLoadState < 0) {
            paintFrame(graphics);
            if (layoutState > 0) {
                drawHud(graphics);
            }
            GraphicsUtil.setColor(graphics, 0xFFFFFFFF);
            GraphicsUtil.drawAlignedString(graphics, ScreenState.getString("w"), 0, 0, 3);
            // idleFrames lets update start the waiting layout or load once this message has been
            // shown.
            idleFrames++;
            return true;
        }
        switch (state) {
            case 7: {
                // The texts of state 7 are painted once; the number then cycles its colour every
                // frame.
                if (firstFrame) {
                    paintFrame(graphics);
                    drawHud(graphics);
                    GraphicsUtil.setColor(graphics, 0xFFFFFFFF);
                    GraphicsUtil.drawAlignedString(graphics, ScreenState.getString("vgbt"), originX + 58, originY + 56, 7);
                    firstFrame = false;
                }
                // The colour cycles through cycleColors, changing every second tick.
                GraphicsUtil.setColor(graphics, cycleColors[(tick / 2) % cycleColors.length]);
                GraphicsUtil.drawAlignedString(graphics, "2000000", originX + 58, originY + 84, 7);
                drawPressPrompt(graphics, true);
                break;
            }
            case 0: {
                // The round card is painted once, and the HUD and prompt are redrawn every frame.
                if (firstFrame) {
                    paintFrame(graphics);
                    textBuffer.delete(0, textBuffer.length());
                    textBuffer.append(ScreenState.getString("vgro")).append(" ").append(currentLevel + 1);
                    GraphicsUtil.setColor(graphics, 0xFFFFFFFF);
                    GraphicsUtil.drawAlignedString(graphics, textBuffer.toString(), originX + 58, originY + 70, 7);
                }
                drawHud(graphics);
                drawPressPrompt(graphics, true);
                break;
            }
            case 1: {
                // A non-negative clearStep means the clear animation runs instead of normal play
                // drawing; later steps drop layers, and after step 3 has run 30 ticks only the player
                // and items remain.
                if (clearStep >= 0) {
                    paintFrame(graphics);
                    drawHud(graphics);
                    if (clearStep < 3) {
                        GraphicsUtil.drawAlignedImage(graphics, backBuffer, originX, originY, 0);
                        drawBoss(graphics);
                        drawItems(graphics);
                        drawUnits(graphics);
                        drawPlayer(graphics);
                    } else if (clearStep == 3 && clearTick < 30) {
                        GraphicsUtil.drawAlignedImage(graphics, backBuffer, originX, originY, 0);
                        drawBoss(graphics);
                        drawItems(graphics);
                        drawPlayer(graphics);
                    } else {
                        drawPlayer(graphics);
                        drawItems(graphics);
                    }
                    // clearTick advances here, so clear step 3 lasts 61 rendered frames.
                    clearTick++;
                    break;
                }
                paintFrame(graphics);
                drawHud(graphics);
                GraphicsUtil.drawAlignedImage(graphics, backBuffer, originX, originY, 0);
                // The path is drawn over the field and under the boss.
                drawPath(graphics);
                drawBoss(graphics);
                if (pathBurning) {
                    drawBurnTrail(graphics);
                }
                if (powerupCount > 0) {
                    drawPowerupBoxes(graphics);
                }
                drawOutline(graphics);
                // Items, units and chips are only drawn while playerPhase is below 3;
                // unitsOnTop only decides whether units are drawn above or below the chips.
                if (playerPhase < 3) {
                    drawItems(graphics);
                    if (unitsOnTop) {
                        drawChips(graphics);
                        drawUnits(graphics);
                    } else {
                        drawUnits(graphics);
                        drawChips(graphics);
                    }
                }
                drawPlayer(graphics);
                // bannerTick advances here, and update moves to the next banner once it passes 20.
                if (bannerTick >= 0) {
                    // Banner indices below 2 share the first banner slot; each slot holds four
                    // values: source x, source y, width and height in spriteSheet.
                    int bannerSlot = (bannerIndex - 2);
                    if (bannerSlot < 0) {
                        bannerSlot = 0;
                    }
                    int frameIndex = bannerSlot * 4;
                    // Each banner is hidden for its first 10 ticks and shown for the rest.
                    if (bannerTick > 10) {
                        int bannerSrcX = bannerFrames[frameIndex];
                        int bannerSrcY = bannerFrames[frameIndex + 1];
                        int bannerWidth = bannerFrames[frameIndex + 2];
                        int bannerHeight = bannerFrames[frameIndex + 3];
                        int bannerX = originX + ((SCREEN_WIDTH - bannerWidth) / 2);
                        int bannerY = originY + ((SCREEN_HEIGHT - bannerHeight) / 2);
                        graphics.setClip(bannerX, bannerY, bannerWidth, bannerHeight);
                        GraphicsUtil.drawAlignedImage(graphics, spriteSheet, bannerX - bannerSrcX, bannerY - bannerSrcY, 0);
                    }
                    // The banner sound plays when the banner appears.
                    if (bannerTick == 10) {
                        playSoundEffect(bannerEffectId);
                    }
                    bannerTick++;
                }
                break;
            }
            case 2: {
                GraphicsUtil.setColor(graphics, 0xFFFFFFFF);
                paintFrame(graphics);
                drawHud(graphics);
                GraphicsUtil.drawAlignedString(graphics, ScreenState.getString("vgcg"), originX + 58, originY + 7, 5);
                textBuffer.delete(0, textBuffer.length());
                textBuffer.append(ScreenState.getString("vgro")).append(" ").append(currentLevel + 1).append(" ").append(ScreenState.getString("vgcl"));
                GraphicsUtil.drawAlignedString(graphics, textBuffer.toString(), originX + 58, originY + 21, 5);
                // The results text depends on how the round ended, and the bonus lines appear once
                // bonusState is set.
                if (percentWhole < 80 || flatBonusCheat) {
                    GraphicsUtil.setColor(graphics, 0xFFFF00);
                    GraphicsUtil.drawAlignedString(graphics, ScreenState.getString("vgsp"), originX + 58, originY + 70, 5);
                    GraphicsUtil.setColor(graphics, 0xFFFFFFFF);
                    if (bonusState > 0) {
                        drawBonusLabel(graphics);
                        drawBonusGain(graphics);
                    }
                } else if (completionMode == 1 || maxBonusCheat) {
                    GraphicsUtil.setColor(graphics, 0xFFFF00);
                    GraphicsUtil.drawAlignedString(graphics, ScreenState.getString("vgfl"), originX + 58, originY + 70, 5);
                    GraphicsUtil.setColor(graphics, 0xFFFFFFFF);
                    if (bonusState > 0) {
                        drawBonusLabel(graphics);
                        drawBonusGain(graphics);
                    }
                } else {
                    GraphicsUtil.setColor(graphics, 0xFF0000);
                    textBuffer.delete(0, textBuffer.length());
                    // The fill is shown with a comma before the tenths, such as 85,3%.
                    textBuffer.append(ScreenState.getString("vgpc")).append(" ").append(percentWhole).append(",").append(percentFraction).append("%");
                    GraphicsUtil.drawAlignedString(graphics, textBuffer.toString(), originX + 58, originY + 35, 5);
                    if (bonusState == 2) {
                        drawBonusLabel(graphics);
                        drawBonusGain(graphics);
                    }
                }
                if (bonusState == 2) {
                    drawPressPrompt(graphics, true);
                }
                // Counts result frames for update's 20-frame wait.
                bonusFrames++;
                break;
            }
            case 3: {
                if (firstFrame) {
                    paintFrame(graphics);
                    GraphicsUtil.setColor(graphics, 0xFFFFFFFF);
                    GraphicsUtil.drawAlignedString(graphics, ScreenState.getString("gov"), originX + 58, originY + 70, 7);
                }
                drawHud(graphics);
                drawPressPrompt(graphics, true);
                break;
            }
            case 4: {
                paintFrame(graphics);
                drawHud(graphics);
                drawIntro(graphics);
                break;
            }
            case 5: {
                paintFrame(graphics);
                drawHud(graphics);
                drawOutro(graphics);
                break;
            }
            case 6: {
                paintFrame(graphics);
                drawHud(graphics);
                drawScrollEnd(graphics);
                break;
            }
            default:
                break;
        }
        firstFrame = false;
        return true;
    }

    /**
     * Shows how many extra lives the bonus will bring, capped by the 9-life limit. Nothing is
     * shown on the last level or when no life is gained.
     */
    private static void drawBonusGain(Graphics g) {
        if (currentLevel != 15) {
            int gained = Math.min(9 - lives, extraLivesForScore(points + bonusCount));
            if (gained > 0) {
                GraphicsUtil.setColor(g, cycleColors[(tick / 2) % cycleColors.length]);
                textBuffer.delete(0x0, textBuffer.length());
                textBuffer.append("+").append(gained).append(" ").append(ScreenState.getString("vgex")).append(" ").append(gained > 0x1 ? ScreenState.getString("vglv") : ScreenState.getString("vglf"));
                int x = originX + 58;
                int y = originY + SCREEN_HEIGHT - 28;
                GraphicsUtil.drawAlignedString(g, textBuffer.toString(), x, y, 0x5);
            }
        }
    }

    /**
     * Loads a string into the typewriter. A box width of 116 gives textX 0 and 19 characters per
     * line; a height of 46 gives 5 lines per page.
     */
    private static void initTextLayout(String s, int boxWidth, int boxHeight) {
        textBuffer.delete(0x0, textBuffer.length());
        textBuffer.append(s);
        textWidth = boxWidth;
        textHeight = boxHeight;
        textX = (SCREEN_WIDTH - textWidth) / 0x2;
        textY = 7;
        linesPerPage = textHeight / 9;
        charsPerLine = textWidth / 6;
        textPos = 0;
        textLine = 0;
    }

    // Types the buffered text one more character per call; returns true once all of it is shown.
    private static boolean drawWrappedText(Graphics g) {
        // On each call one more character is shown and every shown character is laid out again
        // from the start.
        int firstVisibleLine;
        int column = 0;
        int line = 0;
        boolean skipping = true;
        boolean allShown = false;
        GraphicsUtil.setColor(g, 0xFFFFFFFF);
        int clipX = originX + textX;
        int clipY = originY + textY;
        g.setClip(clipX, clipY, textWidth, textHeight);
        // Once the last character is reached, textPos stops moving and true is returned from now
        // on.
        if (textPos + 1 == textBuffer.length()) {
            allShown = true;
        } else {
            textPos++;
        }
        // first line to draw, so that the newest lines stay in the box
        firstVisibleLine = textLine - linesPerPage + 1;
        if (firstVisibleLine < 0) {
            firstVisibleLine = 0;
        }
        for (int index = 0; index <= textPos; index++) {
            char ch = textBuffer.charAt(index);
            // Before a space, the following word is measured, space included. If it does not fit
            // in the line, the line breaks and the space itself is not drawn.
            if (ch == 32) {
                int wordLength = 1;
                while ((index + wordLength) != textBuffer.length() && textBuffer.charAt(index + wordLength) != 32 && textBuffer.charAt(index + wordLength) != 0xA) {
                    wordLength++;
                }
                if ((column + wordLength) > charsPerLine) {
                    line++;
                    column = 0;
                } else {
                    column++;
                }
            } else if (ch == 0xA) {
                line++;
                column = 0;
            } else {
                // Characters on lines above the visible page still advance the column, so wrapping
                // stays the same.
                if (skipping) {
                    if (line < firstVisibleLine) {
                        column++;
                        continue;
                    }
                    skipping = false;
                }
                // 6 pixels per column and 9 per line, measured from the first visible line.
                int x = originX + textX + column * 6;
                int y = originY + textY + 9 * (line - firstVisibleLine);
                GraphicsUtil.drawAlignedChar(g, ch, x, y, 0);
                column++;
            }
        }
        // The line reached decides how far the text scrolls on the next call.
        textLine = line;
        return allShown;
    }

    /**
     * Draws the intro over the tiled back buffer: typed text, a pause, the sprite's jump, and then
     * the start of level 0.
     */
    private static void drawIntro(Graphics graphics) {
        graphics.setClip(originX, originY, SCREEN_WIDTH, SCREEN_HEIGHT);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        GraphicsUtil.drawAlignedImage(graphics, backBuffer, originX, originY, 0);
        switch (introStep) {
            case 0:
                if (drawWrappedText(graphics)) {
                    introTick = 0;
                    introStep = 1;
                }
                break;
            case 1: {
                drawWrappedText(graphics);
                if (++introTick > 30) {
                    introTick = 0;
                    introStep = 2;
                }
                break;
            }
            case 2: {
                // Each jump frame lasts two ticks, frames 0 to 20.
                int frame = introTick / 2;
                if (frame > 20) {
                    introTick = 0;
                    introStep = 3;
                    break;
                }
                int offset;
                int x;
                int y;
                if (frame == 20) {
                    offset = 30;
                    x = introTargetX - introFrames[32];
                    y = introTargetY - introFrames[33];
                } else {
                    // parabolic jump: highest at arcPeakFrame
                    int fromPeak = frame - arcPeakFrame;
                    // With arcHeight 20 and arcSpread 100, the lift added to y is 0 at frame 0, 20
                    // at frame 10 and 0 again at frame 20.
                    int lift = -arcHeight * (fromPeak * fromPeak) / arcSpread + arcHeight;
                    // Six clips over 20 frames: frame 4 uses clip 1 (offset 6), frame 10 uses clip
                    // 3, and frames 17 to 19 use clip 5.
                    offset = 6 * Math.min(5, 6 * frame / 20);
                    x = introStartX - introFrames[offset + 2] + frame * introSpeedX / 1000;
                    y = introStartY - introFrames[offset + 3] + frame * introSpeedY / 1000 + lift;
                }
                graphics.setClip(x, y, introFrames[offset + 4], introFrames[offset + 5]);
                GraphicsUtil.setColor(graphics, 0xFF0000);
                GraphicsUtil.drawAlignedImage(graphics, introSprite, x - introFrames[offset + 0], y - introFrames[offset + 1], 0);
                introTick++;
                break;
            }
            case 3:
                if (++introTick > 10) {
                    startLevel(0);
                }
                break;
            default:
                break;
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        drawPressPrompt(graphics, false);
    }

    /**
     * Draws the outro: typed text, a pause, the figure walking in while the credits box drops, the
     * box animation, the box rising away, and a final wait before the ending text.
     */
    private static void drawOutro(Graphics g) {
        drawTileRow(g);
        g.setClip(originX, originY, SCREEN_WIDTH, SCREEN_HEIGHT);
        switch (outroStep) {
            case 0: {
                if (drawWrappedText(g)) {
                    outroTick = 0;
                    outroStep = 1;
                }
                break;
            }
            case 1: {
                drawWrappedText(g);
                outroTick++;
                if (outroTick > 50) {
                    outroTick = 0;
                    outroStep = 2;
                }
                break;
            }
            case 2: {
                // The box drops one pixel per frame and stops at creditsTargetY.
                creditsY++;
                if (creditsY > creditsTargetY) {
                    creditsY = creditsTargetY;
                }
                // The step ends when extroLeft reaches extroTargetX; creditsY stops separately at
                // creditsTargetY.
                extroLeft++;
                if (extroLeft > extroTargetX) {
                    extroLeft = extroTargetX;
                    outroTick = 0;
                    outroStep = 3;
                }
                // The figure's two walking frames alternate every 4 ticks.
                int frame = 6 * (outroTick / 4 % 2);
                g.setClip(originX, originY, SCREEN_WIDTH, SCREEN_HEIGHT);
                g.clipRect(extroLeft, extroTop, extroFrames[frame + 4], extroFrames[frame + 5]);
                GraphicsUtil.drawAlignedImage(g, extroImage, extroLeft - extroFrames[frame + 0], extroTop - extroFrames[frame + 1], 0);
                g.setClip(originX, originY, SCREEN_WIDTH, SCREEN_HEIGHT);
                g.clipRect(creditsX, creditsY, 45, 17);
                GraphicsUtil.drawAlignedImage(g, extroImage, creditsX - 0, creditsY - 0, 0);
                break;
            }
            case 3: {
                // Steps through extroBoxFrames six values at a time; on the frame equal to the array
                // length it steps back to the last entry and moves on.
                int frame = 6 * (outroTick / 4);
                // Six values per frame, 4 ticks per frame, until the table runs out.
                if (frame == extroBoxFrames.length) {
                    frame -= 6;
                    outroTick = 0;
                    outroStep = 4;
                }
                g.setClip(originX, originY, SCREEN_WIDTH, SCREEN_HEIGHT);
                g.clipRect(creditsX, creditsY, 45, 17);
                GraphicsUtil.drawAlignedImage(g, extroImage, creditsX - 0, creditsY - 0, 0);
                g.setClip(originX, originY, SCREEN_WIDTH, SCREEN_HEIGHT);
                g.clipRect(creditsX - extroBoxFrames[frame + 2], creditsY - extroBoxFrames[frame + 3], extroBoxFrames[frame + 4], extroBoxFrames[frame + 5]);
                GraphicsUtil.drawAlignedImage(g, extroImage, creditsX - extroBoxFrames[frame + 2] - extroBoxFrames[frame + 0],
                        creditsY - extroBoxFrames[frame + 3] - extroBoxFrames[frame + 1], 0);
                break;
            }
            case 4: {
                // The box rises until it is fully above the field.
                creditsY--;
                if (creditsY < originY - 17) {
                    outroTick = 0;
                    outroStep = 5;
                }
                g.setClip(originX, originY, SCREEN_WIDTH, SCREEN_HEIGHT);
                g.clipRect(creditsX, creditsY, 45, 17);
                GraphicsUtil.drawAlignedImage(g, extroImage, creditsX - 0, creditsY - 0, 0);
                g.setClip(originX, originY, SCREEN_WIDTH, SCREEN_HEIGHT);
                g.clipRect(creditsX - extroBoxFrames[extroBoxFrames.length - 4], creditsY - extroBoxFrames[extroBoxFrames.length - 3],
                        extroBoxFrames[extroBoxFrames.length - 2], extroBoxFrames[extroBoxFrames.length - 1]);
                GraphicsUtil.drawAlignedImage(g, extroImage, creditsX - extroBoxFrames[extroBoxFrames.length - 4] - extroBoxFrames[extroBoxFrames.length - 6],
                        creditsY - extroBoxFrames[extroBoxFrames.length - 3] - extroBoxFrames[extroBoxFrames.length - 5], 0);
                break;
            }
            case 5: {
                outroTick++;
                if (outroTick > 50) {
                    enterState(6);
                }
                break;
            }
            default:
                break;
        }
        // outroTick also advances here every frame, so step 5 counts two per frame.
        outroTick++;
        g.setClip(0, 0, screenWidth, screenHeight);
        drawPressPrompt(g, false);
    }

    private static void drawScrollEnd(Graphics graphics) {
        graphics.setClip(originX, originY, SCREEN_WIDTH, SCREEN_HEIGHT);
        drawTileRow(graphics);
        if (endingStep == 0) {
            if (drawWrappedText(graphics)) {
                endingTick = 0;
                endingStep = 1;
            }
        } else if (endingStep == 1) {
            drawWrappedText(graphics);
            if (++endingTick > 50) {
                releaseResources();
                return;
            }
        }
        drawPressPrompt(graphics, true);
    }

    private static void drawTileRow(Graphics g) {
        int imgx, imgy;
        int i = 0;
        while (i < 8) {
            imgx = originX + (i * 16);
            imgy = originY + SCREEN_HEIGHT - 30;
            g.setClip(originX, originY, SCREEN_WIDTH, SCREEN_HEIGHT);
            g.clipRect(imgx, imgy, 16, 16);
            // Every tile shows the same 16 by 16 region of extroImage, 23 pixels down in the
            // source.
            GraphicsUtil.drawAlignedImage(g, extroImage, imgx - 0, imgy - 23, 0);
            i++;
        }
    }

    private static void drawPressPrompt(Graphics g, boolean blackBar) {
        final int Y_OFFSET = 14;
        final int BLINK_THRESHOLD = 4;
        final int BLINK_PERIOD = 8;
        final int CENTER_ALIGN = 5;
        if ((tick % BLINK_PERIOD) < BLINK_THRESHOLD) {
            GraphicsUtil.setColor(g, 0xFFFFFFFF);
            int x = originX + 58;
            int y = (originY + SCREEN_HEIGHT) - Y_OFFSET;
            GraphicsUtil.drawAlignedString(g, ScreenState.getString("vgpr"), x, y, CENTER_ALIGN);
        } else if (blackBar) {
            GraphicsUtil.setColor(g, 0x000000);
            int blackX = originX;
            int blackW = SCREEN_WIDTH;
            int blackH = 7;
            int blackY = (originY + SCREEN_HEIGHT) - Y_OFFSET;
            GraphicsUtil.fillRectangle(g, blackX, blackY, blackW, blackH);
        }
    }

    private static void drawBonusLabel(Graphics g) {
        GraphicsUtil.setColor(g, 0xFFFFFFFF);
        textBuffer.delete(0x0, textBuffer.length());
        textBuffer.append(ScreenState.getString("vgbn")).append(" ").append(bonusCount);
        int x = originX + 58;
        int y = originY + SCREEN_HEIGHT - 42;
        GraphicsUtil.drawAlignedString(g, textBuffer.toString(), x, y, 0x5);
    }

    public static void drawHelpScreen(Graphics g) {
        if (bodyDirty) {
            titleText = ScreenState.getString("vhh" + helpPage);
            bodyText = ScreenState.getString("vhb" + helpPage);
            titleWidth = GraphicsUtil.getStringWidth(null, titleText);
            titleX = (screenWidth - titleWidth) / 2;
            frame.clear();
            if (bodyText.compareTo("!") == 0) {
                frame.append("%bVolfied%b\n\n\u00a9 Example Studio\n\n2007\n\n1.21");
            } else {
                frame.append(bodyText);
            }
            frame.layout(10, 21, screenWidth - 10, screenHeight - 7, 0, true);
            // pad short pages with empty lines so they fill the box
            int extraLines = frame.pageLines - frame.lineCount;
            if (extraLines > 0) {
                for (int i = 0; i < extraLines; i++) {
                    frame.append("\n");
                }
                frame.layout(10, 21, screenWidth - 10, screenHeight - 7, 0, true);
            }
            bodyDirty = false;
        }
        GraphicsUtil.setColor(g, 0);
        // The full page is only painted when fullRepaint is set, which handleHelpKey does on every
        // key; other frames redraw only the 21-pixel title strip.
        if (fullRepaint) {
            GraphicsUtil.fillRectangle(g, 0, 0, screenWidth, screenHeight);
            GraphicsUtil.setColor(g, 0xFF_FF_FF);
            frame.paint(g, true);
            fullRepaint = false;
        } else {
            GraphicsUtil.fillRectangle(g, 0, 0, screenWidth, 21);
        }
        GraphicsUtil.setColor(g, 0xFF_FF_FF);
        blinkOffset += blinkDirection;
        if (blinkOffset >= 10 || blinkOffset <= 0) {
            blinkDirection *= -1;
        }
        GraphicsUtil.drawAlignedString(g, titleText, titleX, 7, 0);
        int gap = 10 + blinkOffset;
        char leftMark = (char) (blinkDirection > 0 ? 38 : 167);
        char rightMark = (char) (blinkDirection > 0 ? 167 : 38);
        int markWidth = GraphicsUtil.getCharWidth(null, '&');
        GraphicsUtil.drawAlignedChar(g, leftMark, (titleX - gap) - markWidth, 7, 0);
        GraphicsUtil.drawAlignedChar(g, rightMark, ((titleX + titleWidth) + 10) + blinkOffset, 7, 0);
    }

    public static void handleHelpKey(int keyCode) {
        if (InputState.isLeft(keyCode)) {
            helpPage = ((helpPage + 10) - 1) % 10;
            bodyDirty = true;
        } else if (InputState.isRight(keyCode)) {
            helpPage = (helpPage + 1) % 10;
            bodyDirty = true;
        } else if (InputState.isUp(keyCode)) {
            frame.scroll(-1);
        } else if (InputState.isDown(keyCode)) {
            frame.scroll(1);
        } else {
            helpPage = 0;
            blinkOffset = 0;
            blinkDirection = 1;
            bodyDirty = true;
            frame.clear();
            pause(50);
            MenuScreen.open();
        }
        fullRepaint = true;
    }

    private static void drawHud(Graphics graphics) {
        final int RED = 0xFF0000;
        final int GOLD = 0xFFFF00;
        final int LIME = 0x00FF00;
        final int ICON_W = 6, ICON_H = 5;
        graphics.setClip(0, 0, screenWidth, screenHeight);
        GraphicsUtil.setColor(graphics, GOLD);
        graphics.setClip(bestX, bestY, ICON_W, ICON_H);
        GraphicsUtil.fillRectangle(graphics, bestX, bestY, ICON_W, ICON_H);
        GraphicsUtil.drawAlignedImage(graphics, spriteSheet, bestX - 0, bestY - 40, 0);
        drawTimeLeft(graphics);
        if (percentWhole >= 70) {
            GraphicsUtil.setColor(graphics, RED);
        } else if (percentWhole >= 30) {
            GraphicsUtil.setColor(graphics, GOLD);
        } else {
            GraphicsUtil.setColor(graphics, LIME);
        }
        graphics.setClip(percentX, percentY, ICON_W, ICON_H);
        GraphicsUtil.fillRectangle(graphics, percentX, percentY, ICON_W, ICON_H);
        GraphicsUtil.drawAlignedImage(graphics, spriteSheet, percentX - 18, percentY - 40, 0);

        int cx = percentX + ICON_W + 12;
        graphics.setClip(cx, percentY, 2, ICON_H);
        GraphicsUtil.drawAlignedImage(graphics, spriteSheet, percentX - 65 + ICON_W + 12, percentY - 24, 0);

        cx = percentX + ICON_W + 12 + 2 + ICON_W;
        graphics.setClip(cx, percentY, 5, ICON_H);
        GraphicsUtil.drawAlignedImage(graphics, spriteSheet, percentX - 60 + ICON_W + 12 + 2 + ICON_W, percentY - 24, 0);

        if (lives >= 0) {
            if (lives > 0) {
                GraphicsUtil.setColor(graphics, LIME);
            } else {
                GraphicsUtil.setColor(graphics, RED);
            }
            graphics.setClip(livesX, livesY, ICON_W, ICON_H);
            GraphicsUtil.fillRectangle(graphics, livesX, livesY, ICON_W, ICON_H);
            GraphicsUtil.drawAlignedImage(graphics, spriteSheet, livesX - 12, livesY - 40, 0);
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        drawDigits(graphics, points, pointsX, pointsY, 1, false, pointsWidth);
        drawDigits(graphics, bestScore, bestX, bestY, 1, false, bestWidth);
        if (lives >= 0) {
            drawDigits(graphics, lives, livesX + ICON_W, livesY, 1, false, -1);
        }
        drawDigits(graphics, percentWhole, percentX + ICON_W, percentY, 1, false, 12);
        drawDigits(graphics, percentFraction, percentX + ICON_W + 12 + 2, percentY, 1, false, -1);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        GraphicsUtil.setColor(graphics, 0xFFFFFFFF);
    }

    private static void drawTimeLeft(Graphics graphics) {
        final int RED = 0xFF0000;
        final int GOLD = 0xFFFF00;
        final int LIME = 0x00FF00;
        final int ICON_W = 6, ICON_H = 5;
        if (timeLeft > 500) {
            GraphicsUtil.setColor(graphics, LIME);
        } else if (timeLeft > 100) {
            GraphicsUtil.setColor(graphics, GOLD);
        } else {
            GraphicsUtil.setColor(graphics, RED);
        }
        graphics.setClip(timeX, timeY, ICON_W, ICON_H);
        GraphicsUtil.fillRectangle(graphics, timeX, timeY, ICON_W, ICON_H);
        GraphicsUtil.drawAlignedImage(graphics, spriteSheet, timeX - ICON_W, timeY - 40, 0);
        drawDigits(graphics, timeLeft, timeX, timeY, 1, false, timeWidth);
    }

    private static void drawPath(Graphics graphics) {
        final int PHASE_DRAWING = 1;
        final int PHASE_DYING = 2;
        final int X_SHIFT = 16;
        final int COORD_MASK = 0xFFFF;
        int pathColor = cycleColors[(tick / 2) % cycleColors.length];
        // The path is only drawn in playerPhase 1 or 2; in mode 1 a last segment joins the path's end to
        // the player.
        if (playerPhase == PHASE_DRAWING || playerPhase == PHASE_DYING) {
            GraphicsUtil.setColor(graphics, pathColor);
            int x1 = 0, y1 = 0;
            int x2 = 0, y2 = 0;
            // each point packs x in the high 16 bits and y in the low 16 bits
            for (int index = 0; index < pathLength - 1; index++) {
                x1 = (path[index] >> X_SHIFT) & COORD_MASK;
                y1 = (path[index]) & COORD_MASK;
                x2 = (path[index + 1] >> X_SHIFT) & COORD_MASK;
                y2 = (path[index + 1]) & COORD_MASK;
                GraphicsUtil.drawLine(graphics, originX + x1, originY + y1, originX + x2, originY + y2);
            }
            if (playerPhase == PHASE_DRAWING) {
                x1 = (path[pathLength - 1] >> X_SHIFT) & COORD_MASK;
                y1 = (path[pathLength - 1]) & COORD_MASK;
                GraphicsUtil.drawLine(graphics, originX + x1, originY + y1, originX + playerX, originY + playerY);
            }
        }
    }


    /**
     * Draws the outline as a polyline: white while the flash counter runs down, red (0xFF0000) when
     * the target is blocked, otherwise green (0x00FF00). The counter decrements on every call, so
     * it goes negative once it has run out.
     */
    private static void drawOutline(Graphics graphics) {
        // The sprite drawers before this one leave the clip on their last sprite.
        graphics.setClip(0, 0, screenWidth, screenHeight);
        if (outlineFlash-- > 0) {
            GraphicsUtil.setColor(graphics, -1);
        } else if (alarmActive) {
            GraphicsUtil.setColor(graphics, 16711680);
        } else {
            GraphicsUtil.setColor(graphics, 65280);
        }
        for (int point = 0; point < laserPointCount - 1; point++) {
            // Java's + binds tighter than & and >>, so this parses as ((originX + (p >> 16)) &
            // 0xffff) and ((originY + p) & 0xffff); the offset is added before masking, unlike the
            // other draw methods, which mask first.
            GraphicsUtil.drawLine(graphics, originX + (laserPoints[point] >> 16) & 0xffff, originY + laserPoints[point] & 0xffff,
                    originX + (laserPoints[point + 1] >> 16) & 0xffff, originY + laserPoints[point + 1] & 0xffff);
        }
    }

    private static void drawPowerupBoxes(Graphics graphics) {
        int clip = 0;
        for (int cell = 0; cell < effectFlags.length; cell++) {
            if ((effectFlags[cell] & 1) > 0) {
                int kind = effectFlags[cell] >> 4 & 0xf;
                int stage = effectFlags[cell] >> 8 & 0xf;
                int group = effectFlags[cell] >> 12 & 0xf;
                int x = powerupPositions[cell] >> 16 & 0xffff;
                int y = powerupPositions[cell] & 0xffff;
                // group cells blink for a short while after the group timer started
                if (stage == 6 && effectTimers[group] > 0 && effectTimers[group] - effectAges[cell] < 10 && tick % 4 < 2) {
                    continue;
                }
                if (stage < 3) {
                    if (kind == 2) {
                        switch (stage) {
                            case 0:
                                clip = kind == 2 ? 6 : 0;
                                break;
                            case 1:
                                clip = 6 + 6 * Math.min(2, 3 * effectAges[cell] / effectLimits[stage]);
                                break;
                            case 2:
                                clip = 6 + 6 * Math.max(0, 2 - 3 * effectAges[cell] / effectLimits[stage]);
                                break;
                            default:
                                break;
                        }
                        int srcX = cellClips[clip + 0];
                        int srcY = cellClips[clip + 1];
                        int drawX = x - cellClips[clip + 2];
                        int drawY = y - cellClips[clip + 3];
                        int width = cellClips[clip + 4];
                        int height = cellClips[clip + 5];
                        graphics.setClip(originX + drawX, originY + drawY, width, height);
                        GraphicsUtil.drawAlignedImage(graphics, spriteSheet, originX + drawX - srcX, originY + drawY - srcY, 0);
                    }
                    if (stage == 0) {
                        if (kind == 1) {
                            clip = tick / 2 % 4;
                            int drawX = x - cellAnimClips[2];
                            int drawY = y - cellAnimClips[3];
                            int width = cellAnimClips[4];
                            int height = cellAnimClips[5];
                            int srcX = cellAnimClips[0] + clip * width;
                            int srcY = cellAnimClips[1];
                            graphics.setClip(originX + drawX, originY + drawY, width, height);
                            GraphicsUtil.drawAlignedImage(graphics, spriteSheet, originX + drawX - srcX, originY + drawY - srcY, 0);
                        }
                        if (findTouchedBox(playerX, playerY, 2) == cell) {
                            clip = 6 * (tick & 1);
                            int drawX = x - highlightClips[clip + 2];
                            int drawY = y - highlightClips[clip + 3];
                            int width = highlightClips[clip + 4];
                            int height = highlightClips[clip + 5];
                            int srcX = highlightClips[clip + 0];
                            int srcY = highlightClips[clip + 1];
                            graphics.setClip(originX + drawX, originY + drawY, width, height);
                            GraphicsUtil.drawAlignedImage(graphics, spriteSheet, originX + drawX - srcX, originY + drawY - srcY, 0);
                        }
                    }
                } else if (stage == 6) {
                    clip = 6 * group;
                    int srcX = groupClips[clip + 0];
                    int srcY = groupClips[clip + 1];
                    int drawX = x - groupClips[clip + 2];
                    int drawY = y - groupClips[clip + 3];
                    int width = groupClips[clip + 4];
                    int height = groupClips[clip + 5];
                    graphics.setClip(originX + drawX, originY + drawY, width, height);
                    GraphicsUtil.drawAlignedImage(graphics, spriteSheet, originX + drawX - srcX, originY + drawY - srcY, 0);
                }
            }
            if (!timeOutFreeze) {
                effectAges[cell]++;
            }
        }
    }

    private static void drawBurnTrail(Graphics graphics) {
        for (int sparkle = burnTrail.length - 1; sparkle >= 0; sparkle--) {
            int x = burnTrail[sparkle] >> 16 & 0xffff;
            int y = burnTrail[sparkle] & 0xffff;
            int clip = 6 * ((sparkle + tick / 2) % 5);
            graphics.setClip(originX + x - sparkleClips[clip + 2], originY + y - sparkleClips[clip + 3], sparkleClips[clip + 4], sparkleClips[clip + 5]);
            GraphicsUtil.drawAlignedImage(graphics, spriteSheet, originX + x - sparkleClips[clip + 2] - sparkleClips[clip + 0],
                    originY + y - sparkleClips[clip + 3] - sparkleClips[clip + 1], 0);
        }
    }

    private static void drawBoss(Graphics graphics) {
        int frame = 0;
        int variant = 0;
        int anim = actionAnimIds[bossSize * 6 + stageMode];
        int animBase = actorAnimBase[bossSize];
        int frameTotal = animFrameCounts[animBase + anim];
        int partsPerFrame = animPartCounts[animBase + anim];
        int animMode = animModes[animBase + anim];
        int partsPerLayer = partsPerFrame / actorLayerCounts[bossSize];
        switch (animMode & 3) {
            case 0:
                frame = stageModeTimer / actionFrameDelay % frameTotal;
                break;
            case 1:
                if (bossTimes[stageMode] > 0) {
                    frame = stageModeTimer * frameTotal / bossTimes[stageMode];
                    break;
                }
                frame = stageModeTimer / actionFrameDelay;
                break;
            case 2:
                if ((frame = stageModeTimer / actionFrameDelay) > frameTotal - 1) {
                    return;
                }
                break;
            default:
                break;
        }
        int frameOffset = Math.min(frame, frameTotal - 1) * partsPerFrame;
        if (frameOffset >= 0) {
            for (int layer = 0; layer < actorLayerCounts[bossSize]; layer++) {
                int layerId;
                int partIndex = (layerId = layerIds[actorLayerBase[bossSize] + layer]) * partsPerLayer;
                switch (animMode >> 2 & 3) {
                    case 0:
                        variant = 0;
                        break;
                    case 3:
                        variant = trailHeadings[trailStride[bossSize] * layerId];
                        break;
                    default:
                        break;
                }
                for (int part = 0; part < partsPerLayer; part++) {
                    int partSlot = actorPartBase[bossSize] + animPartOffsets[animBase + anim] + frameOffset + partIndex;
                    int clip = actorClipBase[bossSize] + 6 * (partFrames[partSlot] + variant);
                    int drawX = trailX[0 + trailStride[bossSize] * layerId] - partClips[clip + 2];
                    int drawY = trailY[0 + trailStride[bossSize] * layerId] - partClips[clip + 3];
                    int srcX = partClips[clip + 0];
                    int srcY = partClips[clip + 1];
                    int width = partClips[clip + 4];
                    int height = partClips[clip + 5];
                    graphics.setClip(originX + drawX, originY + drawY, width, height);
                    GraphicsUtil.drawAlignedImage(graphics, actorImages[actorImageIds[bossSize]], originX + drawX - srcX, originY + drawY - srcY, 0);
                    partIndex++;
                }
            }
        }
        if (!timeOutFreeze && (actionMask & 2) == 0 && clearStep < 0) {
            stageModeTimer++;
        }
    }

    private static void drawUnits(Graphics graphics) {
        if (activeUnits == 0) {
            return;
        }
        for (int unitIndex = 0; unitIndex < unitFlags.length; unitIndex++) {
            if ((unitFlags[unitIndex] & 1) > 0) {
                int type;
                if ((type = unitFlags[unitIndex] >> 8 & 0xf) == 0) {
                    // Unit parts are laid out frame by frame, unitPartsPerFrame entries per
                    // frame. A negative entry means an empty part slot.
                    int firstPart = unitPartsPerFrame * (unitAges[unitIndex] / unitFrameDelay % unitFrameCount);
                    int variant = 0;
                    if (unitVariantCount > 1) {
                        // Units use object slots 1 and up; slot 0 is not a unit.
                        variant = spriteFlags[1 + unitIndex] >> 12 & 0xf;
                    }
                    for (int part = 0; part < unitPartsPerFrame; part++) {
                        int partFrame;
                        if ((partFrame = unitFrameParts[firstPart + part]) >= 0) {
                            int clip = 6 * (partFrame + variant);
                            int srcX = unitClips[clip + 0];
                            int srcY = unitClips[clip + 1];
                            int drawX = spriteX[1 + unitIndex] - unitClips[clip + 2];
                            int drawY = spriteY[1 + unitIndex] - unitClips[clip + 3];
                            int width = unitClips[clip + 4];
                            int height = unitClips[clip + 5];
                            graphics.setClip(originX + drawX, originY + drawY, width, height);
                            GraphicsUtil.drawAlignedImage(graphics, unitImage, originX + drawX - srcX, originY + drawY - srcY, 0);
                        }
                    }
                }
                // State flag bit 1 freezes only type-0 units; other types keep ticking.
                if (!timeOutFreeze && ((actionMask & 2) <= 0 || type != 0)) {
                    unitAges[unitIndex]++;
                }
            }
        }
    }

    private static void drawItems(Graphics graphics) {
        if (itemCount == 0) {
            return;
        }
        for (int particle = 0; particle < itemFlags.length; particle++) {
            if ((itemFlags[particle] & 1) != 0) {
                int x = itemPositions[particle] >> 16 & 0xffff;
                int y = itemPositions[particle] & 0xffff;
                int type;
                if ((type = itemFlags[particle] >> 8 & 0xf) == 4) {
                    drawDigits(graphics, itemFlags[particle] >> 16 & 0xffff, originX + x, originY + y, 0, true, -1);
                } else {
                    int animOffset = particleAnimOffsets[type];
                    int frameTotal = particleAnimData[animOffset];
                    int frame;
                    if ((frame = itemAges[particle] / (itemLifetimes[type] / frameTotal)) < frameTotal) {
                        int clip = animOffset + 1 + 6 * frame;
                        int srcX = particleAnimData[clip + 0];
                        int srcY = particleAnimData[clip + 1];
                        int drawX = x - particleAnimData[clip + 2];
                        int drawY = y - particleAnimData[clip + 3];
                        int width = particleAnimData[clip + 4];
                        int height = particleAnimData[clip + 5];
                        graphics.setClip(originX + drawX, originY + drawY, width, height);
                        GraphicsUtil.drawAlignedImage(graphics, spriteSheet, originX + drawX - srcX, originY + drawY - srcY, 0);
                    }
                }
                itemAges[particle]++;
            }
        }
    }

    private static void drawPlayer(Graphics graphics) {
        switch (playerPhase) {
            case 0:
                if (!alarmActive) {
                    int clip = 6 * (tick / 2 % 4);
                    graphics.setClip(originX + playerX + dirDx[facing] - arrowFrames[clip + 2],
                            originY + playerY + dirDy[facing] - arrowFrames[clip + 3], arrowFrames[clip + 4],
                            arrowFrames[clip + 5]);
                    GraphicsUtil.drawAlignedImage(graphics, spriteSheet, originX + playerX - arrowFrames[clip + 2] + dirDx[facing] - arrowFrames[clip + 0],
                            originY + playerY - arrowFrames[clip + 3] + dirDy[facing] - arrowFrames[clip + 1], 0);
                }
                // falls through: the cursor itself is drawn as well
            case 1:
                {
                    int shift = !alarmActive && playerPhase != 1 ? 0 : 20;
                    int frame = 4 * facing;
                    graphics.setClip(originX + playerX - cursorFrames[frame + 2], originY + playerY - cursorFrames[frame + 3], 5, 5);
                    GraphicsUtil.drawAlignedImage(graphics, spriteSheet, originX + playerX - shift - cursorFrames[frame + 2] - cursorFrames[frame + 0],
                            originY + playerY - cursorFrames[frame + 3] - cursorFrames[frame + 1], 0);
                    GraphicsUtil.setColor(graphics, cycleColors[tick / 2 % cycleColors.length]);
                    GraphicsUtil.fillRectangle(graphics, originX + playerX, originY + playerY, 1, 1);
                    break;
                }
            case 2:
                for (int point = 0; point < DEATH_RING_POINTS; point++) {
                    for (int step = 2; step >= 0; step--) {
                        int x = particleX[point * DEATH_RING_TRAIL + step];
                        int y = particleY[point * DEATH_RING_TRAIL + step];
                        int clip = Math.max(0, -step + 2) * 6;
                        int srcX = sparkleClips[clip + 0];
                        int srcY = sparkleClips[clip + 1];
                        int drawX = x - sparkleClips[clip + 2];
                        int drawY = y - sparkleClips[clip + 3];
                        int width = sparkleClips[clip + 4];
                        int height = sparkleClips[clip + 5];
                        graphics.setClip(originX + drawX, originY + drawY, width, height);
                        GraphicsUtil.drawAlignedImage(graphics, spriteSheet, originX + drawX - srcX, originY + drawY - srcY, 0);
                    }
                }
                break;
            case 3:
                {
                    int x = animValue >> 16 & 0xffff;
                    int y = animValue & 0xffff;
                    switch (animStep) {
                        case 0:
                            {
                                int srcX = impactFrames[0];
                                int srcY = impactFrames[1];
                                int width = impactFrames[2];
                                int height = impactFrames[3];
                                graphics.setClip(originX + x - width / 2, originY + y - height / 2, width, height);
                                GraphicsUtil.drawAlignedImage(graphics, spriteSheet, originX + x - srcX - width / 2, originY + y - srcY - height / 2, 0);
                                break;
                            }
                        case 1:
                            {
                                int frame;
                                if (y > 124) {
                                    frame = 12;
                                } else if (y > 108) {
                                    frame = 8;
                                } else {
                                    frame = 4;
                                }
                                int srcX = impactFrames[frame];
                                int srcY = impactFrames[frame + 1];
                                int width = impactFrames[frame + 2];
                                int height = impactFrames[frame + 3];
                                graphics.setClip(originX + x - width / 2, originY + y - height / 2, width, height);
                                GraphicsUtil.drawAlignedImage(graphics, spriteSheet, originX + x - srcX - width / 2, originY + y - srcY - height / 2, 0);
                                break;
                            }
                        case 2:
                            {
                                int frame;
                                if (phaseTimer <= 8) {
                                    if (phaseTimer > 6) {
                                        frame = 20;
                                    } else if (phaseTimer > 4) {
                                        frame = 24;
                                    } else if (phaseTimer > 2) {
                                        frame = 20;
                                    } else {
                                        frame = 16;
                                    }
                                } else {
                                    frame = 16;
                                }
                                int srcX = impactFrames[frame];
                                int srcY = impactFrames[frame + 1];
                                int width = impactFrames[frame + 2];
                                int height = impactFrames[frame + 3];
                                graphics.setClip(originX + x - width / 2, originY + y - height / 2, width, height);
                                GraphicsUtil.drawAlignedImage(graphics, spriteSheet, originX + x - srcX - width / 2, originY + y - srcY - height / 2, 0);
                                break;
                            }
                        default:
                            break;
                    }
                    break;
                }
            default:
                break;
        }
        if (!timeOutFreeze) {
            phaseTimer++;
        }
    }

    private static void drawChips(Graphics graphics) {
        if (chipCount == 0) {
            return;
        }
        int drawX = 0;
        int drawY = 0;
        int width = 0;
        int height = 0;
        int srcX = 0;
        int srcY = 0;
        Image image = null;
        for (int chipIndex = 0; chipIndex < chipFlags.length; chipIndex++) {
            int clip = 0;
            if ((chipFlags[chipIndex] & 1) != 0) {
                int type = chipFlags[chipIndex] >> 8 & 0xf;
                // Chips occupy object slots 11 and up; their direction is in bits 12-15 of the
                // object flags.
                int direction = spriteFlags[11 + chipIndex] >> 12 & 0xf;
                switch (type) {
                    case 0:
                        {
                            int variant = 0;
                            if (chipVariantCount > 1) {
                                variant = bossSize;
                            }
                            image = chipImage;
                            int frame = Math.min(chipTimers[chipIndex] / chipFrameDelay, chipFrameCount - 1);
                            int facing = 0;
                            switch (chipDirectionMode) {
                                case 0:
                                    facing = chipTimers[chipIndex] % chipDirectionCount;
                                    break;
                                case 1:
                                    facing = direction / 4;
                                    break;
                                case 2:
                                    facing = direction / 2;
                                    break;
                                case 3:
                                    facing = direction;
                                    break;
                                default:
                                    break;
                            }
                            // Chip clips are ordered by variant, then frame, then facing, with 6
                            // ints each.
                            int enemyClip = 6 * ((variant * chipFrameCount + frame) * chipDirectionCount + facing);
                            srcX = chipClips[enemyClip + 0];
                            srcY = chipClips[enemyClip + 1];
                            drawX = spriteX[11 + chipIndex] - chipClips[enemyClip + 2];
                            drawY = spriteY[11 + chipIndex] - chipClips[enemyClip + 3];
                            width = chipClips[enemyClip + 4];
                            height = chipClips[enemyClip + 5];
                            if (!timeOutFreeze && (actionMask & 2) == 0) {
                                chipTimers[chipIndex]++;
                            }
                            break;
                        }
                    case 1:
                        if (direction == 0 || direction == 8) {
                            clip = 6;
                        }
                        image = spriteSheet;
                        srcX = missileClips[clip + 0];
                        srcY = missileClips[clip + 1];
                        drawX = spriteX[11 + chipIndex] - missileClips[clip + 2];
                        drawY = spriteY[11 + chipIndex] - missileClips[clip + 3];
                        width = missileClips[clip + 4];
                        height = missileClips[clip + 5];
                        chipTimers[chipIndex]++;
                        break;
                    case 2:
                        {
                            int flashClip = tick % 2 * 6;
                            image = spriteSheet;
                            srcX = flashClips[flashClip + 0];
                            srcY = flashClips[flashClip + 1];
                            drawX = spriteX[11 + chipIndex] - flashClips[flashClip + 2];
                            drawY = spriteY[11 + chipIndex] - flashClips[flashClip + 3];
                            width = flashClips[flashClip + 4];
                            height = flashClips[flashClip + 5];
                            chipTimers[chipIndex]++;
                            break;
                        }
                    default:
                        break;
                }
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.clipRect(originX + drawX, originY + drawY, width, height);
                GraphicsUtil.drawAlignedImage(graphics, image, originX + drawX - srcX, originY + drawY - srcY, 0);
            }
        }
    }

    /**
     * Returns the index of the first outline segment containing (x, y), or -1 when none does or the
     * outline has fewer than two points.
     */
    private static int findOutlineSegment(int x, int y) {
        for (int point = 0; point < laserPointCount - 1; point++) {
            int startX = laserPoints[point] >> 16 & 0xffff;
            int startY = laserPoints[point] & 0xffff;
            int endX = laserPoints[point + 1] >> 16 & 0xffff;
            int endY = laserPoints[point + 1] & 0xffff;
            if ((startX - x) * (endX - x) <= 0 && (startY - y) * (endY - y) <= 0 && (x != endX || y != endY)) {
                return point;
            }
        }
        return -1;
    }

    // =========================================================================
    // Draws a number (up to 7 digits) with the digit sprites of the given font.
    // When centered, (x, y) is the middle of the number; a number narrower than
    // minWidth is shifted right by the difference.
    // =========================================================================
    private static void drawDigits(Graphics g, int value,
                                    int x, int y,
                                    int fontIdx, boolean centered, int minWidth) {
        if (digitIndices == null) digitIndices = new int[7];
        for(int i = 0; i < 7; i++) digitIndices[i] = -1;

        int digits = 0;
        int base = fontIdx * 10;
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        int totalW = 0;
        int remainder = value;

        // Build digit index array, skipping leading zeros
        if (remainder == 0) {
            digitIndices[digits++] = 0;
            // fontGlyphWidths is read as the advance width of each digit cell, and fontGlyphX as its
            // source x in the digit sprite.
            totalW += fontGlyphWidths[base + 0];
        } else {
            boolean leading = true;
            for (int d = 1000000; d > 0; d /= 10) {
                int digit = remainder / d;
                boolean shouldStart = false;
                if (leading) {
                    if (digit != 0) { leading = false; shouldStart = true; }
                } else {
                    shouldStart = true;
                }
                if (shouldStart) {
                    int charWidth = fontGlyphWidths[base + digit];
                    digitIndices[digits++] = digit;
                    totalW += charWidth;
                }
                remainder -= digit * d;
            }
        }

        int offsetX = 0;
        if (totalW < minWidth) {
            offsetX = minWidth - totalW;
        }

        int cx = 0, cy = 0;
        if (centered) {
            cx = totalW / 2;
            // fontCellHeights holds the cell height of each font, so centering uses half the width of
            // the whole number and half of one cell.
            cy = fontCellHeights[fontIdx] / 2;
        }

        int xPos = 0;
        for (int i = 0; i < digitIndices.length; i++) {
            int ci = digitIndices[i];
            if (ci >= 0) {
                int iX = fontGlyphX[base + ci];
                int iW = fontGlyphWidths[base + ci];
                g.setClip(x - cx + xPos + offsetX, y - cy,
                           iW, fontCellHeights[fontIdx]);
                GraphicsUtil.drawAlignedImage(g, spriteSheet,
                           x - cx + xPos + offsetX - iX,
                           y - cy - fontOffsets[fontIdx],
                           0);
                xPos += iW;
            }
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }

    // =========================================================================
    // onSoftKey(int key)
    // Menu 60 starts at the highest unlocked level (at most 15); key 1 resets the
    // selected level. Returns the key unchanged.
    // =========================================================================
    public static int onSoftKey(int key) {
        int maxLevel = (saveData[0] & 0xFF) / 10;
        if (key == 60) {
            menuLevel = Math.min(15, maxLevel);
            menuIndex = 0;
            menuAnimFrame = 0;
        } else if (key == 1) {
            chosenLevel = 0;
        }
        return key;
    }

    // =========================================================================
    // handleKeyPress(int key)
    // Left/right switch between the two menu entries, up/down change the level.
    // Returns 1 when the second entry is chosen, 2 when an unlocked level is
    // chosen, -1 otherwise.
    // =========================================================================
    public static int handleKeyPress(int key) {
        if (InputState.isLeft(key)) {
            menuIndex = (menuIndex + 1) % 2;
        } else if (InputState.isRight(key)) {
            menuIndex = (menuIndex + 1) % 2;
        } else if (InputState.isUp(key)) {
            if (menuIndex == 0) menuLevel = (menuLevel + 15) % 16;
            menuAnimFrame = 0;
        } else if (InputState.isDown(key)) {
            if (menuIndex == 0) menuLevel = (menuLevel + 1) % 16;
            menuAnimFrame = 0;
        } else if (InputState.isSelect(key)) {
            // A set flag byte is cleared before the choice is handled, and writeSaveData is called
            // right after the change.
            if (saveData[1] == 1) {
                saveData[1] = 0;
                writeSaveData();
            }
            if (menuIndex == 1) return 1;
            int maxLv = (saveData[0] & 0xFF) / 10;
            if (menuLevel <= maxLv) {
                chosenLevel = menuLevel;
                return 2;
            }
        }
        return -1;
    }

    // =========================================================================
    // drawMenu(Graphics g, int key)
    // Draws the level select screen for menu 60; a locked level blinks a warning.
    // =========================================================================
    public static boolean drawMenu(Graphics g, int key) {
        int lineY = 0;
        if (key == 60) {
            GraphicsUtil.setColor(g, 0x000000);
            GraphicsUtil.fillRectangle(g, 0, 0, screenWidth, screenHeight);

            GraphicsUtil.drawAlignedImage(g, Display.logoImage, screenWidth / 2, 4, 5);
            GraphicsUtil.setColor(g, 0xFFFFFF);
            int titleH = 4 + Display.logoImage.getHeight() + 2;
            int bodyTop = titleH + (screenHeight - titleH - 4 - 49) / 2;
            lineY = bodyTop;
            textBuffer.delete(0, textBuffer.length());
            textBuffer.append(ScreenState.getString("vgro")).append(" ");
            // A padding space keeps one-digit level numbers (shown as menuLevel + 1, under 10)
            // aligned with two-digit ones.
            if (menuLevel < 9) textBuffer.append(" ");
            int maxLv = (saveData[0] & 0xFF) / 10;
            textBuffer.append(menuLevel + 1).append(" ");
            textBuffer.append(menuLevel > maxLv ? '[' : ']');
            GraphicsUtil.drawAlignedString(g, textBuffer.toString(), screenWidth / 2, lineY, 5);
            // The markers sit 8 px outside half the width of the level line. The same markerOffset is
            // reused for the second line, so both pairs of markers line up.
            int markerOffset = (GraphicsUtil.getStringWidth(null, textBuffer.toString()) / 2) + 8;
            if (menuIndex == 0) {
                GraphicsUtil.drawAlignedChar(g, '§', screenWidth / 2 - markerOffset - GraphicsUtil.getCharWidth(null, '&') + 1, lineY, 0);
                GraphicsUtil.drawAlignedChar(g, '&', screenWidth / 2 + markerOffset, lineY, 0);
            }
            lineY += 14;
            textBuffer.delete(0, textBuffer.length());
            textBuffer.append(ScreenState.getString("mba"));
            GraphicsUtil.drawAlignedString(g, textBuffer.toString(), screenWidth / 2, lineY, 5);
            if (menuIndex == 1) {
                GraphicsUtil.drawAlignedChar(g, '§', screenWidth / 2 - markerOffset - GraphicsUtil.getCharWidth(null, '&') + 1, lineY, 0);
                GraphicsUtil.drawAlignedChar(g, '&', screenWidth / 2 + markerOffset, lineY, 0);
            }
            lineY += 14;
            if (menuLevel > maxLv) {
                // This is the shortfall toward the shown level. For menuLevel 6 and a saved
                // byte of 47, it shows 60 - 47 = 13.
                int shortfall = menuLevel * 10 - (saveData[0] & 0xFF);
                if (menuAnimFrame % 20 < 10) {
                    GraphicsUtil.setColor(g, 0xFF0000);
                    textBuffer.delete(0, textBuffer.length());

                    textBuffer.append(ScreenState.getString("vmwi")).append(" ").append(shortfall);
                    
                    GraphicsUtil.drawAlignedString(g, textBuffer.toString(), screenWidth / 2, lineY, 5);
                    
                    lineY += 7;
                    textBuffer.delete(0, textBuffer.length());
                    textBuffer.append(ScreenState.getString("vmmr"));
                    GraphicsUtil.drawAlignedString(g, textBuffer.toString(), screenWidth / 2, lineY, 5);
                    lineY += 7;
                    textBuffer.delete(0, textBuffer.length());
                    textBuffer.append(ScreenState.getString("vmul"));
                    GraphicsUtil.drawAlignedString(g, textBuffer.toString(), screenWidth / 2, lineY, 5);
                }
            }
            menuAnimFrame++;
        }
        return false;
    }

    public static String getMenuItemLabel(int key) {
        if (key == 60) {
            return saveData[1] == 1
                    ? ScreenState.getString("vmrx")
                    : ScreenState.getString("vmrs");
        }
        return "no item text";
    }

    public static int resetClip(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        return 0;
    }

    // =========================================================================
    // loadSoundIds()
    // Loads the ten jingle and sound effect files and keeps their ids.
    // =========================================================================
    private static void loadSoundIds() {
        jinSoundId1 = soundPlayer.loadSound("/jin_01.mid");
        jinSoundId2 = soundPlayer.loadSound("/jin_02.mid");
        endEffectId = soundPlayer.loadSound("/jin_03.mid");
        extraLifeEffectId = soundPlayer.loadSound("/se_01.mid");
        deathEffectId = soundPlayer.loadSound("/se_06.mid");
        seSoundId8 = soundPlayer.loadSound("/se_08.mid");
        playStartEffectId = soundPlayer.loadSound("/se_09.mid");
        landEffectId = soundPlayer.loadSound("/se_10.mid");
        bannerEffectId = soundPlayer.loadSound("/se_15.mid");
        seSoundId29 = soundPlayer.loadSound("/se_29.mid");
    }

    // =========================================================================
    // resolveSoundId(int id, String file)
    // Loads 'file' when id is negative, plays the sound and returns its id.
    // =========================================================================
    private static int resolveSoundId(int id, String file) {
        int soundId = id;
        if (id < 0) soundId = soundPlayer.loadSound(file);
        Display.playSound(soundId, 0);
        return soundId;
    }

    // =========================================================================
    // playSoundEffect(int id)
    // Plays a loaded sound if at least 500 ms passed since the last one.
    // =========================================================================
    private static void playSoundEffect(int id) {
        // Nothing plays while soundBlocked is set, and stopSoundPlayback is what clears it.
        if (soundBlocked) return;
        long elapsed = System.currentTimeMillis() - lastSoundTime;
        if (elapsed < 500) return;
        if (id < 0) return;
        stopSoundPlayback();
        Display.playSound(id, 1);
        lastSoundTime = System.currentTimeMillis();
    }

    private static void stopSoundPlayback() {
        soundBlocked = false;
        Display.stopSound();
    }

    // =========================================================================
    // loadBonusTable()
    // Reads "/bonus.dat" into a table of 29 values: byte * 1000, times 10 again
    // for entries after index 21.
    // =========================================================================
    private static void loadBonusTable() {
        byte[] b = null;
        int i = 0;
        bonusTable = new int[29];
        try {
            b = GraphicsUtil.readResource("/bonus.dat");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (b != null) {
            while (i < 29) {
                bonusTable[i] = b[i] * 1000;
                if (i > 21) {
                    bonusTable[i] *= 10;
                }
                i++;
            }
        }
    }

    // =========================================================================
    // loadIntroSequence()
    // Reads "/_intro.dat" (count byte, then values), sets up the intro movement
    // and draws the intro images into the back buffer.
    // =========================================================================
    private static void loadIntroSequence() {
        byte[] b = null;
        int i = 0;
        int j = 0;
        int k = 0;
        int l = 0;
        try {
            b = GraphicsUtil.readResource("/_intro.dat");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (b != null) {
            introFrames = new int[b[j++]];
            for(i = 0; i < introFrames.length; i++) introFrames[i] = b[j++];
        }
        k = Math.max(40, 103);
        l = Math.min(originY + 70, k - 20);
        i = k / 2;
        introStartX = originX + SCREEN_WIDTH + introFrames[2];
        introStartY = originY + SCREEN_HEIGHT - introFrames[5];
        introTargetX = originX + 20;
        introTargetY = originY + i;
        arcPeakFrame = 10;
        arcHeight = 20;
        arcSpread = arcPeakFrame * arcPeakFrame;
        introSpeedX = 1000 * (introTargetX - introStartX) / 20;
        introSpeedY = 1000 * (introTargetY - introStartY) / 20;
        
        drawBackgroundTiles();
        j = i - 20;
        graphics.setClip(0, j, 40, 40);
        GraphicsUtil.drawAlignedImage(graphics, introImage, 0, j - 16, 0);
        graphics.setClip(70 + 19, l, 52 - 25, 20);
        GraphicsUtil.drawAlignedImage(graphics, introImage2, 70, l - 15, 0);
        graphics.setClip(0, k + 0, 60, 108 - 93);
        GraphicsUtil.drawAlignedImage(graphics, introImage2, 0, k - 0, 0);
        graphics.setClip(46, k + (108 - 93), 60 - 46, 145 - 123);
        GraphicsUtil.drawAlignedImage(graphics, introImage2, 0, k - 0, 0);
    }

    // =========================================================================
    // loadExtroSequence()
    // Reads "/_extro.dat": two tables, each a count byte followed by its values,
    // then places the ending elements.
    // =========================================================================
    private static void loadExtroSequence() {
        byte[] b = null;
        int i = 0;
        int j = 0;
        try {
            b = GraphicsUtil.readResource("/_extro.dat");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (b != null) {
            extroFrames = new int[b[j++]];
            for(i = 0; i < extroFrames.length; i++) extroFrames[i] = b[j++];
            extroBoxFrames = new int[b[j++]];
            for(i = 0; i < extroBoxFrames.length; i++) extroBoxFrames[i] = b[j++];
        }
        
        extroLeft = originX - 40;
        extroTop = originY + SCREEN_HEIGHT - 30 - extroFrames[5];
        creditsX = originX + SCREEN_WIDTH - 45;
        creditsY = originY - 17;
        extroTargetX = creditsX + (45 - extroFrames[4]) / 2;
        creditsTargetY = originY + SCREEN_HEIGHT - 30 - 17 - 3;
    }

    // =========================================================================
    // loadEnemyAssets(int enemyId)
    // Loads /enemy{N}.png and /enemy{N}.dat (sizes, frame table, frame rectangles
    // and a 4-value box), then allocates the per-unit arrays.
    // =========================================================================
    private static void loadEnemyAssets(int enemyId) {
        byte[] b = null;
        int i = 0;
        int j = 0;
        try {
            unitImage =
                    GraphicsUtil.loadImage(new StringBuffer().append("/enemy").append(enemyId).append(".png").toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            b = GraphicsUtil.readResource(new StringBuffer().append("/enemy").append(enemyId).append(".dat").toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (b != null) {
            j++;
            unitPartsPerFrame = b[i++];
            j++;
            unitVariantCount = b[i++];
            j++;
            unitFrameCount = b[i++];
            j++;
            unitFrameDelay = Math.max(1, 60 * b[i++] / 60);
            unitFrameParts = new int[unitFrameCount * unitPartsPerFrame];
            j++;
            unitClips = new int[6 * (b[i++] & 255)];
            for(i = 0; i < unitFrameParts.length; i++) unitFrameParts[i] = b[j++];
            i = 0;
            while (i < unitClips.length) {
                unitClips[i++] = b[j++] & 255;
                unitClips[i++] = b[j++] & 255;
                unitClips[i++] = b[j++];
                unitClips[i++] = b[j++];
                unitClips[i++] = b[j++] & 255;
                unitClips[i++] = b[j++] & 255;
            }
            i = j;
            for(int _k = 0; _k < 4; _k++) boxData[24 + _k] = b[i++] & 255;
        }
        unitFlags = new int[maxUnits];
        unitAges = new int[maxUnits];
        unitScores = new int[maxUnits];
        unitBounceCount = new int[maxUnits];
        pause(50);
    }

    // =========================================================================
    // spawnEnemy(int unitX, int unitY, int unitHeading, int unitTurnStep)
    // Adds an active unit at (unitX, unitY) with packed flags and resets its state.
    // =========================================================================
    private static void spawnEnemy(int unitX, int unitY, int unitHeading, int unitTurnStep) {
        spriteX[1 + activeUnits] = unitX;
        spriteY[1 + activeUnits] = unitY;
        unitFlags[activeUnits] = 1;
        // The packed flags hold unitTurnStep from bit 16 up, unitHeading in bits 12 to 15, and bits 8 and 0 set.
        // A unitHeading above 15 would spill into the unitTurnStep bits.
        spriteFlags[1 + activeUnits] = (unitTurnStep << 16) | (unitHeading << 12) | 0x100 | 1;
        setUnitState(activeUnits, 0);
        unitBounceCount[activeUnits] = 0;
        activeUnits++;
    }

    // =========================================================================
    // loadBossAssets(int bossId)
    // Reads /boss{N}.dat (part tables, rectangles, attack and pattern data) and
    // loads the images /boss{N}_{i}.png.
    // =========================================================================
    private static void loadBossAssets(int bossId) {
        byte[] b = null;
        int i = 0;
        int j = 0;
        int k = 0;
        actorImages = null;
        pause(50);
        try {
            b = GraphicsUtil.readResource(new StringBuffer().append("/boss").append(bossId).append(".dat").toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (b != null) {
            j++;
            bossPartCount = b[i++] & 255;
            actorImageIds = new int[bossPartCount];
            actorLayerCounts = new int[bossPartCount];
            actionAnimIds = new int[bossPartCount * 6];
            actorAnimCounts = new int[bossPartCount];
            actorLayerBase = new int[bossPartCount];
            actorAnimBase = new int[bossPartCount];
            actorPartBase = new int[bossPartCount];
            actorClipBase = new int[bossPartCount];
            bossEffect = new int[bossPartCount];
            clearanceThresholds = new int[bossPartCount];
            j++;
            actorImages = new Image[b[i++] & 255];
            try {
                for (i = 0; i < actorImages.length; i++) {
                    actorImages[i] = GraphicsUtil.loadImage(new
                            StringBuffer().append("/boss").append(bossId).append("_").append(i).append(".png").toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            for(i = 0; i < actorImageIds.length; i++) actorImageIds[i] = b[j++] & 255;
            i = 0;
            unitsOnTop = b[j++] > 0;
            bossTimes = new int[6];
            byte b2 = 0;
            for(i = 0; i < bossTimes.length; i++) {
                if ((b2 = b[j++]) == -1) {
                    bossTimes[i] = -1;
                } else {
                    bossTimes[i] = 60 * (b2 & 255) / 60;
                }
            }
            i = k = 0;
            for (i = 0; i < actorLayerCounts.length; i++) {
                actorLayerCounts[i] = b[j++] & 255;
                actorLayerBase[i] = k;
                k += actorLayerCounts[i];
            }
            i = 0;
            layerIds = new int[k];
            for(i = 0; i < layerIds.length; i++) layerIds[i] = b[j++] & 255;
            i = k = 0;
            for (i = 0; i < actorAnimCounts.length; i++) {
                actorAnimCounts[i] = b[j++] & 255;
                actorAnimBase[i] = k;
                k += actorAnimCounts[i];
            }
            i = 0;
            animPartCounts = new int[k];
            animFrameCounts = new int[k];
            animModes = new int[k];
            animPartOffsets = new int[k];
            for(i = 0; i < actionAnimIds.length; i++) actionAnimIds[i] = b[j++] & 255;
            for(i = 0; i < animPartCounts.length; i++) animPartCounts[i] = b[j++] & 255;
            for(i = 0; i < animFrameCounts.length; i++) animFrameCounts[i] = b[j++] & 255;
            for(i = 0; i < animModes.length; i++) animModes[i] = b[j++] & 255;
            for(i = 0; i < animPartOffsets.length; i++) animPartOffsets[i] = b[j++] & 255;
            i = k = 0;
            for (i = 0; i < actorPartBase.length; i++) {
                actorPartBase[i] = k;
                k += b[j++] & 255;
            }
            i = 0;
            partFrames = new int[k];
            for(i = 0; i < partFrames.length; i++) partFrames[i] = b[j++] & 255;
            i = k = 0;
            for (i = 0; i < actorClipBase.length; i++) {
                actorClipBase[i] = k;
                k += 6 * (b[j++] & 255);
            }
            i = 0;
            bossPatternLength = k;
            i = 0;
            while (i < bossPatternLength) {
                partClips[i++] = b[j++] & 255;
                partClips[i++] = b[j++] & 255;
                partClips[i++] = b[j++];
                partClips[i++] = b[j++];
                partClips[i++] = b[j++] & 255;
                partClips[i++] = b[j++] & 255;
            }
            i = 0;
            actionFrameDelay = Math.max(1, 60 * b[j++] / 60);
            for(i = 0; i < bossPartCount * 4; i++) boxData[0 + i] = b[j++] & 255; // 4 values per part
            i = k = 0 + 4 * (bossPartCount - 1);
            claimableArea = 15985 - ((boxData[k + 2] + 6) * (boxData[k + 3] + 6));
            for(i = 0; i < bossEffect.length; i++) bossEffect[i] = b[j++];
            i = 0;
            for(i = 0; i < clearanceThresholds.length; i++) clearanceThresholds[i] = b[j++] * 256 / 2 / 100;
        }
        pause(50);
    }

    // =========================================================================
    // loadBulletAssets(int bulletId)
    // Reads /bullet{N}.dat (sizes, frame rectangles and boxes) and loads
    // /bullet{N}.png.
    // =========================================================================
    private static void loadBulletAssets(int bulletId) {
        byte[] b = null;
        int i = 0;
        int j = 0;
        try {
            b = GraphicsUtil.readResource(new StringBuffer().append("/bullet").append(bulletId).append(".dat").toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (b != null) {
            j++;
            chipVariantCount = b[i++];
            j++;
            chipFrameCount = b[i++];
            j++;
            chipDirectionCount = b[i++];
            j++;
            chipDirectionMode = b[i++];
            j++;
            chipFrameDelay = Math.max(1, 60 * b[i++] / 60);
            chipClips = new int[6 * (chipVariantCount * chipFrameCount * chipDirectionCount)];
            for(i = 0; i < chipClips.length; i++) chipClips[i] = b[j++] & 255;
            chipBoxRows = b[j++] & 255;
            chipBoxColumns = b[j++] & 255;
            for(int k = 0; k < 4 * chipBoxRows * chipBoxColumns; k++) boxData[28 + k] = b[j++] & 255;
        }
        try {
            chipImage =
                    GraphicsUtil.loadImage(new StringBuffer().append("/bullet").append(bulletId).append(".png").toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
