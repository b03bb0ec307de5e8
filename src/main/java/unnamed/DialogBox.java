package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The story's dialogue panel. A line starts with its speaker's code and is shown a page at a time;
 * the cutscene text is revealed a few chars at a time.
 */
public final class DialogBox {
   private static String line;
   private static int page;
   private static boolean active;
   private static int shownChars;
   private static int revealTick;

   /**
    * Draws the current page of the line, wrapped to width; as many rows as fit in height make a
    * page. The box is active once its last page is shown.
    */
   public static void drawDialogText(Graphics g, String text, int color, int x, int y, int width, int height) {
      line = text;
      Font font = g.getFont();
      int rowHeight = font.getHeight() + 2;
      int rowsPerPage = Math.max(1, height / rowHeight);
      Vector rows = wrap(font, text.substring(1), width);
      int pageCount = Math.max(1, (rows.size() + rowsPerPage - 1) / rowsPerPage);
      active = page == pageCount - 1;
      g.setColor(color);
      for (int index = page * rowsPerPage; index < rows.size() && index < (page + 1) * rowsPerPage; ++index) {
         g.drawString((String) rows.elementAt(index), x, y + (index - page * rowsPerPage) * rowHeight, 0);
      }
   }

   public static int getSpeaker() {
      return line == null ? 0 : line.charAt(0);
   }

   public static void advance() {
      ++page;
   }

   public static boolean isActive() {
      return active;
   }

   /**
    * false makes the next line start from its first page.
    */
   public static void setActive(boolean value) {
      active = value;
      if (!value) {
         page = 0;
      }
   }

   /**
    * True when the closed line hands on to the next one; a line that ends its scene ends with a
    * space.
    */
   public static boolean isSceneOver() {
      return line != null && !line.endsWith(" ");
   }

   /**
    * True while the box holds no line to close, as after reset().
    */
   public static boolean isFinished() {
      return line == null;
   }

   public static void reset() {
      line = null;
      page = 0;
      active = false;
      shownChars = 0;
      revealTick = 0;
   }

   /**
    * Reveals step more chars of text every delay calls and draws what is shown, wrapped to width,
    * in the rows that fit in height.
    */
   public static void drawText(Graphics g, String text, int x, int y, int width, int height, int color, int step, int delay) {
      if (shownChars < text.length() && ++revealTick >= delay) {
         revealTick = 0;
         shownChars = Math.min(text.length(), shownChars + step);
      }

      line = text;
      Font font = g.getFont();
      int rowHeight = font.getHeight() + 2;
      Vector rows = wrap(font, text.substring(0, shownChars), width);
      g.setColor(color);
      for (int index = 0; index < rows.size() && (index + 1) * rowHeight <= height; ++index) {
         g.drawString((String) rows.elementAt(index), x, y + index * rowHeight, 0);
      }
   }

   public static boolean isTextDone() {
      return line != null && shownChars >= line.length();
   }

   private static Vector wrap(Font font, String text, int width) {
      Vector rows = new Vector();
      int start = 0;
      int rowWidth = 0;
      for (int index = 0; index < text.length(); ++index) {
         int charWidth = font.charWidth(text.charAt(index));
         if (rowWidth + charWidth > width && index > start) {
            rows.addElement(text.substring(start, index));
            start = index;
            rowWidth = 0;
         }

         rowWidth += charWidth;
      }

      if (start < text.length()) {
         rows.addElement(text.substring(start));
      }

      return rows;
   }
}
