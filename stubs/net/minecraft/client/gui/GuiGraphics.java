// Host stand-in: plain replacement for Minecraft's GuiGraphics; nothing is drawn in this stand-in, the text drawn is kept for the host to print.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

public class GuiGraphics {
    private final List<String> texts = new ArrayList<>();

    public void fill(int x1, int y1, int x2, int y2, int color) {}
    public int drawString(Font font, String text, int x, int y, int color) { texts.add(String.format("#%06X %s", color & 0xFFFFFF, text)); return 0; }
    public int drawString(Font font, Component text, int x, int y, int color) { return drawString(font, text.getString(), x, y, color); }
    public void drawCenteredString(Font font, String text, int x, int y, int color) { drawString(font, text, x, y, color); }
    public void drawCenteredString(Font font, Component text, int x, int y, int color) { drawString(font, text.getString(), x, y, color); }
    /** Host-only: each text drawn so far with its colour, as "#RRGGBB text". */
    public List<String> hostTexts() { return texts; }
}
