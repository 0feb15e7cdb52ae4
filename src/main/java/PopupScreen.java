/*
 * An overlay drawn over the game canvas in one of five modes: 0 a paged message box, 1 timed text,
 * 10 a timed wait that darkens the game, 21 full-screen paged text and 31 an option menu. Each
 * show method sets the mode, builds the content, marks the overlay visible and turns off
 * gameCanvas.inputEnabled. paintScreen draws the current mode each frame, and handleKey pages text
 * or picks an option. Whether closed by nextLine, by a countdown reaching zero in a paint method,
 * or by a menu choice, the overlay clears visible, turns input back on and calls startClock. lines
 * holds String[] pages produced by GameData.wrapText.
 */
import com.nokia.mid.ui.DirectUtils;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class PopupScreen {
    int mode;
    boolean visible;
    private int innerWidth;
    private static final int boxHeight = 41;
    private static final int topOffset = 0;
    private Vector lines;
    private int currentLine;
    private String header;
    int framesLeft;
    short pending;
    int optionCount;
    int selectedOption;
    int menuHeight;
    int menuTop;
    int cancelMode;
    String[] optionLabels;
    String[] optionValues;
    String optionKey;
    private Font font;
    private MainApp app;
    private GameData gameData;

    public PopupScreen() {
        this.app = MainApp.instance;
        this.gameData = MainApp.data;
        this.currentLine = 0;
        this.innerWidth = GameData.SCREEN_SIZE[0] - 2;
        this.font = Font.getFont(0, 0, 8);
        this.visible = false;
    }

    public void handleKey(int keyCode) {
        // Modes 0 and 21 page through the text; mode 31 drives the menu; keys do nothing in the
        // timed modes.
        int action = this.app.gameCanvas.getGameAction(keyCode);
        if (this.mode != 0 && this.mode != 21) {
            if (this.mode == 31) {
                if (action == Canvas.DOWN) {
                    // Moves wrap around the list. With 3 options, down from 2 gives 0 and up from
                    // 0 gives (0+3-1)%3 = 2.
                    this.selectedOption = (this.selectedOption + 1) % this.optionCount;
                } else if (action == Canvas.UP) {
                    this.selectedOption = (this.selectedOption + this.optionCount - 1) % this.optionCount;
                } else if (keyCode == -6 || keyCode == -7 || action == Canvas.FIRE) {
                    // cancelMode 1 makes key -7 do nothing, so an option has to be chosen.
                    if (this.cancelMode == 1 && keyCode == -7) {
                        return;
                    }

                    // Key -7 closes the menu without running a script; otherwise the option key
                    // and the chosen value go to a new ScriptEventHandler.
                    if (keyCode != -7) {
                        (new ScriptEventHandler(this.app.commands)).handleScript(this.optionKey, this.optionValues[this.selectedOption]);
                    }

                    this.visible = false;
                    this.app.gameCanvas.inputEnabled = true;
                    this.optionLabels = null;
                    this.optionValues = null;
                    this.optionKey = null;
                    this.app.gameCanvas.startClock();
                    System.gc();
                }
            }
        } else if (action == Canvas.DOWN || action == Canvas.FIRE) {
            this.nextLine();
        } else if (keyCode == -7) {
            // Jumps to the last page so nextLine closes the box at once.
            this.currentLine = this.lines.size() - 1;
            this.nextLine();
        }

    }

    public void showMessage(String speaker, String text) {
        this.mode = 0;
        this.app.player.setMoving(false);
        this.lines = null;
        this.lines = new Vector();
        // Pages are 10 px narrower than the box and leave room for the header line above the text.
        this.gameData.wrapText(this.lines, text, this.innerWidth - 10, boxHeight - this.font.getHeight() - 5, this.font);
        this.currentLine = 0;
        // An empty speaker leaves header as it is; nextLine nulls it on close, so normally no
        // header is drawn.
        if (!speaker.equals("")) {
            this.header = new StringBuffer().append(speaker).append(":").toString();
        }

        this.visible = true;
        this.app.gameCanvas.inputEnabled = false;
        this.app.gameCanvas.running = false;
    }

    public void showTimedText(String text, int frames) {
        this.app.player.setMoving(false);
        this.mode = 1;
        this.header = text;
        // Counts paint calls, not time: the text stays for that many frames.
        this.framesLeft = frames;
        this.lines = null;
        this.lines = new Vector();
        this.gameData.wrapText(this.lines, text, this.innerWidth, 42, this.font);
        this.visible = true;
        this.app.gameCanvas.inputEnabled = false;
        this.app.gameCanvas.running = false;
    }

    public void showWait(int frames) {
        this.mode = 10;
        this.framesLeft = frames;
        this.visible = true;
        this.app.gameCanvas.inputEnabled = false;
        // Shows no text and leaves running as it is, only darkening the game until the countdown
        // ends.
        this.app.gameCanvas.darkened = true;
    }

    public void showFullText(String text) {
        this.mode = 21;
        this.lines = null;
        this.lines = new Vector();
        this.gameData.wrapText(this.lines, text, GameData.SCREEN_SIZE[0], GameData.SCREEN_SIZE[1] - 15, this.font);
        this.currentLine = 0;
        this.visible = true;
        this.app.gameCanvas.inputEnabled = false;
        this.app.gameCanvas.running = false;
    }

    public void showOptions(String key, String labels, String values, int cancelMode) {
        this.app.player.setMoving(false);
        this.mode = 31;
        this.visible = true;
        this.app.gameCanvas.inputEnabled = false;
        this.app.gameCanvas.running = false;
        // Labels and values pair up by position, so both strings need the same number of parts.
        this.optionLabels = this.splitLines(labels, "|");
        this.optionValues = this.splitLines(values, "|");
        this.optionKey = key;
        this.optionCount = this.optionLabels.length;
        this.selectedOption = 0;
        // The height grows with the option count; for a 12 px font, 3 options give 51 px. menuTop
        // puts the menu 4 px above the bottom of the screen.
        this.menuHeight = this.optionCount * (this.font.getHeight() + 5);
        this.menuTop = GameData.SCREEN_SIZE[1] - this.menuHeight - 4;
        this.cancelMode = cancelMode;
    }

    public void paintScreen(Graphics g) {
        if (this.visible) {
            // Nothing is drawn while hidden; mode 10 draws nothing but still counts down.
            switch(this.mode) {
            case 0:
                this.paintMessage(g);
                break;
            case 1:
                this.paintTimedText(g);
                break;
            case 10:
                this.paintWait(g);
                break;
            case 21:
                this.paintFullText(g);
                break;
            case 31:
                this.paintOptions(g);
            }
        }

    }

    public void paintMessage(Graphics g) {
        String[] page = (String[])this.lines.elementAt(this.currentLine);
        g.setColor(16777215);
        // A box from y 82 to 126, with the header at 84 and text rows from 98, spaced font height
        // + 2 apart.
        g.drawRect(1, 82, this.innerWidth + 1, 44);
        g.setColor(0);
        g.fillRect(1, 83, this.innerWidth, 42);
        g.setColor(16776960);
        if (this.header != null) {
            g.drawString(this.header, 3, 84, 20);
        }

        g.setColor(16777215);

        for(int i = 0; i < page.length; ++i) {
            g.drawString(page[i], 3, 98 + i * (this.font.getHeight() + 2), 20);
        }

        // The clip is reset so the page-indicator triangle in the corner is fully drawn.
        g.setClip(0, 0, GameData.SCREEN_SIZE[0], GameData.SCREEN_SIZE[1]);
        DirectUtils.getDirectGraphics(g).fillTriangle(115, 115, 123, 115, 119, 123, -256);
    }

    public void paintTimedText(Graphics g) {
        if (this.framesLeft > 0) {
            g.setColor(16777215);
            g.drawRect(0, 42, GameData.SCREEN_SIZE[0], 31);
            g.setColor(0);
            g.fillRect(1, 43, this.innerWidth, 30);
            g.setColor(16777215);
            String[] page = (String[])this.lines.elementAt(0);
            int i;
            // An empty second line means the page has one line, which is centered: for example,
            // innerWidth 126 and a 60 px string give x 33.
            if (!page[1].equals("")) {
                for(i = 0; i < page.length; ++i) {
                    g.drawString(page[i], 1, 44 + i * (this.font.getHeight() + 4), 20);
                }
            } else {
                // A single line is centered
                i = (this.innerWidth - this.font.stringWidth(page[0])) / 2;
                g.drawString(page[0], i, 52, 20);
            }

            // The text closes on the first paint after the count reaches 0, not on the paint that
            // brings it there.
            --this.framesLeft;
        } else {
            this.header = null;
            this.visible = false;
            this.lines = null;
            this.app.gameCanvas.inputEnabled = true;
            System.gc();
            this.app.gameCanvas.startClock();
        }

    }

    public void paintWait(Graphics g) {
        if (this.framesLeft > 0) {
            --this.framesLeft;
        } else {
            // Undoes what showWait set, then restarts the game clock.
            this.app.gameCanvas.darkened = false;
            this.visible = false;
            this.app.gameCanvas.inputEnabled = true;
            System.gc();
            this.app.gameCanvas.startClock();
        }

    }

    public void paintOptions(Graphics g) {
        g.setColor(16777215);
        g.drawRect(0, this.menuTop - 1, this.innerWidth + 2, this.menuHeight + 1);
        g.setColor(0);
        g.fillRect(1, this.menuTop, this.innerWidth, this.menuHeight);

        // The selected row is drawn with a filled dot beside it; rows are spaced font height + 3
        // apart.
        for(int i = 0; i < this.optionCount; ++i) {
            if (i == this.selectedOption) {
                g.setColor(16776960);
                g.fillArc(3, this.menuTop + 6 + i * (this.font.getHeight() + 3), 5, 5, 0, 360);
            } else {
                g.setColor(16777215);
            }

            g.drawString(this.optionLabels[i], 9, this.menuTop + 3 + i * (this.font.getHeight() + 3), 20);
        }

    }

    public void paintFullText(Graphics g) {
        g.setClip(0, 0, GameData.SCREEN_SIZE[0], GameData.SCREEN_SIZE[1]);
        String[] page = (String[])this.lines.elementAt(this.currentLine);
        g.setColor(0);
        // Covers the whole screen, so no game graphics show through.
        g.fillRect(0, 0, GameData.SCREEN_SIZE[0], GameData.SCREEN_SIZE[1]);
        g.setColor(16777215);

        for(int i = 0; i < page.length; ++i) {
            g.drawString(page[i], 3, 5 + i * (this.font.getHeight() + 3), 20);
        }

        DirectUtils.getDirectGraphics(g).fillTriangle(60, 115, 68, 115, 64, 123, -256);
    }

    public void nextLine() {
        // Advances while pages remain; the last page closes the overlay and frees its text.
        if (this.currentLine < this.lines.size() - 1) {
            ++this.currentLine;
        } else {
            this.header = null;
            this.lines = null;
            System.gc();
            this.visible = false;
            this.app.gameCanvas.inputEnabled = true;
            this.app.gameCanvas.startClock();
        }

    }

    public String[] splitLines(String text, String separator) {
        int sepLength = separator.length();
        // Make sure the text ends with the separator so the last part is included
        if (text.length() <= sepLength || !text.substring(text.length() - sepLength).equals(separator)) {
            text = new StringBuffer().append(text).append(separator).toString();
        }

        int count = 0;
        int pos = 0;

        // The first pass counts separators to size the array; each separator ends exactly one
        // part.
        for(pos = text.indexOf(separator); pos > -1; pos = text.indexOf(separator, pos + sepLength)) {
            ++count;
        }

        String[] parts = new String[count];
        int partIndex = 0;
        int start = 0;

        // Empty parts are kept, so "a||b" gives {"a","","b"}.
        for(pos = text.indexOf(separator); pos > -1; pos = text.indexOf(separator, start)) {
            parts[partIndex] = text.substring(start, pos);
            ++partIndex;
            start = pos + sepLength;
        }

        return parts;
    }
}
