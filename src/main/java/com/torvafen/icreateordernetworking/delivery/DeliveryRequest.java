/*
 * Describes one automated shipment. AutomatedDeliveryService.prepare and
 * DeliveryService.deliverAutomated both reject it unless isWellFormed holds.
 */
package com.torvafen.icreateordernetworking.delivery;

import com.torvafen.icreateordernetworking.orders.OrderService;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

/** Physical delivery to be executed by a registered automated-route adapter. */
public record DeliveryRequest(
        UUID orderId,
        ResourceLocation itemId,
        int count,
        DeliveryRoute route,
        UUID actorId,
        String sourceReference,
        UUID transactionId
) {
    /**
     * Requires every reference to be non-null, a count from 1 to OrderService.MAX_ORDER_COUNT, a
     * route other than MANUAL, and a non-blank source reference of at most 256 characters. For
     * example, count 0 or a 257-character reference fails.
     */
    public boolean isWellFormed() {
        return orderId != null && itemId != null
                && count > 0 && count <= OrderService.MAX_ORDER_COUNT
                && route != null && route != DeliveryRoute.MANUAL
                && actorId != null && transactionId != null && sourceReference != null
                && !sourceReference.isBlank() && sourceReference.length() <= 256;
    }
}
