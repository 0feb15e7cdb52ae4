import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * All instances share one lazily opened store. Record 1 holds the launch counter and save flag,
 * and record 2 holds the game state.
 */
public class SaveStore {
    private MainApp game;
    private static RecordStore store;
    private static final String storeName = "longchang";
    public static int saveCount;
    public static int saveFlag;

    public SaveStore() throws RecordStoreException {
        game = MainApp.instance;
    }

    // record 1 holds the launch counter and whether a save record exists
    public int bumpCounter() throws RecordStoreException {
        byte data[] = null;
        if (store == null)
            openStore();
        // On an empty store, the first added record gets id 1, so record 1 starts as {0, 0}.
        if (store.getNumRecords() == 0) {
            data = new byte[2];
            data[0] = 0;
            data[1] = 0;
            store.addRecord(data, 0, 2);
        } else {
            data = readRecord(1);
        }
        // The counter is a signed byte, so after 127 it wraps to -128.
        ++data[0];
        saveCount = data[0];
        // saveFlag is 0 until record 2 exists. saveGame and loadGame rely on this static value, so
        // bumpCounter must run first.
        saveFlag = data[1];
        writeRecord(1, data);
        return saveCount;
    }

    // record 2 holds the game state; each cell is packed into two bytes (value << 1 | flag)
    public void saveGame() throws RecordStoreException {
        // Layout: 60 fixed bytes, 4 per slot, 31 extra bytes, 1 size index and 2 per cell. For 10
        // slots and a 16x16 grid the buffer is 652 bytes, and the last 8 bytes stay zero.
        byte[] buffer = new byte[69 + MainApp.gameData.slotIds.length * 4 + 31 + MainApp.gameData.sizes[MainApp.gameData.sizeIndex] * MainApp.gameData.sizes[MainApp.gameData.sizeIndex] * 2];
        System.arraycopy(MainApp.gameData.header, 0, buffer, 0, 4);
        System.arraycopy(GameState.intToBytes(MainApp.gameData.seed), 0, buffer, 4, 4);
        System.arraycopy(MainApp.gameData.flags, 0, buffer, 8, 8);
        System.arraycopy(MainApp.gameData.extra, 0, buffer, 16, 4);
        System.arraycopy(GameState.intToBytes(MainApp.gameData.stats[0]), 0, buffer, 20, 4);
        System.arraycopy(GameState.intToBytes(MainApp.gameData.stats[1]), 0, buffer, 24, 4);
        System.arraycopy(GameState.intToBytes(MainApp.gameData.stats[2]), 0, buffer, 28, 4);
        System.arraycopy(GameState.intToBytes(MainApp.gameData.stats[3]), 0, buffer, 32, 4);
        String name;
        // Pads the name with spaces to 16 characters; only the first 16 bytes are stored, so
        // longer names are cut.
        for (name = MainApp.gameData.mapName; name.length() < 16; name = (new StringBuffer()).append(name).append(" ").toString()) ;
        System.arraycopy(name.getBytes(), 0, buffer, 36, 16);
        System.arraycopy(GameState.intToBytes(MainApp.gameData.savedPosition[0]), 0, buffer, 52, 4);
        System.arraycopy(GameState.intToBytes(MainApp.gameData.savedPosition[1]), 0, buffer, 56, 4);
        for (int index = 0; index < MainApp.gameData.slotIds.length; index++)
            System.arraycopy(GameState.intToBytes(MainApp.gameData.slotValues[index]), 0, buffer, 60 + index * 4, 4);

        System.arraycopy(MainApp.gameData.extraData, 0, buffer, 60 + MainApp.gameData.slotIds.length * 4, 31);
        buffer[60 + MainApp.gameData.slotIds.length * 4 + 31] = MainApp.gameData.sizeIndex;
        int offset = 61 + MainApp.gameData.slotIds.length * 4 + 31;
        int total = MainApp.gameData.sizes[MainApp.gameData.sizeIndex] * MainApp.gameData.sizes[MainApp.gameData.sizeIndex];
        for (int position = 0; position < total; position++) {
            // Kind goes in the high seven bits and tilled in bit 0. For example, kind 5 tilled
            // gives 11, and kinds above 127 lose their top bit.
            byte part = (byte) (MainApp.gameData.cells[position].kind << 1 & 255);
            if (MainApp.gameData.cells[position].tilled)
                part = (byte) ((part | 1) & 255);
            buffer[offset + position * 2] = part;
            byte vegetation = (byte) (MainApp.gameData.cells[position].stage << 1 & 255);
            if (MainApp.gameData.cells[position].wet)
                vegetation = (byte) ((vegetation | 1) & 255);
            buffer[offset + position * 2 + 1] = vegetation;
        }

        if (store == null)
            openStore();
        // The first save appends record 2 and sets the flag in record 1, keeping the counter.
        // Later saves overwrite record 2.
        if (saveFlag == 0) {
            store.addRecord(buffer, 0, buffer.length);
            byte[] data = new byte[2];
            data[0] = (byte) saveCount;
            data[1] = 1;
            writeRecord(1, data);
        } else {
            writeRecord(2, buffer);
        }
        byte[] buffers = null;
    }

    /**
     * Reads the same offsets saveGame writes. slotIds and sizes come from the current gameData, so
     * they must match the ones used when saving.
     */
    public void loadGame() throws RecordStoreException {
        openStore();
        if (saveFlag == 0)
            throw new RecordStoreException("no save data");
        byte[] keyPart = new byte[4];
        byte[] buffer = readRecord(2);
        MainApp.gameData.header = new byte[4];
        System.arraycopy(buffer, 0, MainApp.gameData.header, 0, 4);
        System.arraycopy(buffer, 4, keyPart, 0, 4);
        MainApp.gameData.seed = GameState.bytesToInt(keyPart);
        MainApp.gameData.flags = new byte[8];
        System.arraycopy(buffer, 8, MainApp.gameData.flags, 0, 8);
        MainApp.gameData.extra = new byte[4];
        System.arraycopy(buffer, 16, MainApp.gameData.extra, 0, 4);
        MainApp.gameData.stats = new int[4];
        System.arraycopy(buffer, 20, keyPart, 0, 4);
        MainApp.gameData.stats[0] = GameState.bytesToInt(keyPart);
        System.arraycopy(buffer, 24, keyPart, 0, 4);
        MainApp.gameData.stats[1] = GameState.bytesToInt(keyPart);
        System.arraycopy(buffer, 28, keyPart, 0, 4);
        MainApp.gameData.stats[2] = GameState.bytesToInt(keyPart);
        System.arraycopy(buffer, 32, keyPart, 0, 4);
        MainApp.gameData.stats[3] = GameState.bytesToInt(keyPart);
        byte[] buf16 = new byte[16];
        System.arraycopy(buffer, 36, buf16, 0, 16);
        // Trimming removes the space padding added when saving.
        MainApp.gameData.mapName = (new String(buf16)).trim();
        MainApp.gameData.savedPosition = new int[2];
        byte[] bytes = new byte[4];
        System.arraycopy(buffer, 52, bytes, 0, 4);
        MainApp.gameData.savedPosition[0] = GameState.bytesToInt(bytes);
        System.arraycopy(buffer, 56, bytes, 0, 4);
        MainApp.gameData.savedPosition[1] = GameState.bytesToInt(bytes);
        MainApp.gameData.slotValues = new int[MainApp.gameData.slotIds.length];
        byte[] subcursor = new byte[4];
        for (int i = 0; i < MainApp.gameData.slotIds.length; i++) {
            System.arraycopy(buffer, 60 + i * 4, subcursor, 0, 4);
            MainApp.gameData.slotValues[i] = GameState.bytesToInt(subcursor);
        }

        MainApp.gameData.extraData = new byte[31];
        System.arraycopy(buffer, 60 + MainApp.gameData.slotIds.length * 4, MainApp.gameData.extraData, 0, 31);
        // Read back as a signed byte and used directly as an index into sizes.
        MainApp.gameData.sizeIndex = buffer[60 + MainApp.gameData.slotIds.length * 4 + 31];
        MainApp.gameData.mapSize = MainApp.gameData.sizes[MainApp.gameData.sizeIndex];
        int ofs = 61 + MainApp.gameData.slotIds.length * 4 + 31;
        int total = MainApp.gameData.sizes[MainApp.gameData.sizeIndex] * MainApp.gameData.sizes[MainApp.gameData.sizeIndex];
        MainApp.gameData.cells = new Cell[total];
        for (int j = 0; j < total; j++) {
            MainApp.gameData.cells[j] = new Cell();
            byte part = buffer[ofs + j * 2];
            MainApp.gameData.cells[j].tilled = (part & 1) == 1;
            // Masking with 255 before shifting stops sign extension. For example, byte 0x8B gives
            // kind 69 and tilled true.
            MainApp.gameData.cells[j].kind = (byte) ((part & 255) >>> 1 & 255);
            part = buffer[ofs + j * 2 + 1];
            MainApp.gameData.cells[j].wet = (part & 1) == 1;
            MainApp.gameData.cells[j].stage = (byte) ((part & 255) >>> 1 & 255);
        }

        Object o = null;
    }

    /**
     * Creates the store if absent; does nothing when it is already open.
     */
    public static void openStore() throws RecordStoreException {
        if (store == null)
            store = RecordStore.openRecordStore("longchang", true);
    }

    /**
     * Nulling the field lets the next access reopen the store.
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
        store.setRecord(slot, data, 0, data.length);
    }

    private static byte[] readRecord(int slot) throws RecordStoreException {
        if (store == null)
            openStore();
        byte[] data = store.getRecord(slot);
        return data;
    }
}
