import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brabetix.billing.midp.MasUrl;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * The trial check at launch. MicroEmulator's own MIDlet class loader loads GameMain afresh
 * on every launch, as a phone does, and the memory RMS stays the same device's.
 */
public class GameMainTest {
	@Test
	public void trialLaunchesShowTheGameAndALaterLaunchIsRefused() throws Exception {
		Headless.main(new String[] {"--rms", "memory", "GameMain"});
		for (int launch = 1; launch <= MasUrl.MAS_EXPIRATION_LAUNCHES; launch++) {
			if (launch > 1) {
				((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
			}
			MIDlet midlet = MIDletBridge.getCurrentMIDlet();
			assertEquals("GameMain", midlet.getClass().getName());
			Displayable shown = null;
			for (int i = 0; i < 100 && shown == null; i++) {
				Thread.sleep(50);
				shown = Display.getDisplay(midlet).getCurrent();
			}
			assertEquals("GameScreen", shown.getClass().getName());
			Thread thread = (Thread) shown.getClass().getField("gameThread").get(shown);
			assertTrue(thread.isAlive());
			thread.interrupt();
		}

		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		assertNull(MIDletBridge.getCurrentMIDlet());
	}
}
