/*
 * Builds a small sprite set byte by byte and checks what SpriteData.load reads from it: the block
 * of four data bytes, frame data, per-frame lengths, sizes and the extra shorts. It also checks
 * the number of bytes load reports. The frame lookups are then tested in range and at each
 * out-of-range edge.
 */
package gamePackage;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class SpriteDataTest {
   /**
    * Casting each int to byte lets the set be written as plain signed numbers.
    */
   private static byte[] bytes(int... values) {
      byte[] out = new byte[values.length];
      for (int index = 0; index < values.length; ++index) {
         out[index] = (byte) values[index];
      }
      return out;
   }

   @Test
   public void loadReadsRegionsFramesAndActionsAndCountsEveryByte() {
      byte[] set = bytes(
            0, 3, 0, 1, 10, 20, 30, 40,
            0, 2,
            9, 1, 0, 0, -12, -64, -12, -64, 12, 0, 12, -52, 40, -42,
            9, 0, -10, -60, 10, 0, 0, 0, 0, 0,
            0, 2,
            10, 2, 1, 5, 0, 7, 0, 1, 44, -1, -1,
            4, 1, 1, 3, 0,
            99);
      ByteArrayInputStream in = new ByteArrayInputStream(set);
      SpriteData data = new SpriteData();
      // The set has 53 bytes; load must consume and report exactly 52, stopping before the
      // trailing marker 99.
      assertEquals(set.length - 1, data.load(in));
      assertEquals("the byte after the set is left unread", 99, in.read());

      assertArrayEquals(bytes(10, 20, 30, 40), data.data);
      assertEquals(16, data.frameData.length);
      assertEquals(-10, data.frameData[8]);
      assertEquals(40, data.frameData[6]);
      assertEquals(4, data.frames[0].length);
      assertEquals(0, data.frames[1].length);
      assertArrayEquals(bytes(2, 1), data.sizes);
      // The extras are big-endian shorts: bytes 1 and 44 give 1 * 256 + 44 = 300, and bytes -1, -1
      // give 0xFFFF, which is -1.
      assertArrayEquals(new short[]{300, -1, 0, 0, 0, 0, 0, 0}, data.extras);

      assertEquals(1, data.getFrameValue(0, 0));
      assertEquals(0, data.getFrameValue(0, 1));
      assertEquals(1, data.getFrameValue(1, 0));
      // A frame index past the end of its list, an action past the last one, or a negative action
      // gives -1 instead of throwing.
      assertEquals(-1, data.getFrameValue(0, 2));
      assertEquals(-1, data.getFrameValue(1, 1));
      assertEquals(-1, data.getFrameValue(2, 0));
      assertEquals(-1, data.getFrameValue(-1, 0));
   }
}
