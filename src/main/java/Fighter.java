/*
 * Enemy creature whose behaviour is a state machine keyed on attrs[3], with the facing direction
 * in attrs[15] and the tuning values copied into params by initStats. Each frame updateState first
 * lets the base class handle the state, then runs defend for state 9 and accepts state 10 with no
 * action. Idle and search watch the player through canAttackTarget and switch to state 9. defend
 * closes in until canReachTarget allows an attack, then picks attackPattern and enters state 5.
 * tryAttack can divert an incoming hit into guard state 7, whose back-off may end in a
 * counterattack. updateFrame turns the state, the variant and the direction into an index into
 * attackFrames.
 */
import javax.microedition.lcdui.Graphics;

/**戦うキャラクタ
 */
public final class Fighter extends Creature {

    /* 状態別のフレーム番号表(パターン * 4 + 向き) */
    public static final short[][] attackFrames = {{0,0,1,2},{3,3,4,5},{0,0,1,2},{0,0,1,2},{3,3,4,5},{6,6,7,8,9,9,10,11,12,12,13,14},{18,18,19,20,18,18,19,20,27,27,28,29},{15,15,16,17},{21,21,22,23,21,21,22,23,21,21,22,23},{3,3,4,5},{3,3,4,5}};

    /**[初期化/ステータス]
     * 属性値からパラメータ領域を設定
     */
    public final void initStats() {
        // Copies attrs values into fixed params slots: 2 step amount, 24/25 attack-start range,
        // 26/27 reach range, 29 attack cooldown, 30 guard chance, 31 counter chance, 32 turn
        // cooldown.
        params = new int[33];
        this.attrs[15] = this.attrs[15];
        params[8] = this.attrs[27];
        params[9] = this.attrs[28];
        params[26] = this.attrs[22];
        params[27] = this.attrs[21];
        params[24] = this.attrs[20];
        params[25] = this.attrs[19];
        params[2] = this.attrs[16];
        params[3] = this.attrs[17];
        params[21] = this.attrs[18];
        params[29] = this.attrs[29];
        params[32] = this.attrs[30];
        params[28] = this.attrs[31];
        params[31] = this.attrs[33];
        params[30] = this.attrs[34];
        // params[4] and params[5] both start from attrs[39].
        params[4] = params[5] = this.attrs[39];
        params[10] = this.attrs[40];
    }

    /**[描画/フレーム]
     * 状態,パターン,向きからフレームを確定して設定
     */
    public final void updateFrame() {
        // Only states 5 and 6 use a variant, taken from attackPattern or actionType. Their rows
        // hold 12 entries, enough for variants 0 to 2, while the other rows hold 4 and need
        // variant 0.
        byte variant = 0;
        switch (this.attrs[3]) {
            case 5:
                variant = this.attackPattern;
                break;
            case 6:
                variant = this.actionType;
                break;
        }
        // Index is variant*4 + direction. For example, state 5 with pattern 2 facing 1 gives index
        // 9, which is attackFrames[5][9] = 12.
        super.setFrame(attackFrames[this.attrs[3]][(variant << 2) + this.attrs[15]]);
    }

    /**[状態/更新]
     * 状態 9,10 を追加で処理する
     * @return true:処理した
     */
    public final boolean updateState() {
        // If the base class handled the state, it wins. Otherwise only states 9 and 10 are claimed
        // here, and every other state returns false.
        if (super.updateState()) {
            return true;
        }
        switch (this.attrs[3]) {
            case 9:
                this.defend();
                return true;
            case 10:
                return true;
        }
        return false;
    }

    /**[状態/行動/待機]
     * 待機タイマー経過後, 主人公が攻撃範囲内なら状態 9, そうでなければ状態 1 へ
     */
    public final void idle() {
        // The wait timer counts down before anything else, so a waitTimer of 10 keeps the fighter
        // idle for 10 updates.
        if (this.waitTimer > 0) {
            this.waitTimer--;
            return;
        }
        // While statusFlags[2] is set the fighter stays idle; the same flag also blocks guarding
        // in tryAttack.
        if (this.statusFlags[2]) {
            return;
        }
        if (this.canAttackTarget()) {
            this.setState((short) 9);
            return;
        } else {
            this.setState((short) 1);
        }
    }

    /**[状態/行動/移動]
     * 進めなければ後ろを向いて待機, 主人公が攻撃範囲内なら状態 9,
     * アニメーション終了時はランダムな向きで待機
     */
    public final void search() {
        // A blocked move turns the fighter around and queues idle, but execution continues, so the
        // range check below can still switch to state 9 in the same frame.
        if (!this.move(this.attrs[15])) {
            this.setDirection((short) this.backDirection());
            this.waitTimer = 10;
            this.setState((short) 0);
        }
        if (this.canAttackTarget()) {
            this.setState((short) 9);
            return;
        }
        // Dice.random(4) picks one of the four directions that index the attackFrames rows.
        if (this.isAnimationDone()) {
            this.setDirection((short) Dice.random(4));
            this.waitTimer = 10;
            this.setState((short) 0);
        }
    }

    /**[状態/行動/構え]
     * 主人公の方を向いて前進し, 十分近づいたら攻撃パターンを選んで状態 5 へ
     */
    public final void defend() {
        // stateFrame is 1 on the first update after entry, so the fighter faces the player
        // immediately. Later it turns only when the animation ends and turnCooldown is 0, after
        // which turnCooldown is reloaded from params[32].
        this.stateFrame++;
        if ((this.stateFrame == 1 || this.isAnimationDone()) && this.turnCooldown == 0) {
            this.setDirection(this.directionTo(Game.player));
            this.turnCooldown = (byte) this.params[32];
        }
        boolean moved = this.move(this.attrs[15]);
        // The fighter leaves to idle unless it both moved and still has the player in attack-start
        // range. The reach check below runs afterwards and can override this with state 5.
        if (!(this.canAttackTarget() && moved)) {
            this.waitTimer = 15;
            this.setState((short) 0);
        }
        if (this.canReachTarget() && this.attackCooldown == 0) {
            // If Dice.percent(n) succeeds n% of the time, the patterns come out as 0 about 40%, 1
            // about 60%×70% = 42%, and 2 about 18%.
            if (Dice.percent(40)) {
                this.attackPattern = 0;
            } else if (Dice.percent(70)) {
                this.attackPattern = 1;
            } else {
                this.attackPattern = 2;
            }
            this.setState((short) 5);
        }
    }

    /**[状態/行動/攻撃]
     * 攻撃判定を行い, アニメーション終了時にクールダウンを設定して待機へ
     */
    public final void tickTimers() {
        // While no hit has landed, anim[1] advances by the positive step amount each frame; a zero
        // or negative step is ignored.
        if (!this.hasHit && this.stepAmount() > 0) {
            this.anim[1] += this.stepAmount();
        }
        if (isHitFrame()) {
            this.updateHitArea();
            if (this.hasHitArea()) {
                // hasHit is recomputed on every hit frame that has a hit area, so a later miss
                // sets it back to false.
                this.hasHit = this.findTarget();
            }
        }
        if (this.isAnimationDone()) {
            // The cooldown from params[29] must reach 0 before defend starts another attack.
            this.attackCooldown = (short) this.params[29];
            this.setState((short) 0);
        }
    }

    /**[状態/行動/防御]
     * 防御表示の後, 移動量を一時的に差し替えて後退し,
     * 終了時に確率で反撃へ移る
     */
    public final void skill() {
        this.stateFrame++;
        if (this.stateFrame == 1) {
            // Shows the guard text only once, on the first frame of the state.
            this.showText(-1, "\u9632\u5fa1");
        }
        // params[2] is swapped for the per-frame value from the current animation so the backward
        // move uses that amount. It is restored right after, so the configured step survives. The
        // value goes through a short cast on the way back.
        short savedSpeed = (short) this.params[2];
        this.params[2] = (Game.animations[this.attrs[6]].frameValue(this.attrs[7], this.anim[0]));
        this.move(this.backDirection());
        this.params[2] = savedSpeed;
        if (this.isAnimationDone()) {
            // The counterattack chance comes from params[31]; on success the attack pattern is
            // chosen with the same odds as in defend.
            if (Dice.percent(this.params[31])) {
                if (Dice.percent(40)) {
                    this.attackPattern = 0;
                } else if (Dice.percent(70)) {
                    this.attackPattern = 1;
                } else {
                    this.attackPattern = 2;
                }
                this.setState((short) 5);
                return;
            }
            this.setState((short) 0);
        }
    }

    /**[状態/行動/種類別動作]
     * 種類に応じた更新を行い, 終了条件を満たしたら待機へ
     */
    public final void rest() {
        this.stateFrame++;
        boolean endEarly = false;
        switch (this.actionType) {
            case 0:
                this.updateStill();
                break;
            case 1:
                this.updateMoving();
                break;
            case 2:
                this.updateMoving();
                // Type 2 can end early only on the last frame of its animation sequence, once
                // anim[1] exceeds 20, with a 1-in-100 roll.
                if (this.anim[0] + 1 >= Game.animations[this.attrs[6]].frameCounts[this.attrs[7]] && this.anim[1] > 20) {
                    if (Dice.ratio(1, 100)) {
                        endEarly = true;
                    }
                }
                break;
        }
        // The stateFrame > 1 test stops a finished animation flag from ending the state on its
        // first frame. actionType is reset so the next entry starts at type 0 and state-6 frames
        // use variant 0.
        if (endEarly || (this.stateFrame > 1 && this.isAnimationDone())) {
            this.setState((short) 0);
            this.actionType = 0;
        }
    }

    /**[処理/生成]
     * アニメーション終了時に確率で 3 種のオブジェクトをタイル位置に生成
     */
    public final void effects() {
        if (this.isAnimationDone()) {
            // Snaps the position to its tile origin plus 1. For example, with a tile width of 16
            // and x = 37, the result is 37/16 = 2, 2×16 = 32, plus 1 = 33.
            int cellX = this.attrs[8] / TileMap.tileWidth() * TileMap.tileWidth() + 1;
            int cellY = this.attrs[9] / TileMap.tileHeight() * TileMap.tileHeight() + 1;
            // Each of the three kinds rolls attrs[35] independently, so 0 to 3 effects can appear.
            // Kinds 0 and 1 accept an id of 0, but kind 2 needs a positive one.
            if (Dice.percent(this.attrs[35]) && this.attrs[37] >= 0) {
                Effect.create((byte) 0, this.attrs[37]).setPosition((short) cellX, (short) cellY);
            }
            if (Dice.percent(this.attrs[35]) && this.attrs[36] >= 0) {
                Effect.create((byte) 1, this.attrs[36]).setPosition((short) cellX, (short) cellY);
            }
            if (Dice.percent(this.attrs[35]) && this.attrs[38] > 0) {
                Effect.create((byte) 2, this.attrs[38]).setPosition((short) cellX, (short) cellY);
            }
        }
        // The base effects run every frame, whether or not anything spawned here.
        super.effects();
    }

    /**[判定/主人公/攻撃開始範囲]
     * 
     * @return true:主人公が範囲内
     */
    public final boolean canAttackTarget() {
        // The range is measured from the facing direction, using the attack-start extents
        // params[24]/[25] against the player's position.
        return Dice.inRange(Creature.orientation(this.attrs[15]), this.attrs[8], this.attrs[9], this.params[24], this.params[25], Game.player.attrs[8], Game.player.attrs[9]);
    }

    /**[判定/主人公/攻撃到達範囲]
     * 
     * @return true:主人公が範囲内
     */
    public final boolean canReachTarget() {
        // Same test as canAttackTarget, but with the reach extents params[26]/[27].
        return Dice.inRange(Creature.orientation(this.attrs[15]), this.attrs[8], this.attrs[9], this.params[26], this.params[27], Game.player.attrs[8], Game.player.attrs[9]);
    }

    /**[判定/攻撃命中]
     * 攻撃範囲に重なる主人公へ攻撃を当てる
     * @return true:いずれかに命中した
     */
    public final boolean findTarget() {
        int found = 0;
        // Every hero is checked without stopping at the first hit, so one swing can hit several
        // heroes; the result is true if any of them accepted the hit.
        for (int idx = 0; idx < Game.heroes.length; idx++) {
            if (Dice.overlaps(this.getAttackBox(), Game.heroes[idx].getBodyBox())) {
                if (Game.heroes[idx].tryAttack(this)) {
                    found = 1;
                }
            }
        }
        return found == 1;
    }

    /**[行動/被攻撃/判定]
     * 向きに応じた確率で防御し, 防御しなければ通常の処理を行う
     * @param attacker 攻撃してきたキャラクタ
     * @return true:攻撃を受けた
     */
    public final boolean tryAttack(Creature attacker) {
        // The fighter cannot be hit in state 7 or 2, or in state 6 while stateTimer is above 0.
        if (this.attrs[3] == 7 || this.attrs[3] == 2 || (this.attrs[3] == 6 && this.stateTimer > 0)) {
            return false;
        }
        int chance;
        // The guard chance depends on where the player is relative to the facing. For example,
        // with params[30] = 60, facing the player gives 60, the player behind gives 20, and the
        // sides give 40.
        if (this.directionTo(Game.player) == this.attrs[15]) {
            chance = this.params[30];
        } else if (this.backDirection() == this.directionTo(Game.player)) {
            chance = this.params[30] / 3;
        } else {
            chance = (this.params[30] / 3) * 2;
        }
        // A guard turns toward the actual attacker and returns false, which means no hit was
        // taken; statusFlags[2] disables guarding entirely.
        if (Dice.percent(chance) && !this.statusFlags[2]) {
            this.setDirection(this.directionTo(attacker));
            this.setState((short) 7);
            return false;
        } else {
            return super.tryAttack(attacker);
        }
    }

    


    /**[描画]
     */
    public final void paint(Graphics graphics, int x, int y) {
        super.paint(graphics, x, y);
    }
}
