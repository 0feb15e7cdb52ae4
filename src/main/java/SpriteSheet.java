/*
 * Wraps one image decoded from resource data and draws either the whole image or a single cell of
 * it. load must run first: it sets the image and the tile size and works out the grid dimensions
 * that the frame-based draw methods use to turn a frame number into a column and row. Every draw
 * method changes the clip on the Graphics passed in and leaves it changed.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteSheet {
    public Image image;
    private int tileWidth;
    private int tileHeight;
    private int columns;
    private int rows;

    public void load(String name, int width, int height) {
        try {
            // A failure here or in decoding is caught below; the fields then keep whatever values
            // they had.
            byte[] data = MainApp.data.loadResource(name, "img.dat");
            this.image = Image.createImage(data, 0, data.length);
            int imageWidth = this.image.getWidth();
            int imageHeight = this.image.getHeight();
            // A size of -1 makes the tile as large as the whole image in that direction.
            if (width == -1) {
                this.tileWidth = imageWidth;
            } else {
                this.tileWidth = width;
            }
            if (height == -1) {
                this.tileHeight = imageHeight;
            } else {
                this.tileHeight = height;
            }
            // Integer division drops any partial tile; a 64×32 image with 16×16 tiles gives 4
            // columns and 2 rows.
            this.columns = imageWidth / this.tileWidth;
            this.rows = imageHeight / this.tileHeight;
        } catch (Exception exception) {
            System.out.print("error load picture.");
        }
    }

    public void release() {
        this.image = null;
    }

    public void drawAt(Graphics graphics, int x, int y, int anchor) {
        // Resets the clip to the full screen, undoing a clip left by an earlier tile draw.
        graphics.setClip(0, 0, GameData.SCREEN_SIZE[0], GameData.SCREEN_SIZE[1]);
        graphics.drawImage(this.image, x, y, anchor);
    }

    public void drawFrame(Graphics graphics, int x, int y, int id, int anchor) {
        // Frame ids count left to right, then top to bottom; with 4 columns, id 6 is row 1, column
        // 2.
        int row = id / this.columns;
        this.drawTile(graphics, x, y, id - row * this.columns, row, anchor);
    }

    public void drawCell(Graphics graphics, int x, int y, int id, int anchor) {
        int row = id / this.columns;
        int col = id - row * this.columns;
        // Uses a fixed 16-pixel cell, whatever tile size load set, but still takes the column
        // count from load.
        graphics.setClip(x, y, 16, 16);
        graphics.drawImage(this.image, x - (col << 4), y - (row << 4), anchor);
    }

    public void drawTile(Graphics graphics, int x, int y, int col, int row, int anchor) {
        // Clips to one tile and shifts the image so that tile lands at (x, y).
        graphics.setClip(x, y, this.tileWidth, this.tileHeight);
        graphics.drawImage(this.image, x - col * this.tileWidth, y - row * this.tileHeight, anchor);
    }

    /**
     * Draws the width×height part of the image starting at source (regionX, regionY).
     */
    public void drawRegion(Graphics graphics, int x, int y, int regionX, int regionY, int width, int height, int anchor) {
        graphics.setClip(x, y, width, height);
        graphics.drawImage(this.image, x - regionX, y - regionY, anchor);
    }
}
