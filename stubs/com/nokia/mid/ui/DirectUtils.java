// Stand-in for the Nokia UI API's DirectUtils (com.nokia.mid.ui), which no package registry serves.
// KiteCanvas only calls getDirectGraphics and ignores what it returns: here it hands back the Graphics itself.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {

    public static Graphics getDirectGraphics(Graphics g) {
        return g;
    }
}
