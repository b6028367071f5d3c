/*
 * Runs the in-game menu, the five-tab status screen, the potion shop and the save slot on top of
 * GameWorld. Each draw method queues text and shapes through Painter, and the matching handle*Key
 * method moves the shared menuIndex, tab, row and action cursors, spends money through pay and
 * switches scenes. resetState clears those cursors and the message on a menu scene switch and in
 * back(), so a stale selection does not carry over. A save is one record of ints, level states,
 * teleport flags and tip states; saveRecord writes it, then calls loadRecord without applying it
 * to refresh the saved flag.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

// 菜单、背包、装备与存档
public class BattleScene
{
	/**
	 * Static, so Player.drink and drawQuickItems read and change the same counts; only row 0
	 * exists, and its columns line up with itemNames and prices.
	 */
	public static int bagItems[][] = new int[1][2];// 背包：[0][0] 生命药水 [0][1] 气力药水
	/**
	 * scrollShown is set by the task tab's view action and then makes handleStatusKey ignore
	 * normal keys; scrolling turns false once the text has left the top of the screen.
	 */
	public boolean scrollShown, scrolling = true;
	/**
	 * Pixels the task text has risen so far; grows by 3 on each drawStatusScroll call.
	 */
	public int scrollOffset;
	GameWorld world;
	/**
	 * Both start at 1 in resetEquipment; the next upgrade costs level times 200, so level 1 costs
	 * 200 gold and level 2 costs 400.
	 */
	int weapon, armour;// 武器、护甲等级
	/**
	 * effectTime counts down in GameWorld.updateScene, and the effect image is drawn only while it
	 * is above zero.
	 */
	static int effectId, effectTime;// 主角身上的特效
	int menuIndex, tab, row;// 游戏菜单、状态页签、页签或商城里的选择
	/**
	 * Wraps over 5 entries on the bag tab and 3 on the task tab (see handleStatusKey).
	 */
	int action = -1;// 物品/任务操作栏的选择，-1 为关闭
	String message;// 提示
	/**
	 * Refreshed only when moving onto the save tab and after saveRecord.
	 */
	boolean saved;// 存档位已有存档
	/**
	 * Index matches bagItems columns; disassembling a potion refunds half, e.g. 80 / 2 = 40 gold
	 * for the second one.
	 */
	static final int prices[] = { 50, 80 };// 药水价格
	/**
	 * menuItems order must match the scenes array in handleSubMenuKey, since confirming entry i
	 * opens scenes[i].
	 */
	static final String itemNames[] = { "生命药水", "气力药水" },
			itemTexts[] = { "恢复50点生命", "恢复30点气力" },
			menuItems[] = { "继续游戏", "状态", "商城", "帮助", "主菜单" };

	public BattleScene(GameWorld world) {
		this.world = world;
	}

	/**
	 * Preloads the two images Player.drink shows as potion effects, so the first drink hits the
	 * cache.
	 */
	public void loadResources() {
		Drawer.getImage(44);
		Drawer.getImage(48);
	}

	/**
	 * Also zeroes the static effectTime, so a running potion effect ends when the menu changes
	 * scene.
	 */
	public void resetState() {
		menuIndex = tab = row = effectTime = scrollOffset = 0;
		action = -1;
		message = null;
		scrollShown = false;
		scrolling = true;
	}

	/**
	 * Level-1 gear gives attack 10 and defence 2; each later upgrade in handleStatusKey adds 5
	 * attack or 3 defence on top.
	 */
	public void resetEquipment() {
		weapon = armour = 1;
		world.player.attack = 10;
		world.player.defence = 2;
	}

	// 画在游戏画面上
	public void drawSubMenu(int x, int y, int depth) {
		// The list sits four depth layers above the frame so the text sorts in front of it.
		MainCanvas.instance.drawFrame(x + 54, y + 44, 100, 114, depth);
		drawList(menuItems, x + 104, y + 53, menuIndex, depth + 4);
		MainCanvas.instance.drawSoftKeys("确定", "返回");
	}

	public void handleSubMenuKey(int keyCode) {
		// Index-aligned with menuItems.
		byte scenes[] = { MainCanvas.SCENE_PLAY, MainCanvas.SCENE_STATUS,
				MainCanvas.SCENE_SHOP, MainCanvas.SCENE_HELP, MainCanvas.SCENE_MENU };
		// Adding 5 before % 5 keeps the index non-negative: from 0, pressing up gives (0 - 1 + 5)
		// % 5 = 4, the last entry.
		menuIndex = (menuIndex + step(keyCode, MainCanvas.KEY_UP, MainCanvas.KEY_DOWN, MainCanvas.KEY_2,
				MainCanvas.KEY_8) + 5) % 5;
		if (keyCode == MainCanvas.KEY_RIGHT_SOFT)
			back();
		else if (confirm(keyCode)) {
			MainCanvas.setScene(scenes[menuIndex]);
			resetState();
		}
	}

	// 盖住游戏画面：页签、本页内容、操作栏和提示
	public void drawStatusMenu(int x, int y, int depth) {
		Player p = world.player;
		MainCanvas mc = MainCanvas.instance;
		// A filled full-screen rectangle hides the game view under the status screen.
		Painter.drawShape((byte) 1, x, y, MainCanvas.screenSize, MainCanvas.screenHeight, 0, 0, true, 20, 0, depth);
		mc.drawFrame(x + 4, y + 4, 200, 184, depth + 1);
		for (int i = 0; i < 5; i++)
			Painter.drawText((byte) 4, mc.attributeTabs[i], x + 24 + i * 40, y + 10,
					Graphics.TOP | Graphics.HCENTER, tab == i ? 0xffea5f : 0x7CBAB0, depth + 5);
		// elapsed counts frames, so frames times frameDelay milliseconds gives seconds: 2000
		// frames at 60 ms is 120 s, shown as 2 minutes 0 seconds.
		int s = world.elapsed * GameMIDlet.frameDelay / 1000;
		// One string array per tab, indexed by tab: status, gear upgrades, bag, task, save slot.
		// The experience target level * 50 is the same threshold GameWorld.hit uses for levelling
		// up.
		String lines[][] = {
				{ "等级 " + p.level, "生命 " + p.hp + "/" + p.maxHp, "气力 " + p.mp + "/" + p.maxMp,
						"攻击 " + p.attack, "防御 " + p.defence, "经验 " + p.exp + "/" + p.level * 50,
						"金钱 " + p.money, "时间 " + s / 60 + "分" + s % 60 + "秒" },
				{ "武器 Lv" + weapon + " " + weapon * 200 + "金",
						"护甲 Lv" + armour + " " + armour * 200 + "金", "金钱 " + p.money },
				{ itemNames[0] + " x" + bagItems[0][0], itemNames[1] + " x" + bagItems[0][1] },
				{ "当前任务", task() }, { "存档位1", saved ? "已有存档" : "空" } };
		// Only the gear and bag tabs highlight a row; other tabs pass -1 so no line turns yellow.
		drawList(lines[tab], x + 104, y + 32, tab == 1 || tab == 2 ? row : -1, depth + 5);
		if (action >= 0) {
			String actions[] = tab == 2 ? mc.itemTabs : mc.taskTabs;
			// Popup height follows its entry count at 18 px per line plus 8 px padding.
			mc.drawFrame(x + 130, y + 60, 60, actions.length * 18 + 8, depth + 6);
			drawList(actions, x + 160, y + 65, action, depth + 10);
		}
		if (message != null)
			Painter.drawText((byte) 4, message, x + 104, y + 168, Graphics.TOP
					| Graphics.HCENTER, 0xe10735, depth + 10);
		mc.drawSoftKeys("确定", "返回");
	}

	// 任务文字上移，移出画面后停下
	public void drawStatusScroll(int x, int y, int depth) {
		String lines[] = wrapText(task(), 10);
		// The text starts at the bottom edge of the screen and rises as scrollOffset grows.
		drawList(lines, x + 104, y + MainCanvas.screenHeight - scrollOffset, -1, depth);
		if (scrolling) {
			scrollOffset += 3;
			// Stops once the offset passes the screen height plus the text block: a 3-line task is
			// 54 px tall, so scrolling ends when the offset reaches screenHeight + 54.
			scrolling = scrollOffset < MainCanvas.screenHeight + lines.length * 18;
		}
	}

	public void handleStatusKey(int keyCode) {
		// While the task text is shown, keys only matter after scrolling has stopped; the next key
		// then opens dialog 99, and tabs are never touched.
		if (scrollShown) {
			if (!scrolling)
				world.openDialog(99);
			return;
		}
		if (keyCode == MainCanvas.KEY_RIGHT_SOFT) {
			back();
			return;
		}
		Player p = world.player;
		int bag[] = bagItems[0];
		if (action >= 0) {
			// Popup cursor wraps over 5 entries on the bag tab and 3 on the task tab.
			int n = tab == 2 ? 5 : 3;
			action = (action + step(keyCode, MainCanvas.KEY_UP, MainCanvas.KEY_DOWN, MainCanvas.KEY_2,
				MainCanvas.KEY_8) + n) % n;
			// Navigation keys only move the popup cursor.
			if (!confirm(keyCode))
				return;
			// On the task tab, entry 0 starts the scroll and entry 1 marks nextLevel as abandoned
			// (state 2), which also moves nextLevel on; abandoning needs an unfinished level.
			if (tab == 3) {
				if (action == 0)
					scrollShown = true;// 查看
				else if (action == 1 && world.nextLevel >= 0)
					world.setState(world.nextLevel, 2);// 放弃
			} else if (action == 0)
				message = itemTexts[row];
			else if (action == 1)
				p.drink(row);
			else if (action < 4 && bag[row] > 0) {// 分解、丢弃
				// Bag entries 2 and 3 each remove one potion, and entry 2 also refunds half its
				// price; entries 4 and above only close the popup.
				bag[row]--;
				if (action == 2)
					p.money += prices[row] / 2;
			}
			// Every confirmed choice closes the popup, whether or not it changed anything.
			action = -1;
			return;
		}
		int t = step(keyCode, MainCanvas.KEY_LEFT, MainCanvas.KEY_RIGHT, MainCanvas.KEY_4,
				MainCanvas.KEY_6);
		if (t != 0) {
			// Same +5 wrap as the game menu, over the five tabs.
			tab = (tab + t + 5) % 5;
			row = 0;
			message = null;
			// Slot 0 is read only when landing on the save tab; moving to any other tab sets saved
			// to false without reading.
			saved = tab == 4 && loadRecord(0, false);// 只在存档页读存档位
		}
		// Row wraps over 2 entries on every tab: the weapon and armour lines on the gear tab, the
		// two potions on the bag tab.
		row = (row + step(keyCode, MainCanvas.KEY_UP, MainCanvas.KEY_DOWN, MainCanvas.KEY_2,
				MainCanvas.KEY_8) + 2) % 2;
		if (!confirm(keyCode))
			return;
		// pay charges the current level times 200 before the level rises: weapon level 1 costs 200
		// gold and becomes level 2 with 5 more attack. When pay refuses, no other branch runs, and
		// message shows the shortfall.
		if (tab == 1 && pay((row == 0 ? weapon : armour) * 200)) {// 装备升级
			if (row == 0) {
				weapon++;
				p.attack += 5;
			} else {
				armour++;
				p.defence += 3;
			}
		} else if (tab == 2 || tab == 3) {
			// Bag and task tabs open the popup at its first entry.
			action = 0;
			message = null;
		}
		else if (tab == 4)
			saveRecord(0);
	}

	public void drawShop() {
		// Drawn from the Layout origin, so screen shake moves the shop too.
		int x = Layout.offsetX, y = Layout.offsetY;
		MainCanvas.instance.drawFrame(x + 4, y + 4, 200, 184, 1);
		// Entries 2 and 3 are filled with the potion lines below; entry 4 shows the last message
		// from pay.
		String lines[] = { "商城", "金钱 " + world.player.money, "", "", message == null ? "" : message };
		for (int i = 0; i < 2; i++)
			lines[i + 2] = itemNames[i] + " " + prices[i] + "金 x" + bagItems[0][i];
		// Highlight is row + 2 so the cursor lands on the potion lines, not on the title or money
		// line.
		drawList(lines, x + 104, y + 20, row + 2, 5);
		MainCanvas.instance.drawSoftKeys("购买", "返回");
	}

	public void handleShopKey(int keyCode) {
		row = (row + step(keyCode, MainCanvas.KEY_UP, MainCanvas.KEY_DOWN, MainCanvas.KEY_2,
				MainCanvas.KEY_8) + 2) % 2;
		// The right soft key goes back to play; a confirm adds one of the selected potion only
		// when pay accepts the price.
		if (keyCode == MainCanvas.KEY_RIGHT_SOFT)
			back();
		else if (confirm(keyCode) && pay(prices[row]))
			bagItems[0][row]++;
	}

	// 传送列表：0 选中 1 普通 2 锁住的底 3 标记 4 锁
	public void drawIcon(int x, int y, int frame, int depth) {
		int colors[] = { 0xffea5f, 0x467773, 0x404040, 0xffea5f, 0x808080 };
		// Frames 0 to 2 are 80x23 rounded bars; frames 3 and 4 are 14x14 markers shifted 4 px
		// down, and frame 3 is a filled full 360-degree arc instead of a rounded rectangle.
		int w = frame < 3 ? 80 : 14;
		Painter.drawShape((byte) (frame == 3 ? 2 : 1), x, y + (frame < 3 ? 0 : 4), w,
				frame < 3 ? 23 : 14, frame == 3 ? 0 : 4, frame == 3 ? 360 : 4, true, 20,
				colors[frame], depth);
	}

	// 一列文字，选中的一行为黄色
	static void drawList(String lines[], int x, int y, int selected, int depth) {
		// 18 px per line, the same spacing used for popup heights and the scroll length.
		for (int i = 0; i < lines.length; i++)
			Painter.drawText((byte) 4, lines[i], x, y + i * 18, Graphics.TOP
					| Graphics.HCENTER, i == selected ? 0xffea5f : 0xffffff, depth);
	}

	// 按键的方向：back 键 -1，forward 键 1
	static int step(int keyCode, int back, int forward, int backDigit, int forwardDigit) {
		// Back keys are checked first, and any other key gives 0, so callers can add the result
		// without testing it.
		if (keyCode == back || keyCode == backDigit)
			return -1;
		return keyCode == forward || keyCode == forwardDigit ? 1 : 0;
	}

	static boolean confirm(int keyCode) {
		// The fire key, key 5 and the left soft key all count as confirm.
		return keyCode == MainCanvas.KEY_FIRE || keyCode == MainCanvas.KEY_5
				|| keyCode == MainCanvas.KEY_LEFT_SOFT;
	}

	// 付钱，钱不够时拒绝并提示
	boolean pay(int price) {
		Player p = world.player;
		// With 150 gold, a price of 80 leaves 70 and a spending message; with 50 gold the money is
		// unchanged and the message says there is not enough.
		boolean enough = p.money >= price;
		message = enough ? "花费" + price + "金" : "金钱不足";
		if (enough)
			p.money -= price;
		return enough;
	}

	void back() {
		// Cursors are cleared before returning to play, so the next menu visit starts at the top.
		resetState();
		MainCanvas.setScene(MainCanvas.SCENE_PLAY);
	}

	String task() {
		// nextLevel below 0 means setState found no unfinished level that has a layout.
		return world.nextLevel < 0 ? "任务已全部完成" : "清除第" + world.nextLevel + "关的敌人";
	}

	// 快捷栏：*、# 药水及数量，1、3 技能
	public static void drawQuickItems(int x, int y, int depth, boolean potions, boolean skills) {
		// Four slots 25 px apart, in the order *, 1, 3, #.
		String keys[] = { "*", "1", "3", "#" };
		for (int i = 0; i < keys.length; i++) {
			// i % 3 == 0 holds for slots 0 and 3, the potion slots, and i / 3 maps them to bag
			// columns 0 and 1.
			boolean potion = i % 3 == 0;
			if (potion ? potions : skills) {
				Painter.drawShape((byte) 1, x + i * 25, y, 23, 22, 4, 4, false, 20, 0xffffff,
						depth);
				Painter.drawText((byte) 4, potion ? keys[i] + bagItems[0][i / 3] : keys[i],
						x + i * 25 + 12, y + 4, Graphics.TOP | Graphics.HCENTER,
						potion ? 0xffea5f : 0x7CBAB0, depth);
			}
		}
	}

	// 目标 0：主角
	public static void addEffect(int id, int target) {
		effectId = id;
		// Ten frames, counted down by GameWorld.updateScene.
		effectTime = 10;
	}

	// 按每行 n 个字符拆分
	public static String[] wrapText(String text, int n) {
		Vector v = MainCanvas.splitText(text, n);
		// Sized from the Vector so copyInto fits every line exactly.
		String lines[] = new String[v.size()];
		v.copyInto(lines);
		return lines;
	}

	// 存档：关卡、位置、主角、装备、背包、时间，再是各关状态、传送点和已显示的提示
	void saveRecord(int slot) {
		Player p = world.player;
		// Order must match the reads in loadRecord one for one; the current wx and wy are stored,
		// and loading puts them into spawnX and spawnY, so the player reappears there.
		int values[] = { GameWorld.currentLevel, p.wx, p.wy, p.hp, p.maxHp, p.mp, p.maxMp,
				p.level, p.exp, p.money, p.attack, p.defence, weapon, armour, bagItems[0][0],
				bagItems[0][1], world.nextLevel, world.elapsed };
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			for (int i = 0; i < values.length; i++)
				out.writeInt(values[i]);
			// Raw level-state bytes; loading reads them back with readFully into an array of the
			// same length.
			out.write(world.levelStates);
			for (int i = 0; i < MainCanvas.teleportUnlocked.length; i++)
				out.writeBoolean(MainCanvas.teleportUnlocked[i]);
			for (int i = 0; i < MainCanvas.tipStates.length; i++)
				out.writeInt(MainCanvas.tipStates[i]);
			byte data[] = bytes.toByteArray();
			// One store per slot, named save plus the slot number, created on the first save.
			RecordStore rs = RecordStore.openRecordStore("save" + slot, true);
			// Record ids start at 1, so the first save adds record 1 and later saves overwrite it.
			if (rs.getNumRecords() == 0)
				rs.addRecord(data, 0, data.length);
			else
				rs.setRecord(1, data, 0, data.length);
			rs.closeRecordStore();
			message = "存档成功";
		} catch (Exception e) {
			// Any failure while building or writing the record only sets the failure message.
			message = "存档失败";
		}
		// Re-reading without applying checks that the record now exists and updates the save-tab
		// label.
		saved = loadRecord(slot, false);
	}

	public boolean loadRecord(int slot, boolean apply) {
		// With apply false this only checks that record 1 of the slot can be read; any exception,
		// such as a missing store, returns false.
		try {
			RecordStore rs = RecordStore.openRecordStore("save" + slot, false);
			byte data[] = rs.getRecord(1);
			// The store is closed before parsing, because the bytes are already in memory.
			rs.closeRecordStore();
			if (!apply)
				return true;
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			Player p = world.player;
			GameWorld.currentLevel = in.readInt();
			// The saved position becomes the spawn point that GameWorld.loadStep places the player
			// at.
			p.spawnX = in.readInt();
			p.spawnY = in.readInt();
			p.hp = in.readInt();
			p.maxHp = in.readInt();
			p.mp = in.readInt();
			p.maxMp = in.readInt();
			p.level = in.readInt();
			p.exp = in.readInt();
			p.money = in.readInt();
			p.attack = in.readInt();
			p.defence = in.readInt();
			weapon = in.readInt();
			armour = in.readInt();
			bagItems[0][0] = in.readInt();
			bagItems[0][1] = in.readInt();
			world.nextLevel = in.readInt();
			world.elapsed = in.readInt();
			// Needs levelStates allocated to the same length as when saved; a short record throws
			// here and returns false, with the fields read before it already applied.
			in.readFully(world.levelStates);
			for (int i = 0; i < MainCanvas.teleportUnlocked.length; i++)
				MainCanvas.teleportUnlocked[i] = in.readBoolean();
			for (int i = 0; i < MainCanvas.tipStates.length; i++)
				MainCanvas.tipStates[i] = in.readInt();
			// Cleared so loadStep keeps the loaded stats instead of applying new-game values.
			world.newGame = false;
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
