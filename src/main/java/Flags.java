// 全局标志
public class Flags
{
	public static boolean dialogRequested = false;// 主菜单设置，关卡就绪后播放开场对话
}
