/*
 * Shows a fixed notice screen for a set number of run calls, then opens the intro or quits the
 * application. paint draws black text on white in one of two versions, depending on whether
 * remaining is negative. run repaints, counts countdown down from 60 and switches screens when it
 * reaches zero.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TrialCanvas extends FullCanvas implements Runnable {
	private MainApp app = MainApp.instance;
	private GameData gameData = MainApp.data;
	int remaining;
	int countdown;

	public TrialCanvas(int nTrial) {
		remaining = nTrial;
		// The notice stays up for 60 calls to run.
		countdown = 60;
	}

	/**
	 * Both key handlers are empty, so keys cannot skip the notice.
	 */
	protected void keyReleased(int keyCode) {
	}

	protected void keyPressed(int keyCode) {
	}

	public void paint(Graphics screen) {
		screen.setFont(Font.getFont(0, 0, 8));
		screen.setColor(0xFFFFFF);
		screen.fillRect(0, 0, GameData.SCREEN_SIZE[0], GameData.SCREEN_SIZE[1]);
		// A non-negative count appears in the second line; a negative count replaces that line
		// with fixed text.
		if (remaining >= 0) {
			String text = "还可以运行" + remaining + "次";
			screen.setColor(0);
			screen.drawString("免费体验版本V1.0", 5, 20, 20);
			screen.drawString(text, 5, 40, 20);
			screen.drawString("更多精彩 请访问", 5, 60, 20);
			screen.drawString("星云掌上乐园", 5, 80, 20);

			screen.setColor(0xff);
			screen.drawString("portal.example", 8, 100, 20);
		} else {
			screen.setColor(0);
			screen.drawString("免费体验版本V1.0", 5, 20, 20);
			screen.drawString("10次使用限制已到", 5, 40, 20);
			screen.drawString("更多精彩 请访问", 5, 60, 20);
			screen.drawString("星云掌上乐园", 5, 80, 20);
			screen.setColor(0xff);
			screen.drawString("portal.example", 8, 100, 20);
		}
	}

	public void run() {
		this.repaint();
		countdown -= 1;
		if (countdown <= 0) {
			// Installs a new IntroCanvas, built with argument 1, as both the game thread's task
			// and the displayed screen. Otherwise the thread is asked to stop before the
			// application quits.
			if (remaining >= 0) {
				MainApp.instance.intro = new IntroCanvas(MainApp.instance, 1);
				MainApp.instance.gameThread.setTask(MainApp.instance.intro);
				MainApp.instance.display.setCurrent(MainApp.instance.intro);
			} else {
				app.gameThread.requestStop();
				MainApp.instance.quit();
			}
		}
	}
}
