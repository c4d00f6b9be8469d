/*
 * Provides a Create display source that lists orders from OrderService for the level of a display
 * link whose source is an order terminal, one line per order.
 */
package com.torvafen.icreateordernetworking.compat;

import com.simibubi.create.api.behaviour.display.DisplaySource;
import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;
import com.simibubi.create.content.redstone.displayLink.target.DisplayTargetStats;
import com.torvafen.icreateordernetworking.blocks.OrderTerminalBlockEntity;
import com.torvafen.icreateordernetworking.orders.OrderService;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;

/** Shows the active orders of the terminal's level on a display, one line each, at most eight. */
public final class OrderTerminalDisplaySource extends DisplaySource {
    public static final OrderTerminalDisplaySource INSTANCE = new OrderTerminalDisplaySource();

    private OrderTerminalDisplaySource() {
    }

    @Override
    public List<MutableComponent> provideText(DisplayLinkContext context, DisplayTargetStats stats) {
        // Nothing is shown off the server or when the linked block is not an order terminal. The
        // terminal is only type-checked, not read, so every terminal in one level shows the same
        // list.
        if (!(context.level() instanceof ServerLevel level)
                || !(context.getSourceBlockEntity() instanceof OrderTerminalBlockEntity)) return List.of();
        // The first eight entries are kept, in the order OrderService.list returns them. Each line
        // reads item id | remaining N | status name.
        return OrderService.list(level).stream()
                .limit(8)
                .map(order -> Component.literal(order.itemId() + " | remaining " + order.remainingCount()
                        + " | " + order.status().name()))
                .toList();
    }
}
