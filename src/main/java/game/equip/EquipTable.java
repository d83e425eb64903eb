package game.equip;

import engine.core.task.TaskTable;

/**
 * Builds the item list from TaskTable and splits it into category 0 and category 1 arrays. The
 * arrays are static, so constructing another table rebuilds them for every instance.
 */
public final class EquipTable {
	// per-type counts (types 0, 1, 99, 100) of category 0 items
	private int primaryTypeA = 0;
	public int primaryTypeB = 0;
	public int primaryTypeC = 0;
	public int primaryTypeD = 0;
	
	// per-type counts (types 0, 1, 99, 100) of category 1 items
	private int secondaryTypeA = 0;
	public int secondaryTypeB = 0;
	public int secondaryTypeC = 0;
	public int secondaryTypeD = 0;
	public static EquipItem[] primaryItems;
	public static EquipItem[] secondaryItems;
	private static EquipItem[] items;
	public EquipTable() {
		initItems();
	}

	private void initItems() {
		// the id table ends at the first -1 entry
		for (int i = 0; i < TaskTable.kinds.length; i++) {
			if (TaskTable.kinds[i] == -1) {
				items = new EquipItem[i];
				break;
			}
		}
		short primaryCount = 0;
		short secondaryCount = 0;
		for (int i = 0; i < items.length; i++) {
			// Each item owns two consecutive values. Item 3 reads texts[6] and texts[7].
			items[i] = new EquipItem(TaskTable.kinds[i],
					TaskTable.status[i], TaskTable.texts[i << 1],
					TaskTable.texts[(i << 1) + 1]);
			if (items[i].category == 0) {
				primaryCount++;
			} else if (items[i].category == 1) {
				secondaryCount++;
			}
		}
		// The first pass only sizes the arrays and the second fills them. Items of any other
		// category stay only in items.
		primaryItems = new EquipItem[primaryCount];
		secondaryItems = new EquipItem[secondaryCount];
		primaryCount = 0;
		secondaryCount = 0;
		primaryTypeA = primaryTypeB = primaryTypeC = primaryTypeD = 0;
		secondaryTypeA = secondaryTypeB = secondaryTypeC = secondaryTypeD = 0;
		for (int i = 0; i < items.length; i++) {
			if (items[i].category == 0) {
				primaryItems[primaryCount] = items[i];
				switch (primaryItems[primaryCount].type) {
				case 0:
					primaryTypeA++;
					break;
				case 1:
					primaryTypeB++;
					break;
				case 99:
					primaryTypeC++;
					break;
				case 100:
					primaryTypeD++;
					break;
				default:
					break;
				}
				primaryCount++;
			} else if (items[i].category == 1) {
				secondaryItems[secondaryCount] = items[i];
				switch (secondaryItems[secondaryCount].type) {
				case 0:
					secondaryTypeA++;
					break;
				case 1:
					secondaryTypeB++;
					break;
				case 99:
					secondaryTypeC++;
					break;
				case 100:
					secondaryTypeD++;
					break;
				default:
					break;
				}
				secondaryCount++;
			}
		}
	}
	/**
	 * Re-reads each item's type from TaskTable.status and recounts. The split arrays hold the same
	 * objects as items, so they see the new types. Category is not re-read, so membership never
	 * changes here. Types other than 0, 1, 99 and 100 are counted nowhere.
	 */
	public final void refreshCounts() {
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				items[i].type = TaskTable.status[i];
			}
			primaryTypeA = primaryTypeB = primaryTypeC = primaryTypeD = 0;
			secondaryTypeA = secondaryTypeB = secondaryTypeC = secondaryTypeD = 0;
			for (int i = 0; i < primaryItems.length; i++) {
				switch (primaryItems[i].type) {
				case 0:
					primaryTypeA++;
					break;
				case 1:
					primaryTypeB++;
					break;
				case 99:
					primaryTypeC++;
					break;
				case 100:
					primaryTypeD++;
					break;
				default:
					break;
				}
			}
			for (int i = 0; i < secondaryItems.length; i++) {
				switch (secondaryItems[i].type) {
				case 0:
					secondaryTypeA++;
					break;
				case 1:
					secondaryTypeB++;
					break;
				case 99:
					secondaryTypeC++;
					break;
				case 100:
					secondaryTypeD++;
					break;
				default:
					break;
				}
			}
		}
	}
	/**
	 * Returns the display prefix plus the info of the first item whose name matches. With no match
	 * it returns "".
	 */
	public final String getItemInfo(String name) {
		for (int i = 0; i < items.length; i++) {
			if (items[i].getName().equals(name)) {
				return "#Equip_Common#\u4efb\u52a1\u4fe1\u606f:|"
						+ items[i].info;
			}
		}
		return "";
	}
}
