/*
 * Base class for JUnit game tests. The first setup builds a MicroEmulator phone without a window,
 * using game.jad's properties and an in-memory record store, and stores each platformRequest URL
 * in requests instead of opening it. Each test then gets a new GameMIDlet and MainCanvas and
 * drives them without the real thread: frames calls checkTipTimer and paint on a 208x208
 * off-screen image, as one pass of GameMIDlet.run does. press sends a press and release and then
 * one frame, play starts a new game from the menu, and load switches level through the load scene.
 */
import static org.junit.Assert.assertEquals;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

// MicroEmulator's headless phone, and MainCanvas driven frame by frame as GameMIDlet drives it.
public abstract class GameTest
{
	/**
	 * Raw codes passed to canvas.keyPressed; digit keys are passed as their char values, such as
	 * '0'.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_L = -6, SOFT_R = -7;
	static Vector requests = new Vector();// URLs handed to the phone
	static Common phone;
	static Graphics screen;
	MainCanvas canvas;
	GameWorld world;
	Player player;

	// New game from the menu, opening dialog skipped, tips already shown.
	void play() {
		press(FIRE);
		frames(34);
		press('0');
		world = MainCanvas.world;
		player = world.player;
		// Marks the first 8 tips as already shown so no tip interrupts a test.
		for (int i = 0; i < 8; i++)
			MainCanvas.tipStates[i] = 2;
	}

	// Loads a level as an exit or a teleport does, and plays until the entry wipe is over.
	void load(int level, int x, int y) {
		GameWorld.currentLevel = level;
		player.spawnX = x;
		player.spawnY = y;
		MainCanvas.setScene(MainCanvas.SCENE_LOAD);
		// 33 frames cover loading and the entry wipe; the assertion fails if play has not resumed.
		frames(33);
		assertEquals(MainCanvas.SCENE_PLAY, MainCanvas.currentScene);
	}

	void moveTo(int x, int y) {
		// Sets the level position directly, without collision checks.
		player.wx = x;
		player.wy = y;
	}

	@Before
	public void startGame() throws Exception {
		// Static, so one phone serves every test in the JVM; only requests is emptied per test.
		if (phone == null) {
			phone = new Common(new EmulatorContext() {
				DisplayComponent component = new NoUiDisplayComponent();
				InputMethod input = new J2SEInputMethod();
				DeviceDisplay display = new J2SEDeviceDisplay(this);
				FontManager fonts = new J2SEFontManager();

				public DisplayComponent getDisplayComponent() { return component; }
				public InputMethod getDeviceInputMethod() { return input; }
				public DeviceDisplay getDeviceDisplay() { return display; }
				public FontManager getDeviceFontManager() { return fonts; }
				public InputStream getResourceAsStream(String name) { return getClass().getResourceAsStream(name); }
				public boolean platformRequest(String url) { requests.addElement(url); return false; }
			}) {
				{
					jad.read(new FileInputStream("game.jad"));// 与 --propertiesjad 相同的属性
				}
			};
			// The memory record store keeps saves off the disk and shared between tests.
			phone.initParams(new Vector(Arrays.asList(new String[] { "--rms", "memory" })), new DeviceEntry("Default device", null,
					"org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
			screen = Image.createImage(208, 208).getGraphics();
		}
		requests.removeAllElements();
		// A fresh MIDlet and canvas per test.
		GameMIDlet.midlet = new GameMIDlet();
		canvas = new MainCanvas();
		frames(60);// 标志与资源加载
	}

	// One frame of GameMIDlet's loop.
	void frames(int n) {
		for (int i = 0; i < n; i++) {
			canvas.checkTipTimer();
			// No sleep between frames, so tests run as fast as paint allows.
			canvas.paint(screen);
		}
	}

	void press(int key) {
		// Both events arrive before the frame is painted.
		canvas.keyPressed(key);
		canvas.keyReleased(key);
		frames(1);
	}
}
