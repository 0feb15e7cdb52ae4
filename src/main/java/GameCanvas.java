/*
 * Runs the in-game screen: it turns key presses into player moves, tool actions and menu choices,
 * and draws the map, the sprites sorted by depth, the date and money line, and the pause and menu
 * overlays. Each call to run is one tick: repaint, then world update, then a command-queue flush,
 * then the clock. Player input and world updates act only while the shared command queue is empty
 * and ready is set. loadMap must run before the map is drawn, because it loads the tiles, places
 * the player among the entities and rebuilds drawOrder. nextDay advances the calendar and crop
 * growth, and exitGame tears the whole session down.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// 游戏主画布：地图、角色、时间推进与游戏内菜单。
public class GameCanvas extends FullCanvas implements Runnable {
   private MainApp app = MainApp.instance;
   private GameData gameData;
   private MapView mapRenderer;
   private Farmer player;
   private CommandQueue commands;
   /**
    * A permutation of positions in entities, kept sorted by baseY so that paint draws entities
    * higher on the screen first; it is null whenever entities is empty.
    */
   int[] drawOrder;
   Vector entities;
   /**
    * Time counted toward the next time slot; resumeTimer resets lastTick so time spent paused or
    * in menus is not counted.
    */
   long elapsedMillis;
   long lastTick;
   boolean timerActive;
   boolean ready;
   /**
    * When set, paint covers the map with black; nextDay clears it.
    */
   boolean blackout;
   boolean menuOpen;
   boolean pauseOpen;
   int menuIndex;
   /**
    * Direction code read by the player on handleInput: right is 1, left 2, up 3, down 4.
    */
   int moveDir;
   /**
    * Set only by exitGame; both key handlers return at once so no input touches the references
    * that exitGame has set to null.
    */
   boolean exiting;

   public GameCanvas() {
      this.gameData = MainApp.data;
      this.mapRenderer = this.app.mapView;
      this.player = this.app.player;
      this.commands = this.app.commands;
      this.entities = new Vector();
   }

   // 方向键松开时停止移动。
   protected void keyReleased(int key) {
      if (this.exiting) {
         return;
      }

      // Game actions 1, 2, 5 and 6 are up, left, right and down in MIDP, so releasing any
      // direction stops the walk; fire and other keys are ignored.
      int action = this.getGameAction(key);
      switch(action) {
      case 1:
      case 2:
      case 5:
      case 6:
         this.player.setMoving(false);
      default:
      }
   }

   protected void keyPressed(int key) {
      if (this.exiting) return;
      int gameAction = this.getGameAction(key);
      // Checks run in priority order: pause first, then the menu, then the popup overlay.
      // Normal play keys only work when no popup is queued and ready is set.
      if (this.pauseOpen) {
         // While paused, every key except -7 is swallowed; -7 unpauses and restarts the clock.
         if (key == -7) {
            this.pauseOpen = false;
            this.resumeTimer();
         }

         return;
      }

      if (this.menuOpen) {
         if (key == -7) {
            this.resumeTimer();
            this.menuOpen = false;
         } else if (gameAction == 1) {
            // Adding 5 - 1 before the modulo keeps the index non-negative, so pressing up at item
            // 0 gives (0 + 4) % 5 = 4 and wraps to the last item.
            this.menuIndex = (this.menuIndex + 5 - 1) % 5;
         } else if (gameAction == 6) {
            this.menuIndex = (this.menuIndex + 1) % 5;
         } else if (gameAction == 8 || key == -6) {
            // Items 0 to 2 open the shared list screen as type 4 (character info), 8 (tool choice)
            // and 3 (goods list).
            if (this.menuIndex == 0) {
               this.openMenu(4);
            } else if (this.menuIndex == 1) {
               this.openMenu(8);
            } else if (this.menuIndex == 2) {
               this.openMenu(3);
            } else if (this.menuIndex == 3) {
               // The player's coordinates are copied into positions before saving, so the save
               // includes where the player stands.
               this.gameData.positions[0] = this.player.x;
               this.gameData.positions[1] = this.player.y;

               try {
                  new SaveStore().saveGame();
                  System.gc();
                  this.commands.enqueue(1, 0, 10, 0, "成功保存", null, null);
               } catch (Exception e) {
               }

               this.resumeTimer();
            } else if (this.menuIndex == 4) {
               this.menuOpen = false;
               this.exitGame();
               return;
            }
         }
      } else {
         // An open popup takes every key until it closes.
         if (this.app.popup.visible) {
            this.app.popup.handleKey(key);
            return;
         }

         // While an action of type 3 is running, fire or any direction ends it at once and hands
         // control back to normal play.
         if (this.player.busy && this.player.actionType == 3 && (gameAction == 8 || gameAction == 1 || gameAction == 6 || gameAction == 2 || gameAction == 5)) {
            this.player.updateFrame();
            this.player.busy = false;
            this.ready = true;
            return;
         }

         // Play keys do nothing while commands are still queued, such as a scripted message, or
         // before loading finishes.
         if (this.commands.isEmpty() && this.ready) {
            if (gameAction == 8 && this.gameData.mapName.equals("glebe.map") && !this.player.busy) {
               // 动作 3 只在面朝方向 3、且脚下一格的地块类型为 1 时执行
               if (this.gameData.bagSlots[0] == 3) {
                  if (this.player.animDir != 3) {
                     return;
                  }

                  // The target is the tile one row below the centre of the bottom of the player's
                  // box. For example, x 40 with offsets 4 and 20 gives 40 + 4 + 8 = 52, which is
                  // column 3; y 30 with offsets[3] 28 gives 58 / 16 = 3, plus 1 is row 4.
                  int targetX = this.player.x + this.player.offsets[0] + (this.player.offsets[1] - this.player.offsets[0]) / 2;
                  int targetY = this.player.y + this.player.offsets[3];
                  targetX /= 16;
                  targetY /= 16;
                  ++targetY;
                  // Only the low seven bits of a map cell hold the tile type.
                  if ((this.mapRenderer.tiles[targetY * this.mapRenderer.mapWidth + targetX] & 127) != 1) {
                     return;
                  }
               }

               // The action starts from frame 0, and ready stays false until the action ends,
               // which blocks movement and the menus.
               this.player.frameTimer = 2;
               this.player.animFrameIndex = 0;
               this.ready = false;
               this.player.busy = true;
               this.player.startAction(this.gameData.bagSlots[0]);
               return;
            }

            // Key code 57 is the 9 key, and it shifts the player's queue only on glebe.map.
            if (key == 57 && this.gameData.mapName.equals("glebe.map")) {
               this.player.shiftQueue(false);
            }

            if (gameAction == 5) {
               this.moveDir = 1;
               this.player.handleInput();
            } else if (gameAction == 2) {
               this.moveDir = 2;
               this.player.handleInput();
            } else if (gameAction == 1) {
               this.moveDir = 3;
               this.player.handleInput();
            } else if (gameAction == 6) {
               this.moveDir = 4;
               this.player.handleInput();
            }

            // Opening the menu or pausing stops the clock; the matching close paths call
            // resumeTimer.
            if (key == -6) {
               this.menuOpen = true;
               this.timerActive = false;
               this.menuIndex = 0;
            } else if (key == -7) {
               this.pauseOpen = true;
               this.timerActive = false;
            }

            return;
         }

         return;
      }

      return;
   }

   // 绘图：瓦片、单位（玩家和精灵）、顶部日期、菜单面板。
   public void paint(Graphics g) {
      try {
         g.setFont(Font.getFont(0, 0, 8));
         // Nothing is drawn from the map until a tile image is loaded, but the blackout, popup and
         // overlays below are still drawn.
         if (this.mapRenderer.tileDrawer.image != null) {
            this.mapRenderer.drawTiles(g);
            if (this.gameData.mapName.equals("glebe.map")) {
               this.mapRenderer.drawUnits(g);
               // Restores a full-screen clip, since the map drawing calls before this may have
               // narrowed it.
               g.setClip(0, 0, GameData.SCREEN_SIZE[0], GameData.SCREEN_SIZE[1]);
               // Slots below 4 show a tool name in a small box. Any other value shows the item
               // name from itemTable without its last two characters, in a wider box.
               if (this.gameData.bagSlots[0] < 4) {
                  g.setColor(10040064);
                  g.drawRect(108, 108, 15, 15);
                  g.setColor(16763757);
                  g.fillRect(109, 109, 14, 14);
                  g.setColor(10040064);
                  g.drawString(this.gameData.toolNames[this.gameData.bagSlots[0]], 110, 110, 20);
               } else {
                  g.setColor(10040064);
                  g.drawRect(90, 108, 37, 15);
                  g.setColor(16763757);
                  g.fillRect(91, 109, 36, 14);
                  g.setColor(10040064);
                  String cropName = this.gameData.itemTable[this.gameData.bagSlots[0]][0];
                  int nameX = 92;
                  // A name that is two characters after trimming starts at x 99 instead of 92. For
                  // example, a four-character entry draws its first two characters at 99.
                  if (cropName.length() - 2 == 2) {
                     nameX = 99;
                  }

                  g.drawString(cropName.substring(0, cropName.length() - 2), nameX, 110, 20);
               }
            }

            // The sort runs on every frame, because baseY values change as entities move.
            this.sortEntities();
            int count = this.entities.size();
            if (this.drawOrder != null) {
               for(int i = 0; i < count; ++i) {
                  ((Marker)this.entities.elementAt(this.drawOrder[i])).paint(g);
               }
            }

            // Shows season, day and time-slot names indexed by yearInfo entries 1, 2 and 3.
            String topLine = this.gameData.seasonNames[this.gameData.yearInfo[1]] + " " + this.gameData.yearInfo[2] + "日  " + this.gameData.zodiacNames[this.gameData.yearInfo[3]];
            g.setClip(0, 0, GameData.SCREEN_SIZE[0], GameData.SCREEN_SIZE[1]);
            this.drawShadowText(g, topLine, 70, 5, 0, 16777215, 20);
            this.drawShadowText(g, this.gameData.money + "两", 5, 5, 0, 16777215, 20);
         }

         if (this.blackout) {
            g.setColor(0);
            g.fillRect(0, 0, GameData.SCREEN_SIZE[0], GameData.SCREEN_SIZE[1]);
         }

         this.app.popup.paintScreen(g);
         if (this.pauseOpen) {
            g.setClip(0, 0, GameData.SCREEN_SIZE[0], GameData.SCREEN_SIZE[1]);
            g.setColor(16777215);
            g.drawRect(43, 50, 41, 21);
            g.setColor(0);
            g.fillRect(44, 51, 40, 20);
            g.setColor(16777215);
            g.drawString("暂停", 52, 55, 20);
         }

         if (this.menuOpen) {
            g.setClip(0, 0, GameData.SCREEN_SIZE[0], GameData.SCREEN_SIZE[1]);
            g.setColor(10040064);
            g.drawRect(0, 28, 60, 98);
            g.setColor(16763757);
            g.fillRect(1, 29, 59, 97);
            // Each menu row is 19 pixels tall, starting at y 30, so item 2 is highlighted from y
            // 68.
            int selectionY = 30 + this.menuIndex * 19;
            g.setColor(16777215);
            g.fillRect(1, selectionY, 59, 19);
            g.setColor(10040064);
            g.drawString("查看状态", 6, 32, 20);
            g.drawString("更改道具", 6, 52, 20);
            g.drawString("货物列表", 6, 72, 20);
            g.drawString("保存游戏", 6, 92, 20);
            g.drawString("退出游戏", 6, 112, 20);
         }
      } catch (Exception e) {
      }
   }

   // 带阴影的文字：先画偏移阴影再画正文。
   void drawShadowText(Graphics g, String text, int x, int y, int textRgb, int shadowRgb, int anchor) {
      // The shadow is drawn first, one pixel down and right, so the text covers it.
      g.setColor(shadowRgb);
      g.drawString(text, x + 1, y + 1, anchor);
      g.setColor(textRgb);
      g.drawString(text, x, y, anchor);
   }

   public void run() {
      this.repaint();
      this.updateWorld();
      this.commands.flush();
      // 每 12 秒推进一个时段
      if (this.timerActive) {
         long now = new Date().getTime();
         this.elapsedMillis += now - this.lastTick;
         this.lastTick = now;
         if (this.elapsedMillis >= 12000L) {
            ++this.gameData.yearInfo[3];
            this.elapsedMillis = 0L;
            if (this.gameData.yearInfo[3] >= 10) {
               this.app.commands.enqueue(20, 0, 0, 0, null, null, null);
            }
         }
      }
   }

   public void goToSleep() {
      this.player.setMoving(false);
      this.player.busy = false;
      // The unsigned shift makes the random value non-negative, so the remainder is always 0, 1 or
      // 2 and picks one of three sleep lines.
      int choice = (this.gameData.random.nextInt() >>> 1) % 3;
      if (choice == 0) {
         this.commands.enqueue(1, 0, 10, 0, "累了，睡上一觉", null, null);
      } else if (choice == 1) {
         this.commands.enqueue(1, 0, 10, 0, "夜了，休息一下吧", null, null);
      } else {
         this.commands.enqueue(1, 0, 10, 0, "腰都酸了，倒下就睡", null, null);
      }

      // Commands 24 and 10 are queued after the message, so they run once it has been handled.
      this.commands.enqueue(24, 0, 0, 0, null, null, null);
      this.commands.enqueue(10, 10, 0, 0, null, null, null);
   }

   public void resumeTimer() {
      this.timerActive = true;
      this.lastTick = (new Date()).getTime();
   }

   private void updateWorld() {
      // World updates wait until the command queue is empty, so scripted sequences run without
      // player interference.
      if (this.commands.isEmpty()) {
         if (this.ready) {
            this.player.handleInput();
            if (this.player.active) {
               this.player.interactNearby();
            }

            this.player.triggerDialog();
         }

         // A running action is stepped on each tick while the queue is empty, even when ready is
         // false.
         if (this.player.busy) {
            this.player.startAction(this.gameData.bagSlots[0]);
         }
      }
   }

   /**
    * Looks up the entity by modelIndex; unknown indices are ignored.
    */
   void setEntityPosition(int modelIndex, int x, int y) {
      int pos = this.findEntityIndex(modelIndex);
      if (pos != -1) {
         Marker info = (Marker)this.entities.elementAt(pos);
         info.baseX = x;
         info.baseY = y;
      }

   }

   void addEntity(int modelIndex) {
      // A modelIndex that is already present is not added again. After each add, drawOrder is
      // reset to the identity order, and the next paint sorts it again.
      if (this.findEntityIndex(modelIndex) == -1) {
         Marker entity = new Marker();
         entity.setImage(GameData.RESOURCE_FILES[modelIndex], 24, 32);
         entity.index = modelIndex;
         this.entities.addElement(entity);
         int size = this.entities.size();
         this.drawOrder = null;
         this.drawOrder = new int[size];

         for(int i = 0; i < size; ++i) {
            this.drawOrder[i] = i;
         }

      }
   }

   void setEntityVisible(int modelIndex, int mode) {
      int pos = this.findEntityIndex(modelIndex);
      if (pos != -1) {
         Marker info = (Marker)this.entities.elementAt(pos);
         if (mode == 1) {
            info.visible = true;
         } else {
            info.visible = false;
         }
      }

   }

   /**
    * Scans through drawOrder but returns the entity's position in the entities Vector, not its
    * place in the draw order, so callers can pass the result to elementAt. If entities is not
    * empty, drawOrder must be too.
    */
   int findEntityIndex(int modelIndex) {
      int size = this.entities.size();
      int i = 0;

      while(true) {
         if (i < size) {
            if (((Marker)this.entities.elementAt(this.drawOrder[i])).index != modelIndex) {
               ++i;
               continue;
            }

            modelIndex = this.drawOrder[i];
            return modelIndex;
         }

         return -1;
      }
   }

   /**
    * Both are cleared together, which keeps findEntityIndex from reading a null drawOrder.
    */
   public void clearEntities() {
      this.drawOrder = null;
      this.entities.removeAllElements();
   }

   // 按 baseY 对绘制顺序做冒泡排序，记录最后一次交换的位置以缩小范围
   private void sortEntities() {
      int size = this.entities.size();

      int lastSwap;
      // Each pass bubbles the smallest remaining baseY toward start, and the next pass begins at
      // the last swap, since everything before it is in order. For example, baseY 30, 10, 20
      // becomes 10, 30, 20 with lastSwap 1, then 10, 20, 30 with lastSwap 2, and the loop ends.
      // Equal values never swap.
      for(int start = 0; start < size - 1; start = lastSwap) {
         lastSwap = size - 1;

         for(int i = size - 1; i >= start + 1; --i) {
            Marker info1 = (Marker)this.entities.elementAt(this.drawOrder[i]);
            Marker info2 = (Marker)this.entities.elementAt(this.drawOrder[i - 1]);
            if (info1.baseY < info2.baseY) {
               int tmp = this.drawOrder[i];
               this.drawOrder[i] = this.drawOrder[i - 1];
               this.drawOrder[i - 1] = tmp;
               lastSwap = i;
            }
         }
      }

   }

   public void newGame() {
      // Starts at yearInfo 1, 0, 1, 3 with 1000 money, only tool 0 in the first bag slot and the
      // other slots empty, and a farm grid sized for level 0.
      this.gameData.yearInfo = new byte[]{1, 0, 1, 3};
      this.gameData.money = 1000;
      this.gameData.bagSlots = new byte[]{0, -1, -1, -1, -1, -1, -1, -1};
      this.gameData.waterLevels = new byte[4];
      this.gameData.waterExp = new int[4];
      this.gameData.positions = new int[2];
      this.gameData.productCounts = new int[this.gameData.cropTable.length];
      this.gameData.statValues = new byte[this.gameData.maxItems];
      this.gameData.glebeLevel = 0;
      this.gameData.glebeSize = this.gameData.glebeSizes[this.gameData.glebeLevel];
      this.gameData.tiles = new Tile[this.gameData.glebeSize * this.gameData.glebeSize];

      for(int i = 0; i < this.gameData.tiles.length; ++i) {
         this.gameData.tiles[i] = new Tile();
      }

      this.ready = true;
      // The opening script is queued only after ready is set and the data is reset.
      new ScriptEventHandler(this.commands).handleScript("start.txt", null);
      System.gc();
   }

   public void loadMap(String mapName, int entryIndex) {
      // Input and the clock stay off while old resources are released and the new map loads.
      this.ready = false;
      this.timerActive = false;
      this.mapRenderer.tileDrawer.release();
      this.clearEntities();
      if (this.player.actionSprite != null) {
         this.player.actionSprite.release();
         this.player.actionSprite = null;
      }

      try {
         // If the map fails to load, the error is ignored and loading continues with the tile
         // image.
         byte[] fileData = this.gameData.loadResource(mapName, GameData.RESOURCE_PATH);
         ByteArrayInputStream source = new ByteArrayInputStream(fileData);
         this.mapRenderer.load(source);
      } catch (Exception e) {
      }

      this.mapRenderer.tileDrawer.load(GameData.RESOURCE_FILES[entryIndex], 16, 16);
      this.gameData.mapName = mapName;
      // The player is always the first entity on a new map; other entities are added later through
      // addEntity.
      this.entities.addElement(this.player);
      if (mapName.equals("glebe.map")) {
         // The action sprite is loaded only for glebe.map; other maps leave it null after the
         // release above.
         this.player.actionSprite = new SpriteSheet2();
         this.player.actionSprite.loadImage(GameData.RESOURCE_FILES[3], 1, 1);
      }

      int size = this.entities.size();
      this.drawOrder = null;
      this.drawOrder = new int[size];

      for(int i = 0; i < size; ++i) {
         this.drawOrder[i] = i;
      }

      System.gc();
      this.ready = true;
      this.resumeTimer();
   }

   // 推进到下一天：日期、作物生长、丰收与事件检查。
   public void nextDay() {
      int i;
      // Days run from 1 to 30 and seasons from 0 to 3. Day 30 of season 3 rolls over to day 1 of
      // season 0 and adds one to yearInfo[0].
      if (this.gameData.yearInfo[2] < 30) {
         ++this.gameData.yearInfo[2];
      } else {
         this.gameData.yearInfo[2] = 1;
         if (this.gameData.yearInfo[1] < 3) {
            ++this.gameData.yearInfo[1];
         } else {
            this.gameData.yearInfo[1] = 0;
            ++this.gameData.yearInfo[0];
         }
      }

      // Each new day starts at time slot 2.
      this.gameData.yearInfo[3] = 2;
      int harvestCount = 0;

      for(i = 0; i < this.gameData.tiles.length; ++i) {
         // Tiles below stage 4 only dry out. Growth counts only for tiles at stage 4 or above that
         // were watered the day before.
         if (this.gameData.tiles[i].stage < 4) {
            this.gameData.tiles[i].wet = false;
         } else {
            if (this.gameData.tiles[i].wet) {
               ++this.gameData.tiles[i].crop;
            }

            this.gameData.tiles[i].wet = false;
            // A crop tied to another season is wiped back to an empty tile. An entry of -1 means
            // the crop grows in any season.
            if (this.gameData.itemEffects[this.gameData.tiles[i].stage][0] != -1 && this.gameData.itemEffects[this.gameData.tiles[i].stage][0] != this.gameData.yearInfo[1]) {
               this.gameData.tiles[i].stage = 0;
               this.gameData.tiles[i].crop = 0;
               this.gameData.tiles[i].planted = false;
            }

            // A tile counts as ready when its growth reaches the threshold for its stage; tiles
            // wiped above are at stage 0 and so never count.
            if (this.gameData.tiles[i].stage >= 4 && this.gameData.tiles[i].crop >= this.gameData.itemEffects[this.gameData.tiles[i].stage][1]) {
               ++harvestCount;
            }

            // Fires with a 1 in 100 chance per ready stage-4 tile, and only while the stat is 30.
            // Setting it to 40 stops further rolls.
            if (this.gameData.getStat("爱心萝卜事件") == 30 && this.gameData.tiles[i].stage == 4 && this.gameData.tiles[i].crop >= this.gameData.itemEffects[this.gameData.tiles[i].stage][1] && (this.gameData.random.nextInt() >>> 1) % 100 < 1) {
               this.gameData.setStat("爱心萝卜事件", 40);
               this.commands.enqueue(1, 0, 20, 0, "有心人，爱心萝卜出来了，还不快去找晚霞", null, null);
            }
         }
      }

      // A harvest day needs at least half the tiles ready. For example, 9 tiles need 5, because 5
      // * 2 = 10 >= 9.
      if (harvestCount * 2 >= this.gameData.tiles.length) {
         this.gameData.addStat("丰收", 1);
         this.gameData.setStat("今天丰收", 1);
      } else {
         this.gameData.setStat("今天丰收", 0);
      }

      if (this.gameData.getStat("全能地主事件") < 4) {
         boolean complete = true;

         // The stat is set to 4 only when every product count is non-zero.
         for(i = 0; i < this.gameData.productCounts.length; ++i) {
            if (this.gameData.productCounts[i] == 0) {
               complete = false;
            }
         }

         if (complete) {
            this.gameData.setStat("全能地主事件", 4);
         }
      }

      new ScriptEventHandler(this.commands).handleScript("night.txt", null);
      this.blackout = false;
   }

   public void expandFarm() {
      // Level 3 is the maximum, and further calls do nothing.
      if (this.gameData.glebeLevel != 3) {
         ++this.gameData.glebeLevel;
         byte oldGridSize = MainApp.data.glebeSize;
         byte newGridSize = MainApp.data.glebeSizes[this.gameData.glebeLevel];
         Tile[] newPlots = new Tile[newGridSize * newGridSize];

         for(int y = 0; y < newGridSize; ++y) {
            for(int x = 0; x < newGridSize; ++x) {
               // Old tiles keep their row and column in the top-left of the larger grid, and the
               // new cells start empty. For example, going from size 3 to 4, old index 1 * 3 + 2 =
               // 5 moves to 1 * 4 + 2 = 6.
               if (y < oldGridSize && x < oldGridSize) {
                  newPlots[y * newGridSize + x] = MainApp.data.tiles[y * oldGridSize + x];
               } else {
                  newPlots[y * newGridSize + x] = new Tile();
               }
            }
         }

         MainApp.data.tiles = null;
         MainApp.data.tiles = newPlots;
         this.gameData.glebeSize = newGridSize;
         System.gc();
      }
   }

   public void openMenu(int menuType) {
      // The clock stops before the list screen is shown; menu type 8 and any other unlisted type
      // use the tool-choice title.
      this.timerActive = false;
      String title = null;
      if (menuType == 0) {
         title = "购买种子";
      } else if (menuType == 3) {
         title = "货物列表";
      } else if (menuType == 4) {
         title = "人物信息列表";
      } else {
         title = "选择道具";
      }

      ShopCanvas menu = new ShopCanvas(this.app, menuType, title);
      this.app.display.setCurrent(menu);
   }

   // 不保存存档，只清理运行态并回到开场画面。
   public void exitGame() {
      this.exiting = true;
      this.ready = false;
      this.timerActive = false;
      // The game thread is stopped before the shared objects are set to null, so a final tick does
      // not run against the cleared data.
      this.app.gameThread.requestStop();
      this.app.gameThread = null;
      this.mapRenderer = null;
      this.player = null;
      this.commands = null;
      this.gameData = null;
      this.clearEntities();
      this.app.mapView = null;
      this.app.player = null;
      this.app.commands = null;
      this.app.popup = null;
      MainApp.data = null;
      if (this.app.intro != null) {
         this.app.intro = null;
      }

      System.gc();
      // A new intro screen is always created with mode 3 and shown in place of this canvas.
      this.app.intro = new IntroCanvas(this.app, 3);
      this.app.display.setCurrent(this.app.intro);
   }
}
