// 地图视图（游戏部分由“Play”任务补全）
public class GameMap
{
	public boolean followLocked;// 镜头跟随剧情事件

	public void updateView() {
	}
}
