/*
 * Checks how SpriteSheet reads its binary tables and how an Actor draws through them, inside a
 * headless emulator. Test data is written as little-endian 16-bit values with single bytes
 * between, in the order frames, sequences, animations, and the parsed arrays and the byte count
 * load returns are compared with it. Drawing tests put a 4 x 2 red and blue image in a slot, draw
 * into blank images and read pixels back.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

public class SpriteSheetTest
{
    static final int RED = 0xFF0000;
    static final int BLUE = 0x0000FF;

    @BeforeClass
    public static void phone()
    {
        Headless.main(new String[0]);
    }

    // 16-bit values, low byte first
    static byte[] shorts(int[] values)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < values.length; i++) {
            // Writing the low byte and then the high byte of the two's-complement value lets
            // negatives through: -300 becomes 0xD4 then 0xFE.
            out.write(values[i] & 0xFF);
            out.write((values[i] >> 8) & 0xFF);
        }
        return out.toByteArray();
    }

    static DataInputStream stream(byte[] data)
    {
        return new DataInputStream(new ByteArrayInputStream(data));
    }

    @Test
    public void loadFillsTablesAndCountsBytes() throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A count of 2, then four values for each frame; the count itself does not appear in
        // frameRects.
        out.write(shorts(new int[] {2, 10, 20, 0, 0, 5, 6, 20, 10}));     // two frames
        // Each sequence is its part count followed by four values per part, so 1 and one part,
        // then 2 and two parts.
        out.write(shorts(new int[] {2, 1, 0, 0, -8, -300, 2, 1, 1, 4, 0, 0, 3, 0, 0})); // sequences of one and two parts
        out.write(shorts(new int[] {2, 1}));                             // two animations: one keyframe,
        out.write(new byte[] {1, 4});
        out.write(shorts(new int[] {2}));                                // then two
        out.write(new byte[] {0, 2, 1, 7});
        byte[] data = out.toByteArray();

        SpriteSheet sheet = new SpriteSheet();
        // The bytes add up to 18 for the frames, 30 for the sequences and 12 for the animations,
        // 60 in all.
        assertEquals(data.length, sheet.load(stream(data)));
        assertArrayEquals(new short[] {10, 20, 0, 0, 5, 6, 20, 10}, sheet.frameRects);
        assertArrayEquals(new short[] {0, 0, -8, -300}, sheet.sequences[0]);
        assertArrayEquals(new short[] {1, 1, 4, 0, 0, 3, 0, 0}, sheet.sequences[1]);
        assertArrayEquals(new byte[] {1, 2}, sheet.keyframeCounts);
        assertArrayEquals(new byte[] {0, 2, 1, 7}, sheet.keyframes[1]);
        // Each expected duration is one less than the keyframe's second byte: 4 gives 3, 7 gives
        // 6.
        assertEquals(3, sheet.getFrameDuration(0, 0));
        assertEquals(6, sheet.getFrameDuration(1, 1));
        assertEquals(2, sheet.getKeyframeCount(1));

        assertEquals(0x1234, GameCanvas.readShort(stream(new byte[] {0x34, 0x12})));
        assertEquals(0x1234, GameCanvas.getShort(new byte[] {0, 0x34, 0x12}, 1));
        // getShort keeps the high byte's sign: 0xFE masked is 254, 0xFF shifted is -256, and
        // together they give -2.
        assertEquals(-2, GameCanvas.getShort(new byte[] {(byte)0xFE, (byte)0xFF}, 0));
    }

    @Test
    public void gameDataFilesAreReadToTheirEnd() throws Exception
    {
        int[] ids = {0, 2, 12, 14, 15};
        for (int i = 0; i < ids.length; i++) {
            InputStream in = getClass().getResourceAsStream("/" + ids[i] + ".dat");
            // The stream's available count is taken as the resource's size, so the check is that
            // load consumes all of it and the next read finds the end.
            int size = in.available();
            assertEquals("/" + ids[i] + ".dat", size, new SpriteSheet().load(new DataInputStream(in)));
            assertEquals(-1, in.read());
        }
    }

    // A 4 x 2 sheet, red on its left half and blue on its right; sequence 0 draws it plainly, 1
    // mirrored, both with their bottom centre at the actor's point.
    static SpriteSheet twoColourSheet(int slot) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(shorts(new int[] {1, 2, 4, 0, 0}));
        out.write(shorts(new int[] {2, 1, 0, 0, -2, -2, 1, 0, 1, 2, -2}));
        out.write(shorts(new int[] {2, 1}));
        out.write(new byte[] {0, 2});
        out.write(shorts(new int[] {1}));
        out.write(new byte[] {1, 2});
        SpriteSheet sheet = new SpriteSheet();
        sheet.load(stream(out.toByteArray()));
        // The sheet and its image share slot 5, the number the Actor below is built with, so both
        // arrays are filled.
        GameCanvas.sheets[slot] = sheet;

        Image art = Image.createImage(4, 2);
        Graphics g = art.getGraphics();
        g.setColor(RED);
        g.fillRect(0, 0, 2, 2);
        g.setColor(BLUE);
        g.fillRect(2, 0, 2, 2);
        SpriteSheet.images[slot] = art;
        return sheet;
    }

    // The six pixels from x 7 to 12 of row y, colour only
    static int[] row(Image img, int y)
    {
        int[] rgb = new int[6];
        img.getRGB(rgb, 0, 6, 7, y, 6, 1);
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] &= 0xFFFFFF;
        }
        return rgb;
    }

    static Image blank()
    {
        // A new mutable MIDP image starts all white, which is the W the drawing tests expect
        // around the sprite.
        return Image.createImage(20, 20);
    }

    @Test
    public void keyframesLandAtTheActorsPointAndMirrored() throws Exception
    {
        int W = 0xFFFFFF;
        SpriteSheet sheet = twoColourSheet(5);
        Actor actor = new Actor(5, 0);

        Image screen = blank();
        actor.setAnimation(0);
        actor.draw(10, 10, screen.getGraphics());
        // Width 4 centred on x 10 covers x 8 to 11, and the bottom row is 9, so row 10 stays
        // white.
        assertArrayEquals(new int[] {W, RED, RED, BLUE, BLUE, W}, row(screen, 9));
        assertArrayEquals(new int[] {W, W, W, W, W, W}, row(screen, 10));

        screen = blank();
        actor.setAnimation(1);
        actor.draw(10, 10, screen.getGraphics());
        assertArrayEquals(new int[] {W, BLUE, BLUE, RED, RED, W}, row(screen, 8));

        screen = blank();
        actor.drawImage(SpriteSheet.images[5], 10, 10, screen.getGraphics());
        // drawImage on its own, with no sequence, is also expected to put the halves down
        // mirrored.
        assertArrayEquals(new int[] {W, BLUE, BLUE, RED, RED, W}, row(screen, 9));

        screen = blank();
        Graphics g = screen.getGraphics();
        g.setClip(0, 0, 10, 20);
        // With the clip ending before x 10, only the red half at x 8 and 9 is left.
        sheet.drawSequenceClipped(5, 0, 10, 10, g, true);
        assertArrayEquals(new int[] {W, RED, RED, W, W, W}, row(screen, 9));

        // One past its last keyframe, as an ended animation with an unhandled queued request
        // leaves it, an actor draws nothing.
        actor.keyframe = 1;
        screen = blank();
        actor.draw(10, 10, screen.getGraphics());
        assertArrayEquals(new int[] {W, W, W, W, W, W}, row(screen, 8));

        actor.playing = false;
        screen = blank();
        actor.draw(10, 10, screen.getGraphics());
        assertArrayEquals(new int[] {W, W, W, W, W, W}, row(screen, 9));
    }

    @Test
    public void imageSlots()
    {
        SpriteSheet.loadImageNamed(7, "0");
        // Slot 7 gets the resource image named 0, expected to be 24 pixels wide.
        assertEquals(24, SpriteSheet.images[7].getWidth());
        SpriteSheet.unloadImage(7);
        assertNull(SpriteSheet.images[7]);

        Image kept = blank();
        SpriteSheet.images[9] = kept;
        // loadImage leaves a filled slot as it is rather than loading over it.
        SpriteSheet.loadImage(9);
        assertSame(kept, SpriteSheet.images[9]);
    }
}
