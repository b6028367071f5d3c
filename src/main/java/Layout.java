// 屏幕原点偏移（震屏）
public class Layout
{
	/**
	 * Added to screen draw positions; updateScene changes it while shaking.
	 */
	public static int offsetX = 0, offsetY = 0;

	public static void setOrigin(int x, int y) {
		offsetX = x;
		offsetY = y;
	}
}
