/**
 * Creature with an all-zero 23-slot attrs array and no frame selection.
 */
public final class PassiveUnit extends Creature
{
    // 初始化可变的属性屬性，都是0
    public final void initAttributes() {
        attrs = new int[23];
    }
    public final void pickFrame() {
    }
}
