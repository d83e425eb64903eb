/*
 * Holds the player character's stats, inventory, worn equipment, quick slots and timed drug
 * effects, and turns key input into actions and state changes on every tick. The inventory,
 * quick-slot tables and buff timers are static arrays shared by all instances. The stats and vars
 * arrays belong to each object. Each stored item keeps its own inventory index (Drug.invIndex,
 * Equipment.level), so saves, worn slots and quick slots can refer to items by position. Each
 * tick, pollInput writes a pendingAction and pendingTarget, and the per-state handlers turn those
 * into setState calls, movement and hits. writeState and readState must keep the same field order,
 * and the inventory must be restored before worn items and quick slots, because those point into
 * it.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Player creature. vars[3] is the state number that most methods here switch on, vars[15] is the
 * facing from 0 to 3, and vars[6] selects the Game.motionTables entry that castSkill reads.
 */
public final class Hero extends Creature {

    /**
     * Frame numbers for each state row. A row holds four entries per frame set, one for each
     * facing, and setFrame reads entry frameSet * 4 + facing. The state 5 row has eight sets, one
     * for each attackIndex from 0 to 7. For example, attackIndex 5 with facing 2 gives index 22,
     * which is frame 37.
     */
    public static final short[][] animFrames = {{0, 0, 1, 2}, {3, 3, 4, 5}, {0, 0, 1, 2}, {0, 0, 1, 2}, {3, 3, 4, 5}, {6, 6, 7, 8, 18, 18, 19, 20, 21, 21, 22, 23, 24, 24, 25, 26, 9, 9, 10, 11, 36, 36, 37, 38, 39, 39, 40, 41, 42, 42, 42, 42}, {12, 12, 13, 14}, {0, 0, 1, 2}, {15, 15, 16, 17}, {30, 30, 31, 32}, {27, 27, 28, 29}};
    /**
     * Written and read as a plain int by writeState and readState; no other method in this class
     * reads it.
     */
    public int battleId;
    /**
     * Action code for the current tick, or -1 for none. 1 enters state 1, 2 enters state 9, 3 to 6
     * start swings 0 to 3, 10 starts swing 4, 11 to 13 start swings 5 to 7, and 14 enters state
     * 10.
     */
    private short pendingAction;
    /**
     * Facing to turn toward before acting, from 0 to 3, or -1 to keep the current facing.
     */
    private short pendingTarget;
    /**
     * Set on level-up by checkLevelUp; draw clears it once both cooldown entries are zero.
     */
    public boolean showingMessage;
    public short[] cooldowns = new short[2];
    /**
     * Shared flag set while type 5 equipment is worn or setModeOn is active. It filters out every
     * pending action except 1 in handleInput, blocks attacks in the other handlers, and stops
     * setFrame from changing frames.
     */
    public static boolean blocked;
    public static boolean doubleExp = false;
    /**
     * Ticks left in state 9 with no new input. It is reset to 5 whenever a new direction is
     * tapped, and updateSpecial returns to state 0 when it reaches zero.
     */
    private int idleTimer;
    /**
     * Worn items indexed by equipment type, which is attribute 0, from 0 to 5.
     */
    public Equipment[] equipped = new Equipment[6];
    /**
     * While above zero, takeHit ignores every hit; tick lowers it by one per call and never lets
     * it drop below zero.
     */
    public static int hitStun = 0;
    /**
     * These flags are raised when skill swings 5, 6 and 7 start and are cleared when the swing
     * chain ends. While dodgeMode is set, takeHit ignores hits.
     */
    public static boolean attackMode = false;
    public static boolean defendMode = false;
    public static boolean dodgeMode = false;
    /**
     * Follow-up swings queued during the current swing; handleCombo consumes them in order when
     * the animation finishes.
     */
    public boolean comboOne = false;
    public boolean comboTwo = false;
    public boolean comboThree = false;
    /**
     * Marks which swing of the chain is playing. handleCombo moves the true flag forward as each
     * queued swing starts.
     */
    public static boolean stepOne = false;
    public static boolean stepTwo = false;
    public static boolean stepThree = false;
    public static boolean stepFour = false;
    /**
     * Reset to -1 for every entry by resetSlotTargets during reset.
     */
    private short[] slotTargets = new short[15];
    /**
     * Five timed drug effects. Entry i pairs a remaining tick count with the drug whose tick
     * method runs when that count reaches zero.
     */
    private static int[] slotTimers = new int[5];
    private static Drug[] slotDrugs = new Drug[5];
    /**
     * Number of inventory entries, counted from index 0, that adding and counting will use. A type
     * 7 drug grows it by 6 while it is below 127, which is the array length.
     */
    public static int capacity = 127;
    public static Object[] inventory = new Object[127];
    /**
     * Key bit tested for each quick slot. The first four slots hold drugs and the last two hold
     * skills.
     */
    public static final int[] keyMasks = {32, 64, 256, 512, 1024, 2048};
    /**
     * For slots 0 to 3, the inventory index of the bound drug; for slots 4 and 5, a skill index.
     * -1 marks an empty slot.
     */
    public static int[] quickSlots = new int[keyMasks.length];
    /**
     * Drug objects bound to slots 0 to 3, kept alongside their inventory indices in quickSlots.
     */
    public static Drug[] quickItems = new Drug[keyMasks.length];
    public static int[] quickSlotIds = new int[keyMasks.length];
    /**
     * Box for each quick slot as x, y, width and height, filled in by the static initializer.
     */
    public static short[][] slotRects = new short[6][5];
    /**
     * Each element adds 10 to getPriceBonus.
     */
    public static Vector purchases;
    public static Equipment pendingEquip;
    public static Drug pendingDrug;
    /**
     * One row per mode choice: frame set and value for stance 1, then frame set and value for
     * stance 2.
     */
    public static final int[][] modeTable;
    /**
     * Hit reaction rolled by the attacker in takeHit and read by updateFinish; only value 2
     * selects stepAttack.
     */
    public static byte mode;

    /**
     * Counts only the first capacity entries, so slots beyond capacity are not counted as free.
     */
    public final int countFreeSlots() {
        int result = 0;

        for (int i = 0; i < capacity; ++i) {
            if (inventory[i] == null) {
                ++result;
            }
        }

        return result;
    }

    /**
     * Builds a fresh item from its type id and stores it. On a full inventory (result 1) it posts
     * the no-space message; any other nonzero result returns false silently.
     */
    public final boolean addEquip(int typeId) {
        Equipment equip = Equipment.createById(typeId);
        byte result;
        if ((result = this.addToInventory(equip)) == 0) {
            return true;
        }

        if (result == 1) {
            setSlotMessage(0, "没有空间了!");
            return false;
        }

        return false;
    }

    /**
     * Same flow as addEquip, but a drug of a type already held is stacked onto that entry by
     * addToInventory instead of taking a new slot.
     */
    public final boolean addDrug(int typeId) {
        Drug drug = Drug.createById(typeId);
        byte result;
        if ((result = this.addToInventory(drug)) == 0) {
            return true;
        }

        if (result == 1) {
            setSlotMessage(0, "没有空间了!");
            return false;
        }

        return false;
    }

    /**
     * Clamps the balance to the range 0 to 999999 instead of failing. For example, 999990 + 20
     * stores 999999, and 50 - 80 stores 0. It always returns true.
     */
    public final boolean addMoney(int amount) {
        int total = this.getMoney();
        if (total + amount > 999999) {
            total = 999999;
        } else if (total + amount < 0) {
            total = 0;
        } else {
            total += amount;
        }

        this.stats[11] = total;
        return true;
    }

    public final int getMoney() {
        return this.stats[11];
    }

    /**
     * Returns 1 when the player level in stats[0] is below the item's required level (attribute
     * 4), 2 when a type 5 item is tried while Game.allowExit is false, and 0 after wearing it.
     * slot is an inventory index.
     */
    public final byte equip(int slot) {
        Equipment item = (Equipment) getInventoryItem(slot);
        int requiredLevel = item.getAttr(4);
        if (this.stats[0] < requiredLevel) {
            return 1;
        }

        int equipType;
        if ((equipType = item.getAttr(0)) == 5 && !Game.allowExit) {
            return 2;
        }

        // Maps equipment type to the stats entry that records the worn item: 0→26, 1→25, 2→27,
        // 3→28, 4→29, 5→30. The value stored there is the type itself, which is also the index
        // into equipped.
        int statIndex = -1;
        switch (equipType) {
            case 0:
                statIndex = 26;
                break;
            case 1:
                statIndex = 25;
                break;
            case 2:
                statIndex = 27;
                break;
            case 3:
                statIndex = 28;
                break;
            case 4:
                statIndex = 29;
                break;
            case 5:
                statIndex = 30;
                break;
        }

        // A worn item of the same type is taken off first so its bonuses are not stacked. unequip
        // expects an inventory index, and an Equipment's level field holds that index, set by
        // addToInventory.
        if (this.stats[statIndex] != -1) {
            this.unequip(this.equipped[this.stats[statIndex]].level);
        }

        this.stats[statIndex] = (short) equipType;
        this.applyEquipStats(item);
        this.equipped[equipType] = item;
        // Marks the item as worn; findEquipsBySlot with filter 2 skips marked items.
        item.highlighted = true;
        // Type 5 gear sets blocked and restarts the state. Type id 114 also switches the motion
        // set to 3, the same value setModeOn takes from modeTable.
        if (statIndex == 30) {
            blocked = true;
            switch (item.typeId) {
                case 114:
                    this.vars[6] = 3;
                    break;
            }

            this.setState((short) 0);
        }

        return 0;
    }

    /**
     * Takes an inventory index, clears the worn pointer and subtracts the item's bonuses. It
     * returns 0 in every path.
     */
    public final int unequip(int slot) {
        Equipment item = (Equipment) inventory[slot];
        item.highlighted = false;
        int equipType = item.getAttr(0);
        int statIndex = -1;
        switch (equipType) {
            case 0:
                statIndex = 26;
                break;
            case 1:
                statIndex = 25;
                break;
            case 2:
                statIndex = 27;
                break;
            case 3:
                statIndex = 28;
                break;
            case 4:
                statIndex = 29;
                break;
            case 5:
                statIndex = 30;
                break;
        }

        this.stats[statIndex] = -1;
        this.equipped[equipType] = null;
        this.removeEquipStats(item);

        // Each remaining worn item has its bonuses removed and added again. This way, stats that
        // the removal above floored at zero or at a base value get the contribution of the items
        // still worn, with caps applied again.
        for (int i = 0; i < this.equipped.length; ++i) {
            if (this.equipped[i] != null) {
                Equipment worn = this.equipped[i];
                this.removeEquipStats(worn);
                this.applyEquipStats(worn);
            }
        }

        // Leaving type 5 gear restores motion set 2, the value setModeOff takes from modeTable.
        if (statIndex == 30) {
            blocked = false;
            this.vars[6] = 2;
            this.setState((short) 0);
        }

        // Current values in stats[4] and stats[6] are cut down to their new maximums in stats[5]
        // and stats[7], which the removal may have lowered.
        if (this.stats[4] > this.stats[5]) {
            this.stats[4] = this.stats[5];
        }

        if (this.stats[6] > this.stats[7]) {
            this.stats[6] = this.stats[7];
        }

        return 0;
    }

    /**
     * Adds each present attribute of the item into the stats entry that ItemTable.attrStatIndex
     * maps it to. The loop runs over the attribute count listed for the item's type id.
     */
    public final void applyEquipStats(Equipment target) {
        int statIndex;
        for (int attr = 0; attr < ItemTable.attrTable[target.typeId].length; ++attr) {
            // -32768 marks an attribute the item does not have.
            if (target.getAttr(attr) != -32768) {
                switch (attr) {
                    // Attribute 5 also adds into stats[34], and both totals are capped at 15. For
                    // example, stats[34] at 12 with a bonus of 5 becomes 15, not 17.
                    case 5:
                        this.stats[ItemTable.attrStatIndex[attr]] += target.getAttr(attr);
                        this.stats[34] += target.getAttr(attr);
                        if (this.stats[34] > 15) {
                            this.stats[34] = 15;
                        }

                        if (this.stats[ItemTable.attrStatIndex[attr]] > 15) {
                            this.stats[ItemTable.attrStatIndex[attr]] = 15;
                        }
                        break;
                    // Attributes 10 to 15 are capped at 4.
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                        this.stats[ItemTable.attrStatIndex[attr]] += target.getAttr(attr);
                        if (this.stats[ItemTable.attrStatIndex[attr]] > 4) {
                            this.stats[ItemTable.attrStatIndex[attr]] = 4;
                        }
                        break;
                    // Attributes 16 to 18 are capped at 100.
                    case 16:
                    case 17:
                    case 18:
                        this.stats[ItemTable.attrStatIndex[attr]] += target.getAttr(attr);
                        if (this.stats[ItemTable.attrStatIndex[attr]] > 100) {
                            this.stats[ItemTable.attrStatIndex[attr]] = 100;
                        }
                        break;
                    default:
                        // Other attributes add with no cap, and attributes mapped to -1 are
                        // skipped.
                        if ((statIndex = ItemTable.attrStatIndex[attr]) != -1) {
                            this.stats[statIndex] += (short) target.getAttr(attr);
                        }
                        break;
                }
            }
        }

    }

    /**
     * Reverses applyEquipStats. The capped attributes are floored at zero, because a capped add
     * may have added less than the item's value.
     */
    public final void removeEquipStats(Equipment target) {
        int statIndex;
        for (int attr = 0; attr < ItemTable.attrTable[target.typeId].length; ++attr) {
            if (target.getAttr(attr) != -32768) {
                switch (attr) {
                    case 5:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                        this.stats[ItemTable.attrStatIndex[attr]] -= (short) target.getAttr(attr);
                        if (this.stats[ItemTable.attrStatIndex[attr]] < 0) {
                            this.stats[ItemTable.attrStatIndex[attr]] = 0;
                        }

                        // For attribute 5, stats[2] and stats[34] are not allowed to fall below
                        // vars[16] and vars[19], the same base values that reset assigns them.
                        if (attr == 5) {
                            this.stats[34] -= (short) target.getAttr(attr);
                            if (this.stats[2] < this.vars[16]) {
                                this.stats[2] = this.vars[16];
                            }

                            if (this.stats[34] < this.vars[19]) {
                                this.stats[34] = this.vars[19];
                            }
                        }
                        break;
                    default:
                        if ((statIndex = ItemTable.attrStatIndex[attr]) != -1) {
                            this.stats[statIndex] -= (short) target.getAttr(attr);
                        }
                        break;
                }
            }
        }

    }

    /**
     * Filter 1 returns every item of that equipment type, and filter 2 returns only items not
     * marked as worn; any other filter matches nothing. It returns null, not an empty array, when
     * nothing matches.
     */
    public final Equipment[] findEquipsBySlot(int slot, int filter) {
        Vector found = new Vector();

        for (int i = 0; i < inventory.length; ++i) {
            Object entry;
            Equipment item;
            if ((entry = inventory[i]) != null && entry instanceof Equipment && (item = (Equipment) entry).getAttr(0) == slot) {
                if (filter == 1) {
                    found.addElement(item);
                } else if (filter == 2 && !item.highlighted) {
                    found.addElement(item);
                }
            }
        }

        Equipment[] result = new Equipment[found.size()];

        for (int i = 0; i < result.length; ++i) {
            result[i] = (Equipment) found.elementAt(i);
        }

        if (result.length == 0) {
            return null;
        } else {
            return result;
        }
    }

    /**
     * Scans the whole inventory array, not just capacity. It returns null when no equipment is
     * found.
     */
    public final Equipment[] getAllEquips() {
        Vector found = new Vector();

        for (int i = 0; i < inventory.length; ++i) {
            Object entry;
            if ((entry = inventory[i]) != null && entry instanceof Equipment) {
                found.addElement(entry);
            }
        }

        Equipment[] result = new Equipment[found.size()];

        for (int i = 0; i < result.length; ++i) {
            result[i] = (Equipment) found.elementAt(i);
        }

        if (result.length == 0) {
            return null;
        } else {
            return result;
        }
    }

    /**
     * Matches on type id rather than equipment slot; null when none match.
     */
    public final Equipment[] findEquipsByKind(int kind) {
        Vector found = new Vector();

        for (int i = 0; i < inventory.length; ++i) {
            Object entry;
            Equipment item;
            if ((entry = inventory[i]) != null && entry instanceof Equipment && (item = (Equipment) entry).typeId == kind) {
                found.addElement(item);
            }
        }

        Equipment[] result = new Equipment[found.size()];

        for (int i = 0; i < result.length; ++i) {
            result[i] = (Equipment) found.elementAt(i);
        }

        if (result.length == 0) {
            return null;
        } else {
            return result;
        }
    }

    /**
     * With matchTrue, keeps drugs whose category (attribute 0) appears in drugIds. Otherwise, it
     * keeps drugs whose category appears nowhere in drugIds. It returns null when the result is
     * empty.
     */
    public final Drug[] findDrugs(short[] drugIds, boolean matchTrue) {
        Vector found = new Vector();

        for (int i = 0; i < inventory.length; ++i) {
            Object entry;
            if ((entry = inventory[i]) != null && entry instanceof Drug) {
                Drug drug = (Drug) entry;
                if (matchTrue) {
                    int drugType = drug.getAttr(0);

                    for (int j = 0; j < drugIds.length; ++j) {
                        if (drugType == drugIds[j]) {
                            found.addElement(drug);
                        }
                    }
                } else {
                    int unmatched = 1;

                    for (int j = 0; j < drugIds.length; ++j) {
                        if (drug.getAttr(0) == drugIds[j]) {
                            unmatched = 0;
                        }
                    }

                    if (unmatched != 0) {
                        found.addElement(drug);
                    }
                }
            }
        }

        Drug[] result = new Drug[found.size()];

        for (int i = 0; i < result.length; ++i) {
            result[i] = (Drug) found.elementAt(i);
        }

        if (result.length == 0) {
            return null;
        } else {
            return result;
        }
    }

    /**
     * Returns the first drug of the given type id in index order, or null.
     */
    public final Drug findDrugById(int drugTypeId) {
        for (int i = 0; i < inventory.length; ++i) {
            Object entry;
            Drug drug;
            if ((entry = inventory[i]) != null && entry instanceof Drug && (drug = (Drug) entry).typeId == drugTypeId) {
                return drug;
            }
        }

        return null;
    }

    /**
     * Collects drugs bound to no quick slot (slot -1) whose attribute 11 is zero; null when none.
     */
    public final Drug[] getUnassignedDrugs() {
        Vector found = new Vector();

        for (int i = 0; i < inventory.length; ++i) {
            Object entry;
            if ((entry = inventory[i]) != null && entry instanceof Drug && ((Drug) entry).slot == -1 && ((Drug) entry).getAttr(11) == 0) {
                found.addElement(entry);
            }
        }

        Drug[] result = new Drug[found.size()];

        for (int i = 0; i < result.length; ++i) {
            result[i] = (Drug) found.elementAt(i);
        }

        if (result.length == 0) {
            return null;
        } else {
            return result;
        }
    }

    /**
     * Applies a drug by category and then consumes one from its stack. It returns 3 without
     * consuming anything when a type 7 drug is used at full capacity, and 0 otherwise.
     */
    public final int useDrug(int slot) {
        Drug drug = (Drug) getInventoryItem(slot);
        switch (drug.getAttr(0)) {
            case 0:
            case 11:
                // Attributes 0 to 13 are mapped through ItemTable.drugStatIndex. Drug attributes
                // use Integer.MIN_VALUE for absent, unlike the -32768 used by equipment.
                for (int attr = 0; attr < 14; ++attr) {
                    int statIndex;
                    if (drug.getAttr(attr) != Integer.MIN_VALUE && (statIndex = ItemTable.drugStatIndex[attr]) != -1) {
                        switch (statIndex) {
                            // Stat 4 goes through restoreHealth and stat 6 through addHp. A stat
                            // 24 value selects a map id when it is not negative, and other stats
                            // are added directly.
                            case 4:
                                this.restoreHealth(drug.getAttr(attr));
                                break;
                            case 6:
                                this.addHp(drug.getAttr(attr));
                                break;
                            case 10:
                                this.stats[statIndex] += drug.getAttr(attr);
                                break;
                            case 24:
                                int mapId;
                                if ((mapId = drug.getAttr(attr)) >= 0) {
                                    ItemTable.setMapId((byte) mapId);
                                }
                                break;
                            default:
                                this.stats[statIndex] += drug.getAttr(attr);
                                break;
                        }
                    }
                }
                break;
            case 1:
                // Fills both current values to their maximums and calls setFlag(4096); takeHit
                // skips damage while bit 4096 of vars[2] is set.
                this.stats[4] = this.stats[5];
                this.stats[6] = this.stats[7];
                this.setFlag(4096);
                this.setSlotMessage(0, "无敌效果开始");
                break;
            case 2:
            case 5:
                break;
            case 3:
                System.out.println("传送卷轴没有效果!");
                break;
            case 4:
                System.out.println("钻石不应该在这里使用!");
                break;
            case 6:
                System.out.println("幸运宝石不应该在这里使用!");
                break;
            case 7:
                // Grows capacity by 6, so from 121 it reaches 127.
                if (capacity < 127) {
                    capacity += 6;
                } else {
                    return 3;
                }
                break;
            case 8:
                // Only opens the room when keyFlags[1] is set; otherwise the drug is still
                // consumed.
                if (keyFlags[1]) {
                    this.showRoom((byte) 1);
                }
                break;
            case 9:
                System.out.println("宠物果实不应该在这里使用!");
                break;
            default:
                System.out.println("WARN:XHero->useDrug(): drug's type is invalidation!");
                break;
        }

        int buffValue;
        // A positive attribute 8 starts a timed effect lasting buffValue * 1000 / 70 ticks. For
        // example, 7 gives 100 ticks and 3 gives 42, because of integer division.
        if ((buffValue = drug.getAttr(8)) > 0) {
            int buffSlot;
            // findFreeSlot returns -1 when all five timers are running. clearSlot ignores negative
            // indices, and setSlot is skipped in that case.
            clearSlot(buffSlot = findFreeSlot());
            if (buffSlot != -1) {
                setSlot(buffSlot, drug, buffValue * 1000 / 70);
            }
        }

        // When the stack runs out, the entry is removed, which also unbinds any quick slot
        // pointing at it.
        --drug.count;
        if (drug.count == 0) {
            removeFromInventory(slot);
        }

        return 0;
    }

    /**
     * stats[12 + skillIndex] holds the skill level, and row level - 1 of the table is read, column
     * 1. For example, level 3 reads row 2, and level 0 returns 0.
     */
    public final short getSkillPower(int skillIndex) {
        int level;
        if ((level = this.stats[skillIndex + 12]) > 0) {
            return ItemTable.skillTable[skillIndex][level - 1][1];
        }

        return 0;
    }

    /**
     * Same lookup as getSkillPower but reads column 0.
     */
    public final short getSkillCost(int skillIndex) {
        int level;
        if ((level = this.stats[skillIndex + 12]) > 0) {
            return ItemTable.skillTable[skillIndex][level - 1][0];
        }

        return 0;
    }

    /**
     * Replaces stats with 38 zeros and then sets the base values. Speed and stats[34] come from
     * vars[16] and vars[19], stats[3] from vars[17], and stats[21] from vars[18].
     */
    public final void reset() {
        this.stats = new int[38];
        this.stats[2] = this.vars[16];
        this.stats[34] = this.vars[19];
        this.vars[15] = this.vars[15];
        this.stats[10] = 0;
        // Starting money.
        this.stats[11] = 1000;
        this.stats[3] = this.vars[17];
        this.stats[21] = this.vars[18];
        // -1 in entries 25 to 30 means no item of that type is worn; equip tests for it before
        // unequipping.
        this.stats[26] = -1;
        this.stats[27] = -1;
        this.stats[28] = -1;
        this.stats[29] = -1;
        this.stats[25] = -1;
        this.stats[30] = -1;
        this.stats[31] = 0;
        this.stats[32] = 1;
        this.stats[12] = 0;
        this.stats[13] = 0;
        this.stats[14] = 0;
        this.stats[18] = 0;
        this.stats[19] = 0;
        this.stats[20] = 0;
        this.stats[15] = 0;
        this.stats[16] = 0;
        this.stats[17] = 0;
        // The partial flag skips subtracting an old level's contribution, because the stats start
        // at zero here. Level 1 gives maximums of 70 and 22, attack 23, defence 11, and an
        // experience threshold of 15.
        this.setLevel((short) 1, true);
        this.resetSlotTargets();
        this.stats[35] = this.vars[20];
        this.stats[36] = 0;
        this.stats[37] = 15;
    }

    /**
     * After drawing, the level-up message flag is dropped once both cooldowns have reached zero.
     */
    public final void draw(Graphics g, int x, int y) {
        super.draw(g, x, y);
        if (this.showingMessage) {
            if (this.cooldowns[0] == 0 && this.cooldowns[1] == 0) {
                this.showingMessage = false;
            }
        }

    }

    /**
     * Returns false when the hit is ignored, meaning during hitStun, in states other than 0, 1, 3
     * and 5, or while dodgeMode is set.
     */
    public final boolean takeHit(Creature attacker) {
        if (hitStun > 0) {
            return false;
        }

        switch (this.vars[3]) {
            case 0:
            case 1:
            case 3:
            case 5:
                if (dodgeMode) {
                    return false;
                }

                // With bit 4096 of vars[2] set, no damage is dealt, but the method still returns
                // true below, so the attacker counts it as a hit.
                if ((this.vars[2] & 4096) != 4096) {
                    int damage;
                    // Damage comes from the attacker's stats[8] against this hero's stats[9]; only
                    // a positive result is reported.
                    if ((damage = this.calcDamage(attacker.stats[8], this.stats[9])) > 0) {
                        this.setSlotMessage(damage, null);
                    }

                    // Under status 128 the hero enters state 8 and gets no knockback.
                    if (this.hasStatus(128)) {
                        this.setState((short) 8);
                    } else {
                        // Turns to the attacker's facing and stores the attacker's roll in the
                        // shared mode, which updateFinish later reads to pick its movement step.
                        this.targetFacing = attacker.vars[15];
                        mode = (byte) attacker.rollDirection();
                        if (mode == 2) {
                            System.out.println("22");
                        }

                        this.applyHit(attacker, 0);
                        this.setState((short) 6);
                        this.onHit(attacker);
                    }
                }

                return true;
            default:
                return false;
        }
    }

    public final void setState(short state) {
        super.setState(state);
    }

    /**
     * State 5 picks its frame set by attackIndex and state 6 by moveIndex; other states use set 0.
     * While blocked, the frame is left unchanged.
     */
    public final void setFrame() {
        byte frameSet = 0;
        switch (this.vars[3]) {
            case 5:
                frameSet = this.attackIndex;
                break;
            case 6:
                frameSet = this.moveIndex;
                break;
        }

        if (!blocked) {
            super.setFrame(animFrames[this.vars[3]][(frameSet << 2) + this.vars[15]]);
        }

    }

    /**
     * Runs once per frame. It counts down hitStun, reads input unless status 128 or 256 is active,
     * and then lets Creature.tick handle the state. States 9 and 10 are handled here only when
     * Creature.tick returns false.
     */
    public final boolean tick() {
        if (hitStun > 0) {
            --hitStun;
            if (hitStun <= 0) {
                hitStun = 0;
            }
        }

        if (!this.hasStatus(128) && !this.hasStatus(256)) {
            this.pendingAction = -1;
            // Input is skipped while bit 8192 of vars[2] or keyFlags[2] is set.
            if ((this.vars[2] & 8192) != 8192 && !keyFlags[2]) {
                this.pollInput();
            }
        }

        if (super.tick()) {
            return true;
        } else {
            switch (this.vars[3]) {
                case 9:
                    this.updateSpecial();
                    return true;
                case 10:
                    this.castSkill();
                    return true;
                default:
                    return false;
            }
        }
    }

    /**
     * moveDir reads its speed from stats[2]. So the speed is swapped for the motion table's value
     * at (vars[7], counters[0]), the move is made, and the original speed is restored right away;
     * without the restore, the table speed would persist.
     */
    public final void castSkill() {
        short speed = (short) this.stats[2];
        this.stats[2] = (short) Game.motionTables[this.vars[6]].speedAt(this.vars[7], this.counters[0]);
        this.moveDir(this.getMoveDirection());
        this.stats[2] = speed;
        if (this.isAnimDone()) {
            this.setState((short) 0);
        }

    }

    /**
     * Turns the pending action into a new state. Attack codes 3 to 6 and 11 to 13 are refused
     * under status 16384 or while blocked, and then the state is left unchanged.
     */
    public final void handleInput() {
        if (this.pendingTarget != -1 && this.vars[15] != this.pendingTarget) {
            this.orientToward(this.pendingTarget);
        }

        // While blocked, only code 1 can lead to a state change, because codes 3 and 14 are also
        // checked against blocked below.
        if (blocked && this.pendingAction != 1 && this.pendingAction != 3) {
            this.pendingAction = -1;
        }

        switch (this.pendingAction) {
            case 1:
                this.setState((short) 1);
                return;
            case 2:
                this.setState((short) 9);
                return;
            case 3:
                if (!this.hasStatus(16384) && !blocked) {
                    this.attackIndex = 0;
                    this.setState((short) 5);
                    return;
                }
                break;
            case 4:
                if (!this.hasStatus(16384) && !blocked) {
                    this.attackIndex = 1;
                    this.setState((short) 5);
                    return;
                }
                break;
            case 5:
                if (!this.hasStatus(16384) && !blocked) {
                    this.attackIndex = 2;
                    this.setState((short) 5);
                    return;
                }
                break;
            case 6:
                if (!this.hasStatus(16384) && !blocked) {
                    this.attackIndex = 3;
                    this.setState((short) 5);
                    return;
                }
                break;
            case 11:
                if (!this.hasStatus(16384) && !blocked) {
                    this.attackIndex = 5;
                    attackMode = true;
                    this.setState((short) 5);
                    return;
                }
                break;
            case 12:
                if (!this.hasStatus(16384) && !blocked) {
                    this.attackIndex = 6;
                    defendMode = true;
                    this.setState((short) 5);
                    return;
                }
                break;
            case 13:
                if (!this.hasStatus(16384) && !blocked) {
                    this.attackIndex = 7;
                    dodgeMode = true;
                    this.setState((short) 5);
                    return;
                }
                break;
            case 14:
                if (!blocked) {
                    this.setState((short) 10);
                }
                break;
            default:
                break;
        }

    }

    /**
     * With no input (code -1) it returns to state 0, and code 3 starts the first swing. Only if
     * the state is still 1 afterwards does the hero turn and step forward, so a state change this
     * tick stops the step.
     */
    public final void handleMoveInput() {
        switch (this.pendingAction) {
            case -1:
                this.setState((short) 0);
                break;
            case 3:
                if (!this.hasStatus(16384) && !blocked) {
                    this.attackIndex = 0;
                    this.setState((short) 5);
                }
                break;
            default:
                break;
        }

        if (this.vars[3] != 1) {
            return;
        }

        if (this.pendingTarget != -1 && this.vars[15] != this.pendingTarget) {
            this.orientToward(this.pendingTarget);
        }

        this.moveDir(this.vars[15]);
    }

    /**
     * Keeps moving in the facing direction with stats[34] as the speed. It stops when idleTimer
     * runs out and turns into swing 4 on action 10.
     */
    public final void updateSpecial() {
        ++this.tickCount;
        if (this.pendingTarget != -1 && this.vars[15] != this.pendingTarget) {
            this.orientToward(this.pendingTarget);
        }

        // The countdown only runs on ticks without input. For example, after a tap sets 5, five
        // quiet ticks bring it to 0 and the hero returns to state 0.
        if (this.pendingAction == -1) {
            --this.idleTimer;
            if (this.idleTimer <= 0) {
                this.setState((short) 0);
            }
        }

        if (this.pendingAction == 10) {
            this.attackIndex = 4;
            this.setState((short) 5);
        }

        if (this.vars[3] != 9) {
            return;
        }

        // move using stat 34 as the speed for this state
        int specialSpeed = this.stats[34];
        int speed = this.stats[2];
        this.stats[2] = specialSpeed;
        this.moveDir(this.vars[15]);
        this.stats[2] = speed;
    }

    /**
     * Runs while swinging. It queues follow-up swings from input, lands hits, and when the
     * animation ends either starts the next queued swing or clears all combo flags and returns to
     * state 0.
     */
    public final void handleCombo() {
        ++this.tickCount;
        if (blocked) {
            this.pendingAction = -1;
        }

        // pollInput gives code 4 during swing 0 and code 5 during swing 1, and only within frames
        // 0 to 4. For example, pressing attack on frame 3 of the first swing sets comboOne, and
        // swing 1 follows when the animation ends.
        if (this.pendingAction == 4) {
            this.comboOne = true;
        } else if (this.pendingAction == 5) {
            this.comboTwo = true;
        } else if (this.pendingAction == 6) {
            this.comboThree = true;
        } else if (this.pendingAction == 3) {
            stepOne = true;
        }

        // counters[1] grows by recoverRate only while no hit has landed in this swing; engaged is
        // set from the hit test below.
        if (!this.engaged && this.recoverRate() > 0) {
            this.counters[1] += this.recoverRate();
        }

        if (this.isReady()) {
            this.updateTarget();
            if (this.hasTarget()) {
                this.engaged = this.tryHitNearby();
            }
        }

        // If another handler changed the state mid-swing, every combo and mode flag is cleared so
        // they do not carry into later attacks.
        if (this.vars[3] != 5) {
            stepOne = false;
            stepTwo = false;
            stepThree = false;
            stepFour = false;
            attackMode = false;
            defendMode = false;
            dodgeMode = false;
        } else if (this.isAnimDone()) {
            if (this.comboOne && !this.hasStatus(16384)) {
                this.attackIndex = 1;
                this.comboOne = false;
                stepOne = false;
                stepTwo = true;
                this.setState((short) 5);
            } else if (this.comboTwo && !this.hasStatus(16384)) {
                this.attackIndex = 2;
                this.comboTwo = false;
                stepTwo = false;
                stepThree = true;
                this.setState((short) 5);
            } else if (this.comboThree && !this.hasStatus(16384)) {
                this.attackIndex = 3;
                this.comboThree = false;
                stepThree = false;
                stepFour = true;
                this.setState((short) 5);
            } else {
                stepOne = false;
                stepTwo = false;
                stepThree = false;
                stepFour = false;
                attackMode = false;
                defendMode = false;
                dodgeMode = false;
                this.setState((short) 0);
            }
        }
    }

    public final void resetMoves() {
        this.clearState();
    }

    /**
     * Uses stepAttack when takeHit stored mode 2 and stepIdle otherwise. When the animation ends,
     * it returns to state 0 and zeroes both frame-set indices.
     */
    public final void updateFinish() {
        switch (mode) {
            case 2:
                this.stepAttack();
                break;
            default:
                this.stepIdle();
                break;
        }

        if (this.isAnimDone()) {
            this.setState((short) 0);
            this.moveIndex = 0;
            this.attackIndex = 0;
        }

    }

    /**
     * Loops so that one large experience gain can raise several levels. Each pass subtracts the
     * threshold and applies the level, and at the cap of 45 it applies 45 again. It returns the
     * last level set, or -1 if none. A zero or negative threshold stops the loop.
     */
    public final int checkLevelUp() {
        short level = -1;

        while (true) {
            if (this.stats[10] >= this.stats[23] && this.stats[23] > 0) {
                this.stats[10] -= this.stats[23];
                short current;
                if ((current = (short) this.stats[0]) < 45) {
                    ++current;
                    this.setSlotMessage(0, new StringBuffer().append("升至").append(current).append("级").toString());
                    this.showingMessage = true;
                    level = current;
                } else {
                    this.setSlotMessage(0, "已升至最高45等级");
                    level = current;
                }

                this.setLevel(level, false);
                this.showingMessage = true;
                continue;
            }

            return level;
        }
    }

    /**
     * Gains per level: max stats[5] +20L+50, max stats[7] +2L+20, stats[8] +3L+20, stats[9] +L+10.
     * Without partial, the old level's gains are subtracted first so only the difference remains.
     * Both current values are refilled to the new maximums.
     */
    public final void setLevel(short level, boolean partial) {
        if (!partial) {
            int oldLevel = this.stats[0];
            this.stats[5] -= oldLevel * 20 + 50;
            this.stats[7] -= oldLevel * 2 + 20;
            this.stats[8] -= oldLevel * 3 + 20;
            this.stats[9] -= oldLevel * 1 + 10;
        }

        this.stats[4] = this.stats[5] += level * 20 + 50;
        this.stats[6] = this.stats[7] += level * 2 + 20;
        this.stats[8] += level * 3 + 20;
        this.stats[9] += level * 1 + 10;
        this.stats[0] = level;
        // Experience needed for the next level is L³·8/100 + 15 with integer division. For
        // example, level 5 gives 25, level 10 gives 95, and level 45 gives 7305.
        this.stats[23] = level * level * level * 8 / 100 + 15;
    }

    /**
     * Offers a hit to each listed creature that passes every filter and returns true if any of
     * them accepted it.
     */
    public final boolean tryHitNearby() {
        boolean hit = false;
        short[] kinds = this.getTargetKinds();

        for (int i = 0; i < Game.creatureCount; ++i) {
            Creature other;
            // Targets need status 8, bit 1 in Game.creatureFlags for their type, neither status
            // 128 nor 256, and a kind among getTargetKinds.
            if ((other = Game.creatures[Game.creatureOrder[i]]) != null && other.hasStatus(8) && (Game.creatureFlags[other.vars[0]] & 1) == 1 && !other.hasStatus(128) && !other.hasStatus(256) && Dice.matchesAny(kinds, other.getKind()) && other.takeHit(this)) {
                hit = true;
            }
        }

        return hit;
    }

    /**
     * Reads keys for the current state into pendingAction and pendingTarget.
     */
    public final void pollInput() {
        this.pendingAction = -1;
        this.pendingTarget = -1;
        short frame = this.counters[0];
        // Called on every poll, so a held drug key uses that drug here, whatever the state.
        int pressedSlot = this.getPressedQuickSlot();
        switch (this.vars[3]) {
            case 0:
                // Key 16384 starts a swing in the current facing. Other keys are read only when
                // key 32 is not held or a drug was just used.
                if (Notifier.isHeld(16384)) {
                    this.pendingAction = 3;
                    this.pendingTarget = this.vars[15];
                } else if (!Notifier.isHeld(32) || pressedSlot == -2) {
                    // Key bits 1, 2, 4 and 8 map to facings 2, 3, 0 and 1. A double tap starts
                    // state 9 with 5 ticks of idle time, a press walks, and a hold only turns.
                    if (Notifier.isDoubleTapped(1)) {
                        this.pendingAction = 2;
                        this.pendingTarget = 2;
                        this.idleTimer = 5;
                    } else if (Notifier.isDoubleTapped(2)) {
                        this.pendingAction = 2;
                        this.pendingTarget = 3;
                        this.idleTimer = 5;
                    } else if (Notifier.isDoubleTapped(4)) {
                        this.pendingAction = 2;
                        this.pendingTarget = 0;
                        this.idleTimer = 5;
                    } else if (Notifier.isDoubleTapped(8)) {
                        this.pendingAction = 2;
                        this.pendingTarget = 1;
                        this.idleTimer = 5;
                    } else if (Notifier.isPressed(1)) {
                        this.pendingAction = 1;
                        this.pendingTarget = 2;
                    } else if (Notifier.isPressed(2)) {
                        this.pendingAction = 1;
                        this.pendingTarget = 3;
                    } else if (Notifier.isPressed(4)) {
                        this.pendingAction = 1;
                        this.pendingTarget = 0;
                    } else if (Notifier.isPressed(8)) {
                        this.pendingAction = 1;
                        this.pendingTarget = 1;
                    } else if (Notifier.isHeld(1)) {
                        this.pendingTarget = 2;
                    } else if (Notifier.isHeld(2)) {
                        this.pendingTarget = 3;
                    } else if (Notifier.isHeld(4)) {
                        this.pendingTarget = 0;
                    } else if (Notifier.isHeld(8)) {
                        this.pendingTarget = 1;
                    } else if (pressedSlot >= 0 && !this.hasStatus(16384) && !blocked) {
                        if (this.stats[6] >= ItemTable.getCostOf((byte) pressedSlot)) {
                            switch (pressedSlot) {
                                case 0:
                                    this.pendingAction = 11;
                                    this.pendingTarget = this.vars[15];
                                    break;
                                case 1:
                                    this.pendingAction = 12;
                                    this.pendingTarget = this.vars[15];
                                    break;
                                case 2:
                                    this.pendingAction = 13;
                                    this.pendingTarget = this.vars[15];
                                    break;
                                case 3:
                                    this.pendingAction = 13;
                                    this.pendingTarget = this.vars[15];
                                    break;
                            }

                            this.stats[6] -= ItemTable.getCostOf((byte) pressedSlot);
                        } else {
                            Messages.notifyNoMoney();
                        }
                    }
                }
                break;
            // While walking, key 128 or 16384 starts a swing; otherwise a pressed direction keeps
            // walking that way.
            case 1:
                if (Notifier.isHeld(64)) {
                    System.out.println("hero press this key not act!");
                } else if (!Notifier.isHeld(128) && !Notifier.isHeld(16384)) {
                    if (Notifier.isPressed(1)) {
                        this.pendingAction = 1;
                        this.pendingTarget = 2;
                    } else if (Notifier.isPressed(2)) {
                        this.pendingAction = 1;
                        this.pendingTarget = 3;
                    } else if (Notifier.isPressed(4)) {
                        this.pendingAction = 1;
                        this.pendingTarget = 0;
                    } else if (Notifier.isPressed(8)) {
                        this.pendingAction = 1;
                        this.pendingTarget = 1;
                    }
                } else {
                    this.pendingAction = 3;
                    this.pendingTarget = this.vars[15];
                }
                break;
            case 5:
                // Follow-up input only counts during frames 0 to 4 of swings 0 and 1.
                if (Notifier.isHeld(16384) && frame >= 0 && frame <= 4) {
                    if (this.attackIndex == 0) {
                        this.pendingAction = 4;
                    } else if (this.attackIndex == 1) {
                        this.pendingAction = 5;
                    }

                    this.pendingTarget = this.vars[15];
                }
                break;
            case 9:
                if (Notifier.isHeld(64)) {
                    System.out.println("hero press this key not act!");
                } else if (Notifier.isHeld(16384)) {
                    this.pendingAction = 10;
                    this.pendingTarget = this.vars[15];
                } else if (Notifier.isPressed(1)) {
                    // Pressing a new direction turns and restarts the 5-tick timer. Pressing the
                    // current direction sets the timer to 0, so the next updateSpecial ends state
                    // 9.
                    if (2 != this.getMoveDirection()) {
                        this.pendingAction = 2;
                        this.pendingTarget = 2;
                        this.idleTimer = 5;
                    } else {
                        this.idleTimer = 0;
                    }
                } else if (Notifier.isPressed(2)) {
                    if (3 != this.getMoveDirection()) {
                        this.pendingAction = 2;
                        this.pendingTarget = 3;
                        this.idleTimer = 5;
                    } else {
                        this.idleTimer = 0;
                    }
                } else if (Notifier.isPressed(4)) {
                    if (0 != this.getMoveDirection()) {
                        this.pendingAction = 2;
                        this.pendingTarget = 0;
                        this.idleTimer = 5;
                    } else {
                        this.idleTimer = 0;
                    }
                } else if (Notifier.isPressed(8)) {
                    if (1 != this.getMoveDirection()) {
                        this.pendingAction = 2;
                        this.pendingTarget = 1;
                        this.idleTimer = 5;
                    } else {
                        this.idleTimer = 0;
                    }
                }
                break;
            default:
                break;
        }

        // Key 16 cycles Game.viewMode through 0 to 3: neither display, grid only, map and grid,
        // then map only.
        if (Notifier.isHeld(16)) {
            ++Game.viewMode;
            if (Game.viewMode > 3) {
                Game.viewMode = 0;
            }

            switch (Game.viewMode) {
                case 0:
                    Game.showMap = false;
                    Game.showGrid = false;
                    return;
                case 1:
                    Game.showMap = false;
                    Game.showGrid = true;
                    return;
                case 2:
                    Game.showMap = true;
                    Game.showGrid = true;
                    return;
                case 3:
                    Game.showMap = true;
                    Game.showGrid = false;
                    break;
            }
        }

    }

    /**
     * The reward is the defeated creature's stats[10], doubled by the shift when doubleExp is set;
     * for example, 30 becomes 60. Level-ups are then applied at once.
     */
    public final void gainExperience(Creature target) {
        int exp = target.stats[10];
        if (doubleExp) {
            exp <<= 1;
        }

        this.stats[10] += exp;
        this.checkLevelUp();
    }

    /**
     * Field order here must match readState exactly.
     */
    public final void writeState(DataOutputStream out) throws Exception {
        Dice.writeShorts(this.vars, out);
        Dice.writeInts(this.stats, out);
        out.writeInt(this.battleId);
        out.writeShort(capacity);

        // Every one of the 127 entries is written, not just the first capacity. Each gets a tag
        // byte: 0 for empty, 1 for a drug, or 2 for equipment, the last two followed by the type
        // id and the item's own data.
        for (int i = 0; i < inventory.length; ++i) {
            Object entry;
            if ((entry = inventory[i]) != null) {
                if (entry instanceof Drug) {
                    out.writeByte(1);
                    out.writeShort(((Drug) entry).typeId);
                    ((Drug) entry).save(out);
                } else if (entry instanceof Equipment) {
                    out.writeByte(2);
                    out.writeShort(((Equipment) entry).typeId);
                    ((Equipment) entry).save(out);
                }
            } else {
                out.writeByte(0);
            }
        }

        // Worn items are stored as their inventory index, or -1 for none.
        for (int i = 0; i < this.equipped.length; ++i) {
            if (this.equipped[i] != null) {
                out.writeShort(this.equipped[i].level);
            } else {
                out.writeShort(-1);
            }
        }

        // A tag byte of 1 or -1 tells readState whether the extra data follows.
        if (this.extraData != null) {
            out.writeByte(1);
            Dice.writeShorts(this.extraData, out);
        } else {
            out.writeByte(-1);
        }

        Dice.writeInts(slotTimers, out);

        // Only type ids are stored for timed effects; readState builds fresh drugs from them.
        for (int i = 0; i < slotDrugs.length; ++i) {
            if (slotDrugs[i] != null) {
                out.writeShort(slotDrugs[i].typeId);
            } else {
                out.writeShort(-1);
            }
        }

        for (int i = 0; i < keyFlags.length; ++i) {
            out.writeBoolean(keyFlags[i]);
            out.writeInt(keyTimes[i]);
            out.writeShort(keyValues[i]);
        }

        out.writeBoolean(blocked);
    }

    /**
     * The inventory must be read before the worn items, because those are resolved by index into
     * it. A -1 extra-data tag leaves the current extraData in place.
     */
    public final void readState(DataInputStream in) throws Exception {
        this.vars = Dice.readShorts(in);
        this.stats = Dice.readInts(in);
        this.battleId = in.readInt();
        capacity = in.readShort();

        for (int i = 0; i < inventory.length; ++i) {
            switch (in.readByte()) {
                case 0:
                    inventory[i] = null;
                    break;
                case 1:
                    Drug drug = Drug.createById(in.readShort());
                    drug.load(in);
                    inventory[i] = drug;
                    break;
                case 2:
                    Equipment item = Equipment.createById(in.readShort());
                    item.load(in);
                    inventory[i] = item;
                    break;
            }
        }

        for (int i = 0; i < this.equipped.length; ++i) {
            short index;
            if ((index = in.readShort()) >= 0) {
                this.equipped[i] = (Equipment) inventory[index];
            } else {
                this.equipped[i] = null;
            }
        }

        if (in.readByte() >= 0) {
            this.extraData = Dice.readShorts(in);
        }

        // Clears the old timed effects before the timer array is replaced.
        clearAllSlots();
        slotTimers = Dice.readInts(in);

        for (int i = 0; i < slotDrugs.length; ++i) {
            short typeId;
            if ((typeId = in.readShort()) >= 0) {
                slotDrugs[i] = Drug.createById(typeId);
            } else {
                slotDrugs[i] = null;
            }
        }

        for (int i = 0; i < keyFlags.length; ++i) {
            keyFlags[i] = in.readBoolean();
            keyTimes[i] = in.readInt();
            keyValues[i] = in.readShort();
        }

        blocked = in.readBoolean();
    }

    private void resetSlotTargets() {
        for (int i = 0; i < this.slotTargets.length; ++i) {
            this.slotTargets[i] = -1;
        }

    }

    /**
     * True only in states 0, 1, 3, 4 and 9.
     */
    public final boolean canAct() {
        switch (this.vars[3]) {
            case 0:
            case 1:
            case 3:
            case 4:
            case 9:
                return true;
            default:
                return false;
        }
    }

    /**
     * Skill swings 5 to 7 add ItemTable's level bonus for skill 0, 1 or 2 to the base attack in
     * stats[8].
     */
    public final int getAttack() {
        return this.attackIndex != 5 && this.attackIndex != 6 && this.attackIndex != 7 ? this.stats[8] : this.stats[8] + ItemTable.getLevelBonus((byte) (this.attackIndex - 5), (byte) 0);
    }

    public static final void clearAllSlots() {
        for (int i = 0; i < slotTimers.length; ++i) {
            clearSlot(i);
        }

    }

    /**
     * Negative indices are ignored, which lets useDrug pass the -1 from findFreeSlot.
     */
    public static final void clearSlot(int index) {
        if (index >= 0 && index <= slotTimers.length) {
            slotTimers[index] = 0;
            slotDrugs[index] = null;
        }
    }

    /**
     * Returns the first timer at zero or below, or -1 when all five are running.
     */
    public static final int findFreeSlot() {
        for (int i = 0; i < slotTimers.length; ++i) {
            if (slotTimers[i] <= 0) {
                return i;
            }
        }

        return -1;
    }

    public static final void setSlot(int index, Drug drug, int duration) {
        slotTimers[index] = duration;
        slotDrugs[index] = drug;
    }

    /**
     * When a timer reaches zero on this call, the drug's tick runs once and the entry is cleared;
     * entries already at zero are skipped.
     */
    public static final void tickSlots() {
        for (int i = 0; i < slotTimers.length; ++i) {
            if (slotTimers[i] > 0) {
                --slotTimers[i];
                if (slotTimers[i] == 0) {
                    slotDrugs[i].tick();
                    slotDrugs[i] = null;
                }
            }
        }

    }

    /**
     * Returns -1 for null, 0 when stored or stacked, and 1 when the first capacity entries are
     * full. A drug joins the stack of an existing drug with the same type id that is still placed.
     */
    public final byte addToInventory(Object object) {
        if (object == null) {
            return -1;
        }

        Drug existing;
        if (object instanceof Drug && (existing = this.findDrugById(((Drug) object).typeId)) != null && existing.invIndex > -1) {
            // stack onto the drug already held
            ((Drug) inventory[existing.invIndex]).count += ((Drug) object).count;
            return 0;
        }

        // A newly placed item records its own index, which saves, worn slots and quick slots rely
        // on.
        for (int i = 0; i < capacity; ++i) {
            if (inventory[i] == null) {
                inventory[i] = object;
                if (object instanceof Drug) {
                    ((Drug) object).invIndex = (short) i;
                } else if (object instanceof Equipment) {
                    ((Equipment) object).level = (short) i;
                }

                return 0;
            }
        }

        return 1;
    }

    /**
     * Drops the drug's index and frees any quick slot bound to it, so the slot does not point at
     * an empty entry.
     */
    public static final void removeFromInventory(int slot) {
        if (inventory[slot] instanceof Drug) {
            ((Drug) inventory[slot]).invIndex = -1;
            if (((Drug) inventory[slot]).slot != -1) {
                quickSlots[((Drug) inventory[slot]).slot] = -1;
            }
        }

        inventory[slot] = null;
    }

    public static final void clearInventory() {
        for (int i = 0; i < inventory.length; ++i) {
            inventory[i] = null;
        }

    }

    /**
     * Returns null for a negative slot or one beyond capacity.
     */
    public static final Object getInventoryItem(int slot) {
        return slot >= 0 && slot <= capacity ? inventory[slot] : null;
    }

    public static final void clearQuickSlots() {
        for (int i = 0; i < quickSlots.length; ++i) {
            quickSlots[i] = -1;
            quickItems[i] = null;
            quickSlotIds[i] = -1;
        }

    }

    /**
     * Bound drugs are saved by inventory index, so loadQuickSlots needs the inventory restored
     * first.
     */
    public static final void saveQuickSlots(DataOutputStream out) throws Exception {
        Dice.writeInts(quickSlots, out);
        Dice.writeInts(quickSlotIds, out);

        for (int i = 0; i < quickItems.length; ++i) {
            if (quickItems[i] != null) {
                out.writeShort(quickItems[i].invIndex);
            } else {
                out.writeShort(-1);
            }
        }

    }

    /**
     * A saved index is rebound only when that entry still holds a drug; otherwise the slot's item
     * stays null after the clear.
     */
    public static final void loadQuickSlots(DataInputStream in) throws Exception {
        clearQuickSlots();
        quickSlots = Dice.readInts(in);
        quickSlotIds = Dice.readInts(in);

        for (int i = 0; i < quickItems.length; ++i) {
            short index;
            if ((index = in.readShort()) >= 0 && inventory[index] instanceof Drug) {
                quickItems[i] = (Drug) inventory[index];
            }
        }

    }

    /**
     * Drug keys use their bound drug and return -2. Skill keys return their skill index, and -1
     * means nothing usable was pressed. When several keys are held, the last one checked sets the
     * result.
     */
    public final int getPressedQuickSlot() {
        int result = -1;

        for (int i = 0; i < keyMasks.length; ++i) {
            if (Notifier.isHeld(keyMasks[i])) {
                switch (i) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        if (quickSlots[i] != -1) {
                            this.useDrug(quickSlots[i]);
                            result = -2;
                        }
                        break;
                    case 4:
                    case 5:
                        result = quickSlots[i];
                        break;
                }
            }
        }

        return result;
    }

    public final int[] copyQuickSlots() {
        int[] copy = new int[quickSlots.length];
        System.arraycopy(quickSlots, 0, copy, 0, copy.length);
        return copy;
    }

    /**
     * Rebuilds all bindings from a copy of quickSlots. It first resets every drug's index to its
     * real position and unbinds it, clears the skill markers in column 2, then rebinds drugs for
     * slots 0 to 3 and marks skills for slots 4 and 5.
     */
    public final void restoreQuickSlots(int[] src) {
        System.arraycopy(src, 0, quickSlots, 0, quickSlots.length);

        for (int i = 0; i < inventory.length; ++i) {
            if (inventory[i] != null && inventory[i] instanceof Drug) {
                ((Drug) inventory[i]).invIndex = (short) i;
                ((Drug) inventory[i]).slot = -1;
            }
        }

        for (int i = 0; i < ItemTable.skills.length; ++i) {
            ItemTable.skills[i][2] = -1;
        }

        for (int i = 0; i <= 3; ++i) {
            Drug drug;
            if (quickSlots[i] != -1 && (drug = (Drug) inventory[quickSlots[i]]) != null) {
                quickItems[i] = drug;
                drug.slot = (byte) i;
            }
        }

        for (int i = 4; i <= 5; ++i) {
            if (quickSlots[i] != -1) {
                ItemTable.skills[quickSlots[i]][2] = 1;
            }
        }

    }

    /**
     * Draws six 20×20 boxes. A drug slot whose stack is empty or no longer placed is unbound here
     * while drawing. Skill slots draw sprite 2500 plus the skill index.
     */
    public static final void drawQuickSlots(Graphics g) {
        for (int i = 0; i <= 3; ++i) {
            g.setColor(592136);
            g.fillRect(slotRects[i][0], slotRects[i][1], 20, 20);
            g.setColor(11645609);
            g.drawRect(slotRects[i][0], slotRects[i][1], 20, 20);
            if (quickSlots[i] != -1) {
                Drug drug;
                if ((drug = quickItems[i]).count > 0 && drug.invIndex >= 0) {
                    drug.draw(g, slotRects[i], true, false);
                } else {
                    quickSlots[i] = -1;
                    quickItems[i] = null;
                }
            }
        }

        for (int i = 4; i <= 5; ++i) {
            g.setColor(592136);
            g.fillRect(slotRects[i][0], slotRects[i][1], 20, 20);
            g.setColor(11645609);
            g.drawRect(slotRects[i][0], slotRects[i][1], 20, 20);
            if (quickSlots[i] != -1) {
                Renderer.drawSprite(g, 2500 + quickSlots[i], slotRects[i]);
            }
        }

    }

    public final int setSlotMessage(int slot, Object message) {
        return 3;
    }

    /**
     * The base is 50, 40, 30, 20 or 10 for kinds 0 to 4, and 0 for other kinds. Each purchase adds
     * 10, capped at 100. For example, kind 2 with 3 purchases gives 60, and kind 0 with 6 gives
     * 100 instead of 110.
     */
    public final int getPriceBonus(int kind) {
        int bonus = 0;
        switch (kind) {
            case 0:
                bonus = 50;
                break;
            case 1:
                bonus = 40;
                break;
            case 2:
                bonus = 30;
                break;
            case 3:
                bonus = 20;
                break;
            case 4:
                bonus = 10;
                break;
        }

        if ((bonus += purchases.size() * 10) > 100) {
            bonus = 100;
        }

        return bonus;
    }

    public final int getSkillIndex() {
        return -1;
    }

    /**
     * Stance 1 reads columns 0 and 1 of the row and stance 2 reads columns 2 and 3; any other
     * stance sets both values to 0. The state then restarts at 0.
     */
    public final void applyMode(int modeChoice, int stance) {
        int frameSet = 0;
        int modeValue = 0;
        if (stance == 1) {
            frameSet = modeTable[modeChoice][0];
            modeValue = modeTable[modeChoice][1];
        } else if (stance == 2) {
            frameSet = modeTable[modeChoice][2];
            modeValue = modeTable[modeChoice][3];
        }

        this.vars[6] = (short) frameSet;
        this.stats[36] = modeValue;
        this.setState((short) 0);
    }

    /**
     * Clears blocked and applies row 0, stance 2: motion set 2, stats[36] = 0.
     */
    public final void setModeOff() {
        blocked = false;
        this.applyMode(0, 2);
    }

    /**
     * Sets blocked and applies row 0, stance 1: motion set 3, stats[36] = 1.
     */
    public final void setModeOn() {
        blocked = true;
        this.applyMode(0, 1);
    }

    static {
        // Drug slots sit along y 299 at x 1, 23, 45 and 67, with 22 pixels between box starts; the
        // skill slots sit at x 196 and 218.
        for (int i = 0; i < 4; ++i) {
            slotRects[i][0] = (short) (i * 22 + 1);
            slotRects[i][1] = 299;
            slotRects[i][2] = 20;
            slotRects[i][3] = 20;
        }

        for (int i = 4; i <= 5; ++i) {
            slotRects[i][0] = (short) (196 + (i - 4) * 22);
            slotRects[i][1] = 299;
            slotRects[i][2] = 20;
            slotRects[i][3] = 20;
        }

        purchases = new Vector();
        modeTable = new int[][]{{3, 1, 2, 0}, {1, 2, 3, 3}};
        mode = 0;
    }

}
