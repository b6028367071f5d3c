// 把图片、文字和图形放入 Drawer 的精灵队列
public class Painter
{
	public static void drawImage(int id, int x, int y, int anchor, byte transform, int depth) {
		// Queues the whole image as a region starting at 0,0.
		drawRegion(id, x, y, 0, 0, Drawer.getImage(id).getWidth(),
				Drawer.getImage(id).getHeight(), anchor, transform, depth);
	}

	public static void drawRegion(int id, int x, int y, int sx, int sy, int w, int h,
			int anchor, byte transform, int depth) {
		int[] s = Drawer.add(0, x, y, w, h, anchor, depth);
		s[1] = id;
		s[4] = sx;
		s[5] = sy;
		s[9] = transform;
	}

	public static void drawText(byte font, String text, int x, int y, int anchor,
			int color, int depth) {
		int[] s = Drawer.add(3, x, y, 0, 0, anchor, depth);
		s[10] = color;
		// The text goes in the slot add just claimed, which is spriteCount - 1.
		Drawer.spriteText[Drawer.spriteCount - 1] = text;
	}

	// kind 1 圆角矩形（a,b 为圆角），2 扇形（从 a 度转 b 度）
	public static void drawShape(byte kind, int x, int y, int w, int h, int a, int b,
			boolean fill, int anchor, int color, int depth) {
		int[] s = Drawer.add(kind, x, y, w, h, anchor, depth);
		// Shape kinds 1 and 2 are used directly as Drawer's kind codes.
		s[9] = fill ? 1 : 0;
		s[10] = color;
		s[11] = a;
		s[12] = b;
	}

	public static int toUnsigned(byte b) {
		// Masks to 0-255: byte -1 becomes 255.
		return b & 0xff;
	}
}
