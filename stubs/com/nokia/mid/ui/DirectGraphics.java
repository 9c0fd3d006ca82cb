package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

/**
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: drawing with a
 * manipulation, 0x2000 flip horizontal and 0x4000 flip vertical.
 */
public interface DirectGraphics {
	void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
