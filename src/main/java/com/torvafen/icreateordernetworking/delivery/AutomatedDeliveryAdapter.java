package com.torvafen.icreateordernetworking.delivery;

import net.minecraft.server.level.ServerLevel;

/** Registry contract for isolated automated-delivery integrations. */
public interface AutomatedDeliveryAdapter {
    DeliveryRoute route();
    boolean isAvailable();
    boolean isAuthorized(ServerLevel level, DeliveryRequest request);
    PreparedDelivery prepareCargo(ServerLevel level, DeliveryRequest request);
    /** Recreates the adapter's live cargo handle from an already reserved journal row. */
    default PreparedDelivery resumeCargo(
            final ServerLevel level, final ShipmentJournalData.Shipment shipment) {
        return null;
    }
    /** Verifies that the shipment arrived at the given destination. */
    default boolean verifyDestinationReceipt(
            final ServerLevel level,
            final ShipmentJournalData.Shipment shipment,
            final String destinationReference) {
        return false;
    }
}
