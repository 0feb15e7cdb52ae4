/*
 * Base for sprites placed on the map. baseX and baseY are map pixel positions, and frameOffsets
 * give a box relative to them. Screen placement adds the MapView offset. paint skips markers that
 * are hidden or fully off screen, and otherwise draws a shadow ellipse and then the sprite.
 */
import javax.microedition.lcdui.Graphics;

public class Marker {
    int index;
    boolean visible;
    boolean moving;
    boolean active;
    int baseX;
    int baseY;
    int width;
    int height;
    /**
     * The left, right, top and bottom edges of the box, measured from baseX and baseY and read by
     * the getters below. The defaults give x 8..16 and y 25..30.
     */
    int[] frameOffsets;
    int speed;
    public MainApp game;
    public GameData data;
    public CommandQueue world;
    SpriteSheet sprite;

    /**
     * Caches gameData and commands, so both must exist before any Marker is built.
     */
    public Marker() {
        frameOffsets = new int[4];
        game = MainApp.instance;
        data = MainApp.data;
        world = game.commands;
        frameOffsets[0] = 8;
        frameOffsets[1] = 16;
        frameOffsets[2] = 25;
        frameOffsets[3] = 30;
        speed = 6;
        moving = false;
        visible = true;
    }

    /**
     * width and height also drive the off-screen test in paint, so they must match the frame size.
     */
    public void setImage(String imagePath, int frameWidth, int frameHeight) {
        sprite = new SpriteSheet();
        sprite.load(imagePath, frameWidth, frameHeight);
        width = frameWidth;
        height = frameHeight;
    }

    public int getLeft() {
        return baseX + frameOffsets[0];
    }

    public int getRight() {
        return baseX + frameOffsets[1];
    }

    public int getTop() {
        return baseY + frameOffsets[2];
    }

    public int getBottom() {
        return baseY + frameOffsets[3];
    }

    /**
     * Map position plus the scroll offset, which clampOffset keeps at or below zero.
     */
    public int getScreenX() {
        return baseX + game.mapView.getOffsetX();
    }

    public int getScreenY() {
        return baseY + game.mapView.getOffsetY();
    }

    public void paint(Graphics g) {
        if (!visible)
            return;
        int screenX = getScreenX();
        int screenY = getScreenY();
        // Culling uses the full frame size, not the box in frameOffsets.
        if (screenX + width < 0 || screenX > GameData.SCREEN_SIZE[0] || screenY + height < 0 || screenY > GameData.SCREEN_SIZE[1])
            return;
        // shadow ellipse under the sprite
        g.setColor(6710886);
        // The clip is reset to the whole screen so that a clip left by earlier drawing cannot cut
        // off the shadow.
        g.setClip(0, 0, GameData.SCREEN_SIZE[0], GameData.SCREEN_SIZE[1]);
        // With the defaults, the shadow starts 4 px into the frame, is 16x7, and its top sits 3 px
        // above the box bottom at y 27.
        g.fillArc(screenX + (frameOffsets[1] - frameOffsets[0]) / 2, screenY + frameOffsets[3] - 3, 16, 7, 0, 360);
        sprite.drawAt(g, screenX, screenY, 20);
    }
}
