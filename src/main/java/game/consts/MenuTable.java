package game.consts;

/**
 * The main menu's entries, in the order MainMenuScene acts on them.
 */
public final class MenuTable {
    public static final String[] items = { "开始游戏", "继续游戏", "更多游戏", "游戏设置", "游戏帮助", "关于游戏", "退出游戏" };
}
