/*
 * Adapts one block position in a server level into a registry endpoint, getting network membership
 * and item stock from the Stock Link compatibility layer. The dimension comes from the stored
 * level. Item requests resolve the id through the item registry before a count is asked for.
 */
package com.torvafen.icreateordernetworking.logistics;

import com.torvafen.icreateordernetworking.compat.CreateStockLinkCompat;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

public final class CreateStockLinkFactoryEndpoint implements FactoryEndpointRegistry.FactoryEndpoint {
    private final ServerLevel level;
    private final BlockPos position;

    public CreateStockLinkFactoryEndpoint(ServerLevel level, BlockPos position) {
        if (level == null || position == null) {
            throw new IllegalArgumentException("level and position are required");
        }
        this.level = level;
        // Stored immutable so that later changes to a mutable position passed in by the caller
        // cannot move the endpoint, which the registry keys by position.
        this.position = position.immutable();
    }

    @Override
    public ResourceKey<Level> dimension() {
        return level.dimension();
    }

    @Override
    public BlockPos position() {
        return position;
    }

    @Override
    public UUID networkId() {
        return CreateStockLinkCompat.networkIdAt(level, position);
    }

    @Override
    public int availableCount(ResourceLocation itemId) {
        // A null id yields zero, and so does any call off the server thread; world state is read
        // only on that thread.
        if (itemId == null || !level.getServer().isSameThread()) {
            return 0;
        }
        Item item = BuiltInRegistries.ITEM.get(itemId);
        // The item registry is a defaulted registry, so an unknown id resolves to its default
        // item. Matching that default is treated as no item and reports zero; a request for the
        // default item itself also reports zero.
        if (item == null || item == BuiltInRegistries.ITEM.get(BuiltInRegistries.ITEM.getDefaultKey())) {
            return 0;
        }
        return CreateStockLinkCompat.availableCountAt(level, position, item);
    }
}
