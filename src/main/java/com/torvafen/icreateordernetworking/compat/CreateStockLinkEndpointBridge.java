/*
 * Keeps FactoryEndpointRegistry in step with Create stock link blocks in server levels. Chunk
 * loads and block placements queue register on the server. Chunk unloads and block breaks call
 * unregister right away. register always unregisters first, so registering a spot again replaces
 * the old endpoint. The registered map is the bridge's only record of the endpoints it added,
 * which lets clear and unregister remove exactly those. The handlers are instance methods, so an
 * instance must be placed on the event bus for them to fire.
 */
package com.torvafen.icreateordernetworking.compat;

import com.torvafen.icreateordernetworking.logistics.CreateStockLinkFactoryEndpoint;
import com.torvafen.icreateordernetworking.logistics.FactoryEndpointRegistry;
import com.simibubi.create.content.logistics.packagerLink.PackagerLinkBlockEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;

/**
 * Registers loaded stock link blocks as factory endpoints and unregisters them
 * when their chunk unloads or the block is broken.
 */
public final class CreateStockLinkEndpointBridge {
    /**
     * Holds one endpoint per dimension-and-position key, as built by key().
     */
    private final Map<String, CreateStockLinkFactoryEndpoint> registered = new HashMap<>();

    /**
     * Unregisters every endpoint this bridge added, then empties the map. Endpoints registered by
     * anything else are left alone.
     */
    public void clear() {
        for (CreateStockLinkFactoryEndpoint endpoint : registered.values()) {
            FactoryEndpointRegistry.unregister(endpoint);
        }
        registered.clear();
    }

    @SubscribeEvent
    public void onChunkLoad(ChunkEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level)
                || !(event.getChunk() instanceof LevelChunk chunk)
                || !CreateStockLinkCompat.isAvailable()) {
            return;
        }
        // Collect positions now; registration is deferred to a server-thread task.
        List<BlockPos> positions = chunk.getBlockEntities().values().stream()
                .filter(PackagerLinkBlockEntity.class::isInstance)
                .map(blockEntity -> blockEntity.getBlockPos().immutable())
                .toList();
        // Each queued register checks again that the chunk is loaded and a link is still present,
        // so a position that changed before the task ran is skipped.
        level.getServer().execute(() -> positions.forEach(position -> register(level, position)));
    }

    @SubscribeEvent
    public void onChunkUnload(ChunkEvent.Unload event) {
        if (!(event.getLevel() instanceof ServerLevel level)
                || !(event.getChunk() instanceof LevelChunk chunk)) {
            return;
        }
        // Unlike load, unload is not gated on isAvailable. Positions with no entry in the map are
        // simply ignored.
        for (BlockEntity blockEntity : chunk.getBlockEntities().values()) {
            if (blockEntity instanceof PackagerLinkBlockEntity) {
                unregister(level, blockEntity.getBlockPos());
            }
        }
    }

    @SubscribeEvent
    public void onBlockPlaced(BlockEvent.EntityPlaceEvent event) {
        // Every placement is queued, whatever the block is. When it runs, register discards
        // positions that do not hold a PackagerLinkBlockEntity.
        if (!(event.getLevel() instanceof ServerLevel level) || !CreateStockLinkCompat.isAvailable()) {
            return;
        }
        // immutable() makes sure the queued task keeps the placed coordinates even if the event's
        // position object is mutable.
        BlockPos position = event.getPos().immutable();
        level.getServer().execute(() -> register(level, position));
    }

    @SubscribeEvent
    public void onBlockBroken(BlockEvent.BreakEvent event) {
        // Removal happens at once, with no check of the block type. Breaking any other block finds
        // no key and does nothing.
        if (event.getLevel() instanceof ServerLevel level) {
            unregister(level, event.getPos());
        }
    }

    private void register(ServerLevel level, BlockPos position) {
        // Returns early off the server thread, on an unloaded chunk, or where no link block entity
        // exists any more.
        if (!level.getServer().isSameThread() || !level.hasChunkAt(position)
                || !(level.getBlockEntity(position) instanceof PackagerLinkBlockEntity)) {
            return;
        }
        // Drops any earlier endpoint for this key first, so repeated loads or placements never
        // leave two endpoints registered for one spot.
        unregister(level, position);
        CreateStockLinkFactoryEndpoint endpoint = new CreateStockLinkFactoryEndpoint(level, position);
        // An endpoint with a null network id is not registered. Because of the unregister above, a
        // link whose id is now null is also dropped.
        if (endpoint.networkId() == null) return;
        FactoryEndpointRegistry.register(endpoint);
        registered.put(key(level, position), endpoint);
    }

    private void unregister(ServerLevel level, BlockPos position) {
        CreateStockLinkFactoryEndpoint endpoint = registered.remove(key(level, position));
        if (endpoint != null) {
            FactoryEndpointRegistry.unregister(endpoint);
        }
    }

    private static String key(ServerLevel level, BlockPos position) {
        // Combines the dimension id with the packed position, so the same coordinates in two
        // dimensions give two different keys.
        return level.dimension().location() + ":" + position.asLong();
    }
}
