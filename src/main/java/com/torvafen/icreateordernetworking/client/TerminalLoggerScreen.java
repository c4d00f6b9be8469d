/*
 * Shows a fixed-size panel with one button per block face of the terminal logger at the given
 * position, each cycling that face's routing mode and sending the new value to the server. Initial
 * modes come from the client's copy of the block entity when it is loaded, otherwise INPUT. Button
 * clicks update a local mode map and the label together, so the screen stays consistent without
 * waiting for the server to echo the change.
 */
package com.torvafen.icreateordernetworking.client;

import com.torvafen.icreateordernetworking.blocks.TerminalLoggerBlockEntity;
import com.torvafen.icreateordernetworking.network.TerminalLoggerFaceActionPacket;

import java.util.EnumMap;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Compact client screen for the player-facing face modes.
 */
public final class TerminalLoggerScreen extends Screen {
    private final BlockPos pos;
    /**
     * Local copy of each face's mode, so each click cycles from the last value this screen sent
     * rather than re-reading the block entity.
     */
    private final EnumMap<Direction, Integer> modes = new EnumMap<>(Direction.class);

    public TerminalLoggerScreen(BlockPos pos) {
        super(Component.literal("Terminal Logger"));
        this.pos = pos.immutable();
    }

    @Override
    protected void init() {
        // Centers a 250x190 panel; render recomputes the same origin so the drawn frame and these
        // buttons line up.
        int left = (this.width - 250) / 2;
        int top = (this.height - 190) / 2;
        for (Direction direction : Direction.values()) {
            // Two columns by three rows in ordinal order: EAST (ordinal 5) lands in column 1, row
            // 2, at left+128, top+104.
            int column = direction.ordinal() % 2;
            int row = direction.ordinal() / 2;
            int mode = currentMode(direction);
            modes.put(direction, mode);
            addRenderableWidget(Button.builder(label(direction, mode), button -> {
                // Cycles 0 → 1 → 2 → 0; from DISABLED (2), (2+1)%3 gives INPUT (0).
                int next = (modes.getOrDefault(direction, 0) + 1) % 3;
                modes.put(direction, next);
                PacketDistributor.sendToServer(new TerminalLoggerFaceActionPacket(pos, direction.ordinal(), next));
                button.setMessage(label(direction, next));
            }).bounds(left + column * 128, top + 42 + row * 31, 120, 24).build());
        }
        addRenderableWidget(Button.builder(Component.literal("CLOSE"), button -> onClose())
                .bounds(left + 65, top + 145, 120, 22).build());
        // Sent once per init with mode -1, a value the click handler never sends, since clicks
        // only send 0 to 2.
        PacketDistributor.sendToServer(new TerminalLoggerFaceActionPacket(pos, 0, -1));
    }

    private int currentMode(Direction direction) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level != null && minecraft.level.getBlockEntity(pos) instanceof TerminalLoggerBlockEntity logger) {
            return logger.getFaceMode(direction);
        }
        // No loaded level or a different block entity at pos falls back to mode 0, shown as INPUT.
        return 0;
    }

    private static Component label(Direction direction, int mode) {
        String state = switch (mode) {
            case 1 -> "OUTPUT";
            case 2 -> "DISABLED";
            // Any value other than 1 or 2 is labelled INPUT, matching the 0 fallback in
            // currentMode.
            default -> "INPUT";
        };
        return Component.literal(direction.getName().toUpperCase(Locale.ROOT) + "  |  " + state);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderBackground(graphics, mouseX, mouseY, partialTick);
        int left = (this.width - 250) / 2;
        int top = (this.height - 190) / 2;
        graphics.fill(left, top, left + 250, top + 190, 0xFF0B1118);
        graphics.fill(left + 2, top + 2, left + 248, top + 32, 0xFF28333E);
        graphics.fill(left + 2, top + 32, left + 248, top + 34, 0xFFFFB347);
        graphics.drawCenteredString(this.font, "TERMINAL LOGGER // FACE ROUTING", this.width / 2, top + 11, 0xFFFFB347);
        graphics.drawCenteredString(this.font, "Click: INPUT → OUTPUT → DISABLED", this.width / 2, top + 174, 0xFFB7C0C9);
        // Called after the fills so the buttons and widgets draw on top of the panel.
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running while the screen is open.
        return false;
    }
}
