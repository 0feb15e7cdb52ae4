/*
 * Runs the start-up screens as a small state machine in screenState: state 1 shows a centred logo,
 * state 3 shows a four-item horizontal menu, and state 4 shows a scrolling help text. Each repaint
 * in state 1 advances the shared frame counter, and once it passes 10 the same paint switches to
 * the menu, stops mainApp's gameThread and clears that reference. keyPressed is the only place
 * that moves between menu and help or hands control back to mainApp, which starts a game or quits.
 * Images are loaded once in the constructor and dropped when a game is chosen.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class IntroCanvas extends FullCanvas implements Runnable {
    private final MainApp mainApp;
    private Image logoImage;
    private Image backgroundImage;
    private Image selectorImage;
    private int screenState;
    /**
     * Static, so it is shared by every instance; the constructor resets it to 0 so each new splash
     * counts from zero.
     */
    private static int frameCount;
    /**
     * Set once a start choice is made so repeated select presses call startGame only once; leaving
     * help clears it.
     */
    private volatile boolean selectionLocked = false;
    private static String[][] menuLabels = new String[][]{{"\u5f00", "\u59cb"}, {"\u7ee7", "\u7eed"}, {"\u5e2e", "\u52a9"}, {"\u9000", "\u51fa"}};
    private static String[] helpLines = new String[]{"            \u5927\u8bdd\u519c\u573a", " ", "    \u540d\u626c\u4e09\u754c\u7684\u900d\u9065\u751f,\u4ece", "\u5927\u8bdd\u897f\u6e38\u4e2d\u5f52\u6765,\u56de\u5230\u900d", "\u9065\u6751\u7ee7\u627f\u7236\u4e1a,\u62ff\u8d77\u4e86\u7236", "\u4eb2\u7559\u4e0b\u7684\u9504\u5934,\u8015\u5730,\u9493\u9c7c", "\u4eab\u53d7\u7530\u56ed\u4e4b\u4e50......", " ", "\u6309\u952e\u8bf4\u660e:", "\u79fb\u52a8:", "    \u65b9\u5411\u952e\u62162,4,6,8  ", "\u786e\u5b9a:", "    \u786e\u5b9a\u952e", "\u53d6\u6d88:", "    \u53f3\u529f\u80fd\u952e", "\u6e38\u620f\u83dc\u5355:", "    \u5de6\u529f\u80fd\u952e", "9\u952e:", "    \u519c\u5730\u4e2d\u66f4\u6362\u9053\u5177", "\u63d0\u793a:", "    \u5148\u9504\u5730,\u624d\u80fd\u64ad\u79cd", "    \u575a\u6301\u6d47\u6c34\u624d\u6709\u6536\u6210", "    \u6536\u5272\u540e\u81ea\u52a8\u589e\u52a0\u91d1\u94b1", " ", "* \u793a\u4f8b\u6e38\u620f *", " ", "\u66f4\u591a\u7cbe\u5f69\u8bf7\u8bbf\u95ee:", "http://portal.example", "http://mobile.example", " ", "\u5ba2\u670d\u7535\u8bdd:", "000-00000000", " ", "\u5ba2\u670dE-mail:", "support@ ", "service.example", " ", "\u8fd4\u56de"};
    /**
     * Index into menuLabels, kept in 0..3 by the wrapping in keyPressed.
     */
    private int selectedIndex = 1;
    /**
     * Read once when the object is built; paint uses these for the full-screen fill.
     */
    int screenWidth = this.getWidth();
    int screenHeight = this.getHeight();
    /**
     * First help line shown; kept between 0 and helpLines.length - 8 so the eight-line window
     * never runs past the array.
     */
    private int scrollOffset = 0;

    /**
     * state is the starting screenState. Only state 1 loads the logo.
     */
    IntroCanvas(MainApp mainApp, int state) {
        this.mainApp = mainApp;
        this.screenState = state;
        frameCount = 0;
        this.selectionLocked = false;
        // Entering straight at the menu drops mainApp's game canvas and asks for garbage
        // collection before more images are loaded.
        if (state == 3) {
            mainApp.gameCanvas = null;
            System.gc();
        }
        // In any other state logoImage stays null and is never drawn.
        if (1 == state) {
            this.logoImage = IntroCanvas.loadImage("/NetEase_Logo.png");
        }
        this.backgroundImage = IntroCanvas.loadImage("/MainBack.png");
        this.selectorImage = IntroCanvas.loadImage("/MenuItem.png");
    }

    public void run() {
        this.repaint();
    }

    public void paint(Graphics graphics) {
        // The whole screen is cleared on every paint, so each state redraws everything it shows.
        graphics.setColor(16777164);
        graphics.setFont(Font.getFont(0, 0, 8));
        graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
        graphics.setColor(0);
        if (1 == this.screenState) {
            graphics.drawImage(this.logoImage, this.screenWidth / 2, this.screenHeight / 2, 3);
            ++frameCount;
            // The check runs after the increment, so the logo stays up for ten paints and the
            // eleventh switches to the menu.
            if (frameCount > 10) {
                frameCount = 0;
                this.screenState = 3;
                this.logoImage = null;
                this.mainApp.gameThread.requestStop();
                this.mainApp.gameThread = null;
                // Draws the menu in this same paint so no blank frame appears between logo and
                // menu.
                this.drawMenu(graphics);
            }
        } else if (3 == this.screenState) {
            this.drawMenu(graphics);
        } else if (4 == this.screenState) {
            graphics.setColor(16777164);
            graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
            graphics.setColor(0);
            this.drawHelp(graphics);
        }
    }

    public void keyPressed(int keyCode) {
        if (this.screenState == 3) {
            if (keyCode == -3) {
                // Wraps left: from 0 the selection goes to 3; otherwise it moves down by one.
                this.selectedIndex = this.selectedIndex == 0 ? 3 : --this.selectedIndex;
                this.repaint();
            } else if (keyCode == -4) {
                // Wraps right: from 3 the selection goes back to 0.
                this.selectedIndex = this.selectedIndex == 3 ? 0 : ++this.selectedIndex;
                this.repaint();
            } else if (keyCode == -6 || keyCode == 53 || keyCode == -5) {
                if (this.selectedIndex == 0) {
                    // The menu images are released before the game starts; the menu cannot be
                    // drawn again by this instance without them.
                    this.backgroundImage = null;
                    this.selectorImage = null;
                    if (!this.selectionLocked) {
                        this.selectionLocked = true;
                        this.mainApp.startGame(0);
                    }
                    this.selectionLocked = true;
                } else if (this.selectedIndex == 1) {
                    this.backgroundImage = null;
                    this.selectorImage = null;
                    if (!this.selectionLocked) {
                        this.selectionLocked = true;
                        this.mainApp.startGame(1);
                    }
                    this.selectionLocked = true;
                } else if (this.selectedIndex == 2) {
                    this.screenState = 4;
                    this.repaint();
                } else if (this.selectedIndex == 3) {
                    this.mainApp.quit();
                }
            }
        } else if (this.screenState == 4) {
            if (keyCode == -1) {
                if (this.scrollOffset > 0) {
                    --this.scrollOffset;
                }
            } else if (keyCode == -2) {
                if (this.scrollOffset < helpLines.length - 8) {
                    ++this.scrollOffset;
                }
            } else if (keyCode == -6 || keyCode == -7 || keyCode == 53) {
                this.scrollOffset = 0;
                this.screenState = 3;
                // Unlocks selection so a start choice made after visiting help is honoured.
                this.selectionLocked = false;
            }
            // Repaints after any key in help, even an ignored one.
            this.repaint();
        }
    }

    static Image loadImage(String path) {
        Image image = null;
        try {
            image = Image.createImage(path);
        } catch (IOException e) {
            // a missing image is returned as null
        }
        return image;
    }

    public void drawMenu(Graphics graphics) {
        int width = this.getWidth();
        int height = this.getHeight();
        // Anchor 3 centres the background on the screen.
        graphics.drawImage(this.backgroundImage, width / 2, height / 2, 3);
        graphics.setColor(6684672);
        for (int i = 0; i < 4; ++i) {
            if (i == this.selectedIndex) continue;
            // Each label is two characters drawn one above the other in a 20-pixel-wide column;
            // for item 2 the column starts at x = 48.
            graphics.drawString(menuLabels[i][0], 8 + i * 20, 98, 4 | 0x20);
            graphics.drawString(menuLabels[i][1], 8 + i * 20, 110, 4 | 0x20);
        }
        // The selector is centred at x = 13 + 20 × index, and the selected label is drawn after
        // it, 10 pixels higher, so its text lies on top of the selector.
        graphics.drawImage(this.selectorImage, 13 + this.selectedIndex * 20, 93, 3);
        graphics.drawString(menuLabels[this.selectedIndex][0], 8 + this.selectedIndex * 20, 88, 4 | 0x20);
        graphics.drawString(menuLabels[this.selectedIndex][1], 8 + this.selectedIndex * 20, 100, 4 | 0x20);
    }

    private void drawHelp(Graphics graphics) {
        int first = this.scrollOffset;
        // Draws exactly eight lines spaced 15 pixels apart, with the text bottoms running from y =
        // 15 to y = 120.
        for (int i = first; i < 8 + first; ++i) {
            graphics.drawString(helpLines[i], 0, 15 + (i - first) * 15, 4 | 0x20);
        }
    }
}
