/*
 * Runs the farm game's main screen: keyPressed and keyReleased turn keys into player moves, item
 * use, a pause overlay and a five-entry soft-key menu, and run, called on each loop tick, updates
 * the player, flushes the command queue, sorts sprites by y and repaints. The screen shares the
 * player, map view, command queue, popup and game data held by MainApp, and exitGame drops all of
 * them. A running flag gates an in-game clock: startClock resumes it, and menus, pause and loading
 * stop it. loadMap, nextDay and expandGrid rebuild the map, advance the calendar and crops, and
 * enlarge the farm grid.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameScreen extends FullCanvas implements Runnable {
   private MainApp app;
   private GameData gameData;
   private MapView map;
   private Farmer controller;
   private CommandQueue commands;
   /**
    * Draw order as indexes into sprites, sorted by y each tick; it needs one entry per sprite, so
    * every change to sprites rebuilds it.
    */
   int[] spriteOrder;
   Vector sprites;
   /**
    * Game time gathered since the clock last advanced; it grows only while running is true.
    */
   long elapsedMs;
   long lastTickMs;
   boolean running;
   boolean inputEnabled;
   boolean darkened;
   boolean menuOpen;
   boolean paused;
   int menuIndex;
   int actionCode;
   boolean finished;
   boolean loading;

public GameScreen() {
      this.app = MainApp.instance;
      this.gameData = MainApp.data;
      this.loading = false;
      this.map = this.app.mapView;
      this.controller = this.app.player;
      this.commands = this.app.commands;
      this.sprites = new Vector();
   }

protected void keyReleased(int keyCode) {
      if (!this.finished) {
         // Only releases of UP, LEFT, RIGHT and DOWN stop the player's walk; every other key falls
         // through to break.
         switch(this.getGameAction(keyCode)) {
         case 1:
         case 2:
         case 5:
         case 6:
            this.controller.setMoving(false);
         case 3:
         case 4:
         default:
            break;
         }
      }

   }

protected void keyPressed(int keyCode) {
      if (!this.finished) {
         int action = this.getGameAction(keyCode);
         // While paused only the right soft key (-7) does anything: it clears the pause and
         // restarts the clock from now.
         if (this.paused) {
            if (keyCode == -7) {
               this.paused = false;
               this.startClock();
            }

            return;
         } else if (this.menuOpen) {
            if (keyCode == -7) {
               this.startClock();
               this.menuOpen = false;
               return;
            }

            if (action == 1) {
               // Wraps over the five entries; adding 5 before subtracting keeps the value
               // non-negative, so UP from entry 0 gives (0 + 5 - 1) % 5 = 4.
               this.menuIndex = (this.menuIndex + 5 - 1) % 5;
            } else if (action == 6) {
               this.menuIndex = (this.menuIndex + 1) % 5;
            } else if (action == 8 || keyCode == -6) {
               if (this.menuIndex == 0) {
                  this.openMenu(4);
               } else if (this.menuIndex == 1) {
                  this.openMenu(8);
               } else if (this.menuIndex == 2) {
                  this.openMenu(3);
               } else if (this.menuIndex == 3) {
                  // The player's position is stored before saving so the save holds where the
                  // player stands. If saving throws, the error is swallowed and no message is
                  // queued, but the clock restarts either way.
                  this.gameData.positions[0] = this.controller.x;
                  this.gameData.positions[1] = this.controller.y;

                  try {
                     SaveStore saver = new SaveStore();
                     saver.saveGame();
                     saver = null;
                     System.gc();
                     this.commands.enqueue(1, 0, 10, 0, "成功保存", null, null);
                  } catch (Exception ignored) {
                     ;
                  }

                  this.startClock();
               } else if (this.menuIndex == 4) {
                  // Returns at once because exitGame clears the shared references the rest of this
                  // method would touch.
                  this.menuOpen = false;
                  this.exitGame();
                  return;
               }

               this.menuOpen = false;
            }

            return;
         }

         // A visible popup takes every key until it closes.
         if (this.app.popup.visible) {
            this.app.popup.handleKey(keyCode);
         } else {
            if (this.controller.busy) {
               // While an action of type 3 runs, any direction or FIRE ends it: the frame is
               // refreshed, busy is cleared, input is re-enabled and the key goes no further.
               if (this.controller.actionType == 3 && (action == 8 || action == 1 || action == 6 || action == 2 || action == 5)) {
                  this.controller.updateFrame();
                  this.controller.busy = false;
                  this.inputEnabled = true;
                  return;
               }
            }

            // Gameplay keys are taken only when no command is queued and input is enabled, so
            // queued sequences are not interrupted.
            if (this.commands.isEmpty() && this.inputEnabled) {
               // FIRE arms one talk with whoever the player faces; on the farm it follows the swing.
               if (action == 8) {
                  this.controller.active = true;
               }

               // On the farm map FIRE starts using the item in bag slot 0, unless an action is
               // already running.
               if (action == 8 && this.gameData.mapName.equals("glebe.map") && !this.controller.busy) {
                  // Item 3 is used only while animDir is 3 and only when the tile below the
                  // player's feet has 1 in its low seven bits; otherwise the key is dropped.
                  if (this.gameData.bagSlots[0] == 3) {
                     if (this.controller.animDir != 3) {
                        return;
                     }

                     // tile in front of the player's feet
                     int tileX = (this.controller.x + this.controller.offsets[0] + (this.controller.offsets[1] - this.controller.offsets[0]) / 2) / 16;
                     // With x = 40, y = 50 and offsets 8, 16 and 30: tileX = (40 + 8 + 4) / 16 = 3
                     // and tileY = (50 + 30) / 16 + 1 = 6, so the cell checked is tiles[6 *
                     // mapWidth + 3].
                     int tileY = (this.controller.y + this.controller.offsets[3]) / 16;
                     ++tileY;
                     if ((this.map.tiles[tileY * this.map.mapWidth + tileX] & 127) != 1) {
                        return;
                     }
                  }

                  // Restarts the action animation and locks input while the action runs.
                  this.controller.frameTimer = 2;
                  this.controller.animFrameIndex = 0;
                  this.inputEnabled = false;
                  // Busy makes updateWorld call startAction again on every tick until it is
                  // cleared.
                  this.controller.busy = true;
                  this.controller.startAction(this.gameData.bagSlots[0]);
                  return;
               }

               // Key code 57 (the 9 key) calls shiftQueue(false) on the player, but only on the
               // farm map.
               if (keyCode == 57 && this.gameData.mapName.equals("glebe.map")) {
                  this.controller.shiftQueue(false);
               }

               // actionCode records the direction as 1 to 4 (RIGHT, LEFT, UP, DOWN) before
               // handleInput runs.
               if (action == 5) {
                  this.actionCode = 1;
                  this.controller.handleInput();
               } else if (action == 2) {
                  this.actionCode = 2;
                  this.controller.handleInput();
               } else if (action == 1) {
                  this.actionCode = 3;
                  this.controller.handleInput();
               } else if (action == 6) {
                  this.actionCode = 4;
                  this.controller.handleInput();
               }

               // The left soft key opens the menu at its first entry and the right one pauses;
               // both stop the clock and the player's walk.
               if (keyCode == -6) {
                  this.menuOpen = true;
                  this.running = false;
                  this.menuIndex = 0;
                  this.controller.setMoving(false);
               } else if (keyCode == -7) {
                  this.paused = true;
                  this.running = false;
                  this.controller.setMoving(false);
               }
            }

         }
      }
   }

public void paint(Graphics g) {
      try {
         g.setFont(Font.getFont(0, 0, 8));
         // While loadMap runs, only a black loading screen is drawn.
         if (this.loading) {
            g.setColor(0);
            g.fillRect(0, 0, this.getWidth(), this.getHeight());
            g.setColor(16777215);
            g.drawString("读取中...", 40, 60, 20);
            return;
         }

         // The map, sprites, date and money are drawn only once a tileset image is loaded; the
         // overlays below are drawn in any case.
         if (this.map.tileDrawer.image != null) {
            this.map.drawTiles(g);
            if (this.gameData.mapName.equals("glebe.map")) {
               this.map.drawUnits(g);
               g.setClip(0, 0, GameData.SCREEN_SIZE[0], GameData.SCREEN_SIZE[1]);
               // Values below 4 in slot 0 show a toolNames entry; larger ones show the item's name
               // from itemTable with its last two characters cut off, and a two-character result
               // is moved from x 92 to 99.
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
                  String itemName = this.gameData.itemTable[this.gameData.bagSlots[0]][0];
                  int textX = 92;
                  if (itemName.length() - 2 == 2) {
                     textX = 99;
                  }

                  g.drawString(itemName.substring(0, itemName.length() - 2), textX, 110, 20);
               }
            }

            int count = this.sprites.size();
            // Drawing follows spriteOrder, so sprites with larger y are drawn later and cover
            // those above them.
            if (this.spriteOrder != null) {
               for(int i = 0; i < count; ++i) {
                  MapSprite sprite = (MapSprite)this.sprites.elementAt(this.spriteOrder[i]);
                  sprite.draw(g);
               }
            }

            // yearInfo[1] picks the season name, yearInfo[2] is the day and yearInfo[3] picks a
            // zodiacNames entry.
            String dateText = (new StringBuffer()).append(this.gameData.seasonNames[this.gameData.yearInfo[1]]).append(" ").append(this.gameData.yearInfo[2]).append("日  ").append(this.gameData.zodiacNames[this.gameData.yearInfo[3]]).toString();
            g.setClip(0, 0, GameData.SCREEN_SIZE[0], GameData.SCREEN_SIZE[1]);
            this.drawText(g, dateText, 70, 5, 0, 16777215, 20);
            this.drawText(g, (new StringBuffer()).append(this.gameData.money).append("两").toString(), 5, 5, 0, 16777215, 20);
         }

         // darkened blacks out the whole view, covering map and sprites but not the popup, pause
         // box or menu drawn after it.
         if (this.darkened) {
            g.setColor(0);
            g.fillRect(0, 0, GameData.SCREEN_SIZE[0], GameData.SCREEN_SIZE[1]);
         }

         this.app.popup.paintScreen(g);
         if (this.paused) {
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
            // Each entry is 19 pixels tall, so with menuIndex 2 the white bar spans y 68 to 86
            // behind the third label at y 72.
            int highlightY = 30 + this.menuIndex * 19;
            g.setColor(16777215);
            g.fillRect(1, highlightY, 59, 19);
            g.setColor(10040064);
            g.drawString("查看状态", 6, 32, 20);
            g.drawString("更改道具", 6, 52, 20);
            g.drawString("货物列表", 6, 72, 20);
            g.drawString("保存游戏", 6, 92, 20);
            g.drawString("退出游戏", 6, 112, 20);
         }
      } catch (Exception ignored) {
         ;
      }

   }

/**
 * Draws the text twice, first in shadowColor one pixel down and right, then in color on top; the
 * callers here pass black text with a white shadow.
 */
void drawText(Graphics g, String text, int x, int y, int color, int shadowColor, int anchor) {
      g.setColor(shadowColor);
      g.drawString(text, x + 1, y + 1, anchor);
      g.setColor(color);
      g.drawString(text, x, y, anchor);
   }

public void run() {
      // The player is updated first, then queued commands run, then sprites are resorted, so the
      // repaint shows positions after this tick.
      this.updateWorld();
      this.commands.flush();
      this.sortSprites();
      this.repaint();
      // Every 12000 ms of running time adds one to yearInfo[3], and time past 12000 is dropped
      // when elapsedMs resets. From 10 on, each increment queues command 20 again, since nothing
      // here resets the counter.
      if (this.running) {
         long now = (new Date()).getTime();
         this.elapsedMs += now - this.lastTickMs;
         this.lastTickMs = now;
         if (this.elapsedMs >= 12000L) {
            ++this.gameData.yearInfo[3];
            this.elapsedMs = 0L;
            if (this.gameData.yearInfo[3] >= 10) {
               this.app.commands.enqueue(20, 0, 0, 0, null, null, null);
            }
         }
      }

   }

public void sleep() {
      // Stops the player, queues one of three messages picked at random, then queues commands 24
      // and 10 in that order.
      this.controller.setMoving(false);
      this.controller.busy = false;
      // >>> 1 clears the sign bit, so roll % 3 is always 0, 1 or 2.
      int roll = this.gameData.random.nextInt() >>> 1;
      int choice = roll % 3;
      if (choice == 0) {
         this.commands.enqueue(1, 0, 10, 0, "累了，睡上一觉", null, null);
      } else if (choice == 1) {
         this.commands.enqueue(1, 0, 10, 0, "夜了，休息一下吧", null, null);
      } else {
         this.commands.enqueue(1, 0, 10, 0, "腰都酸了，倒下就睡", null, null);
      }

      this.commands.enqueue(24, 0, 0, 0, null, null, null);
      this.commands.enqueue(10, 10, 0, 0, null, null, null);
   }

public void startClock() {
      // Resetting lastTickMs keeps time spent paused, in menus or loading out of elapsedMs.
      this.running = true;
      this.lastTickMs = (new Date()).getTime();
   }

private void updateWorld() {
      // Runs only with an empty command queue. With input enabled it moves the player, performs
      // one talk armed by FIRE and checks for dialogs; a busy action advances on every tick even
      // while input is disabled.
      if (this.commands.isEmpty()) {
         if (this.inputEnabled) {
            this.controller.handleInput();
            if (this.controller.active) {
               this.controller.interactNearby();
               this.controller.active = false;
            }

            this.controller.triggerDialog();
         }

         if (this.controller.busy) {
            this.controller.startAction(this.gameData.bagSlots[0]);
         }
      }

   }

void updateSprite(int id, int x, int y) {
      // Unknown ids are ignored.
      int index = this.findSpriteIndex(id);
      if (index != -1) {
         MapSprite sprite = (MapSprite)this.sprites.elementAt(index);
         sprite.x = x;
         sprite.y = y;
      }

   }

void addSprite(int id) {
      // Adds at most one 24 by 32 sprite per id, loaded from RESOURCE_FILES[id]. The draw order is
      // reset to 0 to n-1, dropping the previous sort until the next tick's sortSprites.
      int index = this.findSpriteIndex(id);
      if (index == -1) {
         MapSprite sprite = new MapSprite();
         sprite.setSprite(GameData.RESOURCE_FILES[id], 24, 32);
         sprite.spriteId = id;
         this.sprites.addElement(sprite);
         sprite = null;
         int count = this.sprites.size();
         this.spriteOrder = null;
         this.spriteOrder = new int[count];

         for(int i = 0; i < count; ++i) {
            this.spriteOrder[i] = i;
         }
      }

   }

void setSpriteFlag(int id, int flag) {
      int index = this.findSpriteIndex(id);
      if (index != -1) {
         MapSprite sprite = (MapSprite)this.sprites.elementAt(index);
         // Only flag 1 shows the sprite; any other value hides it.
         if (flag == 1) {
            sprite.visible = true;
         } else {
            sprite.visible = false;
         }
      }

   }

int findSpriteIndex(int id) {
      // Walks sprites in draw order but returns the index into the sprites vector, not the
      // position in spriteOrder, so the result can go straight to elementAt. Returns -1 when no
      // sprite has the id.
      int count = this.sprites.size();

      for(int i = 0; i < count; ++i) {
         MapSprite sprite = (MapSprite)this.sprites.elementAt(this.spriteOrder[i]);
         if (sprite.spriteId == id) {
            return this.spriteOrder[i];
         }

         sprite = null;
      }

      return -1;
   }

public void clearSprites() {
      // Leaving spriteOrder null works only because sprites is emptied too, so every loop over
      // sprites is skipped until it is rebuilt.
      this.spriteOrder = null;
      this.sprites.removeAllElements();
   }

// bubble sort of the draw order by y so lower sprites are drawn on top
private void sortSprites() {
      // Each pass runs from the end back to start; lastSwap keeps the last swap position so the
      // next pass skips the settled front, and a pass with no swap leaves it at count - 1 and ends
      // the loop. With y values 30, 10, 20 the order goes 0,1,2 to 1,0,2 to 1,2,0. Only
      // spriteOrder moves, so sprite indexes stay valid, and equal y keeps the existing order.
      int count = this.sprites.size();

      int lastSwap;
      for(int start = 0; start < count - 1; start = lastSwap) {
         lastSwap = count - 1;

         for(int i = count - 1; i >= start + 1; --i) {
            MapSprite current = (MapSprite)this.sprites.elementAt(this.spriteOrder[i]);
            MapSprite previous = (MapSprite)this.sprites.elementAt(this.spriteOrder[i - 1]);
            if (current.y < previous.y) {
               int swap = this.spriteOrder[i];
               this.spriteOrder[i] = this.spriteOrder[i - 1];
               this.spriteOrder[i - 1] = swap;
               lastSwap = i;
            }
         }
      }

   }

public void initGame() {
      // Starts a new game on day 1 of season 0 in year 1 with yearInfo[3] at 3, 1000 money, item 0
      // in bag slot 0 and -1 in the other seven, and a fresh glebeSize by glebeSize grid at level
      // 0, then runs the start.txt script with the command queue.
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

      this.inputEnabled = true;
      ScriptEventHandler script = new ScriptEventHandler(this.commands);
      script.handleScript("start.txt", null);
      script = null;
      System.gc();
   }

public void loadMap(String mapName, int tilesetIndex) {
      // Loading is set and a repaint requested first so the loading screen shows; input and clock
      // then stop, and the old tileset, sprites and action sprite are released before the new map
      // is read.
      this.loading = true;
      this.repaint();
      this.inputEnabled = false;
      this.running = false;
      this.map.tileDrawer.release();
      this.clearSprites();
      if (this.controller.actionSprite != null) {
         this.controller.actionSprite.release();
         this.controller.actionSprite = null;
      }

      try {
         // If reading or parsing the map throws, the error is swallowed and loading goes on with
         // the new tileset and map name.
         byte[] data = this.gameData.loadResource(mapName, GameData.RESOURCE_PATH);
         ByteArrayInputStream in = new ByteArrayInputStream(data);
         this.map.load(in);
         in.close();
         in = null;
         data = null;
      } catch (Exception ignored) {
         ;
      }

      // Tileset cells are 16 by 16, matching the divisions by 16 in keyPressed.
      this.map.tileDrawer.load(GameData.RESOURCE_FILES[tilesetIndex], 16, 16);
      // The current map name is compared with "glebe.map" everywhere.
      this.gameData.mapName = mapName;
      // The player is always sprite 0 of a freshly loaded map, and on the farm map it also gets an
      // action sprite from RESOURCE_FILES[3].
      this.sprites.addElement(this.controller);
      if (mapName.equals("glebe.map")) {
         this.controller.actionSprite = new SpriteSheet2();
         this.controller.actionSprite.loadImage(GameData.RESOURCE_FILES[3], 1, 1);
      }

      int count = this.sprites.size();
      this.spriteOrder = null;
      this.spriteOrder = new int[count];

      for(int i = 0; i < count; ++i) {
         this.spriteOrder[i] = i;
      }

      System.gc();
      this.inputEnabled = true;
      this.startClock();
      this.loading = false;
   }

public void nextDay() {
      // Each season has 30 days and each year four seasons, 0 to 3; day 30 of season 3 rolls to
      // day 1 of season 0 in the next year. yearInfo[3] restarts at 2 every morning.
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

      this.gameData.yearInfo[3] = 2;
      int ripeCount = 0;

      for(int i = 0; i < this.gameData.tiles.length; ++i) {
         // Tiles below stage 4 only dry out; at stage 4 and above a watered tile gains one crop
         // point, and every tile starts the new day dry.
         if (this.gameData.tiles[i].stage < 4) {
            this.gameData.tiles[i].wet = false;
         } else {
            if (this.gameData.tiles[i].wet) {
               ++this.gameData.tiles[i].crop;
            }

            this.gameData.tiles[i].wet = false;
            // A crop whose itemEffects row names a season other than the current one is cleared;
            // -1 there means any season.
            if (this.gameData.itemEffects[this.gameData.tiles[i].stage][0] != -1 && this.gameData.itemEffects[this.gameData.tiles[i].stage][0] != this.gameData.yearInfo[1]) {
               this.gameData.tiles[i].stage = 0;
               this.gameData.tiles[i].crop = 0;
               this.gameData.tiles[i].planted = false;
            }

            // A tile counts as ripe once its crop points reach itemEffects[stage][1].
            if (this.gameData.tiles[i].stage >= 4 && this.gameData.tiles[i].crop >= this.gameData.itemEffects[this.gameData.tiles[i].stage][1]) {
               ++ripeCount;
            }

            // While the event stat is 30, each ripe stage 4 tile has a 1 in 100 chance to set it
            // to 40 and queue a message; once set, later tiles fail the stat check, so it fires at
            // most once a night.
            if (this.gameData.getStat("爱心萝卜事件") == 30 && this.gameData.tiles[i].stage == 4 && this.gameData.tiles[i].crop >= this.gameData.itemEffects[this.gameData.tiles[i].stage][1]) {
               int roll = this.gameData.random.nextInt() >>> 1;
               if (roll % 100 < 1) {
                  this.gameData.setStat("爱心萝卜事件", 40);
                  this.commands.enqueue(1, 0, 20, 0, "有心人，爱心萝卜出来了，还不快去找晚霞", null, null);
               }
            }
         }
      }

      // A harvest day needs at least half the tiles ripe: with 16 tiles, 8 ripe gives 8 * 2 >= 16.
      if (ripeCount * 2 >= this.gameData.tiles.length) {
         this.gameData.addStat("丰收", 1);
         this.gameData.setStat("今天丰收", 1);
      } else {
         this.gameData.setStat("今天丰收", 0);
      }

      // The stat becomes 4 once every productCounts entry is non-zero; an empty array also counts
      // as complete.
      if (this.gameData.getStat("全能地主事件") < 4) {
         boolean allProduced = true;

         for(int i = 0; i < this.gameData.productCounts.length; ++i) {
            if (this.gameData.productCounts[i] == 0) {
               allProduced = false;
            }
         }

         if (allProduced) {
            this.gameData.setStat("全能地主事件", 4);
         }
      }

      // Runs night.txt and lifts the dark overlay after the day's updates are done.
      ScriptEventHandler script = new ScriptEventHandler(this.commands);
      script.handleScript("night.txt", null);
      script = null;
      this.darkened = false;
   }

public void expandGrid() {
      // Level 3 is the largest, and at it nothing happens. Old tiles keep their row and column in
      // the wider grid and new cells on the right and bottom get fresh tiles: going from size 4 to
      // 6, old index 1 * 4 + 2 = 6 moves to 1 * 6 + 2 = 8.
      if (this.gameData.glebeLevel != 3) {
         ++this.gameData.glebeLevel;
         byte oldSize = MainApp.data.glebeSize;
         byte newSize = MainApp.data.glebeSizes[this.gameData.glebeLevel];
         Tile[] newTiles = new Tile[newSize * newSize];

         for(int row = 0; row < newSize; ++row) {
            for(int col = 0; col < newSize; ++col) {
               if (row >= oldSize || col >= oldSize) {
                  newTiles[row * newSize + col] = new Tile();
               } else {
                  newTiles[row * newSize + col] = MainApp.data.tiles[row * oldSize + col];
               }
            }
         }

         MainApp.data.tiles = null;
         MainApp.data.tiles = newTiles;
         newTiles = null;
         this.gameData.glebeSize = newSize;
         System.gc();
      }
   }

public void openMenu(int mode) {
      // Stops the clock and gives the display to a FarmShopCanvas; modes 0, 3 and 4 get their own
      // titles and every other mode, such as 8 from the menu, shares one.
      this.running = false;
      String title = null;
      if (mode == 0) {
         title = "购买种子";
      } else if (mode == 3) {
         title = "货物列表";
      } else if (mode == 4) {
         title = "人物信息列表";
      } else {
         title = "选择道具";
      }

      FarmShopCanvas shop = new FarmShopCanvas(this.app, mode, title);
      this.app.display.setCurrent(shop);
   }

public void exitGame() {
      // finished makes both key handlers ignore all keys; the loop thread is asked to stop, and
      // all shared game objects on this screen and on MainApp are released before a new
      // IntroCanvas in mode 3 takes the display.
      this.finished = true;
      this.inputEnabled = false;
      this.running = false;
      this.app.gameThread.requestStop();
      this.app.gameThread = null;
      this.map = null;
      this.controller = null;
      this.commands = null;
      this.gameData = null;
      this.clearSprites();
      this.app.mapView = null;
      this.app.player = null;
      this.app.commands = null;
      this.app.popup = null;
      MainApp.data = null;
      if (this.app.intro != null) {
         this.app.intro = null;
      }

      System.gc();
      this.app.intro = new IntroCanvas(this.app, 3);
      this.app.display.setCurrent(this.app.intro);
   }
}
