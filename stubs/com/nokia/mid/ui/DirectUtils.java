// Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no registry serves: only the
// members that this game calls.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils
{
    public static DirectGraphics getDirectGraphics(final Graphics g)
    {
        return new DirectGraphics()
        {
            // Ignores anchor, always placing top-left, unlike Nokia's drawImage, which honours it;
            // combined manipulation flags draw unturned here.
            public void drawImage(Image img, int x, int y, int anchor, int manipulation)
            {
                int transform = Sprite.TRANS_NONE;
                if (manipulation == FLIP_HORIZONTAL) {
                    transform = Sprite.TRANS_MIRROR;
                }
                else if (manipulation == FLIP_VERTICAL) {
                    transform = Sprite.TRANS_MIRROR_ROT180;
                }
                else if (manipulation == ROTATE_180) {
                    transform = Sprite.TRANS_ROT180;
                }
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, Graphics.TOP | Graphics.LEFT);
            }
        };
    }
}
