package com.torvafen.icreateordernetworking.delivery;

/** Outcome of applying a routed delivery to the order service. */
public enum DeliveryResult {
    /** Progress was applied and the actor was paid exactly once. */
    SUCCESS,
    /** The transaction had already been applied, so no duplicate progress/payment was made. */
    DUPLICATE,
    INVALID_REQUEST,
    INVALID_ORDER,
    WRONG_CLAIMANT,
    WRONG_ITEM,
    INSUFFICIENT_CARGO,
    PAYOUT_LIMIT,
    ROUTE_UNAVAILABLE,
    ROUTE_NOT_AUTHORIZED,
    NOT_IMPLEMENTED,
    ORDER_REJECTED
}
