/*
 * Stores the game state held in MainApp.data as one packed byte record in a device record store
 * and restores it from there. save lays the fields out at fixed offsets: yearInfo, money, bag
 * slots, water data, a 16-byte map name, the position pair, one int per cropTable row, the stat
 * bytes, glebeLevel and then two bytes per tile. load reads back the same offsets and rebuilds
 * each array. The store handle is static and opened lazily through openStore. The game is kept in
 * record 1, which save adds when the store is empty and overwrites otherwise.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class SaveManager {
    private MainApp game = MainApp.instance;
    private static RecordStore store;
    /**
     * Record store name; openStore creates the store if it is absent.
     */
    private static final String STORE_NAME = "longchang";

    public SaveManager() throws RecordStoreException {
    }

    public void save() throws RecordStoreException {
		// A fixed header plus 4 bytes per cropTable row, the stat bytes and two bytes per tile; at
		// glebeLevel 0 the tile part is 6 by 6 by 2 = 72 bytes.
		byte[] data = new byte[69 + MainApp.data.cropTable.length * 4 + 31
			+ MainApp.data.glebeSizes[MainApp.data.glebeLevel] * MainApp.data.glebeSizes[MainApp.data.glebeLevel] * 2];
		System.arraycopy(MainApp.data.yearInfo, 0, data, 0, 4);
		System.arraycopy(GameData.intToBytes(MainApp.data.money), 0, data, 4, 4);
		System.arraycopy(MainApp.data.bagSlots, 0, data, 8, 8);
		System.arraycopy(MainApp.data.waterLevels, 0, data, 16, 4);
		System.arraycopy(GameData.intToBytes(MainApp.data.waterExp[0]), 0, data, 20, 4);
		System.arraycopy(GameData.intToBytes(MainApp.data.waterExp[1]), 0, data, 24, 4);
		System.arraycopy(GameData.intToBytes(MainApp.data.waterExp[2]), 0, data, 28, 4);
		System.arraycopy(GameData.intToBytes(MainApp.data.waterExp[3]), 0, data, 32, 4);
		String tmp = MainApp.data.mapName;
		// Pads the map name so that 16 bytes can be copied; load trims the padding, so trailing
		// spaces in a name are not kept.
		while (tmp.length() < 16) {
			tmp += " ";
		}
		System.arraycopy(tmp.getBytes(), 0, data, 36, 16);
		System.arraycopy(GameData.intToBytes(MainApp.data.positions[0]), 0, data, 52, 4);
		System.arraycopy(GameData.intToBytes(MainApp.data.positions[1]), 0, data, 56, 4);
		for (int i = 0; i < MainApp.data.cropTable.length; i++) {
            System.arraycopy(GameData.intToBytes(MainApp.data.productCounts[i]), 0, data, 60 + i * 4, 4);
        }
        // With 26 cropTable rows, the stats start after the counts at offset 60 + 26 * 4 = 164,
        // and glebeLevel follows them at 195.
        System.arraycopy(MainApp.data.statValues, 0, data, 60 + MainApp.data.cropTable.length * 4, MainApp.data.maxItems);
		data[60 + MainApp.data.cropTable.length * 4 + MainApp.data.maxItems] = MainApp.data.glebeLevel;
		int tmpPos = 61 + MainApp.data.cropTable.length * 4 + MainApp.data.maxItems;
		int tmpCount = MainApp.data.glebeSizes[MainApp.data.glebeLevel] * MainApp.data.glebeSizes[MainApp.data.glebeLevel];
		byte b;
		for (int i = 0; i < tmpCount; i++) {
			// The first tile byte holds stage shifted left with planted in bit 0, and the second
			// holds crop with wet in bit 0. Only stage and crop values 0 to 127 survive the round
			// trip, e.g. stage 5 planted packs to 11 and unpacks to 5 and true.
			b = (byte)((MainApp.data.tiles[i].stage << 1) & 0xff);
      		if (MainApp.data.tiles[i].planted) {
      			b = (byte)((b | 1) & 0xff);
      		}
			data[tmpPos + i * 2] = b;

			b = (byte)((MainApp.data.tiles[i].crop << 1) & 0xff);
      		if (MainApp.data.tiles[i].wet) {
      			b = (byte)((b | 1) & 0xff);
      		}
			data[tmpPos + i * 2 + 1] = b;
		}

        if (store == null) {
            openStore();
        }
		// An empty store gets its first record, id 1, which later saves overwrite.
		if (store.getNumRecords() == 0) {
			store.addRecord(data, 0, data.length);
		}
		else {
			writeRecord(1, data);
		}

        data = null;
    }

    /**
     * Throws when nothing has been saved; otherwise replaces each state array with a new one
     * filled from record 1.
     */
    public void load() throws RecordStoreException {
        openStore();
        if (store.getNumRecords() == 0) {
        	throw new RecordStoreException("no save data");
        }
        byte[] b = new byte[4];

        if (store == null) {
            openStore();
        }
        byte[] data = readRecord(1);
        // 复原游戏

		MainApp.data.yearInfo = new byte[4];
		System.arraycopy(data, 0, MainApp.data.yearInfo, 0, 4);
		System.arraycopy(data, 4, b, 0, 4);
		MainApp.data.money = GameData.bytesToInt(b);
		MainApp.data.bagSlots = new byte[8];
		System.arraycopy(data, 8, MainApp.data.bagSlots, 0, 8);
		MainApp.data.waterLevels = new byte[4];
		System.arraycopy(data, 16, MainApp.data.waterLevels, 0, 4);
		MainApp.data.waterExp = new int[4];
		System.arraycopy(data, 20, b, 0, 4);
		MainApp.data.waterExp[0] = GameData.bytesToInt(b);
		System.arraycopy(data, 24, b, 0, 4);
		MainApp.data.waterExp[1] = GameData.bytesToInt(b);
		System.arraycopy(data, 28, b, 0, 4);
		MainApp.data.waterExp[2] = GameData.bytesToInt(b);
		System.arraycopy(data, 32, b, 0, 4);
		MainApp.data.waterExp[3] = GameData.bytesToInt(b);
		b = new byte[16];
		System.arraycopy(data, 36, b, 0, 16);
		MainApp.data.mapName = new String(b).trim();
		MainApp.data.positions = new int[2];
		b = new byte[4];
		System.arraycopy(data, 52, b, 0, 4);
		MainApp.data.positions[0] = GameData.bytesToInt(b);
		System.arraycopy(data, 56, b, 0, 4);
		MainApp.data.positions[1] = GameData.bytesToInt(b);

		MainApp.data.productCounts = new int[MainApp.data.cropTable.length];
		b = new byte[4];
		for (int i = 0; i < MainApp.data.cropTable.length; i++) {
			System.arraycopy(data, 60 + i * 4, b, 0, 4);
			MainApp.data.productCounts[i] = GameData.bytesToInt(b);
		}

		MainApp.data.statValues = new byte[MainApp.data.maxItems];
		System.arraycopy(data, 60 + MainApp.data.cropTable.length * 4, MainApp.data.statValues, 0, MainApp.data.maxItems);
		// glebeLevel must be restored before glebeSize and the tile count, because both index
		// glebeSizes with it.
		MainApp.data.glebeLevel = data[60 + MainApp.data.cropTable.length * 4 + MainApp.data.maxItems];
		MainApp.data.glebeSize = MainApp.data.glebeSizes[MainApp.data.glebeLevel];

		int tmpPos = 61 + MainApp.data.cropTable.length * 4 + MainApp.data.maxItems;
		int tmpCount = MainApp.data.glebeSizes[MainApp.data.glebeLevel] * MainApp.data.glebeSizes[MainApp.data.glebeLevel];
		MainApp.data.tiles = new Tile[tmpCount];
		for (int i = 0; i < tmpCount; i++) {
			MainApp.data.tiles[i] = new Tile();
			byte b2 = data[tmpPos + i * 2];
            // Unpacks the bytes written by save: bit 0 is the flag, and the upper seven bits,
            // shifted down unsigned, are the value.
            MainApp.data.tiles[i].planted = ((b2 & 0x01) == 1) ? true : false;
            MainApp.data.tiles[i].stage = (byte)((b2 & 0xff) >>> 1 & 0xff);

			b2 = data[tmpPos + i * 2 + 1];
            MainApp.data.tiles[i].wet = ((b2 & 0x01) == 1) ? true : false;
            MainApp.data.tiles[i].crop = (byte)((b2 & 0xff) >>> 1 & 0xff);
		}

        b = null;
        data = null;
    }

    /**
     * Opens or creates the store once and reuses the static handle until closeStore.
     */
    public static void openStore() throws RecordStoreException {
        if (store == null) {
            store = RecordStore.openRecordStore(STORE_NAME, true);
        }
    }

    /**
     * Clearing the handle lets the next openStore reopen the store.
     */
    public static void closeStore() throws RecordStoreException {
        if (store != null) {
            store.closeRecordStore();
            store = null;
        }
    }

    /**
     * Adds the string's bytes, in the platform default encoding, as a new record.
     */
    private static void appendRecord(String s) throws RecordStoreException {
        byte[] buf = s.getBytes();
        if (store == null) {
            openStore();
        }
		store.addRecord(buf, 0, buf.length);
    }

    private static void writeRecord(int idx, byte[] data)
        throws RecordStoreException
    {
        if (store == null) {
            openStore();
        }
        store.setRecord(idx, data, 0, data.length);
    }

    private static byte[] readRecord(int idx) throws RecordStoreException {
        if (store == null) {
            openStore();
        }
        byte[] data = store.getRecord(idx);
        return data;
    }
}
