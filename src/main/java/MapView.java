/*
 * Scrolling tile map renderer. load reads a map of 16-pixel tiles from a stream. A pixel offset,
 * kept within the map by clampOffset, translates map coordinates to the screen, and Marker uses
 * the same offset to place sprites. drawTiles paints the visible part of the map. drawUnits paints
 * the farm-plot grid from GameData.tiles, shifted 4 columns right and 3 rows down from the map
 * origin.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public class MapView {
    private MainApp game;
    private GameData gameData;
    /**
     * The map-to-screen translation in pixels. Screen x is map x plus offsetX, so scrolling right
     * makes the offset more negative.
     */
    int offsetX;
    int offsetY;
    int mapWidth;
    int mapHeight;
    int viewWidth;
    int viewHeight;
    /**
     * Screen width divided by 16, plus one extra column for the tile that is cut off when the
     * offset is not a multiple of 16. A 176-pixel-wide screen gives 12.
     */
    int tilesVisibleX;
    int tilesVisibleY;
    /**
     * One byte per cell in row-major order; the cell at (col, row) is at index row * mapWidth +
     * col.
     */
    byte[] tiles;
    SpriteSheet tileDrawer;

    public MapView() {
        tileDrawer = new SpriteSheet();
        game = MainApp.instance;
        gameData = MainApp.data;
        tilesVisibleX = GameData.SCREEN_SIZE[0] / 16 + 1;
        tilesVisibleY = GameData.SCREEN_SIZE[1] / 16 + 1;
    }

    /**
     * The stream format is a width byte, a height byte, then width*height tile bytes; readFully
     * throws if the stream ends early. A 20x15 map reads 300 bytes and gives a 320x240 view.
     */
    public void load(InputStream input) throws Exception {
        mapWidth = input.read();
        mapHeight = input.read();
        viewWidth = mapWidth * 16;
        viewHeight = mapHeight * 16;
        int size = mapWidth * mapHeight;
        tiles = null;
        tiles = new byte[size];
        new DataInputStream(input).readFully(tiles, 0, size);
    }

    public void scroll(int deltaX, int deltaY) {
        offsetX += deltaX;
        offsetY += deltaY;
        clampOffset();
    }

    /**
     * Keeps each offset within [screen size - map size, 0]. For example, a 176-wide screen over a
     * 320-wide map limits offsetX to -144..0.
     */
    public void clampOffset() {
        if (offsetX > 0)
            offsetX = 0;
        else if (offsetX < GameData.SCREEN_SIZE[0] - viewWidth)
            offsetX = GameData.SCREEN_SIZE[0] - viewWidth;
        if (offsetY > 0)
            offsetY = 0;
        else if (offsetY < GameData.SCREEN_SIZE[1] - viewHeight)
            offsetY = GameData.SCREEN_SIZE[1] - viewHeight;
    }

    public void drawTiles(Graphics g) {
        // The first visible column. An offset of -40 gives 40 >> 4 = column 2.
        int startCol = -offsetX >> 4;
        int endCol = startCol + tilesVisibleX;
        // The last column is capped so the index never passes the map edge.
        if (endCol >= mapWidth - 1)
            endCol = mapWidth - 1;
        int startRow = -offsetY >> 4;
        int endRow = startRow + tilesVisibleY;
        if (endRow >= mapHeight - 1)
            endRow = mapHeight - 1;
        // Java's % keeps the sign, so an offset of -40 gives -8: column 2 starts 8 pixels past the
        // left edge, showing its right half.
        int startX = offsetX % 16;
        int startY = offsetY % 16;
        for (int row = startRow, cellY = startY; row <= endRow; row++) {
            int cellX = startX;
            for (int col = startCol; col <= endCol; col++) {
                int tileIndex = row * mapWidth + col;
                // on the glebe map the tile is only drawn where the player check allows it
                if (!gameData.mapName.equals("glebe.map") || game.player.isOutOfBounds(col - 4, row - 3)) {
                    // The mask clears the top bit, leaving a tile index from 0 to 127.
                    byte tile = (byte) (tiles[tileIndex] & 127);
                    if (tile >= 0)
                        tileDrawer.drawCell(g, cellX, cellY, tile, 20);
                    cellX += 16;
                } else {
                    cellX += 16;
                }
            }

            cellY += 16;
        }

    }

    /**
     * The plot grid sits 4 tiles (64 px) right and 3 tiles (48 px) down from the map origin. With
     * offset 0, startCol is -4 and the loop starts at x 0, so plot column 0 lands at x 64.
     */
    public void drawUnits(Graphics g) {
        int baseX = offsetX + (4 << 4);
        int baseY = offsetY + (3 << 4);
        int startCol = -baseX / 16;
        int endCol = startCol + tilesVisibleX;
        // The grid size comes from glebeSize, not from the map dimensions.
        if (endCol >= gameData.glebeSize - 1)
            endCol = gameData.glebeSize - 1;
        int startRow = -baseY / 16;
        int endRow = startRow + tilesVisibleY;
        if (endRow >= gameData.glebeSize - 1)
            endRow = gameData.glebeSize - 1;
        int startX = baseX % 16;
        int startY = baseY % 16;
        for (int row = startRow, cellY = startY; row <= endRow; row++) {
            int cellX = startX;
            for (int col = startCol; col <= endCol; col++) {
                // Negative rows and columns fall on the map before the grid begins and are
                // skipped.
                if (row >= 0 && col >= 0) {
                    int cellIndex = row * gameData.glebeSize + col;
                    // At stage 4 or above, the cell draws sprite itemEffects[stage][2] + 11 once
                    // crop reaches itemEffects[stage][1]; below that it draws sprite 10 if wet or
                    // 9 if dry. Below stage 4 it draws 5 if wet, 4 if planted, otherwise 3.
                    if (gameData.tiles[cellIndex].stage >= 4) {
                        if (gameData.tiles[cellIndex].crop >= gameData.itemEffects[gameData.tiles[cellIndex].stage][1])
                            tileDrawer.drawCell(g, cellX, cellY, gameData.itemEffects[gameData.tiles[cellIndex].stage][2] + 11, 20);
                        else if (gameData.tiles[cellIndex].wet)
                            tileDrawer.drawCell(g, cellX, cellY, 10, 20);
                        else
                            tileDrawer.drawCell(g, cellX, cellY, 9, 20);
                    } else if (gameData.tiles[cellIndex].wet)
                        tileDrawer.drawCell(g, cellX, cellY, 5, 20);
                    else if (gameData.tiles[cellIndex].planted)
                        tileDrawer.drawCell(g, cellX, cellY, 4, 20);
                    else
                        tileDrawer.drawCell(g, cellX, cellY, 3, 20);
                }
                // The x position advances even for skipped cells so that later columns stay
                // aligned.
                cellX += 16;
            }

            cellY += 16;
        }

    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    /**
     * Puts the player's centre at the screen centre, then clamps. With x 100, width 32 and a
     * 176-wide screen: -(100 + 16 - 88) = -28.
     */
    public void centerOn() {
        offsetX = -(game.player.x + game.player.width / 2 - GameData.SCREEN_SIZE[0] / 2);
        offsetY = -(game.player.y + game.player.height / 2 - GameData.SCREEN_SIZE[1] / 2);
        clampOffset();
    }
}
