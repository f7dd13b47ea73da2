import java.util.Random;

public final class GameAssets
{
    private static SoundPlayer display;
    private static LevelData frame;
    
    private static boolean firstFrame = false;
    private static Random random = null;
    private static int frameCounter2 = 0;
    
    public static int targetFps = 60;
    public static int score = 0;
    private static int[] buttonSequence =
    {
        0, 1, 2, 3, 4, 5, 6, 7, 8
    };
    private static int originX = 0;
    private static int originY = 0;
    
    private static int currentLevel = 0;
    private static int[] fontWidths = null;
    private static int[] fontOffsets = null;
    private static int clearPowerupFlags = 0;
    private static int ammoLeft = 0;
    
    private static int mode = 0;
    private static boolean hasTarget = false;
    
    private static int[] cellX = null;
    private static int[] cellY = null;
    private static int[] spriteX = null;
    private static int[] spriteY = null;
    private static int[] spriteFlags = null;
    private static int playerX = 0;
    private static int playerY = 0;
    private static int mode2 = 0;
    private static int moveAccumulator = 0;
    private static int playerDirection = 0;
    private static int borderSegment = 0;
    private static int actionMask = 0;
    private static int drawDistance = 0;
    private static boolean alarmActive = false;
    private static int[] playerBox = null;
    private static int stageType = 0;
    private static int[] bulletFlags = null;
    private static int[] enemyStates = null;
    private static int columnCount = 0;
    private static int[] bossSpeedTable = null;
    private static int levelCount = 51;
    private static int patrolDistance = 0;
    private static int backtrackCounter = 0;
    private static int clearance = 0;
    private static int[] trailX = null;
    private static int[] trailY = null;

    private static int[] shotSpeeds = null;
    private static int[] probeStride = null;
    private static int chaseMode = 0;
    private static int chaseLock = 0;
    private static int chaseTimer = 0;
    private static int hitPoints = 0;
    private static int bossPartCount = 0;
    private static int[] bossPartFrameCount = null;
    private static int homingDelay = 0;
    private static int[] randomDirs = null;
    private static int[] enemyAnimTimer = null;
    private static int[] boxData = null;
    private static int[] chipFlags = null;
    private static int[] laserPoints = null;
    private static int laserPointCount = 0;
    private static int enemyCount = 0;
    private static int[] effectFlags = null;
    private static int[] enemyPath = null;
    private static int[] path = null;
    private static int pathLength = 0;
    private static int closingSegment = 0;
    private static int[] orbitPos = null;
    private static boolean orbitActive = false;
    private static boolean autoPlay = false;
    
    private static final int[] dirDx =
    {
        0, 1, 0, -1
    };
    private static final int[] dirDy =
    {
        -1, 0, 1, 0
    };
    private static final int[] sineTable =
    {
        -2000, -1848, -1414, -766, 0, 766, 1414, 1848, 2000, 1848, 1414, 766, 0, -766, -1414, -1848
    };
    private static final int[] kindTable =
    {
        0, 1, 11
    };
    
    /**
     * Moves the player up to this frame's step count, 2 units per step, in the given direction. It
     * follows the border in mode2 0, draws a path in mode2 1, and checks hits against the player
     * box after each step.
     */
    private static void movePlayer(int direction)
    {
        // Each frame adds 1500 thousandths of a step on any of the four axes. For example, frames
        // add 1, then 2 steps, averaging 1.5 per frame, with the remainder carried in
        // moveAccumulator.
        moveAccumulator = moveAccumulator + Math.abs(dirDx[playerDirection]) * 1500 + Math.abs(dirDy[playerDirection]) * 1500;
        int steps = 0;
        if(moveAccumulator >= 1000)
        {
            steps = moveAccumulator / 1000;
            moveAccumulator = moveAccumulator % 1000;
        }
        // Action bit 1 grants one extra step per frame on top of the accumulated ones.
        if((actionMask & 1) > 0)
        {
            steps++;
        }
        int finished = 0;
        for(int step = 0; step < steps; step++)
        {
            int previousDirection = playerDirection;
            playerDirection = direction;
            int nextX = playerX + dirDx[playerDirection] * 2;
            int nextY = playerY + dirDy[playerDirection] * 2;
            // A step into an enemy box is cancelled together with the rest of this frame's steps.
            if(enemyCount > 0 && findTouchedBox(nextX, nextY, 0) >= 0)
            {
                return;
            }
            switch(mode2)
            {
                case 0:
                {
                    // points are packed as x << 16 | y
                    int segmentStartX = laserPoints[borderSegment] >> 16 & 65535;
                    int segmentStartY = laserPoints[borderSegment] & 65535;
                    int segmentEndX = laserPoints[borderSegment + 1] >> 16 & 65535;
                    int segmentEndY = laserPoints[borderSegment + 1] & 65535;
                    // The player stays on the current border segment when the next point lies
                    // between its two ends on both axes. The segment end itself is excluded, so
                    // reaching a corner falls through to the crossing search, which picks the next
                    // segment.
                    if((segmentStartX - nextX) * (segmentEndX - nextX) <= 0 && (segmentStartY - nextY) * (segmentEndY - (nextY)) <= 0 && (nextX != segmentEndX || nextY != segmentEndY))
                    {
                        playerX = nextX;
                        playerY = nextY;
                        break;
                    }
                    int crossing;
                    if((crossing = findCrossingSegment(nextX, nextY)) >= 0)
                    {
                        // The midpoint test separates sliding onto a neighbouring border segment
                        // from cutting straight across the inside. If the halfway point is on the
                        // border too, the move follows the border; otherwise it leaves it.
                        int midX = (playerX + nextX) / 2;
                        int midY = (playerY + nextY) / 2;
                        if(findCrossingSegment(midX, midY) >= 0)
                        {
                            playerX = nextX;
                            playerY = nextY;
                            borderSegment = crossing;
                        }
                        else if(isInsidePath(midX, midY, laserPoints, 0, laserPointCount) && autoPlay)
                        {
                            // A two-point path is a straight cut from one border segment to
                            // another. It is closed at once instead of being traced in phase 1.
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
                    else if(autoPlay)
                    {
                        // Leaving the border is allowed only into the inside of the current
                        // outline. Stepping outward returns without moving.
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
                    if((crossing = findCrossingSegment(nextX, nextY)) >= 0)
                    {
                        // When the path still holds only its start point and the player steps back
                        // onto that point, the excursion is abandoned. Nothing is added to the
                        // outline.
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
                            if(playerDirection == (previousDirection + 1) % 4 || playerDirection == (previousDirection + 3) % 4)
                            {
                                path[pathLength++] = playerX << 16 | playerY;
                            }
                            playerX = nextX;
                            playerY = nextY;
                            path[pathLength++] = playerX << 16 | playerY;
                            closingSegment = crossing;
                            setPhase(0);
                            rebuildOutline();
                        }
                        finished = 1;
                    }
                    else
                    {
                        int pathSegment = findSegment(nextX, nextY);
                        int lastX = path[pathLength - 1] >> 16 & 65535;
                        int lastY = path[pathLength - 1] & 65535;
                        if(pathSegment < 0)
                        {
                            // The current position is recorded only when it does not lie between
                            // the last stored point and the next point. The effect is that a
                            // straight run adds no middle points.
                            if((lastX - playerX) * (nextX - playerX) >= 0 && (lastY - playerY) * (nextY - playerY) >= 0)
                            {
                                path[pathLength++] = playerX << 16 | playerY;
                            }
                        }
                        else if(pathSegment >= pathLength - 2)
                        {
                            if(orbitActive)
                            {
                                int orbitX = orbitPos[0] >> 16 & 65535;
                                int orbitY = orbitPos[0] & 65535;
                                // If the orbit point lies between the old and the new position on
                                // both axes, the player is caught on it and the move ends in phase
                                // 2.
                                if((orbitX - nextX) * (orbitX - playerX) <= 0 && (orbitY - nextY) * (orbitY - playerY) <= 0)
                                {
                                    playerX = orbitX;
                                    playerY = orbitY;
                                    setPhase(2);
                                    return;
                                }
                            }
                            // Stepping onto the last stored point means backing up along the path,
                            // so that point is dropped.
                            if(nextX == lastX && nextY == lastY)
                            {
                                pathLength--;
                                finished = 1;
                            }
                        }
                        else if(pathSegment < pathLength - 2)
                        {
                            return;
                        }
                        // Score is paid per 5 units drawn, and the remainder is kept. For example,
                        // a distance of 12 gives 2×10 = 20 points and leaves 2.
                        drawDistance = drawDistance + Math.abs(dirDx[playerDirection] * 2) + Math.abs(dirDy[playerDirection] * 2);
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
            // Bullets, chips and boss parts hurt the player only while drawing (mode2 1) or while
            // the alarm is active. Sliding along the border is otherwise immune.
            if(mode2 == 1 || alarmActive)
            {
                for(int bullet = 0; bullet < bulletFlags.length; bullet++)
                {
                    if((bulletFlags[bullet] & 1) != 0)
                    {
                        int bulletState = bulletFlags[bullet] >> 8 & 15;
                        if(bulletState != 0)
                        {
                            continue;
                        }
                        int offset = getDataOffset(1, bullet);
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
                int offset = getDataOffset(0, 0);
                // Boss parts are sampled from the trail history every probeStride[columnCount]
                // entries. There are bossPartFrameCount[columnCount] of them.
                for(int part = 0; part < bossPartFrameCount[columnCount]; part++)
                {
                    if(rectsOverlap(trailX[0 + trailIndex] - boxData[offset + 0], trailY[0 + trailIndex] - boxData[offset + 1], boxData[offset + 2], boxData[offset + 3], playerX - playerBox[0], playerY - playerBox[1], playerBox[2], playerBox[3]))
                    {
                        setPhase(2);
                        return;
                    }
                    trailIndex += probeStride[columnCount];
                }
            }
            // A closed outline or an abandoned path ends this frame's remaining steps, so the
            // leftover movement is not applied to the new outline.
            if(finished != 0)
            {
                break;
            }
        }
    }
    
    /**
     * Advances one sprite by the given number of steps. kind selects the slot base through
     * kindTable (0, 1, 11). motion packs the aim interval (bits 4-7), turn limit (8-11), turn
     * interval (12-15) and collision mask (16-23). Heading and turn state are stored back into
     * spriteFlags bits 12-23.
     */
    private static void moveSprite(int kind, int motion, int behavior, int index, int boxOffset, int steps)
    {
        if(steps == 0)
        {
            return;
        }
        int slot = kindTable[kind] + index;
        int box = boxOffset;
        int x = spriteX[slot];
        int y = spriteY[slot];
        int state = spriteFlags[slot];
        // turnInterval and aimInterval are used as modulo divisors below, so a zero in those
        // fields of motion would throw when that branch runs.
        int turnLimit = motion >> 8 & 15;
        int turnInterval = motion >> 12 & 15;
        int aimInterval = motion >> 4 & 15;
        int hitStartY = 0;
        int hitEndY = 0;
        int collisionMask = motion >> 16 & 255;
        if((state & 1) != 0)
        {
            // heading is one of 16 directions into sineTable
            int heading = state >> 12 & 15;
            int width = boxData[box + 2];
            int height = boxData[box + 3];
            int turnStep = state >> 16 & 15;
            int turnCount = state >> 20 & 15;
            for(int step = 0; step < steps; step++)
            {
                // Headings 0, 4, 8 and 12 give pure vertical or horizontal motion. Offsetting the
                // table by 4 turns its sine column into the matching cosine for x.
                cellX[slot] += sineTable[(heading + 4) % 16];
                cellY[slot] += sineTable[heading];
                // Sub-unit motion is accumulated in thousandths. For example, a value of 766 per
                // step moves one unit on the second step and leaves 532.
                int stepX = cellX[slot] / 1000;
                cellX[slot] %= 1000;
                int stepY = cellY[slot] / 1000;
                cellY[slot] %= 1000;
                if(stepX != 0 || stepY != 0)
                {
                    int newX = x + stepX;
                    int newY = y + stepY;
                    int left = newX - boxData[box + 0];
                    int top = newY - boxData[box + 1];
                    int hit = -1;
                    boolean blocked = false;
                    if(mode2 == 1 && (collisionMask & 2) != 0)
                    {
                        // The player's position is written just past the path as a temporary end
                        // point, so the live segment being drawn also counts as a hit.
                        path[pathLength] = playerX << 16 | playerY;
                        if((hit = findSegmentHit(x, y, newX, newY, box, path, 0, pathLength + 1, false)) >= 0)
                        {
                            startSegmentMove(newX, newY, hit);
                            // Kinds 0 and 1 stop on the path. Chips pass through it, with hit
                            // cleared so no bounce follows.
                            if(kind < 2)
                            {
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
                        if(kind == 2 && homingDelay < 0)
                        {
                            int dx = newX - playerX;
                            int dy = newY - playerY;
                            // Within 10 units (squared distance under 100), a homing chip switches
                            // to its second target flag.
                            if(Math.abs(dx * dx) + Math.abs(dy * dy) < 100)
                            {
                                chipFlags[index] |= 2;
                            }
                        }
                        if((mode2 == 1 || alarmActive) && rectsOverlap(playerX - playerBox[0], playerY - playerBox[1], playerBox[2], playerBox[3], left, top, width, height))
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
                        if((hit = findSegmentHit(x, y, newX, newY, box, laserPoints, 0, laserPointCount, false)) >= 0)
                        {
                            hitStartY = laserPoints[hit] & 65535;
                            hitEndY = laserPoints[hit + 1] & 65535;
                            blocked = true;
                        }
                    }
                    if(!blocked && (collisionMask & 4) > 0 && enemyCount > 0)
                    {
                        for(int effect = 0; effect < effectFlags.length; effect++)
                        {
                            if((effectFlags[effect] & 1) > 0)
                            {
                                int effectState = effectFlags[effect] >> 8 & 15;
                                if(effectState == 0 && (hit = findSegmentHit(x, y, newX, newY, box, enemyPath, effect * 5, 5, false)) >= 0)
                                {
                                    int segmentStartX = enemyPath[hit] >> 16 & 65535;
                                    hitStartY = enemyPath[hit] & 65535;
                                    int segmentEndX = enemyPath[hit + 1] >> 16 & 65535;
                                    hitEndY = enemyPath[hit + 1] & 65535;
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
                        for(int bullet = 0; bullet < bulletFlags.length; bullet++)
                        {
                            int bulletState;
                            if((bulletFlags[bullet] & 1) != 0 && (bulletState = bulletFlags[bullet] >> 8 & 15) == 0)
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
                                    // A bullet hit by this sprite is put into state 1 with
                                    // enemyStates set to 1000.
                                    enemyStates[bullet] = 1000;
                                    setUnitState(bullet, 1);
                                    if(kind == 2)
                                    {
                                        int chipType;
                                        if((chipType = chipFlags[index] >> 8 & 15) == 1)
                                        {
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
                        for(int part = 0; part < bossPartFrameCount[columnCount]; part++)
                        {
                            int partX = trailX[trailIndex + 0];
                            int partY = trailY[trailIndex + 0];
                            int partLeft = partX - boxData[offset + 0];
                            int partTop = partY - boxData[offset + 1];
                            int partWidth = boxData[offset + 2];
                            int partHeight = boxData[offset + 3];
                            trailIndex += probeStride[columnCount];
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
                                        onPlayerDeath();
                                    }
                                }
                                removeSprite(index);
                                return;
                            }
                        }
                    }
                    if(hit >= 0)
                    {
                        if(kind == 1)
                        {
                            enemyAnimTimer[index]++;
                            if(stageType == 7 && enemyAnimTimer[index] == 5)
                            {
                                enemyStates[index] = 0;
                                setUnitState(index, 1);
                                return;
                            }
                        }
                        // a horizontal segment was hit when both ends share y
                        if(hitStartY == hitEndY)
                        {
                            if((behavior & 16) > 0)
                            {
                                if(heading == 8)
                                {
                                    heading = randomDirs[Math.abs(random.nextInt()) % randomDirs.length];
                                }
                                else if((heading + 12) % 16 < 8)
                                {
                                    int half = heading < 8 ? 0 : randomDirs.length / 2;
                                    // randomDirs is split in halves by side, so the new random
                                    // heading stays on the same side of the wall. The list needs
                                    // an even, non-zero length.
                                    heading = randomDirs[Math.abs(random.nextInt()) % randomDirs.length / 2 + half];
                                }
                                else
                                {
                                    heading = 16 - (heading + 8) % 16;
                                }
                                // After a random bounce the turn direction follows the new half:
                                // +1 below 8 and +15 (that is, -1) otherwise.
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
                            heading = 16 - heading;
                        }
                        if(kind == 0 && chaseLock == 0)
                        {
                            if(chaseMode == 2)
                            {
                                if(chaseTimer > 100)
                                {
                                    heading = directionCode(x, y, playerX, playerY);
                                }
                            }
                        }
                        if(kind == 1 && (behavior & 8) == 0)
                        {
                            // For kind 1 without the turning behaviour, axis-aligned headings are
                            // nudged one step, so it never bounces back and forth on one line.
                            if(heading % 4 == 0)
                            {
                                heading = (heading + 1) % 16;
                            }
                        }
                        // A bounce ends this call's remaining steps, and the sprite keeps its
                        // pre-hit position.
                        break;
                    }
                    x = newX;
                    y = newY;
                    if(kind == 0)
                    {
                        trailX[0] = x;
                        trailY[0] = y;
                        shotSpeeds[0] = heading;
                        // The trail keeps the last 96 positions and headings of kind 0, newest
                        // first. Slot 0 is written before the shift, so slots 0 and 1 both hold
                        // the latest point.
                        for(int trail = 95; trail > 0; trail--)
                        {
                            trailX[trail] = trailX[trail - 1];
                            trailY[trail] = trailY[trail - 1];
                            shotSpeeds[trail] = shotSpeeds[trail - 1];
                        }
                        patrolDistance += Math.abs(stepX) + Math.abs(stepY);
                    }
                }
            }
            // After levelCount units of travel, the patrol tries to shrink one column, or else to
            // grow one.
            if(kind == 0 && patrolDistance > levelCount)
            {
                measureClearance(spriteX[0], spriteY[0]);
                if(!retreatPatrol(x, y))
                {
                    advancePatrol();
                }
            }
            spriteX[slot] = x;
            spriteY[slot] = y;
            // In modes 0 and 1, behaviour bit 1 << mode2 turns on aiming toward the player every
            // aimInterval frames. Otherwise bit 8 rotates the heading every turnInterval frames.
            if(mode2 < 2 && (behavior & 1 << mode2) != 0)
            {
                if(frameCounter2 % aimInterval == 0)
                {
                    if(kind == 2)
                    {
                        // homingDelay counts down on each aim tick. Chips start homing once it
                        // drops below 0, and after 100 more ticks they also set flag 2.
                        homingDelay--;
                        if(homingDelay < 0)
                        {
                            if((behavior & 4) > 0 && (chipFlags[index] & 2) > 0)
                            {
                                heading = stepToward(heading, directionCode(x, y, spriteX[0], spriteY[0]));
                            }
                            else
                            {
                                heading = stepToward(heading, directionCode(x, y, playerX, playerY));
                                if(homingDelay < -100)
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
            else if((behavior & 8) != 0 && frameCounter2 % turnInterval == 0)
            {
                if((behavior & 16) == 0 || heading != 8)
                {
                    heading = (heading + turnStep) % 16;
                    turnCount++;
                    if(turnLimit > 0 && turnCount % turnLimit == 0)
                    {
                        turnStep = turnStep == 1 ? 15 : 1;
                        turnCount = 0;
                    }
                }
            }
            // The low 12 bits of spriteFlags are kept, and only the motion fields above them are
            // replaced.
            spriteFlags[slot] = turnCount << 20 | turnStep << 16 | heading << 12 | spriteFlags[slot] & 4095;
            return;
        }
    }
    
    /**
     * Drops to a smaller column count once clearance exceeds the current threshold for more than
     * 12 checks in a row. This happens only if the smaller box at (x, y) touches neither the
     * outline nor an active enemy path. Returns whether it shrank.
     */
    private static boolean retreatPatrol(int x, int y)
    {
        boolean retreated = false;
        if(columnCount > 0 && clearance > bossSpeedTable[columnCount])
        {
            if(++backtrackCounter > 12)
            {
                int offset = 0 + 4 * (columnCount - 1);
                if(findSegmentHit(x, y, x, y, offset, laserPoints, 0, laserPointCount, true) < 0)
                {
                    boolean free = true;
                    if(enemyCount > 0)
                    {
                        for(int effect = 0; effect < effectFlags.length; effect++)
                        {
                            if((effectFlags[effect] & 1) > 0)
                            {
                                int effectState = effectFlags[effect] >> 8 & 15;
                                if(effectState == 0 && findSegmentHit(x, y, x, y, offset, enemyPath, effect * 5, 5, true) >= 0)
                                {
                                    free = false;
                                }
                            }
                        }
                    }
                    if(free)
                    {
                        // The entries past the new tail are filled with the tail position, so
                        // parts added later start from there.
                        int tailIndex = probeStride[columnCount] * (bossPartFrameCount[columnCount] - 1);
                        int tailX = trailX[tailIndex];
                        int tailY = trailY[tailIndex];
                        for(int trail = tailIndex; trail < trailX.length; trail++)
                        {
                            trailX[trail] = tailX;
                            trailY[trail] = tailY;
                        }
                        columnCount--;
                        backtrackCounter = 0;
                        patrolDistance = 0;
                        retreated = true;
                    }
                }
            }
        }
        return retreated;
    }
    
    /**
     * Grows to the next column count after clearance has stayed below the next threshold for 12
     * checks in a row. backtrackCounter counts down for growth and up for shrinking, and each
     * resets it. Returns whether it grew.
     */
    private static boolean advancePatrol()
    {
        boolean advanced = false;
        if(columnCount < bossPartCount - 1)
        {
            if(clearance < bossSpeedTable[columnCount + 1])
            {
                if(--backtrackCounter < -12)
                {
                    columnCount++;
                    backtrackCounter = 0;
                    patrolDistance = 0;
                    advanced = true;
                }
            }
        }
        return advanced;
    }
}
