/*
 * Drives the menu through the test host: two right presses and fire open state -5, the right soft
 * key returns to state 5, and holding fire there ends the MIDlet, leaving state 0.
 */
package gamePackage;

import static org.junit.Assert.*;

import org.junit.Test;

/** Ends the MIDlet, so it has a JVM of its own. */
public class MoreGamesTest {
   @Test
   public void moreGames() throws Exception {
      Host.toMenu();
      Host.press(Host.RIGHT);
      Host.press(Host.RIGHT);
      Host.press(Host.FIRE);
      assertEquals(-5, GameCanvas.gameState);
      Host.press(Host.RIGHT_SOFT);
      assertEquals("back", 5, GameCanvas.gameState);
      Host.press(Host.FIRE);
      assertEquals(-5, GameCanvas.gameState);
      Host.hold(Host.FIRE);
      Host.await("the MIDlet's end", () -> cMIDlet.instance == null);
      assertEquals(0, GameCanvas.gameState);
   }
}
