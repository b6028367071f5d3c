/*
 * Draws the logo, more-games and exit pages as one centred line plus soft-key labels through
 * drawPage. The logo raises sceneTicks on each draw and moves to resource loading after 30 draws,
 * and any key jumps there at once. init zeroes sceneTicks so the count starts over.
 */
import javax.microedition.lcdui.Graphics;

// 标志画面、更多游戏及退出画面
public class TitleScreen
{
	static final int LOGO_TICKS = 30;// 标志显示帧数

	public static void init() {
		MainCanvas.sceneTicks = 0;
	}

	public static void drawLogo(Graphics g) {
		drawPage(g, "示例软件", "", "");
		// Counts draws, not time, so the logo lasts 31 frames.
		if (++MainCanvas.sceneTicks > LOGO_TICKS)
			MainCanvas.setScene(MainCanvas.SCENE_RESOURCES);// 资源加载
	}

	public static void handleKey(int keyCode) {
		MainCanvas.setScene(MainCanvas.SCENE_RESOURCES);
	}

	public static void drawMoreGames(Graphics g) {
		drawPage(g, "更多精彩游戏", "确定", "返回");
	}

	public static void drawExitScreen(Graphics g) {
		drawPage(g, "确定退出游戏吗？", "返回", "退出");
	}

	public static void drawExitConfirm(Graphics g) {
		drawPage(g, "访问更多精彩内容？", "访问", "退出");
	}

	static void drawPage(Graphics g, String text, String left, String right) {
		MainCanvas.clearScreen(g, 0);
		Painter.drawText((byte) 4, text, Layout.offsetX + 104, Layout.offsetY + 90,
				Graphics.TOP | Graphics.HCENTER, 0xffffff, 1);
		MainCanvas.instance.drawSoftKeys(left, right);
	}
}
