// 主角
public class Player
{
	public int x, y;// 屏幕位置（中心）
	public int spawnX, spawnY;
	public boolean spawned, inTransition, controlLocked;
	public int hp, maxHp, mp, maxMp, level, exp, money;
	public int state;// 0 站立 1 行走 11 攻击 12 技能 13 受伤 20 倒地
	int wx, wy;// 关卡位置（左上角，16x16）
	int facing;// 0 向右 1 向左
	int timer, hurt, reach;// 动作帧、无敌帧、攻击范围
	int attack, defence;// 由装备设定，升级增加

	public void onKeyPressed(int keyCode) {
		// While a cutscene locks control every key is ignored, the menu key included, and none is
		// recorded as held.
		if (controlLocked)
			return;
		MainCanvas.setKeyDown(keyCode);
		GameWorld world = MainCanvas.world;
		if (keyCode == MainCanvas.KEY_LEFT_SOFT) {
			MainCanvas.setScene(MainCanvas.SCENE_GAME_MENU);// 游戏菜单
			return;
		}
		// Actions only start from standing or walking.
		if (state > 1)
			return;
		switch (keyCode) {
		case MainCanvas.KEY_FIRE:
		case MainCanvas.KEY_5:
			// Within 28 px of a type-4 event, fire opens the teleport list instead of attacking.
			if (world.touching(4, 28) != null)
				MainCanvas.setScene(MainCanvas.SCENE_TELEPORT);// 传送石
			else
				act(11, 28, attack);
			break;
		case MainCanvas.KEY_1:
		case MainCanvas.KEY_3:
			// Key 1 costs 10 mp for reach 40 and key 3 costs 20 for reach 56; damage is attack *
			// cost / 5, so attack 10 deals 20 or 40.
			int cost = keyCode == MainCanvas.KEY_1 ? 10 : 20;
			if (mp >= cost) {
				mp -= cost;
				act(12, keyCode == MainCanvas.KEY_1 ? 40 : 56, attack * cost / 5);
			}
			break;
		case MainCanvas.KEY_STAR:
			drink(0);
			break;
		case MainCanvas.KEY_HASH:
			drink(1);
			break;
		}
	}

	// 喝背包里的药水：0 生命 1 气力
	void drink(int slot) {
		int bag[] = BattleScene.bagItems[0];
		if (bag[slot] > 0) {
			bag[slot]--;
			if (slot == 0)
				hp = Math.min(maxHp, hp + 50);
			else
				mp = Math.min(maxMp, mp + 30);
			BattleScene.addEffect(slot == 0 ? 44 : 48, 0);
		}
	}

	void act(int state, int reach, int damage) {
		this.state = state;
		this.reach = reach;
		// Enemies in reach take damage at once; the 6 frames only hold the pose.
		timer = 6;
		MainCanvas.world.hit(reach, damage);
	}

	public void onKeyReleased(int keyCode) {
		// Only ends walking; attack and hurt states end on their timers.
		if (state == 1)
			state = 0;
	}

	// 对话中站立
	public void idle() {
		if (state != 20)
			state = 0;
	}
}
