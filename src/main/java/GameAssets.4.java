import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameAssets {

    public static final int EV_NONE = -1;

    private static final int STAGE_INTRO_FRAMES = 24;
    private static final int ROUND_START_FRAMES = 200;

    private static final int SPAWN_WAVE_SEGMENTS = 16;
    private static final int SPAWN_ORBIT_FRAMES = 3;

    private static SoundPlayer soundPlayer;
    private static int screenWidth = 0;
    private static int screenHeight = 0;
    private static int state = -1;
    private static boolean firstFrame = false;
    private static Random random = null;
    public static int targetFps = 60;
    public static int score = 0;
    private static int[] buttonSequence = {0, 1, 2, 3, 4, 5, 6, 7, 8};
    private static int originX = 0;
    private static int hitCount = 0;
    private static int currentLevel = 0;
    private static int selectedIndex = -1;
    private static int boardX = 0;
    private static int clearPowerupFlags = 0;
    private static int frameCounter = 0;
    private static int bgTimer = 0;
    private static int stepCounter = 0;
    private static int introStep = 0;
    private static int introTimer = 0;
    private static int bossPhase = 0;
    private static int bossCount = 0;
    private static int extroStep = 0;
    private static int extroTimer = 0;
    private static int endStep = 0;
    private static int endCounter = 0;
    private static int tileColumns = 0;
    private static int tileRows = 0;
    private static int bonusState = 0;
    private static int bonusFrames = 0;
    private static int bonusIndex = 0;
    private static int bonusCountdown = 0;
    private static boolean hasTarget = false;
    private static int introTrackId = EV_NONE;
    private static int extroTrackId = EV_NONE;
    private static int jinSoundId1 = EV_NONE;
    private static int jinSoundId2 = EV_NONE;
    private static int endEffectId = EV_NONE;
    private static int pendingEvent = EV_NONE;
    private static int moveEffectId = EV_NONE;
    private static int seSoundId8 = EV_NONE;
    private static int menuEffectId = EV_NONE;
    private static int forcedAction;
    private static int[] spriteX = null;
    private static int[] spriteY = null;
    private static int[] spriteFlags = null;
    private static int playerX = 0;
    private static int playerY = 0;
    private static int roundTimer = 0;
    private static int bonusLevel = 0;
    private static int phase = 0;
    private static int actionMask = 0;
    private static int phaseTimer = 0;
    private static int actionTimer = 0;
    private static int clearStep = 0;
    private static int clearPosition = 0;
    private static boolean alarmActive = false;
    private static int[] cornerX = null;
    private static int[] cornerY = null;
    private static int[] offsets = null;
    private static int activeUnits = 0;
    private static int[] bulletFlags = null;
    private static int[] bulletAges = null;
    private static int[] enemyStates = null;
    private static int columnCount = 0;
    private static int clearance = 0;
    private static int[] trailX = null;
    private static int[] trailY = null;
    private static int[] probeStride = null;
    private static int stageMode = 0;
    private static int stageModeTimer = 0;
    private static int stageCounter = 0;
    private static int[] bossTimes = null;
    private static int[] bossPartFrameCount = null;
    private static int stageSelection = 0;
    private static int stageOffsetX = 0;
    private static int stageOffsetY = 0;
    private static int activeCount = 0;
    private static int[] boxData = null;
    private static int bulletHitWidth = 0;
    private static int bulletHitHeight = 0;
    private static int[] laserPoints = null;
    private static int laserPointCount = 0;
    private static int enemyCount = 0;
    private static int[] positions = null;
    private static int[] effectFlags = null;
    private static int[] boundsRect = null;
    private static int[] actionTable = null;
    private static int[] actionWeights = null;
    private static int[] effectAges = null;
    private static int[] path = null;
    private static int pathLength = 0;
    private static int[] orbitPos = null;
    private static int historyBase;
    private static int direction;
    private static int moveRemain;
    private static boolean moving;
    private static Graphics graphics = null;
    private static Image introImage = null;
    private static Image introImage2 = null;
    private static Image buttonImage = null;
    private static Image cursorImage = null;
    private static boolean autoPlay = false;
    private static int hoverX = -1;
    private static int hoverY = -1;
    private static final int[] sineTable = {-2000, -1848, -1414, -766, 0, 766, 1414, 1848, 2000, 1848, 1414, 766, 0, -766, -1414, -1848};

    private static void measureClearance(int x, int y) {
        int px = x;
        int py = y;
        // Defaults cap the reach at 116 each side horizontally and 140 each side vertically, so
        // with no walls found the clearance is min(232, 280) = 232.
        int maxRight = 116;
        int maxLeft = -116;
        int maxDown = 140;
        int maxUp = -140;
        // Each laserPoints entry packs x in the high 16 bits and y in the low 16; consecutive
        // entries form a segment, so a count below 2 yields no segments and leaves the defaults.
        for (int i = 0; i < laserPointCount - 1; i++) {
            int x1 = (laserPoints[i] >> 16) & 0xFFFF;
            int y1 = laserPoints[i] & 0xFFFF;
            int x2 = (laserPoints[i + 1] >> 16) & 0xFFFF;
            int y2 = laserPoints[i + 1] & 0xFFFF;
            if (x1 == x2) {
                // The product is zero or negative only when py lies between y1 and y2 inclusive,
                // so only vertical segments spanning the point's row count.
                if (((py - y1) * (py - y2)) <= 0) {
                    int delta;
                    if ((delta = (x1 - px)) < 0) {
                        if (delta > maxLeft) {
                            maxLeft = delta;
                        }
                    } else if (delta > 0 && delta < maxRight) {
                        maxRight = delta;
                    }
                }
            } else if (y1 == y2 && ((px - x1) * (px - x2)) <= 0) {
                int delta;
                if ((delta = (y1 - py)) < 0) {
                    if (delta > maxUp) {
                        maxUp = delta;
                    }
                } else if (delta > 0 && delta < maxDown) {
                    maxDown = delta;
                }
            }
        }
        // The result is the narrower of the free width and free height, e.g. walls 10 left and 30
        // right with defaults vertically give min(40, 280) = 40.
        clearance = Math.min(maxRight - maxLeft, maxDown - maxUp);
    }

    /**
     * Returns one of 16 compass sectors with 0 straight up (screen y grows down), 4 right, 8 down
     * and 12 left.
     */
    private static int directionCode(int x1, int y1, int x2, int y2) {
        int code = 0;
        int dx = x2 - x1;
        int dy = y2 - y1;
        int absDx = Math.abs(dx);
        int absDy;
        int result;
        // The ratio tests pick the sector within a quadrant without division: more than 4:1
        // vertical is 0, down to under 1:4 which is 4.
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
        if (dx < 0) {
            if (dy < 0) {
                // The up-left quadrant mirrors the up-right one: result 1 becomes 15 and result 0
                // wraps to 0 through the modulo.
                result = (12 + (4 - result)) % 16;
            } else {
                result = 8 + result;
            }
        } else if (dy > 0) {
            // Down-right mirrors around sector 4, so result 0 (steep) becomes 8 and result 4 stays
            // 4.
            result = (4 + (4 - result));
        }
        return result;
    }

    /**
     * Turns a 16-sector heading one step toward the target along the shorter way round, wrapping
     * through 0 and 15.
     */
    private static int stepToward(int current, int target) {
        int result = current;
        if (current != target) {
            int diff;
            int absDiff;
            // A gap under 8 sectors is shorter going directly; otherwise the turn goes the other
            // way round the circle. A gap of exactly 8 turns the other way.
            if ((absDiff = Math.abs(diff = target - result)) < 8) {
                if (diff >= 0) {
                    return (result + 1) % 16;
                }
            } else if (diff < 0) {
                return (result + 1) % 16;
            }
            // Adding 15 modulo 16 steps back by one without going negative, so 0 becomes 15.
            result = (result + 15) % 16;
        }
        return result;
    }

    /**
     * Snaps the point onto path segment segmentIndex to segmentIndex + 1, so segmentIndex must be
     * below the last stored path entry.
     */
    private static void startSegmentMove(int x, int y, int segmentIndex) {
        // A move already running is left alone until it ends.
        if (moving) {
            return;
        }
        int scratch0 = 0;
        int scratch1 = 0;
        int nearest;
        int nx = ((nearest = nearestPointOnSegment(
                (path[segmentIndex] >> 16) & 0xFFFF, path[segmentIndex] & 0xFFFF,
                (path[segmentIndex + 1] >> 16) & 0xFFFF,
                path[segmentIndex + 1] & 0xFFFF, x, y)) >> 16)
                & 0xFFFF;
        int ny = nearest & 0xFFFF;
        // Landing on the player's own position starts phase 2 at once instead of a zero-length
        // move.
        if (nx == playerX && ny == playerY) {
            setPhase(2);
            return;
        }
        int packed = (nx << 16) | ny;
        historyBase = segmentIndex;
        // Every orbit slot starts at the snapped point so the trail has no stale positions from an
        // earlier move.
        for (int i = 0; i < orbitPos.length; i++) {
            orbitPos[i] = packed;
        }
        direction = -1;
        moveRemain = -4;
        moving = true;
    }

    // Segments are axis-aligned; the result is packed as x << 16 | y.
    private static int nearestPointOnSegment(int ax, int ay, int bx, int by, int px, int py) {
        int scratch0 = 0;
        int scratch1 = 0;
        int scratch2 = 0;
        int scratch3 = 0;
        int scratch4 = 0;
        int nx;
        int ny;
        if (ax == bx) {
            nx = ax;
            // The point's y lies within the vertical segment, so only x is clamped; otherwise the
            // closer endpoint is taken.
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
        int result;
        return result = (nx << 16) | ny;
    }

    private static void enterState(int newState) {
        int stateValue = newState;
        switch (newState) {
            case 0:
                // Dropping the intro images lets state 4 reload them, since it loads only when
                // they are null.
                introImage = null;
                introImage2 = null;
                buttonImage = null;
                playSoundEffect(jinSoundId1);
                break;
            case 1:
                setPhase(3);
                stopSoundPlayback();
                // The intro track is stopped and its id cleared here, so a later state 4 resolves
                // a fresh one.
                if (introTrackId >= 0) {
                    soundPlayer.stopTrack(introTrackId);
                    introTrackId = EV_NONE;
                }
                playSoundEffect(menuEffectId);
                break;
            case 2:
                bonusIndex = -1;
                bonusState = 0;
                bonusFrames = 0;
                // Bonus handling counts down STAGE_INTRO_FRAMES (24) frames before starting;
                // bonusIndex -1 means no entry is chosen yet.
                bonusCountdown = STAGE_INTRO_FRAMES;
                playSoundEffect(jinSoundId2);
                break;
            case 3:
                playSoundEffect(endEffectId);
                break;
            case 4:
                introStep = 0;
                introTimer = 0;
                initTextLayout(TextResources.getString("vi"), 116, 46);
                if (introImage == null) {
                    introImage = GraphicsUtil.loadImage("/intro0.png");
                }
                if (introImage2 == null) {
                    introImage2 = GraphicsUtil.loadImage("/intro1.png");
                }
                if (buttonImage == null) {
                    buttonImage = GraphicsUtil.loadImage("/intro2.png");
                }
                introTrackId = resolveSoundId(introTrackId, "/bgm_01.mid");
                loadIntroSequence();
                break;
            case 5:
                extroStep = 0;
                extroTimer = 0;
                initTextLayout(TextResources.getString("ve"), 116, 46);
                cursorImage = GraphicsUtil.loadImage("/extro.png");
                extroTrackId = resolveSoundId(extroTrackId, "/bgm_04.mid");
                loadExtroSequence();
                break;
            case 6:
                endCounter = 0;
                endStep = 0;
                initTextLayout(TextResources.getString("c"), 116, 96);
                break;
            case 7:
                // State 7 is recorded only when hitCount is zero; otherwise control passes to
                // state 5, which records itself, so the return skips overwriting it.
                if (hitCount != 0) {
                    enterState(5);
                    return;
                }
                break;
            default:
                break;
        }
        // State and firstFrame are set after the case work so the first frame in the new state
        // sees everything initialised.
        state = stateValue;
        firstFrame = true;
    }

    private static void drawBackgroundTiles() {
        // Enough 16-pixel tiles to cover 116 by 140: 7 * 16 = 112 needs an eighth column, 8 * 16 =
        // 128 needs a ninth row.
        tileColumns = 7;
        if (tileColumns * 16 < 116) {
            tileColumns++;
        }
        tileRows = 8;
        if (tileRows * 16 < 140) {
            tileRows++;
        }
        int count = tileColumns * tileRows;
        for (int i = 0; i < count; i++) {
            int tileX = (i % tileColumns) * 16;
            int tileY = (i / tileColumns) * 16;
            // Each tile takes one of three 16-pixel frames side by side in introImage; the clip
            // keeps only the chosen frame visible. Math.abs of Integer.MIN_VALUE stays negative,
            // so the offset can be negative.
            int offset = Math.abs(random.nextInt()) % 3;
            graphics.setClip(tileX, tileY, 16, 16);
            GraphicsUtil.drawImage(graphics, introImage, (tileX - (offset * 16)), tileY, 0);
        }
    }

    private static void setPhase(int newPhase) {
        int phaseValue = newPhase;
        phaseTimer = 0;
        // phaseTimer restarts on every phase change, including re-entering the same phase.
        if (hasTarget) {
            stopSoundPlayback();
        }
        switch (newPhase) {
            case 0:
                autoPlay = false;
                moving = false;
                for (int i = 0; i < bulletFlags.length; i++) {
                    int kind = (bulletFlags[i] >> 8) & 0xF;
                    // Bit 0 marks an active unit and bits 8 to 11 hold its state; active units in
                    // state 0 get sprite flag bit 0 set.
                    if ((bulletFlags[i] & 1) != 0 && kind == 0) {
                        spriteFlags[1 + i] = (spriteFlags[1 + i] | 1);
                    }
                }
                break;
            case 1:
                // Phase 1 records the start of a new path at the player's position.
                path[0] = (playerX << 16) | playerY;
                pathLength = 1;
                break;
            case 2:
                for (int i = 0; i < SPAWN_WAVE_SEGMENTS; i++) {
                    // Places 16 points on a ring of radius 6 around the player; the table holds
                    // sine times 2000, and offsetting the index by 4 gives cosine, e.g. i = 0
                    // gives x + 0, y - 6.
                    int sx = playerX + ((3 * sineTable[(i + 4) % 16]) / 1000);
                    int sy = playerY + ((3 * sineTable[i]) / 1000);
                    for (int j = 0; j < SPAWN_ORBIT_FRAMES; j++) {
                        // Each of the 16 ring points fills SPAWN_ORBIT_FRAMES (3) consecutive
                        // slots, so cornerX and cornerY need at least 48 entries.
                        cornerX[i * SPAWN_ORBIT_FRAMES + j] = sx;
                        cornerY[i * SPAWN_ORBIT_FRAMES + j] = sy;
                    }
                }
                // Leaving phase 1 closes the path at the current position and puts the player back
                // at the path start.
                if (phase == 1) {
                    path[pathLength++] = (playerX << 16) | playerY;
                    playerX = (path[0] >> 16) & 0xFFFF;
                    playerY = path[0] & 0xFFFF;
                }
                moving = false;
                stopSoundPlayback();
                playSoundEffect(moveEffectId);
                break;
            case 3:
                clearStep = 0;
                // Packs x = 0x3a in the high half with y = 140 + offsets[3] in the low half.
                clearPosition = 0x3a0000 | 140 + offsets[3];
                break;
            default:
                break;
        }
        phase = phaseValue;
    }

    private static void setStageMode(int mode) {
        int modeValue = mode;
        // Modes with a zero time are skipped, moving on modulo 6; if all six bossTimes are zero
        // this recurses without end.
        if (bossTimes[mode] == 0) {
            setStageMode((mode + 1) % 6);
            return;
        }
        switch (modeValue) {
            case 2:
                activeCount = 0;
                break;
            case 3:
                stageOffsetX = 0;
                stageOffsetY = 0;
                stageCounter = 0;
                stageSelection = -1;
                break;
            default:
                break;
        }
        stageModeTimer = 0;
        stageMode = modeValue;
    }

    private static void setUnitState(int unit, int state) {
        // A negative state frees the unit and lowers the active count; callers must not free a
        // unit twice.
        if (state < 0) {
            bulletFlags[unit] = 0;
            activeUnits--;
            return;
        }
        bulletAges[unit] = 0;
        switch (state) {
            case 1:
                spriteFlags[1 + unit] &= -2;
                spawnItem(spriteX[1 + unit], spriteY[1 + unit], 0, -1);
                break;
            case 2:
                // A unit with no stored value is freed instead of scoring.
                if (enemyStates[unit] == 0) {
                    setUnitState(unit, -1);
                    return;
                }
                addScore(enemyStates[unit]);
                spawnItem(spriteX[1 + unit], spriteY[1 + unit], 4, enemyStates[unit]);
                break;
            default:
                break;
        }
        // -3841 clears bits 8 to 11, the 4-bit state field, before the new state is written;
        // states above 15 would spill into higher bits.
        bulletFlags[unit] &= -3841;
        bulletFlags[unit] |= (state << 8);
    }

    private static void updateUnit(int unit, int action) {
        if (action < 0) {
            effectFlags[unit] = 0;
            return;
        }
        int actionValue = action;
        int kind = (effectFlags[unit] >> 4) & 0xF;
        int ux = (positions[unit] >> 16) & 0xFFFF;
        int uy = positions[unit] & 0xFFFF;
        int dx = ux - boundsRect[0];
        int dy = uy - boundsRect[1];
        int scratch = 0;
        // Kinds 0 and 1 treat every action below 4 as 0; the next branch shares the same condition
        // and so is never taken.
        if (kind < 2 && actionValue < 4) {
            actionValue = 0;
        } else if (kind < 2 && (actionMask & 2) > 0 && actionValue < 4) {
            effectAges[unit] = 0;
            return;
        } else {
            switch (actionValue) {
                case 0: {
                    if (kind < 2) {
                        break;
                    }
                    if ((effectFlags[unit] & 2) > 0) {
                        actionValue = 1;
                        break;
                    }
                    int px = (positions[unit] >> 16) & 0xFFFF;
                    int py = positions[unit] & 0xFFFF;
                    boolean hit;
                    // A hit is any of: the point outside the laser outline, touching an outline
                    // segment, touching the path being drawn, overlapping an active unit box, or
                    // overlapping the trail probes.
                    if (!(hit = !isInsidePath(px, py, laserPoints, 0, laserPointCount))
                            && !(hit = findSegmentHit(px, py, px, py, boundsRect[0], boundsRect[1], boundsRect[2],
                            boundsRect[3], laserPoints, 0, laserPointCount, true) >= 0)) {
                        if (phase == 1) {
                            // The live player position is written one past the path end so the
                            // unfinished last segment is tested too; path needs room for
                            // pathLength + 1 entries.
                            path[pathLength] = (playerX << 16) | playerY;
                            hit = findSegmentHit(px, py, px, py, boundsRect[0], boundsRect[1], boundsRect[2], boundsRect[3], path, 0, pathLength + 1, true)
                                    >= 0;
                        }
                        if (!hit) {
                            for (int k = 0; k < bulletFlags.length && !hit; k++) {
                                if ((bulletFlags[k] & 1) > 0) {
                                    int off = getDataOffset(1, k);
                                    int bx = spriteX[1 + k] - boxData[off + 0];
                                    int by = spriteY[1 + k] - boxData[off + 1];
                                    int bw = boxData[off + 2];
                                    int bh = boxData[off + 3];
                                    hit = rectsOverlap(dx, dy, boundsRect[2], boundsRect[3], bx, by, bw, bh);
                                }
                            }
                            if (!hit) {
                                int off = getDataOffset(0, 0);
                                int hw = boxData[off + 2];
                                int hh = boxData[off + 3];
                                int idx = 0;
                                for (int j = 0; j < bossPartFrameCount[columnCount] && !hit; j++) {
                                    int bx = trailX[0 + idx] - boxData[off + 0];
                                    int by = trailY[0 + idx] - boxData[off + 1];
                                    hit = rectsOverlap(dx, dy, boundsRect[2], boundsRect[3], bx, by, hw, hh);
                                    // Trail samples are spaced probeStride[columnCount] apart,
                                    // bossPartFrameCount[columnCount] of them in all.
                                    idx += probeStride[columnCount];
                                }
                            }
                        }
                    }
                    if (hit) {
                        effectFlags[unit] |= 2;
                        actionValue = 1;
                    }
                    break;
                }
                case 3:
                    if ((effectFlags[unit] & 2) > 0) {
                        effectFlags[unit] = 0;
                        return;
                    }
                    break;
                case 4:
                    spawnItem(ux, uy, 0, -1);
                    break;
                case 5:
                    addScore(100);
                    spawnItem(ux, uy, 4, 100);
                    break;
                case 6:
                    pickAction(unit);
                    break;
                default:
                    break;
            }
        }
        // Clears the 4-bit action field at bits 8 to 11, as in setUnitState.
        effectFlags[unit] &= -3841;
        effectFlags[unit] |= (actionValue << 8);
        effectAges[unit] = 0;
    }

    /**
     * Returns the start of a 4-int box (x offset, y offset, width, height) in boxData for the
     * given kind.
     */
    private static int getDataOffset(int kind, int index) {
        int offset = 0;
        switch (kind) {
            case 0:
                offset = 0 + (4 * columnCount);
                break;
            case 1:
                offset = 24;
                break;
            case 2:
                int extra = 0;
                if (bulletHitWidth > 1) {
                    int flag;
                    // Flag values 8 and 0 use the first box of the pair; any other value uses the
                    // second box, 4 ints on.
                    extra = ((flag = ((spriteFlags[11 + index] >> 12) & 0xF)) == 8 || flag == 0) ? 0 : 4;
                }
                int extraRow = 0;
                if (bulletHitHeight > 1) {
                    extraRow = 4 * bulletHitWidth * columnCount;
                }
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

    private static void resetRound() {
        // A nonzero roundTimer is kept, so only a fresh round gets the full 200 frames.
        if (roundTimer == 0) {
            roundTimer = ROUND_START_FRAMES;
        }
        hoverX = -1;
        hoverY = -1;
        alarmActive = false;
        if (enemyCount > 0) {
            for (int i = 0; i < effectFlags.length; i++) {
                // Only active effects whose action field is above 3 are cleared.
                if ((effectFlags[i] & 1) != 0 && ((effectFlags[i] >> 8) & 0xF) > 3) {
                    effectFlags[i] = 0;
                }
            }
        }
        actionMask = 0;
        pathLength = 0;
    }

    private static void pickAction(int unit) {
        int kind = (effectFlags[unit] >> 4) & 0xF;
        int action;
        // A forced action is used once and then reset to -1.
        if (forcedAction >= 0) {
            action = forcedAction;
            forcedAction = -1;
        } else {
            // actionWeights[kind] bounds the index into actionTable, so it must be positive and
            // within the table length.
            action = actionTable[Math.abs(random.nextInt()) % actionWeights[kind]];
        }
        // Each action can be active once at a time; a repeat drops the effect.
        if ((actionMask & (1 << action)) > 0) {
            effectFlags[unit] = 0;
            return;
        }
        switch (action) {
            case 3:
                // Action 3 is refused while action 4 (mask bit 16) is active; action 4 in turn
                // clears action 3's bit (mask 8).
                if ((actionMask & 16) > 0) {
                    effectFlags[unit] = 0;
                    return;
                }
                actionTimer = 0;
                break;
            case 4:
                actionMask &= -9;
                actionTimer = 0;
                break;
            case 5:
                bonusLevel = Math.min(9, bonusLevel + 1);
                playSoundEffect(pendingEvent);
                break;
            case 6:
                int value = 1000;
                for (int i = 0; i < bulletFlags.length; i++) {
                    if ((bulletFlags[i] & 1) != 0) {
                        enemyStates[i] = value;
                        setUnitState(i, 1);
                        // Each active unit is worth double the previous one: 1000, 2000, 4000 and
                        // so on; values overflow past about 21 units.
                        value *= 2;
                    }
                }
                break;
            default:
                break;
        }
        effectFlags[unit] |= (action << 12);
        actionMask |= (1 << action);
        // Action 5 already played its own sound.
        if (action != 5) {
            playSoundEffect(seSoundId8);
        }
    }

    private static void paintFrame(Graphics graphics) {
        GraphicsUtil.fillBackground(graphics, 0);
        GraphicsUtil.fillRect(graphics, 0, 0, screenWidth, screenHeight);
    }

}
