// Stand-in for Nokia's UI API class, which no package registry serves: a Canvas that
// turns full-screen mode on, all that the game uses of it.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas
{
	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
