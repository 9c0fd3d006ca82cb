import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMain in headless MicroEmulator on a fresh device, as the emulator starts it, then
 * stops the game thread and steps its frames from the test: the same body as GameScreen.run.
 */
public class GameHarness {
	public final MIDlet midlet;
	public final GameScreen screen;
	private final Image image;
	private final Graphics graphics;

	public GameHarness() throws Exception {
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameMain"});
		midlet = MIDletBridge.getCurrentMIDlet();
		Displayable shown = null;
		for (int i = 0; i < 500 && shown == null; i++) {
			Thread.sleep(10);
			shown = Display.getDisplay(midlet).getCurrent();
		}
		screen = (GameScreen) shown;
		// serviceRepaints swallows an interrupt, so it is sent until the thread ends.
		while (screen.gameThread.isAlive()) {
			screen.gameThread.interrupt();
			screen.gameThread.join(20);
		}
		Thread.sleep(100);
		image = Image.createImage(128, 128);
		graphics = image.getGraphics();
	}

	public void frames(int count) {
		for (int i = 0; i < count; i++) {
			screen.updateKeys();
			screen.updateState();
			screen.paint(graphics);
		}
	}

	/** What the last frame painted. */
	public int[] pixels() {
		int[] pixels = new int[128 * 128];
		image.getRGB(pixels, 0, 128, 0, 0, 128, 128);
		return pixels;
	}

	/** Holds a key for the given frames, then releases it for one. */
	public void hold(int keyCode, int count) {
		screen.keyPressed(keyCode);
		frames(count);
		screen.keyReleased(keyCode);
		frames(1);
	}

	public void press(int keyCode) {
		hold(keyCode, 1);
	}

	/** From the logo to the main menu: left soft on the title, right soft on the story. */
	public void toMenu() {
		frames(11);
		press(-6);
		press(-7);
		frames(3);
	}

	/** Chooses the highlighted menu item (the first left soft after a reset is consumed). */
	public void choose() {
		press(-6);
		press(-6);
	}

	/** New game or continue up to play (phase 1, scriptStage 2), skipping the controls screen. */
	public void startPlay() {
		choose();
		frames(2);
		press(-7);
		frames(16);
	}

	/** Tears the level down the game's way and starts level index from its files. */
	public void restartAt(int index) {
		screen.levelIndex = index;
		screen.nextAction = 0;
		screen.phase = 6;
		frames(16);
	}

	public void playLevel(int index) {
		toMenu();
		startPlay();
		if (index > 0) {
			restartAt(index);
		}
	}

	/** Puts a creature on a tile, its box at the bottom of the tile as the level files place it. */
	public static void place(Sprite sprite, int x, int y) {
		sprite.posX = x * 16;
		sprite.posY = y * 16 + 16;
	}
}
