/*
 * Immutable receipt for a delivery to an order, whose compact constructor rejects any inconsistent
 * mix of route, claimant, count and progress flag. A receipt with a count of zero is only valid as
 * an already-applied manual entry with no claimant, built by the two-argument constructor. A
 * counted receipt needs a non-manual route and a claimant. `matches` compares a receipt with a
 * requested delivery, and `finalized` marks progress as applied.
 */
package com.torvafen.icreateordernetworking.orders;

import com.torvafen.icreateordernetworking.delivery.DeliveryRoute;

import java.util.UUID;

public record DeliveryReceipt(UUID orderId, DeliveryRoute route, UUID claimantId, int count, boolean progressApplied) {
    public DeliveryReceipt {
        if (orderId == null) throw new IllegalArgumentException("orderId cannot be null");
        if (route == null) throw new IllegalArgumentException("route cannot be null");
        // Zero is allowed here only for the manual shape checked next, so every counted receipt
        // lies between 1 and `MAX_ORDER_COUNT`.
        if (count < 0 || count > OrderService.MAX_ORDER_COUNT) {
            throw new IllegalArgumentException("count is outside the supported delivery range");
        }
        if (count == 0 && (route != DeliveryRoute.MANUAL || claimantId != null || !progressApplied)) {
            throw new IllegalArgumentException("only finalized manual receipts may omit transaction details");
        }
        // Counted receipts must use a non-manual route, so `MANUAL` pairs only with a count of
        // zero.
        if (count > 0 && route == DeliveryRoute.MANUAL) {
            throw new IllegalArgumentException("manual legacy receipts cannot authorize counted automated delivery");
        }
        if (count > 0 && claimantId == null) throw new IllegalArgumentException("claimant required for counted delivery");
    }

    /**
     * Builds the only valid zero-count form: manual route, no claimant, progress already applied.
     */
    public DeliveryReceipt(UUID orderId, DeliveryRoute route) {
        this(orderId, route, null, 0, true);
    }

    /**
     * Returns false whenever `claimantId` is null, so zero-count manual receipts never match. A
     * receipt for order A, route R, claimant P and count 5 matches (A, R, P, 5) but not (A, R, P,
     * 4).
     */
    public boolean matches(UUID requestedOrder, DeliveryRoute requestedRoute,
                           UUID requestedClaimant, int requestedCount) {
        return orderId.equals(requestedOrder) && route == requestedRoute
                && claimantId != null && claimantId.equals(requestedClaimant) && count == requestedCount;
    }

    /**
     * Returns the same instance if progress is already applied; otherwise it copies the fields
     * with the flag set, which passes the same validation.
     */
    public DeliveryReceipt finalized() {
        return progressApplied ? this : new DeliveryReceipt(orderId, route, claimantId, count, true);
    }
}
