package gamePackage;

import java.io.DataInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet once per JVM in MicroEmulator's Headless host, as the README starts it, and
 * plays it with the keys the host sends.
 */
final class Host {
   static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
   private static boolean started;

   interface Condition {
      boolean holds() throws Exception;
   }

   static synchronized void start() {
      if (!started) {
         started = true;
         Headless.main(new String[]{"--appclassloader", "system", "--resizableDevice", "240", "320", "gamePackage.cMIDlet"});
      }
   }

   /** Starts the MIDlet if need be and answers its prompts until the main menu shows. */
   static void toMenu() throws Exception {
      start();
      await("the sound prompt", () -> GameCanvas.gameState == 201 || GameCanvas.gameState == 202 || GameCanvas.gameState == 3 || GameCanvas.gameState == 5);
      if (GameCanvas.gameState == 201) {
         press(RIGHT_SOFT);
      }
      await("the main menu", () -> GameCanvas.gameState == 5);
   }

   static DisplayAccess display() {
      return MIDletBridge.getMIDletAccess().getDisplayAccess();
   }

   /** Presses a key until a frame has seen it, then releases it and waits for the next frame. */
   static void press(int keyCode) throws Exception {
      hold(keyCode);
      release(keyCode);
   }

   /** Presses a key until the condition holds, at most 30 times. */
   static void pressUntil(int keyCode, Condition condition) throws Exception {
      for (int count = 0; !condition.holds(); ++count) {
         if (count == 30) {
            throw new AssertionError("30 presses of key " + keyCode + " left gameState " + GameCanvas.gameState);
         }
         press(keyCode);
      }
   }

   static void hold(int keyCode) throws Exception {
      int mask = mask(keyCode);
      display().keyPressed(keyCode);
      await("a frame with key " + keyCode, () -> (GameCanvas.lastKeyState & mask) != 0);
   }

   static void release(int keyCode) throws Exception {
      int mask = mask(keyCode);
      display().keyReleased(keyCode);
      await("a frame without key " + keyCode, () -> (GameCanvas.lastKeyState & mask) == 0);
   }

   static int mask(int keyCode) throws Exception {
      Method map = GameCanvas.class.getDeclaredMethod("mapKeyCode", int.class);
      map.setAccessible(true);
      return (Integer) map.invoke(null, keyCode);
   }

   static void await(String what, Condition condition) throws Exception {
      long end = System.currentTimeMillis() + 20000;
      while (!condition.holds()) {
         if (System.currentTimeMillis() > end) {
            throw new AssertionError("timed out waiting for " + what + " (gameState " + GameCanvas.gameState + ")");
         }
         Thread.sleep(5);
      }
   }

   static void tap(int x, int y, int keyCode) throws Exception {
      int mask = mask(keyCode);
      display().pointerPressed(x, y);
      await("a frame with the tap", () -> (GameCanvas.lastKeyState & mask) != 0);
      display().pointerReleased(x, y);
      await("a frame after the tap", () -> (GameCanvas.lastKeyState & mask) == 0);
   }

   /** Waits for the fight itself: the countdown and any dialogue over. */
   static void awaitFight() throws Exception {
      await("the fight", () -> GameCanvas.gameState == 7 && !GameCanvas.inCharSelect && !GameCanvas.dialogActive && !(Boolean) get("showCountdown"));
   }

   /** Walks the player to the opponent and attacks until the condition holds, in the same fight. */
   static void attackUntil(String what, Condition condition) throws Exception {
      long end = System.currentTimeMillis() + 60000;
      while (!condition.holds()) {
         Actor hero = SceneManager.sprites[0];
         Actor opponent = SceneManager.sprites[6];
         if (System.currentTimeMillis() > end || GameCanvas.gameState != 7 || GameCanvas.fightOver) {
            throw new AssertionError("no " + what + ": hero at " + (hero.posX >> 8) + " in state " + field(hero, "state")
                  + ", opponent at " + (opponent.posX >> 8) + " in state " + field(opponent, "state") + ", gameState " + GameCanvas.gameState);
         }
         int gap = opponent.posX - hero.posX >> 8;
         if (Math.abs(gap) > 40) {
            int key = gap > 0 ? RIGHT : LEFT;
            hold(key);
            Thread.sleep(80);
            release(key);
         } else {
            press(FIRE);
         }
      }
   }

   /**
    * Loads the game's own sprite sets and arena as the loading screen and the level load do, and
    * sets the fight's records in a scene, without the MIDlet.
    */
   static SceneManager arena() throws Exception {
      InputStream sets = GameCanvas.class.getResourceAsStream("/a.bin");
      SceneManager.anims = new SpriteData[GameCanvas.readUnsignedShort(sets)];
      for (int index = 0; index < SceneManager.anims.length; ++index) {
         SceneManager.anims[index] = new SpriteData();
         SceneManager.anims[index].load(sets);
      }

      DataInputStream map = new DataInputStream(GameCanvas.class.getResourceAsStream("/p0.bin"));
      GameCanvas.tileCols = new int[]{map.readUnsignedShort()};
      GameCanvas.tileRows = new int[]{map.readUnsignedShort()};
      GameCanvas.tileW = map.readUnsignedShort();
      GameCanvas.tileH = map.readUnsignedShort();
      byte[] tiles = new byte[GameCanvas.tileCols[0] * GameCanvas.tileRows[0] << 2];
      map.readFully(tiles);
      Field tileData = GameCanvas.class.getDeclaredField("tileData");
      tileData.setAccessible(true);
      tileData.set(null, new byte[][]{tiles});

      Field stageData = GameCanvas.class.getDeclaredField("stageData");
      stageData.setAccessible(true);
      byte[] records = (byte[]) stageData.get(null);
      SceneManager world = new SceneManager();
      SceneManager.typeCount = 0;
      SceneManager.load(records, records.length);
      world.restart();
      SceneManager.init();
      return world;
   }

   /** Reads a private field of an actor. */
   static Object field(Actor actor, String name) throws Exception {
      Field field = Actor.class.getDeclaredField(name);
      field.setAccessible(true);
      return field.get(actor);
   }

   static void setField(Actor actor, String name, Object value) throws Exception {
      Field field = Actor.class.getDeclaredField(name);
      field.setAccessible(true);
      field.set(actor, value);
   }

   /** Reads a field of GameCanvas, static or of the one canvas. */
   static Object get(String name) throws Exception {
      Field field = GameCanvas.class.getDeclaredField(name);
      field.setAccessible(true);
      return field.get(display().getCurrent());
   }

   static void set(String name, Object value) throws Exception {
      Field field = GameCanvas.class.getDeclaredField(name);
      field.setAccessible(true);
      field.set(display().getCurrent(), value);
   }
}
