/*
 * Builds the fight's sprite sets, map and scene through Host.arena, without the MIDlet, and drives
 * two Actor objects by hand: sprites[0] as the hero and sprites[6] as the opponent. setUp fixes
 * the chosen characters, the random seed and both HP values, so each test starts alike. place()
 * sets an actor's state and puts it on the floor; a test then calls update() or collidesWith() on
 * one actor and reads HP, position and private fields (through Host.field) back.
 */
package gamePackage;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** Collision, landing and damage, on the game's own sprite sets and arena. */
public class ActorTest {
   private Actor hero;
   private Actor opponent;

   @Before
   public void setUp() throws Exception {
      GameCanvas.chooseIds[0] = 1;
      GameCanvas.chooseIds[1] = 4;
      // A fixed seed makes any random draw during update() the same on every run.
      GameCanvas.random.setSeed(1);
      GameCanvas.dialogActive = true;
      Host.arena();
      hero = SceneManager.sprites[0];
      opponent = SceneManager.sprites[6];
      // The tests read slot 1 as the hero's HP and slot 6 as the opponent's; both start at 150, so
      // a blow of 3 leaves 147 and one of 5 leaves 145.
      GameCanvas.statValues[1] = 150;
      GameCanvas.statValues[6] = 150;
   }

   /**
    * Keeps the actor's own kind and changes only its state. Positions are fixed point with 8
    * fraction bits, hence x << 8; y 383 is the floor line that the landing test ends on.
    */
   private static void place(Actor actor, int x, int state) {
      actor.setKind(actor.kind, state, false);
      actor.posX = x << 8;
      actor.posY = 383 << 8;
   }

   /** The opponent standing at x 140, idle, and the hero out of its way. */
   private void standingOpponent() throws Exception {
      place(hero, 40, 0);
      place(opponent, 140, 0);
      // One update with the hero 100 px away, well past the 40 px reach that the blow tests use.
      opponent.update();
   }

   @Test
   public void hitBoxReachesInFrontOfTheAttackerOnly() {
      // Hero in state 7 at x 100, opponent at 140: the gap is exactly the 40 px reach.
      place(hero, 100, 7);
      place(opponent, 140, 0);
      assertTrue("the hero's blow reaches 40 px ahead", opponent.collidesWith(hero));
      assertFalse("the idle opponent has no hit box", hero.collidesWith(opponent));
      // At 160 the gap is 60 px, past reach; at 60 the opponent is 40 px behind the hero's back.
      opponent.posX = 160 << 8;
      assertFalse("out of reach", opponent.collidesWith(hero));
      opponent.posX = 60 << 8;
      assertFalse("behind the hero", opponent.collidesWith(hero));
      place(opponent, 140, 7);
      assertTrue("the mirrored opponent reaches back to the hero", hero.collidesWith(opponent));
   }

   @Test
   public void aFallingFighterLandsOnTheFloorAndStands() throws Exception {
      assertEquals(3, GameCanvas.getTileType(3, 24));
      assertEquals(0, GameCanvas.getTileType(3, 23));
      assertEquals("above the map is solid", 3, GameCanvas.getTileType(3, -1));
      assertEquals("past its side is a wall", 1, GameCanvas.getTileType(45, 10));

      // Starts in state 2 at y 300, falling 4 px per update. The loop stops once y reads 383 or
      // after 40 updates, so a fighter that sinks through the floor fails the next assert.
      place(hero, 100, 2);
      hero.posY = 300 << 8;
      hero.velY = 4 << 8;
      hero.update();
      for (int step = 0; step < 40 && hero.posY >> 8 != 383; ++step) {
         hero.update();
      }
      assertEquals(383, hero.posY >> 8);
      assertEquals(0, hero.velY);
      // Five more updates give the fighter time to leave its landing state.
      for (int step = 0; step < 5; ++step) {
         hero.update();
      }
      assertEquals("back to idle once landed", 0, Host.field(hero, "state"));
      assertEquals(383, hero.posY >> 8);
   }

   @Test
   public void aBlowTakesThreeFromTheStandingOpponentOnce() throws Exception {
      standingOpponent();
      // Hero at 110 is 30 px from the opponent at 140, inside the reach.
      place(hero, 110, 7);
      opponent.update();
      assertEquals(147, GameCanvas.statValues[6]);
      assertEquals("hit, not knocked back", 4, Host.field(opponent, "state"));
      assertEquals("pushed back 10 px", 150, opponent.posX >> 8);
      // Moving it back to 140 puts it in reach again, so only the ongoing hit can keep the second
      // update from taking HP.
      opponent.posX = 140 << 8;
      opponent.update();
      assertEquals("no second hit while attackTimer runs", 147, GameCanvas.statValues[6]);
   }

   @Test
   public void anAirborneOpponentIsKnockedBackByTheChainsSecondBlow() throws Exception {
      // State 8 with the opponent 43 px above the floor at y 340; the same 3 HP is taken, but the
      // airborne target goes to state 5 instead of 4.
      place(hero, 110, 8);
      place(opponent, 140, 0);
      opponent.posY = 340 << 8;
      opponent.update();
      assertEquals(147, GameCanvas.statValues[6]);
      assertEquals("knocked back", 5, Host.field(opponent, "state"));
      assertTrue("thrown up", opponent.velY < 0);
   }

   @Test
   public void aBlockingOpponentTakesNoDamage() throws Exception {
      standingOpponent();
      // At x 70 the hero is 70 px away, out of reach, yet its attack makes the opponent block;
      // moving in to 110 then lands the blow on a guard and HP stays 150.
      place(hero, 70, 7);
      opponent.update();
      assertEquals("an attack in sight makes it block", 3, Host.field(opponent, "state"));
      assertTrue((Boolean) Host.field(opponent, "guarding"));
      hero.posX = 110 << 8;
      opponent.update();
      assertEquals(150, GameCanvas.statValues[6]);
   }

   @Test
   public void theHeroWalkingIntoTheOpponentIsPushedAgainstItsEdge() throws Exception {
      standingOpponent();
      place(hero, 180, 0);
      int[] wideBody = (int[]) Host.field(hero, "bounds");
      // Widens the hero's body to 30 px on each side in place. At x 180 its left edge is 150,
      // already 2 px over the opponent's right edge at 152, and walking left would push deeper.
      wideBody[0] = -30;
      wideBody[2] = 30;
      hero.velX = -2 << 8;
      opponent.update();
      assertEquals("the opponent's right edge at 152 plus the hero's 30", 182, hero.posX >> 8);
   }

   @Test
   public void theOpponentsBlowTakesFiveFromTheHero() throws Exception {
      place(hero, 100, 0);
      // The opponent at x 300 is 200 px away, so this hero update has nothing to react to.
      place(opponent, 300, 0);
      hero.update();
      // Opponent at 130 in state 7 is 30 px from the hero, within reach.
      place(opponent, 130, 7);
      opponent.update();
      assertEquals(145, GameCanvas.statValues[1]);
      assertEquals(4, Host.field(hero, "state"));
   }
}
