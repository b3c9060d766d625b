/*
 * Starts the game as the phone would, through MicroEmulator's headless host with cMIDlet, then
 * within ten seconds expects the canvas, its five loaded sheets and images, and a moving player
 * animation.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.app.Headless;

/**
 * The game started as the phone starts it; it runs in a JVM of its own (surefire reuseForks=false)
 * because its loop thread keeps running.
 */
public class StartTest
{
    @Test
    public void headlessHostStartsTheGame() throws Exception
    {
        Headless.main(new String[] {"--appclassloader", "system", "cMIDlet"});
        long until = System.currentTimeMillis() + 10000;
        while (cMIDlet.canvas == null && System.currentTimeMillis() < until) {
            Thread.sleep(50);
        }
        GameCanvas canvas = cMIDlet.canvas;
        assertNotNull(canvas);
        int[] ids = {0, 2, 12, 14, 15};
        for (int i = 0; i < ids.length; i++) {
            assertNotNull(GameCanvas.sheets[ids[i]].keyframes);
            assertNotNull(SpriteSheet.images[ids[i]]);
        }

        // Keyframe and elapsed are folded into one number so that a change in either shows the
        // loop ticking.
        int before = GameCanvas.player.keyframe * 100 + GameCanvas.player.elapsed;
        int now = before;
        while (now == before && System.currentTimeMillis() < until) {
            Thread.sleep(20);
            now = GameCanvas.player.keyframe * 100 + GameCanvas.player.elapsed;
        }
        assertTrue("the player's animation advances", now != before);
        assertSame(canvas, cMIDlet.display.getCurrent());

        // A second startApp must keep the same canvas rather than build another.
        cMIDlet.instance.startApp();
        assertSame(canvas, cMIDlet.canvas);
    }
}
