/*
 * Full-screen canvas that shows a splash image, then the main menu, then optionally a scrolling
 * help text. The state field chooses both what paint draws and how keyPressed reacts. run only
 * requests a repaint, and the splash advances one step per paint, so leaving the splash depends on
 * repeated repaints. From the menu, the confirm keys hand control back to the app to start a game,
 * open help or quit.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class StartMenuCanvas
   extends FullCanvas
   implements Runnable
{
  private final MainApp app;
  private Image splashImage;
  private Image backgroundImage;
  private Image menuItemImage;
  private int state;
  /**
   * Set once a game start is requested, so further confirm presses do not call startGame again; it
   * is cleared in the constructor and when leaving help.
   */
  private volatile boolean actionPending = false;
  
  public void run()
  {
    repaint();
  }
  
  static final int SPLASH_SCREEN = 1;
  static final int MAIN_MENU = 3;
  static final int HELP_SCREEN = 4;
  
  StartMenuCanvas(MainApp mainApp, int menuState)
  {
    app = mainApp;
    state = menuState;
    // Entering the menu drops the app's game canvas and requests garbage collection before the
    // menu images are loaded.
    if (state == MAIN_MENU) {
      app.gameCanvas = null;

      System.gc();
    }
    splashTimer = 0;
    actionPending = false;
    if (state == SPLASH_SCREEN) {
      splashImage = loadImage("/NetEase_Logo.png");
    }
    backgroundImage = loadImage("/MainBack.png");
    menuItemImage = loadImage("/MenuItem.png");
  }
  
  private static String[] menuItems = {"开始游戏", "继续游戏", "帮助关于", "退出游戏" };
  private static String[] helpLines = {"            大话农场", " ", "    名扬三界的逍遥生,从",
    "大话西游中归来,回到逍", "遥村继承父业,拿起了父", "亲留下的锄头,耕地,钓鱼", "享受田园之乐......", " ",
    "按键说明:", "移动:", "    方向键或2,4,6,8  ", "确定:", "    确定键", "取消:", "    右功能键", "游戏菜单:",
    "    左功能键", "9键:", "    农地中更换道具", "提示:", "    先锄地,才能播种", "    坚持浇水才有收成", "    收割后自动增加金钱", " ",
    "* 掌上游戏盒 *", " ", "更多精彩请访问:", "http://games.example", " ", "客服电话:", "000-00000000", " ", "客服E-mail:",
    "support@ ", "service.example", " ", "返回" };
  
  private int selectedIndex = 1;
  private static int splashTimer;
  int width = getWidth();
  int height = getHeight();
  
  public void paint(Graphics g)
  {
    g.setColor(16777164);
    g.setFont(Font.getFont(0, 0, 8));
    g.fillRect(0, 0, width, height);
    g.setColor(0);
    if (SPLASH_SCREEN == state)
    {
      g.drawImage(splashImage, width / 2, height / 2, 3);
      splashTimer += 1;
      // after a few frames the splash gives way to the main menu
      if (splashTimer > 10)
      {
        splashTimer = 0;
        state = MAIN_MENU;
        splashImage = null;
        app.gameThread.requestStop();
        app.gameThread = null;
        drawMenu(g);
      }
    }
    else if (MAIN_MENU == state)
    {
      drawMenu(g);
    }
    else if (HELP_SCREEN == state)
    {
      g.setColor(16777164);
      g.fillRect(0, 0, width, height);
      g.setColor(0);
      drawHelp(g);
    }
  }
  
  public void keyPressed(int keyCode)
  {
    int key = getGameAction(keyCode);
    if (MAIN_MENU == state)
    {
      // Game action 1 is Canvas.UP and 6 is Canvas.DOWN; the selection wraps, so up from 0 goes to
      // 3 and down from 3 goes to 0.
      if (key == 1)
      {
        if (selectedIndex == 0) {
          selectedIndex = 3;
        } else {
          selectedIndex -= 1;
        }
        repaint();
      }
      else if (key == 6)
      {
        if (selectedIndex == 3) {
          selectedIndex = 0;
        } else {
          selectedIndex += 1;
        }
        repaint();
      }
      else if ((keyCode == -6) || (keyCode == 53) || (keyCode == -5)) {
        // Indexes 0 and 1 release the menu images and call startGame with 0 or 1; index 2 opens
        // help and index 3 quits.
        if (selectedIndex == 0)
        {
          backgroundImage = null;
          menuItemImage = null;
          if (!actionPending)
          {
            actionPending = true;
            app.startGame(0);
          }
          actionPending = true;
        }
        else
        {
          if (selectedIndex == 1)
          {
            backgroundImage = null;
            menuItemImage = null;
            if (!actionPending)
            {
              actionPending = true;
              app.startGame(1);
            }
            actionPending = true;
            return;
          }
          if (selectedIndex == 2)
          {
            state = 4;
            repaint();
          }
          else if (selectedIndex == 3)
          {
            app.quit();
          }
        }
      }
    }
    else if (HELP_SCREEN == state)
    {
      if (keyCode == -1)
      {
        if (scrollOffset > 0)
        {
          scrollOffset -= 1;
        }
      }
      else if (keyCode == -2)
      {
        // Keeps eight lines visible: helpLines has 37 entries, so the offset stops at 29 and
        // drawHelp reads at most indexes 29 to 36.
        if (scrollOffset < helpLines.length - 8)
        {
          scrollOffset += 1;
        }
      }
      else if ((keyCode == -6) || (keyCode == -7) || (keyCode == 53))
      {
        scrollOffset = 0;
        state = MAIN_MENU;
        actionPending = false;
      }
      repaint();
    }
  }
  
  /**
   * Returns null when the resource cannot be read, which leaves the caller's field null.
   */
  static Image loadImage(String imageName)
  {
    Image newImage = null;
    try
    {
      newImage = Image.createImage(imageName);
    }
    catch (IOException e) {}
    return newImage;
  }
  
  public void drawMenu(Graphics g)
  {
    g.setClip(0, 0, getWidth(), getHeight());
    g.drawImage(backgroundImage, 0, 0, 20);
    // Items sit 19 pixels apart starting at y 55, with anchor 20 meaning TOP|LEFT. The selected
    // item is drawn in red (0xFF0000) with the marker image at x 25; for example, index 2 lands at
    // y 93.
    for (int i = 0; i < 4; i++) {
      if (i != selectedIndex)
      {
        g.setColor(0);
        g.drawString(menuItems[i], 40, 55 + i * 19, 20);
      }
      else
      {
        g.setColor(16711680);
        g.drawString(menuItems[i], 40, 55 + i * 19, 20);
      }
    }
    g.drawImage(menuItemImage, 25, 55 + selectedIndex * 19, 20);
  }
  
  private int scrollOffset = 0;
  
  // shows eight help lines starting at the scroll offset
  private void drawHelp(Graphics g)
  {
    int start = scrollOffset;
    for (int i = start; i < start + 8; i++) {
      // Anchor LEFT|BOTTOM with a 15-pixel step puts the line bottoms at y 15 through 120.
      g.drawString(helpLines[i], 0, 15 + (i - start) * 15, 4 | 0x20);
    }
  }
}
