import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts MainApp in MicroEmulator headless, in this JVM, and plays it by its keys, as JOBS.md
 * reaches each job.
 */
public class Driver {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6,
            SOFT_RIGHT = -7, KEY_5 = 53, KEY_9 = 57;

    public interface Condition {
        boolean holds();
    }

    /**
     * A new launch. With freshStore the record store starts empty; without it the store of the
     * previous launch stays, as the file store does from start to start.
     */
    public static void launch(boolean freshStore) throws Exception {
        if (MainApp.instance != null && MainApp.instance.gameThread != null)
            MainApp.instance.gameThread.requestStop();
        if (freshStore) {
            // Starting the next MIDlet, the emulator destroys the running one, and a game in play
            // saves then: destroyed first, it saves into the old store, not into the fresh one.
            MIDletAccess running = MIDletBridge.getMIDletAccess();
            if (running != null)
                running.destroyApp(true);
            SaveStore.closeStore();
        }
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "128", "128",
                "MainApp"});
        waitFor(new Condition() {
            public boolean holds() {
                return current() instanceof TrialCanvas;
            }
        }, 5000);
    }

    /** A fresh launch, through the trial notice and the splash, up to the main menu. */
    public static void toMenu() throws Exception {
        launch(true);
        waitForMenu();
    }

    public static void waitForMenu() throws Exception {
        check(waitFor(new Condition() {
            public boolean holds() {
                return current() instanceof IntroCanvas && MainApp.instance.gameThread == null;
            }
        }, 15000), "the main menu shows");
    }

    /** 开始 from the menu (the cursor starts on 继续), up to the tutorial choice. */
    public static void newGame() throws Exception {
        toMenu();
        key(LEFT);
        key(FIRE);
        pageUntil(new Condition() {
            public boolean holds() {
                return dialog().visible && dialog().mode == 31;
            }
        });
    }

    /** A new game that skips the tutorial: on the farm at (20,78), bag hoe, can, sickle, rod, radish. */
    public static void skipTutorial() throws Exception {
        newGame();
        choose("我是高手，不必了");
        closeDialogs();
    }

    /** A new game that skips the tutorial and walks into the village. */
    public static void skippedToVillage() throws Exception {
        skipTutorial();
        hold(UP, 1800);
        hold(LEFT, 600);
        closeDialogs();
        check("village.map".equals(MainApp.data.mapName), "the farm's west exit leads to the village");
    }

    public static Displayable current() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
    }

    public static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static PopupScreen dialog() {
        return MainApp.instance.popup;
    }

    public static GameScreen game() {
        return MainApp.instance.gameCanvas;
    }

    public static Farmer player() {
        return MainApp.instance.player;
    }

    public static void key(int code) throws Exception {
        display().keyPressed(code);
        display().keyReleased(code);
        Thread.sleep(250);
    }

    /** Holds a key down for ms, as a player walks. */
    public static void hold(int code, long ms) throws Exception {
        display().keyPressed(code);
        Thread.sleep(ms);
        display().keyReleased(code);
        Thread.sleep(150);
    }

    /** Pages through dialogs with DOWN until cond holds. */
    public static void pageUntil(Condition cond) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!cond.holds() && System.currentTimeMillis() < end) {
            if (dialog() != null && dialog().visible && (dialog().mode == 0 || dialog().mode == 21))
                key(DOWN);
            else
                Thread.sleep(100);
        }
        check(cond.holds(), "the expected screen comes");
    }

    /** Closes paged dialogs and waits out timed ones until play is back. */
    public static void closeDialogs() throws Exception {
        pageUntil(new Condition() {
            public boolean holds() {
                return MainApp.instance.commands.isEmpty() && !dialog().visible && game().inputEnabled;
            }
        });
    }

    /** The open dialog as the player reads it: the speaker and all pages, or the timed line. */
    static String text() {
        PopupScreen dialog = dialog();
        if (!dialog.visible)
            return "";
        if (dialog.mode == 1)
            return (String) field("header");
        StringBuffer text = new StringBuffer();
        if (field("header") != null)
            text.append(field("header"));
        Vector lines = (Vector) field("lines");
        for (int i = 0; lines != null && i < lines.size(); i++)
            for (String line : (String[]) lines.elementAt(i))
                text.append(line);
        return text.toString();
    }

    static Object field(String name) {
        try {
            Field field = PopupScreen.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(dialog());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Chooses the option labelled text in the open option menu. */
    public static void choose(String text) throws Exception {
        check(waitFor(new Condition() {
            public boolean holds() {
                return dialog().visible && dialog().mode == 31;
            }
        }, 5000), "an option menu opens");
        int i = 0;
        while (!dialog().optionLabels[dialog().selectedOption].equals(text) && i++ < 10)
            key(DOWN);
        key(FIRE);
    }

    /** FIRE on the farm: the swing of the front bag item, up to its end. */
    public static void swing() throws Exception {
        key(FIRE);
        check(waitFor(new Condition() {
            public boolean holds() {
                return !player().busy && game().inputEnabled;
            }
        }, 3000), "the swing ends");
    }

    public static boolean waitFor(Condition cond, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!cond.holds()) {
            if (System.currentTimeMillis() > end)
                return false;
            Thread.sleep(50);
        }
        return true;
    }

    /**
     * What one paint of the current screen shows: each string drawn, and each frame drawn with
     * drawRect as "[x,y colour]", one a line.
     */
    public static String screen() throws Exception {
        StringBuffer out = new StringBuffer();
        current().getClass().getMethod("paint", Graphics.class).invoke(current(), recorder(out));
        return out.toString();
    }

    /** The text of the open dialog's page without its speaker line, its lines run together. */
    public static String dialogText() {
        StringBuffer out = new StringBuffer();
        try {
            dialog().paintScreen(recorder(out));
        } catch (RuntimeException closedMeanwhile) {
            return "";
        }
        return out.toString().replaceAll("(?m)^(.*:|\\[.*\\])$", "").replace("\n", "");
    }

    private static Graphics recorder(final StringBuffer out) {
        return new Graphics() {
            int color;

            public void setColor(int rgb) {
                color = rgb;
            }

            public void drawString(String s, int x, int y, int anchor) {
                out.append(s).append('\n');
            }

            public void drawRect(int x, int y, int w, int h) {
                out.append("[" + x + "," + y + " " + Integer.toHexString(color) + "]\n");
            }

            // the rest draws nothing
            public void setFont(Font font) {}
            public void setClip(int x, int y, int w, int h) {}
            public void fillRect(int x, int y, int w, int h) {}
            public void fillArc(int x, int y, int w, int h, int start, int arc) {}
            public void drawLine(int x1, int y1, int x2, int y2) {}
            public void drawImage(Image image, int x, int y, int anchor) {}
            public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {}
        };
    }

    static void check(boolean ok, String what) {
        if (!ok)
            throw new AssertionError("not seen: " + what);
    }
}
