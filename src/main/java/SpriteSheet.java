/*
 * Holds one sprite sheet's animation data, read from a binary stream, and draws it using images in
 * the shared static slots. An animation is a list of keyframes. Each keyframe names a sequence and
 * a duration. A sequence is a list of parts, and each part gives a frame rectangle, flip flags and
 * an offset. A frame is drawn by clipping to its size and drawing the whole slot image shifted by
 * the frame's anchor, so only that region of the image shows. The image slots are shared by all
 * sheets and must be loaded before any frame that uses them is drawn.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet
{
    // Image slots
    public static Image[] images = new Image[16];

    public short[]   frameRects;           // per-frame rect: [height, width, anchorX, anchorY]
    public short[][] sequences;            // per sequence, parts of [frame, flags, x, y]
    /**
     * Each keyframe takes two bytes: a sequence index and a duration in ticks. Both are signed
     * bytes.
     */
    public byte[][]  keyframes;            // animation sequences of keyframes, given as a struct of [sequenceIdx, frameDuration]
    public byte[]    keyframeCounts;       // keyframe count for each animation

    public DirectGraphics directGraphics;

    // Static helpers for loading images
    public static void loadImage(int idx)
    {
        try {
            // Images are looked up by slot number as a resource path; for example, slot 3 loads
            // "/3.png". If loading fails, a message is printed and the slot keeps its earlier
            // value.
            images[idx] = Image.createImage("/" + idx + ".png");
        } catch (Exception e) {
            System.out.println("loading image error");
            System.out.println("imgId" + idx);
        }
    }

    public static void loadImageNamed(int idx, String name)
    {
        try {
            images[idx] = Image.createImage("/" + name + ".png");
        } catch (Exception e) {
            System.out.println("loading image error");
            System.out.println("imgName" + name);
        }
    }

    public static void unloadImage(int idx)
    {
        try {
            images[idx] = null;
        } catch (Exception e) {
            System.out.println("loading image error");
        }
    }

    // Load sprite sheet data from DataInputStream
    // Returns bytes read
    public final int load(DataInputStream dis) throws Exception
    {
        int bytes = 0;

        // Frame rects
        short frameCount = GameCanvas.readShort(dis);
        // Counts every byte consumed. For example, a stream with 1 frame, 1 sequence of 2 parts
        // and 1 animation of 3 keyframes gives 2+8 + 2+2+16 + 2+2+6 = 40.
        bytes += 2;
        frameRects = new short[frameCount * 4];
        for (int f = 0; f < frameCount; f++) {
            frameRects[4 * f + 0] = GameCanvas.readShort(dis); // height
            bytes += 2;
            frameRects[4 * f + 1] = GameCanvas.readShort(dis); // width
            bytes += 2;
            frameRects[4 * f + 2] = GameCanvas.readShort(dis); // anchor x
            bytes += 2;
            frameRects[4 * f + 3] = GameCanvas.readShort(dis); // anchor y
            bytes += 2;
        }

        // Sequences
        short seqCount = GameCanvas.readShort(dis);
        bytes += 2;
        sequences = new short[seqCount][];
        for (int i = 0; i < seqCount; i++) {
            short rectCount = GameCanvas.readShort(dis);
            bytes += 2;
            sequences[i] = new short[rectCount * 4];
            // Part data is read as one block of rectCount × 4 shorts (2 bytes each), then decoded
            // two bytes at a time with GameCanvas.getShort.
            byte[] raw = new byte[rectCount * 4 * 2];
            dis.readFully(raw, 0, raw.length);
            bytes += raw.length;
            for (int j = 0; j < sequences[i].length; j++) {
                sequences[i][j] = GameCanvas.getShort(raw, j << 1);
            }
        }

        // Keyframes
        short animCount = GameCanvas.readShort(dis);
        bytes += 2;
        keyframeCounts = new byte[animCount];
        keyframes = new byte[animCount][];
        for (int i = 0; i < animCount; i++) {
            short kfCount = GameCanvas.readShort(dis);
            bytes += 2;
            // Counts are kept as bytes, so a count above 127 becomes negative, and drawKeyframe
            // then draws nothing for that animation.
            keyframeCounts[i] = (byte)kfCount;
            keyframes[i] = new byte[kfCount * 2];
            dis.readFully(keyframes[i], 0, kfCount * 2);
            bytes += kfCount * 2;
        }

        return bytes;
    }

    // Draw a frame from image slot idx at (x,y) using transform
    private void drawFrame(int idx, int frame, int x, int y, Graphics g, int transform)
    {
        short h = frameRects[4 * frame + 0];
        short w = frameRects[4 * frame + 1];
        short anchorX = frameRects[4 * frame + 2];
        short anchorY = frameRects[4 * frame + 3];
        // setClip replaces the caller's clip, and the frame's clip is still in place after
        // drawing. For example, with anchor (40,10) and x=100, the image is drawn at 60, and the
        // clip [100, 100+w) shows image columns 40 to 40+w.
        if (transform == 0) {
            g.setClip(x, y, w, h);
            g.clipRect(x, y, w, h);
            g.drawImage(images[idx], x - anchorX, y - anchorY, transform);
        }
        else {
            // Handle flipped image via DirectGraphics
            int imgW = images[idx].getWidth();
            int imgH = images[idx].getHeight();
            directGraphics = DirectUtils.getDirectGraphics(g);
            // When mirrored, the part extends to the left of x (and, for vertical flips, upward
            // from y) rather than to the right, and the anchor is measured from the far edge of
            // the image.
            if (transform == DirectGraphics.FLIP_HORIZONTAL) {
                g.setClip(x - w, y, w, h);
                g.clipRect(x - w, y, w, h);
                directGraphics.drawImage(images[idx], x - (imgW - anchorX), y - anchorY, 0, transform);
            }
            else if (transform == DirectGraphics.FLIP_VERTICAL) {
                g.setClip(x, y - h, w, h);
                g.clipRect(x, y - h, w, h);
                directGraphics.drawImage(images[idx], x - anchorX, y - (imgH - anchorY), 0, transform);
            }
            else {
                g.setClip(x - w, y - h, w, h);
                g.clipRect(x - w, y - h, w, h);
                directGraphics.drawImage(images[idx], x - (imgW - anchorX), y - (imgH - anchorY), 0, transform);
            }
        }
    }

    // Draw a frame using an Image object
    private void drawFrameWithImage(Image img, int frame, int x, int y, Graphics g, int transform)
    {
        // Same placement and clipping as drawFrame, but it takes the image directly instead of
        // looking it up in a slot.
        short h = frameRects[4 * frame + 0];
        short w = frameRects[4 * frame + 1];
        short anchorX = frameRects[4 * frame + 2];
        short anchorY = frameRects[4 * frame + 3];
        if (transform == 0) {
            g.setClip(x, y, w, h);
            g.clipRect(x, y, w, h);
            g.drawImage(img, x - anchorX, y - anchorY, transform);
        }
        else {
            int imgW = img.getWidth();
            int imgH = img.getHeight();
            directGraphics = DirectUtils.getDirectGraphics(g);
            if (transform == DirectGraphics.FLIP_HORIZONTAL) {
                g.setClip(x - w, y, w, h);
                g.clipRect(x - w, y, w, h);
                directGraphics.drawImage(img, x - (imgW - anchorX), y - anchorY, 0, transform);
            }
            else if (transform == DirectGraphics.FLIP_VERTICAL) {
                g.setClip(x, y - h, w, h);
                g.clipRect(x, y - h, w, h);
                directGraphics.drawImage(img, x - anchorX, y - (imgH - anchorY), 0, transform);
            }
            else {
                g.setClip(x - w, y - h, w, h);
                g.clipRect(x - w, y - h, w, h);
                directGraphics.drawImage(img, x - (imgW - anchorX), y - (imgH - anchorY), 0, transform);
            }
        }
    }

    // Drawing sequences
    public final void drawSequence(int imgId, int seq, int posX, int posY, Graphics g)
    {
        // Each part is four shorts: frame index, flip flags, and x, y offsets added to the
        // sequence position.
        int rectCount = sequences[seq].length / 4;
        for (int r = 0; r < rectCount; r++) {
            int partX = sequences[seq][r * 4 + 2];
            int partY = sequences[seq][r * 4 + 3];
            drawFrame(imgId, sequences[seq][r * 4], partX + posX, partY + posY, g, toTransform(sequences[seq][r * 4 + 1]));
        }
    }

    public final void drawSequenceWithImage(Image img, int seq, int posX, int posY, Graphics g)
    {
        int rectCount = sequences[seq].length / 4;
        for (int r = 0; r < rectCount; r++) {
            int partX = sequences[seq][r * 4 + 2];
            int partY = sequences[seq][r * 4 + 3];
            drawFrameWithImage(img, sequences[seq][r * 4], partX + posX, partY + posY, g, toTransform(sequences[seq][r * 4 + 1]));
        }
    }

    // Variant that intersects each frame with the current clip
    public final void drawSequenceClipped(int imgId, int seq, int posX, int posY, Graphics g, boolean doClip)
    {
        // Unlike drawSequence, each part is intersected with the clip the caller had set, so parts
        // outside it are cut off.
        int rectCount = sequences[seq].length / 4;
        for (int r = 0; r < rectCount; r++) {
            int partX = sequences[seq][r * 4 + 2];
            int partY = sequences[seq][r * 4 + 3];
            drawFrameInClip(imgId, sequences[seq][r * 4], partX + posX, partY + posY, g, toTransform(sequences[seq][r * 4 + 1]));
        }
    }

    private void drawFrameInClip(int idx, int frame, int x, int y, Graphics g, int transform)
    {
        short h = frameRects[4 * frame + 0];
        short w = frameRects[4 * frame + 1];
        short anchorX = frameRects[4 * frame + 2];
        short anchorY = frameRects[4 * frame + 3];
        // The caller's clip is saved before setClip replaces it, so it can then be intersected
        // with the part's rectangle.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        if (transform == 0) {
            g.setClip(x, y, w, h);
            g.clipRect(clipX, clipY, clipW, clipH);
            g.drawImage(images[idx], x - anchorX, y - anchorY, transform);
        }
        else {
            int imgW = images[idx].getWidth();
            int imgH = images[idx].getHeight();
            directGraphics = DirectUtils.getDirectGraphics(g);
            if (transform == DirectGraphics.FLIP_HORIZONTAL) {
                g.setClip(x - w, y, w, h);
                g.clipRect(clipX, clipY, clipW, clipH);
                directGraphics.drawImage(images[idx], x - (imgW - anchorX), y - anchorY, 0, transform);
            }
            else if (transform == DirectGraphics.FLIP_VERTICAL) {
                g.setClip(x, y - h, w, h);
                g.clipRect(clipX, clipY, clipW, clipH);
                directGraphics.drawImage(images[idx], x - anchorX, y - (imgH - anchorY), 0, transform);
            }
            else {
                g.setClip(x - w, y - h, w, h);
                g.clipRect(clipX, clipY, clipW, clipH);
                directGraphics.drawImage(images[idx], x - (imgW - anchorX), y - (imgH - anchorY), 0, transform);
            }
        }
    }

    // Helper: convert part flags to transform constant
    private static int toTransform(short flags)
    {
        // Bit 0 means a horizontal flip and bit 1 a vertical flip. Flags 3 map to a 180-degree
        // rotation, which equals both flips together.
        if ((flags & 1) == 1) {
            if ((flags & 2) == 2) {
                return DirectGraphics.ROTATE_180; // flipped both ways
            }
            else {
                return DirectGraphics.FLIP_HORIZONTAL; // flip horizontally
            }

        }
        else if ((flags & 2) == 2) {
            return DirectGraphics.FLIP_VERTICAL; // flip vertically
        }
        else {
            return 0;
        }
    }

    // Keyframe drawing
    public final void drawKeyframe(int imgId, int anim, int kf, int x, int y, Graphics g)
    {
        int count = keyframeCounts[anim];
        // An out-of-range keyframe or a negative stored count draws nothing, instead of reading
        // past the keyframe data.
        if (count < 0 || kf >= count) return;

        int seqIdx = keyframes[anim][kf * 2];
        drawSequence(imgId, seqIdx, x, y, g);
    }

    public final void drawKeyframeWithImage(Image img, int anim, int kf, int x, int y, Graphics g)
    {
        int count = keyframeCounts[anim];
        if (count < 0 || kf >= count) return;

        int seqIdx = keyframes[anim][kf * 2];
        drawSequenceWithImage(img, seqIdx, x, y, g);
    }

    // Keyframe duration
    public final int getFrameDuration(int anim, int kf)
    {
        // Returns the stored tick count minus one, because Actor advances once elapsed reaches
        // this value. For example, a stored 3 keeps the keyframe on screen for 3 ticks.
        return keyframes[anim][kf * 2 + 1] - 1;
    }

    // Keyframe count
    public final int getKeyframeCount(int anim)
    {
        return keyframeCounts[anim];
    }
}
