/*
 * Plays the game through key presses and frame steps, checking movement, fights, skills, enemy
 * attacks, tips, talks, stories, exits, death and the ending against the shared world, player and
 * MainCanvas state. Rows of world.events are read by index: 0 is the kind (0 enemy, 1 exit, 2
 * talk, -1 beaten), 1 and 2 the position, and 6 the enemy's hp. MapLoader.levelEvents stores six
 * shorts per event. Slot 3 holds an exit's target level or a talk's dialog chapter, and slots 4
 * and 5 an exit's spawn point.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class PlayTest extends GameTest
{
	// The first live event of a kind.
	short[] event(int kind) {
		for (int i = 0; i < world.events.length; i++)
			if (world.events[i][0] == kind)
				return world.events[i];
		return null;
	}

	// Beaten enemies are kind -1.
	void beatEnemiesBut(short keep[]) {
		// Rows are matched by reference, so keep must come from world.events; passing null marks
		// every enemy beaten.
		for (int i = 0; i < world.events.length; i++)
			if (world.events[i][0] == 0 && world.events[i] != keep)
				world.events[i][0] = -1;
	}

	@Test
	public void newGameLoadsLevelZeroAndPlaysItsOpeningDialogOnce() {
		press(FIRE);
		frames(1);
		assertEquals(MainCanvas.SCENE_LOAD, MainCanvas.currentScene);
		frames(21);
		assertEquals(MainCanvas.SCENE_ENTRY_WIPE, MainCanvas.currentScene);
		frames(12);
		assertEquals(MainCanvas.SCENE_DIALOG, MainCanvas.currentScene);
		assertEquals(0, MainCanvas.dialogChapter);
		world = MainCanvas.world;
		assertEquals(0, GameWorld.currentLevel);
		assertEquals(96, world.player.wx);
		assertEquals(100, world.player.hp);
		assertTrue(world.levelReady && world.player.spawned);
		press('0');
		frames(10);
		assertEquals(MainCanvas.SCENE_PLAY, MainCanvas.currentScene);
		assertEquals(0, world.entryOffset);
	}

	@Test
	public void heldKeysMoveWallsBlockAndTheViewFollows() {
		play();
		canvas.keyPressed(DOWN);
		frames(5);
		canvas.keyReleased(DOWN);
		// Five frames of held DOWN move 15 pixels from the start row 24, three pixels a frame.
		assertEquals(24 + 15, player.wy);
		moveTo(60, 70);// 第 12 行是墙
		canvas.keyPressed('8');
		frames(5);
		canvas.keyReleased('8');
		// Key '8' moves down like DOWN; from 70 it would reach 85 in five frames, but the wall row
		// holds it at 79.
		assertEquals(79, player.wy);
		moveTo(0, 150);
		canvas.keyPressed(LEFT);
		frames(1);
		canvas.keyReleased(LEFT);
		// At x 0 the left key cannot move the player past the map's left edge.
		assertEquals(0, player.wx);
		frames(1);
		// The view catches up a frame later and puts its top at the player's y plus 8, less 104:
		// 150 + 8 - 104 = 54.
		assertEquals(150 + 8 - 104, world.map.top);
		moveTo(100, 290);
		frames(1);
		// Near the bottom the top stops at 112 (320 - 208) instead of following the player
		// further.
		assertEquals(320 - 208, world.map.top);
	}

	@Test
	public void fightingGivesExpMoneyLevelsAndClearsTheLevel() {
		play();
		int attack = player.attack;
		// Each of the two enemies loses 20 - attack to one hit, and key '5' then finishes it to
		// kind -1.
		for (int i = 0; i < 2; i++) {
			short e[] = event(0);
			moveTo(e[1], e[2] - 20);
			press(FIRE);
			assertEquals(20 - attack, e[6]);
			frames(6);
			press('5');
			assertEquals(-1, e[0]);
			frames(6);
		}
		// After two kills: 60 money, level 2 with 10 exp left over, attack up by 2, and level 0 in
		// state 1, which sends nextLevel to 1.
		assertEquals(60, player.money);
		assertEquals(2, player.level);
		assertEquals(10, player.exp);
		assertEquals(attack + 2, player.attack);
		assertEquals(1, world.levelStates[0]);
		assertEquals(1, world.nextLevel);
		load(0, 96, 24);
		// A reload of the cleared level brings back no enemy.
		assertNull(event(0));
	}

	@Test
	public void skillsCostMpAndPotionsComeFromTheBag() {
		play();
		short e[] = event(0);
		beatEnemiesBut(e);
		moveTo(e[1] + 50, e[2]);
		player.mp = 19;
		press('3');
		// With 19 MP key '3' does nothing and state stays 0, because that skill needs 20.
		assertEquals(0, player.state);
		press('1');// 10 MP，范围 40
		assertEquals(9, player.mp);
		// The enemy is 50 pixels away, beyond skill 1's reach of 40, so its hp stays 20 although
		// the 10 MP is spent.
		assertEquals(20, e[6]);
		frames(6);
		player.mp = 20;
		press('3');// 20 MP，范围 56，4 倍攻击
		assertEquals(0, player.mp);
		// At 50 pixels the enemy is inside skill 3's reach of 56, and four times attack finishes
		// it.
		assertEquals(-1, e[0]);
		frames(6);
		player.hp = 10;
		BattleScene.bagItems[0][0] = 1;
		// Two presses of '*' drink the one potion in slot 0: hp 10 to 60 and the slot emptied.
		// Then '#' takes one from slot 1 and gives 30 MP.
		press('*');
		press('*');
		assertEquals(60, player.hp);
		assertEquals(0, BattleScene.bagItems[0][0]);
		assertEquals(44, BattleScene.effectId);
		press('#');
		assertEquals(30, player.mp);
		assertEquals(9, BattleScene.bagItems[0][1]);
	}

	@Test
	public void enemiesComeAtThePlayerHurtItAndShakeTheScreen() {
		play();
		short e[] = event(0);
		moveTo(e[1] + 40, e[2]);
		int x = e[1];
		frames(2);
		// At 40 pixels the enemy closes in by one pixel over two frames.
		assertEquals(x + 1, e[1]);
		moveTo(e[1] + 10, e[2]);
		frames(1);
		// A touch costs 4 minus defence in hp, leaves the player in state 13 and starts a screen
		// shake.
		assertEquals(100 - (4 - player.defence), player.hp);
		assertEquals(13, player.state);
		assertTrue(world.shake > 0);
		frames(10);
		assertEquals(100 - (4 - player.defence), player.hp);// 受伤后短暂无敌
		frames(10);
		// Once the short immunity ends, a second hit lands inside the next 10 frames.
		assertEquals(100 - 2 * (4 - player.defence), player.hp);
		frames(12);
		// By now the shake is over and Layout's horizontal offset is back at zero.
		assertEquals(0, Layout.offsetX);
	}

	@Test
	public void tipsOpenInTurnAndCloseOnlyOnTheirOwnKeys() {
		play();
		// Resetting tips 0 and 4 lets both pop up again; state 11 with a 30 frame timer holds the
		// first back for a while.
		MainCanvas.tipStates[0] = MainCanvas.tipStates[4] = 0;
		player.state = 11;
		player.timer = 30;
		frames(25);
		assertEquals(MainCanvas.SCENE_PLAY, MainCanvas.currentScene);// 攻击中不弹出
		frames(30);
		assertEquals(MainCanvas.SCENE_TIP, MainCanvas.currentScene);
		// Neither fire nor right closes the tip; key '4' does.
		press(FIRE);
		press(RIGHT);
		assertEquals(MainCanvas.SCENE_TIP, MainCanvas.currentScene);
		press('4');
		assertEquals(MainCanvas.SCENE_PLAY, MainCanvas.currentScene);
		// No tip opens while a cutscene runs.
		world.inCutscene = true;
		frames(30);
		assertEquals(MainCanvas.SCENE_PLAY, MainCanvas.currentScene);
		world.inCutscene = false;
		frames(20);
		// The next tip closes on '5', and its state turns to 2, the value the continue test also
		// checks for a tip that is done.
		press('5');
		assertEquals(MainCanvas.SCENE_PLAY, MainCanvas.currentScene);
		assertEquals(2, MainCanvas.tipStates[4]);
	}

	@Test
	public void talksOpenTheirChapterAndLocksLastUntilChapterFourOrEight() {
		play();
		load(1, 96, 24);
		short e[] = event(2);
		moveTo(e[1], e[2]);
		frames(2);
		// Reaching a talk locks control and starts a cutscene before the dialog screen opens.
		assertTrue(player.controlLocked && world.inCutscene);
		frames(20);
		assertEquals(MainCanvas.SCENE_DIALOG, MainCanvas.currentScene);
		assertEquals(4, MainCanvas.dialogChapter);
		press(DOWN);
		frames(4);
		press('8');
		// After DOWN and '8' the dialog is on its second line; '0' then closes it and gives
		// control back.
		assertEquals(1, MainCanvas.dialogLine);
		press('0');
		assertFalse(player.controlLocked);
		assertEquals(MainCanvas.SCENE_PLAY, MainCanvas.currentScene);
		load(2, 96, 24);
		e = event(2);
		moveTo(e[1], e[2] - 10);
		frames(2);
		// Near level 2's talk the map stops following, so the top stays at 0 after the player
		// moves away. Once the dialog closes, it moves to 64 (272 - 208).
		assertTrue(world.map.followLocked);
		moveTo(0, 200);
		frames(30);
		assertEquals(8, MainCanvas.dialogChapter);
		assertEquals(0, world.map.top);// 镜头停在对话处
		press('0');
		frames(1);
		assertEquals(272 - 208, world.map.top);
	}

	@Test
	public void storyFadesThenPlayResumesAndStoryOneGivesMoney() {
		play();
		load(1, 96, 24);
		// Stepping onto this tile of level 1 opens story 1 and sets money to 1000 at once; play
		// resumes after 81 frames.
		moveTo(96, 54);
		frames(2);
		assertEquals(MainCanvas.SCENE_STORY, MainCanvas.currentScene);
		assertEquals(1, MainCanvas.storyIndex);
		assertEquals(1000, player.money);
		frames(81);
		assertEquals(MainCanvas.SCENE_PLAY, MainCanvas.currentScene);
	}

	@Test
	public void eventsFireOnceAVisit() {
		play();
		// The story fires on the first visit, not again after leaving the tile and coming back,
		// and fires again once the level is reloaded.
		moveTo(96, 60);
		frames(2);
		assertEquals(MainCanvas.SCENE_STORY, MainCanvas.currentScene);
		frames(81);
		moveTo(96, 24);
		frames(2);
		moveTo(96, 60);
		frames(2);
		assertEquals(MainCanvas.SCENE_PLAY, MainCanvas.currentScene);
		load(0, 96, 24);
		moveTo(96, 60);
		frames(2);
		assertEquals(MainCanvas.SCENE_STORY, MainCanvas.currentScene);
	}

	@Test
	public void exitsLoadTheirTargetAtItsSpawnAndUnlockTeleports() {
		play();
		short e[] = event(1);
		moveTo(e[1], e[2]);
		frames(2);
		// An exit runs the exit wipe, then 33 load frames, and puts the player at the target's
		// spawn row 24.
		assertTrue(player.inTransition);
		assertEquals(MainCanvas.SCENE_EXIT_WIPE, MainCanvas.currentScene);
		frames(12);
		assertFalse(player.inTransition);
		assertEquals(MainCanvas.SCENE_LOAD, MainCanvas.currentScene);
		frames(33);
		assertEquals(1, GameWorld.currentLevel);
		assertEquals(24, player.wy);
		// Teleport 1 stays locked until level 11 has been loaded.
		assertFalse(MainCanvas.teleportUnlocked[1]);
		load(11, 96, 24);
		assertTrue(MainCanvas.teleportUnlocked[1]);
		load(21, 96, 24);
		// Level 21 is put in state 1, and after its exit back to 20 it reads 0 again, matching
		// leaveLevel in the nextLevel test.
		world.levelStates[21] = 1;
		e = event(1);// 回到 20
		moveTo(e[1], e[2]);
		frames(14);
		assertEquals(0, world.levelStates[21]);
		assertEquals(20, GameWorld.currentLevel);
	}

	@Test
	public void deathOffersToContinueOrGoToTheMenu() {
		play();
		// With hp at 0, the exit wipe appears after 16 frames and the continue screen follows;
		// fire refills hp to 100 and MP to 50.
		player.hp = 0;
		player.mp = 0;
		frames(16);
		assertEquals(MainCanvas.SCENE_EXIT_WIPE, MainCanvas.currentScene);
		frames(12);
		assertEquals(MainCanvas.SCENE_CONTINUE, MainCanvas.currentScene);
		press(FIRE);
		assertEquals(100, player.hp);
		assertEquals(50, player.mp);
		frames(33);
		assertEquals(MainCanvas.SCENE_PLAY, MainCanvas.currentScene);
		// Negative hp counts as death as well; down then fire picks the main menu instead of
		// continuing.
		player.hp = -5;
		frames(28);
		press(DOWN);
		press(FIRE);
		assertEquals(MainCanvas.SCENE_MENU, MainCanvas.currentScene);
	}

	@Test
	public void theLastExitAndTheFinalStageBothEndInTheCredits() {
		play();
		load(69, 96, 24);
		short e[] = world.events[1];// 前往 79
		moveTo(e[1], e[2]);
		// The exit toward 79 ends in credits, and after 101 frames the main menu returns.
		frames(14);
		assertEquals(MainCanvas.SCENE_CREDITS, MainCanvas.currentScene);
		frames(101);
		assertEquals(MainCanvas.SCENE_MENU, MainCanvas.currentScene);
		play();
		load(49, 0, 240);
		world.finalStage = true;
		// With finalStage set and every enemy beaten, one frame ends the game with targetLevel -1,
		// and the wipe leads to credits.
		beatEnemiesBut(null);
		frames(1);
		assertTrue(world.ended);
		assertEquals(-1, world.targetLevel);
		frames(12);
		assertEquals(MainCanvas.SCENE_CREDITS, MainCanvas.currentScene);
	}

	@Test
	public void nextLevelIsTheFirstOpenLevelWithAMap() {
		play();
		// With levels 0 to 20 in state 2, nextLevel is 21. Once 21 is in state 1 as well, the next
		// level with a map is 35, and leaving 21 reopens it.
		for (int i = 0; i < 21; i++)
			world.setState(i, 2);
		assertEquals(21, world.nextLevel);
		world.setState(21, 1);
		assertEquals(35, world.nextLevel);
		GameWorld.currentLevel = 21;
		world.leaveLevel(true);
		assertEquals(21, world.nextLevel);
	}

	@Test
	public void everyMappedLevelLoadsWithExitsIntoOpenGroundAndTalksWithLines() {
		play();
		for (int level = 0; level < 80; level++) {
			if (MapLoader.levelLayouts[level] < 0)
				continue;
			short e[] = MapLoader.levelEvents[level];
			// For each exit not aimed at 79, the target's layout is loaded and its spawn point
			// must be open ground; each talk's chapter must hold lines.
			for (int i = 0; i < e.length; i += 6) {
				if (e[i] == 1 && e[i + 3] != 79) {
					world.map.load(MapLoader.layouts[MapLoader.levelLayouts[e[i + 3]]]);
					assertFalse(world.map.blocked(e[i + 4], e[i + 5]));
				}
				if (e[i] == 2)
					assertTrue(canvas.dialogText[e[i + 3]].length > 0);
			}
		}
		// Level 49 keeps the requested x of 0 when loaded directly.
		load(49, 0, 240);
		assertEquals(0, player.wx);
	}
}
