/*
 * Holds one map sprite: world x and y, a collision box set by offsets, a visible flag and a sprite
 * sheet drawn with an oval shadow, but only when it overlaps the screen. Each sprite takes the
 * app, game data and command queue from MainApp when it is built, so it should be created after
 * those are set.
 */
import javax.microedition.lcdui.Graphics;

public class MapSprite {
   int spriteId;
   boolean visible;
   boolean active;
   boolean animating;
   int x;
   int y;
   int width;
   int height;
   /**
    * Box edges relative to x and y: [0] left, [1] right, [2] top, [3] bottom; the defaults give an
    * 8 by 5 box near the bottom of a 24 by 32 frame.
    */
   int[] offsets;
   int stepSize;
   public MainApp app;
   public GameData gameData;
   public CommandQueue commands;
   SpriteSheet2 sprite;

public MapSprite() {
      this.offsets = new int[4];
      this.app = MainApp.instance;
      this.gameData = MainApp.data;
      this.commands = this.app.commands;
      this.offsets[0] = 8;
      this.offsets[1] = 16;
      this.offsets[2] = 25;
      this.offsets[3] = 30;
      this.stepSize = 6;
      this.active = false;
      this.visible = true;
   }

public void setSprite(String name, int width, int height) {
      this.sprite = new SpriteSheet2();
      this.sprite.loadImage(name, width, height);
      this.width = width;
      this.height = height;
   }

public int getMinX() {
      // With x = 40 and the default offsets, getMinX gives 48 and getMaxX gives 56.
      return this.x + this.offsets[0];
   }

public int getMaxX() {
      return this.x + this.offsets[1];
   }

public int getMinY() {
      return this.y + this.offsets[2];
   }

public int getMaxY() {
      return this.y + this.offsets[3];
   }

public int getScreenX() {
      // Screen position is the world position plus the map view's scroll offset.
      return this.x + this.app.mapView.getOffsetX();
   }

public int getScreenY() {
      return this.y + this.app.mapView.getOffsetY();
   }

public void draw(Graphics g) {
      if (this.visible) {
         int screenX = this.getScreenX();
         int screenY = this.getScreenY();
         // Skips drawing when the frame lies wholly off screen; the test uses the width and height
         // set by setSprite.
         if (screenX + this.width >= 0 && screenX <= GameData.SCREEN_SIZE[0] && screenY + this.height >= 0 && screenY <= GameData.SCREEN_SIZE[1]) {
            g.setColor(6710886);
            g.setClip(0, 0, GameData.SCREEN_SIZE[0], GameData.SCREEN_SIZE[1]);
            // shadow under the sprite
            g.fillArc(screenX + (this.offsets[1] - this.offsets[0]) / 2, screenY + this.offsets[3] - 3, 16, 7, 0, 360);
            this.sprite.drawImage(g, screenX, screenY, 20);
         }

      }
   }
}
