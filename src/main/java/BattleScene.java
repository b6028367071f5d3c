import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// 菜单、背包、装备与存档（由“In-game menu”任务补全）
public class BattleScene
{
	public static int tileFlags[][] = new int[1][2];// 背包：[0][0] 生命药水 [0][1] 气力药水
	public boolean stopScroll, scrollReady = true;
	public int scrollSpeed;
	GameWorld world;
	int weapon, armour;// 武器、护甲等级
	static int effectId, effectTime;// 主角身上的特效

	public BattleScene(GameWorld world) {
		this.world = world;
	}

	public void loadResources() {
		Drawer.getImage(44);
		Drawer.getImage(48);
	}

	public void resetState() {
	}

	public void resetEquipment() {
		weapon = armour = 1;
		world.player.attack = 10;
		world.player.defence = 2;
	}

	public void drawSubMenu(int x, int y, int depth) {
	}

	public void handleSubMenuKey(int keyCode) {
	}

	public void drawStatusMenu(int x, int y, int depth) {
	}

	public void drawStatusScroll(int x, int y, int depth) {
	}

	public void handleStatusKey(int keyCode) {
	}

	public void drawShop() {
	}

	public void handleShopKey(int keyCode) {
	}

	public void drawIcon(int x, int y, int frame, int depth) {
	}

	// 快捷栏：*、# 药水及数量，1、3 技能
	public static void drawQuickItems(int x, int y, int depth, boolean potions, boolean skills) {
		String keys[] = { "*", "1", "3", "#" };
		for (int i = 0; i < keys.length; i++) {
			boolean potion = i % 3 == 0;
			if (potion ? potions : skills) {
				Painter.drawShape((byte) 1, x + i * 25, y, 23, 22, 4, 4, false, 20, 0xffffff,
						depth);
				Painter.drawText((byte) 4, potion ? keys[i] + tileFlags[0][i / 3] : keys[i],
						x + i * 25 + 12, y + 4, Graphics.TOP | Graphics.HCENTER,
						potion ? 0xffea5f : 0x7CBAB0, depth);
			}
		}
	}

	// 目标 0：主角
	public static void addEffect(int id, int target) {
		effectId = id;
		effectTime = 10;
	}

	// 按每行 n 个字符拆分
	public static String[] wrapText(String text, int n) {
		Vector v = MainCanvas.splitText(text, n);
		String lines[] = new String[v.size()];
		v.copyInto(lines);
		return lines;
	}

	public boolean loadRecord(int slot, boolean apply) {
		return false;
	}
}
