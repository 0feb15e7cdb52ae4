/*
 * Controls the player character: turning and walking with tile collision and map scrolling,
 * picking animation frames, and running timed tool actions on a square grid of farm plots held in
 * GameState2. update turns or steps according to scene.moveDir, while setAction advances an action
 * one tick at a time through tickAction, which applies the tool's effect once stepCounter reaches
 * stepsPerStage and then sets scene.ready. Plot coordinates come from the player's foot tile
 * shifted back 4 columns and 3 rows, so the same formula recurs in sowing, watering, targeting and
 * highlighting. paint draws the shadow, the current frame, tool cursors on the glebe map and a
 * floating green money popup fed by harvestCrop. tryInteract and triggerMapScript start scripts
 * from nearby entities or from fixed map tiles.
 */
import javax.microedition.lcdui.Graphics;

public class FishingPlayer
extends Marker {
    /**
     * Pixels moved per update tick along x and along y; the constructor sets both to 6.
     */
    int stepX;
    int stepY;
    /**
     * 0 is left, 1 right, 2 up and 3 down, as the switches in update, updateFrame and
     * computeTarget use it.
     */
    int direction;
    int directionCount;
    /**
     * Counts walk steps to alternate frames and counts animation stages during actions;
     * updateFrame resets it to 0.
     */
    int stepCounter;
    int stepsPerTile;
    /**
     * First walking frame for each direction; walking alternates base and base+1 because
     * stepsPerTile is 2, and paint draws the standing pose as base+1.
     */
    int frameBaseLeft;
    int frameBaseRight;
    int frameBaseUp;
    int frameBaseDown;
    /**
     * stepCounter value at which tickAction applies the action's effect.
     */
    int stepsPerStage;
    /**
     * Ticks left until stepCounter next advances during an action; it starts at 0, so the first
     * tick advances at once.
     */
    int ticksLeft;
    /**
     * Countdown set by tickAction before rollCatch may roll a catch.
     */
    int biteTimer;
    /**
     * While true, paint draws the action frame from sprite2 instead of the walking sheet;
     * setAction(-1), tickAction and rollCatch clear it.
     */
    boolean casting;
    int actionPhase;
    /**
     * Cycles 0 to 5 once per paint, so the cursor colour switches every three frames.
     */
    int flashTimer;
    SpriteSheet sprite2;
    /**
     * Popup state: [0] latest amount, [1] previous amount, [2] ticks left for the latest line, [3]
     * ticks left for the second line.
     */
    int[] popupValues = new int[]{0, 0, 0, 0};
    /**
     * Each row is source x, source y, width, height, then x and y offset from the player's screen
     * position; rows are indexed by the frame number tickAction leaves in speed, and row 20 is
     * used for phase 3.
     */
    int[][] frameTable = new int[][]{{41, 163, 27, 27, -3, 5}, {0, 174, 38, 29, -16, 3}, {69, 166, 27, 27, 0, 5}, {0, 145, 38, 29, 2, 3}, {51, 0, 20, 26, 3, 6}, {72, 0, 24, 29, 0, 3}, {2, 0, 22, 32, 2, 0}, {24, 0, 22, 41, 2, 2}, {3, 59, 19, 30, 3, 2}, {48, 59, 33, 51, -5, -19}, {0, 119, 27, 26, -3, 6}, {41, 137, 28, 26, -4, 6}, {0, 93, 27, 26, 0, 6}, {27, 110, 28, 26, 0, 6}, {48, 26, 24, 25, 0, 7}, {72, 29, 22, 30, 0, 2}, {0, 32, 24, 27, 0, 5}, {24, 41, 24, 32, 0, 5}, {3, 59, 19, 30, 3, 2}, {24, 73, 22, 30, 0, 2}, {73, 106, 22, 60, 1, 2}};

    public FishingPlayer() {
        this.setImage(GameState.images[2], 24, 32);
        this.active = true;
        this.visible = true;
        // Index 2 marks the player; tryInteract skips entities with this index.
        this.index = 2;
        this.stepX = 6;
        this.stepY = 6;
        this.stepsPerTile = 2;
        this.directionCount = 4;
        this.direction = 3;
        this.frameBaseLeft = 6;
        this.frameBaseRight = 2;
        this.frameBaseUp = 0;
        this.frameBaseDown = 4;
        this.stepsPerStage = 2;
        this.casting = false;
    }

    /**
     * Draws in a fixed order: glebe cursors, then the shadow, then the body, then the popup text,
     * each after resetting the clip to the full screen.
     */
    public void paint(Graphics g) {
        int sx;
        if (GameState2.mapName.equals("glebe.map")) {
            // flashTimer 0, 1 and 2 give red and 3, 4 and 5 give white.
            if (this.flashTimer / 3 == 0) {
                g.setColor(0xFF0000);
            } else {
                g.setColor(0xFFFFFF);
            }
            this.flashTimer = (this.flashTimer + 1) % 6;
            g.setClip(0, 0, GameState.screenSize[0], GameState.screenSize[1]);
            // The cursor shape follows the head of the tool queue: 0 marks the two tiles tillTiles
            // affects, 2 the one tile harvestCrop affects, and 1 or a seed value of 4 or more the
            // 3x3 block that watering and sowing cover; other values draw nothing.
            if (GameState2.toolQueue[0] == 0) {
                this.drawCursor(g, true);
            } else if (GameState2.toolQueue[0] == 2) {
                this.drawCursor(g, false);
            } else if (GameState2.toolQueue[0] >= 4 || GameState2.toolQueue[0] == 1) {
                this.drawTileHighlights(g);
            }
        }
        sx = this.getScreenX();
        int sy = this.getScreenY();
        g.setColor(6710886);
        g.setClip(0, 0, GameState.screenSize[0], GameState.screenSize[1]);
        // A 16x7 grey ellipse sits under the feet, centred by half the frameOffsets horizontal
        // span and raised 3 pixels above the bottom offset.
        g.fillArc(sx + (this.frameOffsets[1] - this.frameOffsets[0]) / 2, sy + this.frameOffsets[3] - 3, 16, 7, 0, 360);
        if (this.casting) {
            // Phase 3 always shows row 20 and returns early, so no popup text is drawn while it
            // runs.
            if (this.actionPhase == 3) {
                this.sprite2.drawRegion(g, sx + this.frameTable[20][4], sy + this.frameTable[20][5], this.frameTable[20][0], this.frameTable[20][1], this.frameTable[20][2], this.frameTable[20][3], 20);
                return;
            } else {
                this.sprite2.drawRegion(g, sx + this.frameTable[this.speed][4], sy + this.frameTable[this.speed][5], this.frameTable[this.speed][0], this.frameTable[this.speed][1], this.frameTable[this.speed][2], this.frameTable[this.speed][3], 20);
            }
        } else if (!this.moving) {
            this.sprite.drawFrame(g, sx, sy, this.speed + 1, 20);
        } else {
            this.sprite.drawFrame(g, sx, sy, this.speed, 20);
        }
        g.setClip(0, 0, GameState.screenSize[0], GameState.screenSize[1]);
        // Two lines are drawn only while both timers are positive; when [3] is positive but [2] is
        // zero, neither line is drawn.
        if (this.popupValues[3] > 0) {
            if (this.popupValues[2] > 0) {
                String s = "+ " + String.valueOf(this.popupValues[0]);
                this.game.scene.drawShadowText(g, s, sx + 5, sy - 10, 65280, 65280, 20);
                s = "+ " + String.valueOf(this.popupValues[1]);
                this.game.scene.drawShadowText(g, s, sx + 5, sy - 20, 65280, 65280, 20);
                --this.popupValues[2];
                --this.popupValues[3];
                if (this.popupValues[2] < 0) {
                    this.popupValues[2] = 0;
                }
                if (this.popupValues[3] < 0) {
                    this.popupValues[3] = 0;
                }
            }
        } else if (this.popupValues[2] > 0) {
            String s = "+ " + String.valueOf(this.popupValues[0]);
            this.game.scene.drawShadowText(g, s, sx + 5, sy - 5, 65280, 65280, 20);
            --this.popupValues[2];
            if (this.popupValues[2] < 0) {
                this.popupValues[2] = 0;
            }
        }
    }

    /**
     * moveDir 1 to 4 map to directions 1, 0, 2, 3; the first tick toward a new direction only
     * turns, and later ticks start walking. Returns whether a step was taken.
     */
    public boolean update() {
        if (this.game.scene.moveDir == 1) {
            if (this.direction != 1) {
                this.setDirection(1);
            } else {
                this.setMoving(true);
            }
        } else if (this.game.scene.moveDir == 2) {
            if (this.direction != 0) {
                this.setDirection(0);
            } else {
                this.setMoving(true);
            }
        } else if (this.game.scene.moveDir == 3) {
            if (this.direction != 2) {
                this.setDirection(2);
            } else {
                this.setMoving(true);
            }
        } else if (this.game.scene.moveDir == 4) {
            if (this.direction != 3) {
                this.setDirection(3);
            } else {
                this.setMoving(true);
            }
        }
        // moving stays true between ticks until setMoving(false), so a started walk continues even
        // after moveDir goes back to 0.
        if (!this.moving) {
            return false;
        }
        switch (this.direction) {
            case 0: {
                this.stepLeft();
                return this.moveBy(-this.stepX, 0);
            }
            case 1: {
                this.stepRight();
                return this.moveBy(this.stepX, 0);
            }
            case 2: {
                this.stepUp();
                return this.moveBy(0, -this.stepY);
            }
            case 3: {
                this.stepDown();
                return this.moveBy(0, this.stepY);
            }
        }
        return false;
    }

    // Shifts the tool queue forward; the current entry is dropped when sow is true, otherwise moved to the end.
    public void shiftPath(boolean sow) {
        // Example with sow false: [3, 5, -1, -1] becomes [5, 3, -1, -1]; with sow true it becomes
        // [5, -1, -1, -1]. -1 marks unused slots.
        int i = 0;
        byte tmp = GameState2.toolQueue[0];
        while (i < GameState2.toolQueue.length - 1) {
            GameState2.toolQueue[i] = GameState2.toolQueue[i + 1];
            if (GameState2.toolQueue[i + 1] != -1) {
                ++i;
                continue;
            }
            if (!sow) {
                GameState2.toolQueue[i] = tmp;
            }
            break;
        }
        // Reached only when no -1 was found, that is, the queue was full, so the last slot takes
        // the old head or -1.
        if (i == GameState2.toolQueue.length - 1) {
            if (!sow) {
                GameState2.toolQueue[i] = tmp;
            } else {
                GameState2.toolQueue[i] = -1;
            }
        }
    }

    /**
     * The frame is reset only on an actual change, so repeated calls with the same direction keep
     * the walk cycle going.
     */
    public void setDirection(int dir) {
        int old = this.direction;
        this.direction = dir % this.directionCount;
        if (old != this.direction) {
            this.updateFrame();
        }
    }

    /**
     * Clearing moveDir keeps update from restarting the walk on the next tick.
     */
    public void setMoving(boolean flag) {
        this.moving = flag;
        if (!this.moving) {
            this.game.scene.moveDir = 0;
            this.updateFrame(); // the standing frame of the direction
        }
    }

    void setPosition(int sx, int sy) {
        this.baseX = sx;
        this.baseY = sy;
    }

    /**
     * Resets stepCounter so the next walk or action animation starts at its first frame.
     */
    public void updateFrame() {
        this.stepCounter = 0;
        switch (this.direction) {
            case 0: {
                this.speed = this.frameBaseLeft;
                break;
            }
            case 1: {
                this.speed = this.frameBaseRight;
                break;
            }
            case 2: {
                this.speed = this.frameBaseUp;
                break;
            }
            case 3: {
                this.speed = this.frameBaseDown;
            }
        }
    }

    /**
     * With base 6 and stepsPerTile 2, successive calls give frames 6, 7, 6, 7.
     */
    public void stepLeft() {
        this.speed = this.frameBaseLeft + this.stepCounter % this.stepsPerTile;
        ++this.stepCounter;
    }

    public void stepRight() {
        this.speed = this.frameBaseRight + this.stepCounter % this.stepsPerTile;
        ++this.stepCounter;
    }

    public void stepUp() {
        this.speed = this.frameBaseUp + this.stepCounter % this.stepsPerTile;
        ++this.stepCounter;
    }

    public void stepDown() {
        this.speed = this.frameBaseDown + this.stepCounter % this.stepsPerTile;
        ++this.stepCounter;
    }

    /**
     * A negative action ends any action and hands control back through scene.ready; otherwise each
     * call runs one tick with the phase's frame base: 0 gives 0, 1 gives 8, 2 gives 10, 3 gives
     * 20, and any other value gives 18.
     */
    public void setAction(int action) {
        if (action < 0) {
            this.game.scene.ready = true;
            this.casting = false;
            return;
        }
        this.actionPhase = action;
        switch (action) {
            case 0: {
                this.tickAction(0);
                break;
            }
            case 1: {
                this.tickAction(8);
                break;
            }
            case 2: {
                this.tickAction(10);
                break;
            }
            case 3: {
                this.tickAction(20);
                break;
            }
            default: {
                this.tickAction(18);
            }
        }
    }

    public void tickAction(int frameBase) {
        if (this.actionPhase < 4 && this.actionPhase != 1) {
            // Phases 0, 2 and 3 have two frames per direction: phase 0 facing down (3) at
            // stepCounter 1 gives frame 0 + 6 + 1 = 7.
            this.speed = frameBase + this.direction * 2 + this.stepCounter;
        } else {
            this.speed = frameBase + this.stepCounter;
        }
        // stepCounter advances on every second tick once ticksLeft is reset to 2.
        --this.ticksLeft;
        if (this.ticksLeft <= 0) {
            ++this.stepCounter;
            this.ticksLeft = 2;
        }
        if (this.stepCounter >= this.stepsPerStage) {
            if (this.actionPhase == 0) {
                this.tillTiles();
            } else if (this.actionPhase == 1) {
                this.markTilesWet();
            } else if (this.actionPhase == 2) {
                this.harvestCrop();
            } else if (this.actionPhase == 3) {
                // Equality holds only for the ticks before stepCounter passes stepsPerStage, so
                // the bite countdown is restarted only then.
                if (this.stepCounter == this.stepsPerStage) {
                    this.biteTimer = 15;
                }
                this.rollCatch();
            } else {
                this.sowSeed();
            }
            // Phase 3 does not finish here; it keeps ticking until rollCatch lands a catch.
            if (this.actionPhase != 3) {
                this.updateFrame();
                this.game.scene.ready = true;
                this.casting = false;
            }
        }
    }

    /**
     * Records its action label before the check, so the label is recorded even when the seed is
     * rejected.
     */
    public void sowSeed() {
        GameState2.recordAction("\u6492\u79cd", 1);
        // The seed is accepted only when the crop's first cropTable column equals dateInfo[1] or
        // is -1; otherwise it is dropped from the queue unsown.
        if (!(GameState2.cropTable[GameState2.toolQueue[0]][0] == GameState2.dateInfo[1] || GameState2.cropTable[GameState2.toolQueue[0]][0] == -1)) {
            this.shiftPath(true);
            return;
        }
        // Foot tile: horizontal centre and bottom of the frameOffsets box, in 16-pixel tiles.
        // baseX 100 with offsets 2 and 20 gives (100 + 2 + 9) / 16 = 6.
        int x = (this.baseX + this.frameOffsets[0] + (this.frameOffsets[1] - this.frameOffsets[0]) / 2) / 16;
        int z = (this.baseY + this.frameOffsets[3]) / 16;
        // Shifting by 4 columns and 3 rows turns map tiles into plot coordinates, and xw and zw
        // widen the loop to the 3x3 block around the player.
        int sx = x - 4;
        int xw = 1;
        int sz = z - 3;
        int zw = 1;
        for (int i = sx - xw; i <= sx + xw; ++i) {
            for (int j = sz - zw; j <= sz + zw; ++j) {
                // Crop values below 4 count as empty, so only tilled, empty plots are sown with
                // the seed value.
                if (this.isOutOfBounds(i, j) || !GameState2.plots[j * GameState2.gridSize + i].tilled || GameState2.plots[j * GameState2.gridSize + i].crop >= 4) continue;
                GameState2.plots[j * GameState2.gridSize + i].crop = GameState2.toolQueue[0];
            }
        }
        this.shiftPath(true);
    }

    /**
     * Waters every tilled plot in the 3x3 block around the player's foot tile, whether or not
     * anything is planted.
     */
    public void markTilesWet() {
        int x = (this.baseX + this.frameOffsets[0] + (this.frameOffsets[1] - this.frameOffsets[0]) / 2) / 16;
        int z = (this.baseY + this.frameOffsets[3]) / 16;
        int sx = x - 4;
        int xw = 1;
        int sz = z - 3;
        int zw = 1;
        for (int i = sx - xw; i <= sx + xw; ++i) {
            for (int j = sz - zw; j <= sz + zw; ++j) {
                if (this.isOutOfBounds(i, j) || !GameState2.plots[j * GameState2.gridSize + i].tilled) continue;
                GameState2.plots[j * GameState2.gridSize + i].watered = true;
                // Recorded once per watered plot, so nine tilled plots give nine records.
                GameState2.recordAction("\u6d47\u6c34", 1);
            }
        }
    }

    /**
     * Tills the plots one and two tiles ahead; each plot not tilled yet is tilled and recorded
     * separately, and out-of-grid targets are skipped.
     */
    public void tillTiles() {
        int[] result = new int[2];
        this.computeTarget(result, 1);
        int x = result[0];
        int z = result[1];
        if (!(this.isOutOfBounds(x, z) || GameState2.plots[z * GameState2.gridSize + x].tilled)) {
            GameState2.plots[z * GameState2.gridSize + x].tilled = true;
            GameState2.recordAction("\u9504\u5730", 1);
        }
        this.computeTarget(result, 2);
        x = result[0];
        z = result[1];
        if (!(this.isOutOfBounds(x, z) || GameState2.plots[z * GameState2.gridSize + x].tilled)) {
            GameState2.plots[z * GameState2.gridSize + x].tilled = true;
            GameState2.recordAction("\u9504\u5730", 1);
        }
    }

    // Tile coordinates of the plot lying offset tiles ahead of the player.
    public void computeTarget(int[] out, int offset) {
        // Example: a player on plot (2, 5) facing up with offset 2 gives (2, 3). The result may
        // lie outside the grid, so callers check isOutOfBounds.
        int x = (this.baseX + this.frameOffsets[0] + (this.frameOffsets[1] - this.frameOffsets[0]) / 2) / 16;
        int z = (this.baseY + this.frameOffsets[3]) / 16;
        int sx = x - 4;
        int sz = z - 3;
        switch (this.direction) {
            case 0: {
                sx -= offset;
                break;
            }
            case 1: {
                sx += offset;
                break;
            }
            case 2: {
                sz -= offset;
                break;
            }
            case 3: {
                sz += offset;
            }
        }
        out[0] = sx;
        out[1] = sz;
    }

    /**
     * Acts on the plot one tile ahead; plots with a crop value below 4 are left alone.
     */
    public void harvestCrop() {
        int[] result = new int[2];
        this.computeTarget(result, 1);
        int x = result[0];
        int z = result[1];
        if (!this.isOutOfBounds(x, z)) {
            byte type;
            if (GameState2.plots[z * GameState2.gridSize + x].crop < 4) {
                return;
            }
            // A crop pays only once its growth reaches its cropTable column 1; the price string in
            // itemTable column 1 is parsed and added to money, and the produce item is counted.
            if (GameState2.plots[z * GameState2.gridSize + x].growth >= GameState2.cropTable[GameState2.plots[z * GameState2.gridSize + x].crop][1]) {
                type = GameState2.cropTable[GameState2.plots[z * GameState2.gridSize + x].crop][2];
                GameState2.money += Integer.parseInt(GameState2.itemTable[type][1]);
                GameState2.itemCounts[type]++;
                GameState2.plots[z * GameState2.gridSize + x].tilled = false;
                GameState2.plots[z * GameState2.gridSize + x].watered = false;
                // A new amount moves the showing one to the second line with its remaining time.
                // Example: [30, 0, 10, 0] plus a 20 harvest becomes [20, 30, 15, 10].
                if (this.popupValues[2] == 0) {
                    this.popupValues[2] = 15;
                } else if (this.popupValues[2] > 0) {
                    this.popupValues[3] = this.popupValues[2];
                    this.popupValues[1] = this.popupValues[0];
                    this.popupValues[2] = 15;
                }
                this.popupValues[0] = Integer.parseInt(GameState2.itemTable[type][1]);
            }
            // Crop and growth are cleared even for an unripe crop, which gives no reward and
            // leaves the plot tilled.
            GameState2.plots[z * GameState2.gridSize + x].crop = 0;
            GameState2.plots[z * GameState2.gridSize + x].growth = 0;
            GameState2.recordAction("\u6536\u83b7", 1);
        }
    }

    /**
     * Runs once per tick during phase 3, showing frame 15, and rolls only after biteTimer has run
     * out.
     */
    void rollCatch() {
        this.speed = 15;
        --this.biteTimer;
        if (this.biteTimer > 0) {
            return;
        }
        // Shifting right by one makes the random int non-negative before the modulo, giving a 10
        // percent chance per roll.
        int r = (GameState2.random.nextInt() >>> 1) % 100;
        if (r < 10) {
            String s = null;
            // The caught item index is 9 to 25, seventeen values; its price is added to money and
            // its count raised.
            int pos = (GameState2.random.nextInt() >>> 1) % 17 + 9;
            GameState2.money += Integer.parseInt(GameState2.itemTable[pos][1]);
            GameState2.itemCounts[pos]++;
            // Picks one of three message templates, each joined with the item name from itemTable
            // column 0.
            r = (GameState2.random.nextInt() >>> 1) % 3;
            if (r == 0) {
                s = "\u8fd0\u6c14\u771f\u597d\uff01\u9493\u5230" + GameState2.itemTable[pos][0];
            } else if (r == 1) {
                s = "\u53d1\u8d22\u5566\uff01\u7adf\u7136\u662f" + GameState2.itemTable[pos][0];
            } else {
                s = GameState2.itemTable[pos][0] + "\u4e0a\u9493\u4e86";
            }
            this.world.showMessage(1, 0, 7, 0, s, null, null);
            this.updateFrame();
            this.casting = false;
        }
    }

    /**
     * Converts plot coordinates back to screen pixels: plot (2, 5) is map tile (6, 8), drawn at
     * pixel (96, 128) plus the map offset. strict also marks the second tile ahead.
     */
    void drawCursor(Graphics g, boolean strict) {
        int[] result = new int[2];
        this.computeTarget(result, 1);
        int x = result[0];
        int z = result[1];
        if (!this.isOutOfBounds(x, z)) {
            g.drawRect((x + 4 << 4) + this.game.map.getOffsetX(), (z + 3 << 4) + this.game.map.getOffsetY(), 16, 16);
        }
        if (strict) {
            this.computeTarget(result, 2);
            x = result[0];
            z = result[1];
            if (!this.isOutOfBounds(x, z)) {
                g.drawRect((x + 4 << 4) + this.game.map.getOffsetX(), (z + 3 << 4) + this.game.map.getOffsetY(), 16, 16);
            }
        }
    }

    void drawTileHighlights(Graphics g) {
        int x = (this.baseX + this.frameOffsets[0] + (this.frameOffsets[1] - this.frameOffsets[0]) / 2) / 16;
        int z = (this.baseY + this.frameOffsets[3]) / 16;
        int sx = x - 4;
        int xw = 1;
        int sz = z - 3;
        int zw = 1;
        for (int i = sx - xw; i <= sx + xw; ++i) {
            for (int j = sz - zw; j <= sz + zw; ++j) {
                // Sowing cursors mark only tilled plots with a crop value below 4, as sowSeed
                // does; tool 1 marks every tilled plot, as markTilesWet does.
                if (this.isOutOfBounds(i, j) || !(GameState2.plots[j * GameState2.gridSize + i].tilled && (GameState2.plots[j * GameState2.gridSize + i].crop < 4 || GameState2.toolQueue[0] == 1))) continue;
                g.drawRect((i + 4 << 4) + this.game.map.getOffsetX(), (j + 3 << 4) + this.game.map.getOffsetY(), 16, 16);
            }
        }
    }

    /**
     * The plot grid is square, gridSize in both dimensions, stored row by row.
     */
    boolean isOutOfBounds(int x, int z) {
        if (x < 0 || x >= GameState2.gridSize || z < 0 || z >= GameState2.gridSize) {
            return true;
        }
        return false;
    }

    // A tile blocks movement when the high bit of its map byte is set.
    public boolean hasSolidTile(int left, int right, int top, int bottom) {
        // Shifting right by 4 turns pixel edges into 16-pixel tile indices.
        int tileLeft = left >> 4;
        int tileRight = right >> 4;
        int tileTop = top >> 4;
        int tileBottom = bottom >> 4;
        int collisionFlag = 0;
        for (int i = tileLeft; i <= tileRight; ++i) {
            for (int j = tileTop; j <= tileBottom; ++j) {
                // Tiles outside the map never block; moveBy clamps the position to the map edges
                // instead.
                if (i < 0 || i >= this.game.map.mapWidth || j < 0 || j >= this.game.map.mapHeight || (this.game.map.tiles[j * this.game.map.mapWidth + i] & 255) >>> 7 != 1) continue;
                return true;
            }
        }
        return false;
    }

    /**
     * Intervals are closed, so boxes that only touch count: [0, 10] and [10, 20] overlap.
     */
    public boolean overlaps(int left1, int right1, int top1, int bottom1, int left2, int right2, int top2, int bottom2) {
        if ((left1 <= left2 && left2 <= right1 || left2 <= left1 && left1 <= right2) && (top1 <= top2 && top2 <= bottom1 || top2 <= top1 && top1 <= bottom2)) {
            return true;
        }
        return false;
    }

    /**
     * Tests the box at the destination before moving, so a blocked step leaves the position
     * unchanged and returns false.
     */
    boolean moveBy(int dx, int dy) {
        int collisionLeft = 0;
        int collisionRight = 0;
        int collisionTop = 0;
        int collisionBottom = 0;
        int actorCount = 0;
        if (this.hasSolidTile(this.getLeft() + dx, this.getRight() + dx, this.getTop() + dy, this.getBottom() + dy)) {
            return false;
        }
        this.baseX += dx;
        this.baseY += dy;
        // Keeps the player 4 pixels from the left and right map edges and fully inside the top and
        // bottom.
        if (this.baseX < 4) {
            this.baseX = 4;
        } else if (this.baseX > this.game.map.viewWidth - this.width - 4) {
            this.baseX = this.game.map.viewWidth - this.width - 4;
        }
        if (this.baseY < 0) {
            this.baseY = 0;
        } else if (this.baseY > this.game.map.viewHeight - this.height) {
            this.baseY = this.game.map.viewHeight - this.height;
        }
        // Scroll the map so the player stays at least 64 pixels away from each screen edge.
        int cx = this.baseX + this.width / 2;
        int cy = this.baseY + this.height / 2;
        // distRight is the centre's on-screen x and distLeft its gap to the right edge, using the
        // same offset that drawCursor adds to map pixels; each distance beyond 64 is passed to
        // scroll as the excess, signed by side.
        int distLeft = -this.game.map.offsetX + GameState.screenSize[0] - cx;
        int distRight = cx + this.game.map.offsetX;
        int distTop = cy + this.game.map.offsetY;
        int distBottom = -this.game.map.offsetY + GameState.screenSize[1] - cy;
        if (distLeft > 64) {
            this.game.map.scroll(distLeft - 64, 0);
        }
        if (distRight > 64) {
            this.game.map.scroll(64 - distRight, 0);
        }
        if (distTop > 64) {
            this.game.map.scroll(0, 64 - distTop);
        }
        if (distBottom > 64) {
            this.game.map.scroll(0, distBottom - 64);
        }
        return true;
    }

    /**
     * Uses the centre tile of the frameOffsets box; door tiles fire only while the player is
     * walking up, while the map exits fire on any entry to their tiles.
     */
    public void triggerMapScript() {
        int x = this.baseX + this.frameOffsets[0] + (this.frameOffsets[1] - this.frameOffsets[0]) / 2 >> 4;
        int y = this.baseY + this.frameOffsets[2] + (this.frameOffsets[3] - this.frameOffsets[2]) / 2 >> 4;
        String script = null;
        if (GameState2.mapName.equals("village.map")) {
            if ((y == 4 || y == 5) && x == 15) {
                script = "toglebe.txt";
            } else if (x == 14 && y == 4 && this.direction == 2 && this.moving) {
                script = "brand1.txt";
            } else if (x == 2 && y == 2 && this.direction == 2 && this.moving) {
                script = "brand2.txt";
            } else if (x == 11 && y == 2 && this.direction == 2 && this.moving) {
                script = "sleep.txt";
            }
        } else if (GameState2.mapName.equals("glebe.map")) {
            if ((y == 1 || y == 2) && x == 1) {
                script = "tovillage.txt";
            }
        }
        if (script != null) {
            // Only one script can start per call, and System.gc() is requested after it returns.
            new ScriptRunner(this.world).runScript(script, null);
            System.gc();
        }
    }

    /**
     * Returns true when an entity was reached, even if runEvent finds no script for it.
     */
    public boolean tryInteract() {
        int cx1 = 0;
        int cy1 = 0;
        int cx = 0;
        int cy = 0;
        int actorCount = 0;
        int entityLeft = 0;
        int entityRight = 0;
        int entityTop = 0;
        int entityBottom = 0;
        int collisionLeft = this.getLeft();
        int collisionRight = this.getRight();
        int collisionTop = this.getTop();
        int collisionBottom = this.getBottom();
        int count = this.game.scene.entities.size();
        // A scene with one entity holds nothing to talk to.
        if (count <= 1) {
            return false;
        }
        for (int i = 0; i < count; ++i) {
            Marker other = (Marker)this.game.scene.entities.elementAt(i);
            if (other.index == 2 || !other.visible) continue;
            entityLeft = other.getLeft();
            entityRight = other.getRight();
            entityTop = other.getTop();
            entityBottom = other.getBottom();
            // Only entities on the side the player is facing count.
            if (this.direction == 0) {
                if (entityRight > collisionRight) continue;
            } else if (this.direction == 1) {
                if (entityLeft < collisionLeft) continue;
            } else if (this.direction == 2) {
                if (entityBottom > collisionBottom) continue;
            } else if (this.direction == 3 && entityTop < collisionTop) continue;
            // The reach box is the player's box grown 6 pixels sideways and 13 pixels up and down,
            // and the first match in list order wins.
            if (!this.overlaps(entityLeft, entityRight, entityTop, entityBottom, collisionLeft - 6, collisionRight + 6, collisionTop - 13, collisionBottom + 13)) continue;
            this.runEvent(other.index);
            return true;
        }
        return false;
    }

    /**
     * Only entity indexes 4, 5 and 6 have scripts; any other index runs nothing.
     */
    private void runEvent(int event) {
        String script = null;
        switch (event) {
            case 4: {
                script = "villager.txt";
                break;
            }
            case 5: {
                script = "wanxia.txt";
                break;
            }
            case 6: {
                script = "dashu.txt";
                break;
            }
            default: {
                break;
            }
        }
        if (script != null) {
            new ScriptRunner(this.world).runScript(script, null);
            System.gc();
        }
    }
}
