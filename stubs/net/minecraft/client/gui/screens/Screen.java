// Host stand-in: plain replacement for Minecraft's Screen; keeps its widgets so the host can type and press, nothing is drawn.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<AbstractWidget> widgets = new ArrayList<>();

    protected Screen(Component title) { this.title = title; }
    public Component getTitle() { return title; }

    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        widgets.clear();
        init();
    }

    protected void init() {}
    public void tick() {}
    public void removed() {}
    public boolean isPauseScreen() { return true; }
    public void onClose() { minecraft.setScreen(null); }
    protected <T extends AbstractWidget> T addRenderableWidget(T widget) { widgets.add(widget); return widget; }
    /**
     * This does nothing here; Minecraft's Screen moves keyboard focus to the given widget.
     */
    protected void setInitialFocus(AbstractWidget widget) {}
    protected void clearWidgets() { widgets.clear(); }
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}
    /**
     * This draws nothing, while Minecraft's Screen renders each widget it added.
     */
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}
    /** Host-only: the widgets the screen added. */
    public List<AbstractWidget> hostWidgets() { return widgets; }
}
