package game.text;

/** Fixed texts. '|' inside a text breaks the line. */
public final class GameText {
    /** One of these is shown while a stage loads. */
    public static String[] loadingTips = {
            "双击方向键上下左右（2、8、4、6键）可以让主角快速移动。",
            "1、3、7、9键释放主角技能，技能使用后需要等待冷却。",
            "主角怒气值满时，按0键触发怒气技能。",
            "左软键调出系统菜单，右软键调出任务菜单。",
            "连续击中敌人可以累积连击数。" };
}
