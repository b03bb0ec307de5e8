/*
 * Opens the main menu's last item (LEFT wraps the cursor from 0 to 6), backs out, then reaches the
 * last screen with two FIRE presses and holds the right soft key until cMIDlet.instance is null.
 */
package gamePackage;

import static org.junit.Assert.*;

import org.junit.Test;

/** Ends the MIDlet, so it has a JVM of its own. */
public class ExitTest {
   @Test
   public void exit() throws Exception {
      Host.toMenu();
      Host.press(Host.LEFT);
      Host.press(Host.FIRE);
      assertEquals(-7, GameCanvas.gameState);
      Host.press(Host.RIGHT_SOFT);
      assertEquals("back", 5, GameCanvas.gameState);
      Host.press(Host.FIRE);
      Host.press(Host.FIRE);
      assertEquals("the last screen", -6, GameCanvas.gameState);
      Host.hold(Host.RIGHT_SOFT);
      Host.await("the MIDlet's end", () -> cMIDlet.instance == null);
   }
}
