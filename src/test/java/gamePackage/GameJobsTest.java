/*
 * Plays one MIDlet run through the Headless host, with the tests in name order so job01Start
 * performs the start that the others reuse. Tests steer only by keys, taps and reflection:
 * Host.get and Host.set read and write canvas fields, and the tests write HP and timerTicks
 * straight into GameCanvas to force wins, losses and knock-outs. Helpers chain: choose moves the
 * menu cursor and confirms, toCharacterSelect and quickFight start a quick battle, and timeOut and
 * loseToTitle end a fight on the timer and return to the menu.
 */
package gamePackage;

import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import unnamed.DialogBox;

/**
 * The jobs a player does, in one MIDlet run: each test after the first starts and ends at the main
 * menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameJobsTest {
   private static int menuIndex() throws Exception {
      return (Integer) Host.get("menuIndex");
   }

   /**
    * RIGHT moves the cursor forward by one and wraps from 6 to 0, so any of the seven items is
    * reached well within pressUntil's 30 presses.
    */
   private static void choose(int item) throws Exception {
      Host.pressUntil(Host.RIGHT, () -> menuIndex() == item);
      Host.press(Host.FIRE);
   }

   private static Player player() throws Exception {
      return (Player) Host.get("player");
   }

   private static void toCharacterSelect() throws Exception {
      choose(1);
      Host.await("the character select", () -> GameCanvas.gameState == 7 && GameCanvas.inCharSelect);
   }

   /**
    * FIRE accepts whichever character the cursor is on.
    */
   private static void quickFight() throws Exception {
      toCharacterSelect();
      Host.press(Host.FIRE);
      Host.awaitFight();
   }

   /** Loses the next fight on the timer, which leads back to the title. */
   private static void loseToTitle() throws Exception {
      Host.awaitFight();
      // 10 HP against 100 makes the timer result a loss, which the assert checks.
      timeOut(10, 100);
      assertFalse(GameCanvas.playerWon);
      Host.await("the title", () -> GameCanvas.gameState == 5);
   }

   /** Ends the fight on the timer, with the given HP left on each side. */
   private static void timeOut(int playerHp, int opponentHp) throws Exception {
      GameCanvas.statValues[1] = playerHp;
      GameCanvas.statValues[6] = opponentHp;
      // 1978 is two ticks short of 99 * 20, so the timer ends the fight soon after the HP are set;
      // the side with more HP wins, as the 10 against 100 in loseToTitle and the 100 against 10 in
      // job05 show.
      Host.set("timerTicks", 99 * 20 - 2);
      Host.await("the result", () -> GameCanvas.fightOver);
   }

   @Test
   public void job01Start() throws Exception {
      Host.start();
      Host.await("the logo", () -> GameCanvas.gameState == 220);
      Host.await("the sound prompt", () -> GameCanvas.gameState == 201);
      // Answering the prompt with the right soft key leaves sound off, which is why the player
      // must not be started once the menu shows.
      Host.press(Host.RIGHT_SOFT);
      assertFalse((Boolean) Host.get("soundOn"));
      assertEquals(202, GameCanvas.gameState);
      Host.await("the loading", () -> GameCanvas.gameState == 3);
      Host.await("the main menu", () -> GameCanvas.gameState == 5);
      assertNotNull(SceneManager.anims);
      assertEquals(6, SceneManager.anims.length);
      assertNotEquals(Player.STARTED, player().getState());
   }

   @Test
   public void job02MainMenu() throws Exception {
      Host.toMenu();
      assertEquals(0, menuIndex());
      // LEFT from item 0 wraps to 6; the next RIGHT wraps back to 0, and each later press moves
      // one item on.
      Host.press(Host.LEFT);
      assertEquals(6, menuIndex());
      for (int item = 0; item < 7; item++) {
         Host.press(Host.RIGHT);
         assertEquals(item, menuIndex());
      }
      // Item 4 opens the screen of kind 3, the same kind job08Help pages through.
      choose(4);
      assertEquals(11, GameCanvas.gameState);
      assertEquals((byte) 3, Host.get("menuKind"));
      Host.press(Host.RIGHT_SOFT);
      assertEquals(5, GameCanvas.gameState);
   }

   @Test
   public void job03StoryMode() throws Exception {
      Host.toMenu();
      choose(0);
      // Story mode first shows state 12, which the right soft key leaves for the tip screen.
      assertEquals(12, GameCanvas.gameState);
      Host.press(Host.RIGHT_SOFT);
      Host.await("the tip screen", () -> GameCanvas.gameState == 7 && (Boolean) Host.get("showTip"));
      Host.press(Host.FIRE);
      assertFalse((Boolean) Host.get("showTip"));
      assertTrue(GameCanvas.dialogActive);
      Host.await("line 0", () -> DialogBox.getSpeaker() == 1);
      Host.press(Host.FIRE);
      assertEquals("a press shows the rest of line 0", 0, Host.get("lineIndex"));
      Host.pressUntil(Host.FIRE, () -> (Integer) Host.get("lineIndex") != 0);
      Host.await("line 1", () -> DialogBox.getSpeaker() == 2);
      Host.pressUntil(Host.FIRE, () -> !GameCanvas.dialogActive);
      assertEquals(2, Host.get("lineIndex"));
      assertTrue((Boolean) Host.get("showCountdown"));
      Host.awaitFight();
      // The first story opponent uses kind 3; the second, below, uses kind 0.
      assertEquals(3, SceneManager.sprites[6].kind);

      // With the opponent's HP at 0 the next blow that lands knocks it out, and the hero's HP is
      // refilled at each check so the opponent cannot win first. In story mode a win opens the
      // victory line, so the condition waits on dialogActive rather than fightOver.
      GameCanvas.statValues[6] = 0;
      Host.attackUntil("knock-out", () -> {
         GameCanvas.statValues[1] = 150;
         return GameCanvas.dialogActive;
      });
      assertTrue(GameCanvas.playerWon);
      assertEquals(3, Host.get("lineIndex"));
      Host.await("line 3", () -> DialogBox.getSpeaker() == 1);
      Host.pressUntil(Host.FIRE, () -> !GameCanvas.dialogActive);
      assertEquals(4, Host.get("lineIndex"));
      assertEquals(1, GameCanvas.winCount);
      Host.await("the second opponent's lines", () -> GameCanvas.dialogActive && (Integer) Host.get("lineIndex") == 5);
      Host.await("line 5", () -> DialogBox.getSpeaker() == 1);
      Host.pressUntil(Host.FIRE, () -> (Integer) Host.get("lineIndex") != 5);
      Host.await("line 6", () -> DialogBox.getSpeaker() == 3);
      Host.pressUntil(Host.FIRE, () -> !GameCanvas.dialogActive);
      Host.awaitFight();
      assertEquals(0, SceneManager.sprites[6].kind);
      loseToTitle();
   }

   @Test
   public void job03StoryModeEnding() throws Exception {
      Host.toMenu();
      choose(0);
      // Four wins set before the story starts skip straight to the last opponent, whose lines run
      // from 20 until the fight begins at 23.
      GameCanvas.winCount = 4;
      Host.press(Host.RIGHT_SOFT);
      Host.await("the tip screen", () -> GameCanvas.gameState == 7 && (Boolean) Host.get("showTip"));
      Host.press(Host.FIRE);
      assertEquals("the last opponent's lines", 20, Host.get("lineIndex"));
      Host.pressUntil(Host.FIRE, () -> !GameCanvas.dialogActive);
      assertEquals(23, Host.get("lineIndex"));
      Host.awaitFight();
      GameCanvas.statValues[6] = 0;
      Host.attackUntil("knock-out", () -> {
         GameCanvas.statValues[1] = 150;
         return GameCanvas.dialogActive;
      });
      assertEquals(24, Host.get("lineIndex"));
      Host.pressUntil(Host.FIRE, () -> !GameCanvas.dialogActive);
      Host.await("the ending text", () -> GameCanvas.gameState == 13);
      Host.press(Host.RIGHT_SOFT);
      Host.await("the title", () -> GameCanvas.gameState == 5);
   }

   @Test
   public void job04Fight() throws Exception {
      Host.toMenu();
      quickFight();
      Actor hero = SceneManager.sprites[0];
      int x = hero.posX;
      // Holding RIGHT, then UP, shows walking and a full jump that lands back on the floor line at
      // y 383.
      Host.hold(Host.RIGHT);
      Host.await("a step right", () -> hero.posX > x);
      Host.release(Host.RIGHT);
      Host.press(Host.UP);
      Host.await("a jump", () -> hero.posY >> 8 < 383);
      Host.await("the landing", () -> hero.posY >> 8 == 383);

      // The hero's HP is refilled here so this part only waits for the hero's own blow.
      Host.attackUntil("blow", () -> {
         GameCanvas.statValues[1] = 150;
         return GameCanvas.statValues[6] < 150;
      });
      // No refill now: the hero keeps attacking until the opponent lands a blow of its own.
      Host.attackUntil("blow of the opponent's", () -> GameCanvas.statValues[1] < 150);
      GameCanvas.statValues[6] = 0;
      Host.attackUntil("knock-out", () -> {
         GameCanvas.statValues[1] = 150;
         return GameCanvas.fightOver;
      });
      assertTrue(GameCanvas.playerWon);
      // A won quick battle goes on to state 2, the next fight, which loseToTitle then loses.
      Host.await("the next fight", () -> GameCanvas.gameState == 2);
      loseToTitle();
   }

   @Test
   public void job05QuickBattle() throws Exception {
      Host.toMenu();
      toCharacterSelect();
      int choice = GameCanvas.chooseIds[0];
      Host.press(Host.RIGHT);
      // RIGHT and LEFT step the choice through five characters with wrap-around, and the right
      // soft key leaves the select screen for the menu.
      assertEquals((choice + 1) % 5, GameCanvas.chooseIds[0]);
      Host.press(Host.LEFT);
      assertEquals(choice, GameCanvas.chooseIds[0]);
      Host.press(Host.RIGHT_SOFT);
      assertEquals(5, GameCanvas.gameState);
      assertFalse(GameCanvas.inCharSelect);

      toCharacterSelect();
      Host.pressUntil(Host.LEFT, () -> GameCanvas.chooseIds[0] == 0);
      Host.press(Host.LEFT);
      // LEFT from choice 0 wraps to 4, and that choice gives the hero sprite kind 5.
      assertEquals(4, GameCanvas.chooseIds[0]);
      Host.press(Host.FIRE);
      Host.awaitFight();
      assertEquals(5, SceneManager.sprites[0].kind);
      timeOut(100, 10);
      assertTrue(GameCanvas.playerWon);
      Host.await("the next fight", () -> GameCanvas.gameState == 2);
      loseToTitle();
   }

   @Test
   public void job06PauseMenu() throws Exception {
      Host.toMenu();
      quickFight();
      // The left soft key pauses into state 14, and FIRE on the first item resumes.
      Host.press(Host.LEFT_SOFT);
      assertEquals(14, GameCanvas.gameState);
      Host.press(Host.FIRE);
      assertEquals("back to the game", 7, GameCanvas.gameState);

      // items 2 and 3, music settings and help, open the screens of those kinds
      for (int item = 2; item <= 3; item++) {
         // The DOWN count per item relies on the pause menu opening with its cursor on item 0.
         Host.press(Host.LEFT_SOFT);
         for (int step = 0; step < item; step++) {
            Host.press(Host.DOWN);
         }
         Host.press(Host.FIRE);
         assertEquals(11, GameCanvas.gameState);
         assertEquals((byte) item, Host.get("menuKind"));
         Host.press(Host.RIGHT_SOFT);
         assertEquals(14, GameCanvas.gameState);
         Host.press(Host.FIRE);
         assertEquals(7, GameCanvas.gameState);
      }

      Host.press(Host.LEFT_SOFT);
      Host.press(Host.DOWN);
      // Item 1 opens state 250, whose right soft key returns to the pause menu; one DOWN, FIRE and
      // the left soft key then end at the main menu.
      Host.press(Host.FIRE);
      assertEquals(250, GameCanvas.gameState);
      Host.press(Host.RIGHT_SOFT);
      assertEquals(14, GameCanvas.gameState);
      Host.press(Host.DOWN);
      Host.press(Host.FIRE);
      Host.press(Host.LEFT_SOFT);
      assertEquals(5, GameCanvas.gameState);
   }

   @Test
   public void job07Settings() throws Exception {
      Host.toMenu();
      choose(3);
      assertEquals(11, GameCanvas.gameState);
      assertEquals((byte) 2, Host.get("menuKind"));
      // Two rounds show that FIRE toggles both soundOn and the player each way, and the round ends
      // with sound off as job01 left it.
      for (int round = 0; round < 2; round++) {
         Host.press(Host.FIRE);
         assertTrue((Boolean) Host.get("soundOn"));
         assertEquals(Player.STARTED, player().getState());
         Host.press(Host.FIRE);
         assertFalse((Boolean) Host.get("soundOn"));
         assertNotEquals(Player.STARTED, player().getState());
      }
      Host.press(Host.RIGHT_SOFT);
      assertEquals(5, GameCanvas.gameState);
   }

   /**
    * On a paged screen FIRE turns to the next page and UP to the previous one; both are awaited
    * because the page index does not change on the key frame itself.
    */
   private static void pages(int item, int kind) throws Exception {
      Host.toMenu();
      choose(item);
      assertEquals(11, GameCanvas.gameState);
      assertEquals((byte) kind, Host.get("menuKind"));
      assertEquals(0, Host.get("pageIndex"));
      Host.press(Host.FIRE);
      Host.await("the next page", () -> (Integer) Host.get("pageIndex") == 1);
      Host.press(Host.UP);
      Host.await("the previous page", () -> (Integer) Host.get("pageIndex") == 0);
      Host.press(Host.RIGHT_SOFT);
      assertEquals(5, GameCanvas.gameState);
   }

   @Test
   public void job08Help() throws Exception {
      pages(4, 3);
   }

   @Test
   public void job09About() throws Exception {
      pages(5, 4);
   }

   @Test
   public void job12Interruption() throws Exception {
      Host.toMenu();
      // Turns sound on from the settings screen first, so there is fight music for pauseApp to
      // stop.
      choose(3);
      Host.press(Host.FIRE);
      Host.press(Host.RIGHT_SOFT);
      quickFight();
      Host.await("the fight music", () -> player().getState() == Player.STARTED);
      cMIDlet.instance.pauseApp();
      assertTrue((Boolean) Host.get("pausedByHide"));
      assertNotEquals(Player.STARTED, player().getState());
      Object ticks = Host.get("timerTicks");
      // After 200 ms with unchanged timerTicks the fight is shown not to run while hidden; a FIRE
      // press then resumes both the fight and the music.
      Thread.sleep(200);
      assertEquals("the fight stands still", ticks, Host.get("timerTicks"));
      Host.press(Host.FIRE);
      assertFalse((Boolean) Host.get("pausedByHide"));
      assertEquals(Player.STARTED, player().getState());
      Host.await("the fight going on", () -> !ticks.equals(Host.get("timerTicks")));
      loseToTitle();
      // Turns sound off again so the later tests run silent, as the run began.
      choose(3);
      Host.press(Host.FIRE);
      Host.press(Host.RIGHT_SOFT);
   }

   @Test
   public void job13Touch() throws Exception {
      Host.toMenu();
      // Opening and leaving item 4 leaves the menu cursor on it, so the tap's left soft key opens
      // that item again.
      choose(4);
      Host.press(Host.RIGHT_SOFT);
      // Host.tap waits on the given key's mask, so each tap also checks that the bottom corner
      // maps to that soft key.
      Host.tap(10, 300, Host.LEFT_SOFT);
      assertEquals("the left corner opens the item", 11, GameCanvas.gameState);
      Host.tap(230, 300, Host.RIGHT_SOFT);
      assertEquals("the right corner goes back", 5, GameCanvas.gameState);
   }
}
