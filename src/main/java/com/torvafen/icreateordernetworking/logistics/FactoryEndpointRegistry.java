/*
 * Keeps a process-wide map of factory endpoints, keyed by dimension and packed block position, and
 * answers stock queries by scanning it. register adds an endpoint and rejects one with a null
 * dimension, position or network id. unregister and clear remove endpoints. findStock keeps
 * entries in the requester's dimension, in loaded chunks and on the same network, asks each one
 * for its count, and returns offers nearest first.
 */
package com.torvafen.icreateordernetworking.logistics;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/** Transient in-process registry for batched multi-factory stock discovery. */
public final class FactoryEndpointRegistry {
    /**
     * The key packs the position into a long, so two endpoints at the same dimension and block
     * share one key.
     */
    private static final Map<EndpointKey, FactoryEndpoint> ENDPOINTS = new HashMap<>();

    private FactoryEndpointRegistry() {}

    public static void register(FactoryEndpoint endpoint) {
        Objects.requireNonNull(endpoint, "endpoint");
        Objects.requireNonNull(endpoint.dimension(), "endpoint dimension");
        Objects.requireNonNull(endpoint.position(), "endpoint position");
        Objects.requireNonNull(endpoint.networkId(), "endpoint network id");
        // A later registration at the same dimension and block replaces the earlier endpoint.
        ENDPOINTS.put(key(endpoint.dimension(), endpoint.position()), endpoint);
    }

    public static void unregister(FactoryEndpoint endpoint) {
        if (endpoint == null || endpoint.dimension() == null || endpoint.position() == null) {
            return;
        }
        // The two-argument remove deletes only when the mapped value equals this endpoint, so
        // unregistering an endpoint that was replaced leaves its successor in place.
        ENDPOINTS.remove(key(endpoint.dimension(), endpoint.position()), endpoint);
    }

    /**
     * Collects stock from providers currently attached to the requester's live
     * Create Stock Link network. Endpoint failures skip that endpoint rather
     * than allowing one external implementation to break sourcing.
     */
    public static List<StockOffer> findStock(ServerLevel level, UUID networkId, BlockPos requester, Item item) {
        if (level == null || networkId == null || requester == null || item == null) {
            return List.of();
        }
        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(item);
        ResourceKey<Level> dimension = level.dimension();
        List<StockOffer> offers = new ArrayList<>();
        for (Map.Entry<EndpointKey, FactoryEndpoint> entry : ENDPOINTS.entrySet()) {
            EndpointKey endpointKey = entry.getKey();
            FactoryEndpoint endpoint = entry.getValue();
            try {
                // The dimension is taken from the stored key, while the position below is read
                // again from the endpoint.
                if (!endpointKey.dimension().equals(dimension)) {
                    continue;
                }
                BlockPos source = endpoint.position();
                // hasChunkAt skips unloaded sources rather than touching them. The network id is
                // compared with the endpoint's current answer, not the value checked at
                // registration.
                if (source == null || !level.hasChunkAt(source) || !networkId.equals(endpoint.networkId())) {
                    continue;
                }
                // A negative count is clamped to zero, and zero produces no offer.
                int available = Math.max(0, endpoint.availableCount(itemId));
                if (available == 0) {
                    continue;
                }
                offers.add(new StockOffer(source, itemId, available, source.distSqr(requester), endpoint));
            } catch (RuntimeException | LinkageError ignored) {
                // A third-party endpoint cannot break discovery of valid endpoints.
            }
        }
        // Sorted nearest first by squared distance to the requester, with ties broken on the
        // packed position so the result does not follow HashMap order. Example: sources at squared
        // distances 9 and 4 come out with the 4 first.
        offers.sort(Comparator
                .comparingDouble(StockOffer::distanceSquared)
                .thenComparing(offer -> offer.position().asLong()));
        // The returned list cannot be modified.
        return List.copyOf(offers);
    }

    public static void clear() {
        ENDPOINTS.clear();
    }

    private static EndpointKey key(ResourceKey<Level> dimension, BlockPos position) {
        // Packing from the coordinates gives equal keys for equal block positions, whatever
        // BlockPos instance is passed.
        return new EndpointKey(dimension, BlockPos.asLong(position.getX(), position.getY(), position.getZ()));
    }

    /** Runtime provider of exact transferable stock for one Factory endpoint. */
    public interface FactoryEndpoint {
        ResourceKey<Level> dimension();
        BlockPos position();
        /** Create Stock Link network controlling this endpoint. */
        UUID networkId();
        /** Item count available at this endpoint. */
        int availableCount(ResourceLocation itemId);
    }

    public record StockOffer(
            BlockPos position,
            ResourceLocation itemId,
            int availableCount,
            double distanceSquared,
            FactoryEndpoint endpoint
    ) {
        /**
         * The compact constructor freezes the position; a null position throws
         * NullPointerException.
         */
        public StockOffer {
            position = position.immutable();
        }
    }

    private record EndpointKey(ResourceKey<Level> dimension, long packedPosition) {
        private BlockPos position() {
            return BlockPos.of(packedPosition);
        }
    }
}
