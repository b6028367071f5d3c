import java.util.Random;

import javax.microedition.lcdui.Graphics;

// 世界：关卡、事件与游戏进行（游戏部分由“Play”任务补全）
public class GameWorld
{
	public static int currentLevel = 0;// 当前关卡
	public int firstLevel = 0;
	public int targetLevel;// 出口转场目标，79/-1 为通关
	public int nextLevel;// 第一个未完成的关卡
	public byte levelStates[];// 0 未完成 1 已清除 2 已放弃
	public boolean levelReady, finalStage, ended, eventRunning, newGame, inCutscene;
	public int elapsed;// 游戏帧数
	public int baseRate = 100;// 金钱经验百分比
	public int entryOffset;
	public short pendingEvent[];// 下一帧触发的事件
	public Player player = new Player();
	public GameMap map = new GameMap();
	Random random = new Random();

	public int randomInt(int n) {
		return random.nextInt(n);
	}

	public void loadStep(int tick) {
	}

	public void update() {
	}

	public void updateScene() {
	}

	public void draw(Graphics g, boolean hud) {
	}

	public void leaveLevel(boolean reset) {
	}
}
