/*
 * Runs the game as a single full-screen canvas built around a scene state machine. `currentScene`
 * selects what `paint` draws into the off-screen `backBuffer` and how `keyPressed` reads each key,
 * and `setScene` is the usual way to switch scenes. Every frame, `paint` draws the scene,
 * depth-sorts and flushes the sprites queued in `Drawer`, then copies the buffer to the screen;
 * the dialog box is drawn last, straight onto the screen graphics. `sceneTicks` is shared by many
 * scenes: it is a frame counter in animated scenes and a cursor or page index in the help and
 * continue screens, so any scene change resets it. The constructor must run before anything else,
 * because it creates the static `world` and `battle` that nearly every method uses.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainCanvas extends FullCanvas
{
	public static byte state = 0;

	/**
	 * The code uses `screenSize` and `screenHeight` interchangeably for width and height
	 * (`clearScreen` fills `screenSize` by `screenSize`, and `drawSoftKeys` uses `screenHeight` as
	 * a width), so the two must stay equal.
	 */
	public static final int screenSize = 208;
	public static final int screenHeight = 208;

	protected static final Font smallFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);

//游戏按键代码
	public static final int KEY_UP = -1, KEY_DOWN = -2,
			KEY_LEFT = -3, KEY_RIGHT = -4, KEY_LEFT_SOFT = -6, KEY_RIGHT_SOFT = -7,
			KEY_FIRE = -5;
	/**
	 * The digit keys use the character codes of '0' to '9', '*' and '#'. `mapKeyCode` folds some
	 * letter codes onto these same values.
	 */
	public static final byte KEY_1 = 49, KEY_2 = 50, KEY_8 = 56, KEY_3 = 51,
			KEY_7 = 55, KEY_6 = 54, KEY_4 = 52, KEY_5 = 53, KEY_0 = 48,
			KEY_STAR = 42, KEY_HASH = 35, KEY_9 = 57;

	// game scene
	protected static final byte SCENE_LOGO = -3, SCENE_LOAD = 1, SCENE_MENU = 2,
			SCENE_HELP = 5, SCENE_ABOUT = 6, SCENE_PLAY = 7,
			SCENE_DIALOG = 10, SCENE_ENTRY_WIPE = 14, SCENE_EXIT_WIPE = 15,
			SCENE_CREDITS = 18, SCENE_CONTINUE = 20, SCENE_TIP = 80,
			SCENE_SHOP = 23, SCENE_STORY = 24, SCENE_STATUS = 25,
			SCENE_RESOURCES = 34, SCENE_TELEPORT = 37, SCENE_CONFIRM = 43,
			SCENE_EXIT = 70, SCENE_EXIT_CONFIRM = 71, SCENE_MORE_GAMES = 73,
			SCENE_GAME_MENU = 74;

	// 主界面
	String attributeTabs[] = { "属性", "装备", "物品", "任务", "存档" },
			itemTabs[] = { "查看", "使用", "分解", "丢弃", "取消" },
			taskTabs[] = { "查看", "丢弃", "取消" };
	/**
	 * The constructor replaces this starting value with `SCENE_LOGO`. `returnScene` is the scene
	 * that help, about and exit go back to; it is set to `SCENE_MENU` or `SCENE_PLAY` by `paint`.
	 */
	static byte currentScene = SCENE_RESOURCES,// 当前场景id
			returnScene = SCENE_LOGO;// 返回场景
	/**
	 * `drawStory` switches to this scene once its text has faded in and out.
	 */
	public static byte pendingScene;
	/**
	 * This is reset to 0 by `setScene`. Besides counting frames, it holds the page in `SCENE_HELP`
	 * and the yes/no cursor (0 or 1) in `SCENE_CONTINUE`.
	 */
	static int sceneTicks = 0;// 场景帧计数
	/**
	 * Ranges over 0 to 5, one value per entry in `mainMenuItems`, and wraps at both ends in
	 * `keyPressed`.
	 */
	static int menuIndex = 0;// 主菜单选项
	static boolean introFlag = true;// logo标志
	/**
	 * Goes up once per `paint`; `frameCount / 4 % 2` gives the blink phase used by the tip cursors
	 * and quick items.
	 */
	public static int frameCount = 0;
	public static boolean pausedFlag = false;
	public static boolean loadingFlag = false;

	static GameWorld world;// 世界
	static MainCanvas instance;// 静态画布对象
	boolean platformIsNull;// 空值
	static BattleScene battle;

	// ======================UI=========================
	String[] mainMenuItems = { "新游戏", "继续游戏", "更多游戏", "帮助", "关于", "退出", };// 主菜单项

	protected static final byte SCENE_PAUSED = 50;// 暂停界面
	int textX, textY;// 文本位置
	/**
	 * Every scene draws into this 208×208 image first; `paint` then copies it to the screen in one
	 * call.
	 */
	static Image backBuffer = Image.createImage(screenSize, screenHeight);
	Graphics backGraphics;// 缓存画笔
	int paintCounter;
	/**
	 * When on during play or a cutscene, `paint` covers the screen with red at alpha 255*10/20 =
	 * 127.
	 */
	static boolean debugFlag = false;// true 显示调试叠加层

	Image backImage;// 临时测试
	public static String storyLines[] = {
			"3个月前",
			"菲力亚获得1000金钱",
			"次日，菲力亚醒来发现自己正躺一个房间里面，他记不起自己是怎么到达这的，于是他走了出去",
			"这个时候菲力亚耳边听到了奇怪的声音",
			"黑暗魔王蒂鲁尔会就此消失吗，艾蕾丝究竟为何成为了拉尔斯的躯体，菲力亚能否拯救世界", };
	public static byte storyIndex = 0;
	String currentLines[] = null;// 多行文本
	// ---------------Help-------------------
	static int helpIndex = 0;
	/**
	 * `setScene(SCENE_LOAD)` picks one of these at random for the loading screen.
	 */
	static String helpTexts[] = { "方向键或者2，4，6，8键控制移动",
			"按确定键或者5键攻击敌人", "按键1，3使用技能", "#和*键是药品快捷键", "装备可在菜单中升级强化", };
	/**
	 * Index into `teleportUnlocked` and `teleportLevels`, kept between 0 and 5 by
	 * `handleTeleportKey`.
	 */
	public static int selectedTeleport = 0;// 传送点编号
	public static boolean teleportUnlocked[] = { true, false, false, false,
			false, false, };
	/**
	 * Parallel to `teleportUnlocked`: choosing teleport `i` loads level `teleportLevels[i]`.
	 */
	int teleportLevels[] = { 10, 11, 19, 35, 49, 69 };
	// ---------------Dialog-------------------
	byte dialogSpeakers[][];
	/**
	 * Filled by `readDialog` as `[chapter][line]`, in parallel with `dialogSpeakers`.
	 */
	String dialogText[][] = null;
	/**
	 * A speaker id read from the dialog file indexes this array, so it must lie between 0 and 16.
	 */
	public static final String speakerNames[] = { "菲力亚", "教学", "蒂鲁尔之爪", "神宫",
			"艾蕾丝", "蒂鲁尔之眼", "？？？", "亚特兰", "蒂鲁尔头部", "赛妮", "熔岩领主", "教皇", "蒂鲁尔之魂",
			"丽娜", "铁匠师", "小安娜", "老人" };// 名字
	static final int screenPadding = 12;// 弹框
	static final int menuColumns = 2;

	/**
	 * Index of the first wrapped text line that `drawDialog` shows for the current dialog line.
	 */
	static int dialogSlot;// 当前对话首行
	static byte dialogChapter;// 对话章节
	static byte dialogLine;

	/**
	 * True from the advance key until the scroll step in `drawDialog` ends; while true, further
	 * advance keys are ignored.
	 */
	boolean dialogTyping;// 对话标志
	static final byte DIALOG_SPEED = 1;// 对话速度

	int startLevel = -100;
	int mapLimitA = 340;
	int mapLimitB = 340;
	int mapLimitC = 340;
	int mapLimitD = 340;
	int tickAnim = 0;
	/**
	 * Source rectangles (x, y, w, h) of the two frames of the page arrow in image 11.
	 */
	int[][] frameRects = { { 0, 0, 13, 17 }, { 14, 0, 13, 17 } };

	static String[] textLines;
	static char[] textChars;
	static boolean dialogActive;// 对话进行中
	/**
	 * Set by `keyPressed` and consumed by `drawMainMenu` during `paint`, so the menu choice is
	 * carried out in the drawing pass.
	 */
	static boolean pendingKey;// 主菜单确定键

//地图参数
	byte tileSize = 8;
	byte tileStep = 1;
	byte moveSpeed = 3;// 移动步长
	/**
	 * With 8-pixel tiles this is 208/8 = 26, so `visibleTiles` is 208/26+1 = 9 and `scrollLimit`
	 * is 9*1+13+2 = 24.
	 */
	int tilesPerRow = screenSize / tileSize;
	int visibleTiles = screenSize / tilesPerRow + 1;// 可见区域瓦片绘制及坐标偏移
	/**
	 * Used by `drawExitWipe` as a staggered counter per column; its length is `visibleTiles`.
	 */
	int[] columnOffsets = new int[visibleTiles];
	int scrollLimit = visibleTiles * tileStep + tilesPerRow / 2 + 2;

	static boolean gameOverFlag = false;
	private static final String aboutLines[] = { "关 于", "示例软件",
			"开发工作室", "客服电话", "010-00000000", "客服邮箱", "support@mail.example" };
	private int helpPages = 0;
	/**
	 * Eight lines at five per page give `drawHelpScreen` two pages.
	 */
	static final String helpLines[] = { "上下左右键或", "数字键2,4,6,8:移动",
			"数字键1,3:释放技能", "中间键或数字键5", "攻击", "*,#:使用自定义药品",
			"左软键：进入菜单/确定", "右软键：返回", };
	boolean mapFlagA;// 菜单标志
	byte savedScene;// 暂停前的场景
	boolean upPressed;// 方向键按下
	boolean downPressed;// 向下键按下
	int lastKey;// 键值
	byte heldKey = -1;
	/**
	 * One ARGB int per screen pixel, reused by `fillTranslucent` so no array is allocated per
	 * frame.
	 */
	static int[] pixelBuffer = new int[screenSize * screenHeight];// 像素RGB
	/**
	 * Kept between 0 and 255 by `fadeStep`.
	 */
	private int fadeLevel = 0;// 淡出级别
	/**
	 * One bit per key, from `keyMask`.
	 */
	static int statusBits;// 按键状态位
	/**
	 * Indexed by `tipSlot`, in the same order as `tipStates`.
	 */
	String tipTexts[] = { "按方向左键或者4键控制主角向左移动",
			"按方向右键或者6键控制主角向右移动", "按方向上键或者2键控制主角向上移动",
			"按方向下键或者8键控制主角向下移动", "按确定键或者五键攻击敌人", "按键1，3使用技能",
			"#和*键是药品快捷键，可快速回复生命和气力", "在菜单中的地图里可以看见当前所在的位置" };
	static int[] tipStates = { 0, 0, 0, 0, 0, 0, 0, 0 };// 提示槽 0未显示
															// 1显示中，2已完成
	static int tipDelay = 0;
	static int fightTimer = 0;

	/**
	 * The random help index is picked before the scene changes and needs `world`, so this must not
	 * be called with `SCENE_LOAD` before the constructor runs. Resetting `sceneTicks` and
	 * `menuIndex` gives the new scene a fresh counter and cursor.
	 */
	public static void setScene(byte scene) {
		sceneTicks = 0;
		menuIndex = 0;
		if (scene == SCENE_LOAD)
			helpIndex = world.randomInt(helpTexts.length);// 随机提示
		currentScene = scene;
	}

// ----------------------主画布-------------------------

	public MainCanvas() {
		// These values are set to 0 again at the start of every `paint`.
		textX = Layout.offsetX + 16;
		textY = Layout.offsetY + 50;

		backGraphics = backBuffer.getGraphics();// 获取缓存画笔
		paintCounter = 0;
		instance = this;// 引用对象
		world = new GameWorld();// 新建实例

		// `battle` takes the world, so `world` has to be created first.
		battle = new BattleScene(world);
		platformIsNull = false;
		// 判断是否为null
		if (System.getProperty("platform") == "null") {
			platformIsNull = true;
		}
		TitleScreen.init();// 标志画面

		currentScene = SCENE_LOGO;
	}

	/**
	 * `frames` maps `menuIndex` to a row of the selector image and skips row 3; for example,
	 * `menuIndex` 3 (help) uses frame 4, the source region at y = 80.
	 */
	public void drawMainMenu(Graphics g) {
		clearScreen(g, 0);
		byte[] frames = new byte[] { 0, 1, 2, 4, 5, 6 };
		// 标题画面
		drawIntro();
		// 选择框
		drawSelector(Layout.offsetX + 104, Layout.offsetY + screenSize - 40,
				frames[menuIndex], 0xa);

		// The confirm key only sets `pendingKey`; the action runs here, once, in the next `paint`.
		if (pendingKey == true) {
			Flags.dialogRequested = true;

			switch (menuIndex) {
			case 0:
				startNewGame();
				MainCanvas.setScene(SCENE_LOAD);
				break;
			// "Continue" first resets everything through `startNewGame`, then calls
			// `battle.loadRecord(0, true)`, and then loads.
			case 1:
				startNewGame();
				battle.loadRecord(0, true);
				MainCanvas.setScene(SCENE_LOAD);
				break;
			case 2:
				MainCanvas.setScene(SCENE_MORE_GAMES);
				break;
			case 3:
				MainCanvas.setScene(SCENE_HELP);
				break;
			case 4:
				MainCanvas.setScene(SCENE_ABOUT);
				break;
			case 5:
				MainCanvas.setScene(SCENE_EXIT);
				break;
			}
			// Clearing `pendingKey` makes sure the chosen action runs only once.
			menuIndex = 0;
			pendingKey = false;
		}

	}

	// 开始画面
	private void drawIntro() {

		Painter.drawImage(60, Layout.offsetX, Layout.offsetY, 20, (byte) 0, 0);// logo
	}

	// chose box
	public void drawSelector(int x, int y, int index, int depth) {

		// Takes a 105×20 region at y = index*20 from image 20; anchor 17 is `HCENTER|TOP`. Every
		// call also advances `sceneTicks`.
		Painter.drawRegion(20, x, y, 0, index * 20, 105, 20, 17, (byte) 0, depth);
		sceneTicks++;
	}

	public static void clearScreen(Graphics g, int color) {
		g.setColor(color);// only rgb
		g.fillRect(0, 0, screenSize, screenSize);
	}

	private void drawCredits() {
		sceneTicks++;
		// The text rises 5 px per frame from the bottom and stops at y = 10: at tick 20 it is at
		// 108, and from tick 40 (208-200 = 8) it is held at 10.
		int creditsTextY = (screenHeight - ((sceneTicks) * 5));
		if (creditsTextY < 10) // 限制最小Y值
		{
			creditsTextY = 10;
		}

		// After 100 frames of credits the game goes back to the main menu. Anchor 0x21 is
		// `HCENTER|BOTTOM`.
		if (sceneTicks <= 100) {
			String[] lines = { "后续", "黑暗魔王蒂鲁", "尔会就此消失", "吗，艾蕾丝究", "竟为何成为", "了拉尔斯的躯",
					"体，菲力亚能", "否拯救世界。", "恭喜通关", };
			for (int i = 0; i < lines.length; i++)
				Painter.drawText((byte) 4, lines[i], Layout.offsetX + 104, creditsTextY
						+ i * 20, 0x21, 0xffffff, 0);
		} else
			setScene(SCENE_MENU);
	}

//视图
	protected void paint(Graphics globalG) {
		paintCounter++;// 用于内存
		// Once more than 1000 frames have been painted, a garbage collection is requested on every
		// frame.
		if (paintCounter > 1000) {
			System.gc();
		}
		frameCount++;
		backGraphics.setFont(smallFont);// 缓存区域设置文字
		globalG.setFont(smallFont);
		// draw to off-screen image first
		textX = 0;// 缓存文字坐标初始化
		textY = 0;

		// 按照场景id绘制部分
		switch (currentScene) {
		case SCENE_SHOP:
			clearScreen(backGraphics, 0);
			battle.drawShop();// 商城
			break;
		// The status menu draws over the previous buffer contents; only the scroll view clears the
		// screen first.
		case SCENE_STATUS:
			if (battle.scrollShown == false)
				battle.drawStatusMenu(Layout.offsetX, Layout.offsetY, 1);// 状态菜单
			else {
				clearScreen(backGraphics, 0);
				battle.drawStatusScroll(Layout.offsetX, Layout.offsetY, 1);// 状态菜单
			}
			break;
		case SCENE_STORY:
			drawStory(backGraphics);// 剧情文字
			break;
		case SCENE_LOAD:

			drawLoading(backGraphics);

			break;
		// Setting `returnScene` here makes help, about and exit return to the menu when opened
		// from it.
		case SCENE_MENU:
			Layout.setOrigin(0, 0);
			returnScene = SCENE_MENU;
			clearScreen(backGraphics, 0);
			drawMainMenu(backGraphics);
			introFlag = true;
			break;
		case SCENE_RESOURCES:
			drawLoadingStep(backGraphics);
			break;
		case SCENE_TIP:
			drawTipPanel(Layout.offsetX, Layout.offsetY);// 新手指引
			break;
		case SCENE_TELEPORT:
			clearScreen(backGraphics, 0);
			drawTeleportMenu(Layout.offsetX + 16, Layout.offsetY, 1);
			break;
		// Setting `returnScene` to play lets the shared exit and help scenes return to the game.
		case SCENE_PLAY:
			returnScene = SCENE_PLAY;
			world.update();
			world.draw(backGraphics, true);

			break;
		// During dialog the world still updates and draws with the player held idle; the text box
		// is added after the copy to the screen.
		case SCENE_DIALOG:
			world.player.idle();
			world.updateScene();
			world.map.updateView();
			world.draw(backGraphics, true);

			break;
		case SCENE_HELP:
			clearScreen(backGraphics, 0);
			drawHelpScreen(backGraphics, textX, textY);

			break;
		case SCENE_ABOUT:
			clearScreen(backGraphics, 0);
			drawAboutScreen(backGraphics, textX, textY);// 关于

			break;
		case SCENE_EXIT_WIPE:
			drawExitWipe(backGraphics);

			break;
		// The world keeps running under the wipe so the level shows through as the mask opens.
		case SCENE_ENTRY_WIPE:
			world.update();
			world.draw(backGraphics, true);
			drawEntryWipe(backGraphics);
			break;
		case SCENE_CONTINUE:
			clearScreen(backGraphics, 0);
			drawContinuePrompt(backGraphics);// 继续游戏提示
			break;
		case SCENE_CREDITS:
			clearScreen(backGraphics, 0);
			drawCredits();
			break;
		case SCENE_PAUSED:
			clearScreen(backGraphics, 0);
			Painter.drawText((byte) 4, "暂   停", Layout.offsetX + 104, Layout.offsetY
					+ 104 - 10, Graphics.TOP | Graphics.HCENTER, 0xffffff,
					1);
			Painter.drawText((byte) 4, "按任意键继续", Layout.offsetX + 104, Layout.offsetY
					+ 104 + 20, Graphics.TOP | Graphics.HCENTER, 0xffffff,
					1);
			break;
		case SCENE_EXIT:

			TitleScreen.drawExitScreen(backGraphics);
			break;
		case SCENE_EXIT_CONFIRM:

			TitleScreen.drawExitConfirm(backGraphics);
			break;
		case SCENE_MORE_GAMES:

			TitleScreen.drawMoreGames(backGraphics);
			break;
		case SCENE_GAME_MENU:

			battle.drawSubMenu(Layout.offsetX, Layout.offsetY, 1);

			break;
		case SCENE_LOGO:
			TitleScreen.drawLogo(backGraphics);
			break;
		}
		// 绘制精灵
		flushSprites(backGraphics);
		// 从缓存绘制
		globalG.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);

		// The overlay and the dialog are drawn onto the screen graphics after the copy, so they
		// never reach `backBuffer`.
		if (debugFlag == true && (world.inCutscene == true || currentScene == SCENE_PLAY))// 调试叠加层
		{
			fillTranslucent(globalG, 0, 0, screenSize, screenHeight, 10, 20,
					0xff0000);
		}
		if (currentScene == SCENE_DIALOG)
			drawDialog(globalG, 0, 0);
	}

	public void drawContinuePrompt(Graphics graphics) {
		Drawer.drawString(graphics, "是否继续游戏", Layout.offsetX + 104, Layout.offsetY + 50,
				Graphics.TOP | Graphics.HCENTER, 0xffffff);

		Drawer.drawString(graphics, "是", Layout.offsetX + 104, Layout.offsetY + 80,
				Graphics.TOP | Graphics.HCENTER, 0xffffff);
		Drawer.drawString(graphics, "否", Layout.offsetX + 104, Layout.offsetY + 100,
				Graphics.TOP | Graphics.HCENTER, 0xffffff);
		// `sceneTicks` is the cursor here (0 = yes, 1 = no), which puts the marker at y 80 or 100,
		// next to the matching word.
		Painter.drawImage(47, Layout.offsetX + 50, Layout.offsetY + 80 + sceneTicks
				* 20, 20, (byte) 0, 0xa);// 选择光标
	}

	void drawStory(Graphics g) {

		int blackAlphaColor = 0x000000;

		// 第一阶段：淡入（r,g,b从0到255）
		if (sceneTicks < 50) {
			// Restarting the fade at ticks 0 and 1 makes each story page begin from black.
			if (sceneTicks < 2)
				fadeLevel = 0;
			// `fadeStep` returns the level from before the step, so tick 2 gives 0x0c0c0c and the
			// text reaches white (255) after about 22 frames. From tick 50 it drops by 12 per
			// frame back to black.
			blackAlphaColor = fadeStep(+12); // 每次增加12
		}
		// 第二阶段：淡出（r,g,b从255到0）
		else {

			blackAlphaColor = fadeStep(-12); // 每次减少12
		}
		clearScreen(g, 0x000000); // 黑底
		currentLines = null;

		currentLines = BattleScene.wrapText(storyLines[storyIndex], 7);
		// This centers the block vertically; 3 lines of 25 px start at 104 - 37 = 67 plus the
		// offset.
		int startY = screenHeight / 2 - currentLines.length * 25 / 2 + // 计算起始Y以垂直居中
				Layout.offsetY;

		for (int i = 0; i < currentLines.length; i++) { // 绘制每行文字
			Painter.drawText((byte) 4, currentLines[i], 104 + Layout.offsetX, startY
					+ i * 25, 0x11, blackAlphaColor, 20);
		}
		sceneTicks++;
		// After 81 frames the scene moves on to `pendingScene`.
		if (sceneTicks > 80) {
			MainCanvas.setScene(pendingScene);
			currentLines = null;
		}
	}

	public void drawSoftKeys(String leftLabel, String rightLabel) {// 绘制左右软键
		// An empty label draws nothing. Anchors 0x24 and 0x28 are `BOTTOM|LEFT` and
		// `BOTTOM|RIGHT`, pinning the labels to the bottom corners.
		if (leftLabel != "")// 文字,x,y,锚点,颜色
			Painter.drawText((byte) 4, leftLabel, Layout.offsetX + 5, Layout.offsetY
					+ screenHeight - 1, 0x24, 0xffea5f, 50);
		if (rightLabel != "")
			Painter.drawText((byte) 4, rightLabel, Layout.offsetX + screenHeight - 5,
					Layout.offsetY + screenHeight - 1, 0x28, 0xffea5f, 50);
	}

// 载入中画面（提示文本及进度）
	public void drawLoading(Graphics g) {
		clearScreen(g, 0);// g 画笔
		int gameLoadingY;
		gameLoadingY = 118;

		// Each frame passes its tick number to the world, so loading is spread over 21 frames.
		world.loadStep(sceneTicks);

		// 将帮助文本分割为多行（每行10字符），避免超屏幕宽度
		Vector lines = splitText(helpTexts[helpIndex], 10);
		// 逐行绘制帮助文本
		for (int i = 0; i < lines.size(); i++) {

			Painter.drawText((byte) 4, (String) lines.elementAt(i), 104 + Layout.offsetX, // 文本中心点X（居中）
					Layout.offsetY + i * 25 + 30, // 每行文本的Y坐标（间隔25）
					Graphics.TOP | Graphics.HCENTER, // 顶部水平居中
					0xC036C7, // 文本颜色
					200); // 图层深度（高层级，覆盖背景）

		}

		Painter.drawText((byte) 4, "加载中……", Layout.offsetX + screenSize / 2, Layout.offsetY
				+ gameLoadingY - 10,
				Graphics.TOP | Graphics.HCENTER, 0xFFFFFF, 2);

		// The percentage is drawn before the increment, so ticks 0 to 20 show 0% to 100%.
		Painter.drawText((byte) 4, sceneTicks * 5 + "%", Layout.offsetX + screenSize
				/ 2, Layout.offsetY + gameLoadingY + 20,
				Graphics.TOP | Graphics.HCENTER, 0xFFFFFF, 2);

		sceneTicks++;

		// When the bar is full, the player and level are flagged ready and the level opens with
		// the entry wipe.
		if (sceneTicks >= 21) {

			world.player.spawned = true;
			world.levelReady = true;
			MainCanvas.setScene(SCENE_ENTRY_WIPE);
			return;
		}
	}

	public void drawTeleportMenu(int x, int y, int depth) {
		// 绘制底板背景
		Painter.drawImage(41, x, y, 20, (byte) 0, depth);
		// 遍历传送点（共6个）

		for (int i = 0; i < teleportUnlocked.length; i++) {
			// Rows are 26 px apart. On the selected row, the marker (icon 3) shows only when
			// `sceneTicks % 5` is 2, 3 or 4, so it blinks; other unlocked rows show it all the
			// time.
			if (teleportUnlocked[i] == true) {
				battle.drawIcon(x + 90 - 25, y + 57 - 35 + 26 * i,
						selectedTeleport == i ? 0 : 1, depth + 1);
				drawButton(x + 91 + 15 - 25, y + 60 - 35 + 26 * i, i,
						depth + 2);

				if (selectedTeleport == i) {
					if (sceneTicks % 5 >= 2)
						battle.drawIcon(x + 60 - 25, y + 57 - 35 + 26 * i,
								3, depth + 2);
				} else
					battle.drawIcon(x + 60 - 25, y + 57 - 35 + 26 * i, 3,
							depth + 2);

			} else {
				// 如果传送点未解锁，则绘制背景
				battle.drawIcon(x + 90 - 25, y + 57 - 35 + 26 * i, 2,
						depth + 1);
				// 绘制锁图标
				battle.drawIcon(x + 60 - 25, y + 57 - 35 + 26 * i, 4,
						depth + 2);

			}
		}
		sceneTicks++;
	}

	// 绘制传送点按钮
	void drawButton(int x, int y, int index, int depth) {
		// 绘制按钮（贴图ID=21，57x17）
		Painter.drawRegion(21, x, y, 0, index * 17, 57, 17, 20, (byte) 0,
				depth);

	}

	public void handleTeleportKey(int keyCode) {
		switch (keyCode)
		{
		case KEY_LEFT:
		case KEY_UP:
		case KEY_2:
		case KEY_4:
			// Moving back is not checked against locks, because the cursor can only reach unlocked
			// entries when moving forward.
			if (selectedTeleport > 0)
				selectedTeleport--;
			break;
		case KEY_RIGHT:
		case KEY_DOWN:
		case KEY_6:
		case KEY_8:
			// The cursor can only move onto an unlocked teleport and stays within 0-5.
			if (selectedTeleport < 5 && teleportUnlocked[selectedTeleport + 1] == true)
				selectedTeleport++;

			break;

		case KEY_5:
		case KEY_FIRE:
		case KEY_LEFT_SOFT:
			// The selected teleport picks a level from teleportLevels; index 2, for example,
			// gives level 19.
			setScene(SCENE_LOAD);// 游戏加载
			// The level is set right after the scene change; the load itself happens in later
			// `paint` calls through `drawLoading`.
			GameWorld.currentLevel = teleportLevels[selectedTeleport];
			world.player.spawnX=0;world.player.spawnY=240;
			// Choosing level 49 while `nextLevel` is 20 also sets `finalStage`.
			if (world.nextLevel == 20 && GameWorld.currentLevel == 49)
				world.finalStage = true;
			break;
		}
	}
	
	// 读取对话 dialog
	public void readDialog() {
		// File layout: a short chapter count; for each chapter, an unsigned byte line count; for
		// each line, a speaker byte, a short byte length and that many bytes of UTF-8 text.
		InputStream ins = getClass().getResourceAsStream("/dat/dialog.dat");
		DataInputStream in = new DataInputStream(ins);
		// Both arrays are cleared first, so if reading fails they stay null or only partly filled,
		// and the exception is caught and printed.
		dialogSpeakers = null;
		dialogText = null;
		try {
			int count = in.readShort();
			dialogSpeakers = new byte[count][];
			dialogText = new String[count][];

			for (int i = 0; i < count; i++) {
				// Read as unsigned, so a chapter can hold up to 255 lines.
				int descCount = Painter.toUnsigned(in.readByte());// 行数
				dialogSpeakers[i] = new byte[descCount];
				dialogText[i] = new String[descCount];

				for (int j = 0; j < descCount; j++) {
					// Speaker ids index speakerNames in drawSpeaker, so they must be 0-16.
					dialogSpeakers[i][j] = in.readByte();// 说话人id
					int length = in.readShort();// 文本长度
					byte[] temp = new byte[length];
					in.readFully(temp);
					dialogText[i][j] = new String(temp, "UTF-8");
				}
			}
			in.close();
		} catch (Exception e) {
			System.out.println("readDialog");
			e.printStackTrace();
		}
	}

	// 文本分割
	public static Vector splitText(String text, int charactersPerLine) {
		Vector wrapped = new Vector();
		while (!text.equals("")) {
			if (text.length() > charactersPerLine) {
				wrapped.addElement(text.substring(0, charactersPerLine));
				text = text.substring(charactersPerLine);
			} else {
				wrapped.addElement(text);
				text = "";
			}
		}

		return wrapped;
	}

	// 肖像
	void drawSpeaker(Graphics g, int x, int y, int index) {

		g.setColor(0xffffff);
		// Speaker 0 has its name right-aligned near the right edge. Every other id, including 1,
		// takes the default branch with the name at the left, 105 px above the bottom.
		switch (index) {
		case 0:
			g.drawImage(Drawer.getImage(10), x, y + screenHeight,
					Graphics.BOTTOM | Graphics.LEFT);
			g.drawString(speakerNames[index], x + screenHeight - 4, y
					+ screenHeight - 105,
					Graphics.RIGHT | Graphics.TOP);
			break;
		case 1:
		default:
			Drawer.drawRegion(g, 10, x, y + screenHeight, 0, 0, Drawer.getImage(10)
					.getWidth(), Drawer.getImage(10).getHeight(),
					Graphics.BOTTOM | Graphics.LEFT, 1);
			g.drawString(speakerNames[index], x + 4, y + screenHeight - 105,
					Graphics.LEFT | Graphics.TOP);
			break;
		}
	}

	public void drawDialog(Graphics g, int x, int y) {// 对话框
		drawSpeaker(g, x, y, dialogSpeakers[dialogChapter][dialogLine]);
		drawTalkArrow(g, x + screenSize / 2, y + screenHeight);// 翻页箭头
		g.setColor(0xffea5f);
		// Dialog text wraps at 12 characters, and the box shows two lines starting at
		// `dialogSlot`.
		Vector lines = splitText(
				dialogText[dialogChapter][dialogLine],
				12);// 每行12个字
		int length = lines.size();// 获取行数
		// While typing, three lines are drawn inside a 50 px clip and moved up 5 px per frame, so
		// the next line scrolls into view.
		if (dialogTyping == true) {
			g.setClip(x, y + screenHeight - 60, screenHeight, 50);
			for (int i = dialogSlot; i < dialogSlot + 2 + 1; i++) {
				if (i <= length - 1) {
					g.drawString((String) lines.elementAt(i), x + 10, y
							+ screenHeight - 60 + (i - dialogSlot) * 25
							- sceneTicks * 5, Graphics.TOP | Graphics.LEFT);
				}
			}
			// 判断是否对话结束
			if (dialogLine >= dialogText[dialogChapter].length - 1) {
				if (dialogSlot + 1 > length - 1) {
					finishDialog();
					dialogTyping = false;

					return;// 关闭对话
				}
			} else if (dialogSlot + 1 >= length) {// 加载下一条
				dialogLine++;// 行数加1
				dialogSlot = 0;
				sceneTicks = 0;
				dialogTyping = false;

				return;
			}
			sceneTicks++;
			// 动画效果
			if (sceneTicks >= 4) {
				dialogTyping = false;
				// 判断是否对话结束
				if (dialogLine >= dialogText[dialogChapter].length - 1) {
					if (dialogSlot + 1 > length - 1) {
						finishDialog();
						dialogTyping = false;
						sceneTicks = 0;
						return;
					} else {
						dialogSlot++;
					}
				} else if (dialogSlot + 1 >= length) {// 加载下一条
					dialogLine++;// 行数加1
					dialogSlot = 0;
					sceneTicks = 0;
					dialogTyping = false;
					return;
				} else {
					dialogSlot++;
				}

				dialogTyping = false;
			}
		} else {
			for (int i = dialogSlot; i < dialogSlot + 2; i++) {
				if (i <= length - 1) {
					g.drawString((String) lines.elementAt(i), x + 10, y
							+ screenHeight - 60 + (i - dialogSlot) * 25,
							Graphics.TOP | Graphics.LEFT);
				}
			}

		}

	}

	void drawTalkArrow(Graphics g, int x, int y) {
		tickAnim++;

		// The frame changes every 3 calls: `tickAnim` 0 to 2 uses frame 0, 3 to 5 uses frame 1,
		// and so on.
		int newIndex = tickAnim / 3 % 2;// 2为帧数，3为时间
		Drawer.drawRegion(g, 11, x, y - 1, frameRects[newIndex][0],
				frameRects[newIndex][1], frameRects[newIndex][2],
				frameRects[newIndex][3], Graphics.HCENTER | Graphics.BOTTOM, 0);
	}

	/**
	 * Any character other than R, G or B, 'A' included, gives the dialog yellow 0xffea5f.
	 */
	public static int colorOf(char ch) {
		switch (ch) {
		case 'R':
			return 0xff0000;
		case 'G':
			return 0x00ff00;
		case 'B':
			return 0x0000ff;
		case 'A':
			return 0xffea5f;
		default:
			return 0xffea5f;
		}
	}

	// 结束对话
	public void finishDialog() {

		// Chapter 4 gives control back to the player, chapter 8 frees the map follow lock, and
		// chapter 99 goes back to a reset status screen; every other chapter returns to play.
		switch (dialogChapter) {
		case 4:
			world.player.controlLocked = false;
			MainCanvas.setScene(SCENE_PLAY);
			break;
		case 8:
			MainCanvas.setScene(SCENE_PLAY);
			world.map.followLocked = false;
			break;
		case 99:
			battle.scrollOffset = 0;
			battle.scrolling = true;
			battle.scrollShown = false;
			setScene(SCENE_STATUS);
			break;
		default:
			setScene(SCENE_PLAY);
		}
		dialogActive = false;
	}

	private void drawExitWipe(Graphics g)
	{
		// Sets the frame delay to 60 while the exit wipe runs.
		GameMIDlet.frameDelay = 60;
		int timerValue = 10;

		// Ticks 0 to 10 draw the wipe, then one frame picks the next scene. Zero HP wins over
		// targetLevel: 79 and -1 go to SCENE_CREDITS, and any other value loads that level.
		if (sceneTicks <= timerValue) {
			drawArc(sceneTicks, timerValue, Layout.offsetX - 200 + 104,
					Layout.offsetY - 200 + 104, false);

		} 
		else {
			Layout.setOrigin(0, 0);// 归零
			world.player.inTransition = false;

			// The `return` skips the tick and column updates below, because `setScene` has already
			// reset the counter.
			if (world.player.hp <= 0) {
				Drawer.reset();
				System.out.println("in");
				gameOverFlag = true;
				setScene(SCENE_CONTINUE);
				return;
			} else if (world.targetLevel == 79) {
				setScene(SCENE_CREDITS);
			} else if (world.targetLevel == -1) {
				Drawer.reset();
				setScene(SCENE_CREDITS);
			} else {
				// Level 21 is left with `leaveLevel(true)` before the next level loads.
				if (world.currentLevel == 21)
					world.leaveLevel(true);
				setScene(SCENE_LOAD);// 游戏加载
				// As with teleporting, the target level is set right after switching to the
				// loading scene.
				GameWorld.currentLevel = world.targetLevel;
			}
		}
		sceneTicks++;
		// Column 0 counts every frame, and each later column starts once the column before it goes
		// past `tileStep`. Column 1 starts at tick 2 and column 2 at tick 3, which staggers the
		// columns.
		columnOffsets[0]++;
		for (int i = 0; i < columnOffsets.length - 1; i++) {
			if (columnOffsets[i] > tileStep) {
				columnOffsets[i + 1]++;
			}
		}

	}

	private void drawEntryWipe(Graphics g) {
		int timerValue = 10;

		// After 11 wipe frames play resumes in SCENE_PLAY with the entry offset set.
		if (sceneTicks <= timerValue) {
			drawArc(sceneTicks, timerValue, Layout.offsetX - 200 + 104,
					Layout.offsetY - 200 + 104, true);

		}
		else {
			MainCanvas.setScene(SCENE_PLAY);
			introFlag = false;
			// Play starts again with an entry offset of -20 once the wipe is done.
			world.entryOffset = -20;

		}
		sceneTicks++;

	}

	// 转场扇形遮罩，位置取自当前偏移
	public void drawArc(int timerA, int timerMax, int x, int y, boolean isEntry)
	{
		// The reversal runs the sweep the other way round: the entry wipe goes from 360
		// down to 0, the exit wipe from 0 up to 360.
		if (!isEntry) {
			// With `timerMax` 10, each tick turns the sweep by 360/10 = 36 degrees. The integer
			// division leaves part of the circle unused when `timerMax` does not divide 360.
			timerA = timerMax - timerA;
		}
		// Draws a 400×400 shape from 90 degrees, centered on the screen center (104, 104) and
		// placed at depth 3000, above the other sprites.
		Painter.drawShape((byte) 2, Layout.offsetX - 200 + 104,
				Layout.offsetY - 200 + 104, 400,
				400, 90, (timerMax - timerA) * (360 / timerMax),
				true, 20, 0, 3000);
	}

	private void drawAboutScreen(Graphics g, int x, int y)// 关于
	{
		clearScreen(g, 0);
		g.setFont(smallFont);
		// Seven lines, 25 px apart, starting at y 10, so the last one lands at 160.
		for (int i = 0; i < aboutLines.length; i++) {
			Painter.drawText((byte) 4, aboutLines[i], x + 104, y + 10 + i * 25,
					Graphics.TOP | Graphics.HCENTER, 0xC036C7, 1);

		}
		drawSoftKeys("", "返回");
	}

	// 帮助画面
	private void drawHelpScreen(Graphics g, int x, int y) {

		int itemPerPage = 5;
		// With 8 lines this is (8-1)/5+1 = 2 pages.
		int totalPages = (helpLines.length - 1) / itemPerPage + 1;
		// Here `sceneTicks` is the page number; values outside the range wrap, so -1 becomes 1.
		if ((sceneTicks) >= totalPages || sceneTicks < 0) {
			sceneTicks = (sceneTicks + totalPages) % totalPages;// 确定
		}
		// Stores the page count so keyPressed can wrap paging in SCENE_HELP.
		helpPages = totalPages;
		int selectedIndex = sceneTicks * itemPerPage;
		clearScreen(g, 0);
		// 绘制游戏标题

		Painter.drawText((byte) 4, "游戏帮助", Layout.offsetX + 105,
				Layout.offsetY + 15, Graphics.TOP | Graphics.HCENTER,
				0xC036C7, 111);

		// 绘制帮助文本
		for (int i = 0; i < itemPerPage && selectedIndex + i < helpLines.length; i++) {

			Painter.drawText((byte) 4, helpLines[selectedIndex + i], Layout.offsetX
					+ 104, Layout.offsetY + 40 + i * 24, Graphics.TOP
					| Graphics.HCENTER, 0xC036C7, 111);
		}
		// The "<<" mark shows on every page but the first, and ">>" on every page but the last.
		if (sceneTicks != 0) {
			Painter.drawText((byte) 4, "<<", Layout.offsetX + 103, Layout.offsetY + 193,
					Graphics.RIGHT | Graphics.BOTTOM,
					0xC036C7, 111);
		}
		if (sceneTicks != helpPages - 1) {
			Painter.drawText((byte) 4, ">>", Layout.offsetX + 105, Layout.offsetY + 193,
					Graphics.LEFT | Graphics.BOTTOM,
					0xC036C7, 111);
		}
		drawSoftKeys("", "返回");
	}

	int mapKeyCode(int keyCode) {
		// Codes not listed here pass through unchanged. Press and release both go through this
		// mapping, so they refer to the same key.
		switch (keyCode) {
		case 109:
			keyCode = KEY_0;
			break; // m-->0
		case 114:
			keyCode = KEY_1;
			break; // r-->1
		case 116:
			keyCode = KEY_2;
			break; // t-->2
		case 121:
			keyCode = KEY_3;
			break; // y-->3
		case 102:
			keyCode = KEY_4;
			break; // f-->4
		case 103:
			keyCode = KEY_5;
			break; // g-->5
		case 104:
			keyCode = KEY_6;
			break; // h-->6
		case 118:
			keyCode = KEY_7;
			break; // v-->7
		case 98:
			keyCode = KEY_8;
			break; // b-->8
		case 110:
			keyCode = KEY_9;
			break; // n-->9
		case 117:
			keyCode = KEY_STAR;
			break; // u-->*
		case 106:
			keyCode = KEY_HASH;
			break; // j-->#
		default:
			break;
		}
		return keyCode;
	}

//按键
	public void keyPressed(int keyCode) {
		// All later checks in `keyPressed` work on the mapped key.
		keyCode = mapKeyCode(keyCode);

		lastKey = keyCode;
		// 不同场景交替表达不同含义
		switch (currentScene) {
		case SCENE_MENU:
			switch (keyCode) {
			case KEY_LEFT:
			case KEY_UP:
			case KEY_2:
			case KEY_4:
				upPressed = true;
				if (menuIndex > 0) {
					menuIndex--;
				} else {
					// Moving up from the first item wraps to the last one (5).
					menuIndex = mainMenuItems.length - 1;
				}
				break;
			case KEY_RIGHT:
			case KEY_DOWN:
			case KEY_6:
			case KEY_8:
				downPressed = true;
				if (menuIndex < mainMenuItems.length - 1) {
					menuIndex++;
				} else {
					menuIndex = 0;
				}
				break;
			case KEY_5:
			case KEY_LEFT_SOFT:
			case KEY_FIRE:
				if (pendingKey == false) {
					pendingKey = true;
				}

				break;

			}
			break;
		case SCENE_STATUS:
			battle.handleStatusKey(keyCode);
			break;
		case SCENE_TIP:
			handleTipKey(keyCode);// 新手指引按键
			break;
		case SCENE_MORE_GAMES:
			// The left soft key sets exit mode 0 and then quits.
			switch (keyCode) {
			case KEY_RIGHT_SOFT:
				setScene(SCENE_MENU);
				break;
			case KEY_LEFT_SOFT:
				GameMIDlet.setExitMode(0);
				GameMIDlet.quit();
				break;
			}
			break;
		case SCENE_EXIT:
			switch (keyCode) {
			case KEY_RIGHT_SOFT:
				setScene(SCENE_EXIT_CONFIRM);
				break;
			case KEY_FIRE:
			case KEY_LEFT_SOFT:
			case KEY_5:
				setScene(returnScene);
				break;
			}
			break;
		case SCENE_EXIT_CONFIRM:
			switch (keyCode) {
			// The right soft key quits without setting an exit mode; the confirm keys set mode 1
			// first.
			case KEY_RIGHT_SOFT:
				GameMIDlet.quit();
				break;
			case KEY_LEFT_SOFT:
			case KEY_FIRE:
			case KEY_5:
				GameMIDlet.setExitMode(1);
				GameMIDlet.quit();
				break;
			}
			break;
		case SCENE_DIALOG:
			switch (keyCode) {
			case KEY_FIRE:
			case KEY_DOWN:
			case KEY_5:
			case KEY_8:
				// An advance key only starts a scroll when none is running, so repeated presses do
				// not speed it up.
				if (!dialogTyping)// 如果第一次
				{
					dialogTyping = true;// 切换为true
					sceneTicks = 0;
				}
				break;
			// Key 0 ends the whole chapter at once through `finishDialog`.
			case KEY_0:// 跳过对话
				finishDialog();
				dialogTyping = false;
				sceneTicks = 0;
				break;
			}
			break;
		case SCENE_SHOP:

			battle.handleShopKey(keyCode);
			break;
		case SCENE_HELP:
			switch (keyCode) {
			case KEY_RIGHT_SOFT:
			case KEY_LEFT_SOFT:
				sceneTicks = 0;
				setScene(returnScene);
				break;
			case KEY_RIGHT:
			case KEY_6:
				if ((sceneTicks) < helpPages - 1) {
					sceneTicks++;
				} else {
					sceneTicks = 0;

				}
				break;
			case KEY_LEFT:
			case KEY_4:
				if ((sceneTicks) > 0) {
					sceneTicks--;
				} else {
					sceneTicks = helpPages - 1;
				}
				break;
			}
			break;
		case SCENE_ABOUT:
			switch (keyCode) {
			case KEY_RIGHT_SOFT:
			case KEY_LEFT_SOFT:
				setScene(returnScene);
				break;
			}
			break;
		case SCENE_CONTINUE:
			switch (keyCode) {
			case KEY_RIGHT_SOFT:
				setScene(SCENE_MENU);
				break;
			case KEY_LEFT_SOFT:
			case KEY_FIRE:
			case KEY_5:
				Drawer.reset();
				// `sceneTicks` is the cursor: 0 reloads the level with HP and MP restored to their
				// maximums, and 1 goes back to the menu.
				switch (sceneTicks) {
				case 0:// 继续
					setScene(SCENE_LOAD);
					world.player.hp = world.player.maxHp;
					world.player.mp = world.player.maxMp;
					break;
				case 1:
					setScene(SCENE_MENU);
					break;
				}
				sceneTicks = 0;
				break;
			case KEY_RIGHT:
			case KEY_DOWN:
			case KEY_6:
			case KEY_8:
				if (sceneTicks < 1) {
					sceneTicks++;
				} else {
					sceneTicks = 0;

				}
				break;
			case KEY_LEFT:
			case KEY_UP:
			case KEY_2:
			case KEY_4:
				if (sceneTicks > 0) {
					sceneTicks--;
				} else {
					sceneTicks = 1;
				}
				break;
			}
			break;
		case SCENE_TELEPORT:
			handleTeleportKey(keyCode);
			break;
		// In the confirm scene the player still gets key presses, just as in play.
		case SCENE_CONFIRM:
		case SCENE_PLAY:
			world.player.onKeyPressed(keyCode);
			break;
		case SCENE_LOGO:
			TitleScreen.handleKey(keyCode);
			break;
		case SCENE_GAME_MENU:
			battle.handleSubMenuKey(keyCode);
			break;

		case SCENE_PAUSED:
			// Any key resumes by setting `currentScene` directly rather than through `setScene`,
			// so `sceneTicks` and `menuIndex` keep the values they had when paused.
			currentScene = savedScene;
			pausedByHide = false;// 重置标志

			break;
		}

	}

	// 按键松开
	public void keyReleased(int keyCode) {
		keyCode = mapKeyCode(keyCode);
		// Only play and confirm forward key releases to the player, but every scene clears
		// held-key state here.
		heldKey = -1; // 重置持续输入
		if (currentScene == SCENE_PLAY || currentScene == SCENE_CONFIRM) {
			world.player.onKeyReleased(keyCode);
			lastKey = 0;
		}
		clearKeyDown(keyCode);
	}

	// 每帧绘制所有角色
	private void flushSprites(Graphics g) { // 如果有需要绘制的精灵和角色
		// Sprites are queued by the drawing calls made during the frame, then drawn in rising
		// depth order, so a higher depth ends up on top.
		sortSprites(); // 则对它们进行排序
		for (int i = 0; i < Drawer.spriteCount; i++) { // 遍历所有需要绘制的精灵和角色
			Drawer.drawSprite(g, Drawer.spriteOrder[i]); // 绘制每个精灵和角色
		}
		// Resetting the count empties the queue, so sprites have to be queued again every frame.
		Drawer.spriteCount = 0; // 重置绘制计数器
		Drawer.sceneOffset = 0; // 重置场景偏移量
	}

	// 插入排序算法按深度对需要绘制的精灵进行排序
	private void sortSprites() {
		// Insertion sort on the index array `spriteOrder`, keyed by `spriteDepth`. The strict <
		// keeps equal depths in queue order: depths 5, 2, 5 give the order 1, 0, 2.
		for (int j = 0, k = 1; k < Drawer.spriteCount; k++) { // 从第二个开始遍历
			if (Drawer.spriteDepth[Drawer.spriteOrder[k]] < Drawer.spriteDepth[Drawer.spriteOrder[k - 1]]) { // 如果当前精灵的深度小于前一个精灵
				j = Drawer.spriteOrder[k];
				int l = k - 1;
				do { // 将深度较大的精灵向后移动一个位置
					Drawer.spriteOrder[l + 1] = Drawer.spriteOrder[l];
				} while (--l >= 0 && Drawer.spriteDepth[j] < Drawer.spriteDepth[Drawer.spriteOrder[l]]);
				Drawer.spriteOrder[l + 1] = j; // 插入当前精灵
			}
		}
	}

	/**
	 * Set while paused by `hideNotify`, so that a second hide does not overwrite `savedScene` with
	 * `SCENE_PAUSED`.
	 */
	boolean pausedByHide = false;

	public void showNotify() {

	}

	public void hideNotify() {
		// Dialog is never paused when the canvas is hidden.
		if (currentScene == SCENE_DIALOG)
			return;
		if (!pausedByHide)
		{
			savedScene = currentScene;
		}
		pausedByHide = true;
		currentScene = SCENE_PAUSED;
		// Clearing the key bits makes sure no key stays held while paused.
		statusBits = 0;
	}

	public static int drawNumber(int no, int number, int x, int y, int digitWidth,
			int gap, int anchor, int depth, int digitHeight, int sourceY) {

		int digits = 0;
		int[] digitArray = new int[10];

		// The do-while makes 0 still produce one digit. Ten slots hold any positive int, up to
		// 2147483647. For 305 the array is {5,0,3}; it is drawn as 3,0,5 with source x = digit *
		// digitWidth.
		do {
			digitArray[digits] = number % 10;
			number /= 10;
			digits++;
		} while (number > 0);

		for (int i = 0; i < digits; i++) {
			Painter.drawRegion(no, x + i * (digitWidth + gap), y, digitArray[digits - 1
					- i]
					* digitWidth, sourceY, digitWidth, digitHeight, anchor, (byte) 0,
					depth);// 绘制数字精灵

		}

		// Returns how many digits were drawn, which callers can use for layout.
		return digits;
	}

	public static int drawNumberCentered(int no, int number, int x, int y,
			int digitWidth, int gap, int anchor, int depth, int digitHeight,
			int sourceY) {

		int digits = 0;// 数字位数
		int[] digitArray = new int[10];// 数字数组

		do {
			digitArray[digits] = number % 10;
			number /= 10;
			digits++;
		} while (number > 0);

		for (int i = 0; i < digits; i++) {
			// Shifts left by half the total width. With 3 digits, digitWidth 8 and gap 1 the width
			// is 27, so the text starts 13 px left of x.
			Painter.drawRegion(no, x + i * (digitWidth + gap) - digits
					* (digitWidth + gap) / 2, y, digitArray[digits - 1 - i]
					* digitWidth, sourceY, digitWidth, digitHeight, anchor, (byte) 0,
					depth);
		}

		return digits;
	}

	// 载入画面（资源分步加载）
	public void drawLoadingStep(Graphics g) {

		clearScreen(g, 0);
		int gameLoadingY ;
		gameLoadingY = 118;

		Painter.drawText((byte) 4, "加载中……", Layout.offsetX + screenSize / 2, Layout.offsetY
				+ gameLoadingY - 10,
				Graphics.TOP | Graphics.HCENTER,
				
				0xFFFFFF, 2);

		Painter.drawText((byte) 4, sceneTicks * 5 + "%", Layout.offsetX + screenSize
				/ 2, Layout.offsetY + gameLoadingY + 20,
				Graphics.TOP | Graphics.HCENTER, 0xFFFFFF, 2);
		        
		// The tick goes up before the switch, so the steps run in order: resources at tick 3,
		// dialog at 4, maps at 6, and the menu at 21, just after the 100% frame.
		sceneTicks++;
		switch (sceneTicks) {
		case 3:

			battle.loadResources();
			break;
		case 4:
			readDialog();
			break;

		case 6:

			// Each `MapLoader.load` result is an array of three, and the casts must match the
			// layout of its file. `finishLoading` runs only after both files are stored.
			Object[] mapData = MapLoader.load("r0.dat");
			MapLoader.tileBlocks = (short[]) mapData[0];// 第一个元素
			MapLoader.layouts = (short[][]) mapData[1];// 第二个
			MapLoader.levelLayouts = (byte[]) mapData[2];

			Object[] eventData = MapLoader.load("r1.dat");
			MapLoader.eventImages = (short[]) eventData[0];// 第一个元素
			MapLoader.levelEvents = (short[][]) eventData[1];// 第二个
			MapLoader.openingChapters = (byte[]) eventData[2];
			MapLoader.finishLoading();
			break;

		case 21:
			setScene(SCENE_MENU);
			break;

		}
	}

	// 半透明纯色覆盖
	public static void fillTranslucent(Graphics g, int x, int y, int width,
			int height, int i, int step, int rgb) {
		// Fills the whole buffer whatever the size, so `width*height` may not exceed 208*208.
		// Alpha is 255*i/step in the top byte; for example, 10/20 gives 127.
		for (int j = 0; j < pixelBuffer.length; j++)
		{
			pixelBuffer[j] = 255 * i / step << 24 | rgb & 0xffffff;// 高8位为透明度
		}

		g.drawRGB(pixelBuffer, 0, width, x, y, width, height, true);
	}

	public void startNewGame() {
		System.out.println("new");
		world.currentLevel = world.firstLevel;
		world.ended = false;
		world.eventRunning = false;
		world.newGame = true;
		world.elapsed = 0;
		world.baseRate = 100;
		world.player.exp = 0;
		// After `levelStates` is cleared, the loop below sets `nextLevel` to the first cleared
		// entry, which is 0 when the array is not empty.
		for (int i = 0; i < world.levelStates.length; i++) {
			world.levelStates[i] = 0;
		}
		world.player.level = 1;
		world.pendingEvent = null;
		world.player.money = 0;
		battle.resetState();
		for (int i = 0; i < world.levelStates.length; i++)
			if (world.levelStates[i] == 0) {
				world.nextLevel = i;
				break;
			}
		// A new game starts with 10 of every bag item.
		for (int i = 0; i < BattleScene.bagItems.length; i++) {
			for (int j = 0; j < BattleScene.bagItems[i].length; j++)
				BattleScene.bagItems[i][j] = 10;
		}
		battle.resetEquipment();
		// Resetting `tipStates` makes the tutorial tips play again.
		for (int i = 0; i < tipStates.length; i++)
			tipStates[i] = 0;
		System.out.println("关卡：：" + world.currentLevel);
	}

	// =============key======================
	public int fadeStep(int dir) { // dir：淡入/淡出方向
		int rgb;
		// Builds a grey with equal red, green and blue; level 12 gives 0x0c0c0c. The caller gets
		// the level from before the step.
		rgb = fadeLevel * 256 * 256 + fadeLevel * 256 + fadeLevel;
		fadeLevel += dir; // 更新渐变级别
		if (fadeLevel >= 255) // 边界检查
		{
			fadeLevel = 255;
		} else if (fadeLevel <= 0) {
			fadeLevel = 0;
		}
		return rgb; // 返回渐变颜色值
	}

	// 虚拟键码位掩码映射，用于状态位标记
	public static int keyMask(int keyCode) {
		// Gives each key its own bit. Keys not listed here, such as * and #, map to 0, so setting,
		// clearing or testing them does nothing.
		switch (keyCode) {
		case KEY_RIGHT_SOFT:
			return 32;
		case KEY_LEFT_SOFT:
			return 16;
		case KEY_FIRE:
			return 64;
		case KEY_RIGHT:
			return 8;
		case KEY_LEFT:
			return 4;
		case KEY_DOWN:
			return 2;
		case KEY_UP:
			return 1;
		case KEY_0:
			return 128;
		case KEY_1:
			return 256;
		case KEY_2:
			return 512;
		case KEY_3:
			return 1024;
		case KEY_4:
			return 2048;
		case KEY_5:
			return 4096;
		case KEY_6:
			return 8192;
		case KEY_7:
			return 16384;
		case KEY_8:
			return 32768;
		case KEY_9:
			return 65536;
		}
		return 0;
	}

	public static boolean isKeyDown(int keyCode) {
		return (statusBits & keyMask(keyCode)) != 0;
	}

	// 将keyCode转换为keyMask，设置状态位图中的对应位
	public static void setKeyDown(int keyCode) {
		statusBits |= keyMask(keyCode);

	}

	// 将keyCode转换为keyMask，清除状态位图中的对应位
	public static void clearKeyDown(int keyCode) {
		// XOR with all ones inverts the mask, so only this key's bit is cleared; a mask of 0
		// leaves every bit as it was.
		statusBits &= keyMask(keyCode) ^ 0xFFFFFFFF;

	}

	// ============================新手提示===============================================
	public boolean startTip(int index) {
		// A tip can start only from state 0, so each tip shows at most once per new game.
		if (tipStates[index] != 0)// 不等于0
		{
			return false;
		}
		tipSlot = index;
		setScene(SCENE_TIP);
		tipStates[index] = 1;// 提示开始显示
		sceneTicks = 0;
		return true;
	}

	// 寻找空提示槽位
	int findFreeTip() {
		for (int index = 0; index < tipStates.length; index++) {
			if (tipStates[index] == 0)
				return index;
		}
		return -1;
	}

	public void checkTipTimer() // 定时弹出下一条新手提示
	{
		if (currentScene != SCENE_PLAY)
			return;
		// Tips are held back during player states 11, 12, 13 and 20 and during cutscenes.
		if (world.player.state == 12 || world.player.state == 13
				|| world.player.state == 11 || world.player.state == 20 || world.inCutscene == true)
			return;
		sceneTicks++;
		// Because `setScene` resets `sceneTicks`, the next tip waits another 20 play frames after
		// a scene change.
		if (sceneTicks < 20)
			return;
		// The first tip still at 0 is chosen, so tips appear in order from 0 to 7.
		for (int index = 0; index < tipStates.length; index++) // 循环遍历提示槽数组
		{
			if (tipStates[index] != 2 && tipStates[index] == 0) // 找到未显示的提示
			{
				startTip(index);
				return;
			}
		}
	}

	// 处理新手指引按键
	public void handleTipKey(int keyCode) {
		// A tip only reacts while it is showing (state 1), and only to its own key. That key is
		// then passed to the player so it also has its normal effect in play.
		if (tipStates[0] == 1 && keyCode != KEY_5) {
			if ((keyCode == KEY_4 || keyCode == KEY_LEFT)) {
				tipStates[0] = 2;
				setScene(SCENE_PLAY);
				world.player.onKeyPressed(keyCode);
				tipDelay = 5;
			}
		}
		if (tipStates[1] == 1 && keyCode != KEY_5) {
			if ((keyCode == KEY_6 || keyCode == KEY_RIGHT)) {
				tipStates[1] = 2;
				setScene(SCENE_PLAY);
				world.player.onKeyPressed(keyCode);
				tipDelay = 5;
			}
		}
		if (tipStates[2] == 1 && keyCode != KEY_5) {
			if ((keyCode == KEY_2 || keyCode == KEY_UP)) {
				tipStates[2] = 2;
				setScene(SCENE_PLAY);
				world.player.onKeyPressed(keyCode);
				tipDelay = 5;
			}
		}

		// `tipDelay` is set to 5 by each tip that completes; this check only lets tip 3 through
		// once it has come down to 0 or less.
		if (tipDelay <= 0) {
			// Tip 3 also waits until tipDelay has run down.
			if (tipStates[3] == 1 && keyCode != KEY_5
					&& (keyCode == KEY_8 || keyCode == KEY_DOWN)) {
				tipStates[3] = 2;
				setScene(SCENE_PLAY);
				world.player.onKeyPressed(keyCode);
				tipDelay = 5;
			}
		}

		if (tipStates[4] == 1
				&& (keyCode == KEY_5 || keyCode == KEY_FIRE)) {
			tipStates[4] = 2;
			setScene(SCENE_PLAY);
			world.player.onKeyPressed(keyCode);
			tipDelay = 5;

		}
		if (tipStates[5] == 1
				&& (keyCode == KEY_1 || keyCode == KEY_3)) {
			tipStates[5] = 2;
			setScene(SCENE_PLAY); // 技能
			world.player.onKeyPressed(keyCode);
			tipDelay = 5;

			// MP is refilled so the skill just pressed can be used.
			world.player.mp = world.player.maxMp;
		}
		// 药水
		if (tipStates[6] == 1
				&& (keyCode == KEY_STAR || keyCode == KEY_HASH)) {
			tipStates[6] = 2;
			setScene(SCENE_PLAY);
			world.player.onKeyPressed(keyCode);
			tipDelay = 5;
			world.player.hp = world.player.maxHp;
			if (keyCode == KEY_STAR)
				BattleScene.addEffect(44, 0);
			else
				BattleScene.addEffect(48, 0);
		}
		// The last tip is dismissed by any key.
		if (tipStates[7] == 1) {
			tipStates[7] = 2;
			setScene(SCENE_PLAY);
			tipDelay = 4;

		}
	}

	int tipSlot; // 当前提示的槽位索引
	/**
	 * A 170 px panel sits (208-170)/2 = 19 px in from each side.
	 */
	int tipPanelWidth = 170;

	// 绘制新手提示面板
	public void drawTipPanel(int x, int y) { // 绘制面板边框
		drawFrame(x + (screenSize - tipPanelWidth) / 2, y + 20, tipPanelWidth, 83, 200);
		sceneTicks++;
		// Tips 0 to 3 show one key cursor next to the player on the side the key moves toward and
		// another at the panel's bottom center. Tips 5 and 6 make the quick items blink instead.
		switch (tipSlot) { // 绘制按键图标
		case 0:
			drawCursor(world.player.x - 40,
					world.player.y - 20, 4, 3);
			drawCursor(x + 104, y + 20 + 75, 4, 3);
			break;
		case 1:
			drawCursor(world.player.x + 30,
					world.player.y - 20, 6, 3);
			drawCursor(x + 104, y + 20 + 75, 6, 3);
			break;
		case 2:
			drawCursor(world.player.x,
					world.player.y - 65, 2, 3);
			drawCursor(x + 104, y + 20 + 75, 2, 3);
			break;
		case 3:
			drawCursor(world.player.x,
					world.player.y + 15, 8, 3);
			drawCursor(x + 104, y + 20 + 75, 8, 3);
			break;
		case 4:
			drawCursor(x + 104, y + 20 + 75, 5, 3);
			break;
		case 5:
			BattleScene.drawQuickItems(x + 54, y + 183 - 2, 1000, true,
					frameCount / 4 % 2 == 0);
			break;
		case 6:
			BattleScene.drawQuickItems(x + 54, y + 183 - 2, 1000, frameCount / 4 % 2 == 0,
					true);
			break;
		default:
			break;
		} // 绘制提示文字
		// Tip text wraps at 10 characters, 20 px apart, starting 9 px inside the panel.
		Vector lines = splitText(tipTexts[tipSlot], 10); // 将提示文字分割为多行
		for (int i = 0; i < lines.size(); i++) { // 遍历每一行，绘制文本
			Painter.drawText((byte) 4, (String) lines.elementAt(i), x
					+ (screenSize - tipPanelWidth) / 2 + 9, y + 20 + 10 + 20 * i, 20,
					0xe10735, 2000); // 图层 2000
		}
		sceneTicks++; // 更新计时器
	}

	void drawFrame(int x, int y, int width, int height, int opacity) { // 由外到内绘制四层圆角矩形
		// Four rounded rectangles, each 1 px further in and one depth higher, so the inner ones
		// draw over the outer.
		Painter.drawShape((byte) 1, x, y, width, height, 5, 5, true, 20, 0x443E, opacity);
		Painter.drawShape((byte) 1, x + 1, y + 1, width - 2, height - 2, 5, 5, true,
				20, 0x7CBAB0, opacity + 1);
		Painter.drawShape((byte) 1, x + 2, y + 2, width - 4, height - 4, 5, 5, true,
				20, 0x315956, opacity + 2);
		Painter.drawShape((byte) 1, x + 3, y + 3, width - 6, height - 6, 5, 5, true,
				20, 0x467773, opacity + 3);

	}

	public void drawCursor(int x, int y, int digit, int anchor) {
		int column = 0;
		int frame = frameCount / 4 % 2;

		// Maps a key digit to its column in the icon image. For example, 6 gives column 3, source
		// x 54; a digit not listed falls back to column 0.
		byte[] digits = { 2, 4, 5, 6, 8, };
		for (int i = 0; i < digits.length; i++) {
			if (digits[i] == digit) {
				column = i;
				break;
			}
		}

		// The source row alternates between 0 and 17 every 4 frames, which makes the icon blink.
		Painter.drawRegion(29, x, y, column * 18, 17 * frame, 18, 17, anchor, (byte) 0, 500);
	}
}
