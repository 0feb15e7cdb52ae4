/*
 * Draws a full-screen shop and status screen whose layout depends on an integer mode: a buyable
 * item list, a purchase result, a bag-slot picker, a stock list and two pages of farm details.
 * keyPressed moves a 1-based cursor and a marker y position, performs purchases or slot swaps
 * directly on the shared MainApp.data, then repaints. paint rebuilds the lists it needs from that
 * data on every call, so a select in mode 0 reads the list left by the most recent paint. Leaving,
 * by the right soft key or through a slot choice, drops the screen's references and hands the
 * display back to the game canvas after restarting its clock.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * As a Nokia FullCanvas it can take no Commands, so the two soft keys reach keyPressed as key
 * codes -6 and -7.
 */
class ShopCanvas extends FullCanvas {
    /**
     * Bottom edge of the first list row; text is anchored LEFT|BOTTOM (4|32), so row k sits at
     * topY + k*rowHeight.
     */
    private int topY;
    private final MainApp owner;
    private String title;
    /**
     * Rows shown at once; with more entries than this the list scrolls by offset.
     */
    private int visibleRows;
    /**
     * Item indexes as decimal strings, rebuilt by each mode-0 paint and parsed back with
     * Integer.parseInt.
     */
    private Vector items;
    private int rowHeight;
    /**
     * Length of whichever list the current mode shows; the down key stops the cursor there.
     */
    private int itemCount;
    /**
     * Mode values; paint compares against the same numbers written as literals.
     */
    private static final int ITEM_LIST = 0;
    private static final int SELECT_SLOT = 8;
    private static final int BUY_RESULT = 2;
    private static final int STOCK_LIST = 3;
    private static final int INFO_PAGE_4 = 4;
    private static final int INFO_PAGE_5 = 5;
    private int mode = 0;
    /**
     * Top of the round marker: 25 for the first row, 15 more per row, capped at 100.
     */
    private int cursorY;

    private int width;
    private int height;
    /**
     * 1-based position in the current list, so entry cursor-1 is the one chosen.
     */
    private int cursor;
    /**
     * Set to the item bought by a select, but the mode-0 list loop also reuses it as scratch, so
     * it holds the bought item only until the list is drawn again.
     */
    private int selectedIndex;
    /**
     * In mode 2 it means the bag had no room; in mode 8 it marks that a slot choice was made,
     * which moves the check mark.
     */
    private boolean bagFull;
    private boolean paid;
    /**
     * Shared loop index and scroll offset; the table builders also use offset as the fill count
     * before copying it to itemCount.
     */
    private int index;
    private int offset;
    /**
     * Rows of [source index, value], built just before drawRows, which nulls it afterwards.
     */
    private int[][] idToSlotMap;

    /**
     * Right soft key (-7) leaves; left soft key (-6) or the 5 key (53) acts on the current mode;
     * -1 and -2 are up and down. Each branch that changes what is shown ends in repaint.
     */
    protected void keyPressed(int keyCode) {
        if (keyCode == -7) {
            returnToGame();
        } else if (keyCode == -6 || keyCode == 53) {
            if (mode == ITEM_LIST) {
                // A getStat value of 1 for this key is read as room in the bag.
                if (MainApp.data.getStat("背包有空") == 1) {

                    this.bagFull = false;
                } else {

                    this.bagFull = true;
                }
                // The item under the cursor, from the list built by the last paint; buildItemList
                // always adds one entry, so cursor-1 = 0 is always valid.
                this.selectedIndex = Integer.parseInt((String) this.items.elementAt(this.cursor - 1));
                mode = BUY_RESULT;
                // Select buys the item when the bag has room and the gold is enough.
                this.paid = !this.bagFull && MainApp.data.money - Integer.parseInt(MainApp.data.itemTable[this.selectedIndex][1]) >= 0;
                if (this.paid) {
                    // Stores the item in the first free slot, then takes the price: 120 gold minus
                    // a price of 50 leaves 70.
                    addOwned((byte) this.selectedIndex);
                    MainApp.data.money -= Integer.parseInt(MainApp.data.itemTable[this.selectedIndex][1]);
                }
            } else if (mode == SELECT_SLOT) {
                // Marks the choice as made before the swap and the exit.
                this.bagFull = true;
                moveToFront();
                returnToGame();
            } else if (mode == BUY_RESULT) {
                // Back to the list with the cursor where it was.
                mode = ITEM_LIST;
            } else if (mode == STOCK_LIST) {
                returnToGame();
            } else if (mode == INFO_PAGE_4) {
                mode = INFO_PAGE_5;
            } else if (mode == INFO_PAGE_5) {
                mode = INFO_PAGE_4;
            }

            repaint();
        } else if (keyCode == -1) {
            if (mode == ITEM_LIST || mode == STOCK_LIST || mode == SELECT_SLOT) {
                // Past the sixth entry the marker stays on the last row and only the list scrolls
                // back; from row 6 down, the marker moves up 15 per step. Example: cursor 8 at y
                // 100 goes to 7 and then 6, both at 100, then to 5 at 85.
                if (this.cursor > this.visibleRows) {
                    this.cursor--;
                } else if (this.cursor > 1) {
                    this.cursorY -= this.rowHeight;
                    this.cursor--;
                }
                repaint();
            } else if (mode == INFO_PAGE_5) {
                mode = INFO_PAGE_4;
                repaint();
            }
        } else if (keyCode == -2) {
            if (mode == ITEM_LIST || mode == STOCK_LIST || mode == SELECT_SLOT) {
                // At the last entry the key does nothing.
                if (this.cursor < this.itemCount) {
                    // The marker steps 25, 40, 55, 70, 85, 100 and stops
                    // at 100, the sixth row, because 100 is not below 6*15 = 90. After that only
                    // cursor grows and the list scrolls.
                    if (this.cursorY < this.visibleRows * this.rowHeight) {
                        this.cursorY += this.rowHeight;
                        this.cursor++;
                    } else {
                        this.cursor++;
                    }
                }
                repaint();
            } else if (mode == INFO_PAGE_4) {
                mode = INFO_PAGE_5;
                repaint();
            }
        }

    }

    /**
     * Fixes the layout numbers before init resets the cursor, so a new screen always opens on the
     * first row.
     */
    ShopCanvas(MainApp owner, int mode, String title) {
        this.topY = 32;
        this.visibleRows = 6;
        this.rowHeight = 15;
        this.width = this.getWidth();
        this.height = this.getHeight();
        this.owner = owner;
        this.title = title;
        this.mode = mode;
        init();
    }

    public void paint(Graphics g) {
        // Small plain system font (face 0, style 0, size 8), then a 20-pixel bar at top and bottom
        // with a band between; the title is drawn last, over the top bar.
        g.setFont(Font.getFont(0, 0, 8));
        g.setColor(16763757);
        g.fillRect(0, 0, this.width, 20);
        g.setColor(16777164);
        g.fillRect(0, 20, this.width, this.height - 40);
        g.setColor(16763757);
        g.fillRect(0, this.height - 20, this.width, 20);
        g.setColor(0);
        if (this.mode == 0) {
            // Rebuilt on every paint so the list follows the current yearInfo[1].
            this.items = buildItemList();
            this.itemCount = this.items.size();
            drawItemList(g);
        } else if (this.mode == 2 && this.bagFull) {
            g.drawString("背包满了, 不能再买了", 0, 40, 4 | 32);
            g.drawString("返回", 0, this.height - 5, 4 | 32);
        } else if (this.mode == 2 && !this.bagFull) {
            // The key handler has bought the item if paid; a paint only shows the result.
            if (this.paid) {
                g.drawString("成功购买：" + MainApp.data.itemTable[this.selectedIndex][0], 0, this.topY + 5, 4 | 32);
                g.drawString("花了:" + MainApp.data.itemTable[this.selectedIndex][1] + "两银子", 0, this.topY + 25, 4 | 32);
                g.drawString("拥有的资金：" + String.valueOf(MainApp.data.money) + "两", 0, this.height - 30, 4 | 32);
            } else {
                g.drawString("你钱不够，不能购买！", 0, this.topY + 5, 4 | 32);
                g.drawString("只有资金：" + String.valueOf(MainApp.data.money) + "两", 0, this.height - 40, 4 | 32);
            }
            this.drawSoftKeys(g, "继续", "返回");
        } else if (this.mode == 8) {
            this.drawSlotSelection(g);
        } else if (this.mode == 3) {
            g.drawString(this.title, this.width / 2, 15, 1 | 32);
            this.drawStockList(g);
        } else if (this.mode == 4 || this.mode == 5) {
            this.drawInfoPage(g);
        }

        g.drawString(this.title, this.width / 2, 15, 1 | 32);
    }

    /**
     * With more entries than rows, offset = cursor - 6 once the cursor passes row 6; cursor 8 in a
     * 10-item list shows entries 2 to 7 with the chosen one on the last row. The description of
     * the chosen entry sits above the bottom bar at height-22, and the count of that item in the
     * bag is centred at x 64.
     */
    private void drawItemList(Graphics g) {
        if (this.itemCount > this.visibleRows) {
            if (this.cursor > this.visibleRows) {
                this.offset = this.cursor - this.visibleRows;
            } else {
                this.offset = 0;
            }

            for(this.index = this.offset; this.index < this.visibleRows + this.offset; ++this.index) {
                this.selectedIndex = Integer.parseInt((String)this.items.elementAt(this.index));
                g.drawString(MainApp.data.itemTable[this.selectedIndex][0], 20, this.topY + (this.index - this.offset) * this.rowHeight, 4 | 32);
                g.drawString(MainApp.data.itemTable[this.selectedIndex][1] + " 两", 80, this.topY + (this.index - this.offset) * this.rowHeight, 4 | 32);
                g.drawString(MainApp.data.itemTable[Integer.parseInt((String)this.items.elementAt(this.cursor - 1))][2], 0, this.height - 22, 4 | 32);
            }
        } else {
            for(this.index = 0; this.index < this.itemCount; ++this.index) {
                this.selectedIndex = Integer.parseInt((String)this.items.elementAt(this.index));
                g.drawString(MainApp.data.itemTable[this.selectedIndex][0], 20, this.topY + this.index * this.rowHeight, 4 | 32);
                g.drawString(MainApp.data.itemTable[this.selectedIndex][1] + " 两", 80, this.topY + this.index * this.rowHeight, 4 | 32);
                g.drawString(MainApp.data.itemTable[Integer.parseInt((String)this.items.elementAt(this.cursor - 1))][2], 0, this.height - 22, 4 | 32);
            }
        }

        // Marker drawn at cursorY, which the key handler keeps in step with the visible row.
        g.fillArc(5, this.cursorY, 5, 5, 0, 360);
        this.drawSoftKeys(g, "购买", "返回");
        g.drawString("现有[" + String.valueOf(this.countOwned(Integer.parseInt((String)this.items.elementAt(this.cursor - 1)))) + "]个", 64, this.height - 5, 1 | 32);
    }

    /**
     * Lists occupied bag slots by the itemTable name of each slot's item id. Before a choice the
     * check mark stays on the first row (y 27) while the cursor is below 6; after one it follows
     * the marker.
     */
    private void drawSlotSelection(Graphics g) {
        this.buildIndexTable(MainApp.data.bagSlots);
        this.drawRows(g, MainApp.data.itemTable, 1);
        if (this.bagFull) {
            this.drawCheckMark(g, this.cursorY);
        } else if (this.cursor < 6) {
            this.drawCheckMark(g, 27);
        }

        this.drawSoftKeys(g, "选择", "返回");
    }

    /**
     * Counts of 1 or more come first, then zeros, each in index order; negative counts are left
     * out, so itemCount can be less than productCounts.length.
     */
    private void drawStockList(Graphics g) {
        this.idToSlotMap = new int[MainApp.data.productCounts.length][2];
        this.offset = 0;

        // Owned entries first, then the ones with a count of zero
        int i;
        for(i = 0; i < MainApp.data.productCounts.length; ++i) {
            if (MainApp.data.productCounts[i] >= 1) {
                this.idToSlotMap[this.offset][0] = i;
                this.idToSlotMap[this.offset][1] = MainApp.data.productCounts[i];
                ++this.offset;
            }
        }

        for(i = 0; i < MainApp.data.productCounts.length; ++i) {
            if (MainApp.data.productCounts[i] == 0) {
                this.idToSlotMap[this.offset][0] = i;
                this.idToSlotMap[this.offset][1] = MainApp.data.productCounts[i];
                ++this.offset;
            }
        }

        // offset now holds the number of rows filled.
        this.itemCount = this.offset;
        if (this.itemCount > 0) {
            // Names come from cropTable by product index, with the count at x 80.
            this.drawRows(g, MainApp.data.cropTable, 2);
        }

        this.drawSoftKeys(g, " ", "返回");
    }

    /**
     * Page 4 shows money, the date built from yearInfo (year, season name, day, zodiac name), farm
     * level and the first three titles; page 5 shows the last two. A title counts as earned when
     * its getStat value is 1; j is the row number, bumped after each line.
     */
    private void drawInfoPage(Graphics g) {
        if (this.mode == 4) {
            int j = 0;
            String moneyLine = "拥有资金: " + String.valueOf(MainApp.data.money) + "  两";
            g.drawString(moneyLine, 0, this.topY + j++ * this.rowHeight, 4 | 32);
            String dateLine = "时间:   第" + MainApp.data.yearInfo[0] + "年 " + MainApp.data.seasonNames[MainApp.data.yearInfo[1]] + " " + MainApp.data.yearInfo[2] + "日 " + MainApp.data.zodiacNames[MainApp.data.yearInfo[3]];
            g.drawString(dateLine, 0, this.topY + j++ * this.rowHeight, 4 | 32);
            String levelLine = "农场等级: " + MainApp.data.glebeLevel;
            g.drawString(levelLine, 0, this.topY + j++ * this.rowHeight, 4 | 32);
            String[] titles = new String[]{"大地主头衔", "金豆种植户头衔", "全能地主头衔", "爱心萝卜主人头衔", "村长头衔"};
            if (MainApp.data.getStat("大地主头衔") == 1) {
                g.drawString("头衔1: 大地主", 0, this.topY + j++ * this.rowHeight, 4 | 32);
            } else {
                g.drawString("头衔1: 未获得", 0, this.topY + j++ * this.rowHeight, 4 | 32);
            }

            if (MainApp.data.getStat("金豆种植户头衔") == 1) {
                g.drawString("头衔2: 金豆种植户", 0, this.topY + j++ * this.rowHeight, 4 | 32);
            } else {
                g.drawString("头衔2: 未获得", 0, this.topY + j++ * this.rowHeight, 4 | 32);
            }

            if (MainApp.data.getStat("全能地主头衔") == 1) {
                g.drawString("头衔3: 全能地主", 0, this.topY + j++ * this.rowHeight, 4 | 32);
            } else {
                g.drawString("头衔3: 未获得", 0, this.topY + j++ * this.rowHeight, 4 | 32);
            }

            this.drawSoftKeys(g, "下页", "返回");
        } else if (this.mode == 5) {
            int j = 0;
            if (MainApp.data.getStat("爱心萝卜主人头衔") == 1) {
                g.drawString("头衔4: 爱心萝卜主人", 0, this.topY + j++ * this.rowHeight, 4 | 32);
            } else {
                g.drawString("头衔4: 未获得", 0, this.topY + j++ * this.rowHeight, 4 | 32);
            }

            if (MainApp.data.getStat("村长头衔") == 1) {
                g.drawString("头衔5: 村长", 0, this.topY + j++ * this.rowHeight, 4 | 32);
            } else {
                g.drawString("头衔5: 未获得", 0, this.topY + j++ * this.rowHeight, 4 | 32);
            }

            this.drawSoftKeys(g, "上页", "返回");
        }

    }

    /**
     * Uses the same scroll rule as drawItemList. In mode 1 the second column is the slot's item id
     * and the name is found through bagSlots; in mode 2 the first column indexes dataTable
     * directly and the second is printed as a count.
     */
    private void drawRows(Graphics g, String[][] dataTable, int mode) {
        int slot;
        if (this.itemCount > this.visibleRows) {
            if (this.cursor > this.visibleRows) {
                this.offset = this.cursor - this.visibleRows;
            } else {
                this.offset = 0;
            }

            for(this.index = this.offset; this.index < this.visibleRows + this.offset; ++this.index) {
                slot = this.idToSlotMap[this.index][0];
                if (mode == 1) {
                    g.drawString(dataTable[MainApp.data.bagSlots[slot]][0], 20, this.topY + (this.index - this.offset) * this.rowHeight, 4 | 32);
                } else if (mode == 2) {
                    g.drawString(dataTable[slot][0], 20, this.topY + (this.index - this.offset) * this.rowHeight, 4 | 32);
                    g.drawString(String.valueOf(this.idToSlotMap[this.index][1]), 80, this.topY + (this.index - this.offset) * this.rowHeight, 4 | 32);
                }
            }
        } else {
            for(this.index = 0; this.index < this.itemCount; ++this.index) {
                slot = this.idToSlotMap[this.index][0];
                if (mode == 1) {
                    g.drawString(dataTable[MainApp.data.bagSlots[slot]][0], 20, this.topY + this.index * this.rowHeight, 4 | 32);
                } else if (mode == 2) {
                    g.drawString(dataTable[slot][0], 20, this.topY + this.index * this.rowHeight, 4 | 32);
                    g.drawString(String.valueOf(this.idToSlotMap[this.index][1]), 80, this.topY + this.index * this.rowHeight, 4 | 32);
                }
            }
        }

        // The table is dropped after each draw, so every caller must rebuild it first.
        this.idToSlotMap = null;
        g.fillArc(5, this.cursorY, 5, 5, 0, 360);
    }

    /**
     * Labels sit on the bottom bar, left at x 0 and right 24 pixels in from the right edge.
     */
    private void drawSoftKeys(Graphics g, String leftLabel, String rightLabel) {
        g.drawString(leftLabel, 0, this.height - 5, 4 | 32);
        g.drawString(rightLabel, this.width - 24, this.height - 5, 4 | 32);
    }

    private void init() {
        this.cursor = 1;
        this.index = 0;
        this.offset = 0;
        this.cursorY = 25;
        this.idToSlotMap = null;
        this.bagFull = false;
    }

    /**
     * The game clock restarts before the game canvas is shown again.
     */
    private void returnToGame() {
        this.clearData();
        this.owner.gameCanvas.startClock();
        this.owner.display.setCurrent(this.owner.gameCanvas);
    }

    private void clearData() {
        this.title = null;
        this.items = null;
        this.idToSlotMap = null;
        // Asks the VM to collect the objects just released.
        System.gc();
    }

    /**
     * Keeps slots not equal to -1, in order, as [slot index, item id] rows; slots {3,-1,7} give
     * rows [0,3] and [2,7] and itemCount 2.
     */
    private void buildIndexTable(byte[] itemIds) {
        this.idToSlotMap = new int[itemIds.length][2];
        this.offset = 0;

        for(int i = 0; i < itemIds.length; ++i) {
            if (itemIds[i] != -1) {
                this.idToSlotMap[this.offset][0] = i;
                this.idToSlotMap[this.offset][1] = itemIds[i];
                ++this.offset;
            }
        }

        this.itemCount = this.offset;
    }

    /**
     * The loop ends at the first slot holding -1; with none, it returns without storing.
     */
    private void addOwned(byte itemId) {
        int searching = 1;

        // Put the item into the first empty bag slot
        for(int slot = 0; searching != 0 && slot < MainApp.data.bagSlots.length; ++slot) {
            if (MainApp.data.bagSlots[slot] == -1) {
                MainApp.data.bagSlots[slot] = itemId;
                searching = 0;
                break;
            }
        }

    }

    /**
     * Swaps bag slot cursor-1 with slot 0 and puts the marker back on the first row; cursor 3
     * exchanges slots 2 and 0.
     */
    private void moveToFront() {
        byte first = MainApp.data.bagSlots[0];
        MainApp.data.bagSlots[0] = MainApp.data.bagSlots[this.cursor - 1];
        MainApp.data.bagSlots[this.cursor - 1] = first;
        this.cursor = 1;
        this.cursorY = 25;
    }

    // Items offered in the current month, plus item 4 which is always available
    private Vector buildItemList() {
        // An entry matches when its first column equals yearInfo[1], the value drawInfoPage uses
        // to pick the season name; if entry 4 also matches, it is listed twice.
        Vector list = new Vector();

        for(int i = 0; i < MainApp.data.itemEffects.length; ++i) {
            if (MainApp.data.itemEffects[i][0] == MainApp.data.yearInfo[1]) {
                list.addElement(new String(String.valueOf(i)));
            }
        }

        list.addElement(new String("4"));
        return list;
    }

    /**
     * A tick at fixed x 110 to 118, reaching from 6 above yPos to 4 below.
     */
    private void drawCheckMark(Graphics g, int yPos) {
        g.drawLine(110, yPos, 112, yPos + 4);
        g.drawLine(112, yPos + 4, 118, yPos - 6);
    }

    /**
     * Counts bag slots holding itemId; empty slots hold -1 and so never match a table index.
     */
    private int countOwned(int itemId) {
        int counter = 0;

        for(int i = 0; i < MainApp.data.bagSlots.length; ++i) {
            if (MainApp.data.bagSlots[i] == itemId) {
                ++counter;
            }
        }

        return counter;
    }
}
