// 地图视图：当前布局（每行 26 格，8 像素一格）与上下卷动
public class GameMap
{
	public boolean followLocked;// 镜头跟随剧情事件
	short layout[] = new short[0];
	int height;// 像素
	int top;// 视图顶端
	int focusY;// 剧情事件位置

	void load(short tiles[]) {
		layout = tiles;
		// Pixel height is the row count times tileSize, with rows being tiles divided by
		// tilesPerRow.
		height = tiles.length / MainCanvas.instance.tilesPerRow * MainCanvas.instance.tileSize;
	}

	// 左上角在 (x, y) 的 16x16 方块是否碰到墙或出界
	boolean blocked(int x, int y) {
		if (x < 0 || y < 0 || x > MainCanvas.screenSize - 16 || y > height - 16)
			return true;
		int size = MainCanvas.instance.tileSize, cols = MainCanvas.instance.tilesPerRow;
		for (int i = 0; i < 4; i++)
			if (MapLoader.tileBlocks[layout[(y + i / 2 * 15) / size * cols + (x + i % 2 * 15) / size]] == 1)
				return true;
		return false;
	}

	// 跟随主角；剧情锁定时平移到事件
	public void updateView() {
		int target = (followLocked ? focusY : MainCanvas.world.player.wy) + 8
				- MainCanvas.screenHeight / 2;
		// Clamped so the view never shows past the top or bottom of the map.
		target = Math.max(0, Math.min(height - MainCanvas.screenHeight, target));
		if (followLocked)
			top += Math.max(-4, Math.min(4, target - top));
		else
			top = target;
	}
}
