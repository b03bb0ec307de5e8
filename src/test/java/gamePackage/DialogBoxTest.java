package gamePackage;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.DialogBox;

/** Paging and scene order, with the host's fonts; the MIDlet waits at its sound prompt. */
public class DialogBoxTest {
   private static Graphics graphics;
   private static int width;
   private static int height;

   @BeforeClass
   public static void startHost() {
      Host.start();
      graphics = Image.createImage(240, 320).getGraphics();
      width = graphics.getFont().charWidth('\u54c8') * 5;
      height = graphics.getFont().getHeight() + 2 << 1;
   }

   @Test
   public void aLineIsShownAPageAtATimeFromItsFirstPage() {
      String line = "\u0002\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8";
      DialogBox.reset();
      assertTrue("an empty box has nothing to close", DialogBox.isFinished());
      DialogBox.setActive(false);
      for (int page = 0; page < 2; ++page) {
         DialogBox.drawDialogText(graphics, line, 0, 0, 0, width, height);
         assertFalse("page " + page + " of 3", DialogBox.isActive());
         DialogBox.advance();
      }
      DialogBox.drawDialogText(graphics, line, 0, 0, 0, width, height);
      assertTrue("the last page", DialogBox.isActive());
      assertFalse(DialogBox.isFinished());
      assertEquals(2, DialogBox.getSpeaker());

      DialogBox.setActive(false);
      DialogBox.drawDialogText(graphics, "\u0001\u54c8\u54c8\u54c8", 0, 0, 0, width, height);
      assertTrue("a short line has one page", DialogBox.isActive());
      assertEquals(1, DialogBox.getSpeaker());
   }

   @Test
   public void onlyTheLastLineOfEachSceneStopsTheDialogue() throws Exception {
      Field lines = GameCanvas.class.getDeclaredField("dialogLines");
      lines.setAccessible(true);
      String[] dialogLines = (String[]) lines.get(Host.display().getCurrent());
      Field opening = GameCanvas.class.getDeclaredField("openingLines");
      opening.setAccessible(true);
      boolean[] sceneStart = new boolean[dialogLines.length + 1];
      for (int line : (int[]) opening.get(null)) {
         sceneStart[line] = true;
      }
      for (int line : GameCanvas.victoryLines) {
         sceneStart[line] = true;
      }
      sceneStart[dialogLines.length] = true;
      for (int index = 0; index < dialogLines.length; ++index) {
         DialogBox.setActive(false);
         DialogBox.drawDialogText(graphics, dialogLines[index], 0, 0, 0, width, height);
         assertEquals("line " + index, !sceneStart[index + 1], DialogBox.isSceneOver());
      }
   }
}
