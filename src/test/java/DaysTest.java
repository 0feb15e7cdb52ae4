/*
 * Plays whole days of the game in the emulator through Driver and checks the game menu, pause, the
 * clock, the night's rollover, field expansion and the chief's election. Each test starts a new
 * game with Driver.skipTutorial or skippedToVillage, sets GameData fields such as yearInfo, tiles,
 * money and named stats directly, then presses keys or queues commands. It checks both the data
 * and the dialog text that shownUntil collects while paging dialogs. The tests read yearInfo as
 * year, season, day and period, in that order, matching the dates they assert on screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * JOBS.md jobs 22 to 25, 28 and 29: game menu, pause, clock and night, next day, farm expansion,
 * endings; then the rules of wilting and the harvest reminder, the expansion's thresholds and the
 * election's checks.
 */
public class DaysTest {
    /**
     * Play is back when no command is queued, no dialog shows and the game screen takes input;
     * most waits after a night or a chief's answer end on this.
     */
    private static final Driver.Condition PLAY = new Driver.Condition() {
        public boolean holds() {
            return MainApp.instance.commands.isEmpty() && !Driver.dialog().visible && Driver.game().inputEnabled;
        }
    };

    /**
     * After an ending the game returns to IntroCanvas, so its coming back marks the end of play.
     */
    private static final Driver.Condition MAIN_MENU = new Driver.Condition() {
        public boolean holds() {
            return Driver.current() instanceof IntroCanvas;
        }
    };

    /** Plays on, paging dialogs, until cond holds; gives back the text the dialogs showed. */
    private static String shownUntil(Driver.Condition cond) throws Exception {
        // Collects each new page once, in order, so a test can search everything the dialogs said.
        StringBuffer shown = new StringBuffer();
        // An empty start means the first non-empty page is always appended.
        String last = "";
        // 60 seconds covers a full night of dialogs; past it, the assert below fails and lists the
        // text seen so far.
        long end = System.currentTimeMillis() + 60000;
        while (!cond.holds() && System.currentTimeMillis() < end) {
            PopupScreen dialog = Driver.dialog();
            if (dialog != null && dialog.visible) {
                // the mode first: a message that opens meanwhile is read before it is paged
                int mode = dialog.mode;
                // A page still open at the next poll paints the same text, so it is compared with
                // the last page and appended only when it differs.
                String page = Driver.dialogText();
                if (!page.equals(last))
                    shown.append(page);
                last = page;
                // Only modes 0 and 21 advance on DOWN; any other mode, such as the timed line or
                // an option menu, is left alone and polled again after the sleep.
                if (mode == 0 || mode == 21) {
                    // Driver.key already sleeps 250 ms, so the loop skips its own sleep.
                    Driver.key(Driver.DOWN);
                    continue;
                }
            }
            Thread.sleep(100);
        }
        assertTrue("reached the end of: " + shown, cond.holds());
        return shown.toString();
    }

    /** What the chief's option does when chosen (as PopupScreen runs it), up to play again. */
    private static String chief(String option, Driver.Condition until) throws Exception {
        // Runs the option through the script handler onto the game's command queue, as choosing it
        // in the popup would, without walking to the chief.
        new ScriptEventHandler(MainApp.instance.commands).handleScript("villager.txt", option);
        return shownUntil(until);
    }

    /** One night, as the clock and the door's 睡觉 bring it: command 20. */
    private static String sleep() throws Exception {
        // Command 20 with zero arguments starts the night; what follows runs from the queue until
        // PLAY holds.
        MainApp.instance.commands.enqueue(20, 0, 0, 0, null, null, null);
        return shownUntil(PLAY);
    }

    /** In the village, stands above the chief facing him and talks (FIRE). */
    private static void talkToChief() throws Exception {
        // Position and facing are set directly rather than walked, so the FIRE below reaches the
        // chief at once.
        Driver.player().x = 182;
        Driver.player().y = 130;
        Driver.player().setDirection(3);
        Driver.key(Driver.FIRE);
    }

    /**
     * Per these tests, planted marks a tilled plot, stage holds the seed value (4 and up), crop
     * counts the days grown, and wet marks a watered plot.
     */
    private static void plant(int index, int seed, int days, boolean wet) {
        Tile tile = MainApp.data.tiles[index];
        tile.planted = true;
        tile.stage = (byte) seed;
        tile.crop = (byte) days;
        tile.wet = wet;
    }

    @Test
    public void gameMenuShowsStatusChangesToolListsGoodsAndQuits() throws Exception {
        Driver.skipTutorial();
        // Seven radishes, so the goods list below can show the count.
        MainApp.data.productCounts[0] = 7;
        // DOWN stays pressed while the menu opens and is released only inside it, so the check on
        // y shows whether the farmer moved behind the menu.
        Driver.display().keyPressed(Driver.DOWN);
        Thread.sleep(400);
        Driver.key(Driver.SOFT_LEFT);
        int y = Driver.player().y;
        assertTrue(Driver.game().menuOpen);
        assertFalse(Driver.game().running);
        assertTrue(Driver.screen().contains("查看状态\n更改道具\n货物列表\n保存游戏\n退出游戏"));
        // FIRE on the first entry opens the status pages, with 1000 taels and no titles in a new
        // game; SOFT_LEFT turns to the page with title 4.
        Driver.key(Driver.FIRE);
        Driver.display().keyReleased(Driver.DOWN);
        assertTrue(Driver.current() instanceof FarmShopCanvas);
        String page = Driver.screen();
        assertTrue(page, page.contains("拥有资金: 1000  两") && page.contains("头衔1: 未获得"));
        Driver.key(Driver.SOFT_LEFT);
        assertTrue(Driver.screen().contains("头衔4: 未获得"));
        Driver.key(Driver.SOFT_RIGHT);
        assertSame(Driver.game(), Driver.current());
        assertTrue(Driver.game().running);
        Thread.sleep(300);
        assertEquals("the farmer walked on behind the menu", y, Driver.player().y);

        // The second entry lists the bag; choosing the third item (sickle, 2) puts it in front and
        // moves the hoe (0) to its slot, hence the 割 action label.
        Driver.key(Driver.SOFT_LEFT);
        Driver.key(Driver.DOWN);
        Driver.key(Driver.FIRE);
        page = Driver.screen();
        assertTrue(page, page.contains("锄头\n水瓢\n镰刀\n钓杆\n萝卜种子\n"));
        Driver.key(Driver.DOWN);
        Driver.key(Driver.DOWN);
        Driver.key(Driver.SOFT_LEFT);
        assertSame(Driver.game(), Driver.current());
        assertEquals(2, MainApp.data.bagSlots[0]);
        assertEquals(0, MainApp.data.bagSlots[2]);
        assertTrue(Driver.screen().contains("割"));

        // Two DOWNs reach the goods list, which shows the seven radishes set above.
        Driver.key(Driver.SOFT_LEFT);
        Driver.key(Driver.DOWN);
        Driver.key(Driver.DOWN);
        Driver.key(Driver.FIRE);
        page = Driver.screen();
        assertTrue(page, page.contains("货物列表") && page.contains("萝卜\n7\n"));
        Driver.key(Driver.SOFT_RIGHT);
        assertSame(Driver.game(), Driver.current());

        // SOFT_RIGHT in the open menu closes it and restarts the game loop.
        Driver.key(Driver.SOFT_LEFT);
        Driver.key(Driver.SOFT_RIGHT);
        assertFalse(Driver.game().menuOpen);
        assertTrue(Driver.game().running);

        Driver.key(Driver.SOFT_LEFT);
        // UP from the top entry wraps to the last one, 退出游戏, which ends at the main menu.
        Driver.key(Driver.UP);
        Driver.key(Driver.FIRE);
        Driver.waitForMenu();
    }

    @Test
    public void pauseStopsTheClockAndTheSecondPressResumes() throws Exception {
        Driver.skipTutorial();
        // The period before pausing; it must be unchanged after more than the clock's remaining
        // time.
        byte period = MainApp.data.yearInfo[3];
        // With 12-second periods, 10000 ms elapsed leaves 2 s to the next period, less than the
        // 2.5 s pause and the 3 s wait after resuming.
        Driver.game().elapsedMs = 10000;
        Driver.display().keyPressed(Driver.DOWN);
        // two steps, so that the walk is on the second frame of its pair
        Driver.waitFor(new Driver.Condition() {
            public boolean holds() {
                return Driver.player().animFrameIndex == 2;
            }
        }, 2000);
        Driver.key(Driver.SOFT_RIGHT);
        int y = Driver.player().y;
        // Paused mid-walk, the farmer must stand in the idle frame, not a stepping one.
        assertEquals("he stands in the frame past his facing's pair", Driver.player().stepDown, Driver.player().stepSize);
        assertTrue(Driver.game().paused);
        assertFalse(Driver.game().running);
        assertTrue(Driver.screen().contains("暂停"));
        Thread.sleep(2500);
        Driver.display().keyReleased(Driver.DOWN);
        assertEquals(period, MainApp.data.yearInfo[3]);
        assertEquals("the farmer walked on in the pause", y, Driver.player().y);
        Driver.key(Driver.SOFT_RIGHT);
        assertFalse(Driver.game().paused);
        // Once resumed, the clock must finish the 2 s it had left and move one period on.
        final int next = period + 1;
        assertTrue(Driver.waitFor(new Driver.Condition() {
            public boolean holds() {
                return MainApp.data.yearInfo[3] == next;
            }
        }, 3000));
    }

    @Test
    public void periodsPassEveryTwelveSecondsAndAtTheTenthThePlayerSleepsIntoTheNextDay() throws Exception {
        Driver.skipTutorial();
        // Period 9 is the last before the tenth, so the next period change starts the night.
        MainApp.data.yearInfo[3] = 9;
        // From 0 ms the change comes after a full 12 s period, hence the 11.5 to 13.5 s window.
        Driver.game().elapsedMs = 0;
        long start = System.currentTimeMillis();
        assertTrue(Driver.waitFor(new Driver.Condition() {
            public boolean holds() {
                return Driver.dialog().visible;
            }
        }, 15000));
        long took = System.currentTimeMillis() - start;
        assertTrue("slept after " + took + " ms", took > 11500 && took < 13500);
        String shown = shownUntil(PLAY);
        // The night opens with one of three lines, so any of them passes.
        assertTrue(shown, shown.contains("累了，睡上一觉") || shown.contains("夜了，休息一下吧") || shown.contains("腰都酸了，倒下就睡"));
        // A new game starts on day 1, so one night makes day 2, shown with the dawn period.
        assertEquals(2, MainApp.data.yearInfo[2]);
        assertTrue(Driver.screen().contains("春 2日  寅"));
    }

    @Test
    public void nextDayRollsTheDateGrowsWateredCropsWiltsOutOfSeasonAndResetsTalks() throws Exception {
        Driver.skipTutorial();
        // Day 30 of season 3 in year 1: the night rolls over to spring, day 1, of year 2, and
        // brings the season change.
        MainApp.data.yearInfo = new byte[] {1, 3, 30, 5};
        // Tile 0 is watered and grows from 0 to 1 day; tile 1 is dry and stays at 0; tile 2 holds
        // seed 11, which does not suit the new season and wilts below 4.
        plant(0, 4, 0, true);
        plant(1, 4, 0, false);
        plant(2, 11, 2, true);
        // The three villagers' talk counters must all be 0 after the night.
        MainApp.data.setStat("村长话", 3);
        MainApp.data.setStat("女儿话", 3);
        MainApp.data.setStat("商人话", 3);
        String shown = sleep();
        assertTrue(shown, shown.contains("今天换季,不适应新季节的作物都枯萎了"));
        assertTrue(Driver.screen().contains("春 1日  寅"));
        assertEquals(2, MainApp.data.yearInfo[0]);
        assertEquals(1, MainApp.data.tiles[0].crop);
        assertEquals(0, MainApp.data.tiles[1].crop);
        assertTrue(MainApp.data.tiles[2].stage < 4);
        assertEquals(0, MainApp.data.getStat("村长话") + MainApp.data.getStat("女儿话") + MainApp.data.getStat("商人话"));
    }

    @Test
    public void chiefWidensTheFieldForProductsAndMoney() throws Exception {
        Driver.skippedToVillage();
        // 100 products and 3500 taels meet the first step's 100 and 3000, leaving 500.
        MainApp.data.productCounts[0] = 100;
        MainApp.data.money = 3500;
        // Row 1, column 2 of the 6-wide field; after widening to 9 the same crop must sit at 1 * 9
        // + 2, so plots keep their row and column.
        plant(1 * 6 + 2, 5, 2, true);
        talkToChief();
        Driver.choose("开辟土地");
        String shown = shownUntil(PLAY);
        assertTrue(shown, shown.contains("失去3000两银子") && shown.contains("农田升级了"));
        assertEquals(500, MainApp.data.money);
        assertEquals(9, MainApp.data.glebeSize);
        assertEquals(81, MainApp.data.tiles.length);
        assertEquals(5, MainApp.data.tiles[1 * 9 + 2].stage);
        assertEquals(2, MainApp.data.tiles[1 * 9 + 2].crop);
    }

    @Test
    public void electionWithBothTitlesFriendsAndMoneyEndsWellThenTheMainMenu() throws Exception {
        Driver.skippedToVillage();
        GameData data = MainApp.data;
        // Every condition the election checks is met: both land titles, favour 20 with all three
        // villagers, and 100000 taels.
        data.setStat("大地主头衔", 1);
        data.setStat("全能地主头衔", 1);
        data.setStat("村长好感", 20);
        data.setStat("女儿好感", 20);
        data.setStat("商人好感", 20);
        data.setStat("爱心萝卜主人头衔", 1);
        data.money = 100000;
        talkToChief();
        Driver.choose("村长选举");
        // A won election ends the game, so paging runs until the main menu.
        String shown = shownUntil(MAIN_MENU);
        assertTrue(shown, shown.contains("得到 村长 头衔") && shown.contains("……我愿意……") && shown.contains("～完美结局～"));
        Driver.waitForMenu();
    }

    @Test
    public void outOfSeasonCropsWiltOnlyAtTheChangeAndHalfARipeFieldBringsTheReminder() throws Exception {
        Driver.skipTutorial();
        // Day 10 of spring is not a season change, so nothing should wilt on this night.
        MainApp.data.yearInfo = new byte[] {1, 0, 10, 5};
        // Cabbage (5) is a spring seed and survives the first night; it is dry, so it does not
        // grow.
        plant(0, 5, 3, false);
        // Tiles 0 to 17 are 18 of the field's 36, half of them, and the 17 radishes at 5 days are
        // ripe, which brings the reminder and sets the 丰收 stat.
        for (int i = 1; i < 18; i++)
            plant(i, 4, 5, false);
        String shown = sleep();
        assertTrue(shown, shown.contains("田里很多作物成熟了，快去收获吧") && !shown.contains("换季"));
        assertEquals(5, MainApp.data.tiles[0].stage);
        assertEquals(1, MainApp.data.getStat("丰收"));

        // Day 30 now makes the next night a season change: the cabbage wilts while radish (4)
        // keeps its stage.
        MainApp.data.yearInfo[2] = 30;
        shown = sleep();
        assertTrue(shown, shown.contains("今天换季") && !shown.contains("快去收获"));
        assertTrue(MainApp.data.tiles[0].stage < 4);
        assertEquals(4, MainApp.data.tiles[1].stage);
        // The stat stays 1, and the reminder did not show on this second night.
        assertEquals(1, MainApp.data.getStat("丰收"));
    }

    @Test
    public void eachExpansionNeedsItsProductsAndMoney() throws Exception {
        Driver.skipTutorial();
        GameData data = MainApp.data;
        // Each row is the products needed, the fee, and the field width after that step: 6 to 9,
        // 12, then 15.
        int[][] levels = {{100, 3000, 9}, {400, 10000, 12}, {1000, 50000, 15}};
        for (int i = 0; i < levels.length; i++) {
            int products = levels[i][0];
            int money = levels[i][1];
            // The refusal is the same whether products or money fall short.
            String refusal = "出货" + products + "个作物后再来找我吧,需要" + money + "两的开垦费用。";
            // One product short with the full fee still gets the refusal.
            data.productCounts[0] = products - 1;
            data.money = money;
            assertTrue(chief("开辟土地", PLAY).contains(refusal));
            data.productCounts[0] = products;
            // One tael short is refused too, and the money is left untouched.
            data.money = money - 1;
            assertTrue(chief("开辟土地", PLAY).contains(refusal));
            assertEquals(money - 1, data.money);
            data.money = money;
            String shown = chief("开辟土地", PLAY);
            assertTrue(shown, shown.contains("失去" + money + "两银子"));
            // Exactly the fee was held, so each step spends it all.
            assertEquals(0, data.money);
            assertEquals(levels[i][2], data.glebeSize);
        }
        // Completing the three steps grants 大地主头衔.
        assertEquals(1, data.getStat("大地主头衔"));
    }

    @Test
    public void electionChecksTitlesThenFriendsThenMoneyInThatOrder() throws Exception {
        Driver.skipTutorial();
        GameData data = MainApp.data;
        data.setStat("村长好感", 20);
        // Daughter's favour is one below the 20 the others have, so the favour check fails once
        // both titles are held.
        data.setStat("女儿好感", 19);
        data.setStat("商人好感", 20);
        // Each call fixes one more condition, so each refusal proves the previous checks passed:
        // titles first, then favour, then the 100000 taels.
        assertTrue(chief("村长选举", PLAY).contains("当你成为'大地主'时再参加选举吧"));
        data.setStat("大地主头衔", 1);
        assertTrue(chief("村长选举", PLAY).contains("当你成为'全能地主'时再参加选举吧"));
        data.setStat("全能地主头衔", 1);
        assertTrue(chief("村长选举", PLAY).contains("并非所有村民都同意你当选"));
        data.setStat("女儿好感", 20);
        data.money = 99999;
        assertTrue(chief("村长选举", PLAY).contains("当你有100000两时再来吧"));
        data.money = 100000;
        String shown = chief("村长选举", MAIN_MENU);
        assertTrue(shown, shown.contains("完美的结局，的确不容易得到"));
    }
}
