/*
 * Carries the outcome of AutomatedDeliveryService.prepare: a status, the prepared cargo handle
 * only on success, and a readable detail. The two factories keep PREPARED paired with a non-null
 * PreparedDelivery and every failure status paired with null.
 */
package com.torvafen.icreateordernetworking.delivery;

/** Result of delivery preparation and cargo reservation. */
public record DeliveryPreparation(
        Status status,
        PreparedDelivery preparedDelivery,
        String detail
) {
    public enum Status {
        PREPARED,
        INVALID_REQUEST,
        WRONG_THREAD,
        ORDER_UNAVAILABLE,
        ORDER_NOT_CLAIMED,
        ORDER_ITEM_MISMATCH,
        ORDER_QUANTITY_UNAVAILABLE,
        ROUTE_UNAVAILABLE,
        NOT_AUTHORIZED,
        CARGO_UNAVAILABLE
    }

    public static DeliveryPreparation failure(Status status, String detail) {
        if (status == Status.PREPARED) {
            throw new IllegalArgumentException("PREPARED requires a PreparedDelivery");
        }
        return new DeliveryPreparation(status, null, detail);
    }

    public static DeliveryPreparation prepared(PreparedDelivery delivery) {
        if (delivery == null) {
            throw new IllegalArgumentException("Prepared delivery cannot be null");
        }
        // The fixed detail reflects that prepare pays nothing and applies no progress;
        // completeAfterDestinationReceipt does that after receipt.
        return new DeliveryPreparation(Status.PREPARED, delivery, "Cargo reserved. Destination receipt is still required.");
    }
}
