/*
 * Reads the network id and a stock summary from a Create stock link block entity on the server.
 * Every query goes through getLink. getLink returns null unless Create's stock_link block is
 * registered, the caller is on the server thread, the chunk is loaded, and a live
 * PackagerLinkBlockEntity sits at the position. Each public method turns that null into null, zero
 * or an empty list. Stock is handed out as StockEntry records that copy their stacks, inside an
 * unmodifiable list.
 */
package com.torvafen.icreateordernetworking.compat;

import com.simibubi.create.content.logistics.packagerLink.PackagerLinkBlockEntity;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class CreateStockLinkCompat {
    private CreateStockLinkCompat() {
    }

    public static boolean isAvailable() {
        return CreateCompat.isCreateLoaded()
                && BuiltInRegistries.BLOCK
                .containsKey(ResourceLocation.fromNamespaceAndPath("create", "stock_link"));
    }

    public static UUID networkIdAt(ServerLevel level, BlockPos position) {
        PackagerLinkBlockEntity link = getLink(level, position);
        // Gives null when there is no usable link or the link has no behaviour; otherwise it gives
        // the behaviour's freqId.
        return link == null || link.behaviour == null ? null : link.behaviour.freqId;
    }

    public static int availableCountAt(ServerLevel level, BlockPos position, Item item) {
        if (item == null) {
            return 0;
        }
        PackagerLinkBlockEntity link = getLink(level, position);
        if (link == null || link.behaviour == null) {
            return 0;
        }
        try {
            // Any runtime or linkage error from the summary lookup counts as zero stock. Math.max
            // clamps a negative count to 0.
            return Math.max(0, link.behaviour.getSummary(null).getCountOf(new ItemStack(item)));
        } catch (RuntimeException | LinkageError ignored) {
            return 0;
        }
    }

    /**
     * Returns a read-only snapshot of the stock known to the link at the given position.
     */
    public static List<StockEntry> stockAt(ServerLevel level, BlockPos position) {
        PackagerLinkBlockEntity link = getLink(level, position);
        if (link == null || link.behaviour == null) {
            return List.of();
        }
        try {
            // Drops entries that are null, have a null or empty stack, or have a count of 0 or
            // less. Each kept entry becomes one StockEntry holding a one-item copy of the stack
            // and the summary count. For example, an entry for 300 cobblestone gives
            // minecraft:cobblestone, a one-item stack, and a count of 300. Entries whose item has
            // no registry key are also dropped.
            return link.behaviour.getSummary(null).getStacks().stream()
                    .filter(entry -> entry != null && entry.stack != null
                            && !entry.stack.isEmpty() && entry.count > 0)
                    .map(entry -> new StockEntry(
                            BuiltInRegistries.ITEM.getKey(entry.stack.getItem()),
                            entry.stack.copyWithCount(1),
                            entry.count))
                    .filter(entry -> entry.itemId() != null)
                    .toList();
        } catch (RuntimeException | LinkageError ignored) {
            // Any failure in the stream gives an empty list, never a partial one.
            return List.of();
        }
    }

    private static PackagerLinkBlockEntity getLink(ServerLevel level, BlockPos position) {
        // hasChunkAt is checked before getBlockEntity, so a position in an unloaded chunk returns
        // null and the chunk is not loaded.
        if (level == null || position == null || !isAvailable()
                || !level.getServer().isSameThread() || !level.hasChunkAt(position)) {
            return null;
        }
        // A block entity that is removed, or whose chunk is marked unloaded, is rejected even
        // though it is still a PackagerLinkBlockEntity.
        return level.getBlockEntity(position) instanceof PackagerLinkBlockEntity link
                && !link.isRemoved() && !link.isChunkUnloaded() ? link : null;
    }

    /**
     * The count is kept apart from the stack, so totals above a stack's maximum size still fit.
     */
    public record StockEntry(ResourceLocation itemId, ItemStack representativeStack, int count) {
        public StockEntry {
            // The stack is copied on the way in and again on every read, so changing a returned
            // stack never alters the record. A null stack throws here. A count of 0 is allowed,
            // but a negative count throws.
            representativeStack = representativeStack.copy();
            if (count < 0) {
                throw new IllegalArgumentException("count cannot be negative");
            }
        }

        @Override
        public ItemStack representativeStack() {
            return representativeStack.copy();
        }
    }
}
