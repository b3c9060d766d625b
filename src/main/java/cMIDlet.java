/*
 * MIDlet entry point. On the first startApp it creates the GameCanvas, shows it and runs it on its
 * own thread.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class cMIDlet extends MIDlet
{
    public static cMIDlet  instance = null; // application instance
    public static GameCanvas  canvas = null; // canvas instance
    public static Display  display = null; // app display

    public cMIDlet()
    {
        instance = this;
    }

    public final void startApp()
    {
        if (display == null) {
            display = Display.getDisplay(this);
        }
        // Later startApp calls, such as after a pause, reuse the existing canvas instead of
        // starting a second canvas and thread.
        if (canvas == null) {
            canvas = new GameCanvas();
            display.setCurrent(canvas);
            new Thread(canvas).start();
        }
    }

    public final void pauseApp()
    {
    }

    public final void destroyApp(boolean unconditional)
    {
    }


}
