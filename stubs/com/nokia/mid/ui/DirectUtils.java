// Stand-in for the Nokia UI API's DirectUtils, which no registry serves: a DirectGraphics that draws
// on the MIDP Graphics it wraps.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {
    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor) {
                g.setColor(argbColor & 0xFFFFFF);
                g.fillTriangle(x1, y1, x2, y2, x3, y3);
            }

            // Only 16-bit ARGB 4444 pixels (format 4444) and no manipulation, as the game uses them.
            public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength,
                    int x, int y, int width, int height, int manipulation, int format) {
                int[] argb = new int[width * height];
                for (int row = 0; row < height; row++) {
                    for (int col = 0; col < width; col++) {
                        int p = pixels[offset + row * scanlength + col] & 0xFFFF;
                        int a = transparency ? (p >> 12) & 0xF : 0xF;
                        int c = (a << 24) | (((p >> 8) & 0xF) << 16) | (((p >> 4) & 0xF) << 8) | (p & 0xF);
                        argb[row * width + col] = c * 0x11;
                    }
                }
                g.drawRGB(argb, 0, width, x, y, width, height, transparency);
            }
        };
    }
}
