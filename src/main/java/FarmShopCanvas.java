/*
 * A full-screen canvas that runs several screens chosen by `state`: 0 is the shop list, 2 the
 * purchase result, 8 a pick from the bag slots, 3 the product stock list, and 4 and 5 two pages of
 * farm info. keyPressed moves between states, changes the shared MainApp.data (money, bagSlots)
 * and repaints. paint redraws the current state from that data. The list screens share the cursor,
 * scrollY, pageStart, drawIndex and itemCount fields, so paint sets up the paging and itemCount
 * that later key presses read. returnToGame drops the lists, restarts the game canvas clock and
 * makes that canvas current again.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

class FarmShopCanvas extends FullCanvas {
    private final MainApp mainApp;
    private String title;
    /**
     * Item-table indices stored as decimal strings; collectItems rebuilds this on every state-0
     * paint.
     */
    private Vector items;
    /**
     * Row count of the current list, set during paint in states 0, 3 and 8; the down key stops the
     * cursor at this value.
     */
    private int itemCount = 0;
    private int state = 0;
    /**
     * Top y of the marker dot; it starts at 25 and moves by rowHeight only while the cursor is on
     * the first page.
     */
    private int scrollY;
    private int width;
    private int height;
    /**
     * 1-based row under the cursor, so the item under it is items.elementAt(cursor - 1).
     */
    private int cursor;
    /**
     * Reused: while a list is drawn it holds each row's item index, and after a purchase it holds
     * the bought item that the state-2 screen shows.
     */
    private int selectedIndex;
    /**
     * In states 0 and 2 this is true when the bag has no room; in state 8 it decides whether the
     * check mark follows scrollY.
     */
    private boolean bagFull;
    private boolean paid;
    private int drawIndex;
    /**
     * Besides the first visible row, buildRows and drawCropList use this as the fill counter for
     * entries.
     */
    private int pageStart;
    /**
     * Rows of [source index, value] built just before a paint; drawRows clears it after drawing.
     */
    private int[][] entries;
    /**
     * Layout: rows start at y 32, a page holds 6 rows and each row is 15 px tall.
     */
    private static int rowStartY = 32;
    private static int pageSize = 6;
    private static int rowHeight = 15;

    FarmShopCanvas(MainApp mainApp, int state, String title) {
        this.width = this.getWidth();
        this.height = this.getHeight();
        this.mainApp = mainApp;
        this.title = title;
        this.state = state;
        // Puts the cursor on row 1 with the dot beside it, so the first paint has a valid item for
        // items.elementAt(cursor - 1).
        this.resetFields();
    }

    public void paint(Graphics g) {
        // Small plain system font, with a 20 px header band, a 20 px soft-key band at the bottom
        // and the body between them.
        g.setFont(Font.getFont(0, 0, 8));
        g.setColor(16763757);
        g.fillRect(0, 0, this.width, 20);
        g.setColor(16777164);
        g.fillRect(0, 20, this.width, this.height - 40);
        g.setColor(16763757);
        g.fillRect(0, this.height - 20, this.width, 20);
        g.setColor(0);
        if (this.state == 0) {
            // Rebuilt on every paint, so the list follows any change to yearInfo[1]; the key
            // handler relies on itemCount set here.
            this.items = this.collectItems();
            this.itemCount = this.items.size();
            this.drawItems(g);
        } else if (this.state == 2 && this.bagFull) {
            g.drawString("背包满了, 不能再买了", 0, 40, 4 | 32);
            g.drawString("返回", 0, this.height - 5, 4 | 32);
        } else if (this.state == 2 && !this.bagFull) {
            // The key handler has bought the item if paid; a paint only shows the result.
            if (this.paid) {
                // itemTable columns as used here: [0] name, [1] price as a decimal string, [2]
                // description shown under the list.
                g.drawString("成功购买：" + MainApp.data.itemTable[(this.selectedIndex)][0], 0, rowStartY + 5, 4 | 32);
                g.drawString("花了:" + MainApp.data.itemTable[(this.selectedIndex)][1] + "两银子", 0, rowStartY + 25, 4 | 32);
                g.drawString("拥有的资金：" + String.valueOf(MainApp.data.money) + "两", 0, this.height - 30, 4 | 32);
            } else {
                g.drawString("你钱不够，不能购买！", 0, rowStartY + 5, 4 | 32);
                g.drawString("只有资金：" + String.valueOf(MainApp.data.money) + "两", 0, this.height - 40, 4 | 32);
            }

            this.drawSoftKeys(g, "继续", "返回");
        } else if (this.state == 8) {
            this.drawSelection(g);
        } else if (this.state == 3) {
            g.drawString(this.title, this.width / 2, 15, 1 | 32);
            this.drawCropList(g);
        } else if (this.state == 4 || this.state == 5) {
            this.drawFarmInfo(g);
        }

        g.drawString(this.title, this.width / 2, 15, 1 | 32);
    }

    protected void keyPressed(int keyCode) {
        // Key -7 leaves from any state; -6 or 53 acts as select; -1 and -2 move up and down.
        if (keyCode == -7) {
            this.returnToGame();
        } else if (keyCode == -6 || keyCode == 53) {
            if (this.state == 0) {
                // The bag counts as having room only when the stat returns exactly 1.
                if (MainApp.data.getStat("背包有空") == 1) {
                    this.bagFull = false;
                } else {
                    this.bagFull = true;
                }

                // Select buys the chosen item when the bag has room and the money is enough.
                this.selectedIndex = Integer.parseInt((String)this.items.elementAt(this.cursor - 1));
                this.state = 2;
                // The item is paid only if there is room and the money covers the price. For
                // example, money 50 and price 30 give 20 >= 0, so the item fills a free slot and
                // money becomes 20. With price 60 the result is -10, and nothing changes except
                // the failure message.
                this.paid = !this.bagFull && MainApp.data.money - Integer.parseInt(MainApp.data.itemTable[(this.selectedIndex)][1]) >= 0;
                if (this.paid) {
                    this.addItemToSlot((byte)this.selectedIndex);
                    MainApp.data.money -= Integer.parseInt(MainApp.data.itemTable[(this.selectedIndex)][1]);
                }
            } else if (this.state == 8) {
                this.bagFull = true;
                // Moves the chosen slot to the front, then returns to the game.
                this.swapSelectedToFront();
                this.returnToGame();
            } else if (this.state == 2) {
                // Back to the list with the cursor unchanged; the next paint collects the items
                // again.
                this.state = 0;
            } else if (this.state == 3) {
                this.returnToGame();
            } else if (this.state == 4) {
                this.state = 5;
            } else if (this.state == 5) {
                this.state = 4;
            }

            this.repaint();
        } else if (keyCode == -1) {
            if (this.state == 0 || this.state == 3 || this.state == 8) {
                // Past the first page the dot stays put and only the window moves. For example,
                // cursor 8 goes to 7 and the dot is unchanged, while cursor 3 goes to 2 and the
                // dot rises by 15.
                if (this.cursor > pageSize) {
                    --this.cursor;
                } else if (this.cursor > 1) {
                    this.scrollY -= rowHeight;
                    --this.cursor;
                }

                this.repaint();
            } else if (this.state == 5) {
                this.state = 4;
                this.repaint();
            }
        } else if (keyCode == -2) {
            if (this.state == 0 || this.state == 3 || this.state == 8) {
                if (this.cursor < this.itemCount) {
                    // The dot steps down from 25 to 40, 55, 70, 85 and 100. At 100, which is at
                    // least 90, only the cursor advances and drawItems scrolls the window.
                    if (this.scrollY < pageSize * rowHeight) {
                        this.scrollY += rowHeight;
                        ++this.cursor;
                    } else {
                        ++this.cursor;
                    }
                }

                this.repaint();
            } else if (this.state == 4) {
                this.state = 5;
                this.repaint();
            }
        }

    }

    private void drawItems(Graphics g) {
        // Once the cursor passes the first page, the window ends on the cursor row. For example, 9
        // items with cursor 8 give pageStart 2, so rows 2 to 7 are drawn.
        if (this.itemCount > pageSize) {
            if (this.cursor > pageSize) {
                this.pageStart = this.cursor - pageSize;
            } else {
                this.pageStart = 0;
            }

            for (this.drawIndex = this.pageStart; this.drawIndex < pageSize + this.pageStart; ++this.drawIndex) {
                this.selectedIndex = Integer.parseInt((String)this.items.elementAt(this.drawIndex));
                g.drawString(MainApp.data.itemTable[(this.selectedIndex)][0], 20, rowStartY + (this.drawIndex - this.pageStart) * rowHeight, 4 | 32);
                g.drawString(MainApp.data.itemTable[(this.selectedIndex)][1] + " 两", 80, rowStartY + (this.drawIndex - this.pageStart) * rowHeight, 4 | 32);
                // Shows the description of the item under the cursor, not of the row being drawn.
                g.drawString(MainApp.data.itemTable[Integer.parseInt((String)this.items.elementAt(this.cursor - 1))][2], 0, this.height - 22, 4 | 32);
            }
        } else {
            for (this.drawIndex = 0; this.drawIndex < this.itemCount; ++this.drawIndex) {
                this.selectedIndex = Integer.parseInt((String)this.items.elementAt(this.drawIndex));
                g.drawString(MainApp.data.itemTable[(this.selectedIndex)][0], 20, rowStartY + this.drawIndex * rowHeight, 4 | 32);
                g.drawString(MainApp.data.itemTable[(this.selectedIndex)][1] + " 两", 80, rowStartY + this.drawIndex * rowHeight, 4 | 32);
                g.drawString(MainApp.data.itemTable[Integer.parseInt((String)this.items.elementAt(this.cursor - 1))][2], 0, this.height - 22, 4 | 32);
            }
        }

        g.fillArc(5, this.scrollY, 5, 5, 0, 360);
        this.drawSoftKeys(g, "购买", "返回");
        // Counts how many bag slots already hold the item under the cursor.
        g.drawString("现有[" + String.valueOf(this.countItem(Integer.parseInt((String)this.items.elementAt(this.cursor - 1)))) + "]个", 64, this.height - 5, 1 | 32);
    }

    private void drawSelection(Graphics g) {
        // Lists only the occupied slots; kind 1 looks each slot's value up in itemTable to get its
        // name.
        this.buildRows(MainApp.data.bagSlots);
        this.drawRows(g, MainApp.data.itemTable, 1);
        if (this.bagFull) {
            this.drawCheckMark(g, this.scrollY);
        } else if (this.cursor < 6) {
            this.drawCheckMark(g, 27);
        }

        this.drawSoftKeys(g, "选择", "返回");
    }

    private void drawCropList(Graphics g) {
        // Sized for every product, but only the first pageStart rows are filled.
        this.entries = new int[MainApp.data.productCounts.length][2];
        this.pageStart = 0;

        // Products in stock are listed first, then the ones with none left
        for (this.drawIndex = 0; this.drawIndex < MainApp.data.productCounts.length; ++this.drawIndex) {
            if (MainApp.data.productCounts[this.drawIndex] >= 1) {
                this.entries[this.pageStart][0] = this.drawIndex;
                this.entries[this.pageStart][1] = MainApp.data.productCounts[this.drawIndex];
                ++this.pageStart;
            }
        }

        for (this.drawIndex = 0; this.drawIndex < MainApp.data.productCounts.length; ++this.drawIndex) {
            if (MainApp.data.productCounts[this.drawIndex] == 0) {
                this.entries[this.pageStart][0] = this.drawIndex;
                this.entries[this.pageStart][1] = MainApp.data.productCounts[this.drawIndex];
                ++this.pageStart;
            }
        }

        this.itemCount = this.pageStart;
        // With no rows, drawRows and its marker dot are skipped.
        if (this.itemCount > 0) {
            this.drawRows(g, MainApp.data.cropTable, 2);
        }

        this.drawSoftKeys(g, " ", "返回");
    }

    private void drawFarmInfo(Graphics g) {
        int line;
        if (this.state == 4) {
            line = 0;
            ++line;
            g.drawString("拥有资金: " + String.valueOf(MainApp.data.money) + "  两", 0, rowStartY + (line - 1) * rowHeight, 4 | 32);
            ++line;
            // The date is built from yearInfo[0] to [3]; [1] and [3] are indices into seasonNames
            // and zodiacNames.
            g.drawString("时间:   第" + MainApp.data.yearInfo[0] + "年 " + MainApp.data.seasonNames[MainApp.data.yearInfo[1]] + " " + MainApp.data.yearInfo[2] + "日 " + MainApp.data.zodiacNames[MainApp.data.yearInfo[3]], 0, rowStartY + (line - 1) * rowHeight, 4 | 32);
            ++line;
            g.drawString("农场等级: " + MainApp.data.glebeLevel, 0, rowStartY + (line - 1) * rowHeight, 4 | 32);
            String[] titles = new String[]{"大地主头衔", "金豆种植户头衔", "全能地主头衔", "爱心萝卜主人头衔", "村长头衔"};
            // Each title shows its name only when its stat equals 1; otherwise it shows the
            // not-obtained text.
            if (MainApp.data.getStat("大地主头衔") == 1) {
                ++line;
                g.drawString("头衔1: 大地主", 0, rowStartY + (line - 1) * rowHeight, 4 | 32);
            } else {
                ++line;
                g.drawString("头衔1: 未获得", 0, rowStartY + (line - 1) * rowHeight, 4 | 32);
            }

            if (MainApp.data.getStat("金豆种植户头衔") == 1) {
                ++line;
                g.drawString("头衔2: 金豆种植户", 0, rowStartY + (line - 1) * rowHeight, 4 | 32);
            } else {
                ++line;
                g.drawString("头衔2: 未获得", 0, rowStartY + (line - 1) * rowHeight, 4 | 32);
            }

            if (MainApp.data.getStat("全能地主头衔") == 1) {
                ++line;
                g.drawString("头衔3: 全能地主", 0, rowStartY + (line - 1) * rowHeight, 4 | 32);
            } else {
                ++line;
                g.drawString("头衔3: 未获得", 0, rowStartY + (line - 1) * rowHeight, 4 | 32);
            }

            this.drawSoftKeys(g, "下页", "返回");
        } else if (this.state == 5) {
            line = 0;
            if (MainApp.data.getStat("爱心萝卜主人头衔") == 1) {
                ++line;
                g.drawString("头衔4: 爱心萝卜主人", 0, rowStartY + (line - 1) * rowHeight, 4 | 32);
            } else {
                ++line;
                g.drawString("头衔4: 未获得", 0, rowStartY + (line - 1) * rowHeight, 4 | 32);
            }

            if (MainApp.data.getStat("村长头衔") == 1) {
                ++line;
                g.drawString("头衔5: 村长", 0, rowStartY + (line - 1) * rowHeight, 4 | 32);
            } else {
                ++line;
                g.drawString("头衔5: 未获得", 0, rowStartY + (line - 1) * rowHeight, 4 | 32);
            }

            this.drawSoftKeys(g, "上页", "返回");
        }

    }

    // kind 1: bag slots looked up in the table, kind 2: table names with counts
    private void drawRows(Graphics g, String[][] table, int kind) {
        // Uses the same paging rule as drawItems, reading rows from entries instead of items.
        if (this.itemCount > pageSize) {
            if (this.cursor > pageSize) {
                this.pageStart = this.cursor - pageSize;
            } else {
                this.pageStart = 0;
            }

            for (this.drawIndex = this.pageStart; this.drawIndex < pageSize + this.pageStart; ++this.drawIndex) {
                int index = this.entries[(this.drawIndex)][0];
                if (kind == 1) {
                    g.drawString(table[(MainApp.data.bagSlots[index])][0], 20, rowStartY + (this.drawIndex - this.pageStart) * rowHeight, 4 | 32);
                } else if (kind == 2) {
                    g.drawString(table[index][0], 20, rowStartY + (this.drawIndex - this.pageStart) * rowHeight, 4 | 32);
                    g.drawString(String.valueOf(this.entries[(this.drawIndex)][1]), 80, rowStartY + (this.drawIndex - this.pageStart) * rowHeight, 4 | 32);
                }
            }
        } else {
            for (this.drawIndex = 0; this.drawIndex < this.itemCount; ++this.drawIndex) {
                int index = this.entries[(this.drawIndex)][0];
                if (kind == 1) {
                    g.drawString(table[(MainApp.data.bagSlots[index])][0], 20, rowStartY + this.drawIndex * rowHeight, 4 | 32);
                } else if (kind == 2) {
                    g.drawString(table[index][0], 20, rowStartY + this.drawIndex * rowHeight, 4 | 32);
                    g.drawString(String.valueOf(this.entries[(this.drawIndex)][1]), 80, rowStartY + this.drawIndex * rowHeight, 4 | 32);
                }
            }
        }

        // entries is valid only during one paint; the next paint has to rebuild it.
        this.entries = null;
        g.fillArc(5, this.scrollY, 5, 5, 0, 360);
    }

    private void drawSoftKeys(Graphics g, String left, String right) {
        // Left label at x 0 and right label at width - 24, both on the baseline 5 px above the
        // bottom.
        g.drawString(left, 0, this.height - 5, 4 | 32);
        g.drawString(right, this.width - 24, this.height - 5, 4 | 32);
    }

    private void returnToGame() {
        // Lists are released first, then the game clock restarts before its canvas becomes
        // current.
        this.releaseResources();
        this.mainApp.gameCanvas.startClock();
        this.mainApp.display.setCurrent(this.mainApp.gameCanvas);
    }

    private void releaseResources() {
        // Drops the references so the lists can be collected; System.gc only requests a
        // collection.
        this.title = null;
        this.items = null;
        this.entries = null;
        System.gc();
    }

    // Collects the occupied slots (value != -1)
    private void buildRows(byte[] slots) {
        // Example: slots {3,-1,7} give entries [[0,3],[2,7]] and itemCount 2.
        this.entries = new int[slots.length][2];
        this.pageStart = 0;

        for (this.drawIndex = 0; this.drawIndex < slots.length; ++this.drawIndex) {
            if (slots[this.drawIndex] != -1) {
                this.entries[this.pageStart][0] = this.drawIndex;
                this.entries[this.pageStart][1] = slots[this.drawIndex];
                ++this.pageStart;
            }
        }

        this.itemCount = this.pageStart;
    }

    private void addItemToSlot(byte itemId) {
        boolean searching = true;

        // The first empty slot (-1) takes the id; if none is empty nothing changes, which is why
        // the caller checks the bag stat first.
        for (int slot = 0; searching && slot < MainApp.data.bagSlots.length; ++slot) {
            if (MainApp.data.bagSlots[slot] == -1) {
                MainApp.data.bagSlots[slot] = itemId;
                searching = false;
            }
        }

    }

    private void swapSelectedToFront() {
        byte first = MainApp.data.bagSlots[0];
        // Swaps slot 0 with slot cursor - 1, then puts the cursor and dot back on the top row.
        MainApp.data.bagSlots[0] = MainApp.data.bagSlots[this.cursor - 1];
        MainApp.data.bagSlots[this.cursor - 1] = first;
        this.cursor = 1;
        this.scrollY = 25;
    }

    // Items whose first effect value matches yearInfo[1], plus item 4
    private Vector collectItems() {
        Vector result = new Vector();

        // Each item whose effects[0] equals yearInfo[1] is added as a decimal string, in table
        // order; item 4 is appended last whatever yearInfo[1] is.
        for (int i = 0; i < MainApp.data.itemEffects.length; ++i) {
            if (MainApp.data.itemEffects[i][0] == MainApp.data.yearInfo[1]) {
                result.addElement(new String(String.valueOf(i)));
            }
        }

        result.addElement(new String("4"));
        return result;
    }

    private void resetFields() {
        this.cursor = 1;
        this.drawIndex = 0;
        this.pageStart = 0;
        // 25 is the dot position beside the first row, matching what the up and down keys assume.
        this.scrollY = 25;
        this.entries = null;
        this.bagFull = false;
    }

    private void drawCheckMark(Graphics g, int y) {
        // Two strokes between x 110 and 118 form a tick whose low point is 4 px below y.
        g.drawLine(110, y, 112, y + 4);
        g.drawLine(112, y + 4, 118, y - 6);
    }

    /**
     * A linear count of the slots equal to itemId; it returns 0 when the item is not in the bag.
     */
    private int countItem(int itemId) {
        int count = 0;

        for (int i = 0; i < MainApp.data.bagSlots.length; ++i) {
            if (MainApp.data.bagSlots[i] == itemId) {
                ++count;
            }
        }

        return count;
    }
}
