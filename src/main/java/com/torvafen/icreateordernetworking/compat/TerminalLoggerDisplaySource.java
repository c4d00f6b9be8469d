/*
 * Provides a Create display source that renders three lines from a linked terminal logger:
 * accepted deliveries, rejected deliveries and the logger's last status text as stored.
 */
package com.torvafen.icreateordernetworking.compat;

import com.simibubi.create.api.behaviour.display.DisplaySource;
import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;
import com.simibubi.create.content.redstone.displayLink.target.DisplayTargetStats;
import com.torvafen.icreateordernetworking.blocks.TerminalLoggerBlockEntity;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** Shows a terminal logger's accepted and rejected delivery counts and its last status. */
public final class TerminalLoggerDisplaySource extends DisplaySource {
    public static final TerminalLoggerDisplaySource INSTANCE = new TerminalLoggerDisplaySource();

    private TerminalLoggerDisplaySource() {
    }

    @Override
    public List<MutableComponent> provideText(DisplayLinkContext context, DisplayTargetStats stats) {
        // No lines are produced when the source is not a terminal logger.
        if (!(context.getSourceBlockEntity() instanceof TerminalLoggerBlockEntity logger)) return List.of();
        // For example, after one accepted transfer the lines read Accepted: 1, Rejected: 0 and a
        // status such as Output 4x minecraft:stone.
        return List.of(
                Component.literal("Accepted: " + logger.getAcceptedDeliveries()),
                Component.literal("Rejected: " + logger.getRejectedDeliveries()),
                Component.literal(logger.getLastStatus()));
    }
}
