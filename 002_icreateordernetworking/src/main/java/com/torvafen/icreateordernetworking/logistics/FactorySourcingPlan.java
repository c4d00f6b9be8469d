package com.torvafen.icreateordernetworking.logistics;

import com.torvafen.icreateordernetworking.compat.CreateStockLinkCompat;
import com.torvafen.icreateordernetworking.orders.Order;
import com.torvafen.icreateordernetworking.orders.OrderData;
import com.torvafen.icreateordernetworking.orders.OrderStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;

/** Deterministic nearest-first allocation across one Create network. */
public record FactorySourcingPlan(
        int requestedCount,
        List<Allocation> allocations,
        int locallyAvailable,
        int shortfall
) {
    public FactorySourcingPlan(int requestedCount, List<Allocation> allocations, int locallyAvailable, int shortfall) {
        if (requestedCount < 0 || locallyAvailable < 0 || shortfall < 0
                || (long) locallyAvailable + shortfall != requestedCount) {
            throw new IllegalArgumentException("Inconsistent sourcing plan quantities");
        }
        allocations = List.copyOf(allocations);
        long allocatedCount = allocations.stream().mapToLong(Allocation::count).sum();
        if (allocatedCount != locallyAvailable) {
            throw new IllegalArgumentException("Allocation counts must equal locally available quantity");
        }
        this.requestedCount = requestedCount;
        this.allocations = allocations;
        this.locallyAvailable = locallyAvailable;
        this.shortfall = shortfall;
    }

    public static FactorySourcingPlan createForStockLink(
            ServerLevel level, BlockPos stockLink, BlockPos requester, Item item, int requestedCount
    ) {
        if (requestedCount < 0) {
            throw new IllegalArgumentException("Requested count cannot be negative");
        }
        UUID networkId = CreateStockLinkCompat.networkIdAt(level, stockLink);
        if (networkId == null) {
            return new FactorySourcingPlan(requestedCount, List.of(), 0, requestedCount);
        }
        return create(level, networkId, requester, item, requestedCount);
    }

    /**
     * Same network-bound allocation semantics, but every endpoint must still be
     * controlled by a binding the current actor is authorized to use.
     */
    public static FactorySourcingPlan createForAuthorizedStockLink(
            ServerLevel level, BlockPos stockLink, BlockPos requester, Item item, int requestedCount, UUID actorId
    ) {
        if (requestedCount < 0) {
            throw new IllegalArgumentException("Requested count cannot be negative");
        }
        if (level == null || actorId == null || stockLink == null) {
            return new FactorySourcingPlan(requestedCount, List.of(), 0, requestedCount);
        }
        StockLinkBindingData.Binding binding = StockLinkBindingData.get(level)
                .authorizedBinding(level, stockLink, actorId);
        if (binding == null) {
            return new FactorySourcingPlan(requestedCount, List.of(), 0, requestedCount);
        }
        UUID networkId = binding.createNetworkId();
        if (requestedCount == 0) {
            return new FactorySourcingPlan(0, List.of(), 0, 0);
        }
        List<Allocation> allocations = new ArrayList<>();
        int remaining = requestedCount;
        StockLinkBindingData bindings = StockLinkBindingData.get(level);
        for (FactoryEndpointRegistry.StockOffer offer : FactoryEndpointRegistry.findStock(
                level, networkId, requester, item)) {
            if (remaining == 0) {
                break;
            }
            if (bindings.authorizedBinding(level, offer.position(), actorId) == null) {
                continue;
            }
            int amount = Math.min(remaining, offer.availableCount());
            if (amount <= 0) {
                continue;
            }
            allocations.add(new Allocation(offer, amount));
            remaining -= amount;
        }
        int locallyAvailable = requestedCount - remaining;
        return new FactorySourcingPlan(requestedCount, allocations, locallyAvailable, remaining);
    }

    public static FactorySourcingPlan create(
            ServerLevel level,
            UUID networkId,
            BlockPos requester,
            Item item,
            int requestedCount
    ) {
        if (requestedCount < 0) {
            throw new IllegalArgumentException("Requested count cannot be negative");
        }
        if (requestedCount == 0) {
            return new FactorySourcingPlan(0, List.of(), 0, 0);
        }
        List<Allocation> allocations = new ArrayList<>();
        int remaining = requestedCount;
        for (FactoryEndpointRegistry.StockOffer offer :
            FactoryEndpointRegistry.findStock(level, networkId, requester, item)) {
            if (remaining == 0) {
                break;
            }
            int amount = Math.min(remaining, offer.availableCount());
            if (amount <= 0) {
                continue;
            }
            allocations.add(new Allocation(offer, amount));
            remaining -= amount;
        }
        int locallyAvailable = requestedCount - remaining;
        return new FactorySourcingPlan(requestedCount, allocations, locallyAvailable, remaining);
    }

    public record Allocation(FactoryEndpointRegistry.StockOffer source, int count) {
        public Allocation {
            if (source == null || count < 1 || count > source.availableCount()) {
                throw new IllegalArgumentException("Invalid factory stock allocation");
            }
        }
    }

    /**
     * Revalidates this plan: every bound endpoint and exact current count must
     * still match the allocations.
     */
    public boolean revalidateForAuthorizedStockLink(
            ServerLevel level, BlockPos stockLink, UUID actorId, Item item
    ) {
        if (level == null || stockLink == null || actorId == null || item == null
                || level.getServer() == null || !level.getServer().isSameThread()) {
            return false;
        }
        if (requestedCount == 0) {
            return allocations.isEmpty() && shortfall == 0;
        }
        StockLinkBindingData bindings = StockLinkBindingData.get(level);
        StockLinkBindingData.Binding root = bindings.authorizedBinding(level, stockLink, actorId);
        if (root == null) {
            return false;
        }
        ResourceLocation expectedItem = BuiltInRegistries.ITEM.getKey(item);
        if (expectedItem == null) {
            return false;
        }
        long total = 0L;
        for (Allocation allocation : allocations) {
            FactoryEndpointRegistry.StockOffer offer = allocation.source();
            BlockPos position = offer.position();
            if (position == null || !level.hasChunkAt(position)
                    || !expectedItem.equals(offer.itemId())
                    || bindings.authorizedBinding(level, position, actorId) == null) {
                return false;
            }
            FactoryEndpointRegistry.FactoryEndpoint endpoint = offer.endpoint();
            try {
                if (endpoint == null || !position.equals(endpoint.position())
                        || !root.createNetworkId().equals(endpoint.networkId())
                        || endpoint.availableCount(expectedItem) < allocation.count()) {
                    return false;
                }
            } catch (RuntimeException | LinkageError unavailable) {
                return false;
            }
            total += allocation.count();
            if (total > Integer.MAX_VALUE) {
                return false;
            }
        }
        return total == locallyAvailable && total + shortfall == requestedCount;
    }

    public boolean fullySourcedLocally() {
        return shortfall == 0;
    }

    /** Plans the unreserved remainder of an order claimed by the actor. */
    public static Optional<FactorySourcingPlan> createForAuthorizedOrder(
            ServerLevel level, UUID orderId, BlockPos stockLink, BlockPos requester, UUID actorId
    ) {
        if (level == null || orderId == null || stockLink == null || actorId == null
                || level.getServer() == null || !level.getServer().isSameThread()) {
            return Optional.empty();
        }
        Order order = OrderData.get(level).find(orderId);
        if (order == null || (order.status() != OrderStatus.OPEN && order.status() != OrderStatus.IN_PROGRESS)
                || !actorId.equals(order.claimedBy()) || order.remainingCount() < 1) {
            return Optional.empty();
        }
        long unreservedCount = order.remainingCount()
                - OrderData.get(level).pendingDeliveryCountForOrder(orderId, null);
        if (unreservedCount < 1L || unreservedCount > Integer.MAX_VALUE) {
            return Optional.empty();
        }
        Item item = BuiltInRegistries.ITEM.get(order.itemId());
        if (item == null || BuiltInRegistries.ITEM.getKey(item).equals(BuiltInRegistries.ITEM.getDefaultKey())) {
            return Optional.empty();
        }
        return Optional.of(createForAuthorizedStockLink(
                level, stockLink, requester, item, (int) unreservedCount, actorId));
    }
}
