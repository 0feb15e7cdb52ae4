import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The data files: both maps in res.dat, the images in img.dat and the three menu images. */
public class DataTest {
    @Test
    public void mapsAndImagesLoadAsTheGameLoadsThemWithTheSizesItCuts() throws Exception {
        // Image.createImage needs the emulator
        Driver.launch(true);
        GameData data = new GameData();
        Image[] images = new Image[GameData.RESOURCE_FILES.length];
        for (int i = 0; i < images.length; i++) {
            byte[] bytes = data.loadResource(GameData.RESOURCE_FILES[i], "img.dat");
            images[i] = Image.createImage(bytes, 0, bytes.length);
        }
        // the village is drawn with tile.png, the farm with tile2.png (GameScreen.loadMap)
        checkMap(data.loadResource("village.map", "res.dat"), 16, 16, images[0]);
        checkMap(data.loadResource("glebe.map", "res.dat"), 20, 20, images[1]);
        for (int i = 0; i < 2; i++)
            assertTrue(images[i].getWidth() % 16 == 0 && images[i].getHeight() % 16 == 0);
        // the farm's plots and crops use tile2 cells 3 to 19 (MapView.drawUnits)
        assertTrue(cells(images[1], 16, 16) >= 20);
        // walking frames 0 to 7 (Farmer)
        assertTrue(cells(images[2], 24, 32) >= 8);
        // the largest region Farmer.coords cuts from act.png ends at x 96 and y 204
        assertTrue(images[3].getWidth() >= 96 && images[3].getHeight() >= 204);
        // villagers are drawn whole as 24x32 sprites (MapSprite.draw)
        for (int i = 4; i < 7; i++) {
            assertEquals(24, images[i].getWidth());
            assertEquals(32, images[i].getHeight());
        }
        // IntroCanvas loads these by path; Image.createImage throws for a missing one
        Image.createImage("/NetEase_Logo.png");
        Image.createImage("/MainBack.png");
        Image.createImage("/MenuItem.png");
    }

    /** width byte, height byte, then width * height tiles whose low 7 bits are tileset cells */
    static void checkMap(byte[] map, int width, int height, Image tileset) {
        assertEquals(width, map[0]);
        assertEquals(height, map[1]);
        assertEquals(2 + width * height, map.length);
        for (int i = 2; i < map.length; i++)
            assertTrue((map[i] & 127) < cells(tileset, 16, 16));
    }

    static int cells(Image image, int width, int height) {
        return (image.getWidth() / width) * (image.getHeight() / height);
    }
}
