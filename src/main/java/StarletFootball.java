/*
 * MIDlet entry point that creates the Engine canvas on the first startApp, shows it and runs it on
 * its own thread; later calls after a pause reuse it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class StarletFootball extends MIDlet
{
	static Engine gameCanvas;
	static StarletFootball instance;

	public StarletFootball()
	{
		instance = this;
	}

	public final void startApp()
	{
		if (gameCanvas == null)
		{
			gameCanvas = new Engine();
			Display.getDisplay(this).setCurrent(gameCanvas);
			new Thread(gameCanvas).start();
		}
	}

	public final void pauseApp()
	{
		notifyPaused();
	}

	public final void destroyApp(boolean unconditional)
	{
		Display.getDisplay(this).setCurrent(null);
		notifyDestroyed();
		gameCanvas = null;
	}
}
