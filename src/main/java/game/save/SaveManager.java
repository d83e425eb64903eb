/*
 * Saves and loads the game through MIDP record stores. Each of two slots uses two stores: a state
 * store and a goods store. save, load and delete map a slot number to those store names.
 * writeState and readState serialize through Data streams and reach the stores via writeRecord and
 * readRecord, always asking for record id 1. The start of each state record is mirrored into
 * recordBuffers, so scanSlots can fill slotPresent without a full load. readState must consume
 * fields in exactly the order writeState wrote them.
 */
package game.save;

import engine.core.task.TaskTable;

import game.GameCanvas;
import game.GameUtil;
import game.geometry.SaveSlotScreen;
import game.role.Hero;
import game.role.Role;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.rms.RecordStore;

public final class SaveManager {
    /**
     * taskProgress and taskStatus hold the copies read by the last readState; writeState
     * serializes TaskTable.status and TaskTable.progress instead of these fields.
     */
    public static short[] taskProgress;
    public static short[] taskStatus;
    /**
     * Skill slot table from the last load, replaced on each readState; saving reads
     * GameCanvas.skillSlots instead.
     */
    public static int[][] skillSlots;
    /**
     * Cached head of each slot's state record, indexed by slot, used for slot listings without
     * parsing the whole record.
     */
    public static byte[][] recordBuffers;
    /**
     * Parallel to recordBuffers: an entry is true when scanSlots found state data for that slot.
     */
    public static boolean[] slotPresent;
    /**
     * A fresh Hero is built on every state load to receive the saved stats, bonuses, gold and
     * experience.
     */
    public static Hero heroData;

    static {
        // The 26-byte width covers the first six ints of a state record (6 × 4 = 24 bytes:
        // hero.stats[19] and the five time fields) plus the two high bytes of the stage id.
        recordBuffers = new byte[7][26];
        slotPresent = new boolean[7];
    }

    // 扫描槽位
    public static boolean[] scanSlots() {
        // All flags are cleared first so a slot that has lost its data since the last scan reads
        // as absent.
        for (int i = 0; i < slotPresent.length; i++) slotPresent[i] = false;
        // readRecord returns null for a missing store and, per MIDP getRecord, for a zero-length
        // record, so an emptied slot stays false.
        byte[] data = readRecord("SANGUO_GAME_1", 1);
        if (data != null) {
            slotPresent[0] = true;
            // Only the first 26 bytes are cached; the rest of the record is parsed only by load.
            System.arraycopy(data, 0, recordBuffers[0], 0, recordBuffers[0].length);
        }

        data = readRecord("SANGUO_GAME_2", 1);
        if (data != null) {
            slotPresent[1] = true;
            System.arraycopy(data, 0, recordBuffers[1], 0, recordBuffers[1].length);
        }

        // The shared array itself is returned, so a caller holding it sees the results of later
        // scans.
        return slotPresent;
    }

    // 保存（slot 0=槽A，1=槽B）
    public static void save(int slot) {
        // Any slot value other than 0 is treated as slot B; the state record is written before the
        // goods record.
        if (slot == 0) {
            writeState("SANGUO_GAME_1", 1);
            writeState("SANGUO_GOODS_1", 1);
        } else {
            writeState("SANGUO_GAME_2", 1);
            writeState("SANGUO_GOODS_2", 1);
        }
    }

    // 读取（slot 0=槽A，1=槽B）
    public static void load(int slot) {
        // The state record is read first, which replaces heroData before the goods record is
        // applied through Hero's static loaders.
        if (slot == 0) {
            readState("SANGUO_GAME_1", 1);
            readState("SANGUO_GOODS_1", 1);
        } else {
            readState("SANGUO_GAME_2", 1);
            readState("SANGUO_GOODS_2", 1);
        }
    }

    // 删除（slot 0=槽A，1=槽B）
    public static void delete(int slot) {
        // Each store keeps record 1 but with zero-length data, which scanSlots then reports as
        // absent.
        if (slot == 0) {
            clearRecord("SANGUO_GAME_1");
            clearRecord("SANGUO_GOODS_1");
        } else {
            clearRecord("SANGUO_GAME_2");
            clearRecord("SANGUO_GOODS_2");
        }
    }

    // 保存 RMS 数据
    private static boolean writeState(String recordName, int index) {
        try {
            // Actor states of the current stage are handed to GameCanvas before serializing; this
            // runs for goods records as well as state records.
            GameCanvas.saveActorStates(GameCanvas.currentStageId);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            String saveName = recordName;
            byte[] writtenData;

            // State record layout: hero.stats[19], month, day, hour, minute, second and stage id
            // as ints, then the task arrays, hero stats and bonuses, skill slots, gold,
            // experience, and finally whatever GameCanvas.saveState writes.
            if (saveName.equals("SANGUO_GAME_1") || saveName.equals("SANGUO_GAME_2")) {
                Role hero = GameCanvas.hero;
                dos.writeInt(hero.stats[19]);
                Calendar cal = Calendar.getInstance(TimeZone.getDefault());
                // Calendar.MONTH is zero-based, so a save made in March stores 2.
                dos.writeInt(cal.get(cal.MONTH));
                dos.writeInt(cal.get(cal.DATE));
                // HOUR_OF_DAY is on a 24-hour clock, so 3:05 PM is stored as 15.
                dos.writeInt(cal.get(cal.HOUR_OF_DAY));
                dos.writeInt(cal.get(cal.MINUTE));
                dos.writeInt(cal.get(cal.SECOND));
                dos.writeInt(GameCanvas.currentStageId);
                GameUtil.writeArray(TaskTable.status, dos);
                GameUtil.writeArray(TaskTable.progress, dos);
                GameUtil.writeArray(TaskTable.counters, dos);
                GameUtil.writeInts(GameCanvas.hero.stats, dos);
                GameUtil.writeInts(GameCanvas.hero.statBonus, dos);
                GameUtil.writeArray(GameCanvas.skillSlots, dos);
                dos.writeInt(hero.gold);
                dos.writeInt(hero.exp);
                GameCanvas.saveState(dos);
                dos.flush();
                writtenData = baos.toByteArray();
                // 槽位概要缓存：槽A 存入 0，槽B 存入 1
                if (saveName.equals("SANGUO_GAME_1")) {
                    // Refreshing the cache here keeps the slot list current after a save without
                    // calling scanSlots.
                    System.arraycopy(writtenData, 0, recordBuffers[0], 0, recordBuffers[0].length);
                } else {
                    System.arraycopy(writtenData, 0, recordBuffers[1], 0, recordBuffers[1].length);
                }
            } else if (saveName.equals("SANGUO_GOODS_1") || saveName.equals("SANGUO_GOODS_2")) {
                // The goods record has no header; its content and order come entirely from these
                // six Hero methods, matched one for one by the loaders in readState.
                Hero.saveAttributes(dos);
                Hero.saveParty(dos);
                Hero.savePlayerData(dos);
                Hero.savePack(dos);
                Hero.saveBuffs(dos);
                Hero.saveQuests(dos);
                dos.flush();
                writtenData = baos.toByteArray();
            } else if (saveName.equals("EVIL_HUNTER2_CLEAR_GAME")) {
                // For the remaining recognised names nothing is written to the stream, so the
                // record becomes an empty byte array.
                writtenData = baos.toByteArray();
            } else if (saveName.equals("SANGUO_CONFIG")) {
                writtenData = baos.toByteArray();
            } else if (saveName.equals("SANGUO_JOIN")) {
                writtenData = baos.toByteArray();
            } else if (saveName.equals("SANGUO_SKILL_1")) {
                writtenData = baos.toByteArray();
            } else if (saveName.equals("SANGUO_SKILL_2")) {
                writtenData = baos.toByteArray();
            } else {
                // An unknown name leaves writtenData null; writeRecord then throws inside its own
                // try, prints the trace and returns false. writeState ignores that result and
                // still returns true.
                writtenData = null;
            }

            writeRecord(recordName, 1, writtenData);
            baos.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // 写入 RMS
    private static boolean writeRecord(String recordName, int index, byte[] data) {
        try {
            // Passing true to openRecordStore creates a missing store, so the first save works on
            // a fresh device.
            RecordStore rs = RecordStore.openRecordStore(recordName, true);
            if (rs == null) return false;

            // A new store gets a one-byte placeholder so setRecord has a record to overwrite; the
            // id returned by addRecord replaces the requested index.
            if (rs.getNumRecords() <= 0) {
                index = rs.addRecord(new byte[]{0}, 0, 1);
            }

            rs.setRecord(index, data, 0, data.length);
            rs.closeRecordStore();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // 读取 RMS 数据
    private static boolean readState(String recordName, int index) {
        try {
            byte[] data = readRecord(recordName, 1);
            // A missing or empty record returns false before any game state is touched.
            if (data == null) return false;
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
            String loadName = recordName;
            if (loadName.equals("SANGUO_GAME_1") || loadName.equals("SANGUO_GAME_2")) {
                // Both branches end with a brand-new Hero, so values from an earlier load never
                // carry over.
                if (heroData == null) {
                    heroData = new Hero();
                } else {
                    heroData = null;
                    heroData = new Hero();
                }

                // The leading int is skipped; stats[19] comes back anyway inside the full stats
                // array read below.
                dis.readInt();
                // The save time goes to SaveSlotScreen for display and is not used for game state.
                SaveSlotScreen.saveMonth = dis.readInt();
                SaveSlotScreen.saveDay = dis.readInt();
                SaveSlotScreen.saveHour = dis.readInt();
                SaveSlotScreen.saveMinute = dis.readInt();
                SaveSlotScreen.saveSecond = dis.readInt();
                GameCanvas.currentStageId = dis.readInt();
                // Status and progress land in this class's fields, while counters go straight into
                // TaskTable.
                taskStatus = GameUtil.readShorts(dis);
                taskProgress = GameUtil.readShorts(dis);
                TaskTable.counters = GameUtil.readShorts(dis);
                heroData.stats = GameUtil.readInts(dis);
                heroData.statBonus = GameUtil.readInts(dis);
                if (skillSlots != null) skillSlots = null;
                skillSlots = GameUtil.readIntTable(dis);
                heroData.gold = dis.readInt();
                heroData.exp = dis.readInt();
                // GameCanvas.loadState consumes the tail of the record, so it must read exactly
                // what saveState wrote.
                GameCanvas.loadState(dis);
            } else if (loadName.equals("SANGUO_GOODS_1") || loadName.equals("SANGUO_GOODS_2")) {
                // These loaders run in the same order as the save methods in writeState;
                // reordering either side misreads the record.
                Hero.loadAttributes(dis);
                Hero.loadParty(dis);
                Hero.loadPlayerData(dis);
                Hero.loadPack(dis);
                Hero.loadBuffs(dis);
                Hero.loadQuests(dis);
            } else if (loadName.equals("EVIL_HUNTER2_CLEAR_GAME")) {
            } else if (loadName.equals("SANGUO_CONFIG")) {
            } else if (loadName.equals("SANGUO_JOIN")) {
            } else if (loadName.equals("SANGUO_SKILL_1")) {
            } else if (loadName.equals("SANGUO_SKILL_2")) {
            }

            dis.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // 读取 RMS 字节数组
    private static byte[] readRecord(String recordName, int index) {
        try {
            RecordStore rs = RecordStore.openRecordStore(recordName, true);
            // With index 1, any store holding at least one record passes; a store just created by
            // the open call has none and yields null.
            if (rs != null && rs.getNumRecords() >= index) {
                byte[] data = rs.getRecord(index);
                rs.closeRecordStore();
                return data;
            } else {
                if (rs != null) rs.closeRecordStore();
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // 清除记录
    private static void clearRecord(String recordName) {
        try {
            RecordStore rs = RecordStore.openRecordStore(recordName, true);
            if (rs != null && rs.getNumRecords() > 0) {
                // Shrinking record 1 to zero length keeps its id, so a later writeRecord
                // overwrites it with setRecord and needs no placeholder.
                rs.setRecord(1, new byte[0], 0, 0);
            }
            if (rs != null) rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
