/*
 * Checks SceneManager against the arena that Host.arena builds, taken fresh before each test with
 * a dialog marked active. Tests load a patched copy of the fight's stage records, 19 bytes each.
 * They trace which actors get their own slot at load, which wait in a pool until the camera brings
 * them into view, and how clearing hands a slot back. The other tests cover picking a collider
 * among overlapping shown actors, and the camera's limits while it follows the fighters.
 */
package gamePackage;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/** The arena's records, visibility, collider search and camera limits. */
public class SceneManagerTest {
   private SceneManager world;

   @Before
   public void setUp() throws Exception {
      GameCanvas.dialogActive = true;
      world = Host.arena();
   }

   /** The fight's records, with record 7 turned into a pooled kind 2 actor at (700, 100). */
   private static byte[] records() throws Exception {
      // stageData is private and static, so it is read by reflection; the clone keeps these
      // patches out of the array the game itself uses.
      Field stageData = GameCanvas.class.getDeclaredField("stageData");
      stageData.setAccessible(true);
      byte[] map = ((byte[]) stageData.get(null)).clone();
      map[7 * 19] = 2;
      map[7 * 19 + 1] = 0;
      // The x coordinate is stored big-endian over bytes 7 and 8: 700 splits into high byte 2 and
      // low byte 188, which Java stores as -68. Bytes 9 and 10 give y = 100 the same way.
      map[7 * 19 + 7] = 700 >> 8;
      map[7 * 19 + 8] = (byte) 700;
      map[7 * 19 + 9] = 0;
      map[7 * 19 + 10] = 100;
      return map;
   }

   @Test
   public void loadGivesOwnActorsToTheFightersAndMarkersAndPoolsTheRest() throws Exception {
      // 19 * 13 + 5 = 252 bytes: exactly 13 whole records followed by 5 bytes, too few to make a
      // fourteenth.
      byte[] map = Arrays.copyOf(records(), 19 * 13 + 5);
      // typeCount is static, so it is zeroed first; otherwise the count of 13 would include
      // earlier loads.
      SceneManager.typeCount = 0;
      SceneManager.load(map, map.length);
      assertEquals("trailing bytes make no record", 13, SceneManager.sprites.length);
      assertEquals(13, SceneManager.typeCount);
      assertNotNull(SceneManager.sprites[0]);
      assertNotNull(SceneManager.sprites[1]);
      assertEquals(1, SceneManager.sprites[6].spriteId);
      assertNull("kind 2 waits for the pool", SceneManager.sprites[7]);
      // Record 7 now uses kind 2, so that kind counts as in use even though its actor has no slot
      // yet.
      assertFalse(SceneManager.isTypeUnused(2));
      assertTrue(SceneManager.isTypeUnused(5));
   }

   @Test
   public void anActorIsTakenFromThePoolOnlyOnceInView() throws Exception {
      byte[] map = records();
      SceneManager.load(map, map.length);
      world.restart();
      assertNull("out of view", SceneManager.sprites[7]);
      // 480 is the rightmost camera x reached in the camera test, so x 700 falls inside the view
      // and the next update takes the actor from the pool.
      SceneManager.cameraX = 480;
      SceneManager.cameraY = 0;
      world.updateActors();
      assertEquals(700, SceneManager.sprites[7].posX >> 8);
   }

   @Test
   public void clearingTheSceneGivesAPooledActorsSlotBack() throws Exception {
      byte[] map = records();
      SceneManager.load(map, map.length);
      SceneManager.cameraX = 480;
      SceneManager.cameraY = 0;
      world.updateActors();
      Actor pooled = SceneManager.sprites[7];
      // The camera is left where it was, so the following update sees the actor in view again and
      // must refill slot 7.
      SceneManager.clearScene(false);
      assertNull(SceneManager.sprites[7]);
      world.updateActors();
      assertSame("the freed slot comes back", pooled, SceneManager.sprites[7]);
   }

   @Test
   public void theHighestOverlappingShownActorIsTheCollider() {
      Actor hero = SceneManager.sprites[0];
      hero.setKind(hero.kind, 0, false);
      hero.posX = 200 << 8;
      Actor first = SceneManager.sprites[6];
      Actor second = SceneManager.sprites[7];
      for (Actor striker : new Actor[]{first, second}) {
         // Both strikers stand at x 170 and the hero's y, 30 px left of the hero at 200, so each
         // overlaps it; they are shown with data[3] = 0.
         striker.setKind(hero.kind, 7, false);
         striker.posX = 170 << 8;
         striker.posY = hero.posY;
         striker.flags[0] = false;
         striker.data[3] = 0;
         striker.flags[3] = true;
      }
      // When both overlap, the one in the higher slot (7 over 6) is returned.
      assertSame(second, SceneManager.findCollider(hero));
      second.data[3] = 99;
      assertSame("data[3] past 2 never collides", first, SceneManager.findCollider(hero));
      first.flags[3] = false;
      assertNull("a hidden actor never collides", SceneManager.findCollider(hero));
   }

   @Test
   public void theCameraStaysInsideTheArenaAndKeepsTheFightersInView() {
      // Positions are set again on every frame, so sixty updates let the camera reach its limit
      // whatever distance it moves per step.
      GameCanvas.cameraTarget = 12;
      for (int frame = 0; frame < 60; ++frame) {
         SceneManager.sprites[0].posX = 710 << 8;
         SceneManager.sprites[6].posX = 600 << 8;
         world.updateActors();
      }
      // With the hero at x 710, the camera stops at x 480 and y 80 and goes no further.
      assertEquals(720 - 240, SceneManager.cameraX);
      assertEquals(400 - 320, SceneManager.cameraY);

      for (int frame = 0; frame < 60; ++frame) {
         // Placed at x 2 while the camera is at 0, the hero is moved back inside the screen by the
         // update.
         SceneManager.sprites[0].posX = 2 << 8;
         SceneManager.sprites[6].posX = 100 << 8;
         world.updateActors();
      }
      assertEquals(0, SceneManager.cameraX);
      assertEquals("24 px from the left edge", 24, SceneManager.sprites[0].posX >> 8);
   }
}
