import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteSheet {
    public Image image;
    private int tileWidth;
    private int tileHeight;
    private int columns;
    private int rows;

    /**
     * A size of -1 means the whole image width or height. Any failure is only printed, so image
     * may stay null.
     */
    public void load(String string, int n, int n2) {
        try {
            byte[] byArray = MainApp.data.loadResource(string, "img.dat");
            this.image = Image.createImage(byArray, 0, byArray.length);
            int n3 = this.image.getWidth();
            int n4 = this.image.getHeight();
            if (n == -1) {
                this.tileWidth = n3;
            } else {
                this.tileWidth = n;
            }
            if (n2 == -1) {
                this.tileHeight = n4;
            } else {
                this.tileHeight = n2;
            }
            // A tile size of 0 throws here and ends in the catch.
            this.columns = n3 / this.tileWidth;
            this.rows = n4 / this.tileHeight;
        } catch (Exception exception) {
            System.out.print("error load picture.");
        }
    }

    public void release() {
        this.image = null;
    }

    public void drawAt(Graphics graphics, int n, int n2, int n3) {
        // Restores a full-screen clip, since the other draw methods leave it narrowed.
        graphics.setClip(0, 0, GameData.SCREEN_SIZE[0], GameData.SCREEN_SIZE[1]);
        graphics.drawImage(this.image, n, n2, n3);
    }

    public void drawFrame(Graphics graphics, int n, int n2, int n3, int n4) {
        // Row-major index. With 4 columns, index 6 is column 2, row 1.
        int n5 = n3 / this.columns;
        this.drawTile(graphics, n, n2, n3 - n5 * this.columns, n5, n4);
    }

    public void drawCell(Graphics graphics, int n, int n2, int n3, int n4) {
        int n5 = n3 / this.columns;
        int n6 = n3 - n5 * this.columns;
        // Always uses 16x16 cells (shift by 4 = ×16), whatever tileWidth is. Only the column count
        // comes from load.
        graphics.setClip(n, n2, 16, 16);
        graphics.drawImage(this.image, n - (n6 << 4), n2 - (n5 << 4), n4);
    }

    public void drawTile(Graphics graphics, int n, int n2, int n3, int n4, int n5) {
        // Clips to one tile and shifts the image so that tile lands at (n, n2).
        graphics.setClip(n, n2, this.tileWidth, this.tileHeight);
        graphics.drawImage(this.image, n - n3 * this.tileWidth, n2 - n4 * this.tileHeight, n5);
    }

    /**
     * Draws the n5×n6 part of the image starting at source (n3, n4).
     */
    public void drawRegion(Graphics graphics, int n, int n2, int n3, int n4, int n5, int n6, int n7) {
        graphics.setClip(n, n2, n5, n6);
        graphics.drawImage(this.image, n - n3, n2 - n4, n7);
    }
}
