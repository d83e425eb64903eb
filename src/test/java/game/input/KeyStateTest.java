/*
 * Checks that device key codes, from arrows, soft keys and the digit pad, map to the game's key
 * bits. It also checks how KeyState turns raw bits into pressed, held and double-tap states, one
 * update call per frame. The state is static, so reset runs before each test.
 */
package game.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The device key codes MicroEmulator sends reach the game as the key bits the screens test. */
public class KeyStateTest {

    @Before
    public void clear() {
        // KeyState keeps static state, so each test starts from a cleared state.
        KeyState.reset();
    }

    @Test
    public void deviceCodesMapToKeyBits() {
        // arrows -1..-4, fire -5, left and right soft keys -6/-7
        int[] codes = {-1, -2, -3, -4, -5, -6, -7};
        int[] bits = {1, 2, 4, 8, 16384, 4096, 8192};
        for (int i = 0; i < codes.length; i++) {
            assertEquals("code " + codes[i], bits[i], KeyState.toMask(codes[i]));
        }
        // digits: 2/8/4/6 move, 5 fires, 0 rage, 1/3/7/9 skills, * and #
        int[] digits = {'2', '8', '4', '6', '5', '0', '1', '3', '7', '9', '*', '#'};
        int[] digitBits = {1, 2, 4, 8, 16384, 16, 32, 64, 256, 512, 1024, 2048};
        for (int i = 0; i < digits.length; i++) {
            assertEquals("key " + (char) digits[i], digitBits[i], KeyState.toMask(digits[i]));
        }
        // A code with no mapping, such as -8, gives mask 0.
        assertEquals(0, KeyState.toMask(-8));
    }

    @Test
    public void pressIsSeenOnceAndDoubleTapIsSeen() {
        // Code -4 maps to bit 8, the same bit the assertions test.
        KeyState.rawKeys |= KeyState.toMask(-4);
        KeyState.update();
        assertTrue(KeyState.isPressed(8));
        assertTrue(KeyState.isHeld(8));
        // A second update with the bit still set clears pressed, so a held key counts as pressed
        // once.
        KeyState.update();
        assertFalse("a held key is pressed once", KeyState.isPressed(8));
        // Release, update, press again, update: the quick re-press after a release counts as a
        // double tap.
        KeyState.rawKeys &= ~8;
        KeyState.update();
        KeyState.rawKeys |= 8;
        KeyState.update();
        assertTrue(KeyState.isDoubleTapped(8));
    }
}
