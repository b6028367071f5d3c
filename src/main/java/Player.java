// 主角（游戏部分由“Play”任务补全）
public class Player
{
	public int x, y;// 屏幕位置
	public int spawnX, spawnY;
	public boolean spawned, inTransition, controlLocked;
	public int hp, maxHp, mp, maxMp, level, exp, score;
	public int state;// 0 站立 1 行走 11 攻击 12 技能 13 受伤 20 倒地

	public void onKeyPressed(int keyCode) {
	}

	public void onKeyReleased(int keyCode) {
	}

	public void idle() {
	}
}
