/*
 * Drives the in-game soft-key menu with simulated key presses and checks the results through
 * MainCanvas's static scene state and the shared player and world. It covers which screen each
 * menu entry reaches, and how status, equipment, shop, teleport and save/continue actions change
 * money, stats, bag counts and level states. Each test calls play first. The menu helper then
 * records MainCanvas.battle, so later assertions can read its message, task text and scroll flags.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class MenuTest extends GameTest
{
	/**
	 * Filled in by menu after each pick; it stays null in a test until menu has run once.
	 */
	BattleScene battle;

	/**
	 * Opens the menu with the left soft key, steps down item times from the top entry and
	 * confirms, so item 0 reaches play and item 4 the main menu, as the scene table in the first
	 * test shows.
	 */
	void menu(int item) {
		press(SOFT_L);
		for (int i = 0; i < item; i++)
			press(DOWN);
		press(FIRE);
		battle = MainCanvas.battle;
	}

	@Test
	public void theInGameMenuLeadsToEachScreenAndRightSoftBackToPlay() {
		play();
		press(SOFT_L);
		assertEquals(MainCanvas.SCENE_GAME_MENU, MainCanvas.currentScene);
		press(SOFT_R);
		assertEquals(MainCanvas.SCENE_PLAY, MainCanvas.currentScene);
		byte scenes[] = { MainCanvas.SCENE_PLAY, MainCanvas.SCENE_STATUS, MainCanvas.SCENE_SHOP,
				MainCanvas.SCENE_HELP, MainCanvas.SCENE_MENU };
		// Only the first four entries lead back to play on the right soft key; the fifth leaves
		// for the main menu, so it is not backed out of.
		for (int i = 0; i < 5; i++) {
			menu(i);
			assertEquals(scenes[i], MainCanvas.currentScene);
			if (i < 4) {
				press(SOFT_R);
				assertEquals(MainCanvas.SCENE_PLAY, MainCanvas.currentScene);
			}
		}
	}

	@Test
	public void statusItemsAreViewedDrunkSoldDroppedAndTasksScrolledOrGivenUp() {
		play();
		menu(1);
		press(LEFT);
		press(LEFT);
		press(LEFT);// 物品
		// Holds the live bag row, so the counts checked at the end reflect the drink, the sale and
		// the cancelled drop.
		int bag[] = BattleScene.bagItems[0];
		press(FIRE);
		press(FIRE);
		assertEquals(BattleScene.itemTexts[0], battle.message);
		player.hp = 10;
		press(FIRE);
		press(DOWN);
		press(FIRE);
		// Drinking at 10 hp lands on 60, a 50 point heal, the same amount the '*' key gives during
		// play.
		assertEquals(60, player.hp);
		press(FIRE);
		press(DOWN);
		press(DOWN);
		press(FIRE);// 分解
		assertEquals(25, player.money);
		press(FIRE);
		press(UP);
		press(UP);
		press(FIRE);// 丢弃
		press(FIRE);
		press(UP);
		press(FIRE);// 取消
		// The drop was cancelled, so neither the count nor the money from the breakdown changes.
		assertEquals(7, bag[0]);
		assertEquals(25, player.money);
		press(RIGHT);// 任务
		press(FIRE);
		press(DOWN);
		press(FIRE);
		assertEquals(2, world.levelStates[0]);
		assertEquals("清除第1关的敌人", battle.task());
		press(FIRE);
		press(FIRE);
		frames(60);
		press(FIRE);
		assertEquals(MainCanvas.SCENE_STATUS, MainCanvas.currentScene);
		frames(30);
		assertFalse(battle.scrolling);
		press(FIRE);
		assertEquals(99, MainCanvas.dialogChapter);
		press('0');
		assertEquals(MainCanvas.SCENE_STATUS, MainCanvas.currentScene);
		assertFalse(battle.scrollShown);
		press(SOFT_R);
		assertEquals(MainCanvas.SCENE_PLAY, MainCanvas.currentScene);
	}

	@Test
	public void equipmentCostsTwoHundredALevelAndIsRefusedWithoutTheMoney() {
		play();
		// 250 pays for one 200 purchase and leaves 50, too little for a second, so the defence buy
		// is refused.
		player.money = 250;
		int attack = player.attack, defence = player.defence;
		menu(1);
		press(RIGHT);// 装备
		press(FIRE);
		assertEquals(attack + 5, player.attack);
		assertEquals(50, player.money);
		press(DOWN);
		press(FIRE);
		assertEquals(defence, player.defence);
		assertEquals(50, player.money);
		assertEquals("金钱不足", battle.message);
	}

	@Test
	public void theShopSellsBothPotionsAndRefusesWithoutTheMoney() {
		play();
		// Only the first slot rises, to 11, while the second stays at 10 and money falls by 50, so
		// the second buy is the one refused.
		player.money = 100;
		menu(2);
		press(FIRE);
		press(DOWN);
		press(FIRE);
		assertEquals(11, BattleScene.bagItems[0][0]);
		assertEquals(10, BattleScene.bagItems[0][1]);
		assertEquals(50, player.money);
		assertEquals("金钱不足", battle.message);
		press(SOFT_R);
		assertEquals(MainCanvas.SCENE_PLAY, MainCanvas.currentScene);
	}

	@Test
	public void teleportsSkipNoLockedStoneAndTheLastStartsTheFinalStage() {
		play();
		// The loaded position puts the player where the fire key opens the teleport list.
		load(10, 24, 224);
		MainCanvas.selectedTeleport = 0;
		press(FIRE);
		assertEquals(MainCanvas.SCENE_TELEPORT, MainCanvas.currentScene);
		MainCanvas.teleportUnlocked[2] = true;
		// Stone 1 is still locked while stone 2 is open, and down does not move the selection, so
		// it never jumps over a locked stone.
		press(DOWN);
		assertEquals(0, MainCanvas.selectedTeleport);
		MainCanvas.teleportUnlocked[1] = MainCanvas.teleportUnlocked[3] = MainCanvas.teleportUnlocked[4] = true;
		for (int i = 0; i < 5; i++)
			press(DOWN);
		assertEquals(4, MainCanvas.selectedTeleport);
		// nextLevel is forced to 20 before the last stone is chosen; the jump still lands in level
		// 49 with finalStage set, at x 0 and y 240.
		world.nextLevel = 20;
		press(FIRE);
		frames(33);
		assertEquals(49, GameWorld.currentLevel);
		assertTrue(world.finalStage);
		assertEquals(0, player.wx);
		assertEquals(240, player.wy);
	}

	@Test
	public void continueWithoutASaveStartsANewGameAndWithOneRestoresItWhole() throws Exception {
		try {
			// Removes any earlier save so the first continue has nothing to restore;
			// deleteRecordStore throws when no store exists, and that is ignored.
			RecordStore.deleteRecordStore("save0");
		} catch (Exception e) {
		}
		// Down moves the main menu cursor to continue; with no save, play still starts at level 0.
		press(DOWN);
		play();
		assertEquals(0, GameWorld.currentLevel);
		load(10, 40, 200);
		player.money = 777;
		player.attack = 21;
		player.hp = 33;
		world.setState(0, 1);
		world.levelStates[10] = 1;// 回来时没有敌人
		world.elapsed = 1000;
		BattleScene.bagItems[0][1] = 4;
		menu(1);
		// Left from the status screen's first tab reaches the save tab; saved turns true only
		// after fire is pressed there.
		press(LEFT);// 存档
		assertFalse(battle.saved);
		press(FIRE);
		assertTrue(battle.saved);
		press(SOFT_R);
		// From the main menu, down then fire picks continue, which reloads the save after the load
		// frames.
		menu(4);
		press(DOWN);
		press(FIRE);
		frames(34);
		assertEquals(MainCanvas.SCENE_PLAY, MainCanvas.currentScene);
		assertEquals(2, MainCanvas.tipStates[5]);// 提示不再显示
		assertEquals(10, GameWorld.currentLevel);
		assertEquals(40, player.wx);
		assertEquals(777, player.money);
		assertEquals(21, player.attack);
		assertEquals(33, player.hp);
		assertEquals(1, world.levelStates[0]);
		// A nextLevel of 1 follows from level 0 being in state 1. Elapsed only has to exceed 1000
		// because the clock keeps running after the load.
		assertEquals(1, world.nextLevel);
		assertTrue(world.elapsed > 1000);
		assertEquals(4, BattleScene.bagItems[0][1]);
		assertTrue(MainCanvas.teleportUnlocked[0]);
	}
}
