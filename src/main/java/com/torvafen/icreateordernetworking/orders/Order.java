/*
 * Holds one order's requested item, counts, per-item reward, claimant and status, with identity
 * and reward fixed at construction. Only the fulfilled count, the claimant and the status can
 * change, and only through the package-private `claim`, `fulfil` and `cancel` methods.
 * `DeliveryService` reads these values to validate deliveries and calls `fulfil` after a
 * successful payout.
 */
package com.torvafen.icreateordernetworking.orders;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public final class Order {
    private final UUID id;
    private final UUID ownerId;
    private final String ownerName;
    private final ResourceLocation itemId;
    private final int requestedCount;
    private int fulfilledCount;
    private final int rewardPerItem;
    private UUID claimedBy;
    private OrderStatus status;
    private final long createdAt;
    private final String ownerTeamKey;

    /**
     * Delegates with a null team key.
     */
    public Order(UUID id, UUID ownerId, String ownerName, ResourceLocation itemId,
                 int requestedCount, int fulfilledCount, int rewardPerItem,
                 UUID claimedBy, OrderStatus status, long createdAt) {
        this(id, ownerId, ownerName, itemId, requestedCount, fulfilledCount, rewardPerItem,
                claimedBy, status, createdAt, null);
    }

    /**
     * Stores every value as given, without validation.
     */
    public Order(UUID id, UUID ownerId, String ownerName, ResourceLocation itemId,
                 int requestedCount, int fulfilledCount, int rewardPerItem,
                 UUID claimedBy, OrderStatus status, long createdAt, String ownerTeamKey) {
        this.id = id;
        this.ownerId = ownerId;
        this.ownerName = ownerName;
        this.itemId = itemId;
        this.requestedCount = requestedCount;
        this.fulfilledCount = fulfilledCount;
        this.rewardPerItem = rewardPerItem;
        this.claimedBy = claimedBy;
        this.status = status;
        this.createdAt = createdAt;
        this.ownerTeamKey = ownerTeamKey;
    }

    public UUID id() {
        return id;
    }

    public UUID ownerId() {
        return ownerId;
    }

    public String ownerName() {
        return ownerName;
    }

    public ResourceLocation itemId() {
        return itemId;
    }

    public int requestedCount() {
        return requestedCount;
    }

    public int fulfilledCount() {
        return fulfilledCount;
    }

    /**
     * Derived on every call: 100 requested with 40 fulfilled gives 60, from which
     * `DeliveryService` subtracts reserved deliveries.
     */
    public int remainingCount() {
        return requestedCount - fulfilledCount;
    }

    public int rewardPerItem() {
        return rewardPerItem;
    }

    public UUID claimedBy() {
        return claimedBy;
    }

    public OrderStatus status() {
        return status;
    }

    public long createdAt() {
        return createdAt;
    }

    public String ownerTeamKey() {
        return ownerTeamKey;
    }

    /**
     * Sets the claimant and moves the order to `IN_PROGRESS` whatever its previous status was.
     */
    void claim(UUID playerId) {
        claimedBy = playerId;
        status = OrderStatus.IN_PROGRESS;
    }

    /**
     * Adds to the fulfilled count, then recomputes the status: with 100 requested and 90
     * fulfilled, `fulfil(10)` reaches 100 and sets `COMPLETED`; any lower total sets
     * `IN_PROGRESS`.
     */
    void fulfil(int count) {
        fulfilledCount += count;
        status = fulfilledCount >= requestedCount ? OrderStatus.COMPLETED : OrderStatus.IN_PROGRESS;
    }

    /**
     * Changes only the status, leaving counts and claimant as they were. `DeliveryService` then
     * rejects deliveries with `INVALID_ORDER`.
     */
    void cancel() {
        status = OrderStatus.CANCELLED;
    }
}
