import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameAssets {
    private static Engine engine;
    private static int screenWidth = 0;
    private static int screenHeight = 0;
    private static int frameCount = 0;
    public static int mode = 0;
    private static int offsetX = 0;
    private static int offsetY = 0;
    private static int levelIndex = 0;
    private static int selectedIndex = -1;
    private static int[] cursorColors = null;
    private static int viewWidth = 0;
    private static int viewHeight = 0;
    private static int mapWidth = 0;
    private static int mapHeight = 0;
    private static int scrollX = 0;
    private static int scrollY = 0;
    private static boolean initialized = false;
    private static int[] objectX = null;
    private static int[] objectY = null;
    private static int[] objectFlags = null;
    private static int cursorX = 0;
    private static int cursorY = 0;
    private static int cursorState = 0;
    private static int cursorDirection = 0;
    private static int stateFlags = 0;
    private static int cursorTimer = 0;
    private static int impactType = 0;
    private static int impactPosition = 0;
    private static boolean targetBlocked = false;
    private static int[] trailX = null;
    private static int[] trailY = null;
    private static int[] cursorFrames = null;
    private static int[] arrowFrames = null;
    private static int[] impactFrames = null;
    private static int bulletCount = 0;
    private static int[] bulletFlags = null;
    private static int[] bulletTimers = null;
    private static int[] bulletFrameParts = null;
    private static int[] bulletClips = null;
    private static int bulletPartsPerFrame = 0;
    private static int bulletVariantCount = 0;
    private static int bulletFrameCount = 0;
    private static int bulletFrameDelay = 0;
    private static int[] particlePositions = null;
    private static int[] particleFlags = null;
    private static int[] particleTimers = null;
    private static int particleCount = 0;
    private static int[] particleDurations = null;
    private static int[] particleAnimOffsets = null;
    private static int[] particleAnimData = null;
    private static int actorIndex = 0;
    private static int[] layerX = null;
    private static int[] layerY = null;
    private static int[] layerVariants = null;
    private static int[] actorLayerStride = null;
    private static int actionIndex = 0;
    private static int actionTick = 0;
    private static int[] actionDurations = null;
    private static int actionFrameDelay = 0;
    private static int[] actorLayerBase = null;
    private static int[] layerIds = null;
    private static int[] actorLayerCounts = null;
    private static int[] actorImageIds = null;
    private static int[] actionAnimIds = null;
    private static int[] actorAnimBase = null;
    private static int[] animPartOffsets = null;
    private static int[] animModes = null;
    private static int[] animPartCounts = null;
    private static int[] animFrameCounts = null;
    private static int[] actorPartBase = null;
    private static int[] partFrames = null;
    private static int[] actorClipBase = null;
    private static int[] partClips = null;
    private static int[] enemyFlags = null;
    private static int[] enemyTimers = null;
    private static int enemyCount = 0;
    private static int enemyVariantCount = 0;
    private static int enemyFrameCount = 0;
    private static int enemyFrameDelay = 0;
    private static int enemyDirectionCount = 0;
    private static int enemyDirectionMode = 0;
    private static int[] enemyClips = null;
    private static int[] missileClips = null;
    private static int[] flashClips = null;
    private static int[] pathPoints = null;
    private static int pathLength = 0;
    private static int pathFlash = 0;
    private static int[] cellPositions = null;
    private static int[] cellFlags = null;
    private static int[] highlightClips = null;
    private static int[] cellAnimClips = null;
    private static int[] groupClips = null;
    private static int[] cellClips = null;
    private static int[] cellTimers = null;
    private static int[] groupTimers = null;
    private static int[] stageDurations = null;
    private static int[] sparklePositions = null;
    private static int[] sparkleClips = null;
    private static Image spriteSheet = null;
    private static Image bulletImage = null;
    private static Image enemyImage = null;
    private static Image[] actorImages = null;
    private static boolean paused = false;
    private static int freezeIndex = -1;
    private static final int[] directionDx = {0, 1, 0, -1};
    private static final int[] directionDy = {-1, 0, 1, 0};

    /**
     * Draws the path as a polyline: white while the flash counter runs down, red (0xFF0000) when
     * the target is blocked, otherwise green (0x00FF00). The counter decrements on every call, so
     * it goes negative once it has run out.
     */
    private static void drawPath(Graphics graphics) {
        if (pathFlash-- > 0) {
            GraphicsUtil.setColor(graphics, -1);
        } else if (targetBlocked) {
            GraphicsUtil.setColor(graphics, 16711680);
        } else {
            GraphicsUtil.setColor(graphics, 65280);
        }
        for (int point = 0; point < pathLength - 1; point++) {
            // Java's + binds tighter than & and >>, so this parses as ((offsetX + (p >> 16)) &
            // 0xffff) and ((offsetY + p) & 0xffff); the offset is added before masking, unlike the
            // other draw methods, which mask first.
            GraphicsUtil.drawLine(graphics, offsetX + (pathPoints[point] >> 16) & 0xffff, offsetY + pathPoints[point] & 0xffff,
                    offsetX + (pathPoints[point + 1] >> 16) & 0xffff, offsetY + pathPoints[point + 1] & 0xffff);
        }
    }

    private static void drawCells(Graphics graphics) {
        int clip = 0;
        for (int cell = 0; cell < cellFlags.length; cell++) {
            // Bit 0 marks a live cell; bits 4-7 hold the kind, bits 8-11 the stage and bits 12-15
            // the group.
            if ((cellFlags[cell] & 1) > 0) {
                int kind = cellFlags[cell] >> 4 & 0xf;
                int stage = cellFlags[cell] >> 8 & 0xf;
                int group = cellFlags[cell] >> 12 & 0xf;
                int x = cellPositions[cell] >> 16 & 0xffff;
                int y = cellPositions[cell] & 0xffff;
                // group cells blink for a short while after the group timer started
                if (stage == 6 && groupTimers[group] > 0 && groupTimers[group] - cellTimers[cell] < 10 && frameCount % 4 < 2) {
                    continue;
                }
                if (stage < 3) {
                    if (kind == 2) {
                        switch (stage) {
                            case 0:
                                clip = kind == 2 ? 6 : 0;
                                break;
                            case 1:
                                // For kind 2, stage 1 steps through three 6-int clips as the timer
                                // rises: clip 6, 12, then 18, capped at 18. For example, with a
                                // duration of 30 and a timer of 15, 3*15/30 = 1 gives clip 12.
                                // Stage 2 plays the same frames in reverse and floors at clip 6.
                                clip = 6 + 6 * Math.min(2, 3 * cellTimers[cell] / stageDurations[stage]);
                                break;
                            case 2:
                                clip = 6 + 6 * Math.max(0, 2 - 3 * cellTimers[cell] / stageDurations[stage]);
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
                        graphics.setClip(offsetX + drawX, offsetY + drawY, width, height);
                        GraphicsUtil.drawImage(graphics, spriteSheet, offsetX + drawX - srcX, offsetY + drawY - srcY, 0);
                    }
                    if (stage == 0) {
                        if (kind == 1) {
                            clip = frameCount / 2 % 4;
                            int drawX = x - cellAnimClips[2];
                            int drawY = y - cellAnimClips[3];
                            int width = cellAnimClips[4];
                            int height = cellAnimClips[5];
                            int srcX = cellAnimClips[0] + clip * width;
                            int srcY = cellAnimClips[1];
                            graphics.setClip(offsetX + drawX, offsetY + drawY, width, height);
                            GraphicsUtil.drawImage(graphics, spriteSheet, offsetX + drawX - srcX, offsetY + drawY - srcY, 0);
                        }
                        if (cellIndexAt(cursorX, cursorY, 2) == cell) {
                            clip = 6 * (frameCount & 1);
                            int drawX = x - highlightClips[clip + 2];
                            int drawY = y - highlightClips[clip + 3];
                            int width = highlightClips[clip + 4];
                            int height = highlightClips[clip + 5];
                            int srcX = highlightClips[clip + 0];
                            int srcY = highlightClips[clip + 1];
                            graphics.setClip(offsetX + drawX, offsetY + drawY, width, height);
                            GraphicsUtil.drawImage(graphics, spriteSheet, offsetX + drawX - srcX, offsetY + drawY - srcY, 0);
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
                    graphics.setClip(offsetX + drawX, offsetY + drawY, width, height);
                    GraphicsUtil.drawImage(graphics, spriteSheet, offsetX + drawX - srcX, offsetY + drawY - srcY, 0);
                }
            }
            // Cell timers advance only when not paused. Stage timing and the blink window above
            // both depend on this.
            if (!paused) {
                cellTimers[cell]++;
            }
        }
    }

    private static void drawSparkles(Graphics graphics) {
        for (int sparkle = sparklePositions.length - 1; sparkle >= 0; sparkle--) {
            int x = sparklePositions[sparkle] >> 16 & 0xffff;
            int y = sparklePositions[sparkle] & 0xffff;
            // Offsetting the phase by index keeps neighbouring sparkles out of step across the
            // five frames.
            int clip = 6 * ((sparkle + frameCount / 2) % 5);
            graphics.setClip(offsetX + x - sparkleClips[clip + 2], offsetY + y - sparkleClips[clip + 3], sparkleClips[clip + 4], sparkleClips[clip + 5]);
            GraphicsUtil.drawImage(graphics, spriteSheet, offsetX + x - sparkleClips[clip + 2] - sparkleClips[clip + 0],
                    offsetY + y - sparkleClips[clip + 3] - sparkleClips[clip + 1], 0);
        }
    }

    /**
     * Draws the current actor's current action. The animation mode picks the frame: bits 0-1
     * choose looping (0), stretched over the action duration (1) or play-once (2); bits 2-3 choose
     * the variant source.
     */
    private static void drawActor(Graphics graphics) {
        int frame = 0;
        int variant = 0;
        int anim = actionAnimIds[actorIndex * 6 + actionIndex];
        int animBase = actorAnimBase[actorIndex];
        int frameTotal = animFrameCounts[animBase + anim];
        int partsPerFrame = animPartCounts[animBase + anim];
        int animMode = animModes[animBase + anim];
        // Parts per frame are split evenly across layers, so a frame's part count must be a
        // multiple of the layer count.
        int partsPerLayer = partsPerFrame / actorLayerCounts[actorIndex];
        switch (animMode & 3) {
            case 0:
                frame = actionTick / actionFrameDelay % frameTotal;
                break;
            case 1:
                if (actionDurations[actionIndex] > 0) {
                    // Spreads all frames across the action's duration. Once the tick passes the
                    // duration, the frame is clamped to the last one below.
                    frame = actionTick * frameTotal / actionDurations[actionIndex];
                    break;
                }
                frame = actionTick / actionFrameDelay;
                break;
            case 2:
                // Play-once animation: nothing is drawn once the last frame has passed.
                if ((frame = actionTick / actionFrameDelay) > frameTotal - 1) {
                    return;
                }
                break;
            default:
                break;
        }
        // Clamps the frame to the last one; a zero frame total makes this negative, and then no
        // parts are drawn.
        int frameOffset = Math.min(frame, frameTotal - 1) * partsPerFrame;
        if (frameOffset >= 0) {
            for (int layer = 0; layer < actorLayerCounts[actorIndex]; layer++) {
                int layerId;
                int partIndex = (layerId = layerIds[actorLayerBase[actorIndex] + layer]) * partsPerLayer;
                switch (animMode >> 2 & 3) {
                    case 0:
                        variant = 0;
                        break;
                    case 3:
                        variant = layerVariants[actorLayerStride[actorIndex] * layerId];
                        break;
                    // Variant modes 1 and 2 keep the variant from the previous layer.
                    default:
                        break;
                }
                for (int part = 0; part < partsPerLayer; part++) {
                    int partSlot = actorPartBase[actorIndex] + animPartOffsets[animBase + anim] + frameOffset + partIndex;
                    int clip = actorClipBase[actorIndex] + 6 * (partFrames[partSlot] + variant);
                    int drawX = layerX[0 + actorLayerStride[actorIndex] * layerId] - partClips[clip + 2];
                    int drawY = layerY[0 + actorLayerStride[actorIndex] * layerId] - partClips[clip + 3];
                    int srcX = partClips[clip + 0];
                    int srcY = partClips[clip + 1];
                    int width = partClips[clip + 4];
                    int height = partClips[clip + 5];
                    graphics.setClip(offsetX + drawX, offsetY + drawY, width, height);
                    GraphicsUtil.drawImage(graphics, actorImages[actorImageIds[actorIndex]], offsetX + drawX - srcX, offsetY + drawY - srcY, 0);
                    partIndex++;
                }
            }
        }
        // The action tick halts while paused, while state flag bit 1 is set, or while a freeze
        // index is active.
        if (!paused && (stateFlags & 2) == 0 && freezeIndex < 0) {
            actionTick++;
        }
    }

    private static void drawBullets(Graphics graphics) {
        if (bulletCount == 0) {
            return;
        }
        for (int bullet = 0; bullet < bulletFlags.length; bullet++) {
            if ((bulletFlags[bullet] & 1) > 0) {
                int type;
                if ((type = bulletFlags[bullet] >> 8 & 0xf) == 0) {
                    // Bullet parts are laid out frame by frame, bulletPartsPerFrame entries per
                    // frame. A negative entry means an empty part slot.
                    int firstPart = bulletPartsPerFrame * (bulletTimers[bullet] / bulletFrameDelay % bulletFrameCount);
                    int variant = 0;
                    if (bulletVariantCount > 1) {
                        // Bullets use object slots 1 and up; slot 0 is not a bullet.
                        variant = objectFlags[1 + bullet] >> 12 & 0xf;
                    }
                    for (int part = 0; part < bulletPartsPerFrame; part++) {
                        int partFrame;
                        if ((partFrame = bulletFrameParts[firstPart + part]) >= 0) {
                            int clip = 6 * (partFrame + variant);
                            int srcX = bulletClips[clip + 0];
                            int srcY = bulletClips[clip + 1];
                            int drawX = objectX[1 + bullet] - bulletClips[clip + 2];
                            int drawY = objectY[1 + bullet] - bulletClips[clip + 3];
                            int width = bulletClips[clip + 4];
                            int height = bulletClips[clip + 5];
                            graphics.setClip(offsetX + drawX, offsetY + drawY, width, height);
                            GraphicsUtil.drawImage(graphics, bulletImage, offsetX + drawX - srcX, offsetY + drawY - srcY, 0);
                        }
                    }
                }
                // State flag bit 1 freezes only type-0 bullets; other types keep ticking.
                if (!paused && ((stateFlags & 2) <= 0 || type != 0)) {
                    bulletTimers[bullet]++;
                }
            }
        }
    }

    private static void drawParticles(Graphics graphics) {
        if (particleCount == 0) {
            return;
        }
        for (int particle = 0; particle < particleFlags.length; particle++) {
            if ((particleFlags[particle] & 1) != 0) {
                int x = particlePositions[particle] >> 16 & 0xffff;
                int y = particlePositions[particle] & 0xffff;
                int type;
                // Type 4 particles are text: the upper 16 bits of the flags carry the value passed
                // to drawText.
                if ((type = particleFlags[particle] >> 8 & 0xf) == 4) {
                    drawText(graphics, particleFlags[particle] >> 16 & 0xffff, offsetX + x, offsetY + y, 0, true, -1);
                } else {
                    // Each particle animation block starts with its frame count, followed by 6
                    // ints per frame.
                    int animOffset = particleAnimOffsets[type];
                    int frameTotal = particleAnimData[animOffset];
                    int frame;
                    // Each frame lasts duration / frameTotal ticks. For example, a duration of 20
                    // with 4 frames gives 5 ticks per frame. A duration shorter than frameTotal
                    // makes this divide by zero. Past the last frame the particle stays invisible,
                    // but its timer keeps counting.
                    if ((frame = particleTimers[particle] / (particleDurations[type] / frameTotal)) < frameTotal) {
                        int clip = animOffset + 1 + 6 * frame;
                        int srcX = particleAnimData[clip + 0];
                        int srcY = particleAnimData[clip + 1];
                        int drawX = x - particleAnimData[clip + 2];
                        int drawY = y - particleAnimData[clip + 3];
                        int width = particleAnimData[clip + 4];
                        int height = particleAnimData[clip + 5];
                        graphics.setClip(offsetX + drawX, offsetY + drawY, width, height);
                        GraphicsUtil.drawImage(graphics, spriteSheet, offsetX + drawX - srcX, offsetY + drawY - srcY, 0);
                    }
                }
                // Unlike the other timers, particle timers advance even while paused.
                particleTimers[particle]++;
            }
        }
    }

    private static void drawCursor(Graphics graphics) {
        switch (cursorState) {
            case 0:
                if (!targetBlocked) {
                    int clip = 6 * (frameCount / 2 % 4);
                    // The arrow is nudged one pixel in the facing direction, using the direction
                    // tables (0 up, 1 right, 2 down, 3 left).
                    graphics.setClip(offsetX + cursorX + directionDx[cursorDirection] - arrowFrames[clip + 2],
                            offsetY + cursorY + directionDy[cursorDirection] - arrowFrames[clip + 3], arrowFrames[clip + 4],
                            arrowFrames[clip + 5]);
                    GraphicsUtil.drawImage(graphics, spriteSheet, offsetX + cursorX - arrowFrames[clip + 2] + directionDx[cursorDirection] - arrowFrames[clip + 0],
                            offsetY + cursorY - arrowFrames[clip + 3] + directionDy[cursorDirection] - arrowFrames[clip + 1], 0);
                }
                // falls through: the cursor itself is drawn as well
            case 1:
                {
                    // The blocked or state-1 cursor uses the sprite 20 pixels to the left on the
                    // sheet; the clip is fixed at 5x5.
                    int shift = !targetBlocked && cursorState != 1 ? 0 : 20;
                    int frame = 4 * cursorDirection;
                    graphics.setClip(offsetX + cursorX - cursorFrames[frame + 2], offsetY + cursorY - cursorFrames[frame + 3], 5, 5);
                    GraphicsUtil.drawImage(graphics, spriteSheet, offsetX + cursorX - shift - cursorFrames[frame + 2] - cursorFrames[frame + 0],
                            offsetY + cursorY - cursorFrames[frame + 3] - cursorFrames[frame + 1], 0);
                    GraphicsUtil.setColor(graphics, cursorColors[frameCount / 2 % cursorColors.length]);
                    GraphicsUtil.fillRect(graphics, offsetX + cursorX, offsetY + cursorY, 1, 1);
                    break;
                }
            case 2:
                // The trail holds 16 points with 3 steps each, 48 entries per array. Older steps
                // use later sparkle clips.
                for (int point = 0; point < 16; point++) {
                    for (int step = 2; step >= 0; step--) {
                        int x = trailX[point * 3 + step];
                        int y = trailY[point * 3 + step];
                        int clip = Math.max(0, -step + 2) * 6;
                        int srcX = sparkleClips[clip + 0];
                        int srcY = sparkleClips[clip + 1];
                        int drawX = x - sparkleClips[clip + 2];
                        int drawY = y - sparkleClips[clip + 3];
                        int width = sparkleClips[clip + 4];
                        int height = sparkleClips[clip + 5];
                        graphics.setClip(offsetX + drawX, offsetY + drawY, width, height);
                        GraphicsUtil.drawImage(graphics, spriteSheet, offsetX + drawX - srcX, offsetY + drawY - srcY, 0);
                    }
                }
                break;
            case 3:
                {
                    int x = impactPosition >> 16 & 0xffff;
                    int y = impactPosition & 0xffff;
                    switch (impactType) {
                        case 0:
                            {
                                int srcX = impactFrames[0];
                                int srcY = impactFrames[1];
                                int width = impactFrames[2];
                                int height = impactFrames[3];
                                graphics.setClip(offsetX + x - width / 2, offsetY + y - height / 2, width, height);
                                GraphicsUtil.drawImage(graphics, spriteSheet, offsetX + x - srcX - width / 2, offsetY + y - srcY - height / 2, 0);
                                break;
                            }
                        case 1:
                            {
                                int frame;
                                // The impact sprite depends on the vertical position: above 124,
                                // above 108, or otherwise.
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
                                graphics.setClip(offsetX + x - width / 2, offsetY + y - height / 2, width, height);
                                GraphicsUtil.drawImage(graphics, spriteSheet, offsetX + x - srcX - width / 2, offsetY + y - srcY - height / 2, 0);
                                break;
                            }
                        case 2:
                            {
                                int frame;
                                // For the first 8 ticks the frame alternates 16, 20, 24, 20; after
                                // that it stays at 16.
                                if (cursorTimer <= 8) {
                                    if (cursorTimer > 6) {
                                        frame = 20;
                                    } else if (cursorTimer > 4) {
                                        frame = 24;
                                    } else if (cursorTimer > 2) {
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
                                graphics.setClip(offsetX + x - width / 2, offsetY + y - height / 2, width, height);
                                GraphicsUtil.drawImage(graphics, spriteSheet, offsetX + x - srcX - width / 2, offsetY + y - srcY - height / 2, 0);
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
        if (!paused) {
            cursorTimer++;
        }
    }

    private static void drawEnemies(Graphics graphics) {
        if (enemyCount == 0) {
            return;
        }
        int drawX = 0;
        int drawY = 0;
        int width = 0;
        int height = 0;
        int srcX = 0;
        int srcY = 0;
        Image image = null;
        for (int enemy = 0; enemy < enemyFlags.length; enemy++) {
            int clip = 0;
            if ((enemyFlags[enemy] & 1) != 0) {
                int type = enemyFlags[enemy] >> 8 & 0xf;
                // Enemies occupy object slots 11 and up; their direction is in bits 12-15 of the
                // object flags.
                int direction = objectFlags[11 + enemy] >> 12 & 0xf;
                switch (type) {
                    case 0:
                        {
                            int variant = 0;
                            if (enemyVariantCount > 1) {
                                variant = actorIndex;
                            }
                            image = enemyImage;
                            int frame = Math.min(enemyTimers[enemy] / enemyFrameDelay, enemyFrameCount - 1);
                            int facing = 0;
                            // The direction mode maps the 16-step direction onto the sprite's
                            // facing count: /4 gives 4 facings, /2 gives 8, none gives 16. Mode 0
                            // instead spins through the facings with the timer.
                            switch (enemyDirectionMode) {
                                case 0:
                                    facing = enemyTimers[enemy] % enemyDirectionCount;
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
                            // Enemy clips are ordered by variant, then frame, then facing, with 6
                            // ints each.
                            int enemyClip = 6 * ((variant * enemyFrameCount + frame) * enemyDirectionCount + facing);
                            srcX = enemyClips[enemyClip + 0];
                            srcY = enemyClips[enemyClip + 1];
                            drawX = objectX[11 + enemy] - enemyClips[enemyClip + 2];
                            drawY = objectY[11 + enemy] - enemyClips[enemyClip + 3];
                            width = enemyClips[enemyClip + 4];
                            height = enemyClips[enemyClip + 5];
                            if (!paused && (stateFlags & 2) == 0) {
                                enemyTimers[enemy]++;
                            }
                            break;
                        }
                    case 1:
                        // Missiles use the second clip when the direction is 0 or 8 (vertical in
                        // the 16-step scheme).
                        if (direction == 0 || direction == 8) {
                            clip = 6;
                        }
                        image = spriteSheet;
                        srcX = missileClips[clip + 0];
                        srcY = missileClips[clip + 1];
                        drawX = objectX[11 + enemy] - missileClips[clip + 2];
                        drawY = objectY[11 + enemy] - missileClips[clip + 3];
                        width = missileClips[clip + 4];
                        height = missileClips[clip + 5];
                        // Missile and flash timers tick even while paused or frozen.
                        enemyTimers[enemy]++;
                        break;
                    case 2:
                        {
                            int flashClip = frameCount % 2 * 6;
                            image = spriteSheet;
                            srcX = flashClips[flashClip + 0];
                            srcY = flashClips[flashClip + 1];
                            drawX = objectX[11 + enemy] - flashClips[flashClip + 2];
                            drawY = objectY[11 + enemy] - flashClips[flashClip + 3];
                            width = flashClips[flashClip + 4];
                            height = flashClips[flashClip + 5];
                            enemyTimers[enemy]++;
                            break;
                        }
                    default:
                        break;
                }
                // The clip is reset to the whole screen before clipRect, because clipRect only
                // intersects with the current clip.
                graphics.setClip(0, 0, screenWidth, screenHeight);
                graphics.clipRect(offsetX + drawX, offsetY + drawY, width, height);
                GraphicsUtil.drawImage(graphics, image, offsetX + drawX - srcX, offsetY + drawY - srcY, 0);
            }
        }
    }

    /**
     * Returns the index of the first path segment containing (x, y), or -1 when none does or the
     * path has fewer than two points.
     */
    private static int findPathSegment(int x, int y) {
        for (int point = 0; point < pathLength - 1; point++) {
            int startX = pathPoints[point] >> 16 & 0xffff;
            int startY = pathPoints[point] & 0xffff;
            int endX = pathPoints[point + 1] >> 16 & 0xffff;
            int endY = pathPoints[point + 1] & 0xffff;
            // A point lies on the axis-aligned segment when it sits between both ends on each axis
            // (each product is zero or negative). The end point itself is excluded, so a shared
            // corner belongs to the next segment; e.g. with points (0,0),(10,0),(10,5), the point
            // (10,0) returns 1, not 0.
            if ((startX - x) * (endX - x) <= 0 && (startY - y) * (endY - y) <= 0 && (x != endX || y != endY)) {
                return point;
            }
        }
        return -1;
    }
}
