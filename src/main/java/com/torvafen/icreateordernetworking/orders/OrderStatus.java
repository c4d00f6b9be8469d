/*
 * Lifecycle states of an order, from open through in progress to completed or cancelled.
 */
package com.torvafen.icreateordernetworking.orders;

public enum OrderStatus {
    OPEN,
    IN_PROGRESS,
    COMPLETED,
    CANCELLED
}
