/*
 * Holds one image built from packed resource data and draws the whole of it or a rectangular piece
 * of it. It clips the Graphics to the target rectangle and shifts the image so the wanted piece
 * lands inside the clip. loadImage must run first, since it sets the image and the frame grid that
 * the cell and frame methods read.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SpriteSheet2
{
  public Image image;
  private int frameWidth;
  private int frameHeight;
  private int columns;
  private int rows;
  
  public void loadImage(String filename, int width, int height)
  {
    try
    {
      byte[] data = MainApp.data.loadResource(filename, "img.dat");
      image = Image.createImage(data, 0, data.length);
      int imageWidth = image.getWidth();
      int imageHeight = image.getHeight();
      // -1 means the frame spans the whole image
      if (width == -1) {
        frameWidth = imageWidth;
      } else {
        frameWidth = width;
      }
      if (height == -1) {
        frameHeight = imageHeight;
      } else {
        frameHeight = height;
      }
      // Only whole frames count: a 64x32 image with 16x16 frames gives 4 columns and 2 rows.
      columns = (imageWidth / frameWidth);
      rows = (imageHeight / frameHeight);
    }
    catch (Exception e)
    {
      System.out.print("error load picture.");
    }
  }
  
  public void release()
  {
    image = null;
  }
  
  public void drawImage(Graphics g, int x, int y, int anchor)
  {
    // Resets the clip to the full screen, since the other draw methods leave a narrow clip behind.
    g.setClip(0, 0, GameData.SCREEN_SIZE[0], GameData.SCREEN_SIZE[1]);
    g.drawImage(image, x, y, anchor);
  }
  
  public void drawCell(Graphics g, int x, int y, int id, int anchor)
  {
    // Cell ids run row by row; with 4 columns, id 5 gives row 1, column 1.
    int rowIndex = id / columns;
    int colIndex = id - rowIndex * columns;
    drawFrame(g, x, y, colIndex, rowIndex, anchor);
  }
  
  // draws one 16x16 tile of the sheet
  public void drawTile(Graphics g, int x, int y, int id, int anchor)
  {
    int rowIndex = id / columns;
    int colIndex = id - rowIndex * columns;
    g.setClip(x, y, 16, 16);
    g.drawImage(image, x - (colIndex << 4), y - (rowIndex << 4), anchor);
  }
  
  public void drawFrame(Graphics g, int x, int y, int col, int row, int anchor)
  {
    g.setClip(x, y, frameWidth, frameHeight);
    g.drawImage(image, x - col * frameWidth, y - row * frameHeight, anchor);
  }
  
  public void drawClipped(Graphics g, int x, int y, int regionX, int regionY, int width, int height, int anchor)
  {
    g.setClip(x, y, width, height);
    g.drawImage(image, x - regionX, y - regionY, anchor);
  }
}
