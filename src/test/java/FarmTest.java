/*
 * Plays farm work on the starting field through Driver and checks the bag, the plots and the
 * money. walkIntoField turns the farmer's pixel position into plot coordinates, assuming 16-pixel
 * cells with the field's plots starting at map column 4 and row 3. plot reads tiles row by row,
 * glebeSize wide. bag sets the bag's slots and slots builds an expected 8-slot array, both padding
 * with -1 for empty. Most tests set tile fields directly, swing the front item with Driver.swing,
 * then compare tiles, bag and money.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * JOBS.md jobs 15 to 21: seed shop, hoe, sow, water, harvest, fishing, next tool; then the rules
 * they rest on: the season check when sowing, ripeness and pay when harvesting, the bag queue.
 */
public class FarmTest {
    /** Turns east and walks into the field's plot row 3; returns the plot column underfoot. */
    private static int walkIntoField() throws Exception {
        // From the start at (20,78), 1300 ms of walking east reaches the field.
        Driver.hold(Driver.RIGHT, 1300);
        // x + 12 is the middle of the 24-wide sprite; for x = 100, 112 / 16 = 7, minus 4 gives
        // plot column 3.
        int col = (Driver.player().x + 12) / 16 - 4;
        // y + 30 is near the sprite's feet; for y = 78, 108 / 16 = 6, minus 3 gives plot row 3.
        assertEquals(3, (Driver.player().y + 30) / 16 - 3);
        // At most column 3, so col + 2 still lies in the 6-wide field.
        assertTrue("in the field with two plots ahead: " + col, col >= 0 && col <= 3);
        return col;
    }

    private static Tile plot(int col, int row) {
        return MainApp.data.tiles[row * MainApp.data.glebeSize + col];
    }

    /** Tiles whose plots are tilled ('T'), rows joined by '/'. */
    private static String tilled() {
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < MainApp.data.tiles.length; i++)
            s.append(i > 0 && i % MainApp.data.glebeSize == 0 ? "/" : "").append(MainApp.data.tiles[i].planted ? 'T' : '.');
        return s.toString();
    }

    private static void bag(int... items) {
        // Slots beyond the given items become -1, the empty mark the bag queue uses.
        for (int i = 0; i < MainApp.data.bagSlots.length; i++)
            MainApp.data.bagSlots[i] = (byte) (i < items.length ? items[i] : -1);
    }

    private static byte[] slots(int... items) {
        byte[] b = new byte[8];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) (i < items.length ? items[i] : -1);
        return b;
    }

    @Test
    public void shopSellsTheSeasonsSeedsAndRadishIntoTheFirstEmptySlotAndSaysWhenItCannot() throws Exception {
        Driver.skipTutorial();
        // what the seller's 购买 does (dashu.txt OPTION2)
        MainApp.instance.commands.enqueue(30, 0, 0, 0, null, null, null);
        Driver.check(Driver.waitFor(new Driver.Condition() {
            public boolean holds() {
                return Driver.current() instanceof FarmShopCanvas;
            }
        }, 3000), "the shop opens");
        String list = Driver.screen();
        // Spring stock only: the list must not offer tomato, a summer seed.
        assertTrue(list, list.contains("包心菜种子\n300 两\n春天作物3天成熟") && list.contains("草莓种子\n400 两")
                && list.contains("萝卜种子\n120 两") && list.contains("现有[0]个") && !list.contains("番茄"));

        // KEY_5 buys the selected cabbage seed (5) for 300: 1000 becomes 700, and the seed goes
        // into slot 5, the first empty one.
        Driver.key(Driver.KEY_5);
        assertArrayEquals(slots(0, 1, 2, 3, 4, 5), MainApp.data.bagSlots);
        assertEquals(700, MainApp.data.money);
        // The result page painted again (as the system repaints a screen) must not buy again.
        assertTrue(Driver.screen().contains("成功购买：包心菜种子"));
        assertEquals(700, MainApp.data.money);
        assertArrayEquals(slots(0, 1, 2, 3, 4, 5), MainApp.data.bagSlots);

        Driver.key(Driver.SOFT_LEFT);
        for (int i = 0; i < 4; i++)
            Driver.key(Driver.DOWN);
        // Four rows down is radish seed at 120, so 100 taels is refused with no change.
        MainApp.data.money = 100;
        Driver.key(Driver.SOFT_LEFT);
        assertTrue(Driver.screen().contains("你钱不够，不能购买！"));
        assertEquals(100, MainApp.data.money);
        assertArrayEquals(slots(0, 1, 2, 3, 4, 5), MainApp.data.bagSlots);

        MainApp.data.money = 1000;
        // Two radish buys fill slots 6 and 7: 1000 - 2 * 120 = 760.
        for (int i = 0; i < 2; i++) {
            Driver.key(Driver.SOFT_LEFT);
            Driver.key(Driver.KEY_5);
        }
        assertArrayEquals(slots(0, 1, 2, 3, 4, 5, 4, 4), MainApp.data.bagSlots);
        assertEquals(760, MainApp.data.money);
        Driver.key(Driver.SOFT_LEFT);
        // With all 8 slots full the buy is refused and no money is taken.
        Driver.key(Driver.KEY_5);
        assertTrue(Driver.screen().contains("背包满了, 不能再买了"));
        assertEquals(760, MainApp.data.money);

        Driver.key(Driver.SOFT_RIGHT);
        assertTrue(Driver.current() instanceof GameScreen);
    }

    @Test
    public void hoeTillsThePlotUnderfootAndTheTwoAheadInBlinkingFrames() throws Exception {
        Driver.skipTutorial();
        int col = walkIntoField();
        String frames = "";
        // Twelve paints catch both phases of the blink, red and white frames around each target
        // plot.
        for (int i = 0; i < 12; i++)
            frames += Driver.screen();
        for (int c = col; c <= col + 2; c++) {
            // A plot's frame is drawn at (column + 4) * 16 and (row + 3) * 16, shifted by the map
            // view's scroll.
            String at = "[" + ((c + 4) * 16 + MainApp.instance.mapView.offsetX) + ","
                    + ((3 + 3) * 16 + MainApp.instance.mapView.offsetY) + " ";
            assertTrue(frames, frames.contains(at + "ff0000]") && frames.contains(at + "ffffff]"));
        }

        // The hoe is in front in a new game; its swing tills the plot underfoot and the two east
        // of it in row 3.
        Driver.swing();
        char[] row = "....../....../....../....../....../......".toCharArray();
        for (int c = col; c <= col + 2; c++)
            row[3 * 7 + c] = 'T';
        assertEquals(new String(row), tilled());
    }

    @Test
    public void sowPlantsTheTilledEmptyPlotsAroundAndUsesTheSeed() throws Exception {
        Driver.skipTutorial();
        int col = walkIntoField();
        Driver.swing();
        // Four presses move hoe, can, sickle and rod behind, bringing radish seed (4) to the
        // front.
        for (int i = 0; i < 4; i++)
            Driver.key(Driver.KEY_9);
        assertEquals(4, MainApp.data.bagSlots[0]);
        Driver.swing();
        assertEquals(4, plot(col, 3).stage);
        assertEquals(4, plot(col + 1, 3).stage);
        // col + 1 is planted but col + 2 is not, though all three were tilled.
        assertTrue("two to the east is out of the 3x3", plot(col + 2, 3).stage < 4);
        // The seed is used up and leaves the bag.
        assertArrayEquals(slots(0, 1, 2, 3), MainApp.data.bagSlots);
    }

    @Test
    public void canWetsTheTilledPlotsAround() throws Exception {
        Driver.skipTutorial();
        int col = walkIntoField();
        Driver.swing();
        // One press brings the can (1) to the front.
        Driver.key(Driver.KEY_9);
        assertEquals(1, MainApp.data.bagSlots[0]);
        Driver.swing();
        assertTrue(plot(col, 3).wet && plot(col + 1, 3).wet);
        assertFalse("out of the 3x3", plot(col + 2, 3).wet);
        // Untilled plots stay dry even when near enough.
        assertFalse("not tilled", plot(col, 2).wet || plot(col, 4).wet);
    }

    @Test
    public void sickleSellsARipeCropAheadAndClearsAnUnripeOneUnpaid() throws Exception {
        Driver.skipTutorial();
        int col = walkIntoField();
        // Two presses bring the sickle (2) to the front.
        Driver.key(Driver.KEY_9);
        Driver.key(Driver.KEY_9);
        Tile ahead = plot(col + 1, 3);
        ahead.planted = true;
        ahead.stage = 4;
        // Radish (seed 4) at 5 days is ripe and pays 60; at 4 days below it is cleared unpaid.
        ahead.crop = 5;
        Driver.swing();
        assertEquals(1060, MainApp.data.money);
        assertEquals(1, MainApp.data.productCounts[0]);
        // The gain is kept for the "+ 60" drawn on screen.
        assertEquals(60, Driver.player().gains[0]);
        assertTrue(Driver.screen().contains("+ 60"));
        assertTrue(ahead.stage < 4 && !ahead.planted);

        ahead.planted = true;
        ahead.stage = 4;
        ahead.crop = 4;
        Driver.swing();
        assertTrue(ahead.stage < 4);
        assertEquals(1060, MainApp.data.money);
        assertEquals(1, MainApp.data.productCounts[0]);
    }

    @Test
    public void rodOnTheBankFacingTheRiverCatchesAFishAndFireOrAnArrowStops() throws Exception {
        Driver.skipTutorial();
        // Three presses bring the rod (3) to the front.
        for (int i = 0; i < 3; i++)
            Driver.key(Driver.KEY_9);
        assertEquals(3, MainApp.data.bagSlots[0]);
        Driver.key(Driver.DOWN);
        Driver.key(Driver.FIRE);
        assertFalse("facing the field, not the river", Driver.player().busy);
        // Walks south until the feet reach map row 18, the bank, giving up after 10 tries.
        for (int i = 0; i < 10 && (Driver.player().y + 30) / 16 < 18; i++)
            Driver.hold(Driver.DOWN, 1000);
        assertEquals(18, (Driver.player().y + 30) / 16);

        Driver.key(Driver.FIRE);
        assertTrue(Driver.player().busy);
        Driver.check(Driver.waitFor(new Driver.Condition() {
            public boolean holds() {
                return !Driver.player().busy;
            }
        }, 30000), "a fish bites");
        // Fish products start at index 9; the one with a count is the fish caught, and its price
        // from cropTable is added to the money.
        int fish = 9;
        while (MainApp.data.productCounts[fish] == 0)
            fish++;
        assertEquals(1000 + Integer.parseInt(MainApp.data.cropTable[fish][1]), MainApp.data.money);
        // The catch is shown as a timed line, mode 1, naming the fish.
        assertTrue(Driver.dialog().visible && Driver.dialog().mode == 1);
        assertTrue(Driver.screen().contains(MainApp.data.cropTable[fish][0]));
        Driver.closeDialogs();

        Driver.key(Driver.FIRE);
        assertTrue(Driver.player().busy);
        // An arrow ends the fishing and gives input back; the facing (3) stays as it was.
        Driver.key(Driver.RIGHT);
        assertFalse(Driver.player().busy);
        assertTrue(Driver.game().inputEnabled);
        assertEquals("the arrow only stops, it does not turn", 3, Driver.player().animDir);
        Driver.key(Driver.FIRE);
        assertTrue(Driver.player().busy);
        // A second FIRE also ends the fishing.
        Driver.key(Driver.FIRE);
        assertFalse(Driver.player().busy);
        assertTrue(Driver.game().inputEnabled);
    }

    @Test
    public void nineMovesTheFrontItemToTheBack() throws Exception {
        Driver.skipTutorial();
        Driver.key(Driver.KEY_9);
        assertArrayEquals(slots(1, 2, 3, 4, 0), MainApp.data.bagSlots);
        // The can now leads, so its action label 浇 shows.
        assertTrue(Driver.screen().contains("浇\n"));
    }

    @Test
    public void sowingChecksTheSeedsSeason() throws Exception {
        Driver.skipTutorial();
        int col = walkIntoField();
        // Marks the plot tilled; season 1 is summer.
        plot(col, 3).planted = true;
        MainApp.data.yearInfo[1] = 1;
        // in summer: cabbage (a spring seed) plants nothing, tomato (a summer seed) grows
        int[][] seedAndStage = {{5, 0}, {7, 7}};
        for (int i = 0; i < seedAndStage.length; i++) {
            plot(col, 3).stage = 0;
            // The seed leads the bag with the hoe behind; the swing uses up the seed in both
            // cases, planting or not.
            bag(seedAndStage[i][0], 0);
            Driver.swing();
            assertEquals("seed " + seedAndStage[i][0], seedAndStage[i][1], plot(col, 3).stage);
            assertArrayEquals(slots(0), MainApp.data.bagSlots);
        }
    }

    @Test
    public void harvestPaysTheProductPriceOnlyOnceTheDaysAreGrown() throws Exception {
        Driver.skipTutorial();
        int col = walkIntoField();
        bag(2);
        Tile ahead = plot(col + 1, 3);
        // golden bean at 7 days (it needs 8), strawberry at 6 (200), golden bean at 8 (1000)
        int[][] seedCropPay = {{12, 7, 0}, {6, 6, 200}, {12, 8, 1000}};
        // Pay is added to a running total, so a wrong payment at any step shows at that step.
        int money = MainApp.data.money;
        for (int i = 0; i < seedCropPay.length; i++) {
            ahead.planted = true;
            ahead.stage = (byte) seedCropPay[i][0];
            ahead.crop = (byte) seedCropPay[i][1];
            Driver.swing();
            money += seedCropPay[i][2];
            assertEquals(money, MainApp.data.money);
            assertTrue(ahead.stage < 4);
        }
        // Each product index is the seed value minus 4: strawberry 6 counts at 2, golden bean 12
        // at 8.
        assertEquals(1, MainApp.data.productCounts[2]);
        assertEquals(1, MainApp.data.productCounts[8]);
        String shown = Driver.screen();
        assertTrue(shown, shown.contains("+ 1000") && shown.contains("+ 200"));
    }

    @Test
    public void nineAndSowingShiftTheBagQueue() throws Exception {
        Driver.skipTutorial();
        // With only one item, 9 leaves the bag as it was.
        bag(0, -1);
        Driver.key(Driver.KEY_9);
        assertArrayEquals(slots(0), MainApp.data.bagSlots);
        // The front item moves behind the last filled slot, not into slot 7 by index.
        bag(4, 0, 1, 2, 3, 5, 6, 7);
        Driver.key(Driver.KEY_9);
        assertArrayEquals(slots(0, 1, 2, 3, 5, 6, 7, 4), MainApp.data.bagSlots);
        // Swinging the front seed away from the field still uses it up, and the rest shift forward
        // one slot.
        bag(5, 0, 1, 2, 3, 4, 6, 7);
        Driver.swing();
        assertArrayEquals(slots(0, 1, 2, 3, 4, 6, 7), MainApp.data.bagSlots);
    }
}
