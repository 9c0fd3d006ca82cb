/*
 * Entry MIDlet: on its first start it runs a launch billing check and ends the app if that fails,
 * then shows the 128×128 game canvas and starts its thread; later starts show the current screen
 * again.
 */
import com.sincetimes.billing.midp.TrialOnLaunches;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMain extends MIDlet {
  /**
   * Static and set only after a passed check, so later startApp calls skip the billing check.
   */
  private static boolean isMasTrialStarted = false;

  private GameScreen canvas = new GameScreen(this,128,128);

  protected void startApp() throws MIDletStateChangeException {
    if (!isMasTrialStarted) {
      if (!TrialOnLaunches.checkOnLaunchesBilling(this)) {
        notifyDestroyed();
        return;
      }
      isMasTrialStarted = true;
    }

    resumeGame();
  }

  public final void destroyApp(boolean unconditional) {
    Display.getDisplay(this).setCurrent(null);
  }

  public final void exitGame() {
    this.canvas = null;
    destroyApp(false);
    notifyDestroyed();
  }

  public final void pauseApp() {	
  }

  public final void resumeGame()
    throws MIDletStateChangeException
    {
      Displayable current = Display.getDisplay(this).getCurrent();
      
      // No current screen means the canvas has not been shown yet, so its thread is started here
      // only once.
      if (current == null) {
        Display.getDisplay(this).setCurrent(this.canvas);
        this.canvas.startThread();
      } else {
        
        Display.getDisplay(this).setCurrent(current);
      }
    }
  
}
