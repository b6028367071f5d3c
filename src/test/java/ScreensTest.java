/*
 * Checks the screens around play: the start-up logo and resource load, wrapping and picks in the
 * main menu, help pages, about, more games, exit confirmation, and pausing. Results are read from
 * MainCanvas's static scene state and the requests list. One test defines a second MainCanvas in
 * its own class loader, whose resource streams give at most one byte per read, and compares its
 * dialog tables with those of the normally loaded canvas.
 */
import static org.junit.Assert.*;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class ScreensTest extends GameTest
{
	// Picks main menu item `index` from the top.
	void pick(int index) {
		// Counts from the top entry, so the cursor must be there; one frame runs after the pick.
		for (int i = 0; i < index; i++)
			press(DOWN);
		press(FIRE);
		frames(1);
	}

	@Test
	public void startShowsLogoThenLoadsThenMenu() {
		// A new canvas starts on the logo. After 31 frames resource loading begins, and it lasts
		// 20 more frames while images, 100 dialog chapters, 80 level states and the layouts load;
		// one more frame reaches the menu.
		canvas = new MainCanvas();
		assertEquals(MainCanvas.SCENE_LOGO, MainCanvas.currentScene);
		frames(31);
		assertEquals(MainCanvas.SCENE_RESOURCES, MainCanvas.currentScene);
		frames(20);
		assertEquals(MainCanvas.SCENE_RESOURCES, MainCanvas.currentScene);
		assertNotNull(Drawer.images[44]);
		assertEquals(100, canvas.dialogText.length);
		assertEquals(80, MainCanvas.world.levelStates.length);
		assertEquals(0, MapLoader.levelLayouts[0]);
		frames(1);
		assertEquals(MainCanvas.SCENE_MENU, MainCanvas.currentScene);
	}

	// A phone's resource stream may hand a file over a few bytes a read; every dialog line still loads whole.
	@Test
	public void dialogLoadsWholeFromAStreamThatGivesOneByteARead() throws Exception {
		// Only MainCanvas is defined from its class file, so that copy's static fields and
		// resource lookups belong to this loader; every other class comes from the parent.
		ClassLoader loader = new ClassLoader(getClass().getClassLoader()) {
			protected Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
				if (!name.equals("MainCanvas"))
					return super.loadClass(name, resolve);
				try {
					byte[] code = Files.readAllBytes(Paths.get("target/classes/MainCanvas.class"));
					return defineClass(name, code, 0, code.length);
				} catch (IOException e) {
					throw new ClassNotFoundException(name, e);
				}
			}

			public InputStream getResourceAsStream(String name) {
				return new FilterInputStream(super.getResourceAsStream(name)) {
					public int read(byte b[], int off, int len) throws IOException {
						// Capping len at 1 makes each bulk read return a single byte.
						return super.read(b, off, Math.min(len, 1));
					}
				};
			}
		};
		Class phoneClass = loader.loadClass("MainCanvas");
		Object phoneCanvas = phoneClass.getConstructor().newInstance();
		phoneClass.getMethod("readDialog").invoke(phoneCanvas);
		// getDeclaredField with setAccessible reads the two tables whatever their access.
		Field text = phoneClass.getDeclaredField("dialogText"), speakers = phoneClass.getDeclaredField("dialogSpeakers");
		text.setAccessible(true);
		speakers.setAccessible(true);
		assertArrayEquals(canvas.dialogText, (String[][]) text.get(phoneCanvas));
		assertArrayEquals(canvas.dialogSpeakers, (byte[][]) speakers.get(phoneCanvas));
	}

	@Test
	public void menuWrapsAndPicks() {
		// From the top, each up key wraps the cursor to index 5, and each down key wraps it back
		// to 0.
		int[] up = { UP, '2', '4' }, down = { DOWN, '6', '8' };
		for (int i = 0; i < 3; i++) {
			press(up[i]);
			assertEquals(5, MainCanvas.menuIndex);
			press(down[i]);
			assertEquals(0, MainCanvas.menuIndex);
		}
		// '5', FIRE and SOFT_L all pick; three downs from the top reach help.
		int[] picks = { '5', FIRE, SOFT_L };
		for (int i = 0; i < 3; i++) {
			press(DOWN);
			press(DOWN);
			press(DOWN);
			press(picks[i]);
			assertEquals(MainCanvas.SCENE_HELP, MainCanvas.currentScene);
			press(SOFT_R);
			assertEquals(MainCanvas.SCENE_MENU, MainCanvas.currentScene);
		}
	}

	@Test
	public void helpPagesWrapAndSoftKeyGoesBack() {
		pick(3);
		int[] keys = { RIGHT, RIGHT, '6', LEFT, '4', '4' };
		// Help has two pages, held in sceneTicks; right and '6' step forward, left and '4' step
		// back, wrapping between 0 and 1.
		int[] pages = { 1, 0, 1, 0, 1, 0 };
		for (int i = 0; i < keys.length; i++) {
			press(keys[i]);
			assertEquals(pages[i], MainCanvas.sceneTicks);
		}
		press(SOFT_L);
		assertEquals(MainCanvas.SCENE_MENU, MainCanvas.currentScene);
	}

	@Test
	public void aboutGoesBack() {
		pick(4);
		assertEquals(MainCanvas.SCENE_ABOUT, MainCanvas.currentScene);
		press(SOFT_R);
		assertEquals(MainCanvas.SCENE_MENU, MainCanvas.currentScene);
	}

	@Test
	public void moreGamesOpensItsPageAndQuits() {
		pick(2);
		press(SOFT_R);
		assertEquals(MainCanvas.SCENE_MENU, MainCanvas.currentScene);
		pick(2);
		// The left soft key requests the more-games page and stops the MIDlet.
		press(SOFT_L);
		assertEquals("http://localhost:8080/more.html", requests.elementAt(0));
		assertFalse(GameMIDlet.running);
	}

	@Test
	public void exitGoesBackOrQuits() {
		// Left soft, fire and '5' each cancel the exit; only the right soft key goes on to the
		// confirmation.
		int[] back = { SOFT_L, FIRE, '5' };
		for (int i = 0; i < 3; i++) {
			pick(5);
			press(back[i]);
			assertEquals(MainCanvas.SCENE_MENU, MainCanvas.currentScene);
		}
		pick(5);
		press(SOFT_R);
		assertEquals(MainCanvas.SCENE_EXIT_CONFIRM, MainCanvas.currentScene);
		// In exit mode -1 the right soft key quits without a request; fire then sends the exit
		// page request.
		GameMIDlet.setExitMode(-1);
		GameMIDlet.running = true;
		press(SOFT_R);
		assertFalse(GameMIDlet.running);
		assertEquals(0, requests.size());
		press(FIRE);
		assertEquals("http://localhost:8080/exit.html", requests.elementAt(0));
	}

	@Test
	public void hidingPausesAndAnyKeyResumesWhereItWas() {
		canvas = new MainCanvas();
		// Forty frames put the canvas in resource loading. Once paused it stays paused, and a key
		// returns it to that scene with sceneTicks at 10.
		frames(40);
		GameMIDlet.canvas = canvas;
		GameMIDlet.midlet.pauseApp();
		frames(50);
		assertEquals(MainCanvas.SCENE_PAUSED, MainCanvas.currentScene);
		press('1');
		assertEquals(MainCanvas.SCENE_RESOURCES, MainCanvas.currentScene);
		assertEquals(10, MainCanvas.sceneTicks);
		MainCanvas.currentScene = MainCanvas.SCENE_DIALOG;// 对话中不暂停
		canvas.hideNotify();
		assertEquals(MainCanvas.SCENE_DIALOG, MainCanvas.currentScene);
	}
}
