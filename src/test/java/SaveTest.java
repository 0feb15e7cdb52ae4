/*
 * Checks three things: a save writes the game state into record 2 of the store "longchang", the
 * menu's starting item restores that state both in the same run and after a relaunch, and
 * destroying the MIDlet during play saves too. The helpers drive the in-game menu by position:
 * SOFT_LEFT opens it, then three DOWN presses reach the save entry and four reach the leave entry.
 * Played snapshots the state when it is built, and assertBack compares the live state with it
 * after a reload.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** JOBS.md jobs 26, 27 and 30: save, continue, leave the game. */
public class SaveTest {
    @Test
    public void aLaterSaveReplacesRecordTwo() throws Exception {
        Driver.newGame();
        skipTutorial();
        save();
        int firstY = Driver.player().y;
        Driver.hold(Driver.DOWN, 700);
        MainApp.data.money = 4321;
        save();
        RecordStore store = RecordStore.openRecordStore("longchang", false);
        // Two records after two saves means the second save overwrote record 2 and did not add a
        // third.
        assertEquals(2, store.getNumRecords());
        // Record 1 keeps the two counter bytes from the single launch.
        assertArrayEquals(new byte[] {1, 1}, store.getRecord(1));
        byte[] saved = store.getRecord(2);
        // Bytes 4 to 7 of the save hold the money, which GameData.bytesToInt turns back into 4321;
        // bytes 56 to 59 hold the player's y.
        assertEquals(4321, GameData.bytesToInt(new byte[] {saved[4], saved[5], saved[6], saved[7]}));
        assertEquals(Driver.player().y, GameData.bytesToInt(new byte[] {saved[56], saved[57], saved[58], saved[59]}));
        // The walk moved the player, so a stored y that matches the current one shows the later
        // save is the one kept.
        assertTrue(Driver.player().y != firstY);
    }

    @Test
    public void continueBringsBackTheLaterSaveAndWithoutOneStartsANewGame() throws Exception {
        Driver.toMenu();
        Driver.key(Driver.FIRE); // 继续 with no save: the opening story
        assertTrue(Driver.waitFor(new Driver.Condition() {
            public boolean holds() {
                // Mode 21 is the opening story; paging on until mode 31 reaches the tutorial
                // choice that skipTutorial answers.
                return Driver.dialog().visible && Driver.dialog().mode == 21;
            }
        }, 2000));
        Driver.pageUntil(new Driver.Condition() {
            public boolean holds() {
                return Driver.dialog().visible && Driver.dialog().mode == 31;
            }
        });
        skipTutorial();
        save();
        // Each change made between the two saves (place, a KEY_9 press, tiles 0 and 7, money,
        // clock and date) must come back from the later save.
        Driver.hold(Driver.DOWN, 700);
        Driver.key(Driver.KEY_9);
        MainApp.data.tiles[0].stage = 4;
        MainApp.data.tiles[0].crop = 3;
        MainApp.data.tiles[0].planted = true;
        MainApp.data.tiles[0].wet = true;
        MainApp.data.tiles[7].planted = true;
        MainApp.data.money = 5678;
        Driver.game().elapsedMs = 0;
        MainApp.data.yearInfo = new byte[] {2, 1, 17, 4};
        // Played reads every field when it is constructed, so it has to come after these changes
        // and before save().
        Played later = new Played();
        save();
        leave();
        Driver.key(Driver.FIRE); // 继续, where the menu's cursor starts
        Driver.closeDialogs();
        later.assertBack();
        // The same state is checked a second time after a relaunch, continuing again from the
        // menu's starting item.
        Driver.launch(false);
        Driver.waitForMenu();
        Driver.key(Driver.FIRE);
        Driver.closeDialogs();
        later.assertBack();
    }

    @Test
    public void leavingGoesToTheMenuAndClosingWhilePlayingSaves() throws Exception {
        Driver.skippedToVillage();
        Driver.hold(Driver.DOWN, 700);
        MainApp.data.money = 2345;
        Driver.game().elapsedMs = 0;
        Played played = new Played();
        // what the emulator calls on the running MIDlet when it closes it for the next one
        MIDletBridge.getMIDletAccess().destroyApp(true);
        // Continuing after the relaunch brings back what Played took before destroyApp, so closing
        // during play saved without the menu's save entry.
        Driver.launch(false);
        Driver.waitForMenu();
        Driver.key(Driver.FIRE);
        Driver.closeDialogs();
        played.assertBack();
        leave();
        // Leaving ends on IntroCanvas; its screenState is read by reflection and must be 3.
        assertTrue(Driver.current() instanceof IntroCanvas);
        Field state = IntroCanvas.class.getDeclaredField("screenState");
        state.setAccessible(true);
        assertEquals(3, state.getInt(Driver.current()));
    }

    /** The tutorial choice is open: skip it; play goes on on the farm. */
    private static void skipTutorial() throws Exception {
        // DOWN moves from the first tutorial answer to the second one, which skips the lessons and
        // keeps play on glebe.map.
        Driver.key(Driver.DOWN);
        Driver.key(Driver.FIRE);
        Driver.closeDialogs();
        assertEquals("glebe.map", MainApp.data.mapName);
    }

    /** Game menu 保存游戏, then waits out the "成功保存" text. */
    private static void save() throws Exception {
        Driver.key(Driver.SOFT_LEFT);
        for (int i = 0; i < 3; i++)
            Driver.key(Driver.DOWN);
        Driver.key(Driver.FIRE);
        // Polls up to 2 seconds for the confirmation text before closing it.
        assertTrue(Driver.waitFor(new Driver.Condition() {
            public boolean holds() {
                return "成功保存".equals(Driver.text());
            }
        }, 2000));
        Driver.closeDialogs();
    }

    /** Game menu 退出游戏, back to the main menu. */
    private static void leave() throws Exception {
        Driver.key(Driver.SOFT_LEFT);
        for (int i = 0; i < 4; i++)
            Driver.key(Driver.DOWN);
        Driver.key(Driver.FIRE);
        Driver.waitForMenu();
    }

    /** What a save keeps: day, money, bag, field, map and place. */
    static class Played {
        final byte[] day = MainApp.data.yearInfo.clone();
        final int money = MainApp.data.money;
        final byte[] bag = MainApp.data.bagSlots.clone();
        final String field = field();
        final String map = MainApp.data.mapName;
        final int x = Driver.player().x, y = Driver.player().y;
        final String people = people();

        /** The map's visible sprites, the player first. */
        static String people() {
            // Each visible sprite adds "id@x,y " in Vector order and hidden ones add nothing, so a
            // sprite that a reload shows or hides changes the string.
            StringBuffer s = new StringBuffer();
            for (int i = 0; i < Driver.game().sprites.size(); i++) {
                MapSprite m = (MapSprite) Driver.game().sprites.elementAt(i);
                if (m.visible)
                    s.append(m.spriteId).append('@').append(m.x).append(',').append(m.y).append(' ');
            }
            return s.toString();
        }

        static String field() {
            // Each tile adds stage/crop and then p or -, then w or -; tile 0 as set before the
            // later save gives "4/3pw ".
            StringBuffer s = new StringBuffer();
            for (int i = 0; i < MainApp.data.tiles.length; i++) {
                Tile t = MainApp.data.tiles[i];
                s.append(t.stage).append('/').append(t.crop).append(t.planted ? 'p' : '-').append(t.wet ? 'w' : '-')
                        .append(' ');
            }
            return s.toString();
        }

        void assertBack() {
            assertArrayEquals(day, MainApp.data.yearInfo);
            assertEquals(money, MainApp.data.money);
            assertArrayEquals(bag, MainApp.data.bagSlots);
            assertEquals(field, field());
            assertEquals(map, MainApp.data.mapName);
            assertEquals(x, Driver.player().x);
            assertEquals(y, Driver.player().y);
            // After the reload the player's stepDown must equal its stepSize, the state the
            // message calls standing and facing down.
            assertEquals("standing, facing down", Driver.player().stepDown, Driver.player().stepSize);
            assertEquals(people, people());
        }
    }
}
