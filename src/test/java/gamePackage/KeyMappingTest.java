/*
 * Reads mapKeyCode through Host.mask: each soft key gives a single bit, each direction and fire is
 * checked as the union of its arrow's and its digit's bits, digits 1 and 3 give the jump bits, and
 * 'c' and -8 give 0.
 */
package gamePackage;

import static org.junit.Assert.*;

import org.junit.Test;

public class KeyMappingTest {
   @Test
   public void eachActionTakesItsArrowOrSoftKeyAndItsDigit() throws Exception {
      assertEquals(32768, Host.mask(Host.LEFT_SOFT));
      assertEquals(65536, Host.mask(Host.RIGHT_SOFT));
      assertEquals(4112, Host.mask(Host.LEFT) | Host.mask('4'));
      assertEquals(8256, Host.mask(Host.RIGHT) | Host.mask('6'));
      assertEquals(1028, Host.mask(Host.UP) | Host.mask('2'));
      assertEquals(2304, Host.mask(Host.DOWN) | Host.mask('8'));
      assertEquals(16416, Host.mask(Host.FIRE) | Host.mask('5'));
      assertEquals("back jump", 2, Host.mask('1'));
      assertEquals("forward jump", 8, Host.mask('3'));
      assertEquals(0, Host.mask('c'));
      assertEquals(0, Host.mask(-8));
   }
}
