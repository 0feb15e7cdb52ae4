import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** JOBS.md jobs 1 to 4: launch and trial notice, main menu, help, quit. */
public class LaunchTest {
    @Test
    public void firstLaunchCountsAndShowsNineRunsLeftThenSplashAndMenu() throws Exception {
        Driver.launch(true);
        assertTrue(Driver.current() instanceof TrialCanvas);
        assertEquals(9, MainApp.instance.gameScreen.remaining);
        RecordStore store = RecordStore.openRecordStore("longchang", false);
        assertEquals(1, store.getRecord(1)[0]);
        Driver.waitForMenu();
    }
}
