import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All-static game class: loads level assets (intro, extro, enemies, bosses, bullets),
 * draws numbers with digit sprites, runs the level select menu and plays sounds.
 */
public final class GameAssets {

    private static SoundPlayer display;
    private static long lastSoundTime;

    private static int screenWidth = 0;
    private static int screenHeight = 0;
    public static int frame = 0;
    public static int level = 0;
    private static int originX = 0;
    private static int originY = 0;

    // Digit font tables: source x and width per digit (10 per font), source y and height per font
    private static int[] fontWidths = null;
    private static int[] fontOffsets = null;
    private static int[] fontHeights = null;
    private static int[] fontSources = null;

    private static int ledX = 0, ledY = 0, ledW = 0, ledH = 0;
    private static int introFrame = 0;
    private static int bgTimer = 0;
    private static int bgFrame = 0;

    // Intro
    private static int[] expandTable = null;
    private static int introStartX = 0;
    private static int introStartY = 0;
    private static int introTargetX = 0;
    private static int introTargetY = 0;
    private static int introRadius = 0;
    private static int introSteps = 0;
    private static int introRadiusSq = 0;
    private static int introStepX = 0;
    private static int introStepY = 0;

    // Extro
    private static int[] extroFrames = null;
    private static int[] extroLengths = null;
    private static int extroLeft, extroTop, extroRight, creditsY;
    private static int creditsTextX, creditsTextY;

    private static boolean hasTarget = false;
    private static int jinSoundId1 = -1;
    private static int jinSoundId2 = -1;
    private static int endEffectId = -1;
    private static int pendingEvent = -1;
    private static int moveEffectId = -1;
    private static int seSoundId8 = -1;
    private static int menuEffectId = -1;
    private static int pendingStage = -1;
    private static int pendingIndex = -1;
    private static int seSoundId29 = -1;

    private static final byte[] digitChars = {48, 49, 50, 51, 52, 53, 54, 55, 56, 57};

    private static int[] spriteX = null;
    private static int[] spriteY = null;
    private static int[] spriteFlags = null;

    private static int activeUnits = 0;
    private static int maxUnits = 0;
    private static int[] bulletFlags = null;
    private static int[] bulletAges = null;
    private static int[] enemyStates = null;
    private static int[] bulletFrameIdx = null;
    private static int[] bulletFrames = null;
    private static int bulletCols = 0;
    private static int bulletLayers = 0;
    private static int bulletRows = 0;
    private static int bulletPeriod = 0;

    private static int[] bossSpeedTable = null;
    private static int[] bossTimes = null;
    private static boolean bossShootsBack = false;
    private static int bossFireInterval = 0;
    private static int bossPartCount = 0;

    private static int[] bossPartFirstFrame = null;
    private static int[] bossPartFrames = null;
    private static int[] bossPartFrameCount = null;
    private static int[] bossPartX = null;
    private static int[] bossPartFrameRects = null;
    private static int[] bossPartRectCount = null;
    private static int[] bossPartRectStart = null;
    private static int[] bossRectW = null;
    private static int[] bossRectH = null;
    private static int[] bossRectX = null;
    private static int[] bossRectY = null;
    private static int[] bossAttackStart = null;
    private static int[] bossAttackData = null;
    private static int[] bossPatternStart = null;
    private static int[] bossPatternData = null;
    private static int[] bossEffect = null;
    private static int bossPatternLength = 0;

    private static int[] enemyAnimTimer = null;
    private static int[] boxData = null;

    private static int bulletFrameCount = 0;
    private static int bulletDirections = 0;
    private static int bulletInterval = 0;
    private static int bulletSteps = 0;
    private static int bulletLayers2 = 0;
    private static int[] bulletFrameData = null;
    private static int bulletHitWidth = 0;
    private static int bulletHitHeight = 0;

    private static Image backBuffer = null;
    private static Graphics graphics = null;
    private static Image digitSprite = null;
    private static Image enemySprite = null;
    private static Image backgroundImage = null;
    private static Image introImage = null;
    private static Image introImage2 = null;
    private static Image[] bossSprites = null;

    private static int bossHpBudget = 0;
    private static int[] bonusTable = null;

    private static StringBuffer textBuffer = null;
    private static int[] digitIndices = null;

    // Level select menu; saveData[0] / 10 is the highest selectable level, saveData[1] a flag
    private static int selectedLevel = 0;
    private static int pendingLevel = 0;
    private static int menuIndex = 0;
    private static int menuAnimFrame = 0;
    private static String saveFormatString = null;
    private static byte[] saveData = null;

    // =========================================================================
    // Draws a number (up to 7 digits) with the digit sprites of the given font.
    // When centered, (x, y) is the middle of the number; a number narrower than
    // minWidth is shifted right by the difference.
    // =========================================================================
    private static void drawDigits(Graphics g, int value,
                                    int x, int y,
                                    int fontIdx, boolean centered, int minWidth) {
        // The seven slots cover values 0 to 9,999,999. Larger or negative values give a digit
        // outside 0..9 and index past this font's ten entries. Slots are reset to -1 on each call
        // because unused ones mark the end of the number.
        if (digitIndices == null) digitIndices = new int[7];
        for(int i = 0; i < 7; i++) digitIndices[i] = -1;

        int digits = 0;
        // Each font owns ten consecutive entries in the per-digit tables, so font 2 uses entries
        // 20 to 29.
        int base = fontIdx * 10;
        // The caller's clip is saved here and restored at the end, since every digit narrows the
        // clip to its own cell.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        int totalW = 0;
        int remainder = value;

        // Build digit index array, skipping leading zeros
        if (remainder == 0) {
            digitIndices[digits++] = 0;
            // fontHeights is read as the advance width of each digit cell, and fontWidths as its
            // source x in the digit sprite.
            totalW += fontHeights[base + 0];
        } else {
            boolean leading = true;
            // Digits are taken from the millions place down. For 305, the zeros above the hundreds
            // are skipped, and then 3, 0 and 5 are kept, so an inner zero still draws.
            for (int d = 1000000; d > 0; d /= 10) {
                int digit = remainder / d;
                boolean shouldStart = false;
                if (leading) {
                    if (digit != 0) { leading = false; shouldStart = true; }
                } else {
                    shouldStart = true;
                }
                if (shouldStart) {
                    int charWidth = fontHeights[base + digit];
                    digitIndices[digits++] = digit;
                    totalW += charWidth;
                }
                // Subtracting the taken digit leaves the lower places for the next divisor, so 305
                // becomes 5 after the hundreds step.
                remainder -= digit * d;
            }
        }

        int offsetX = 0;
        // This right-aligns short numbers in a field of minWidth. With digits totalling 12 px and
        // minWidth 20, the number moves 8 px right.
        if (totalW < minWidth) {
            offsetX = minWidth - totalW;
        }

        int cx = 0, cy = 0;
        if (centered) {
            cx = totalW / 2;
            // fontSources holds the cell height of each font, so centering uses half the width of
            // the whole number and half of one cell.
            cy = fontSources[fontIdx] / 2;
        }

        int xPos = 0;
        for (int i = 0; i < digitIndices.length; i++) {
            int ci = digitIndices[i];
            if (ci >= 0) {
                int iX = fontWidths[base + ci];
                int iW = fontHeights[base + ci];
                // The clip is limited to one digit cell, and the sprite is drawn shifted left by
                // that digit's source x, so only that glyph shows through.
                g.setClip(x - cx + xPos + offsetX, y - cy,
                           iW, fontSources[fontIdx]);
                GraphicsUtil.drawImage(g, digitSprite,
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
        // The saved byte is read unsigned and divided by ten, so a stored 47 unlocks levels up to
        // index 4.
        int maxLevel = (saveData[0] & 0xFF) / 10;
        if (key == 60) {
            // The start level is capped at 15 because the menu cycles through 16 levels, indices 0
            // to 15.
            pendingLevel = Math.min(15, maxLevel);
            menuIndex = 0;
            menuAnimFrame = 0;
        } else if (key == 1) {
            selectedLevel = 0;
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
            // With only two entries, left and right both just toggle between entry 0 and entry 1.
            menuIndex = (menuIndex + 1) % 2;
        } else if (InputState.isRight(key)) {
            menuIndex = (menuIndex + 1) % 2;
        } else if (InputState.isUp(key)) {
            // Adding 15 modulo 16 steps down with wrap-around, so 0 goes to 15. Only entry 0
            // changes the level, but the blink restarts either way.
            if (menuIndex == 0) pendingLevel = (pendingLevel + 15) % 16;
            menuAnimFrame = 0;
        } else if (InputState.isDown(key)) {
            if (menuIndex == 0) pendingLevel = (pendingLevel + 1) % 16;
            menuAnimFrame = 0;
        } else if (InputState.isSelect(key)) {
            // A set flag byte is cleared before the choice is handled, and hasSaveData is called
            // right after the change.
            if (saveData[1] == 1) {
                saveData[1] = 0;
                hasSaveData();
            }
            if (menuIndex == 1) return 1;
            int maxLv = (saveData[0] & 0xFF) / 10;
            // A level above the unlocked maximum is not accepted, and the call falls through to
            // -1.
            if (pendingLevel <= maxLv) {
                selectedLevel = pendingLevel;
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
        int l = 0;
        int y = 0;
        if (key == 60) {
            GraphicsUtil.setColor(g, 0x000000);
            GraphicsUtil.fillRect(g, 0, 0, screenWidth, screenHeight);

            GraphicsUtil.drawImage(g, Display.logoImage, screenWidth / 2, 4, 5);
            GraphicsUtil.setColor(g, 0xFFFFFF);
            int titleH = 4 + Display.logoImage.getHeight() + 2;
            // This vertically centers a 49 px body block between the title (logo plus 6 px) and a
            // 4 px bottom margin.
            int bodyTop = titleH + (screenHeight - titleH - 4 - 49) / 2;
            l = bodyTop;
            textBuffer.delete(0, textBuffer.length());
            textBuffer.append(ScreenState.getText("vgro")).append(" ");
            // A padding space keeps one-digit level numbers (shown as pendingLevel + 1, under 10)
            // aligned with two-digit ones.
            if (pendingLevel < 9) textBuffer.append(" ");
            int maxLv = (saveData[0] & 0xFF) / 10;
            textBuffer.append(pendingLevel + 1).append(" ");
            // The closing mark shows whether the shown level is locked ('[') or unlocked (']').
            textBuffer.append(pendingLevel > maxLv ? '[' : ']');
            GraphicsUtil.drawString(g, textBuffer.toString(), screenWidth / 2, l, 5);
            // The markers sit 8 px outside half the width of the level line. The same offset k is
            // reused for the second line, so both pairs of markers line up.
            int k = (GraphicsUtil.stringWidth(null, textBuffer.toString()) / 2) + 8;
            if (menuIndex == 0) {
                // The left marker is placed by the width of '&', not '§', so both markers sit the
                // same distance from the text.
                GraphicsUtil.drawChar(g, '§', screenWidth / 2 - k - GraphicsUtil.charWidth((Font) null, '&') + 1, l, 0);
                GraphicsUtil.drawChar(g, '&', screenWidth / 2 + k, l, 0);
            }
            l += 14;
            textBuffer.delete(0, textBuffer.length());
            textBuffer.append(ScreenState.getText("mba"));
            GraphicsUtil.drawString(g, textBuffer.toString(), screenWidth / 2, l, 5);
            if (menuIndex == 1) {
                GraphicsUtil.drawChar(g, '§', screenWidth / 2 - k - GraphicsUtil.charWidth((Font) null, '&') + 1, l, 0);
                GraphicsUtil.drawChar(g, '&', screenWidth / 2 + k, l, 0);
            }
            l += 14;
            if (pendingLevel > maxLv) {
                int k2 = pendingLevel * 10;
                // This is the shortfall toward the shown level. For pendingLevel 6 and a saved
                // byte of 47, it shows 60 - 47 = 13.
                int m = k2 - (saveData[0] & 0xFF);
                // The warning is visible for 10 frames and hidden for 10. Key moves reset
                // menuAnimFrame, so it reappears at once.
                if (menuAnimFrame % 20 < 10) {
                    GraphicsUtil.setColor(g, 0xFF0000);
                    textBuffer.delete(0, textBuffer.length());

                    textBuffer.append(ScreenState.getText("vmwi")).append(" ").append(m);
                    
                    GraphicsUtil.drawString(g, textBuffer.toString(), screenWidth / 2, l, 5);
                    
                    l += 7;
                    textBuffer.delete(0, textBuffer.length());
                    textBuffer.append(ScreenState.getText("vmmr"));
                    GraphicsUtil.drawString(g, textBuffer.toString(), screenWidth / 2, l, 5);
                    l += 7;
                    textBuffer.delete(0, textBuffer.length());
                    textBuffer.append(ScreenState.getText("vmul"));
                    GraphicsUtil.drawString(g, textBuffer.toString(), screenWidth / 2, l, 5);
                }
            }
            menuAnimFrame++;
        }
        // Always returns false.
        return false;
    }

    // ── getMenuItemLabel ──
    public static String getMenuItemLabel(int key) {
        if (key == 60) {
            return saveData[1] == 1
                    ? ScreenState.getText("vmrx")
                    : ScreenState.getText("vmrs");
        }
        // Only menu 60 has a label. Every other key gets this fixed text.
        return "no item text";
    }

    // ── resetClip ──
    public static int resetClip(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        return 0;
    }

    // =========================================================================
    // loadSoundIds()
    // Loads the ten jingle and sound effect files and keeps their ids.
    // =========================================================================
    private static void loadSoundIds() {
        // Each id is kept in its own field. Calls that pass a negative id are skipped by
        // playSoundEffect.
        jinSoundId1 = display.loadSound("/jin_01.mid");
        jinSoundId2 = display.loadSound("/jin_02.mid");
        endEffectId = display.loadSound("/jin_03.mid");
        pendingEvent = display.loadSound("/se_01.mid");
        moveEffectId = display.loadSound("/se_06.mid");
        seSoundId8 = display.loadSound("/se_08.mid");
        menuEffectId = display.loadSound("/se_09.mid");
        pendingStage = display.loadSound("/se_10.mid");
        pendingIndex = display.loadSound("/se_15.mid");
        seSoundId29 = display.loadSound("/se_29.mid");
    }

    // =========================================================================
    // resolveSoundId(int id, String file)
    // Loads 'file' when id is negative, plays the sound and returns its id.
    // =========================================================================
    private static int resolveSoundId(int id, String file) {
        int i = 0;
        i = id;
        // A negative id means the sound has not been loaded yet. The id is loaded on demand and
        // returned so the caller can keep it.
        if (id < 0) i = display.loadSound(file);
        Display.playSound(i, 0);
        return i;
    }

    // =========================================================================
    // playSoundEffect(int id)
    // Plays a loaded sound if at least 500 ms passed since the last one.
    // =========================================================================
    private static void playSoundEffect(int id) {
        // Nothing plays while hasTarget is set, and stopSoundPlayback is what clears it.
        if (hasTarget) return;
        long l = System.currentTimeMillis() - lastSoundTime;
        // Sounds are throttled to one per 500 ms. lastSoundTime moves only when a sound actually
        // plays, so rejected calls do not extend the wait.
        if (l < 500) return;
        if (id < 0) return;
        // The current sound is stopped first, so a new effect replaces rather than overlaps it.
        stopSoundPlayback();
        Display.playSound(id, 1);
        lastSoundTime = System.currentTimeMillis();
    }

    // ── stopSoundPlayback ──
    private static void stopSoundPlayback() {
        hasTarget = false;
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
        // The table is always 29 entries. If the file cannot be read, every bonus stays 0.
        bonusTable = new int[29];
        try {
            b = GraphicsUtil.readResource("/bonus.dat");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (b != null) {
            while (i < 29) {
                // Bytes are signed here, so values above 127 become negative. A byte of 5 gives
                // 5000, or 50000 at index 22 or later.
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
            // The first byte is the entry count, and the entries follow as signed bytes. Later
            // code reads indices 2 and 5, so the file must hold at least six.
            expandTable = new int[b[j++]];
            for(i = 0; i < expandTable.length; i++) expandTable[i] = b[j++];
        }
        // This always yields 103, and i below is 51.
        k = Math.max(40, 103);
        l = Math.min(originY + 70, k - 20);
        i = k / 2;
        introStartX = originX + 116 + expandTable[2];
        introStartY = originY + 140 - expandTable[5];
        introTargetX = originX + 20;
        introTargetY = originY + i;
        introRadius = 10;
        introSteps = 20;
        introRadiusSq = introRadius * introRadius;
        // Per-step movement is kept in thousandths of a pixel over 20 steps. A 100 px span gives
        // 5000 per step.
        introStepX = 1000 * (introTargetX - introStartX) / 20;
        introStepY = 1000 * (introTargetY - introStartY) / 20;
        
        // The background tiles go into the back buffer first. The clipped intro pieces are then
        // drawn over them.
        drawBackgroundTiles();
        j = i - 20;
        graphics.setClip(0, j, 40, 40);
        GraphicsUtil.drawImage(graphics, introImage, 0, j - 16, 0);
        graphics.setClip(70 + 19, l, 52 - 25, 20);
        GraphicsUtil.drawImage(graphics, introImage2, 70, l - 15, 0);
        graphics.setClip(0, k + 0, 60, 108 - 93);
        GraphicsUtil.drawImage(graphics, introImage2, 0, k - 0, 0);
        graphics.setClip(46, k + (108 - 93), 60 - 46, 145 - 123);
        GraphicsUtil.drawImage(graphics, introImage2, 0, k - 0, 0);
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
            // The two tables are read back to back, each with its own count byte. The second count
            // is the byte right after the first table's values.
            extroFrames = new int[b[j++]];
            for(i = 0; i < extroFrames.length; i++) extroFrames[i] = b[j++];
            extroLengths = new int[b[j++]];
            for(i = 0; i < extroLengths.length; i++) extroLengths[i] = b[j++];
        }
        
        extroLeft = originX - 40;
        // This expects extroFrames to hold at least six entries, since indices 4 and 5 are read.
        extroTop = originY + 140 - 30 - extroFrames[5];
        extroRight = originX + 116 - 45;
        creditsY = originY - 17;
        creditsTextX = extroRight + (45 - extroFrames[4]) / 2;
        creditsTextY = originY + 140 - 30 - 17 - 3;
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
            enemySprite =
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
            bulletCols = b[i++];
            j++;
            bulletLayers = b[i++];
            j++;
            bulletRows = b[i++];
            j++;
            // Since 60 * b / 60 equals b for byte values, this only forces the period to at least
            // 1.
            bulletPeriod = Math.max(1, 60 * b[i++] / 60);
            bulletFrameIdx = new int[bulletRows * bulletCols];
            j++;
            // Each frame is stored as 6 values. Values 0, 1, 4 and 5 are read unsigned, while 2
            // and 3 stay signed offsets.
            bulletFrames = new int[6 * (b[i++] & 255)];
            for(i = 0; i < bulletFrameIdx.length; i++) bulletFrameIdx[i] = b[j++];
            i = 0;
            while (i < bulletFrames.length) {
                bulletFrames[i++] = b[j++] & 255;
                bulletFrames[i++] = b[j++] & 255;
                bulletFrames[i++] = b[j++];
                bulletFrames[i++] = b[j++];
                bulletFrames[i++] = b[j++] & 255;
                bulletFrames[i++] = b[j++] & 255;
            }
            i = j;
            // Slots 24 to 27 of boxData hold the enemy box, 0 to 23 hold boss part boxes (4 per
            // part), and 28 onward holds bullet boxes.
            for(int _k = 0; _k < 4; _k++) boxData[24 + _k] = b[i++] & 255;
        }
        // The per-unit arrays are sized by maxUnits, so that value must be set before this load.
        bulletFlags = new int[maxUnits];
        bulletAges = new int[maxUnits];
        enemyStates = new int[maxUnits];
        enemyAnimTimer = new int[maxUnits];
        pause(50);
    }

    // =========================================================================
    // spawnEnemy(int param1, int param2, int type, int param)
    // Adds an active unit at (param1, param2) with packed flags and resets its state.
    // =========================================================================
    private static void spawnEnemy(int param1, int param2, int type, int param) {
        // Sprite slots are offset by one from unit indices, because slot 0 belongs to something
        // other than the units.
        spriteX[1 + activeUnits] = param1;
        spriteY[1 + activeUnits] = param2;
        bulletFlags[activeUnits] = 1;
        // The packed flags hold param from bit 16 up, type in bits 12 to 15, and bits 8 and 0 set.
        // A type above 15 would spill into the param bits.
        spriteFlags[1 + activeUnits] = (param << 16) | (type << 12) | 0x100 | 1;
        setUnitState(activeUnits, 0);
        enemyAnimTimer[activeUnits] = 0;
        // There is no bound check, so callers must keep activeUnits below maxUnits.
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
        bossSprites = null;
        pause(50);
        try {
            b = GraphicsUtil.readResource(new StringBuffer().append("/boss").append(bossId).append(".dat").toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (b != null) {
            j++;
            // The part count is read unsigned, and every per-part array is sized from it.
            bossPartCount = b[i++] & 255;
            bossPartX = new int[bossPartCount];
            bossPartFrameCount = new int[bossPartCount];
            bossPartFrameRects = new int[bossPartCount * 6];
            bossPartRectCount = new int[bossPartCount];
            bossPartFirstFrame = new int[bossPartCount];
            bossPartRectStart = new int[bossPartCount];
            bossAttackStart = new int[bossPartCount];
            bossPatternStart = new int[bossPartCount];
            bossEffect = new int[bossPartCount];
            bossSpeedTable = new int[bossPartCount];
            j++;
            bossSprites = new Image[b[i++] & 255];
            try {
                for (i = 0; i < bossSprites.length; i++) {
                    bossSprites[i] = GraphicsUtil.loadImage(new
                            StringBuffer().append("/boss").append(bossId).append("_").append(i).append(".png").toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            for(i = 0; i < bossPartX.length; i++) bossPartX[i] = b[j++] & 255;
            i = 0;
            bossShootsBack = b[j++] > 0;
            bossTimes = new int[6];
            byte b2 = 0;
            for(i = 0; i < bossTimes.length; i++) {
                // A raw byte of -1 (0xFF) marks an unused time slot and is kept as -1. Other bytes
                // are read unsigned.
                if ((b2 = b[j++]) == -1) {
                    bossTimes[i] = -1;
                } else {
                    bossTimes[i] = 60 * (b2 & 255) / 60;
                }
            }
            i = k = 0;
            for (i = 0; i < bossPartFrameCount.length; i++) {
                bossPartFrameCount[i] = b[j++] & 255;
                // Running sums turn per-part counts into start offsets. Counts 2 and 3 give starts
                // 0 and 2, with 5 frames in total.
                bossPartFirstFrame[i] = k;
                k += bossPartFrameCount[i];
            }
            i = 0;
            bossPartFrames = new int[k];
            for(i = 0; i < bossPartFrames.length; i++) bossPartFrames[i] = b[j++] & 255;
            i = k = 0;
            for (i = 0; i < bossPartRectCount.length; i++) {
                bossPartRectCount[i] = b[j++] & 255;
                bossPartRectStart[i] = k;
                k += bossPartRectCount[i];
            }
            i = 0;
            bossRectX = new int[k];
            bossRectY = new int[k];
            bossRectH = new int[k];
            bossRectW = new int[k];
            // These read order matches the file layout: all frame rects, then every X, Y, H and W,
            // each as a block.
            for(i = 0; i < bossPartFrameRects.length; i++) bossPartFrameRects[i] = b[j++] & 255;
            for(i = 0; i < bossRectX.length; i++) bossRectX[i] = b[j++] & 255;
            for(i = 0; i < bossRectY.length; i++) bossRectY[i] = b[j++] & 255;
            for(i = 0; i < bossRectH.length; i++) bossRectH[i] = b[j++] & 255;
            for(i = 0; i < bossRectW.length; i++) bossRectW[i] = b[j++] & 255;
            i = k = 0;
            for (i = 0; i < bossAttackStart.length; i++) {
                bossAttackStart[i] = k;
                k += b[j++] & 255;
            }
            i = 0;
            bossAttackData = new int[k];
            for(i = 0; i < bossAttackData.length; i++) bossAttackData[i] = b[j++] & 255;
            i = k = 0;
            for (i = 0; i < bossPatternStart.length; i++) {
                bossPatternStart[i] = k;
                // Pattern lengths are counted in entries of 6 values, so the offsets step by 6 per
                // entry.
                k += 6 * (b[j++] & 255);
            }
            i = 0;
            bossPatternLength = k;
            i = 0;
            while (i < bossPatternLength) {
                bossPatternData[i++] = b[j++] & 255;
                bossPatternData[i++] = b[j++] & 255;
                bossPatternData[i++] = b[j++];
                bossPatternData[i++] = b[j++];
                bossPatternData[i++] = b[j++] & 255;
                bossPatternData[i++] = b[j++] & 255;
            }
            i = 0;
            bossFireInterval = Math.max(1, 60 * b[j++] / 60);
            for(i = 0; i < bossPartCount * 4; i++) boxData[0 + i] = b[j++] & 255; // 4 values per part
            i = k = 0 + 4 * (bossPartCount - 1);
            // The budget shrinks with the last part's box padded by 6 on each axis. A 20 by 10 box
            // gives 15985 - 26 * 16 = 15569.
            bossHpBudget = 15985 - ((boxData[k + 2] + 6) * (boxData[k + 3] + 6));
            for(i = 0; i < bossEffect.length; i++) bossEffect[i] = b[j++];
            i = 0;
            // This scales a signed byte by 128/100 with integer truncation, so 50 becomes 64 and
            // -50 becomes -64.
            for(i = 0; i < bossSpeedTable.length; i++) bossSpeedTable[i] = b[j++] * 256 / 2 / 100;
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
        int k = 0;
        try {
            b = GraphicsUtil.readResource(new StringBuffer().append("/bullet").append(bulletId).append(".dat").toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (b != null) {
            j++;
            bulletFrameCount = b[i++];
            j++;
            bulletDirections = b[i++];
            j++;
            bulletSteps = b[i++];
            j++;
            bulletLayers2 = b[i++];
            j++;
            bulletInterval = Math.max(1, 60 * b[i++] / 60);
            // There are 6 values per frame, for every frame, direction and step.
            bulletFrameData = new int[6 * (bulletFrameCount * bulletDirections * bulletSteps)];
            for(i = 0; i < bulletFrameData.length; i++) bulletFrameData[i] = b[j++] & 255;
            bulletHitHeight = b[j++] & 255;
            bulletHitWidth = b[j++] & 255;
            // Each bullet hit cell takes 4 box values, starting at boxData slot 28.
            for(int _k = 0; _k < 4 * bulletHitHeight * bulletHitWidth; _k++) boxData[28 + _k] = b[j++] & 255;
        }
        try {
            backgroundImage =
                    GraphicsUtil.loadImage(new StringBuffer().append("/bullet").append(bulletId).append(".png").toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
