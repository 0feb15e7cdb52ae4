/*
 * Plays the start of the game through Driver: the opening story, both tutorial paths, walking, the
 * map exits, the signs, the house door and the village's three talkers. After each key it checks
 * the state in MainApp.data, the player sprite and the dialog. walkTo taps an arrow until a
 * coordinate or a map change is reached, walkUntil holds one until a condition holds, and
 * talkToChief walks from the tutorial's work spot to the chief and checks the lesson he gives.
 * sprite, page and dialogOpen read the sprites, the dialog's current page and whether a dialog is
 * showing.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/**
 * JOBS.md jobs 5 to 14: the opening story, the tutorial (skipped and taken), walking, the map
 * exits, the signs, the door and the three villagers.
 */
public class VillageTest {
    @Test
    public void newGamePlaysTheOpeningStoryUpToTheTutorialChoice() throws Exception {
        Driver.toMenu();
        Driver.key(Driver.LEFT);
        Driver.key(Driver.FIRE);
        // LEFT moves the cursor from the menu's starting item to the new-game item, and FIRE opens
        // the opening story in dialog mode 21.
        assertEquals(21, Driver.dialog().mode);
        assertTrue(Driver.text().startsWith("大唐国境"));
        Driver.key(Driver.DOWN);
        // Paging on runs the story's commands: the map becomes village.map with the player at
        // (35,43).
        assertEquals("village.map", MainApp.data.mapName);
        assertTrue(Driver.text().startsWith("逍遥生:我离开村子五年"));
        assertEquals(35, Driver.player().x);
        assertEquals(43, Driver.player().y);
        String first = page();
        Driver.key(Driver.DOWN);
        String second = page();
        Driver.key(Driver.FIRE);
        // DOWN and FIRE both turn pages inside one message: all three pages differ, yet the text
        // keeps the same opening.
        assertNotEquals(first, second);
        assertNotEquals(second, page());
        assertTrue(Driver.text().startsWith("逍遥生:我离开村子五年"));
        // -7 skips the rest of the message: the next command and message follow
        Driver.key(Driver.SOFT_RIGHT);
        assertTrue(Driver.text().startsWith("逍遥生:为什么这样子"));
        // The next command has moved the player to (176,60).
        assertEquals(176, Driver.player().x);
        assertEquals(60, Driver.player().y);
        Driver.pageUntil(new Driver.Condition() {
            public boolean holds() {
                return Driver.text().startsWith("村长:咦？");
            }
        });
        // Sprite 4 is the chief, shown at (176,30) during the story.
        assertTrue(sprite(4).visible);
        assertEquals(176, sprite(4).x);
        assertEquals(30, sprite(4).y);
        Driver.pageUntil(new Driver.Condition() {
            public boolean holds() {
                return Driver.dialog().visible && Driver.dialog().mode == 31;
            }
        });
        // The story ends on the farm map with the two-answer tutorial choice in mode 31, the
        // player at (20,78) with animDir 2 and the chief at (20,50).
        assertEquals("glebe.map", MainApp.data.mapName);
        assertArrayEquals(new String[] {"我要认真学习", "我是高手，不必了"}, Driver.dialog().optionLabels);
        assertEquals(20, Driver.player().x);
        assertEquals(78, Driver.player().y);
        assertEquals(2, Driver.player().animDir);
        assertTrue(Driver.game().sprites.contains(Driver.player()) && Driver.player().visible);
        assertTrue(sprite(4).visible);
        assertEquals(20, sprite(4).x);
        assertEquals(50, sprite(4).y);
        // the choice has no way out but an answer
        Driver.key(Driver.SOFT_RIGHT);
        assertTrue(Driver.dialog().visible);
        assertEquals(31, Driver.dialog().mode);
    }

    @Test
    public void skippingTheTutorialHidesTheChiefFillsTheBagAndOpensTheVillage() throws Exception {
        Driver.newGame();
        Driver.choose("我是高手，不必了");
        Driver.closeDialogs();
        // Skipping hides the chief and fills bag slots 0 to 4 with items 0 to 4, with -1 marking
        // the three empty slots.
        assertFalse(sprite(4).visible);
        assertArrayEquals(new byte[] {0, 1, 2, 3, 4, -1, -1, -1}, MainApp.data.bagSlots);
        // Holding UP and then LEFT takes the player through the farm exit, and in the village
        // sprites 4, 5 and 6 are all shown.
        Driver.hold(Driver.UP, 1800);
        Driver.hold(Driver.LEFT, 600);
        Driver.closeDialogs();
        assertEquals("village.map", MainApp.data.mapName);
        assertTrue(sprite(4).visible && sprite(5).visible && sprite(6).visible);
    }

    @Test
    public void tutorialTeachesEachLessonWhenTheChiefIsTalkedToAfterTheTask() throws Exception {
        Driver.newGame();
        Driver.choose("我要认真学习");
        Driver.closeDialogs();
        // The tutorial starts with only item 0, in slot 0.
        assertArrayEquals(new byte[] {0, -1, -1, -1, -1, -1, -1, -1}, MainApp.data.bagSlots);
        walkTo(Driver.UP, 42);
        walkTo(Driver.RIGHT, 56);
        // on plot (0,1) at (56,42): the hoe facing down tills plots (0,1) to (0,3)
        Driver.key(Driver.DOWN);
        Driver.swing();
        // Plots are numbered row * 6 + column, so plots (0,1), (0,2) and (0,3) are tiles 6, 12 and
        // 18; the one swing counts once in the "锄地" stat.
        assertEquals(1, MainApp.data.getStat("锄地"));
        assertTrue(MainApp.data.tiles[6].planted && MainApp.data.tiles[12].planted && MainApp.data.tiles[18].planted);
        // No lesson opens by itself once the task is done; it waits for the chief to be talked to.
        assertFalse(Driver.dialog().visible);

        talkToChief("现在说如何播种");
        // The sowing lesson puts item 4 in slot 1; after the swing, tiles 6 and 12 are at stage 4
        // and slot 0 still holds item 0.
        assertEquals(4, MainApp.data.bagSlots[1]);
        Driver.key(Driver.KEY_9);
        walkTo(Driver.RIGHT, 56);
        Driver.swing();
        assertEquals(4, MainApp.data.tiles[6].stage);
        assertEquals(4, MainApp.data.tiles[12].stage);
        assertEquals(0, MainApp.data.bagSlots[0]);

        talkToChief("现在说如何浇水");
        // The watering lesson replaces item 4 in slot 1 with item 1.
        assertEquals(1, MainApp.data.bagSlots[1]);
        Driver.key(Driver.KEY_9);
        walkTo(Driver.RIGHT, 56);
        Driver.swing();
        assertTrue(MainApp.data.tiles[6].wet && MainApp.data.tiles[12].wet);

        talkToChief("最后说如何收获");
        // The harvest lesson adds item 2 in slot 2; facing up from (56,42) the swing reaches tile
        // 0, after which the money is 1060, product 0 counts 1 and the tile is back at stage 0.
        assertEquals(2, MainApp.data.bagSlots[2]);
        Driver.key(Driver.KEY_9);
        Driver.key(Driver.KEY_9);
        walkTo(Driver.RIGHT, 56);
        Driver.key(Driver.UP);
        Driver.swing();
        assertEquals(1060, MainApp.data.money);
        assertEquals(1, MainApp.data.productCounts[0]);
        assertEquals(0, MainApp.data.tiles[0].stage);

        talkToChief("按9键可以快速切换道具");
        // The last lesson adds item 3 in slot 3, sets the "新手" stat to 1 and hides the chief.
        assertEquals(3, MainApp.data.bagSlots[3]);
        assertEquals(1, MainApp.data.getStat("新手"));
        assertFalse(sprite(4).visible);
    }

    @Test
    public void walkingTurnsFirstThenStepsStopsAtTheRiverAndScrollsTheView() throws Exception {
        Driver.skipTutorial();
        assertEquals(78, Driver.player().y);
        assertEquals(-30, MainApp.instance.mapView.offsetY);
        Driver.key(Driver.DOWN);
        // The first DOWN only turns the player to animDir 3 while y stays 78; the second steps 6
        // px to 84.
        assertEquals(3, Driver.player().animDir);
        assertEquals(78, Driver.player().y);
        Driver.key(Driver.DOWN);
        assertEquals(84, Driver.player().y);
        Driver.hold(Driver.DOWN, 700);
        int y = Driver.player().y;
        // Holding moves in whole 6 px steps, and within 500 ms of the release the player has
        // stopped and is no longer animating.
        assertTrue(y > 84 && (y - 84) % 6 == 0);
        Thread.sleep(500);
        assertEquals(y, Driver.player().y);
        assertFalse(Driver.player().animating);
        Driver.hold(Driver.DOWN, 4000);
        // the next step would put the feet (y + 30) into the river row 19, from pixel 304
        assertEquals(270, Driver.player().y);
        // The vertical view offset starts at -30 and stops at 128 - 320 = -192; the horizontal one
        // stays 0 with x at 20.
        assertEquals(128 - 320, MainApp.instance.mapView.offsetY);
        assertEquals(20, Driver.player().x);
        assertEquals(0, MainApp.instance.mapView.offsetX);
    }

    @Test
    public void farmExitRefusesDuringTheTutorialAndBothExitsLeadAcrossAfterIt() throws Exception {
        Driver.newGame();
        Driver.choose("我要认真学习");
        Driver.closeDialogs();
        // into the exit column 1 at rows 1 to 2
        walkTo(Driver.UP, 18);
        walkTo(Driver.LEFT, 14);
        // While the tutorial runs, the exit refuses: a line of speech shows and the player is put
        // back on the farm at (28,0) with animDir 1.
        assertTrue(Driver.text().startsWith("逍遥生:村长还在等着"));
        Driver.closeDialogs();
        assertEquals("glebe.map", MainApp.data.mapName);
        assertEquals(28, Driver.player().x);
        assertEquals(0, Driver.player().y);
        assertEquals(1, Driver.player().animDir);
        // where the last lesson leaves it
        MainApp.data.setStat("新手", 1);
        walkTo(Driver.LEFT, 16);
        Driver.closeDialogs();
        // Once allowed, the farm exit leads to the village at (225,55), and walking right to x 228
        // there leads back to (28,0) on the farm.
        assertEquals("village.map", MainApp.data.mapName);
        assertEquals(225, Driver.player().x);
        assertEquals(55, Driver.player().y);
        walkTo(Driver.RIGHT, 228);
        Driver.closeDialogs();
        assertEquals("glebe.map", MainApp.data.mapName);
        assertEquals(28, Driver.player().x);
        assertEquals(0, Driver.player().y);
    }

    @Test
    public void signsShowTheirTextAndTheDoorOffersSleepUntilTheNextDay() throws Exception {
        Driver.skippedToVillage();
        // below the sign tile (14,4), then up into it
        walkTo(Driver.RIGHT, 212);
        walkUntil(Driver.UP, dialogOpen());
        assertEquals("东面：农场——耕作和钓鱼的地方", Driver.text());
        Driver.closeDialogs();
        walkTo(Driver.LEFT, 35);
        walkUntil(Driver.UP, dialogOpen());
        assertEquals("逍遥村", Driver.text());
        Driver.closeDialogs();
        // along row 2 to the door tile (11,2), then up against the house
        walkTo(Driver.RIGHT, 164);
        walkUntil(Driver.UP, dialogOpen());
        assertArrayEquals(new String[] {"睡觉", "还不累"}, Driver.dialog().optionLabels);
        Driver.choose("还不累");
        // Declining closes the choice and leaves yearInfo[2] at 1.
        assertFalse(Driver.dialog().visible);
        assertEquals(1, MainApp.data.yearInfo[2]);
        // The player still faces the door, so holding UP again reopens the choice.
        walkUntil(Driver.UP, dialogOpen());
        Driver.choose("睡觉");
        assertTrue(Driver.waitFor(new Driver.Condition() {
            public boolean holds() {
                return Driver.dialog().mode == 1;
            }
        }, 2000));
        // Sleeping shows one of three lines in mode 1, then darkens the screen and moves
        // yearInfo[2] from 1 to 2; closing the dialog lifts the dark.
        assertTrue(Driver.text().matches("累了，睡上一觉|夜了，休息一下吧|腰都酸了，倒下就睡"));
        assertTrue(Driver.waitFor(new Driver.Condition() {
            public boolean holds() {
                return Driver.game().darkened;
            }
        }, 5000));
        assertEquals(2, MainApp.data.yearInfo[2]);
        Driver.closeDialogs();
        assertFalse(Driver.game().darkened);
    }

    @Test
    public void villagersAnswerFireWithTheirMenusTopicsAndTheLuckyRadishChain() throws Exception {
        Driver.skippedToVillage();
        // the seller at (116,25): from below and to the right of him, facing up
        walkTo(Driver.LEFT, 130);
        walkTo(Driver.UP, 49);
        // one step short of him: FIRE finds nobody
        Driver.key(Driver.FIRE);
        // At y 49 the seller at y 25 is out of reach, and one 6 px step up to 43 brings him in.
        assertFalse(Driver.dialog().visible);
        walkTo(Driver.UP, 43);
        Driver.key(Driver.FIRE);
        assertArrayEquals(new String[] {"购买", "聊天"}, Driver.dialog().optionLabels);
        Driver.choose("购买");
        assertTrue(Driver.waitFor(new Driver.Condition() {
            public boolean holds() {
                return Driver.current() instanceof FarmShopCanvas;
            }
        }, 2000));
        // SOFT_RIGHT leaves the shop straight back to GameScreen; the player still faces the
        // seller, so FIRE reopens his menu.
        Driver.key(Driver.SOFT_RIGHT);
        assertTrue(Driver.current() instanceof GameScreen);
        Driver.key(Driver.FIRE);
        Driver.choose("聊天");
        assertArrayEquals(new String[] {"闲聊", "种子和季节", "关于出货", "关于渔杆", "关于头衔"},
                Driver.dialog().optionLabels);
        // every crop grown and every fish caught takes a player many seasons
        MainApp.data.setStat("全能地主事件", 4);
        Driver.choose("关于头衔");
        assertTrue(Driver.text().startsWith("种子大叔:送你一个响亮的头衔"));
        Driver.closeDialogs();
        // With the event stat at 4, the title topic sets the title stat and one point of the
        // seller's liking.
        assertEquals(1, MainApp.data.getStat("全能地主头衔"));
        assertEquals(1, MainApp.data.getStat("商人好感"));

        // the daughter at (100,162): from above her, facing down
        walkTo(Driver.LEFT, 114);
        walkTo(Driver.DOWN, 150);
        // turned away from her: FIRE finds nobody
        Driver.key(Driver.UP);
        Driver.key(Driver.FIRE);
        // Facing away finds nobody; facing her gives the same reply on three talks, and the fourth
        // starts the chain by setting "爱心萝卜事件" to 10.
        assertFalse(Driver.dialog().visible);
        Driver.key(Driver.DOWN);
        Driver.key(Driver.FIRE);
        assertEquals("晚霞:…………", Driver.text());
        Driver.closeDialogs();
        Thread.sleep(600);
        assertFalse("the talk starts again by itself", Driver.dialog().visible);
        assertEquals(1, MainApp.data.getStat("女儿好感"));
        for (int i = 0; i < 2; i++) {
            Driver.key(Driver.FIRE);
            assertEquals("晚霞:…………", Driver.text());
            Driver.closeDialogs();
        }
        Driver.key(Driver.FIRE);
        assertEquals("晚霞:你可知何为爱心萝卜？", Driver.text());
        Driver.closeDialogs();
        assertEquals(10, MainApp.data.getStat("爱心萝卜事件"));

        // the chief at (182,145): from his left, facing right
        walkTo(Driver.RIGHT, 170);
        Driver.key(Driver.FIRE);
        assertArrayEquals(new String[] {"聊天", "开辟土地"}, Driver.dialog().optionLabels);
        Driver.choose("聊天");
        assertArrayEquals(new String[] {"关于爱心萝卜", "村民好感度"}, Driver.dialog().optionLabels);
        Driver.choose("关于爱心萝卜");
        assertTrue(Driver.text().startsWith("村长:爱心萝卜？"));
        Driver.closeDialogs();
        // The chief's topic moves the chain from 10 to 20, and after his two talks his liking stat
        // reads 2.
        assertEquals(20, MainApp.data.getStat("爱心萝卜事件"));
        Driver.key(Driver.FIRE);
        Driver.choose("聊天");
        Driver.choose("闲聊");
        assertTrue(Driver.text().startsWith("村长:我家闺女叫晚霞"));
        Driver.closeDialogs();
        assertEquals(2, MainApp.data.getStat("村长好感"));

        // back to the daughter, facing left
        walkTo(Driver.LEFT, 114);
        Driver.key(Driver.FIRE);
        assertTrue(Driver.text().startsWith("晚霞:爱心萝卜其实和萝卜一样是种出来的"));
        Driver.closeDialogs();
        // With the chain at 20, her next talk moves it to 30, and her liking stat ends at 5.
        assertEquals(30, MainApp.data.getStat("爱心萝卜事件"));
        assertEquals(5, MainApp.data.getStat("女儿好感"));
    }

    /** The lines of the page on screen. */
    static String page() {
        // Driver.field reads the dialog's lines Vector and its currentLine index; each element is
        // the String[] of one page, joined with "|" so that pages compare as strings.
        Vector lines = (Vector) Driver.field("lines");
        return String.join("|", (String[]) lines.elementAt((Integer) Driver.field("currentLine")));
    }

    static MapSprite sprite(int id) {
        // findSpriteIndex turns the id into a position in the sprites Vector.
        return (MapSprite) Driver.game().sprites.elementAt(Driver.game().findSpriteIndex(id));
    }

    static Driver.Condition dialogOpen() {
        return new Driver.Condition() {
            public boolean holds() {
                return Driver.dialog().visible;
            }
        };
    }

    /**
     * Taps an arrow until the player is at or past c along it (x for LEFT/RIGHT, y for UP/DOWN):
     * the first tap only turns if the player faces elsewhere, each other is a 6 px step. An exit
     * taken on the way ends the walk.
     */
    static void walkTo(int code, int c) throws Exception {
        // The map name is taken first so that taking an exit ends the loop; 60 taps at most give
        // one turn and 59 steps, 59 * 6 = 354 px.
        String map = MainApp.data.mapName;
        for (int i = 0; i < 60 && !at(code, c) && map.equals(MainApp.data.mapName); i++)
            Driver.key(code);
        assertTrue("the walk gets there", at(code, c) || !map.equals(MainApp.data.mapName));
    }

    static boolean at(int code, int c) {
        Farmer player = Driver.player();
        // LEFT and UP arrive at or below c, RIGHT and DOWN at or above it; any other code is
        // treated as DOWN.
        return code == Driver.LEFT ? player.x <= c : code == Driver.RIGHT ? player.x >= c
                : code == Driver.UP ? player.y <= c : player.y >= c;
    }

    /** Holds an arrow until cond holds. */
    static void walkUntil(int code, Driver.Condition cond) throws Exception {
        // The key is released before the assertion, so a walk that times out after 10 seconds does
        // not leave it held; the 150 ms pause follows the release.
        Driver.display().keyPressed(code);
        boolean reached = Driver.waitFor(cond, 10000);
        Driver.display().keyReleased(code);
        Thread.sleep(150);
        assertTrue("the walk gets there", reached);
    }

    /**
     * From the work spot (56,42) to (32,42) left of the chief at (20,50); FIRE swings and then talks
     * once.
     */
    static void talkToChief(String lesson) throws Exception {
        walkTo(Driver.LEFT, 32);
        Driver.key(Driver.FIRE);
        // Up to 3 seconds are allowed because the swing plays before the talk opens; the 600 ms
        // wait after closing checks that no second talk opens.
        assertTrue(Driver.waitFor(dialogOpen(), 3000));
        assertTrue(Driver.text().contains(lesson));
        Driver.closeDialogs();
        Thread.sleep(600);
        assertFalse("the talk starts again by itself", Driver.dialog().visible);
    }
}
