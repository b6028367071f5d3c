import java.util.Vector;

// 菜单、背包、装备与存档（由“In-game menu”任务补全）
public class BattleScene
{
	public static int tileFlags[][] = new int[1][2];// 背包：[0][0] 生命药水 [0][1] 气力药水
	public boolean stopScroll, scrollReady = true;
	public int scrollSpeed;
	GameWorld world;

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

	public static void drawQuickItems(int x, int y, int depth, boolean potions, boolean skills) {
	}

	public static void addEffect(int id, int target) {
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
