/*
 * One task of the task list (game.equip.EquipTable): its category (0 main, 1 side), its status
 * (0, 1 active, 99, 100), its name and its info text.
 */
package game.equip;

public final class EquipItem {
    public int category;
    public int type;
    public String info;
    private String name;

    public EquipItem(int category, int type, String name, String info) {
        this.category = category;
        this.type = type;
        this.name = name;
        this.info = info;
    }

    public String getName() {
        return name;
    }
}
