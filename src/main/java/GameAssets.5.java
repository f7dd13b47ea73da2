import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameAssets {
    private static SoundPlayer soundPlayer;
    private static LevelData levelData;
    private static int screenWidth = 0;
    private static int screenHeight = 0;
    private static int state = -1;
    private static boolean firstFrame = false;
    private static int tick = 0;
    public static int frameCounter = 0;
    public static int score = 0;
    public static int idleFrames = 0;
    private static int[] buttonMap = {0, 1, 2, 3, 4, 5, 6, 7, 8};
    private static int originX = 0;
    private static int originY = 0;
    private static int stage = 0;
    private static int currentLevel = 0;
    private static int selectedIndex = -1;
    private static int[] animFrames = null;
    private static int pointsX = 0;
    private static int pointsY = 0;
    private static int itemX = 0;
    private static int itemY = 0;
    private static int timeX = 0;
    private static int timeY = 0;
    private static int percentX = 0;
    private static int percentY = 0;
    private static int livesX = 0;
    private static int livesY = 0;
    private static int pointsWidth = 0;
    private static int itemWidth = 0;
    private static int timeWidth = 0;
    private static int introTick = 0;
    private static int introStep = 0;
    private static int[] introFrames = null;
    private static int introStartX = 0;
    private static int introStartY = 0;
    private static int introEndX = 0;
    private static int introEndY = 0;
    private static int arcPeakFrame = 0;
    private static int arcHeight = 0;
    private static int arcSpread = 0;
    private static int introSpeedX = 0;
    private static int introSpeedY = 0;
    private static int outroTick = 0;
    private static int outroStep = 0;
    private static int[] extroFrames = null;
    private static int[] extroLengths = null;
    private static int extroLeft;
    private static int extroTop;
    private static int creditsX;
    private static int creditsY;
    private static int creditsTextX;
    private static int creditsTextY;
    private static int endingStep = 0;
    private static int endingTick = 0;
    private static int textPos = 0;
    private static int textLine = 0;
    private static int textX = 0;
    private static int textY = 0;
    private static int textWidth = 0;
    private static int textHeight = 0;
    private static int linesPerPage = 0;
    private static int charsPerLine = 0;
    private static int bonusState = 0;
    private static int bonusFrames = 0;
    private static int bonusCount = 0;
    private static int[] bannerFrames = null;
    private static int pendingIndex = -1;
    private static boolean canCapture = false;
    private static boolean roundFailed = false;
    private static int playerX = 0;
    private static int playerY = 0;
    private static int timeLeft = 0;
    private static int lives = 0;
    private static int mode2 = 0;
    private static int endReason = 0;
    private static boolean bossShootsBack = false;
    private static int numEmboxes = 0;
    private static int[] path = null;
    private static int pathLength = 0;
    private static boolean playerVisible;
    private static Image backBuffer = null;
    private static Image background = null;
    private static Image iconImage = null;
    private static Image digitSprite = null;
    private static Image introSprite = null;
    private static Image cursorImage = null;
    private static int percentWhole = 0;
    private static int percentFraction = 0;
    private static int points = 0;
    private static int itemCount = 0;
    private static StringBuffer textBuffer = null;
    private static int bannerIndex = -1;
    private static int bannerTick = -1;
    private static int clearStep = -1;
    private static int clearTick = -1;
    private static int helpPage = 0;
    private static String saveName = null;
    private static String bodyText = null;
    private static int titleWidth = 0;
    private static int titleX = 0;
    private static int blinkOffset = 0;
    private static int blinkDirection = 1;
    private static boolean bodyDirty = true;
    private static boolean soundEnabled = true;

    public static boolean render(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        // A negative frameCounter or score takes over the whole frame with a fixed message, skips
        // the state switch, and counts idleFrames.
        if (frameCounter < 0 || score < 0) {
            paintFrame(graphics);
            if (frameCounter > 0) {
                drawHud(graphics);
            }
            GraphicsUtil.setColor(graphics, 0xFFFFFFFF);
            GraphicsUtil.drawString(graphics, ScreenState.getString("w"), 0, 0, 3);
            idleFrames++;
            return true;
        }
        switch (state) {
            case 7: {
                if (firstFrame) {
                    paintFrame(graphics);
                    drawHud(graphics);
                    GraphicsUtil.setColor(graphics, 0xFFFFFFFF);
                    GraphicsUtil.drawString(graphics, ScreenState.getString("vgbt"), originX + 58, originY + 56, 7);
                    firstFrame = false;
                }
                // The colour cycles through animFrames, changing every second tick.
                GraphicsUtil.setColor(graphics, animFrames[(tick / 2) % animFrames.length]);
                GraphicsUtil.drawString(graphics, "2000000", originX + 58, originY + 84, 7);
                drawPressPrompt(graphics, true);
                break;
            }
            case 0: {
                if (firstFrame) {
                    paintFrame(graphics);
                    textBuffer.delete(0, textBuffer.length());
                    textBuffer.append(ScreenState.getString("vgro")).append(" ").append(currentLevel + 1);
                    GraphicsUtil.setColor(graphics, 0xFFFFFFFF);
                    GraphicsUtil.drawString(graphics, textBuffer.toString(), originX + 58, originY + 70, 7);
                }
                drawHud(graphics);
                drawPressPrompt(graphics, true);
                break;
            }
            case 1: {
                // A non-negative clearStep means the clear animation runs instead of normal play
                // drawing; later steps drop layers, and after step 3 has run 30 ticks only effects
                // and items remain.
                if (clearStep >= 0) {
                    paintFrame(graphics);
                    drawHud(graphics);
                    if (clearStep < 3) {
                        GraphicsUtil.drawImage(graphics, backBuffer, originX, originY, 0);
                        drawSprites(graphics);
                        drawItems(graphics);
                        drawBullets(graphics);
                        drawEffects(graphics);
                    } else if (clearStep == 3 && clearTick < 30) {
                        GraphicsUtil.drawImage(graphics, backBuffer, originX, originY, 0);
                        drawSprites(graphics);
                        drawItems(graphics);
                        drawEffects(graphics);
                    } else {
                        drawEffects(graphics);
                        drawItems(graphics);
                    }
                    clearTick++;
                    break;
                }
                paintFrame(graphics);
                drawHud(graphics);
                GraphicsUtil.drawImage(graphics, backBuffer, originX, originY, 0);
                drawPath(graphics);
                drawSprites(graphics);
                if (playerVisible) {
                    drawPlayer(graphics);
                }
                if (numEmboxes > 0) {
                    drawEnemies(graphics);
                }
                drawOverlay(graphics);
                // Items, bullets and the cursor are only drawn while mode2 is below 3;
                // bossShootsBack only decides whether bullets are drawn above or below the cursor.
                if (mode2 < 3) {
                    drawItems(graphics);
                    if (bossShootsBack) {
                        drawCursor(graphics);
                        drawBullets(graphics);
                    } else {
                        drawBullets(graphics);
                        drawCursor(graphics);
                    }
                }
                drawEffects(graphics);
                if (bannerTick >= 0) {
                    // Banner indices below 2 share the first banner slot; each slot holds four
                    // values: source x, source y, width and height in digitSprite.
                    int bannerSlot = (bannerIndex - 2);
                    if (bannerSlot < 0) {
                        bannerSlot = 0;
                    }
                    int frameIndex = bannerSlot * 4;
                    // The banner image appears only after 10 ticks, and its sound plays exactly on
                    // tick 10.
                    if (bannerTick > 10) {
                        int img2xpos = bannerFrames[frameIndex];
                        int img2ypos = bannerFrames[frameIndex + 1];
                        int img2w = bannerFrames[frameIndex + 2];
                        int img2h = bannerFrames[frameIndex + 3];
                        // Centres the banner in the 116 by 140 play area; example: a 60 by 20
                        // banner lands 28 and 60 pixels in.
                        int destx = originX + ((116 - img2w) / 2);
                        int desty = originY + ((140 - img2h) / 2);
                        graphics.setClip(destx, desty, img2w, img2h);
                        GraphicsUtil.drawImage(graphics, digitSprite, destx - img2xpos, desty - img2ypos, 0);
                    }
                    if (bannerTick == 10) {
                        playSoundEffect(pendingIndex);
                    }
                    bannerTick++;
                }
                break;
            }
            case 2: {
                GraphicsUtil.setColor(graphics, 0xFFFFFFFF);
                paintFrame(graphics);
                drawHud(graphics);
                GraphicsUtil.drawString(graphics, ScreenState.getString("vgcg"), originX + 58, originY + 7, 5);
                textBuffer.delete(0, textBuffer.length());
                textBuffer.append(ScreenState.getString("vgro")).append(" ").append(currentLevel + 1).append(" ").append(ScreenState.getString("vgcl"));
                GraphicsUtil.drawString(graphics, textBuffer.toString(), originX + 58, originY + 21, 5);
                // Each of the three outcome branches decides when bonus lines appear: the first
                // two show them once bonusState is positive, the last only at state 2.
                if (percentWhole < 80 || canCapture) {
                    GraphicsUtil.setColor(graphics, 0xFFFF00);
                    GraphicsUtil.drawString(graphics, ScreenState.getString("vgsp"), originX + 58, originY + 70, 5);
                    GraphicsUtil.setColor(graphics, 0xFFFFFFFF);
                    if (bonusState > 0) {
                        drawBonusLabel(graphics);
                        drawBonusGain(graphics);
                    }
                } else if (endReason == 1 || roundFailed) {
                    GraphicsUtil.setColor(graphics, 0xFFFF00);
                    GraphicsUtil.drawString(graphics, ScreenState.getString("vgfl"), originX + 58, originY + 70, 5);
                    GraphicsUtil.setColor(graphics, 0xFFFFFFFF);
                    if (bonusState > 0) {
                        drawBonusLabel(graphics);
                        drawBonusGain(graphics);
                    }
                } else {
                    GraphicsUtil.setColor(graphics, 0xFF0000);
                    textBuffer.delete(0, textBuffer.length());
                    textBuffer.append(ScreenState.getString("vgpc")).append(" ").append(percentWhole).append(",").append(percentFraction).append("%");
                    GraphicsUtil.drawString(graphics, textBuffer.toString(), originX + 58, originY + 35, 5);
                    if (bonusState == 2) {
                        drawBonusLabel(graphics);
                        drawBonusGain(graphics);
                    }
                }
                if (bonusState == 2) {
                    drawPressPrompt(graphics, true);
                }
                bonusFrames++;
                break;
            }
            case 3: {
                if (firstFrame) {
                    paintFrame(graphics);
                    GraphicsUtil.setColor(graphics, 0xFFFFFFFF);
                    GraphicsUtil.drawString(graphics, ScreenState.getString("gov"), originX + 58, originY + 70, 7);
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
        // Clearing firstFrame here makes every state's one-time drawing happen on a single frame
        // only.
        firstFrame = false;
        return true;
    }

    private static void drawBonusGain(Graphics g) {
        if (currentLevel != 15) {
            // Extra lives are capped so lives never pass 9; level 15 never shows a gain.
            int gained = Math.min(9 - lives, levelsForScore(points + bonusCount));
            if (gained > 0) {
                GraphicsUtil.setColor(g, animFrames[(tick / 2) % animFrames.length]);
                textBuffer.delete(0x0, textBuffer.length());
                textBuffer.append("+").append(gained).append(" ").append(ScreenState.getString("vgex")).append(" ").append(gained > 0x1 ? ScreenState.getString("vglv") : ScreenState.getString("vglf"));
                int x = originX + 58;
                int y = originY + 140 - 28;
                GraphicsUtil.drawString(g, textBuffer.toString(), x, y, 0x5);
            }
        }
    }

    private static void initTextLayout(String s, int boxWidth, int boxHeight) {
        textBuffer.delete(0x0, textBuffer.length());
        textBuffer.append(s);
        textWidth = boxWidth;
        textHeight = boxHeight;
        // Centres the text box in the 116-pixel play area; example: width 96 gives an x offset of
        // 10.
        textX = (116 - textWidth) / 0x2;
        textY = 7;
        // Each line is 9 pixels high and each character 6 pixels wide, the same steps
        // drawWrappedText uses.
        linesPerPage = textHeight / 9;
        charsPerLine = textWidth / 6;
        textPos = 0;
        textLine = 0;
    }

    // Types the buffered text one more character per call; returns true once all of it is shown.
    private static boolean drawWrappedText(Graphics g) {
        int max;
        int column = 0;
        int line = 0;
        boolean skipping = true;
        boolean finished = false;
        GraphicsUtil.setColor(g, 0xFFFFFFFF);
        int clipX = originX + textX;
        int clipY = originY + textY;
        g.setClip(clipX, clipY, textWidth, textHeight);
        // When the last character is already shown, textPos stops advancing and the call reports
        // completion; a one-character buffer finishes on the first call.
        if (textPos + 1 == textBuffer.length()) {
            finished = true;
        } else {
            textPos++;
        }
        // first line to draw, so that the newest lines stay in the box
        max = textLine - linesPerPage + 1;
        if (max < 0) {
            max = 0;
        }
        // Word wrapping is recomputed from the start of the buffer on every call, so line breaks
        // stay stable as more characters appear.
        for (int index = 0; index <= textPos; index++) {
            char ch = textBuffer.charAt(index);
            if (ch == 32) {
                int wordLength = 1;
                // The look-ahead measures the word after this space, stopping at the buffer end,
                // another space or a newline.
                while ((index + wordLength) != textBuffer.length() && textBuffer.charAt(index + wordLength) != 32 && textBuffer.charAt(index + wordLength) != 0xA) {
                    wordLength++;
                }
                // A word that would overflow the line moves down and the space itself is not
                // drawn; otherwise the space takes one column.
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
                // Characters on lines above the first visible line still advance the column but
                // are not drawn; once a visible character is reached the check stops.
                if (skipping) {
                    if (line < max) {
                        column++;
                        continue;
                    }
                    skipping = false;
                }
                int x = originX + textX + column * 6;
                // Rows are 9 pixels apart, counted from the first visible line.
                int y = originY + textY + 9 * (line - max);
                GraphicsUtil.drawChar(g, ch, x, y, 0);
                column++;
            }
        }
        // The line reached here sets the first visible line for the next call, so scrolling lags
        // by one call.
        textLine = line;
        return finished;
    }

    private static void drawIntro(Graphics graphics) {
        graphics.setClip(originX, originY, 116, 140);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        GraphicsUtil.drawImage(graphics, backBuffer, originX, originY, 0);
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
                // The jump advances one frame every two ticks and runs frames 0 to 20; frame 20
                // uses the fixed landing pose in introFrames.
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
                    x = introEndX - introFrames[32];
                    y = introEndY - introFrames[33];
                } else {
                    // parabolic jump: highest at arcPeakFrame
                    int fromPeak = frame - arcPeakFrame;
                    // The lift is arcHeight at arcPeakFrame and drops with the square of the
                    // distance from it; arcSpread must not be zero.
                    int lift = -arcHeight * (fromPeak * fromPeak) / arcSpread + arcHeight;
                    // Picks one of six sprite poses, six values each, from 6 * frame / 20, capped
                    // at 5.
                    offset = 6 * Math.min(5, 6 * frame / 20);
                    // Speeds are in thousandths of a pixel per frame; example: introSpeedX 1500
                    // moves 30 pixels by frame 20.
                    x = introStartX - introFrames[offset + 2] + frame * introSpeedX / 1000;
                    y = introStartY - introFrames[offset + 3] + frame * introSpeedY / 1000 + lift;
                }
                graphics.setClip(x, y, introFrames[offset + 4], introFrames[offset + 5]);
                GraphicsUtil.setColor(graphics, 0xFF0000);
                GraphicsUtil.drawImage(graphics, introSprite, x - introFrames[offset + 0], y - introFrames[offset + 1], 0);
                introTick++;
                break;
            }
            case 3:
                if (++introTick > 10) {
                    finishIntro(0);
                }
                break;
            default:
                break;
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        drawPressPrompt(graphics, false);
    }

    private static void drawOutro(Graphics g) {
        // The tile row is drawn before the step logic so the outro text and sprites draw over it.
        drawTileRow(g);
        g.setClip(originX, originY, 116, 140);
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
                creditsY++;
                if (creditsY > creditsTextY) {
                    creditsY = creditsTextY;
                }
                // The step ends when extroLeft reaches creditsTextX; creditsY stops separately at
                // creditsTextY.
                extroLeft++;
                if (extroLeft > creditsTextX) {
                    extroLeft = creditsTextX;
                    outroTick = 0;
                    outroStep = 3;
                }
                // Alternates between the first two six-value frames every four ticks.
                int frame = 6 * (outroTick / 4 % 2);
                g.setClip(originX, originY, 116, 140);
                g.clipRect(extroLeft, extroTop, extroFrames[frame + 4], extroFrames[frame + 5]);
                GraphicsUtil.drawImage(g, cursorImage, extroLeft - extroFrames[frame + 0], extroTop - extroFrames[frame + 1], 0);
                g.setClip(originX, originY, 116, 140);
                g.clipRect(creditsX, creditsY, 45, 17);
                GraphicsUtil.drawImage(g, cursorImage, creditsX - 0, creditsY - 0, 0);
                break;
            }
            case 3: {
                // Steps through extroLengths six values at a time; on the frame equal to the array
                // length it steps back to the last entry and moves on.
                int frame = 6 * (outroTick / 4);
                if (frame == extroLengths.length) {
                    frame -= 6;
                    outroTick = 0;
                    outroStep = 4;
                }
                g.setClip(originX, originY, 116, 140);
                g.clipRect(creditsX, creditsY, 45, 17);
                GraphicsUtil.drawImage(g, cursorImage, creditsX - 0, creditsY - 0, 0);
                g.setClip(originX, originY, 116, 140);
                g.clipRect(creditsX - extroLengths[frame + 2], creditsY - extroLengths[frame + 3], extroLengths[frame + 4], extroLengths[frame + 5]);
                GraphicsUtil.drawImage(g, cursorImage, creditsX - extroLengths[frame + 2] - extroLengths[frame + 0],
                        creditsY - extroLengths[frame + 3] - extroLengths[frame + 1], 0);
                break;
            }
            case 4: {
                creditsY--;
                // Once the credits box has scrolled fully above the play area, the outro waits
                // before switching to state 6.
                if (creditsY < originY - 17) {
                    outroTick = 0;
                    outroStep = 5;
                }
                g.setClip(originX, originY, 116, 140);
                g.clipRect(creditsX, creditsY, 45, 17);
                GraphicsUtil.drawImage(g, cursorImage, creditsX - 0, creditsY - 0, 0);
                g.setClip(originX, originY, 116, 140);
                g.clipRect(creditsX - extroLengths[extroLengths.length - 4], creditsY - extroLengths[extroLengths.length - 3],
                        extroLengths[extroLengths.length - 2], extroLengths[extroLengths.length - 1]);
                GraphicsUtil.drawImage(g, cursorImage, creditsX - extroLengths[extroLengths.length - 4] - extroLengths[extroLengths.length - 6],
                        creditsY - extroLengths[extroLengths.length - 3] - extroLengths[extroLengths.length - 5], 0);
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
        // outroTick also advances here each call, so steps that increment it themselves count
        // twice per frame.
        outroTick++;
        g.setClip(0, 0, screenWidth, screenHeight);
        drawPressPrompt(g, false);
    }

    private static void drawScrollEnd(Graphics graphics) {
        graphics.setClip(originX, originY, 116, 140);
        drawTileRow(graphics);
        if (endingStep == 0) {
            if (drawWrappedText(graphics)) {
                endingTick = 0;
                endingStep = 1;
            }
        } else if (endingStep == 1) {
            drawWrappedText(graphics);
            // After the full text is shown it stays for 50 more calls, and the return skips the
            // prompt on the finishing frame.
            if (++endingTick > 50) {
                finishEnding();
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
            imgy = originY + 140 - 30;
            g.setClip(originX, originY, 116, 140);
            g.clipRect(imgx, imgy, 16, 16);
            // Every tile shows the same 16 by 16 region of cursorImage, 23 pixels down in the
            // source.
            GraphicsUtil.drawImage(g, cursorImage, imgx - 0, imgy - 23, 0);
            i++;
        }
    }

    private static void drawPressPrompt(Graphics g, boolean blackBar) {
        final int Y_OFFSET = 14;
        final int BLINK_THRESHOLD = 4;
        final int BLINK_PERIOD = 8;
        final int CENTER_ALIGN = 5;
        // The prompt is visible for the first 4 ticks of every 8; in the other 4 a black bar can
        // erase it.
        if ((tick % BLINK_PERIOD) < BLINK_THRESHOLD) {
            GraphicsUtil.setColor(g, 0xFFFFFFFF);
            int x = originX + 58;
            int y = (originY + 140) - Y_OFFSET;
            GraphicsUtil.drawString(g, ScreenState.getString("vgpr"), x, y, CENTER_ALIGN);
        } else if (blackBar) {
            GraphicsUtil.setColor(g, 0x000000);
            int blackX = originX;
            int blackW = 116;
            int blackH = 7;
            int blackY = (originY + 140) - Y_OFFSET;
            GraphicsUtil.fillRect(g, blackX, blackY, blackW, blackH);
        }
    }

    private static void drawBonusLabel(Graphics g) {
        GraphicsUtil.setColor(g, 0xFFFFFFFF);
        textBuffer.delete(0x0, textBuffer.length());
        textBuffer.append(ScreenState.getString("vgbn")).append(" ").append(bonusCount);
        int x = originX + 58;
        int y = originY + 140 - 42;
        GraphicsUtil.drawString(g, textBuffer.toString(), x, y, 0x5);
    }

    public static void drawTitleScreen(Graphics g) {
        if (bodyDirty) {
            saveName = ScreenState.getString("vhh" + helpPage);
            bodyText = ScreenState.getString("vhb" + helpPage);
            titleWidth = GraphicsUtil.stringWidth((Font) null, saveName);
            titleX = (screenWidth - titleWidth) / 2;
            levelData.clear();
            // The body text "!" is replaced by a fixed credits page.
            if (bodyText.compareTo("!") == 0) {
                levelData.append("%bVolfied%b\n\n\u00a9 Example Studio\n\n2007\n\n1.21");
            } else {
                levelData.append(bodyText);
            }
            levelData.layout(10, 21, screenWidth - 10, screenHeight - 7, 0, true);
            // pad short pages with empty lines so they fill the box
            int extraLines = levelData.pageLines - levelData.lineCount;
            if (extraLines > 0) {
                for (int i = 0; i < extraLines; i++) {
                    levelData.append("\n");
                }
                levelData.layout(10, 21, screenWidth - 10, screenHeight - 7, 0, true);
            }
            bodyDirty = false;
        }
        GraphicsUtil.setColor(g, 0);
        // The full page is only painted when soundEnabled is set, which handleKey does on every
        // key; other frames redraw only the 21-pixel title strip.
        if (soundEnabled) {
            GraphicsUtil.fillRect(g, 0, 0, screenWidth, screenHeight);
            GraphicsUtil.setColor(g, 0xFF_FF_FF);
            levelData.paint(g, true);
            soundEnabled = false;
        } else {
            GraphicsUtil.fillRect(g, 0, 0, screenWidth, 21);
        }
        GraphicsUtil.setColor(g, 0xFF_FF_FF);
        blinkOffset += 1 * blinkDirection;
        // The offset sways between 0 and 10, reversing at each end.
        if (blinkOffset >= 10 || blinkOffset <= 0) {
            blinkDirection *= -1;
        }
        GraphicsUtil.drawString(g, saveName, titleX, 7, 0);
        int gap = 10 + blinkOffset;
        // The two marks swap sides whenever the sway direction flips.
        char leftMark = (char) (blinkDirection > 0 ? 38 : 167);
        char rightMark = (char) (blinkDirection > 0 ? 167 : 38);
        int markWidth = GraphicsUtil.charWidth((Font) null, '&');
        GraphicsUtil.drawChar(g, leftMark, (titleX - gap) - markWidth, 7, 0);
        GraphicsUtil.drawChar(g, rightMark, ((titleX + titleWidth) + 10) + blinkOffset, 7, 0);
    }

    public static void handleKey(int keyCode) {
        if (InputState.isLeft(keyCode)) {
            // Adding 10 before the modulo keeps the page in 0 to 9 when moving left from 0.
            helpPage = ((helpPage + 10) - 1) % 10;
            bodyDirty = true;
        } else if (InputState.isRight(keyCode)) {
            helpPage = (helpPage + 1) % 10;
            bodyDirty = true;
        } else if (InputState.isUp(keyCode)) {
            levelData.scroll(-1);
        } else if (InputState.isDown(keyCode)) {
            levelData.scroll(1);
        } else {
            // Any other key resets the help pages and returns to the menu.
            helpPage = 0;
            blinkOffset = 0;
            blinkDirection = 1;
            bodyDirty = true;
            levelData.clear();
            pause(50);
            MenuScreen.open();
        }
        soundEnabled = true;
    }

    private static void drawHud(Graphics graphics) {
        final int RED = 0xFF0000;
        final int GOLD = 0xFFFF00;
        final int LIME = 0x00FF00;
        final int COLON_W = 6, COLON_H = 5;
        graphics.setClip(0, 0, screenWidth, screenHeight);
        GraphicsUtil.setColor(graphics, GOLD);
        graphics.setClip(itemX, itemY, COLON_W, COLON_H);
        GraphicsUtil.fillRect(graphics, itemX, itemY, COLON_W, COLON_H);
        GraphicsUtil.drawImage(graphics, digitSprite, itemX - 0, itemY - 40, 0);
        drawScoreBar(graphics);
        // The captured percentage shows green below 30, gold from 30 and red from 70.
        if (percentWhole >= 70) {
            GraphicsUtil.setColor(graphics, RED);
        } else if (percentWhole >= 30) {
            GraphicsUtil.setColor(graphics, GOLD);
        } else {
            GraphicsUtil.setColor(graphics, LIME);
        }
        graphics.setClip(percentX, percentY, COLON_W, COLON_H);
        GraphicsUtil.fillRect(graphics, percentX, percentY, COLON_W, COLON_H);
        GraphicsUtil.drawImage(graphics, digitSprite, percentX - 18, percentY - 40, 0);

        // The percent display is laid out as a 6-pixel icon, 12 pixels of whole digits, a 2-pixel
        // comma, then the fraction digits.
        int cx = percentX + COLON_W + 12;
        graphics.setClip(cx, percentY, 2, COLON_H);
        GraphicsUtil.drawImage(graphics, digitSprite, percentX - 65 + COLON_W + 12, percentY - 24, 0);

        cx = percentX + COLON_W + 12 + 2 + COLON_W;
        graphics.setClip(cx, percentY, 5, COLON_H);
        GraphicsUtil.drawImage(graphics, digitSprite, percentX - 60 + COLON_W + 12 + 2 + COLON_W, percentY - 24, 0);

        // A negative lives count hides the lives icon and digits.
        if (lives >= 0) {
            if (lives > 0) {
                GraphicsUtil.setColor(graphics, LIME);
            } else {
                GraphicsUtil.setColor(graphics, RED);
            }
            graphics.setClip(livesX, livesY, COLON_W, COLON_H);
            GraphicsUtil.fillRect(graphics, livesX, livesY, COLON_W, COLON_H);
            GraphicsUtil.drawImage(graphics, digitSprite, livesX - 12, livesY - 40, 0);
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        drawDigits(graphics, points, pointsX, pointsY, 1, false, pointsWidth);
        drawDigits(graphics, itemCount, itemX, itemY, 1, false, itemWidth);
        if (lives >= 0) {
            drawDigits(graphics, lives, livesX + COLON_W, livesY, 1, false, -1);
        }
        drawDigits(graphics, percentWhole, percentX + COLON_W, percentY, 1, false, 12);
        drawDigits(graphics, percentFraction, percentX + COLON_W + 12 + 2, percentY, 1, false, -1);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        GraphicsUtil.setColor(graphics, 0xFFFFFFFF);
    }

    private static void drawScoreBar(Graphics graphics) {
        final int RED = 0xFF0000;
        final int GOLD = 0xFFFF00;
        final int LIME = 0x00FF00;
        final int COLON_W = 6, COLON_H = 5;
        // Time shows green above 500, gold above 100 and red otherwise.
        if (timeLeft > 500) {
            GraphicsUtil.setColor(graphics, LIME);
        } else if (timeLeft > 100) {
            GraphicsUtil.setColor(graphics, GOLD);
        } else {
            GraphicsUtil.setColor(graphics, RED);
        }
        graphics.setClip(timeX, timeY, COLON_W, COLON_H);
        GraphicsUtil.fillRect(graphics, timeX, timeY, COLON_W, COLON_H);
        GraphicsUtil.drawImage(graphics, digitSprite, timeX - COLON_W, timeY - 40, 0);
        drawDigits(graphics, timeLeft, timeX, timeY, 1, false, timeWidth);
    }

    private static void drawPath(Graphics graphics) {
        final int DESTINATION = 1;
        final int FARGATE = 2;
        final int X_SHIFT = 16;
        final int Y_SHIFT = 0xFFFF;
        int anim_frame_index = animFrames[(tick / 2) % animFrames.length];
        // The path is only drawn in mode2 1 or 2; in mode 1 a last segment joins the path's end to
        // the player.
        if (mode2 == DESTINATION || mode2 == FARGATE) {
            GraphicsUtil.setColor(graphics, anim_frame_index);
            int x1 = 0, y1 = 0;
            int x2 = 0, y2 = 0;
            // each point packs x in the high 16 bits and y in the low 16 bits
            for (int index = 0; index < pathLength - 1; index++) {
                x1 = (path[index] >> X_SHIFT) & Y_SHIFT;
                y1 = (path[index]) & Y_SHIFT;
                x2 = (path[index + 1] >> X_SHIFT) & Y_SHIFT;
                y2 = (path[index + 1]) & Y_SHIFT;
                GraphicsUtil.drawLine(graphics, originX + x1, originY + y1, originX + x2, originY + y2);
            }
            if (mode2 == DESTINATION) {
                x1 = (path[pathLength - 1] >> X_SHIFT) & Y_SHIFT;
                y1 = (path[pathLength - 1]) & Y_SHIFT;
                GraphicsUtil.drawLine(graphics, originX + x1, originY + y1, originX + playerX, originY + playerY);
            }
        }
    }

}
