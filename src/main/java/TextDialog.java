/*
 * Draws and drives a modal overlay in one of five modes: a paged message panel with an optional
 * title, a timed message, a silent delay, full-screen paged text, and a selectable menu. Each show
 * method fills in state, sets visible and clears gameCanvas.ready. paint then dispatches on mode
 * every frame, and the timed and delay modes count down inside paint. handleKey turns pages or
 * moves the menu selection. Every close path hides the dialog, sets ready back to true and calls
 * resumeTimer.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextDialog {

	private static final int PANEL_HEIGHT = 41;
	private static final int MODE_NONE = 0;
	private static final int MODE_DELAY_TIMER = 10;
	private static final int MODE_OPENING_VIGNETTE_TEXT = 21;
	private static final int MODE_MENU = 31;
	/**
	 * Selects both the painter in paint and the key handling in handleKey; the value 1 marks a
	 * timed message and has no named constant.
	 */
	int mode = 0;
	/**
	 * Pages of wrapped text, filled by wrapText, with one String[] of rows per element; index
	 * picks the page that is drawn.
	 */
	private Vector items;
	String[] entries;
	String[] values;
	String caption;
	private int index = 0;
	/**
	 * Inner panel width, two pixels narrower than the screen width in GameState.g[0].
	 */
	private int width;
	private String title;
	int selected;
	int listHeight;
	int listTop;
	short canvasWidth;
	private MainApp app = MainApp.instance;
	private Font font;
	private GameState gameData;
	int count;
	/**
	 * When this is 1, the right soft key is ignored while a menu is open, so a choice has to be
	 * confirmed.
	 */
	int allowCancel;
	boolean visible;


	public TextDialog() {
		this.gameData = MainApp.gameData;
		this.width = (GameState.g[0] - 2);
		// The same small plain system font is used both for wrapping and for row spacing.
		this.font = Font.getFont(0, 0, 8);
		this.visible = false;
	}

	public void handleKey(int keyCode) {
		int action = ((Canvas)this.app.gameCanvas).getGameAction(keyCode);
		switch (mode) {
		case MODE_NONE:
		case MODE_OPENING_VIGNETTE_TEXT:
			// In MIDP, game actions 6 and 8 are DOWN and FIRE. Either one turns the page, and on
			// the last page it closes the dialog.
			if (action == 6 || action == 8) {
				advance();
			} else if (keyCode == -7) {
				// right soft key skips to the last page and closes the text
				index = (items.size() - 1);
				advance();
			}
			break;
		case MODE_MENU:
			if (action == 6) {
				// DOWN wraps from the last entry to the first. UP adds count before subtracting so
				// the modulo never goes negative: with 3 entries, selected 0 becomes 2.
				selected = ((selected + 1) % count);
			} else if (action == 1) {
				selected = ((selected + count - 1) % count);
			} else if ((keyCode == -6) || (keyCode == -7) || (action == 8)) {
				if ((allowCancel == 1) && (keyCode == -7)) {
					return;
				}
				// Only the left soft key or FIRE runs the script for the chosen return value; the
				// right soft key closes the menu without running anything.
				if (keyCode != -7) {
					new ScriptRunner(this.app.commands)
							.runScript(caption, values[selected]);
				}
				visible = false;
				this.app.gameCanvas.ready = true;
				entries = null;
				values = null;
				caption = null;
				this.app.gameCanvas.resumeTimer();
				System.gc();
			}
			break;
		}
	}

	public void showMessage(String sender, String message) {
		mode = MODE_NONE;
		this.app.player.setActive(false);
		app.player.resetInput();
		items = null;
		this.items = new Vector();
		// Each page must fit below the title row, so page height is the 41-pixel panel minus one
		// font height and 5 pixels. Row width leaves 10 pixels of margin.
		this.gameData.wrapText(this.items, message, this.width - 10, 41
				- this.font.getHeight() - 5, this.font);

		this.index = 0;
		// An empty sender leaves title untouched; advance sets it to null when a message closes.
		if (!sender.equals("")) {
			this.title = (sender + ":");
		}
		this.visible = true;
		this.app.gameCanvas.ready = false;
		this.app.gameCanvas.spare = false;
	}

	public void showTimedMessage(String message, int timeout) {
		this.app.player.setActive(false);
		app.player.resetInput();
		mode = 1;
		title = message;
		// The timeout counts paint calls, not milliseconds.
		this.timer = timeout;
		items = null;
		items = new Vector();
		this.gameData.wrapText(items, message, this.width, 42, this.font);
		this.visible = true;
		this.app.gameCanvas.ready = false;
		this.app.gameCanvas.spare = false;
	}

	public void showDelay(int delay) {
		mode = MODE_DELAY_TIMER;
		timer = delay;
		visible = true;
		app.gameCanvas.ready = false;
		// blackout is cleared only in paintDelay, once the countdown ends.
		app.gameCanvas.blackout = true;
	}

	public void showTextScreen(String text) {
		mode = MODE_OPENING_VIGNETTE_TEXT;
		items = null;
		items = new Vector();

		// Full-screen text uses the whole screen width and leaves 15 pixels at the bottom for the
		// page arrow.
		gameData.wrapText(items, text, GameState.g[0], GameState.g[1] - 15, font);
		index = 0;
		visible = true;
		app.gameCanvas.ready = false;
		app.gameCanvas.spare = false;
	}

	int timer;

	public void showMenu(String heading, String strings, String returns, int noCancel) {
		app.player.setActive(false);
		app.player.resetInput();
		mode = MODE_MENU;
		visible = true;
		app.gameCanvas.ready = false;
		app.gameCanvas.spare = false;

		// Labels and return values are split the same way, so values[i] is the return for
		// entries[i].
		this.entries = splitText(strings, "|");
		this.values = splitText(returns, "|");
		caption = heading;
		count = entries.length;
		selected = 0;
		// The box sits 4 pixels above the bottom edge; with 3 entries and a 12-pixel font,
		// listHeight is 3 * 17 = 51.
		listHeight = (count * (font.getHeight() + 5));
		listTop = GameState.g[1] - listHeight - 4;
		allowCancel = noCancel;
	}

	public void paint(Graphics g) {
		if (visible) {
			switch (mode) {
			case MODE_NONE:
				paintMessage(g);
				break;
			case 1:
				paintTimedMessage(g);
				break;
			case MODE_MENU:
				paintMenu(g);
				break;
			case MODE_OPENING_VIGNETTE_TEXT:
				paintText(g);
				break;
			case MODE_DELAY_TIMER:
				paintDelay(g);
				break;
			}
		}
	}

	public void paintMessage(Graphics g) {
		String[] rows;
		rows = (String[]) items.elementAt(index);
		g.setColor(16777215);
		g.drawRect(1, 82, this.width + 1, 44);
		g.setColor(0);
		g.fillRect(1, 83, this.width, 42);
		g.setColor(16776960);
		if (title != null) {
			g.drawString(title, 3, 84, 20);
		}
		g.setColor(16777215);
		for (int i = 0; i < rows.length; i += 1) {
			g.drawString(rows[i], 3, 98 + i
					* (this.font.getHeight() + 2), 20);
		}
		// Whatever clip g carries is widened to the whole screen before the arrow is drawn.
		g.setClip(0, 0, this.gameData.g[0], this.gameData.g[1]);
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		// next-page arrow, opaque yellow in ARGB
		dg.fillTriangle(115, 115, 123, 115, 119, 123, -256);
	}

	public void paintTimedMessage(Graphics g) {
		if (timer > 0) {
			g.setColor(0xFFFFFF);
			g.drawRect(0, 42, GameState.g[0], 31);
			g.setColor(0);
			g.fillRect(1, 43, width, 30);
			g.setColor(0xFFFFFF);
			String[] lines = (String[]) items.elementAt(0);
			// A non-empty second row means the text wrapped, so every row is drawn from the top.
			// Otherwise the single row is centred: a 60-pixel row in a 126-pixel panel starts at x
			// 33.
			if(!lines[1].equals("")) {
				for(int i = 0; i < lines.length; i++) {
					g.drawString(lines[i], 1, 44 + i * (font.getHeight() + 4), 20);
				}
			} else {
				// a single line is centred
				int leftX = (width - font.stringWidth(lines[0])) / 2;
				g.drawString(lines[0], leftX, 52, 20);
			}
			// Counting down in paint keeps the message up for timeout frames; the first paint
			// after timer reaches 0 closes it.
			timer--;
		} else {
			title = null;
			visible = false;
			items = null;
			app.gameCanvas.ready = true;
			System.gc();
			app.gameCanvas.resumeTimer();
		}
	}

	public void paintDelay(Graphics g) {
		// Nothing is drawn in this mode; the method only counts frames down and, on expiry, clears
		// blackout and hands control back.
		if (timer > 0) {
			timer--;
		} else {
			app.gameCanvas.blackout = false;
			visible = false;
			app.gameCanvas.ready = true;
			System.gc();
			app.gameCanvas.resumeTimer();
		}
	}

	public void paintMenu(Graphics g) {
		g.setColor(0xFFFFFF);
		g.drawRect(0, listTop - 1, width + 2, listHeight + 1);
		g.setColor(0);
		g.fillRect(1, listTop, width, listHeight);
		for (int i = 0; i < count; i++) {
			if (i == selected) {
				g.setColor(16776960);
				// A filled yellow dot to the left marks the selected entry, and the other entries
				// are drawn in white.
				g.fillArc(3, listTop + 6 + i
						* (font.getHeight() + 3), 5, 5, 0, 360);
			} else {
				g.setColor(0xFFFFFF);
			}
			g.drawString(entries[i], 9, listTop + 3 + i
					* (font.getHeight() + 3), 20);
		}
	}

	public void paintText(Graphics g) {
		g.setClip(0, 0, this.gameData.g[0], this.gameData.g[1]);
		String[] segments = (String[]) items.elementAt(index);
		g.setColor(0);
		g.fillRect(0, 0, GameState.g[0], GameState.g[1]);
		g.setColor(0xFFFFFF);
		for(int i = 0; i < segments.length; i++) {
			g.drawString(segments[i], 3, 5 + i * (font.getHeight() + 3), 20);
		}
		DirectGraphics frame = DirectUtils.getDirectGraphics(g);
		// next-page arrow, opaque yellow in ARGB
		frame.fillTriangle(60, 115, 68, 115, 64, 123, -256);
	}

	public void advance() {
		// The last page stays up until one more advance, which closes the dialog and releases the
		// pages.
		if (index < items.size() - 1) {
			index += 1;
		} else {
			title = null;
			visible = false;
			items = null;
			System.gc();
			app.gameCanvas.ready = true;
			app.gameCanvas.resumeTimer();
		}
	}

	/**
	 * Counts the delimiters first to size the array, then cuts the text between them. Because a
	 * missing trailing delimiter is appended, "a|b" and "a|b|" both give {"a","b"}, and an empty
	 * string gives one empty element.
	 */
	public String[] splitText(String buggerText, String delimiter) {
		String[] result = null;
		Object buggerVector = null;
		int buggerDelimiterLength = delimiter.length();
		// make sure the text ends with the delimiter
		if ((buggerText.length() <= buggerDelimiterLength)
				|| (!buggerText.substring(buggerText.length()
						- buggerDelimiterLength)
						.equals(delimiter))) {
			buggerText = buggerText + delimiter;
		}
		int occurrences = 0;
		int i = buggerText.indexOf(delimiter);
		while (i > -1) {
			occurrences++;
			// The search resumes after the whole delimiter, so a multi-character delimiter is
			// never matched at overlapping positions.
			i = buggerText.indexOf(delimiter, i + buggerDelimiterLength);
		}

		result = new String[occurrences];
		int counti = 0;
		i = buggerText.indexOf(delimiter);
		int y = 0;
		while (i > -1) {
			result[(counti++)] = buggerText.substring(y, i);
			y = i + buggerDelimiterLength;
			i = buggerText.indexOf(delimiter, y);
		}

		return result;
	}
}
