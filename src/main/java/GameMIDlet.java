/*
 * Entry point. The first startApp builds the single MainCanvas and starts one thread; later calls
 * only show the canvas again. While running, that thread advances tip timers, repaints, waits for
 * the paint, then sleeps frameDelay ms, so one frame takes 60 ms plus paint time. quit can open an
 * app-property page before destroying the MIDlet.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

// 程序入口：创建画布并驱动每帧
public class GameMIDlet extends MIDlet implements Runnable
{
	static GameMIDlet midlet;
	static MainCanvas canvas;
	public static int frameDelay = 60;// 帧间隔毫秒
	static int exitMode = -1;// 退出时打开的页面，-1 不打开
	static boolean running;
	// 0 更多游戏页，1 退出页；地址写在 JAD/清单属性里
	static final String exitPages[] = { "More-Games-URL", "Exit-URL" };

	protected void startApp() {
		midlet = this;
		if (canvas == null) {
			canvas = new MainCanvas();
			running = true;
			new Thread(this).start();
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	// 手机把游戏切到后台时画布进入暂停画面
	protected void pauseApp() {
		canvas.hideNotify();
	}

	protected void destroyApp(boolean unconditional) {
		running = false;
	}

	public void run() {
		while (running) {
			canvas.checkTipTimer();// 新手提示计时
			canvas.repaint();
			canvas.serviceRepaints();
			try {
				Thread.sleep(frameDelay);
			} catch (InterruptedException e) {
			}
		}
	}

	public static void setExitMode(int mode) {
		exitMode = mode;
	}

	public static void quit() {
		if (exitMode >= 0) {
			try {
				// The URL comes from the app property named by exitMode; a failed request is
				// logged and the app still exits.
				midlet.platformRequest(midlet.getAppProperty(exitPages[exitMode]));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		running = false;
		midlet.notifyDestroyed();
	}
}
