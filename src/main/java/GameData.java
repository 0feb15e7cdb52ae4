/*
 * Holds the farm game's fixed tables, its live save state and helpers shared across the program.
 * Named stats are read and written by string key through getStat, setStat and addStat. These route
 * a few keys to dedicated fields and look the rest up in statNames to index the parallel
 * statValues bytes. loadResource scans a packed resource file of length-prefixed, XOR-masked
 * entries, using bytesToInt and decrypt, to pull out one named entry. wrapText breaks dialogue
 * into pages of lines for a given box, and drawBuffer paints a 16-bit pixel buffer through the
 * Nokia DirectGraphics API.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameData {
	/**
	 * Indices into statNames and statValues; each matches the name at the same position, e.g.
	 * STAT_MERCHANT_TALK 10 is the eleventh name.
	 */
	public static final int STAT_WEATHER = 0;
	public static final int STAT_COW = 1;
	public static final int STAT_HARVEST = 2;
	public static final int STAT_CHIEF_LIKE = 3;
	public static final int STAT_CHIEF_TALK = 4;
	public static final int STAT_GIRL_LIKE = 5;
	public static final int STAT_GIRL_TALK = 6;
	public static final int STAT_OLD_LIKE = 7;
	public static final int STAT_OLD_TALK = 8;
	public static final int STAT_MERCHANT_LIKE = 9;
	public static final int STAT_MERCHANT_TALK = 10;

	public static final int STAT_ICON_A = 20;
	public static final int STAT_ICON_B = 21;
	public static final int STAT_ICON_C = 24;

	public static final int STAT_ICON_D = 30;
	public static final int STAT_ICON_E = 31;
	public static final int STAT_ICON_F = 32;
	public static final int STAT_ICON_G = 33;
	public static final int STAT_ICON_H = 34;

	public static final int ACTION_0 = 0;
	public static final int ACTION_1 = 1;
	public static final int ACTION_2 = 2;
	public static final int ACTION_3 = 3;
	public static final int ACTION_4 = 4;
	public static final int ACTION_5 = 5;
	public static final int ACTION_6 = 6;

    /**
     * Width and height in pixels; drawBuffer clips to this area.
     */
    public static final int[] SCREEN_SIZE = new int[] { 128, 128 };
    public static final int TILE_WIDTH = 16;
    public static final int TILE_HEIGHT = 16;

    /**
     * Row indices of the four tools in itemTable and itemEffects.
     */
    public static final int ITEM_HOE = 0;
    public static final int ITEM_WATERING_CAN = 1;
    public static final int ITEM_SICKLE = 2;
    public static final int ITEM_FISHING_ROD = 3;

    /**
     * Season values, matching the first column of itemEffects for seeds.
     */
    public static final int SEASON_SPRING = 0;
    public static final int SEASON_SUMMER = 1;
    public static final int SEASON_AUTUMN = 2;
    public static final int SEASON_WINTER = 3;

    public static final int SEED_TYPE_FIRST = 4;
    public static final int SEED_TYPE_SECOND = 3;
    public static final int SEED_TYPE_THIRD = 3;
    public static final int SEED_TYPE_FOURTH = 4;
    public static final int SEED_TYPE_FIFTH = 5;

    public static final int ITEM_COUNT_A = 9;
    public static final int ITEM_COUNT_B = 10;

//---------------------------------------- static

	public final String[][] itemTable = new String[][] {
        {"锄头", "0", "用来翻土"},
        {"水瓢", "0", "用来浇水"},
        {"镰刀", "0", "用来收获"},
        {"钓杆", "5000", "用来钓鱼"},

        {"萝卜种子", "120", "一年四季可种5天成熟"},
        {"包心菜种子", "300", "春天作物3天成熟"},
        {"草莓种子", "400", "春天作物6天成熟"},
        {"番茄种子", "200", "夏天作物4天成熟"},
        {"南瓜种子", "500", "夏天作物6天成熟"},
        {"地瓜种子", "300", "秋天作物5天成熟"},
        {"茄子种子", "400", "秋天作物6天成熟"},
        {"花生种子", "400", "冬天作物6天成熟"},
        {"金豆种子", "5000", "冬天作物8天成熟"}
    };

    /**
     * Number of entries in statNames and the length of statValues; the stat lookups and
     * SaveManager all walk exactly this many.
     */
    public final byte maxItems = 31;

	/**
	 * Stat names, index-parallel with statValues; the fallback branches of getStat, setStat and
	 * addStat find a key here by linear search.
	 */
	public final String[] statNames = new String[] {"天气","牛","丰收","村长好感","村长话",
                "女儿好感","女儿话",
                "老人好感","老人话",
                "商人好感","商人话",
                "神秘好感","神秘话",
                "大地主事件","金豆事件","全能地主事件","爱心萝卜事件","村长选举事件",
                "大地主头衔","金豆种植户头衔","全能地主头衔","爱心萝卜主人头衔","村长头衔",
                "神秘人出","神秘人次数",
                "今天丰收",
                "新手","锄地","撒种","浇水","收获"};

    public final String[] zodiacNames = new String[] {"子","丑","寅","卯","辰","巳","午","未","申","酉","戌","亥"};
    public final String[] seasonNames = new String[] { "春","夏","秋","冬" };
    public final String[] toolNames = new String[] { "锄", "浇", "割", "钓" };

    /**
     * Rows of {name, price as decimal text}; the first nine rows are crops and the rest are fish.
     * productCounts is parallel to these rows, and SaveManager stores one int per row.
     */
    public final String[][] cropTable = new String[][] {
        {"萝卜", "60"},
        {"包心菜", "100"},
        {"草莓", "200"},
        {"番茄", "100"},
        {"南瓜", "250"},
        {"地瓜", "200"},
        {"茄子", "150"},
        {"花生", "250"},
        {"金豆", "1000"},

        {"青鱼", "20"},
        {"草鱼", "20"},
        {"扁鱼", "20"},
        {"大头鱼", "20"},
        {"鲫鱼", "20"},
        {"鲤鱼", "20" },
        {"泥鳅", "20"},

        {"白鳝", "40"},
        {"塘虱", "40"},
        {"鳜鱼", "40"},
        {"生鱼", "40"},
        {"鲶鱼", "40"},

        {"桂花鱼", "60"},
        {"鳊鱼", "60"},

        {"中国鳖", "60"},

        {"石鲮", "100"},

        {"金鳅", "500"}
    };

    /**
     * One row per itemTable row, where seeds carry {season, days to ripen, cropTable row},
     * matching their descriptions. So 番茄 {1, 4, 3} is a summer seed that ripens in 4 days into
     * cropTable row 3. A -1 in the first column marks the any-season seed, and tool rows are all
     * -1.
     */
    public final byte[][] itemEffects = new byte[][] {
    	{-1, -1, -1},		// 锄头
    	{-1, -1, -1},		// 水瓢
    	{-1, -1, -1},		// 镰刀
    	{-1, -1, -1},		// 钓杆

    	{-1, 5, 0},		// 萝卜
    	{0, 3, 1},		// 包心菜
    	{0, 6, 2},		// 草莓
    	{1, 4, 3},		// 番茄
    	{1, 6, 4},		// 南瓜
    	{2, 5, 5},		// 地瓜
    	{2, 6, 6},		// 茄子
    	{3, 6, 7},		// 花生
    	{3, 8, 8}		// 金豆
    };

    /**
     * Field side length per glebeLevel; the tile count is its square, e.g. level 2 gives 12 by 12
     * = 144 tiles.
     */
    public final byte[] glebeSizes = new byte[] {6, 9, 12, 15};

//---------------------------------------- dynamic

    public byte glebeLevel;
    /**
     * Side length copied from glebeSizes[glebeLevel] on load.
     */
    public byte glebeSize;
    /**
     * Stored as signed bytes but read back as 0 to 255 by getStat.
     */
    public byte[] statValues;
    public int[] productCounts;
    public int[] positions;
    public String mapName;
    /**
     * Four entries; the stat methods only touch index 1, as they do for waterLevels.
     */
    public int[] waterExp;
    public byte[] waterLevels;
    /**
     * Eight bag slots where -1 marks an empty slot, which is what the 背包有空 key checks.
     */
    public byte[] bagSlots;
    public int money;
    public byte[] yearInfo;
    /**
     * Field tiles in a flat array of glebeSize squared entries.
     */
    public Tile[] tiles;

    public Random random = new Random();

	/**
	 * Special keys return a field directly or a computed value. Any other key is matched against
	 * statNames and returns the unsigned stat byte, and an unknown key yields 0.
	 */
	public int getStat(String key) {
		if (key.equals("Money")) {
			return money;
		}
		else if (key.equals("WaterExp")) {
			return waterExp[1];
		}
		else if (key.equals("WaterLevel")) {
			return waterLevels[1];
		}
		else if (key.equals("GlebeLevel")) {
			return glebeLevel;
		}
		else if (key.equals("新年")) {
			// The year value is reported only when the second and third yearInfo bytes are 0 and
			// 1; otherwise the key reads as 0.
			if ((yearInfo[1] == 0) && (yearInfo[2] == 1)) {
				return yearInfo[0];
			}
			else {
				return 0;
			}
		}
		else if (key.equals("产品数")) {
			// Sums the counts of every crop and fish row.
			int j = 0;
			for (int i = 0; i < productCounts.length; i++) {
				j += productCounts[i];
			}
			return j;
		}
		else if (key.equals("金豆")) {
			// Row 8 of cropTable is 金豆, so this is that crop's count.
			return productCounts[8];
		}
		else if (key.equals("背包有空")) {
			// Answers 1 as soon as one slot holds -1, and 0 when no slot is empty.
			for (int i = 0; i < bagSlots.length; i++) {
				if (bagSlots[i] == -1) {
					return 1;
				}
			}
			return 0;
		}
		else{
			for (int i = 0; i < maxItems; i++) {
				if (statNames[i].equals(key)) {
					// Masking with 0xff turns the signed byte into 0 to 255, so a stored -56 reads
					// as 200.
					return statValues[i] & 0xff;
				}
			}
		}
		return 0;
	}

	/**
	 * Covers getStat's field keys but not the computed ones; an unknown key changes nothing.
	 */
	public void setStat(String key, int value) {
		if (key.equals("money")) {
			money = value;
		}
		else if (key.equals("WaterExp")) {
       		waterExp[1] = value;
		}
		else if (key.equals("WaterLevel")) {
			waterLevels[1] = (byte)value;
		}
		else if (key.equals("GlebeLevel")) {
			glebeLevel = (byte)value;
		}
		else{
			for (int i = 0; i < maxItems; i++) {
				if (statNames[i].equals(key)) {
					// Only the low 8 bits are kept, so 300 is stored and read back as 44.
					statValues[i] = (byte)(value & 0xff);
				}
			}
		}
	}

	/**
	 * Adds to the same targets that setStat writes.
	 */
	public void addStat(String key, int value) {
		if (key.equals("money")) {
			money += value;
		}
		else if (key.equals("WaterExp")) {
       		waterExp[1] += value;
		}
		else if (key.equals("WaterLevel")) {
			waterLevels[1] += value;
		}
		else if (key.equals("GlebeLevel")) {
			glebeLevel += value;
		}
		else{
			for (int i = 0; i < maxItems; i++) {
				if (statNames[i].equals(key)) {
					// The sum is taken on the unsigned value and wraps modulo 256, e.g. 250 plus
					// 10 stores 4.
					statValues[i] = (byte)((statValues[i] & 0xff) + value);
				}
			}
		}
	}

    /**
     * Reads the first four bytes as a big-endian int, e.g. {0, 0, 1, 2} gives 258; a null or
     * shorter array gives 0.
     */
    public static int bytesToInt(byte[] in) {
        if (in == null || in.length < 4) {
            return 0;
        }
        return (in[0] & 0xFF) << 24 | (in[1] & 0xFF) << 16 |
            (in[2] & 0xFF) << 8 | (in[3] & 0xFF);
    }

    /**
     * Inverse of bytesToInt: writes the most significant byte first, so 258 becomes {0, 0, 1, 2}.
     */
    public static byte[] intToBytes(int in) {
        byte[] out = new byte[4];
        out[0] = (byte)(in >> 24);
        out[1] = (byte)(in >> 16);
        out[2] = (byte)(in >> 8);
        out[3] = (byte)in;
        return out;
    }

    /**
     * The file starts with an entry count, and each entry is a name length, the name, a data
     * length and the data, with lengths and names masked. Entries are scanned in order until a
     * name equals key, and each other entry is skipped by its length. If no entry matches, the
     * result is null.
     */
    public byte[] loadResource(String key, String file) throws IOException {
        if (key == null) {
            return null;
        }
        byte[] data = null;
        DataInputStream is = new DataInputStream(getClass().getResourceAsStream(file));
        byte[] tmp4 = new byte[4];
        is.readFully(tmp4);
        // decrypt changes tmp4 in place, so readFully refills the buffer before every length is
        // decoded.
        int items = bytesToInt(decrypt(tmp4));
        for (int i = 0; i < items; i++) {
            is.readFully(tmp4);
            byte[] name = new byte[bytesToInt(decrypt(tmp4))];
            is.readFully(name);
            if (key.equals(new String(decrypt(name)))) {
                is.readFully(tmp4);
                data = new byte[bytesToInt(decrypt(tmp4))];
                is.readFully(data);
                break;
            }
            else {
                is.readFully(tmp4);
                is.skipBytes(bytesToInt(decrypt(tmp4)));
            }
        }
        is.close();

        is = null;
        // An entry named with a .png extension is returned as stored; any other entry is unmasked
        // before it is returned.
        if (key.substring(key.indexOf(".")).equals(".png")) {
            return data;
        }
        else {
            return decrypt(data);
        }
    }

    /**
     * XORs every byte with one fixed key in place and returns the same array, so applying it twice
     * restores the input.
     */
    public byte[] decrypt(byte[] data) {
        int k = -93;
        if (data == null) {
            return null;
        }
        else {
            for (int i = 0; i < data.length; i++) {
                data[i] ^= k;
            }
            return data;
        }
    }

    /**
     * Appends pages to text, each a String[] with one entry per line that fits in height, e.g.
     * height 36 with a 12-pixel font gives 3 lines per page. A line ends at a newline, which is
     * dropped, or when the next character would push it past width, and carriage returns are
     * skipped. Text inside angle brackets stays in the line but is left out of the width measure,
     * and lines left unfilled remain empty strings.
     */
    public void wrapText(Vector text, String data, int width, int height,
        Font font) {

        if (data == null || font == null || height < font.getHeight() ||
            width < font.getHeight())
        {
            return;
        }

        char c = 0;
        String str = null;
        boolean tag = false;
        for (int i = 0; i < data.length(); ) {
            // Lines per page by integer division; the guard above keeps this at least 1.
            String[] msg = new String[height / font.getHeight()];
            for (int j = 0; j < msg.length; j++) {
                msg[j] = "";
                str = "";
                while (i < data.length()) {
                    c = data.charAt(i++);
                    if (c == '\r') {
                        continue;
                    }
                    if (c == '\n') {
                        break;
                    }
                    msg[j] = msg[j] + c;
            		// The tag flag persists across lines, so a tag split by a line break is still
            		// excluded from the measured text.
            		if(c == '<'){
            			tag = true;
            		}
            		if(!tag){
                    	str += c;
                	}
            		if(c == '>'){
            			tag = false;
            		}
                    // Measures the visible text so far plus the next character, so the line breaks
                    // before the character that would overflow.
                    if (i >= data.length() ||
                        font.stringWidth(str) + font.charWidth(data.charAt(i)) >
                        width)
                    {
                        break;
                    }
                }
            }
            text.addElement(msg);
        }
    }

	public void fillShorts(short[] buf, short color) {
		for (int i = 0; i < buf.length; i++) {
			buf[i] = color;
		}
	}

	/**
	 * Resets the clip to the full screen, then draws w by h pixels from buf at x, y. Rows are read
	 * w entries apart starting at offset 0, with transparency on, format 4444 and no flip or
	 * rotation.
	 */
	public void drawBuffer(Graphics g, short[] buf, int x, int y, int w, int h) {
    	g.setClip(0, 0, SCREEN_SIZE[0], SCREEN_SIZE[1]);
    	g.setColor(0xffffff);

    	DirectGraphics dg = DirectUtils.getDirectGraphics(g);
    	dg.drawPixels(buf, true, 0, w, x, y, w, h, 0, 4444);
	}

	/**
	 * Entry names of packed images; each ends in .png, so loadResource returns them unmasked.
	 */
	public static final String[] RESOURCE_FILES = {"tile.png", "tile2.png", "player.png", "act.png",
		"villager.png", "wanxia.png", "dashu.png"};

	public static final String RESOURCE_PATH = "res.dat";
}
