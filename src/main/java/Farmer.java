/*
 * Controls the player's farmer sprite. handleInput turns the canvas action code into a turn or a
 * step, sets the walk cell in stepSize and moves through moveBy, which tests blocking tiles,
 * clamps the position and scrolls the map. startAction and runAction step a field-work animation
 * on each call; once animFrameIndex reaches actionFrameIdx, plow, water, harvest, sow or fish
 * changes gameData.tiles, a glebeSize by glebeSize grid, around the farmer, with bagSlots[0] as
 * the selected item. draw paints target highlights, a shadow, the current cell and the money gains
 * that harvest queues in gains. triggerDialog and interactNearby start scripts by tile position or
 * by a sprite nearby.
 */
import javax.microedition.lcdui.Graphics;

public class Farmer extends MapSprite {
	
	/**
	 * Pixels moved per step, horizontally and vertically.
	 */
	int stepW;
	int stepH;
	/**
	 * Facing: 0 left, 1 right, 2 up, 3 down, as handleInput moves.
	 */
	int animDir;
	int dirCount;
	/**
	 * Counter added to a base cell to pick the current walk or action frame; updateFrame resets it
	 * to 0.
	 */
	int animFrameIndex;
	/**
	 * Number of walk cells per direction; a walk cell is base + animFrameIndex % animSpeed.
	 */
	int animSpeed;
	int stepLeft;
	int stepRight;
	int stepUp;
	int stepDown;
	/**
	 * Value animFrameIndex must reach before an action takes effect.
	 */
	int actionFrameIdx;
	/**
	 * Calls left before runAction advances animFrameIndex.
	 */
	int frameTimer;
	/**
	 * Calls left before fish may roll for a catch.
	 */
	int fishWait;
	/**
	 * While true, draw shows the action sprite from coords instead of a walk cell.
	 */
	boolean busy;
	/**
	 * 0 plow, 1 water, 2 harvest, 3 fish; any other value sows.
	 */
	int actionType;
	/**
	 * Cycles 0 to 5 on each glebe draw to time the highlight blink.
	 */
	int blinkFrame;
	SpriteSheet2 actionSprite;
	// [0] latest gain, [1] previous gain, [2] time left for latest, [3] time left for previous
	int[] gains = new int[4];
	// source x, source y, width, height, draw offset x, draw offset y
	int[][] coords=new int[][]{
		{41,163,27,27,-3,5},
	    {0,174,38,29,-16,3},
		{69,166,27,27,0,5},
	    {0,145,38,29,2,3},
		{51,0,20,26,3,6},
		{72,0,24,29,0,3},
		{2,0,22,32,2,0},
		{24,0,22,41,2,2},
		{3,59,19,30,3,2},
		{48,59,33,51,-5,-19},
		{0,119,27,26,-3,6},
		{41,137,28,26,-4,6},
		{0,93,27,26,0,6},
		{27,110,28,26,0,6},
		{48,26,24,25,0,7},
		{72,29,22,30,0,2},
		{0,32,24,27,0,5},
		{24,41,24,32,0,5},
		{3,59,19,30,3,2},
		{24,73,22,30,0,2},
		{73,106,22,60,1,2},
		
		};
	/**
	 * Loads resource 2 as 24 by 32 cells; spriteId 2 marks the farmer, and interactNearby skips
	 * that id.
	 */
	public Farmer() {
		setSprite(GameData.RESOURCE_FILES[2], 24,32);
		visible= true;
		spriteId=2;
		stepW=6;
		stepH=6;
		animSpeed=2;
		dirCount=4;
		// Starts facing down.
		animDir=3;
		// walk frames: up 0-1, right 2-3, down 4-5, left 6-7
		stepLeft=6;
		stepRight=2;
		stepUp=0;
		stepDown=4;
		actionFrameIdx=2;
		busy= false;
	}

	public void draw(Graphics g) {
	    if(gameData.mapName.equals("glebe.map"))
	    {
	        // blinking highlight of the tiles the current item works on
	        if (blinkFrame / 3 == 0) {
	            g.setColor(16711680);
	        } else {
	            g.setColor(16777215);
	        }

	        blinkFrame = (blinkFrame + 1) % 6;
	        g.setClip(0, 0, GameData.SCREEN_SIZE[0], GameData.SCREEN_SIZE[1]);
	        // Item 0 marks three tiles along the facing line, item 2 marks the one tile ahead, and
	        // items 1 or 4 and above mark tiles in the 3 by 3 area; item 3 marks nothing.
	        if (gameData.bagSlots[0] == 0)
	        {
	            drawTargets(g, true);
	        }
	        else if (gameData.bagSlots[0] == 2)
	        {
	            drawTargets(g, false);
	        }
	        else if (gameData.bagSlots[0] >= 4 || gameData.bagSlots[0] == 1)
	        {
	            drawReadyCells(g);
	        }
	    }

	    int screenX = getScreenX();
	    int screenY = getScreenY();
	    g.setColor(6710886);
	    g.setClip(0, 0, GameData.SCREEN_SIZE[0], GameData.SCREEN_SIZE[1]);
	   
	    // shadow under the feet
	    g.fillArc(screenX + (offsets[1] - offsets[0]) / 2, screenY + offsets[3] -3, 16, 7, 0, 360);
	       
	    
	    if (busy) {
	        if (actionType == 3) {
	            // Fishing always shows row 20; the stepSize set by fish is not used while
	            // busy. Anchor 20 is Graphics.TOP | Graphics.LEFT.
	            actionSprite.drawClipped(g, screenX + coords[20][4], screenY + coords[20][5], coords[20][0], coords[20][1], coords[20][2], coords[20][3], 20);
	            return;
	        }

	        // Other actions draw the coords row that runAction put in stepSize; for example,
	        // plowing facing right at frame 0 gives 0 + 1*2 + 0 = row 2.
	        actionSprite.drawClipped(g, screenX + coords[stepSize][4], screenY + coords[stepSize][5], coords[stepSize][0], coords[stepSize][1], coords[stepSize][2], coords[stepSize][3], 20);
	    }
	    else if (!animating) {
	        // When standing still, stepSize holds the base cell from updateFrame, so the second
	        // cell of the facing's pair is shown.
	        sprite.drawCell(g, screenX, screenY, stepSize + 1, 20);
	    }
	    else {
	        sprite.drawCell(g, screenX, screenY, stepSize, 20);
	    }

	    g.setClip(0, 0, GameData.SCREEN_SIZE[0], GameData.SCREEN_SIZE[1]);
	    // Both timers running: the latest gain goes 10 pixels above the sprite and the previous
	    // one 20 above, and both count down by one per draw.
	    if (gains[3] > 0 && gains[2] > 0) {
	        String gainText = "+ " + String.valueOf(gains[0]);
	        app.gameCanvas.drawText(g, gainText, screenX + 5, screenY - 10, 65280, 65280, 20);
	        String previousGainText = "+ " + String.valueOf(gains[1]);
	        app.gameCanvas.drawText(g, previousGainText, screenX + 5, screenY - 20, 65280, 65280, 20);
	        --gains[2];
	        --gains[3];
	        if (gains[2] < 0) {
	            gains[2] = 0;
	        }

	        if (gains[3] < 0) {
	            gains[3] = 0;
	        }
	    }
	    else if (gains[2] > 0) {
	        String gainText = "+ " + String.valueOf(gains[0]);
	        app.gameCanvas.drawText(g, gainText, screenX + 5, screenY - 5, 65280, 65280, 20);
	        --gains[2];
	        if (gains[2] < 0) {
	            gains[2] = 0;
	        }
	    }
	
		
	}

	public boolean handleInput() {
		// Codes 1 to 4 map to facings 1, 0, 2 and 3. A press that changes the facing only turns; a
		// press in the current facing starts walking.
		if (app.gameCanvas.actionCode == 1) {
			if (animDir != 1)
				setDirection(1);
			else
				setMoving(true);
		} else if (app.gameCanvas.actionCode == 2) {
			if (animDir != 0)
				setDirection(0);
			else
				setMoving(true);
		} else if (app.gameCanvas.actionCode == 3) {
			if (animDir != 2)
				setDirection(2);
			else
				setMoving(true);
		} else if (app.gameCanvas.actionCode == 4) {
			if (animDir != 3)
				setDirection(3);
			else
				setMoving(true);
		}

		if (!animating)
			return false;
		// Each step advances the walk cell, then returns moveBy's result, which is false when the
		// move is blocked.
		switch (animDir) {
		case 0:
			animateLeft();
			return moveBy(-stepW, 0);
		case 1:
			animateRight();
			return moveBy(stepW, 0);
		case 2:
			animateUp();
			return moveBy(0, -stepH);
		case 3:
			animateDown();
			return moveBy(0, stepH);
		
		}
		return false;
	}

	/**
	 * Rotates bagSlots left by one up to the first -1. With b false the old head goes back to the
	 * end, so [5,7,9] becomes [7,9,5]; with b true it is dropped, so [5,7,-1,-1] becomes
	 * [7,-1,-1,-1].
	 */
	public void shiftQueue(boolean b) {
		int i = 0;
		byte spriteId = gameData.bagSlots[0];
		while (i < gameData.bagSlots.length - 1) {
			gameData.bagSlots[i] = gameData.bagSlots[i + 1];
			if (gameData.bagSlots[i + 1] == -1) {
				if (!b)
					gameData.bagSlots[i] = spriteId; // readd
				return;
			}
			i++;
		}
		// Reached only when no -1 was found, so the last slot still holds a copy of its neighbour
		// and must be replaced.
		if (i == gameData.bagSlots.length - 1)
			if (!b)
				gameData.bagSlots[i] = spriteId; // readd
			else
				gameData.bagSlots[i] = -1;
	}

	public void setDirection(int direction) {
		int lastdir=animDir;
		// The modulo wraps any value into 0..dirCount-1; keeping the frame when the facing is
		// unchanged lets a held direction continue its walk cycle.
		animDir = direction % dirCount;
		if(lastdir!=animDir)//if continue move on this direcion not update frame
			updateFrame();
	}

	public void setMoving(boolean b) {
		animating = b;
		if (!b) {
			// Clearing actionCode stops the next handleInput call from acting on the old key.
			app.gameCanvas.actionCode = 0;
			updateFrame(); // the standing frame of the facing
		}
	}
	void setPos(int x,int y){
		this.x=x;
		this.y=y;
	}
	public void updateFrame() {
		// Picks the base cell of the facing's pair and restarts the cycle.
		animFrameIndex = 0;
		switch (animDir) {
		case 0:
			stepSize = stepLeft;
			break;
		case 1:
			stepSize = stepRight;
			break;
		case 2:
			stepSize = stepUp;
			break;
		case 3:
			stepSize = stepDown;
			break;
		

		}
	}

	public void animateLeft() {
		// Alternates the pair: indexes 0, 1 and 2 give cells 6, 7 and 6.
		stepSize = stepLeft + animFrameIndex % animSpeed;
		++animFrameIndex;
	}

	public void animateRight() {
		stepSize = stepRight + animFrameIndex % animSpeed;
		++animFrameIndex;
	}

	public void animateUp() {
		stepSize = stepUp + animFrameIndex % animSpeed;
		++animFrameIndex;
	}

	public void animateDown() {
		stepSize = stepDown + animFrameIndex % animSpeed;
		++animFrameIndex;
	}

	public void startAction(int action) {
		// A negative value ends the current action and gives input back to the player.
		if (action < 0) {// finish action
			app.gameCanvas.inputEnabled = true;
			busy = false;
			return;
		}
		actionType = action;
		switch (action) {
		case 0:
			runAction(0);// 翻地动作
			break;
		case 1:
			runAction(8);// 浇水动作
			break;
		case 2:
			runAction(10);// 收获动作
			break;
		case 3:
			runAction(20); // 捉鱼动作
			break;
		default:
			runAction(18); // 播种动作
			break;
		}

	}

	public void runAction(int action) {
		// Plow, harvest and fishing have a cell pair per facing, so the row is base + animDir*2 +
		// frame; for example, harvest facing up at frame 1 gives 10 + 4 + 1 = 15. Watering and
		// sowing use one pair for every facing.
		if (actionType < 4 && actionType != 1) {
			stepSize = action + animDir * 2 + animFrameIndex;
		} else {
			stepSize = action + animFrameIndex;
		}
		// frameTimer starts at 0, so the first call advances the index at once; after that it
		// advances every second call, and with actionFrameIdx 2 the effect comes on the third
		// call.
		frameTimer--;
		if (frameTimer <= 0) {
			++animFrameIndex;
			frameTimer = 2;
		}

		// Non-fishing actions apply once here and end; fishing stays busy, so fish runs on every
		// later call.
		if (animFrameIndex >= actionFrameIdx) {
			if (actionType == 0)
				plow();
			else if (actionType == 1)
				water();
			else if (actionType == 2)
				harvest();
			else if (actionType == 3) {
				if (animFrameIndex == actionFrameIdx) {
					// This is reset on each call while the index still equals actionFrameIdx, so
					// the wait counts from when the index moves past it.
					fishWait = 15;
				}
				fish();
			} else
				sow();

			if (actionType != 3)
			{
				updateFrame();
				app.gameCanvas.inputEnabled = true;
				busy = false;
			}

		}
	}

	public void sow() {
		gameData.setStat("撒种", 1);
		// itemEffects[item][0] must equal yearInfo[1], or be -1 for any
		if (gameData.itemEffects[gameData.bagSlots[0]][0] == gameData.yearInfo[1]
				|| gameData.itemEffects[gameData.bagSlots[0]][0] == -1) {
			// Column of the sprite's horizontal centre and row of its bottom edge, in 16-pixel
			// tiles; subtracting 4 and 3 gives glebe grid coordinates. For example, x=100 with
			// offsets 4 and 20 gives (100+4+8)/16 = 7, so k = 3.
			int i = (x + offsets[0] + (offsets[1] - offsets[0]) / 2) / 16;
			int j = (y + offsets[3]) / 16;
			int k = i - 4;
			int l = j - 3;
			// Covers the 3 by 3 block of grid cells centred on the farmer.
			for (int i1 = k - 1; i1 <= k + 1; i1++)
				for (int j1 = l - 1; j1 <= l + 1; j1++)
					if (!isOutOfBounds(i1, j1)) {
						Tile c = gameData.tiles[j1
								* gameData.glebeSize + i1];
						// Only plowed tiles not yet holding a seed item (stage below 4) take the
						// seed; the stage becomes the item id.
						if (c.planted && c.stage < 4)
							c.stage = gameData.bagSlots[0];
					}
		}

		// The used seed is removed from the bag, not rotated back.
		shiftQueue(true);
	}

	public void water() {
		int i = (x + offsets[0] + (offsets[1] - offsets[0]) / 2) / 16;
		int j = (y + offsets[3]) / 16;
		int k = i - 4;
		int l = j - 3;
		// Same 3 by 3 block as sow; the stat is counted once for each planted tile wetted.
		for (int i1 = k - 1; i1 <= k + 1; i1++) {
			for (int j1 = l - 1; j1 <= l + 1; j1++) {
				if (isOutOfBounds(i1, j1))
					continue;
				if (gameData.tiles[j1 * gameData.glebeSize + i1].planted) {
					gameData.tiles[j1 * gameData.glebeSize + i1].wet = true;

					gameData.setStat("浇水", 1);
				}
			}
		}
	}

	/**
	 * Plows the tiles one and two steps ahead, then the farmer's own tile; only tiles not yet
	 * planted are changed and counted.
	 */
	public void plow() {
		int ai[] = new int[2];

		locateTarget(ai, 1);
		int xx = ai[0];
		int yy = ai[1];
		if (!isOutOfBounds(xx, yy)) {
			if (!gameData.tiles[yy * gameData.glebeSize + xx].planted) {
				gameData.tiles[yy * gameData.glebeSize + xx].planted = true;
				gameData.setStat("锄地", 1);
			}
		}

		locateTarget(ai, 2);
		xx = ai[0];
		yy = ai[1];
		if (!isOutOfBounds(xx, yy)) {
			if (!gameData.tiles[yy * gameData.glebeSize + xx].planted) {
				gameData.tiles[yy * gameData.glebeSize + xx].planted = true;
				gameData.setStat("锄地", 1);
			}
		}

		locateTarget(ai, 0);
		xx = ai[0];
		yy = ai[1];
		if (!isOutOfBounds(xx, yy)) {
			if (!gameData.tiles[yy * gameData.glebeSize + xx].planted) {
				gameData.tiles[yy * gameData.glebeSize + xx].planted = true;
				gameData.setStat("锄地", 1);
			}
		}
	}

	/**
	 * Moves the farmer's grid cell by index tiles toward the facing; for example, facing right
	 * with index 2 gives k + 2.
	 */
	public void locateTarget(int ai[], int index) {
		int i = (x + offsets[0] + (offsets[1] - offsets[0]) / 2) / 16;
		int j = (y + offsets[3]) / 16;
		int k = i - 4;
		int l = j - 3;
		switch (animDir) {
		case 0:
			k -= index;
			break;
		case 1:
			k += index;
			break;
		case 2:
			l -= index;
			break;
		case 3:
			l += index;
			break;
	
		}
		ai[0] = k;
		ai[1] = l;
	}

	public void harvest() {
		int ai[] = new int[2];

		locateTarget(ai, 1);
		int xx = ai[0];
		int yy = ai[1];
		if (!isOutOfBounds(xx, yy)) {
			// A stage below 4 holds no seed item, so the tile is left untouched.
			if (gameData.tiles[yy * gameData.glebeSize + xx].stage < 4)
				return;
			// a fully grown crop is sold
			if (gameData.tiles[yy * gameData.glebeSize + xx].crop >= gameData.itemEffects[gameData.tiles[yy
					* gameData.glebeSize + xx].stage][1]) {
				byte product = gameData.itemEffects[gameData.tiles[yy
						* gameData.glebeSize + xx].stage][2];
				gameData.money += Integer.parseInt(gameData.cropTable[product][1]);
				gameData.productCounts[product]++;

				gameData.tiles[yy * gameData.glebeSize + xx].planted = false;
				gameData.tiles[yy * gameData.glebeSize + xx].wet = false;

				// gains[2] counts draw calls left for the latest gain. A new gain while one is
				// still shown moves the old value and its remaining time into slots 1 and 3 before
				// slot 0 is overwritten, so slot 3 stays below slot 2.
				if (gains[2] == 0)
					gains[2] = 15;
				else if (gains[2] > 0) { // keep the previous gain on screen as well
					gains[3] = gains[2];
					gains[1] = gains[0];
					gains[2] = 15;
				}
				gains[0] = Integer.parseInt(gameData.cropTable[product][1]);

			}

			// the tile is cleared whether or not the crop was ripe
			gameData.tiles[yy * gameData.glebeSize + xx].stage = 0;
			gameData.tiles[yy * gameData.glebeSize + xx].crop = 0;

			gameData.setStat("收获", 1);
		}
	}

	void fish() {
		stepSize = 15;
		fishWait--;
		if (fishWait > 0)
			return;
		// 10% chance of a catch on each call once the wait is over
		if ((gameData.random.nextInt() >>> 1) % 100 >= 10)
			return;
		// The shift clears the sign bit so the modulo is never negative; k falls in rows 9 to 25.
		int k = (gameData.random.nextInt() >>> 1) % 17 + 9;
		gameData.money += Integer.parseInt(gameData.cropTable[k][1]);
		gameData.productCounts[k]++;
		String s = null;
		// Picks one of three catch messages built around the catch's name from column 0.
		int choice = (gameData.random.nextInt() >>> 1) % 3;
		if (choice == 0)
			s = "运气真好！钓到" + gameData.cropTable[k][0];
		else if (choice == 1)
			s = "发财啦！竟然是" + gameData.cropTable[k][0];
		else
			s = gameData.cropTable[k][0] + "上钓了";

		commands.enqueue( 1,0,7,0, s, null,null);
		// runAction leaves fishing running, so a catch restores the facing frame and clears
		// busy here. This method does not re-enable input.
		updateFrame();
		busy = false;
	}

	/**
	 * The tile one step ahead is always marked; with twoside set, the tiles two steps ahead and
	 * underfoot are marked as well.
	 */
	void drawTargets(Graphics g, boolean twoside) {
		int ai[] = new int[2];

		locateTarget(ai, 1);

		int xx = ai[0];
		int yy = ai[1];
		if (!isOutOfBounds(xx, yy))
			g.drawRect((xx + 4 << 4) + app.mapView.getOffsetX(), (yy + 3 << 4)
					+ app.mapView.getOffsetY(), 16, 16);

		if (twoside) {
			locateTarget(ai, 2);
			xx = ai[0];
			yy = ai[1];
			if (!isOutOfBounds(xx, yy))
				g.drawRect((xx + 4 << 4) + app.mapView.getOffsetX(), (yy + 3 << 4)
						+ app.mapView.getOffsetY(), 16, 16);

			locateTarget(ai, 0);
			xx = ai[0];
			yy = ai[1];
			if (!isOutOfBounds(xx, yy))
				g.drawRect((xx + 4 << 4) + app.mapView.getOffsetX(), (yy + 3 << 4)
						+ app.mapView.getOffsetY(), 16, 16);
		}

	}

	void drawReadyCells(Graphics g) {
		int i = (x + offsets[0] + (offsets[1] - offsets[0]) / 2) / 16;
		int j = (y + offsets[3]) / 16;
		int k = i - 4;
		int l = j - 3;

		for (int i1 = k - 1; i1 <= k + 1; i1++)
			for (int j1 = l - 1; j1 <= l + 1; j1++) {
				if (isOutOfBounds(i1, j1))
					continue;
				Tile c = gameData.tiles[j1 * gameData.glebeSize + i1];
				// With item 1 every plowed tile is marked; otherwise only plowed tiles with a
				// stage below 4.
				if (c.planted
						&& (c.stage < 4 || gameData.bagSlots[0] == 1))
					g.drawRect((i1 + 4 << 4) + app.mapView.getOffsetX(), (j1 + 3 << 4)
							+ app.mapView.getOffsetY(), 16, 16);
			}

	}

	boolean isOutOfBounds(int i, int j) {
		// The glebe grid is square, so one size bounds both axes.
		return i < 0 || i >= gameData.glebeSize || j < 0 || j >= gameData.glebeSize;
	}

	public boolean isBlocked(int minX, int maxX, int minY, int maxY) {
		int minCol ;
		int maxCol ;
		int minRow ;
		int maxRow ;
		int i;
		int j;
		int tileByte;
		// The >> 4 turns pixels into 16-pixel tiles. Tiles off the map are skipped, so they never
		// block.
		minCol = minX >> 4;
		maxCol = maxX >> 4;
		minRow = minY >> 4;
		maxRow = maxY >> 4;
		// Both ends are inclusive, so a box touching a tile edge checks that tile.
		for (i = minCol; i <= maxCol; i++) {
			for (j = minRow; j <= maxRow; j++) {

				if (i < 0 || i >= app.mapView.mapWidth || j < 0
						|| j >= app.mapView.mapHeight)
					continue;
				// the high bit of a tile marks it as blocking
				tileByte = app.mapView.tiles[j * app.mapView.mapWidth + i] & 0xFF;
				if (tileByte >>> 7 == 1)
					return true;

			}

		}
		return false;

	}

	public boolean overlaps(int x1, int x1End, int y1, int y1End, int x2,
			int x2End, int y2, int y2End) {
		// Inclusive on both axes: each axis overlaps when either range starts inside the other, so
		// touching edges count.
		return (x1 <= x2 && x2 <= x1End || x2 <= x1 && x1 <= x2End)
				&& (y1 <= y2 && y2 <= y1End || y2 <= y1 && y1 <= y2End);
	}

	boolean moveBy(int dx, int dy) {
		// The moved bounds are tested before x and y change, so a blocked move leaves the position
		// untouched.
		if (isBlocked(getMinX() + dx, getMaxX() + dx, getMinY() + dy,
				getMaxY() + dy))

			return false;
		x += dx;
		y += dy;
		
		
		// Keeps x within 4 pixels of each side of the view and y within its top and bottom.
		if (x < 4) {
			x=4;
		} else if (x > app.mapView.viewWidth  - width-4) {
			x=app.mapView.viewWidth  - width-4;
		}
		if (y < 0) {
			y=0;
			}
		 else if (y > app.mapView.viewHeight  - height) {
			 y=app.mapView.viewHeight  - height;
		}

		int centerX,centerY;
		 centerX = x+width/2;
		 centerY = y+height/2;
		 // In screen coordinates these are the centre's distances from the right, left, top and
		 // bottom edges; any distance past 64 is passed to mapView.scroll.
		 int rightScroll_x = -app.mapView.offsetX + GameData.SCREEN_SIZE[0] - centerX;
	        int leftScroll_x = centerX + app.mapView.offsetX;
	        int rightScroll_y = centerY + app.mapView.offsetY;
	        int leftScroll_y = -app.mapView.offsetY + GameData.SCREEN_SIZE[1] - centerY;
		if (rightScroll_x > 64) 
			app.mapView.scroll(rightScroll_x-64,0);
			
		if(leftScroll_x > 64) 
			app.mapView.scroll(64-leftScroll_x,0);
		if(rightScroll_y > 64) 
			app.mapView.scroll(0,64-rightScroll_y);
		if (leftScroll_y > 64) 
			app.mapView.scroll(0, leftScroll_y-64);
		return true;
	}
	
	public void triggerDialog() {
		// Tile under the sprite's centre, using the horizontal and vertical midpoints of its
		// offsets.
		int px = (x + offsets[0] + (offsets[1] - offsets[0]) / 2) >> 4;
		int py = (y + offsets[2] + (offsets[3] - offsets[2]) / 2) >> 4;

		String script = null;
		if(gameData.mapName.equals("village.map"))
		{
			// The glebe exit fires on simply standing there; the other village spots need the
			// farmer walking upward.
			if((py==4||py==5)&&px == 15){
				script = "toglebe.txt";}
			else if ((px == 14) && (py == 4) && (animDir == 2) && animating)
				script = "brand1.txt";
			else if ((px == 2) && (py == 2) && (animDir == 2) && animating)
				script = "brand2.txt";
			else if ((px == 11) && (py == 2) && (animDir == 2) && animating)
				script = "sleep.txt";
		
		}
		else if(gameData.mapName.equals("glebe.map"))
		{
			if(py > 0 && py < 3) 
			{
				if(px == 1){
					script = "tovillage.txt";
		
			}}
		}
		
		if (script != null) {
			ScriptEventHandler scriptHandler = new ScriptEventHandler(commands);
			scriptHandler.handleScript(script, null);
			scriptHandler = null;
			// The handler is dropped and a collection is requested once the script has been
			// handled.
			System.gc();
		}
	}
	public boolean interactNearby() {
	    int otherLeft = 0;
	    int otherRight = 0;
	    int otherTop = 0;
	    int otherBottom = 0;
	    int vecSize = 0;
	    // Each facing test below compares an edge of the other sprite with the same edge of the
	    // farmer.
	    int left = getMinX();
	    int right = getMaxX();
	    int top = getMinY();
	    int bottom = getMaxY();
	    vecSize = app.gameCanvas.sprites.size();
	    // With only the farmer in the list there is nobody to talk to.
	    if (vecSize > 1) {
	        for (int vecEntry = 0; vecEntry < vecSize; ++vecEntry) {
	            MapSprite sprite = (MapSprite) app.gameCanvas.sprites.elementAt(vecEntry);
	            // Skips the farmer itself and hidden sprites.
	            if (sprite.spriteId != 2 && sprite.visible) {
	                int inFront = 0;
	                otherLeft = sprite.getMinX();
	                otherRight = sprite.getMaxX();
	                otherTop = sprite.getMinY();
	                otherBottom = sprite.getMaxY();
	                // the other sprite must lie in the facing direction
	                if (animDir == 0) {
	                    inFront = otherRight <= right ? 1 : 0;
	                } else if (animDir == 1) {
	                    inFront = otherLeft >= left ? 1 : 0;
	                } else if (animDir == 2) {
	                    inFront = otherBottom <= bottom ? 1 : 0;
	                } else if (animDir == 3) {
	                    inFront = otherTop >= top ? 1 : 0;
	                } else {
	                    inFront = 1;
	                }

	                // The first sprite found in front and within the farmer's box, grown by 6
	                // pixels sideways and 13 vertically, opens its dialog and ends the search.
	                if (inFront != 0 && overlaps(otherLeft, otherRight, otherTop, otherBottom, left - 6, right + 6, top - 13, bottom + 13)) {
	                    showNpcDialog(sprite.spriteId);
	                    return true;
	                }
	            }
	        }

	        return false;
	    }
	    return false;
	}
	private void showNpcDialog(int spriteId)
	{
		String script = null;
        // Only ids 4, 5 and 6 have scripts; any other id shows nothing, yet interactNearby still
        // returns true.
        switch(spriteId)
		{
		case 4:
			script = "villager.txt";
			break;
		case 5:
			script = "wanxia.txt";
			break;
		case 6:
			script = "dashu.txt";
			break;
		default:
			break;
		}
		
		if (script != null) {
			ScriptEventHandler scriptHandler = new ScriptEventHandler(commands);
			scriptHandler.handleScript(script, null);
			scriptHandler = null;
			System.gc();
		}
	}


}
