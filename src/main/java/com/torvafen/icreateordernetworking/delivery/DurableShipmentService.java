package com.torvafen.icreateordernetworking.delivery;

import com.torvafen.icreateordernetworking.orders.DeliveryReceipt;
import com.torvafen.icreateordernetworking.orders.OrderData;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;

/**
 * Single funnel for durable dispatch. A shipment is reserved in the journal, advanced to
 * dispatched once its prepared delivery commits, and paid out only after a verified
 * destination receipt.
 */
public final class DurableShipmentService {
    private DurableShipmentService() {}

    public static boolean recordReserved(ServerLevel level, DeliveryRequest request) {
        if (!onServerThread(level) || request == null) return false;
        DeliveryReceipt receipt = OrderData.get(level).deliveryReceipt(request.transactionId());
        return receipt != null && receipt.matches(request.orderId(), request.route(),
                request.actorId(), request.count())
            && ShipmentJournalData.get(level).reserve(request);
    }

    public static boolean markDispatched(ServerLevel level, UUID transactionId) {
        return onServerThread(level) && ShipmentJournalData.get(level).advance(transactionId,
            ShipmentJournalData.Stage.RESERVED, ShipmentJournalData.Stage.DISPATCHED, null);
    }

    /**
     * Commits a prepared delivery for a reserved shipment and marks it dispatched. A shipment
     * that is already dispatched or further along counts as success.
     */
    public static boolean commitDispatch(ServerLevel level, UUID transactionId, PreparedDelivery prepared) {
        if (!onServerThread(level) || transactionId == null || prepared == null) return false;
        ShipmentJournalData journal = ShipmentJournalData.get(level);
        ShipmentJournalData.Shipment shipment = journal.find(transactionId);
        if (shipment == null) return false;
        if (shipment.stage() == ShipmentJournalData.Stage.DISPATCHED
                || shipment.stage() == ShipmentJournalData.Stage.DESTINATION_RECEIVED
                || shipment.stage() == ShipmentJournalData.Stage.COMPLETED) {
            return true;
        }
        if (shipment.stage() != ShipmentJournalData.Stage.RESERVED) return false;
        boolean committed;
        try {
            committed = prepared.commit();
        } catch (RuntimeException | LinkageError exception) {
            return false;
        }
        return committed && markDispatched(level, transactionId);
    }

    /**
     * For a still-reserved shipment, first verifies the destination receipt through the
     * route's adapter and advances it to dispatched, then continues with normal destination
     * confirmation.
     */
    public static boolean reconcileDestinationReceipt(ServerLevel level, UUID transactionId,
                                                      String destinationReference) {
        if (!onServerThread(level) || transactionId == null || destinationReference == null
                || destinationReference.isBlank() || destinationReference.length() > 256) return false;
        ShipmentJournalData journal = ShipmentJournalData.get(level);
        ShipmentJournalData.Shipment current = journal.find(transactionId);
        if (current == null) return false;
        if (current.stage() != ShipmentJournalData.Stage.RESERVED) {
            return confirmDestinationReceipt(level, transactionId, destinationReference);
        }

        AutomatedDeliveryAdapter adapter = AutomatedDeliveryRegistry.find(current.route()).orElse(null);
        if (adapter == null) return false;
        try {
            if (!adapter.verifyDestinationReceipt(level, current, destinationReference)) return false;
        } catch (RuntimeException | LinkageError exception) {
            return false;
        }
        if (!journal.advance(transactionId, ShipmentJournalData.Stage.RESERVED,
                ShipmentJournalData.Stage.DISPATCHED, null)) {
            return false;
        }
        return confirmDestinationReceipt(level, transactionId, destinationReference);
    }

    /**
     * Records a destination receipt for a dispatched shipment after the route's adapter has
     * verified it, then runs the payout. An exact retry of an already recorded receipt only
     * retries the payout.
     */
    public static boolean confirmDestinationReceipt(ServerLevel level, UUID transactionId,
                                                    String destinationReference) {
        if (!onServerThread(level) || transactionId == null || destinationReference == null
                || destinationReference.isBlank() || destinationReference.length() > 256) return false;
        ShipmentJournalData journal = ShipmentJournalData.get(level);
        ShipmentJournalData.Shipment current = journal.find(transactionId);
        if (current == null) return false;
        if (current.stage() == ShipmentJournalData.Stage.COMPLETED) {
            return current.destinationReference().equals(destinationReference);
        }
        if (current.stage() == ShipmentJournalData.Stage.DESTINATION_RECEIVED) {
            return current.destinationReference().equals(destinationReference)
                    && retryPayout(level, transactionId);
        }
        if (current.stage() != ShipmentJournalData.Stage.DISPATCHED) return false;

        AutomatedDeliveryAdapter adapter = AutomatedDeliveryRegistry.find(current.route()).orElse(null);
        if (adapter == null) return false;
        try {
            if (!adapter.verifyDestinationReceipt(level, current, destinationReference)) return false;
        } catch (RuntimeException | LinkageError exception) {
            return false;
        }

        if (!journal.advance(transactionId, ShipmentJournalData.Stage.DISPATCHED,
                ShipmentJournalData.Stage.DESTINATION_RECEIVED, destinationReference)) {
            return false;
        }
        // A failed payout leaves the shipment at DESTINATION_RECEIVED so retryPayout can finish it.
        return finalizePayout(level, transactionId, journal);
    }

    /**
     * Retries only the final payout for a shipment whose destination receipt is already
     * recorded.
     */
    public static boolean retryPayout(ServerLevel level, UUID transactionId) {
        if (!onServerThread(level)) return false;
        ShipmentJournalData journal = ShipmentJournalData.get(level);
        ShipmentJournalData.Shipment shipment = journal.find(transactionId);
        return shipment != null && shipment.stage() == ShipmentJournalData.Stage.DESTINATION_RECEIVED
            && finalizePayout(level, transactionId, journal);
    }

    /**
     * Retries the payout of every pending shipment at DESTINATION_RECEIVED and returns how
     * many completed.
     */
    public static int recoverPendingPayouts(ServerLevel level) {
        if (!onServerThread(level)) return 0;
        int recovered = 0;
        ShipmentJournalData journal = ShipmentJournalData.get(level);
        for (ShipmentJournalData.Shipment shipment : journal.pending().values()) {
            if (shipment.stage() == ShipmentJournalData.Stage.DESTINATION_RECEIVED
                    && retryPayout(level, shipment.transactionId())) {
                recovered++;
            }
        }
        return recovered;
    }

    /**
     * The only DESTINATION_RECEIVED -> COMPLETED progression. COMPLETED means the payout call
     * returned success; a failed payout leaves the stage untouched.
     */
    private static boolean finalizePayout(ServerLevel level, UUID transactionId,
                                          ShipmentJournalData journal) {
        ShipmentJournalData.Shipment shipment = journal.find(transactionId);
        if (shipment == null || shipment.stage() != ShipmentJournalData.Stage.DESTINATION_RECEIVED) {
            return false;
        }
        if (!AutomatedDeliveryService.completeAfterDestinationReceipt(level, transactionId)) {
            return false;
        }
        return journal.advance(transactionId, ShipmentJournalData.Stage.DESTINATION_RECEIVED,
            ShipmentJournalData.Stage.COMPLETED, null);
    }

    private static boolean onServerThread(ServerLevel level) {
        return level != null && level.getServer() != null && level.getServer().isSameThread();
    }
}
