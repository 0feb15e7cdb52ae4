// Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: only the members the game calls.
package com.nokia.mid.ui;

public interface DirectGraphics {
    int TYPE_USHORT_4444_ARGB = 4444;

    void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3, int argbColor);

    void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y,
            int width, int height, int manipulation, int format);
}
