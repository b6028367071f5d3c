/*
 * Reads a /dat resource as a length-prefixed short array, a count of further short arrays, then a
 * length-prefixed byte array, each count a big-endian short. On any error it logs and returns the
 * parts read so far, with the rest null. finishLoading sizes world.levelStates from levelLayouts,
 * so that table must be set first.
 */
import java.io.DataInputStream;
import java.io.IOException;

// 地图及事件数据读取
public class MapLoader
{
	public static short[] tileBlocks, eventImages;
	public static short[][] layouts, levelEvents;
	public static byte[] levelLayouts, openingChapters;

	// 返回 {short[], short[][], byte[]}；出错时保留已读部分
	public static Object[] load(String name) {
		short[] tiles = null;
		short[][] layers = null;
		byte[] flags = null;
		try {
			DataInputStream in = new DataInputStream(
					MapLoader.class.getResourceAsStream("/dat/" + name));
			tiles = readShorts(in);
			layers = new short[in.readShort()][];
			for (int i = 0; i < layers.length; i++)
				layers[i] = readShorts(in);
			flags = new byte[in.readShort()];
			in.readFully(flags);
			in.close();
		} catch (Exception e) {
			System.out.println("load " + name);
			e.printStackTrace();
		}
		return new Object[] { tiles, layers, flags };
	}

	static short[] readShorts(DataInputStream in) throws IOException {
		// The count is a signed short, so at most 32767 entries.
		short[] a = new short[in.readShort()];
		for (int i = 0; i < a.length; i++)
			a[i] = in.readShort();
		return a;
	}

	public static void finishLoading() {
		MainCanvas.world.levelStates = new byte[levelLayouts.length];// 关卡数
	}
}
