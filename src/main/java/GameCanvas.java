import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game's screen and loop; it holds the sheets, the actors and the round state that Actor and
 * SpriteSheet read and write statically.
 */
public final class GameCanvas extends Canvas implements Runnable
{
    /**
     * A sheet's index is also its image slot.
     */
    public static SpriteSheet[] sheets = new SpriteSheet[16]; // a sheet's index is also its image slot
    public static Actor  player = null; // sheet 0
    public static Actor  toss = null; // sheet 12, thrown once a round
    public static Actor  catchEffect = null; // sheet 2, drawn at the player on a catch
    public static Actor  actionEffect = null; // sheet 14, drawn at the player
    public static Actor  banner = null; // sheet 15, played after the last round
    public static Random  random = new Random();

    public static int displacement = 0; // the dash's move, taken into offsetX each tick
    public static int direction = 1; // -1 faces left, 1 right
    public static int stepsLeft = 0;
    public static int[] stepSizes = null; // the dash's eight steps after its start
    public static int baseX = 0;
    public static int offsetX = 0;
    public static int targetX = 0; // where the toss rests and lands
    public static int chargeTime = 0;
    public static int timer = 0; // ticks since the round started
    public static int cooldown = 0;
    public static int idleTicks = 0;
    public static int spinCount = 0;
    public static int phase = 0; // rounds played
    public static boolean hitResolved = false;
    public static boolean actionQueued = false;
    public static boolean moving = false;
    public static boolean tossActive = false;
    public static boolean finished = false;

    public static final int CENTER_X = 120;
    public static final int PLAYER_Y = 280;
    public static final int TOSS_Y = 200;
    public static final int THROW_TIME = 20; // timer value at which the toss is thrown
    public static final int IDLE_TIME = 60; // ticks on animation 1 before animation 2 plays
    public static final int ROUNDS = 3;

    public GameCanvas()
    {
        // Each id is both a sheet index and an image slot, and the Actors made below use these
        // same ids.
        int[] ids = {0, 2, 12, 14, 15};
        for (int i = 0; i < ids.length; i++) {
            SpriteSheet.loadImage(ids[i]);
            sheets[ids[i]] = new SpriteSheet();
            try {
                // Any load error is only printed. The game then goes on with that sheet as newly
                // made.
                sheets[ids[i]].load(new DataInputStream(getClass().getResourceAsStream("/" + ids[i] + ".dat")));
            } catch (Exception e) {
                System.out.println("loading data error");
                System.out.println("datId" + ids[i]);
            }
        }
        player = new Actor(0, 0);
        toss = new Actor(12, 0);
        catchEffect = new Actor(2, 0);
        actionEffect = new Actor(14, 0);
        banner = new Actor(15, 0);
        player.setAnimation(0);
        // A game starts with the player and the target both at CENTER_X.
        baseX = targetX = CENTER_X;
        direction = 1;
        stepSizes = new int[] {8, 8, 6, 6, 4, 4, 2, 2}; // a dash that slows down
        setFullScreenMode(true);
    }

    public final void run()
    {
        while (true) {
            update();
            repaint();
            serviceRepaints();
            try {
                // At most about 20 ticks a second, so THROW_TIME is roughly one second into a
                // round.
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
    }

    // One tick of the rules
    public static void update()
    {
        // The player ticks every time, the others only while they are playing.
        player.tick();
        if (toss.playing) toss.tick();
        if (catchEffect.playing) catchEffect.tick();
        if (actionEffect.playing) actionEffect.tick();
        if (banner.playing) banner.tick();

        // The dash's move is counted once and then cleared, so it never repeats on a later tick.
        offsetX += displacement;
        displacement = 0;

        int anim = player.animId;
        // Walking moves 2 pixels a tick, left on animations 3 and 4 and right on 6 and 7.
        if (anim == 3 || anim == 4) {
            offsetX -= 2;
        }
        else if (anim == 6 || anim == 7) {
            offsetX += 2;
        }

        // Only animation 1 counts towards the idle animation.
        if (anim == 1) {
            idleTicks++;
            if (idleTicks >= IDLE_TIME) {
                player.setAnimation(2);
                idleTicks = 0;
            }
        }

        // A round starts with the toss on animation 0, and nothing is thrown until timer reaches
        // THROW_TIME.
        if (timer == 0) {
            toss.setAnimation(0);
        }
        else if (timer == THROW_TIME && !finished) {
            // For any non-negative draw the target falls between 20 and 220, which is 100 either
            // side of CENTER_X.
            targetX = 20 + Math.abs(random.nextInt()) % 201;
            spinCount = 0;
            tossActive = true;
            toss.setAnimation(3);
        }
        // The timer is counted after the checks, so the throw comes on the 21st tick of a round.
        timer++;

        // A miss: the toss has come down and nothing caught it.
        if (timer > THROW_TIME && !tossActive && !hitResolved && !finished && player.animId != 8) {
            player.setAnimation(8);
            endRound();
        }
    }

    public static void triggerAction()
    {
        actionEffect.setAnimation(0);
    }

    public static void onHit()
    {
        // This is set first so that the miss check in update cannot also end this round.
        hitResolved = true;
        player.setAnimation(5);
        catchEffect.setAnimation(0);
        endRound();
    }

    static void endRound()
    {
        // Once ROUNDS rounds are played, the banner plays and finished stops any further throws.
        phase++;
        if (phase >= ROUNDS) {
            finished = true;
            banner.setAnimation(0);
        }
    }

    protected void keyPressed(int keyCode)
    {
        // Every key is ignored for the whole of a dash.
        if (moving) return;
        int action = getGameAction(keyCode);
        int anim = player.animId;
        if (action == LEFT) {
            direction = -1;
            // From animation 1 or 2 the walk starts at once. Otherwise the step is queued on the
            // player.
            if (anim == 1 || anim == 2) {
                player.setAnimation(4);
            }
            else {
                player.queued = 3;
            }
        }
        else if (action == RIGHT) {
            direction = 1;
            if (anim == 1 || anim == 2) {
                player.setAnimation(7);
            }
            else {
                player.queued = 6;
            }
        }
        else if (action == FIRE && anim <= 2) {
            moving = true;
            player.setAnimation(9);
        }
    }

    protected void paint(Graphics g)
    {
        // The frames leave their clip set, so it is opened to the whole screen first.
        g.setClip(0, 0, getWidth(), getHeight());
        g.setColor(0x000000);
        g.fillRect(0, 0, getWidth(), getHeight());
        int x = baseX + offsetX;
        // The toss is drawn first, so the player and the effects cover it.
        toss.draw(targetX, TOSS_Y, g);
        player.draw(x, PLAYER_Y, g);
        actionEffect.draw(x, PLAYER_Y, g);
        catchEffect.draw(x, PLAYER_Y, g); // over the action effect, which starts on the same tick
        banner.draw(CENTER_X, 140, g);
    }

    // One 16-bit value, low byte first
    public static short readShort(DataInputStream dis) throws IOException
    {
        int lo = dis.readUnsignedByte();
        // The high byte's sign is kept by the cast, so FE FF gives -2.
        return (short)(lo | (dis.readUnsignedByte() << 8));
    }

    public static short getShort(byte[] data, int offset)
    {
        // The cast drops the sign extension of data[offset + 1] above bit 15, so 0xFE, 0xFF gives
        // -2, as readShort does.
        return (short)((data[offset] & 0xFF) | (data[offset + 1] << 8));
    }
}
