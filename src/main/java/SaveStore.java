/*
 * Saves and restores state in a MIDP record store. Record 1 holds two bytes, the launch count and
 * a flag for whether record 2 exists; record 2 holds the serialised game. The store handle is
 * static, opened on first use and shared by every instance. bumpCounter sets the static
 * launchCount and saveFlag, which saveGame and loadGame then rely on, so it must run earlier in
 * the session, as the MainApp constructor does. saveGame adds record 2 the first time and
 * overwrites it after that; loadGame reads it back with the same offsets.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class SaveStore {
    private MainApp game;
    private static RecordStore store;
    private static final String storeName = "longchang";
    public static int launchCount;
    public static int saveFlag;

    /**
     * Nothing is opened here; every record method opens the store on demand.
     */
    public SaveStore() throws RecordStoreException {
        game = MainApp.instance;
    }

    // record 1 holds the launch counter and whether a save record exists
    public int bumpCounter() throws RecordStoreException {
        byte data[] = null;
        if (store == null)
            openStore();
        // In a new store the first added record gets ID 1, which the later readRecord(1) and
        // writeRecord(1) depend on.
        if (store.getNumRecords() == 0) {
            data = new byte[2];
            data[0] = 0;
            data[1] = 0;
            store.addRecord(data, 0, 2);
        } else {
            data = readRecord(1);
        }
        // The counter is one byte, so after reaching 127 it wraps to -128.
        ++data[0];
        launchCount = data[0];
        saveFlag = data[1];
        writeRecord(1, data);
        return launchCount;
    }

    // record 2 holds the game state; each cell is packed into two bytes (value << 1 | flag)
    public void saveGame() throws RecordStoreException {
        // The layout is 60 fixed bytes, then 4 per cropTable entry, maxItems stat bytes, one level
        // byte, and 2 bytes per plot cell. With 5 crops, 10 items and a 6x6 plot, this gives 69 +
        // 20 + 10 + 72 = 171 bytes.
        byte[] buffer = new byte[69 + MainApp.data.cropTable.length * 4 + MainApp.data.maxItems + MainApp.data.glebeSizes[MainApp.data.glebeLevel] * MainApp.data.glebeSizes[MainApp.data.glebeLevel] * 2];
        // Offsets: 0 yearInfo, 4 money, 8 bagSlots (8 bytes), 16 waterLevels, 20 to 35 the four
        // waterExp ints, 36 map name, 52 x, 56 y, and product counts from 60.
        System.arraycopy(MainApp.data.yearInfo, 0, buffer, 0, 4);
        System.arraycopy(GameData.intToBytes(MainApp.data.money), 0, buffer, 4, 4);
        System.arraycopy(MainApp.data.bagSlots, 0, buffer, 8, 8);
        System.arraycopy(MainApp.data.waterLevels, 0, buffer, 16, 4);
        System.arraycopy(GameData.intToBytes(MainApp.data.waterExp[0]), 0, buffer, 20, 4);
        System.arraycopy(GameData.intToBytes(MainApp.data.waterExp[1]), 0, buffer, 24, 4);
        System.arraycopy(GameData.intToBytes(MainApp.data.waterExp[2]), 0, buffer, 28, 4);
        System.arraycopy(GameData.intToBytes(MainApp.data.waterExp[3]), 0, buffer, 32, 4);
        String name;
        // Pads the name with spaces to 16 characters; loadGame trims them. Only the first 16 bytes
        // are copied, so a longer name is cut short.
        for (name = MainApp.data.mapName; name.length() < 16; name = (new StringBuffer()).append(name).append(" ").toString()) ;
        System.arraycopy(name.getBytes(), 0, buffer, 36, 16);
        System.arraycopy(GameData.intToBytes(MainApp.data.positions[0]), 0, buffer, 52, 4);
        System.arraycopy(GameData.intToBytes(MainApp.data.positions[1]), 0, buffer, 56, 4);
        for (int index = 0; index < MainApp.data.cropTable.length; index++)
            System.arraycopy(GameData.intToBytes(MainApp.data.productCounts[index]), 0, buffer, 60 + index * 4, 4);

        System.arraycopy(MainApp.data.statValues, 0, buffer, 60 + MainApp.data.cropTable.length * 4, MainApp.data.maxItems);
        buffer[60 + MainApp.data.cropTable.length * 4 + MainApp.data.maxItems] = MainApp.data.glebeLevel;
        int offset = 61 + MainApp.data.cropTable.length * 4 + MainApp.data.maxItems;
        int total = MainApp.data.glebeSizes[MainApp.data.glebeLevel] * MainApp.data.glebeSizes[MainApp.data.glebeLevel];
        for (int position = 0; position < total; position++) {
            // Each stage and crop value is shifted left with its flag in bit 0, so only values
            // from 0 to 127 survive unchanged.
            byte part = (byte) (MainApp.data.tiles[position].stage << 1 & 255);
            if (MainApp.data.tiles[position].planted)
                part = (byte) ((part | 1) & 255);
            buffer[offset + position * 2] = part;
            byte vegetation = (byte) (MainApp.data.tiles[position].crop << 1 & 255);
            if (MainApp.data.tiles[position].wet)
                vegetation = (byte) ((vegetation | 1) & 255);
            buffer[offset + position * 2 + 1] = vegetation;
        }

        if (store == null)
            openStore();
        // On the first save, record 2 is added (it gets ID 2 because record 1 exists) and record 1
        // is rewritten with the flag set; later saves replace record 2.
        if (saveFlag == 0) {
            store.addRecord(buffer, 0, buffer.length);
            byte[] data = new byte[2];
            data[0] = (byte) launchCount;
            data[1] = 1;
            writeRecord(1, data);
            saveFlag = 1;
        } else {
            writeRecord(2, buffer);
        }
    }

    public void loadGame() throws RecordStoreException {
        openStore();
        // The flag comes from bumpCounter. The exception reaches startGame, which then starts a
        // fresh game.
        if (saveFlag == 0)
            throw new RecordStoreException("no save data");
        // Scratch buffer, reused for every 4-byte integer read below.
        byte[] keyPart = new byte[4];
        byte[] buffer = readRecord(2);
        MainApp.data.yearInfo = new byte[4];
        System.arraycopy(buffer, 0, MainApp.data.yearInfo, 0, 4);
        System.arraycopy(buffer, 4, keyPart, 0, 4);
        MainApp.data.money = GameData.bytesToInt(keyPart);
        MainApp.data.bagSlots = new byte[8];
        System.arraycopy(buffer, 8, MainApp.data.bagSlots, 0, 8);
        MainApp.data.waterLevels = new byte[4];
        System.arraycopy(buffer, 16, MainApp.data.waterLevels, 0, 4);
        MainApp.data.waterExp = new int[4];
        System.arraycopy(buffer, 20, keyPart, 0, 4);
        MainApp.data.waterExp[0] = GameData.bytesToInt(keyPart);
        System.arraycopy(buffer, 24, keyPart, 0, 4);
        MainApp.data.waterExp[1] = GameData.bytesToInt(keyPart);
        System.arraycopy(buffer, 28, keyPart, 0, 4);
        MainApp.data.waterExp[2] = GameData.bytesToInt(keyPart);
        System.arraycopy(buffer, 32, keyPart, 0, 4);
        MainApp.data.waterExp[3] = GameData.bytesToInt(keyPart);
        byte[] buf16 = new byte[16];
        System.arraycopy(buffer, 36, buf16, 0, 16);
        MainApp.data.mapName = (new String(buf16)).trim();
        MainApp.data.positions = new int[2];
        byte[] bytes = new byte[4];
        System.arraycopy(buffer, 52, bytes, 0, 4);
        MainApp.data.positions[0] = GameData.bytesToInt(bytes);
        System.arraycopy(buffer, 56, bytes, 0, 4);
        MainApp.data.positions[1] = GameData.bytesToInt(bytes);
        MainApp.data.productCounts = new int[MainApp.data.cropTable.length];
        byte[] subcursor = new byte[4];
        for (int i = 0; i < MainApp.data.cropTable.length; i++) {
            System.arraycopy(buffer, 60 + i * 4, subcursor, 0, 4);
            MainApp.data.productCounts[i] = GameData.bytesToInt(subcursor);
        }

        MainApp.data.statValues = new byte[MainApp.data.maxItems];
        System.arraycopy(buffer, 60 + MainApp.data.cropTable.length * 4, MainApp.data.statValues, 0, MainApp.data.maxItems);
        MainApp.data.glebeLevel = buffer[60 + MainApp.data.cropTable.length * 4 + MainApp.data.maxItems];
        // glebeSize is recomputed from the saved level, so glebeSizes must index it the same way
        // as when the save was written.
        MainApp.data.glebeSize = MainApp.data.glebeSizes[MainApp.data.glebeLevel];
        int ofs = 61 + MainApp.data.cropTable.length * 4 + MainApp.data.maxItems;
        int total = MainApp.data.glebeSizes[MainApp.data.glebeLevel] * MainApp.data.glebeSizes[MainApp.data.glebeLevel];
        MainApp.data.tiles = new Tile[total];
        for (int j = 0; j < total; j++) {
            MainApp.data.tiles[j] = new Tile();
            byte part = buffer[ofs + j * 2];
            MainApp.data.tiles[j].planted = (part & 1) == 1;
            // Masking to 0..255 before the unsigned shift turns a negative byte back into a stage
            // from 0 to 127.
            MainApp.data.tiles[j].stage = (byte) ((part & 255) >>> 1 & 255);
            part = buffer[ofs + j * 2 + 1];
            MainApp.data.tiles[j].wet = (part & 1) == 1;
            MainApp.data.tiles[j].crop = (byte) ((part & 255) >>> 1 & 255);
        }

    }

    /**
     * The true flag creates the store if it does not exist; the null check makes repeated calls
     * cheap.
     */
    public static void openStore() throws RecordStoreException {
        if (store == null)
            store = RecordStore.openRecordStore(storeName, true);
    }

    /**
     * The handle is cleared so that the next access reopens the store.
     */
    public static void closeStore() throws RecordStoreException {
        if (store != null) {
            store.closeRecordStore();
            store = null;
        }
    }

    private static void addRecord(String s) throws RecordStoreException {
        byte[] data = s.getBytes();
        if (store == null)
            openStore();
        store.addRecord(data, 0, data.length);
    }

    private static void writeRecord(int slot, byte[] data) throws RecordStoreException {
        if (store == null)
            openStore();
        // setRecord replaces the whole record, so the new data may be longer or shorter than the
        // old.
        store.setRecord(slot, data, 0, data.length);
    }

    /**
     * getRecord throws InvalidRecordIDException, a RecordStoreException, when the slot does not
     * exist.
     */
    private static byte[] readRecord(int slot) throws RecordStoreException {
        if (store == null)
            openStore();
        byte[] data = store.getRecord(slot);
        return data;
    }
}
