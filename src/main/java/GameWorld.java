/*
 * Holds one level's state and advances it a frame at a time. loadStep builds the map and a 7-slot
 * copy of each 6-value event; update moves the player from held keys, walks enemies toward the
 * player and arms touched exits, dialogs and story events; draw queues the map, events, player and
 * HUD. Event arrays are shared by reference, so hit, fire and pendingEvent change the same
 * entries: type 0 is a live enemy whose slot 6 holds its hp, and -1 marks a removed one. setState
 * keeps nextLevel on the first unfinished level that has a layout.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

// 世界：关卡、事件与游戏进行
public class GameWorld
{
	public static int currentLevel = 0;// 当前关卡
	public int firstLevel = 0;
	public int targetLevel;// 出口转场目标，79/-1 为通关
	/**
	 * Recomputed by setState; -1 when no level is left.
	 */
	public int nextLevel;// 第一个未完成的关卡
	/**
	 * Sized by MapLoader.finishLoading, one byte per level.
	 */
	public byte levelStates[];// 0 未完成 1 已清除 2 已放弃
	public boolean levelReady, finalStage, ended, eventRunning, newGame, inCutscene;
	/**
	 * Counts updateScene calls; enemies step only on even counts.
	 */
	public int elapsed;// 游戏帧数
	/**
	 * Reward scale: at 150 an enemy value of 10 pays 15.
	 */
	public int baseRate = 100;// 金钱经验百分比
	/**
	 * Negative values slide the player's drawn y back toward 0 by 2 px a frame.
	 */
	public int entryOffset;
	/**
	 * Waits out leadIn frames before fire runs it.
	 */
	public short pendingEvent[];// 下一帧触发的事件
	public Player player = new Player();
	public GameMap map = new GameMap();
	Random random = new Random();
	// 本关事件：类型,x,y,a,b,c,敌人生命/已触发；类型 -1 为已消灭的敌人
	short events[][] = new short[0][];
	int leadIn;// 剧情前导帧
	int shake;// 震屏帧

	public int randomInt(int n) {
		return random.nextInt(n);
	}

	// 载入第 tick 步，第 1 步建好整个关卡（出口转场后从第 1 步开始）
	public void loadStep(int tick) {
		// Only step 1 does any work.
		if (tick != 1)
			return;
		int level = currentLevel;
		map.load(MapLoader.layouts[MapLoader.levelLayouts[level]]);
		short e[] = MapLoader.levelEvents[level];
		// Level data packs 6 shorts per event; the 7th slot is runtime state.
		events = new short[e.length / 6][7];
		for (int i = 0; i < events.length; i++) {
			System.arraycopy(e, i * 6, events[i], 0, 6);
			// Enemies in an unfinished level take their hp from value 3; in a cleared or abandoned
			// level they become -1, so they are neither drawn nor counted.
			if (events[i][0] == 0)
				if (levelStates[level] == 0)
					events[i][6] = events[i][3];
				else
					events[i][0] = -1;
		}
		Player p = player;
		// Teleport point 0 stays unlocked, since the reset loop starts at 1.
		if (newGame) {// 新游戏初始属性
			newGame = finalStage = false;
			p.hp = p.maxHp = 100;
			p.mp = p.maxMp = 50;
			p.spawnX = 96;
			p.spawnY = 24;
			for (int i = 1; i < MainCanvas.teleportUnlocked.length; i++)
				MainCanvas.teleportUnlocked[i] = false;
		}
		// Exits and loadRecord set spawnX and spawnY before a load, so the player starts there.
		p.wx = p.spawnX;
		p.wy = p.spawnY;
		p.state = p.timer = p.hurt = 0;
		p.spawned = p.controlLocked = map.followLocked = false;
		levelReady = eventRunning = inCutscene = false;
		// Drops any event armed in the previous level.
		pendingEvent = null;
		entryOffset = 0;
		// Unlocks each teleport point whose level is this one.
		for (int i = 0; i < MainCanvas.teleportUnlocked.length; i++)
			if (MainCanvas.instance.teleportLevels[i] == level)
				MainCanvas.teleportUnlocked[i] = true;// 开启本关传送点
		map.updateView();
	}

	public void update() {
		updateScene();
		Player p = player;
		// Hp at 0 or below starts a 15-frame fall, only once, because state 20 is checked.
		if (p.hp <= 0 && p.state != 20) {// 倒地
			p.state = 20;
			p.timer = 15;
		}
		if (p.state == 20) {
			if (--p.timer == 0)
				MainCanvas.setScene(MainCanvas.SCENE_EXIT_WIPE);
		} else if (p.state > 1) {
			if (--p.timer <= 0)
				p.state = 0;
		} else if (!p.controlLocked) {
			int s = MainCanvas.instance.moveSpeed;
			// Opposite keys cancel: left and right held together give dx 0.
			int dx = (down(MainCanvas.KEY_LEFT, MainCanvas.KEY_4) ? -s : 0)
					+ (down(MainCanvas.KEY_RIGHT, MainCanvas.KEY_6) ? s : 0);
			int dy = (down(MainCanvas.KEY_UP, MainCanvas.KEY_2) ? -s : 0)
					+ (down(MainCanvas.KEY_DOWN, MainCanvas.KEY_8) ? s : 0);
			if (dx != 0)
				p.facing = dx < 0 ? 1 : 0;
			// X and Y are tried separately, so moving diagonally into a wall still slides along
			// it.
			if (!map.blocked(p.wx + dx, p.wy))
				p.wx += dx;
			if (!map.blocked(p.wx, p.wy + dy))
				p.wy += dy;
			p.state = dx != 0 || dy != 0 ? 1 : 0;
		}
		if (pendingEvent != null) {// 前导结束后触发
			if (leadIn > 0)
				leadIn--;
			else
				fire();
		} else if (MainCanvas.currentScene == MainCanvas.SCENE_PLAY)
			eventRunning = false;
		int enemies = 0;
		for (int i = 0; i < events.length; i++) {
			short e[] = events[i];
			if (e[0] == 0) {// 敌人追向主角
				enemies++;
				// Enemies move at most 1 px per axis every other frame.
				if (elapsed % 2 == 0) {
					int dx = sign(p.wx - e[1]), dy = sign(p.wy - e[2]);
					if (!map.blocked(e[1] + dx, e[2]))
						e[1] += dx;
					if (!map.blocked(e[1], e[2] + dy))
						e[2] += dy;
				}
				// Touch damage is enemy value 4 minus defence, at least 1: value 12 against
				// defence 2 deals 10, and value 1 against defence 5 deals 1. The 20 hurt frames
				// stop further hits.
				if (near(e, 16) && p.hurt == 0 && p.state != 20) {
					p.hp -= Math.max(1, e[4] - p.defence);
					p.state = 13;
					p.timer = 6;
					p.hurt = 20;
					shake = 6;
				}
			} else if (e[0] < 4 && e[6] == 0 && near(e, 16) && !eventRunning && !ended) {
				e[6] = 1;// 本次进入只触发一次
				eventRunning = true;
				pendingEvent = e;
				// A dialog with value 4 above 0 waits 20 frames first and locks the player (1) or
				// pans the camera to the event (2).
				if (e[0] == 2 && e[4] > 0) {// 对话锁定：1 主角，2 镜头
					inCutscene = true;
					leadIn = 20;
					p.controlLocked = e[4] == 1;
					map.followLocked = e[4] == 2;
					map.focusY = e[2];
				}
			}
		}
		// With no live enemy left, an unfinished level is marked cleared once.
		if (enemies == 0) {
			if (levelStates[currentLevel] == 0)
				setState(currentLevel, 1);
			// With finalStage set and level 49 cleared, the game ends through the exit wipe with
			// targetLevel -1.
			if (finalStage && currentLevel == 49 && !ended) {// 最终战胜利
				ended = true;
				targetLevel = -1;
				MainCanvas.setScene(MainCanvas.SCENE_EXIT_WIPE);
			}
		}
		map.updateView();
		if (levelReady && Flags.dialogRequested && MainCanvas.currentScene == MainCanvas.SCENE_PLAY) {
			Flags.dialogRequested = false;// 开场对话
			// A negative chapter means the level has no opening dialog.
			if (MapLoader.openingChapters[currentLevel] >= 0)
				openDialog(MapLoader.openingChapters[currentLevel]);
		}
	}

	boolean down(int key, int digit) {
		return MainCanvas.isKeyDown(key) || MainCanvas.isKeyDown(digit);
	}

	static int sign(int v) {
		return v > 0 ? 1 : v < 0 ? -1 : 0;
	}

	// 事件与主角的距离在 reach 以内
	boolean near(short e[], int reach) {
		// Both axes use strict less-than, so the area is a square: reach 16 accepts offsets up to
		// 15.
		return Math.abs(e[1] - player.wx) < reach && Math.abs(e[2] - player.wy) < reach;
	}

	// 本关第一个在 reach 以内的 kind 类事件
	short[] touching(int kind, int reach) {
		// Returns the first match in event order.
		for (int i = 0; i < events.length; i++)
			if (events[i][0] == kind && near(events[i], reach))
				return events[i];
		return null;
	}

	// 攻击 reach 以内的敌人；击败得经验与金钱，经验满则升级
	void hit(int reach, int damage) {
		Player p = player;
		for (int i = 0; i < events.length; i++) {
			short e[] = events[i];
			// The && order means hp is only subtracted from live enemies in reach.
			if (e[0] == 0 && near(e, reach) && (e[6] -= damage) <= 0) {
				e[0] = -1;
				// The same amount goes to experience and money.
				int reward = e[5] * baseRate / 100;
				p.exp += reward;
				p.money += reward;
				// One large reward can give several levels: level 1 with 160 exp becomes level 2
				// with 110, then level 3 with 10.
				while (p.exp >= p.level * 50) {
					p.exp -= p.level * 50;
					p.level++;
					// Max hp rises by 20 and hp refills to the new max; mp likewise by 10.
					p.hp = p.maxHp += 20;
					p.mp = p.maxMp += 10;
					p.attack += 2;
					p.defence++;
				}
			}
		}
	}

	void setState(int level, int state) {
		levelStates[level] = (byte) state;
		nextLevel = -1;
		// Scans downward so the last assignment is the lowest index; levels with a negative layout
		// id are skipped.
		for (int i = levelStates.length - 1; i >= 0; i--)
			if (levelStates[i] == 0 && MapLoader.levelLayouts[i] >= 0)
				nextLevel = i;
	}

	// 出口、对话、剧情
	void fire() {
		short e[] = pendingEvent;
		// Cleared first so update cannot fire the same event twice.
		pendingEvent = null;
		inCutscene = false;
		switch (e[0]) {
		case 1:
			// An exit stores its target level and the spawn point, then starts the exit wipe.
			targetLevel = e[3];
			player.spawnX = e[4];
			player.spawnY = e[5];
			player.inTransition = true;
			MainCanvas.setScene(MainCanvas.SCENE_EXIT_WIPE);
			break;
		case 2:
			openDialog(e[3]);
			break;
		case 3:
			MainCanvas.storyIndex = (byte) e[3];
			// A story event adds value 4 as money and returns to play when the story ends.
			player.money += e[4];
			MainCanvas.pendingScene = MainCanvas.SCENE_PLAY;
			MainCanvas.setScene(MainCanvas.SCENE_STORY);
			break;
		}
	}

	void openDialog(int chapter) {
		MainCanvas.dialogChapter = (byte) chapter;
		// Starts the chapter from its first line.
		MainCanvas.dialogLine = 0;
		MainCanvas.dialogSlot = 0;
		MainCanvas.dialogActive = true;
		MainCanvas.setScene(MainCanvas.SCENE_DIALOG);
	}

	// 对话背后：计时、入场、震屏与特效，没有按键和事件
	public void updateScene() {
		elapsed++;
		if (entryOffset < 0)
			entryOffset += 2;
		if (player.hurt > 0)
			player.hurt--;
		if (MainCanvas.tipDelay > 0)// 提示关闭后的间隔
			MainCanvas.tipDelay--;
		if (BattleScene.effectTime > 0)
			BattleScene.effectTime--;
		if (shake > 0)
			Layout.setOrigin(--shake == 0 ? 0 : randomInt(7) - 3, shake == 0 ? 0 : randomInt(7) - 3);
	}

	// 可见的地图行、事件、主角与特效，hud 时加上状态栏
	public void draw(Graphics g, boolean hud) {
		Player p = player;
		int ox = Layout.offsetX, oy = Layout.offsetY, top = map.top;
		MainCanvas.clearScreen(g, 0);
		int size = MainCanvas.instance.tileSize, cols = MainCanvas.instance.tilesPerRow;
		// Draws only the rows overlapping the view, from top / size to the row holding the last
		// visible pixel, stopping at the end of the layout.
		for (int r = top / size; r <= (top + MainCanvas.screenHeight - 1) / size
				&& r * cols < map.layout.length; r++)
			for (int c = 0; c < cols; c++)
				g.drawImage(Drawer.getImage(2 + map.layout[r * cols + c]), ox + c * size, oy + r * size
						- top, Graphics.TOP | Graphics.LEFT);
		// Sprites below are given in level coordinates; the reset to 0 after them puts the HUD
		// back in screen coordinates.
		Drawer.sceneOffset = oy - top;// 以下按关卡坐标入队
		for (int i = 0; i < events.length; i++)
			if (events[i][0] >= 0)
				Painter.drawImage(MapLoader.eventImages[events[i][0]], ox + events[i][1],
						events[i][2], 20, (byte) 0, 10);
		int y = p.wy + entryOffset;
		// While falling, the drawn region shrinks with timer and keeps its bottom at y + 16.
		if (p.state == 20)// 倒下
			Painter.drawRegion(1, ox + p.wx, y + 16 - p.timer, 0, 0, 16, p.timer, 20,
					(byte) p.facing, 20);
		else if (p.hurt % 4 < 2)
			Painter.drawImage(1, ox + p.wx, y, 20, (byte) p.facing, 20);
		if (p.state == 11 || p.state == 12)// 攻击范围
			Painter.drawShape((byte) 2, ox + p.wx + 8 - p.reach, y + 8 - p.reach, p.reach * 2,
					p.reach * 2, 0, 360, false, 20, 0xffffff, 30);
		if (BattleScene.effectTime > 0)
			Painter.drawImage(BattleScene.effectId, ox + p.wx + 8, y + 8, 3, (byte) 0, 31);
		Drawer.sceneOffset = 0;
		// Screen-space centre of the player, derived here each draw.
		p.x = ox + p.wx + 8;
		p.y = oy + y + 8 - top;
		if (hud) {
			bar(ox + 4, oy + 4, p.hp, p.maxHp, 0xff3030);
			bar(ox + 4, oy + 12, p.mp, p.maxMp, 0x3080ff);
			Painter.drawText((byte) 4, "Lv", ox + 160, oy + 2, 20, 0xffffff, 900);
			MainCanvas.drawNumber(4, p.level, ox + 178, oy + 5, 6, 1, 20, 900, 8, 0);
			BattleScene.drawQuickItems(ox + 54, oy + 181, 900, true, true);
		}
	}

	void bar(int x, int y, int value, int max, int color) {
		// Fill width scales to 60 px: 30 of 100 hp gives 18 px, and negative values are clamped to
		// 0; max must not be zero.
		Painter.drawShape((byte) 1, x, y, 60 * Math.max(0, value) / max, 6, 2, 2, true, 20,
				color, 900);
		Painter.drawShape((byte) 1, x, y, 60, 6, 2, 2, false, 20, 0xffffff, 901);
	}

	public void leaveLevel(boolean reset) {
		if (reset)
			setState(currentLevel, 0);
	}
}
