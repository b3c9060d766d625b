/*
 * Drives GameCanvas's static rules one tick at a time under a headless emulator, calling update
 * directly rather than through the run loop. Every game field is static and outlives a test, so
 * each test builds a new canvas, which reloads the sheets and actors, and then resets the round
 * fields the constructor leaves alone. playerUntil records the player's animation changes as a
 * string so that a whole sequence can be compared at once.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

/**
 * The rules, driven one tick at a time through GameCanvas.update.
 */
public class GameRulesTest
{
    GameCanvas canvas;

    @BeforeClass
    public static void phone()
    {
        Headless.main(new String[0]);
    }

    @Before
    public void newGame()
    {
        canvas = new GameCanvas();
        // The constructor resets the actors, baseX, targetX and direction but not these fields, so
        // without this a previous test's round would carry over.
        GameCanvas.offsetX = 0;
        GameCanvas.timer = 0;
        GameCanvas.phase = 0;
        GameCanvas.finished = false;
        GameCanvas.hitResolved = false;
        GameCanvas.moving = false;
        GameCanvas.tossActive = false;
        GameCanvas.idleTicks = 0;
    }

    void press(int gameAction)
    {
        canvas.keyPressed(canvas.getKeyCode(gameAction));
    }

    // Ticks until the player plays anim, at most 500 ticks; returns the animations it went
    // through, each change once, with stepsLeft on 10.
    static String playerUntil(int anim)
    {
        StringBuffer seen = new StringBuffer();
        String last = "";
        for (int i = 0; i < 500; i++) {
            GameCanvas.update();
            Actor p = GameCanvas.player;
            // While the player is on 10 the step count is part of the text, so each dash step
            // shows as its own change, as in 10:7 10:6.
            String now = p.animId == 10 ? "10:" + GameCanvas.stepsLeft : "" + p.animId;
            if (!now.equals(last)) {
                seen.append(seen.length() == 0 ? "" : " ").append(now);
                last = now;
            }
            if (p.animId == anim) {
                return seen.toString();
            }
        }
        return seen.toString() + " ...";
    }

    @Test
    public void walkingLeftAndQueuedStep()
    {
        // With finished set, update skips the throw at timer 20 and the miss check, so only the
        // walk drives the player.
        GameCanvas.finished = true; // no toss
        GameCanvas.player.setAnimation(1);
        press(Canvas.LEFT);
        int walked = 0;
        StringBuffer seen = new StringBuffer("4");
        while (GameCanvas.player.animId != 1) {
            int before = GameCanvas.player.animId;
            GameCanvas.update();
            int anim = GameCanvas.player.animId;
            // Update moves the offset by -2 on each tick the player is on 3 or 4, so the offset
            // must be -2 for every tick counted here.
            if (anim == 3 || anim == 4) walked++;
            if (anim != before) seen.append(" ").append(anim);
        }
        assertEquals("4 3 1", seen.toString());
        assertEquals(-1, GameCanvas.direction);
        assertEquals(-2 * walked, GameCanvas.offsetX);

        press(Canvas.LEFT);
        GameCanvas.update();
        // The player is on 4 by now, not 1 or 2, so this press only sets queued to 3; the expected
        // sequence then has a second 3 after 0.
        press(Canvas.LEFT);
        assertEquals("4 3 0 3 1", playerUntil(1));
    }

    @Test
    public void dashMovesTheWayThePlayerFaces()
    {
        press(Canvas.FIRE);
        assertTrue(GameCanvas.moving);
        GameCanvas.update();
        // keyPressed returns at once while moving, so direction stays 1 and the dash goes right.
        press(Canvas.LEFT); // ignored while moving
        assertEquals("9 10:7 10:6 10:5 10:4 10:3 10:2 10:1 10:0 11 1", playerUntil(1));
        int sum = 0;
        for (int i = 0; i < 8; i++) {
            sum += GameCanvas.stepSizes[i];
        }
        // The eight steps sum to 8+8+6+6+4+4+2+2 = 40, so the offset expected here is 46.
        assertEquals(6 + sum, GameCanvas.offsetX);
        assertFalse(GameCanvas.moving);
        assertTrue(GameCanvas.actionEffect.playing);
    }

    @Test
    public void idlePlaysTwoAfterSixtyTicks()
    {
        GameCanvas.finished = true;
        GameCanvas.player.setAnimation(1);
        // After 59 ticks idleTicks is 59, under IDLE_TIME; the 60th tick reaches 60, switches to 2
        // and clears the count.
        for (int i = 0; i < 59; i++) {
            GameCanvas.update();
        }
        assertEquals(1, GameCanvas.player.animId);
        GameCanvas.update();
        assertEquals(2, GameCanvas.player.animId);
        assertEquals("2 1", playerUntil(1));
    }

    // Ticks until the toss is thrown, puts its target dx from the player, then until it falls
    static void throwAndFall(int dx)
    {
        while (!GameCanvas.tossActive) {
            GameCanvas.update();
        }
        assertEquals(3, GameCanvas.toss.animId);
        // Replaces the random target, which update picks from 20 to 220, with one at a fixed
        // distance from the player's drawn x.
        GameCanvas.targetX = GameCanvas.baseX + GameCanvas.offsetX + dx;
        while (GameCanvas.toss.animId == 3) {
            GameCanvas.update();
        }
        assertEquals(5, GameCanvas.spinCount);
        assertTrue(GameCanvas.toss.animId == 1 || GameCanvas.toss.animId == 2);
    }

    @Test
    public void tossCatchesWithinEighteenPixels()
    {
        throwAndFall(17);
        while (!GameCanvas.hitResolved) {
            GameCanvas.update();
        }
        assertEquals(4, GameCanvas.toss.keyframe);
        assertEquals(5, GameCanvas.player.animId);
        assertTrue(GameCanvas.catchEffect.playing);
        assertTrue(GameCanvas.actionEffect.playing);
        while (GameCanvas.tossActive) {
            GameCanvas.update();
        }
        assertEquals(1, GameCanvas.phase);
    }

    @Test
    public void tossMissesFromEighteenPixels()
    {
        throwAndFall(-18);
        while (GameCanvas.tossActive) {
            GameCanvas.update();
            assertFalse(GameCanvas.hitResolved);
        }
        // The first tick with the toss down and nothing caught sets animation 8 and ends the
        // round; the next finds the player already on 8, so phase must not rise again.
        GameCanvas.update();
        assertEquals(8, GameCanvas.player.animId);
        GameCanvas.update();
        assertEquals(1, GameCanvas.phase);
    }

    @Test
    public void roundsEndAndTheBannerRestartsTheGame()
    {
        // Puts the game just after a missed round, with each field the new round resets away from
        // its start value, then ticks until the player is back on 0.
        GameCanvas.offsetX = 30;
        GameCanvas.targetX = 50;
        GameCanvas.timer = 99;
        GameCanvas.hitResolved = true;
        GameCanvas.player.setAnimation(8);
        playerUntil(0);
        assertEquals(120, GameCanvas.targetX);
        assertEquals(0, GameCanvas.offsetX);
        assertEquals(1, GameCanvas.timer); // reset, then counted once by the same tick
        assertFalse(GameCanvas.hitResolved);

        // With ROUNDS at 3, the endRound inside onHit brings phase to 3, sets finished and starts
        // the banner.
        GameCanvas.phase = 2;
        GameCanvas.onHit();
        assertTrue(GameCanvas.finished);
        assertTrue(GameCanvas.banner.playing);
        while (GameCanvas.banner.playing) {
            GameCanvas.update();
            assertFalse("no toss once the game is finished", GameCanvas.tossActive);
        }
        assertEquals(0, GameCanvas.phase);
        assertFalse(GameCanvas.finished);
        assertEquals(0, GameCanvas.player.animId);
    }
}
