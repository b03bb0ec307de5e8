package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A fade to or from black over the 240x320 screen, drawn as growing or shrinking squares in a grid
 * of 16 px cells.
 */
public final class ScreenFade {
   private static int progress;

   /**
    * Draws one step; speed 0 takes 16 steps, each higher speed halves that. Returns true once the
    * fade is complete, and the next call starts a new fade.
    */
   public static boolean show(Graphics g, boolean fadeOut, int speed) {
      progress = Math.min(16, progress + (1 << speed));
      int size = fadeOut ? progress : 16 - progress;
      g.setClip(0, 0, 240, 320);
      g.setColor(0);
      for (int col = 0; col < 15; ++col) {
         for (int row = 0; row < 20; ++row) {
            g.fillRect((col << 4) + (16 - size) / 2, (row << 4) + (16 - size) / 2, size, size);
         }
      }

      if (progress < 16) {
         return false;
      }

      progress = 0;
      return true;
   }
}
