/*
 * Launches the MIDlet in the emulator through Driver and checks four things: the trial counter
 * kept in byte 0 of record 1 of the record store "longchang", the four-item main menu, the help
 * pages and quitting. Screens are read as text: shown() splits Driver.screen() into the strings
 * drawn, and selected() joins the last two of them into the item under the cursor.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** JOBS.md jobs 1 to 4: launch and trial notice, main menu, help, quit. */
public class LaunchTest {
    /**
     * The first string the help page draws, leading spaces included; comparing shown().get(0) with
     * it tells that help is open at its top.
     */
    private static final String HELP_TITLE = "            \u5927\u8bdd\u519c\u573a";

    @Test
    public void firstLaunchCountsAndShowsNineRunsLeftThenSplashAndMenu() throws Exception {
        Driver.launch(true);
        assertTrue(Driver.current() instanceof TrialCanvas);
        // Ten runs are allowed: after one counted launch 10 - 1 = 9 remain, and record 1 holds the
        // count 1.
        assertEquals(9, MainApp.instance.trialCanvas.remaining);
        RecordStore store = RecordStore.openRecordStore("longchang", false);
        assertEquals(1, store.getRecord(1)[0]);
        Driver.waitForMenu();
    }

    @Test
    public void tenthLaunchShowsNoneLeftAndOnceTenAreUsedTheLimitShowsAndTheMidletQuits() throws Exception {
        Driver.launch(true);
        // A count of 9 written by hand makes the next launch the tenth, so 10 - 10 = 0 remain.
        RecordStore.openRecordStore("longchang", false).setRecord(1, new byte[] {9, 0}, 0, 2);
        Driver.launch(false);
        assertEquals(0, MainApp.instance.trialCanvas.remaining);
        assertTrue(shown().contains("\u8fd8\u53ef\u4ee5\u8fd0\u884c0\u6b21"));
        Driver.waitForMenu();
        // the store now holds ten launches
        Driver.launch(false);
        MainApp app = MainApp.instance;
        // An eleventh launch leaves a negative remainder, shows the limit text and lets the MIDlet
        // end itself, which waitFor polls for up to 10 seconds.
        assertTrue(app.trialCanvas.remaining < 0);
        assertTrue(shown().contains("10\u6b21\u4f7f\u7528\u9650\u5236\u5df2\u5230"));
        assertTrue(Driver.waitFor(new Driver.Condition() {
            public boolean holds() {
                return MainApp.instance == null;
            }
        }, 10000));
        // app was taken before MainApp.instance was cleared, so its intro field can still be read.
        assertNull(app.intro);
    }

    @Test
    public void menuMovesLeftAndRightOverTheFourItemsAndWrapsAndSoftLeftFiveAndFireChoose() throws Exception {
        Driver.toMenu();
        // The cursor starts on index 1 of the four items: LEFT goes from 1 to 0 and then wraps to
        // 3, RIGHT wraps from 3 to 0, and two more RIGHT presses reach index 2, the help item.
        assertEquals("\u7ee7\u7eed", selected());
        Driver.key(Driver.LEFT);
        assertEquals("\u5f00\u59cb", selected());
        Driver.key(Driver.LEFT);
        assertEquals("\u9000\u51fa", selected());
        Driver.key(Driver.RIGHT);
        assertEquals("\u5f00\u59cb", selected());
        Driver.key(Driver.RIGHT);
        Driver.key(Driver.RIGHT);
        assertEquals("\u5e2e\u52a9", selected());
        // Each of the three keys opens help, and SOFT_RIGHT returns to the menu with the cursor
        // still on help.
        for (int code : new int[] {Driver.SOFT_LEFT, Driver.KEY_5, Driver.FIRE}) {
            Driver.key(code);
            assertEquals(HELP_TITLE, shown().get(0));
            Driver.key(Driver.SOFT_RIGHT);
            assertEquals("\u5e2e\u52a9", selected());
        }
    }

    @Test
    public void helpShowsEightLinesScrollsToTheEndAndGoesBackWithSoftKeysAndFive() throws Exception {
        Driver.toMenu();
        Driver.key(Driver.RIGHT);
        Driver.key(Driver.FIRE);
        // UP at the top offset does not scroll, so the page still starts with the title.
        Driver.key(Driver.UP);
        List<String> page = shown();
        assertEquals(8, page.size());
        assertEquals(HELP_TITLE, page.get(0));
        Driver.key(Driver.DOWN);
        assertEquals(" ", shown().get(0));
        // 36 more presses, past the last offset (30); key events queue in order
        for (int i = 0; i < 35; i++) {
            Driver.display().keyPressed(Driver.DOWN);
            Driver.display().keyReleased(Driver.DOWN);
        }
        Driver.key(Driver.DOWN);
        page = shown();
        assertEquals(8, page.size());
        // At the last offset 30 the eighth shown line is the back label, so the help text has 30 +
        // 8 = 38 lines.
        assertEquals("\u8fd4\u56de", page.get(7));
        for (int code : new int[] {Driver.SOFT_LEFT, Driver.SOFT_RIGHT, Driver.KEY_5}) {
            Driver.key(code);
            assertEquals("\u5e2e\u52a9", selected());
            Driver.key(Driver.FIRE);
            // Reopening help starts again at the top, whatever offset the last visit reached.
            assertEquals(HELP_TITLE, shown().get(0));
        }
    }

    @Test
    public void quitDestroysTheMidlet() throws Exception {
        Driver.toMenu();
        Driver.key(Driver.RIGHT);
        Driver.key(Driver.RIGHT);
        assertEquals("\u9000\u51fa", selected());
        // the press alone quits: no display is left to take a release
        Driver.display().keyPressed(Driver.FIRE);
        assertTrue(Driver.waitFor(new Driver.Condition() {
            public boolean holds() {
                return MainApp.instance == null;
            }
        }, 10000));
    }

    /** The strings the current screen draws, in drawing order. */
    private static List<String> shown() throws Exception {
        return Arrays.asList(Driver.screen().split("\n"));
    }

    /** The menu item drawn raised, which the menu draws last. */
    private static String selected() throws Exception {
        List<String> strings = shown();
        return strings.get(strings.size() - 2) + strings.get(strings.size() - 1);
    }
}
