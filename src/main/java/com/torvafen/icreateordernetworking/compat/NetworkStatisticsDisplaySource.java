/*
 * Provides a Create display source that renders four lines when the link's source is a network
 * statistics block. The lines come from that block's display snapshot: a header with the block's
 * mode name, then the input, output and rejected-transfer totals. One shared stateless instance
 * serves every link.
 */
package com.torvafen.icreateordernetworking.compat;

import com.simibubi.create.api.behaviour.display.DisplaySource;
import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;
import com.simibubi.create.content.redstone.displayLink.target.DisplayTargetStats;
import com.torvafen.icreateordernetworking.blocks.NetworkStatisticsBlockEntity;
import com.torvafen.icreateordernetworking.logistics.NetworkStatsData;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** Shows the input, output and rejection totals of a network statistics block's snapshot. */
public final class NetworkStatisticsDisplaySource extends DisplaySource {
    public static final NetworkStatisticsDisplaySource INSTANCE = new NetworkStatisticsDisplaySource();

    private NetworkStatisticsDisplaySource() {
    }

    @Override
    public List<MutableComponent> provideText(DisplayLinkContext context, DisplayTargetStats stats) {
        // Any other source block entity yields an empty list, so the display shows nothing.
        if (!(context.getSourceBlockEntity() instanceof NetworkStatisticsBlockEntity statistics)) return List.of();
        NetworkStatsData.Snapshot snapshot = statistics.getDisplaySnapshot();
        // A null snapshot gives a single placeholder line instead of the totals.
        if (snapshot == null) return List.of(Component.literal("Statistics unavailable"));
        // For a factory-mode block that has sent out 4 items, the lines read Network Stats
        // [FACTORY], In: 0, Out: 4, Rejected events: 0.
        return List.of(
                Component.literal("Network Stats [" + statistics.getMode().name() + "]"),
                Component.literal("In: " + snapshot.totalInputItems()),
                Component.literal("Out: " + snapshot.totalOutputItems()),
                Component.literal("Rejected events: " + snapshot.rejectedTransfers()));
    }
}
