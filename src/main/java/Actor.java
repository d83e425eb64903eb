/**自動遭遇キャラクタ
 */
public final class Actor extends Creature {

    /** true なら位置判定なしで発動する */
    public boolean forced = false;

    /**[初期化/ステータス領域]
     * ステータス領域を確保する
     */
    public final void initStats() {
        // Allocates a 23-slot parameter array; unlike Fighter.initStats it copies nothing from
        // attrs, so every slot starts at 0.
        params = new int[23];
    }

    /**[コンストラクタ]
     * 自動遭遇キャラクタ種類を保持する
     * @param typeId 自動遭遇キャラクタ種類
     */
    public Actor(int typeId) {
        this.typeId = typeId;
    }

    /** 種類(1:主人公の接触で発動) */
    public int typeId;

    /**[描画/フレーム]
     * 何もしない
     */
    public final void updateFrame() {
    }

    /**[状態/更新]
     * 自動遭遇キャラクタ種類別の処理
     */
    public final boolean updateState() {
        // Type 0 is the only case that can return false, once isFinished reports true; every other
        // path ends in true.
        if (this.typeId == 0) {
            if (this.isFinished()) {
                return false;
            }
        }
        if (this.typeId == 1) {
            // While this actor is already Game.activeActor, nothing below runs, so the activation
            // setup is not repeated on every frame the player stays inside the bounds.
            if (!(Game.activeActor == this)) {
                Creature player = Game.player;
                short[] pos = this.getBounds();
                // The player's attrs[8] and attrs[9] are tested against the four values from
                // getBounds; forced skips that test, so the actor activates on its first update
                // regardless of position.
                if (this.forced || Dice.inRect(player.attrs[8], player.attrs[9], pos[0], pos[1], pos[2], pos[3])) {
                    /* 以前に発動していたものを解除 */
                    if (!(Game.activeActor == null || Game.activeActor == this)) {
                        // Runs only when a different actor was active: that actor's linkedIndex is
                        // cleared to -1 and this actor gets flag 256.
                        Game.activeActor.linkedIndex = -1;
                        this.setFlag(256);
                    }

                    /* 初期化 */
                    Game.warpTarget = Game.warpTargetOf(this.attrs[1]);
                    // activeActor is set after the warp target is looked up from attrs[1], and
                    // warpEntry is cleared to -1 in the same step.
                    Game.activeActor = this;
                    Game.warpEntry = -1;

                    /* 主人公の状態 8 を解除 */
                    for (int i = 0; i < 1; i++) {
                        // The loop bound of 1 means only heroes[0] is checked; a hero with flag 8
                        // is put back into state 0.
                        if (Game.heroes[i].hasFlag(8)) {
                            Game.heroes[i].setState((short) 0);
                        }
                    }
                    // Clears all key state, so a key already held or tapped before activation is
                    // not read as a fresh press afterwards.
                    KeyState.reset();
                }
            }
        }
        return true;
    }

}
