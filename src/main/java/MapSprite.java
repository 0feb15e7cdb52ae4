import javax.microedition.lcdui.Graphics;

/**
 * A drawable map object with a world position and a collision box, both in pixels.
 */
public class MapSprite {
   int spriteId;
   boolean visible;
   boolean interactPending;
   boolean moving;
   int spriteX;
   int spriteY;
   int spriteWidth;
   int spriteHeight;
   int[] offsets;
   int animationDelay;
   public MainApp app;
   public GameData gameData;
   public CommandQueue popups;
   SpriteSheet2 sprite;

public MapSprite() {
      this.offsets = new int[4];
      this.app = MainApp.instance;
      this.gameData = MainApp.data;
      this.popups = this.app.input;
      // The collision box relative to the sprite's top-left: x 8..16, y 25..30. Inside the 24x32
      // frames loaded by addSprite, this is a small box at the feet.
      this.offsets[0] = 8;
      this.offsets[1] = 16;
      this.offsets[2] = 25;
      this.offsets[3] = 30;
      this.animationDelay = 6;
      this.interactPending = false;
      this.visible = true;
   }

public void setSprite(String name, int width, int height) {
      this.sprite = new SpriteSheet2();
      this.sprite.loadImage(name, width, height);
      this.spriteWidth = width;
      this.spriteHeight = height;
   }

public int getMinX() {
      return this.spriteX + this.offsets[0];
   }

public int getMaxX() {
      return this.spriteX + this.offsets[1];
   }

public int getMinY() {
      return this.spriteY + this.offsets[2];
   }

public int getMaxY() {
      return this.spriteY + this.offsets[3];
   }

public int getScreenX() {
      // The scroll offset is not positive, so this turns a world position into a screen position.
      return this.spriteX + this.app.world.getScrollX();
   }

public int getScreenY() {
      return this.spriteY + this.app.world.getScrollY();
   }

public void draw(Graphics g) {
      if (this.visible) {
         int screenX = this.getScreenX();
         int screenY = this.getScreenY();
         // Skips drawing unless some part of the frame overlaps the view.
         if (screenX + this.spriteWidth >= 0 && screenX <= GameData.screenCenter[0] && screenY + this.spriteHeight >= 0 && screenY <= GameData.screenCenter[1]) {
            g.setColor(6710886);
            // The clip is reset every time, so a clip left by earlier drawing cannot cut off the
            // sprite.
            g.setClip(0, 0, GameData.screenCenter[0], GameData.screenCenter[1]);
            // shadow under the sprite
            g.fillArc(screenX + (this.offsets[1] - this.offsets[0]) / 2, screenY + this.offsets[3] - 3, 16, 7, 0, 360);
            // The shadow is filled first so the sprite covers it. Anchor 20 is TOP | LEFT.
            this.sprite.drawImage(g, screenX, screenY, 20);
         }

      }
   }
}
