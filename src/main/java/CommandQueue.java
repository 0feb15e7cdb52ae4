/*
 * Keeps a first-in, first-out list of commands and runs them against the game canvas, player, map
 * view and popup. Each command is a QueuedCommand record holding a type code plus up to three ints
 * and three strings; which fields a command reads depends on its type. flush runs commands from
 * the head and removes each one after it has run. It stops as soon as the popup is visible, so the
 * commands behind a dialog wait for a later flush call.
 */
import java.util.Vector;

public class CommandQueue {
	private Vector queue;
	private MainApp app = MainApp.instance;

	public CommandQueue() {
		this.queue = new Vector();
	}

	/**
	 * Unused arguments are still stored; for example type 2 reads only strArg and intArg2.
	 */
	public void enqueue(int type, int intArg, int intArg2, int intArg3,
			String strArg, String strArg2, String strArg3) {
		QueuedCommand entry = new QueuedCommand();
		entry.type = type;
		entry.intArg = intArg;
		entry.intArg2 = intArg2;
		entry.intArg3 = intArg3;
		entry.strArg = strArg;
		entry.strArg2 = strArg2;
		entry.strArg3 = strArg3;
		this.queue.addElement(entry);
	}

	public boolean isEmpty() {
		return this.queue.isEmpty();
	}

	public void flush() {
		// runs queued commands until a dialog becomes visible
		while ((!isEmpty()) && (!this.app.popup.visible)
				&& (runEntry(0)))
			this.queue.removeElementAt(0);
	}

	/**
	 * Unknown type codes do nothing, and every path returns true. The stop condition in flush
	 * therefore depends only on whether the queue is empty and whether the popup is visible.
	 */
	public boolean runEntry(int index) {
		QueuedCommand entry = (QueuedCommand) this.queue.elementAt(index);
		switch (entry.type) {
		case 20:
			this.app.gameCanvas.sleep();
			break;
		case 24:
			this.app.gameCanvas.nextDay();
			break;
		case 34:
			this.app.gameCanvas.addSprite(entry.intArg);
			break;
		case 4:
			this.app.player.setDirection(entry.intArg);
			break;
		case 5:
			this.app.player.setPos(entry.intArg, entry.intArg2);
			break;
		case 30:
			this.app.gameCanvas.openMenu(entry.intArg);
			break;
		case 32:
			this.app.gameCanvas.exitGame();
			break;
		case 33:
			this.app.gameCanvas.expandGrid();
			break;
		case 3:
			this.app.mapView.centerOn();
			break;
		case 2:
			this.app.gameCanvas
					.loadMap(entry.strArg, entry.intArg2);
			break;
		case 8:
			this.app.gameCanvas.updateSprite(
					entry.intArg, entry.intArg2, entry.intArg3);
			break;
		case 9:
			this.app.gameCanvas
					.setSpriteFlag(entry.intArg,
							entry.intArg2);
			break;
		case 0:
			this.app.popup.showMessage(entry.strArg,
					entry.strArg2);
			break;
		case 1:
			this.app.popup
					.showTimedText(entry.strArg, entry.intArg2);
			break;
		case 10:
			this.app.popup.showWait(entry.intArg);
			break;
		case 31:
			this.app.popup.showOptions(entry.strArg, entry.strArg2,
					entry.strArg3, entry.intArg);
			break;
		case 21:
			this.app.popup.showFullText(entry.strArg);
		}
		return true;
	}
}
