public final class GameAssets {
	private static SoundPlayer display;
	private static boolean firstFrame 	= false;
	private static int frameCounter2 	= 0;
	public static int score = 0;
	private static int[] colorGrid 		= { 0, 1, 2, 3, 4, 5, 6, 7, 8 };
	private static int originX 			= 0;  		// view offset used for the off-screen check
	private static int originY 			= 0;  		// view offset used for the off-screen check
	private static int boardX 			= 0;
	private static int rowSkipped 		= 0;
	private static int colSkipped 		= -1;
	private static int selectedX 		= 0;
	private static int selectedY 		= 0;
	private static int movingX 			= 0;
	private static int movingY 			= 0;
	private static int swaps 			= 0;
	private static int maxSwapPossible 	= 0;
	private static int blocksLeft 		= 0;
	private static int rowShiftDown 	= 0;
	private static int changeDuration 	= 0;
	private static int changeMode 		= -1;		// sound played when the intro slide ends
	private static boolean stageLocked 	= false;	// keeps stageRemaining from dropping
	private static int[] spriteSubSteps = null;		// movement remainder in tenths of a step
	private static int[] spriteX = null;
	private static int[] spriteY = null;
	private static int[] spriteFlags = null;
	private static int[] spriteAttrs = null;
	private static int[] spriteStates = null;
	private static int playerX = 0;
	private static int playerY = 0;
	private static int countdown = 0;
	private static int stageRemaining = 0;
	private static int mode2 = 0;
	private static int facing = 0;
	private static int actionMask = 0;
	private static int phaseTimer = 0;
	private static int actionTimer 			= 0;
	private static int animStep = 0;
	private static int animValue = 0;
	private static int[] cornerX = null;
	private static int[] cornerY = null;
	private static int[] particleFracX = null;
	private static int[] particleFracY = null;
	private static int[] phaseLengths = null;
	private static int activeUnits = 0;
	private static int ringCount = 0;
	private static int[] bulletFlags = null;
	private static int[] bulletAges = null;
	private static int[] itemPositions 		= null;  							// x in the high 16 bits, y in the low 16 bits
	private static int[] enemyFrames 	= null;
	private static int[] itemAges 		= null;
	private static int[] enemyOrder 		= null;  						// ring buffer of free item slots
	private static int itemHead 				= 0;
	private static int itemTail 					= 0;
	private static int itemCount 						= 0;
	private static int[] itemLifetimes = null;
	private static int columnCount = 0;
	private static int[] trailX = null;
	private static int[] trailY = null;
	private static int[] shotSpeeds = null;
	private static int[] probeStride = null;
	private static int stageMode = 0;
	private static int bossType = 0;
	private static int stageTimer = 0;
	private static int waveTimer = 0;
	private static int[] bossTimes = null;
	private static int[] bossPartFrameCount = null;
	private static int spawnMode = 0;
	private static int spawnDelay = 0;
	private static int spawnTimer = 0;
	private static int waveIndex = 0;
	private static int burstIndex = 0;
	private static int nextWave = 0;
	private static int nextBurst = 0;
	private static int aimDirection = 0;
	private static int[] hazardData = null;
	private static int activeCount = 0;
	private static int[] speedTable = null;
	private static int[] boxData = null;
	private static int[] chipFlags = null;
	private static int[] chipTimers = null;
	private static int[] freeSlots = null;				// ring buffer of free sprite slots
	private static int slotHead 	= 0;
	private static int slotTail 			= 0;
	private static int chipCount 					= 0;
	private static int[] effectFlags = null;
	private static int[] effectDurations = null;
	private static int[] effectAges = null;
	private static int[] effectTimers = null;
	private static int[] effectLimits = null;
	private static int[] path = null;
	private static int pathLength = 0;
	private static int[] orbitPos = null;
	private static int iterator = 0;
	private static int direction;
	private static int pathStep;
	private static boolean followingPath;
	private static boolean finished = false;
	private static int hoverX 				= -1, hoverY 	= -1;
	private static final int[] dirXTable = { 0, 2, -1 };
	private static final int[] bulletLimits = { -1, 6, 12 };
	private static final int[] dirDx = { 0, +1, 0, -1 };
	private static final int[] dirDy = { -1, 0, +1, 0 };
	// 16 samples of a full wave, scaled to 2000
	private static final int[] sineTable = {
		-2000,
		-1848,
		-1414,
		-766,
		0,
		766,
		1414,
		1848,
		2000,
		1848,
		1414,
		766,
		0,
		-766,
		-1414,
		-1848,
	};

	private static void updateState() {
		// A phase ends when its timer reaches its length; a length of zero or less keeps the phase
		// running with no limit.
		if (phaseLengths[mode2] > 0 && phaseTimer == phaseLengths[mode2]) {
			if (mode2 == 2) {
				// Ending phase 2 uses up one stage unless stageLocked is set, and dropping below
				// zero switches to state 3 before the round is reset.
				if (!stageLocked) --stageRemaining;
                if (stageRemaining < 0) enterState(3);
				resetRound();
			}
			setPhase(0);
		}
		switch (mode2) {
		case 0:
			if ((actionMask & 4) == 0 &&
			frameCounter2 % 4 == 0 && countdown > 0) {
		    	--countdown;
		    	if (countdown == 0) {
		    		hoverX = 0;
		    		hoverY = 0;
		    		finished = true;
		    		return;
		    	}
		    }
			break;
		case 2: {
			int update = 0;
			int move = 1;
            int j = 0;
            int k = 0;
            if (frameCounter2 % 2 == 0) update = 1;
            for (int i = 0; i < 16; i++) {
            	if (update != 0) {
            		// The three corner slots per particle act as a short history that shifts by
            		// one every second frame, with slot 0 always holding the newest position.
            		for (j = 2; j > 0; j--) {
                		cornerX[i * 3 + j] = cornerX[i * 3 + j - 1];
                		cornerY[i * 3 + j] = cornerY[i * 3 + j - 1];
                	}
            	}
            	// Fixed-point step: each of the 16 particles adds a sine sample, and the
            	// quarter-turn index offset (i + 4) makes X use the cosine of the same angle, so
            	// particle i moves in direction i of 16 around the circle.
            	particleFracX[i] += move * sineTable[(i + 4) % 16];
                particleFracY[i] += move * sineTable[i % 16];
        	    // Whole units are taken out of the thousandths accumulator and the remainder is
        	    // kept, so slow motion still adds up; for example, 766 per frame moves one unit on
        	    // the second frame and leaves 532.
        	    j = particleFracX[i] / 1000;
                k = particleFracY[i] / 1000;
                particleFracX[i] %= 1000;
        	    particleFracY[i] %= 1000;
        	    cornerX[i * 3] += j;
        	    cornerY[i * 3] += k;
            }
            if (update != 0) return;
		} break;
		case 3: {
			// Only the low 16 bits of animValue are animated here, and the high half is kept by
			// the mask below.
			int j = animValue & 0xFFFF;
            switch (animStep) {
                // The intro slide first moves up by 3 to 93, then down by 4 to 140, and then holds
                // for more than 10 phase ticks before the player is placed.
                case 0: j -= 3; if (j < 93) { j = 93; animStep = 1; } break;
                case 1: j += 4;
                		if (j > 140) {
                			j = 140;
                			phaseTimer = 0;
                			++animStep;
                			playSoundEffect(changeMode);
                		}
                		break;
                case 2: if (phaseTimer > 10) {
                			playerX = 58;
                			playerY = 140;
                			setPhase(0);
                		}
                		break;
            }
            animValue &= 0xFFFF0000;
            animValue |= j;
		} break;
		}
	}
	private static void updatePlayer() {
		if ((actionMask & 2) > 0) return;
		int i = 0;
        int x = spriteX[0];
        int y = spriteY[0];
        int m = 0;
        int waves = 0;
        if (bossTimes[stageMode] > 0 && stageTimer > bossTimes[stageMode])
		 setStageMode((stageMode + 1) % 6);
        m = spriteFlags[0] >> 12 & 0xF;
        i = getDataOffset(0, 0);
        int j = spriteAttrs[0];
        int k = spriteStates[0];
        // Sub-steps are kept in tenths: state bit 0x10 takes the speed from speedTable by heading,
        // otherwise from the top byte of the attributes; for example, a speed of 25 gives 2 steps
        // this frame and carries 5.
        if ((k & 0x10) > 0) spriteSubSteps[0] += speedTable[m];
		else spriteSubSteps[0] += j >> 24 & 0xFF;
		int steps = spriteSubSteps[0] / 10,
		offset = 0;
		spriteSubSteps[0] %= 10;
		// Every 32 stage ticks the 4-bit heading in bits 12 to 15 turns by three times the turn
		// value in bits 16 to 19, wrapping modulo 16.
		if (bossType == 0 && stageMode != 3 && stageMode != 4 && (stageTimer & 0x1F) == 0) {
			int turn = spriteFlags[0] >> 16 & 0xF;
			spriteFlags[0] &= 0xFFFF0FFF;
		    spriteFlags[0] |= ((m + 3 * turn) & 0xF) << 12;
		}
		switch (stageMode) {
            case 0: moveSprite(0, j, k, 0, i, steps);
		        shotSpeeds[0] = spriteFlags[0] >> 12 & 0xF;
		        break;
		    case 1: switch(bossType) {
		        case 1:
		        case 2:
		        case 3:
		        case 4:
		        case 6:
		        case 7:
		        // Speed ramps down from steps to 1 as stageTimer nears bossTimes[1], and
		        // bossTimes[1] must not be zero.
		        case 8: offset = 1 + (steps - 1) * (bossTimes[1] - stageTimer) / bossTimes[1];
		        	break;
		        default: offset = steps;
		    }
		        moveSprite(0, j, k, 0, i, offset);
        		break;
            case 2: switch (bossType) {
		            case 0: if (m == directionCode(x, y, playerX, playerY))
			        		 setStageMode(3);
		        	else {
		                moveSprite(0, j, k, 0, i, steps);
		                shotSpeeds[0] = spriteFlags[0] >> 12 & 0xF;
		            }
		        }
		        break;
		    // The 96-entry trail shifts by one slot for each step taken, so the trail spacing
		    // follows the distance moved.
		    case 3: for (int n = 0; n < steps; n++) {
		         	for (int p = 95; p > 0; p--) {
		             	trailX[p] = trailX[p - 1];
		             	trailY[p] = trailY[p - 1];
		             	shotSpeeds[p] = shotSpeeds[p - 1];
		         	}
		    	}
		    	waves = hazardData[1];
		    	offset = hazardData[2];
		    	if (waveIndex < 0) {
		         	waveIndex = nextWave++;
		         	burstIndex = -1;
		         	nextBurst = 0;
		     	}
		     	if (burstIndex < 0) {
		         	burstIndex = nextBurst++;
		            waveTimer = 0;
		            // hazardData layout: flags, wave count and burst count come first, then
		            // (start, delay) pairs per burst, and each start points to a count followed by
		            // that many directions.
		            int start = 3 + 2 * offset + hazardData[3 + 2 * burstIndex];
		            int count = hazardData[start];
		            // Flag 2 re-aims at the player on every burst; otherwise the aim is taken only
		            // during the first wave.
		            if ((hazardData[0] & 2) != 0 || waveIndex == 0)
		                aimDirection = directionCode(x, y, playerX, playerY);
		            for (int n = 0; n < count; n++) {
		            	// With flag 1 the directions are offsets added to the aim and wrapped into
		            	// the 16 headings; without it they are absolute headings.
		            	if ((hazardData[0] & 1) != 0) m = (aimDirection + hazardData[start + 1 + n]) % 16;
		                else m = hazardData[start + 1 + n];
		                spawnSprite(x, y, m, 0);
		            }
		            spawnTimer = spawnDelay;
		            if (bossType == 7 && activeUnits == 0) {
		                m = getDataOffset(1, 0);
		                if (boxData[m + 2] * boxData[m + 3] < boxData[i + 2] * boxData[i + 3])
		                    for (int n = 0; n < ringCount; n++)
		                        spawnEnemy(spriteX[0], spriteY[0], n * 16 / ringCount, 1);
		            }
		    	}
		    	// A burst lasts until its delay entry has passed, then the next burst or wave
		    	// starts, and after the last wave the stage moves on.
		    	if (waveTimer++ > hazardData[4 + 2 * burstIndex]) {
		    		 if (spawnMode == 2) {
		                 if (activeCount == 0) setStageMode(4);
		                 else moveSprite(0, j, k, 0, i, steps);
		                 break;
		             }
		             if (nextBurst == offset) {
		            	 if (nextWave == waves) {
		                     // The final wave ends only once the sprite is back on the last
		                     // sampled trail point.
		                     if (spriteX[0] == trailX[0 + (bossPartFrameCount[columnCount] - 1) * probeStride[columnCount]] &&
		                         spriteY[0] == trailY[0 + (bossPartFrameCount[columnCount] - 1) * probeStride[columnCount]])
		                         setStageMode(4);
		                 }
		                 else waveIndex = -1;
		             }
		            else burstIndex = -1;
		     	}
		     	break;
		    case 4: switch (bossType) {
		        case 3:
		        case 7: moveSprite(0, j, k, 0, i, steps); break;
		    }
		    	break;
		    case 5: switch (bossType) {
		    case 1:
		    case 2:
		    case 4:
		    case 6:
		    case 8: offset = 1 + (steps - 1) * stageTimer / bossTimes[1];
		    	break;
		default: offset = steps;
		    }
       		moveSprite(0, j, k, 0, i, offset);
       		shotSpeeds[0] = spriteFlags[0] >> 12 & 0xF;
       		break;
		}
	}

	private static void updateBullets() {
		 int i = 0;
		 int j = 0;
		    int k = 0;
		    int m = 0;
		    int n = 0;
		    if (activeUnits == 0) return;
		    for (i = 0; i < bulletFlags.length; i++) {
		        if ((bulletFlags[i] & 1) != 0) {
		            m = bulletFlags[i] >> 8 & 0xF;
		            if (bulletLimits[m] > 0 && bulletAges[i] > bulletLimits[m])
		                setUnitState(i, dirXTable[m]);
		        }
		        if ((actionMask & 2) > 0) continue;
		        m = spriteFlags[1 + i] >> 12 & 0xF;
		        j = getDataOffset(1, i);
		        k = spriteAttrs[1];
		        n = spriteStates[1];
		        if ((n & 0x10) > 0) spriteSubSteps[1 + i] += speedTable[m];
		        else spriteSubSteps[1 + i] += k >> 24 & 0xFF;
		        m = spriteSubSteps[1 + i] / 10;
		        spriteSubSteps[1 + i] %= 10;
		        moveSprite(1, k, n, i, j, m);
		    }

	}

	private static void spawnSprite(int j, int k, int m, int n) {
		 // When every slot is in use the spawn is dropped without notice.
		 if (chipCount == freeSlots.length) return;
		    int i = freeSlots[slotHead];
		    spriteX[11 + i] = j;
		    spriteY[11 + i] = k;
		    // Sprite flags hold the active bit in bit 0, the kind in bits 8 to 11 and the heading
		    // in bits 12 to 15; kind 0 counts toward activeCount when spawnMode is 2.
		    spriteFlags[11 + i] = 1 | n << 8 | m << 12;
		    chipFlags[i] = 1 | n << 8;
		    chipTimers[i] = 0;
		    if (spawnMode == 2 && n == 0) activeCount++;

		    slotHead = (slotHead + 1) % freeSlots.length;
		    chipCount++;

	}

	private static void removeSprite(int ownerId) {
		// Only active slots go back to the free ring, so removing twice does not put a slot in it
		// twice or count it down twice.
		if ((chipFlags[ownerId] & 1) != 0) {
	    	freeSlots[slotTail] = ownerId;
	        slotTail = (slotTail + 1) % freeSlots.length;
	        if (spawnMode == 2 && (chipFlags[ownerId] >> 8 & 0xF) == 0)
	            activeCount--;
			chipFlags[ownerId] = 0;
	        chipCount--;
	    }
	}
	private static void updateSprites() {
		int i = 0;
		int j = 0;
		int k = 0;
		int m = 0;
		int n = 0;
		if (frameCounter2 - actionTimer > 0) {
		    if ((actionMask & 8) > 0) {
		        // Shots fire no more often than every 12 frames; bit 8 fires one shot along the
		        // facing, and bit 16 fires three shots spread one heading step to each side.
		        spawnSprite(playerX, playerY, facing * 4, 1);
		        actionTimer = frameCounter2 + 12;
		    }
		    else if ((actionMask & 16) > 0) {
		    	spawnSprite(playerX, playerY, facing * 4, 2);
		        spawnSprite(playerX, playerY, (facing * 4 + 1) % 16, 2);
		        spawnSprite(playerX, playerY, (facing * 4 + 15) % 16, 2);
		        actionTimer = frameCounter2 + 12;
		    }
		}
		if (chipCount == 0) return;
		for (i = 0; i < chipFlags.length; i++) {
		    if ((chipFlags[i] & 1) != 0) {
		        j = chipFlags[i] >> 8 & 0xF;
		        // While bit 2 is set, kind-0 sprites stay frozen but player shots keep moving.
		        if (finished || ((actionMask & 2) > 0 && j == 0)) continue;
		        k = getDataOffset(2 + j, i);
		        m = spriteAttrs[2 + j];
		        n = spriteStates[2 + j];
		        spriteSubSteps[11 + i] += m >> 24 & 0xFF;
		        j = spriteSubSteps[11 + i] / 10;
		        spriteSubSteps[11 + i] %= 10;
		        moveSprite(2, m, n, i, k, j);
		        // moveSprite may have freed the slot, so the active bit is checked again; state
		        // bit 4 keeps a sprite alive off screen.
		        if ((chipFlags[i] & 1) != 0 && (n & 4) == 0) {
		        	j = spriteX[11 + i];
		            m = spriteY[11 + i];
		        	// A sprite is removed once its box lies fully outside the 116 by 140 view plus
		        	// a 16-unit margin.
		        	if (j + boxData[k + 2] < 0 - originX - 16 - 0 ||
		            j - boxData[k + 2] > originX + 16 + 116 ||
		            m + boxData[k + 3] < 0 - originY - 16 - 0 ||
		            m - boxData[k + 3] > originY + 16 + 140)
		            removeSprite(i);
		        }
		    }
		}

	}

	private static void spawnItem(int j, int k, int n, int m) {
		if (itemCount == enemyOrder.length) return;
		int i = enemyOrder[itemHead];
		// Coordinates must fit in 16 bits each, since they are packed into one int.
		itemPositions[i] = j << 16 | k;
		itemHead = (itemHead + 1) % enemyOrder.length;
		enemyFrames[i] = 0;
		// A kind of zero or less leaves bits 16 and up clear.
		if (m > 0) enemyFrames[i] |= m << 16;
		enemyFrames[i] |= n << 8 | 1;
		itemAges[i] = 0;
		itemCount++;

	}

	private static void removeItem(int ownerId) {
		// removeItem does not check the active bit, so each item must be removed only once or the
		// free ring will be corrupted.
		enemyOrder[itemTail] = ownerId;
		itemTail = (itemTail + 1) % enemyOrder.length;
		enemyFrames[ownerId] = 0;
		itemCount--;

	}
	private static void updateItems() {
		int i = 0;
		int n = 0;
		if (itemCount == 0) return;
		for (i = 0; i < enemyFrames.length; i++) {
		    if ((enemyFrames[i] & 1) != 0) {
		        n = enemyFrames[i] >> 8 & 0xF;
		        // A lifetime of zero or less means the item never expires.
		        if (itemLifetimes[n] > 0 && itemAges[i] > itemLifetimes[n])
		            removeItem(i);
		    }
		}
	}
	private static void updatePath() {
		int i = 0;
		int j = 0;
		int k = 0;
		int m = 0;
		int n = 0;
		int p = 0;
		int q = 0;
		int t = 0;
		int fromX = 0;
		int fromY = 0;
		// A negative pathStep is a start delay that counts up by one each call.
		if (pathStep < 0) { ++pathStep; return; }
	    if ((actionMask & 2) > 0) return;
	    // The player's current position is written as the final path point, so the follower heads
	    // toward it.
	    path[pathLength] = playerX << 16 | playerY;
	    for (i = 0; i < 8; i++) {
	        // The orbit history shifts only on even steps, so each trailing slot is spaced two
	        // moves behind the one in front of it.
	        if (pathStep % 2 == 0)
	        	for (j = orbitPos.length - 2; j >= 0; j--)
	        		orbitPos[j + 1] = orbitPos[j];
	        k = orbitPos[0] >> 16 & 0xFFFF;
	        m = orbitPos[0] & 0xFFFF;
	        fromX = path[iterator] >> 16 & 0xFFFF;
	        fromY = path[iterator] & 0xFFFF;
	        n = path[iterator + 1] >> 16 & 0xFFFF;
	        p = path[iterator + 1] & 0xFFFF;
	        // Direction -1 means it must be chosen again from the segment; a vertical difference
	        // overrides a horizontal one.
	        if (direction < 0) {
	            if (fromX < n) direction = 1;
	            else if (n < fromX) direction = 3;
	            if (fromY < p) direction = 2;
	            else if (p < fromY) direction = 0;
	        }
	        q = k + dirDx[direction];
	        t = m + dirDy[direction];
	        if (q == playerX && t == playerY) {
	            setPhase(2);
	            followingPath = false;
	            return;
	        }
	        // leaving the current segment moves on to the next one
	        else if ((fromX - q) * (n - q) > 0 || (fromY - t) * (p - t) > 0) {
	            iterator++;
	            direction = -1;
	        }
	        else orbitPos[0] = q << 16 | t;
	        pathStep++;
	    }

	}

	private static void updateTimers() {
		int i = 0;
		int k = 0;
		int l = 0;
		if (finished) return;
	    for (i = 0; i < effectFlags.length; i++) {
	        if ((effectFlags[i] & 1) > 0) {
	            k = effectFlags[i] >> 8 & 0xF;
	            if (effectLimits[k] > 0 && effectAges[i] > effectLimits[k])
	                updateUnit(i, effectDurations[k]);
	            else
	            {
	            	l = effectFlags[i] >> 12 & 0xF;
	            	// Kind 6 effects clear their action bit l once they outlive effectTimers[l].
	            	if (k == 6 && effectTimers[l] > 0 && effectAges[i] > effectTimers[l])
		                {
		            	   effectFlags[i] = 0;
		            	   actionMask &= ~(1 << l);
		            	}
	            }
	        }
	    }
	}

}
