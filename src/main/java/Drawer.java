/*
 * Caches images by id and holds a fixed queue of at most 1024 sprites. Painter calls add to claim
 * the next slot and then fills in the fields for its kind; drawSprite later renders slot i from
 * those fields, with spriteOrder and spriteDepth recording each slot's index and depth. reset
 * empties the queue and drops every cached image.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// 图片缓存、即时绘制及精灵队列
public class Drawer
{
	static final int MAX_SPRITES = 1024;
	public static int spriteCount = 0;
	public static int spriteOrder[] = new int[MAX_SPRITES];
	public static int spriteDepth[] = new int[MAX_SPRITES];
	// 类型(0图片 1圆角矩形 2扇形 3文字),图片,x,y,sx,sy,w,h,锚点,变换/填充,颜色,a,b
	static int sprites[][] = new int[MAX_SPRITES][13];
	static String spriteText[] = new String[MAX_SPRITES];
	public static int sceneOffset = 0;// 场景y偏移
	/**
	 * Ids index this 100-entry array directly; a failed load logs the id and leaves null, which
	 * getImage then returns.
	 */
	static Image images[] = new Image[100];

	public static Image getImage(int id) {
		if (images[id] == null) {
			try {
				images[id] = Image.createImage("/img/" + id + ".png");
			} catch (Exception e) {
				System.out.println("img " + id);
			}
		}
		return images[id];
	}

	public static void drawString(Graphics g, String s, int x, int y, int anchor, int color) {
		g.setColor(color);
		g.drawString(s, x, y, anchor);
	}

	// transform 0 不变，1 水平镜像
	public static void drawRegion(Graphics g, int id, int x, int y, int sx, int sy, int w,
			int h, int anchor, int transform) {
		g.drawRegion(getImage(id), sx, sy, w, h, transform == 1 ? Sprite.TRANS_MIRROR
				: Sprite.TRANS_NONE, x, y, anchor);
	}

	// 入队一个精灵，返回其数据供 Painter 填写
	static int[] add(int kind, int x, int y, int w, int h, int anchor, int depth) {
		// The slot is the count before the increment; callers must stay below MAX_SPRITES between
		// resets.
		int i = spriteCount++;
		spriteOrder[i] = i;
		spriteDepth[i] = depth;
		int[] s = sprites[i];
		s[0] = kind;
		s[2] = x;
		// sceneOffset is added when the sprite is queued, so level-coordinate y values become
		// screen y while GameWorld.draw has it set.
		s[3] = y + sceneOffset;
		s[6] = w;
		s[7] = h;
		s[8] = anchor;
		return s;
	}

	public static void drawSprite(Graphics g, int i) {
		int[] s = sprites[i];
		switch (s[0]) {
		case 0:
			drawRegion(g, s[1], s[2], s[3], s[4], s[5], s[6], s[7], s[8], s[9]);
			break;
		case 1:
			g.setColor(s[10]);
			// Field 9 holds 1 to fill the shape; any other value draws only the outline.
			if (s[9] == 1)
				g.fillRoundRect(s[2], s[3], s[6], s[7], s[11], s[12]);
			else
				g.drawRoundRect(s[2], s[3], s[6], s[7], s[11], s[12]);
			break;
		case 2:
			g.setColor(s[10]);
			if (s[9] == 1)
				g.fillArc(s[2], s[3], s[6], s[7], s[11], s[12]);
			else
				g.drawArc(s[2], s[3], s[6], s[7], s[11], s[12]);
			break;
		case 3:
			drawString(g, spriteText[i], s[2], s[3], s[8], s[10]);
			break;
		}
	}

	public static void reset() {
		spriteCount = 0;
		for (int i = 0; i < images.length; i++)
			images[i] = null;
	}
}
