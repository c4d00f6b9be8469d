// Host stand-in: plain replacement for Minecraft's GuiGraphics; nothing is drawn in this stand-in.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class GuiGraphics {
    public void fill(int x1, int y1, int x2, int y2, int color) {}
    public int drawString(Font font, String text, int x, int y, int color) { return 0; }
    public int drawString(Font font, Component text, int x, int y, int color) { return 0; }
    public void drawCenteredString(Font font, String text, int x, int y, int color) {}
    public void drawCenteredString(Font font, Component text, int x, int y, int color) {}
}
