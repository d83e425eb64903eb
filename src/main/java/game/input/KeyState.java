/*
 * Keeps keyboard state in static bitmasks. The caller writes the currently held bits into rawKeys,
 * and update, called once per frame, derives newly pressed keys and double taps from it. The query
 * methods only reflect the last update, so they must be read after it. toMask and toFlag turn
 * device key codes into the single-bit values stored in rawKeys. reset clears everything,
 * including the per-key timers.
 */
package game.input;

/**キー入力状態管理
 */
public final class KeyState {

    /* 前フレームの状態 */
    /** 前フレーム押下キー */
    private static int prevKeys;
    /* 現フレームの状態 */
    /** 変化キーの情報 */
    private static int changedKeys;
    /** 連打キーの情報 */
    private static int repeatKeys;

    /** 連打判定用に保持した最初の押下キー */
    private static int candidateKeys;
    /** カウンタ */
    private static int frameCount;
    /** キー別タイマー(リセットのみ行う) */
    private static int[] keyTimers = new int[6];

    /** 現在押下中のキービット */
    public static int rawKeys;

    /**[初期化/キー状態]
     * キー入力状態をリセットする
     */
    public static final void reset() {
        // Clearing prevKeys means keys still held after a reset count as newly pressed on the next
        // update.
        prevKeys = 0;
        changedKeys = 0;
        repeatKeys = 0;
        candidateKeys = 0;
        frameCount = 0;
        rawKeys = 0;
        for (int i = 0; i < keyTimers.length; i++) {
            keyTimers[i] = 0;
        }
    }

    /**[更新/キー状態]
     * キー状態を更新
     */
    public static final void update() {
        int now = rawKeys;
        // Keeps only the bits that were up at the last update and are down now. For example, prev
        // 0101 and now 0110 give 0010.
        changedKeys = ~prevKeys & now;
        prevKeys = now;

        /* タイマーカウントアップ */
        frameCount++;

        // A press sets frameCount to 0 and becomes the candidate. Each later update raises the
        // count, so the same exact set of bits pressed again within 5 updates counts as a double
        // tap. The key must be released between the two presses to make a new rising edge.
        if (changedKeys != 0) {
            /* 6 フレーム未満で同じキーが再度押されたら連打とする */
            if (candidateKeys != 0 && frameCount < 6 && candidateKeys == changedKeys) {
               repeatKeys = changedKeys;
               // Clearing the candidate makes a third quick tap start a new candidate instead of
               // counting as another double tap.
               candidateKeys = 0;
               return;
            }            
            frameCount = 0;
            repeatKeys = 0;
            candidateKeys = changedKeys;
            
        } else if (repeatKeys != 0) {
            repeatKeys = 0;
        }
    }

    /**[判定/キー押下]
     * 指定されたキーが押下されているかを判定
     * @param key 指定キー
     * @return true:押下されている
     */
    public static final boolean isHeld(int key) {
        // Reads prevKeys, which after update equals the rawKeys sampled at that update.
        return (prevKeys & key) != 0;
    }

    /**[判定/任意キー押下]
     * いずれかのキーが押下されているかを判定
     * @return true:押下された
     */
    public static final boolean anyPressed() {
        return changedKeys != 0;
    }

    /**[判定/キー連打]
     * 指定されたキーが連打されているかを判定
     * @param key 指定キー
     * @return true:連打された
     */
    public static final boolean isDoubleTapped(int key) {
        return (repeatKeys & key) != 0;
    }

    /**[判定/キー押下]
     * 指定されたキーが押下されたかを判定
     * key が 0 の場合は何も押下されていなければ true
     * @param key 指定キー
     * @return true:押下された
     */
    public static final boolean isPressed(int key) {
        // With key 0 this returns true only when nothing was newly pressed; any nonzero key tests
        // for a new press of those bits.
        if (key == 0 && changedKeys == 0) {
            return true;
        }
        return (changedKeys & key) != 0;
    }

    /** 入力表示の文字列 (null なら表示しない) */
    public static String indicator;

    /**[フラグ/デバイスキーコード->キービット]
     * 端末のキーコード (方向 -1..-4, 決定 -5, ソフトキー -6/-7) を toFlag のコード 1..7 に直して変換する
     * @param keyCode キーコード
     * @return キービット
     */
    public static final int toMask(int keyCode) {
        // Codes -1 to -7 are negated, so for example -5 becomes 5 and maps to 16384; any other
        // code passes through unchanged.
        return toFlag(-7 <= keyCode && keyCode <= -1 ? -keyCode : keyCode);
    }

    /**[フラグ/キーコード->キービット]
     * キーコードをキービットに変換する
     * @param keyCode キーコード
     * @return キービット
     */
    public static final int toFlag(int keyCode) {
        // Several codes share one bit, such as 1, 50 and 116 all giving 1, and both 5 and 53
        // giving 16384. Unlisted codes give 0, which leaves rawKeys unchanged when OR-ed in.
        switch (keyCode) {
            case -1:
                return 32768;
            case 1:  case 50: case 116:
                return 1;
            case 2:  case 56: case 98:
                return 2;
            case 3:  case 52: case 102:
                return 4;
            case 4:  case 54: case 104:
                return 8;
            case 5:
                return 16384;
            case 6:
                return 4096;
            case 7:
                return 8192;
            case 35: case 106:
                return 2048;
            case 42: case 117:
                return 1024;
            case 48: case 109:
                return 16;
            case 49: case 114:
                return 32;
            case 51: case 121:
                return 64;
            case 53: case 103:
                return 16384;
            case 55: case 118:
                return 256;
            case 57: case 110:
                return 512;
            default:
                return 0;
        }
    }




}
