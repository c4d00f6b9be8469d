package com.torvafen.icreateordernetworking.delivery;

import com.torvafen.icreateordernetworking.economy.EconomyService;
import com.torvafen.icreateordernetworking.orders.DeliveryReceipt;
import com.torvafen.icreateordernetworking.orders.Order;
import com.torvafen.icreateordernetworking.orders.OrderData;
import com.torvafen.icreateordernetworking.orders.OrderStatus;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/**
 * Server-side orchestration for unattended transports. Preparation reserves the order quantity, the
 * shipment journal and the cargo; progress and payment are applied only after destination receipt.
 */
public final class AutomatedDeliveryService {
    private AutomatedDeliveryService() { }

    /** Reserves cargo and records the transaction; no reward is paid and no order progress is applied here. */
    public static DeliveryPreparation prepare(ServerLevel level, DeliveryRequest request) {
        return prepare(level, request, null);
    }

    static DeliveryPreparation prepare(
            ServerLevel level, DeliveryRequest request, FactoryCargoReservation factoryReservation
    ) {
        if (level == null || request == null || !request.isWellFormed()) {
            return DeliveryPreparation.failure(
                    DeliveryPreparation.Status.INVALID_REQUEST, "Delivery request is incomplete."
            );
        }
        if (level.getServer() == null || !level.getServer().isSameThread()) {
            return DeliveryPreparation.failure(
                    DeliveryPreparation.Status.WRONG_THREAD, "Delivery preparation must run on the server thread."
            );
        }

        OrderData data = OrderData.get(level);
        DeliveryReceipt existingReceipt = data.deliveryReceipt(request.transactionId());
        if (existingReceipt != null) {
            boolean sameTransaction =
                    existingReceipt.matches(request.orderId(), request.route(), request.actorId(), request.count());
            return DeliveryPreparation.failure(
                    sameTransaction
                            ? DeliveryPreparation.Status.ORDER_UNAVAILABLE
                            : DeliveryPreparation.Status.INVALID_REQUEST,
                    sameTransaction
                            ? "This transaction is already reserved; resume or reconcile its existing shipment."
                            : "The transaction ID is already bound to a different delivery."
            );
        }
        Order order = data.find(request.orderId());
        if (order == null || (order.status() != OrderStatus.OPEN && order.status() != OrderStatus.IN_PROGRESS)) {
            return DeliveryPreparation.failure(
                    DeliveryPreparation.Status.ORDER_UNAVAILABLE, "The order is missing or no longer active."
            );
        }
        if (!request.actorId().equals(order.claimedBy())) {
            return DeliveryPreparation.failure(
                    DeliveryPreparation.Status.ORDER_NOT_CLAIMED,
                    "The delivery actor must be the current claimant of the order."
            );
        }
        if (!order.itemId().equals(request.itemId())
                || com.torvafen.icreateordernetworking.orders.DeliveryService.resolveItem(request.itemId()) == null) {
            return DeliveryPreparation.failure(
                    DeliveryPreparation.Status.ORDER_ITEM_MISMATCH,
                    "The requested cargo does not match a registered item on the order."
            );
        }
        long unreserved = order.remainingCount()
                - data.pendingDeliveryCountForOrder(order.id(), null);
        if (request.count() > unreserved) {
            return DeliveryPreparation.failure(
                    DeliveryPreparation.Status.ORDER_QUANTITY_UNAVAILABLE,
                    "The requested quantity exceeds the unreserved order quantity."
            );
        }

        AutomatedDeliveryAdapter adapter = AutomatedDeliveryRegistry.find(request.route()).orElse(null);
        if (adapter == null) {
            return DeliveryPreparation.failure(
                    DeliveryPreparation.Status.ROUTE_UNAVAILABLE,
                    "No verified adapter is registered for route " + request.route() + "."
            );
        }
        boolean authorized;
        try {
            authorized = adapter.isAuthorized(level, request);
        } catch (RuntimeException | LinkageError ignored) {
            // Malformed addon state is a routing failure; no cargo has been reserved yet.
            authorized = false;
        }
        if (!authorized) {
            return DeliveryPreparation.failure(
                    DeliveryPreparation.Status.NOT_AUTHORIZED,
                    "The transport source is not authorized for this request."
            );
        }

        // Record the per-order reservation before a fallible physical extraction so a crash cannot
        // lose a promise we have already made.
        if (!data.reserveDelivery(
                request.transactionId(), request.orderId(), request.route(), request.actorId(), request.count()
        )) {
            return DeliveryPreparation.failure(
                    DeliveryPreparation.Status.ORDER_QUANTITY_UNAVAILABLE,
                    "The order quantity could not be reserved for this transaction."
            );
        }
        // Persist the shipment journal before touching cargo so the reservation can be recovered after a crash.
        if (!DurableShipmentService.recordReserved(level, request)) {
            data.forgetDelivery(request.transactionId());
            return DeliveryPreparation.failure(
                    DeliveryPreparation.Status.ORDER_QUANTITY_UNAVAILABLE,
                    "The shipment journal could not reserve this transaction."
            );
        }
        try {
            if (factoryReservation != null) {
                if (!factoryReservation.reserve(level, request)) {
                    // The reservation removed no saleable cargo; clear both durable promises.
                    ShipmentJournalData.get(level).abandonReservation(request.transactionId());
                    data.forgetDelivery(request.transactionId());
                    return DeliveryPreparation.failure(
                            DeliveryPreparation.Status.CARGO_UNAVAILABLE,
                            "Factory stock changed or could not be reserved; no shipment was dispatched."
                    );
                }
            }
        } catch (RuntimeException | LinkageError ignored) {
            // Cargo may now have been destroyed. Both reservations must survive for explicit recovery.
            return DeliveryPreparation.failure(
                    DeliveryPreparation.Status.CARGO_UNAVAILABLE,
                    "Factory reservation was interrupted; its durable shipment reservation was kept for recovery."
            );
        }

        PreparedDelivery prepared;
        try {
            prepared = adapter.prepareCargo(level, request);
        } catch (RuntimeException | LinkageError ignored) {
            // A factory-funded slot may have already removed cargo from the stock pool. Retain both
            // reservations for explicit fail-closed recovery instead of discarding a glue exception.
            return DeliveryPreparation.failure(
                    DeliveryPreparation.Status.CARGO_UNAVAILABLE,
                    "Cargo preparation was interrupted; the durable reservation was kept for recovery."
            );
        }
        if (prepared == null) {
            // Preparation failed transactionally: no mutating capability was retained.
            ShipmentJournalData.get(level).abandonReservation(request.transactionId());
            data.forgetDelivery(request.transactionId());
            return DeliveryPreparation.failure(
                    DeliveryPreparation.Status.CARGO_UNAVAILABLE,
                    "The adapter could not reserve cargo safely."
            );
        }
        return DeliveryPreparation.prepared(prepared);
    }

    /**
     * Resumes reserved shipments whose recorded source reference starts with this source position.
     * Returns the number of shipments that were dispatched.
     */
    public static int resumeReservedAtSource(ServerLevel level, BlockPos sourcePosition) {
        if (level == null || sourcePosition == null
                || level.getServer() == null || !level.getServer().isSameThread()) {
            return 0;
        }
        String prefix = sourcePosition.getX() + "," + sourcePosition.getY() + "," + sourcePosition.getZ() + ">";
        int resumed = 0;
        for (ShipmentJournalData.Shipment shipment
                : ShipmentJournalData.get(level).pending().values()) {
            if (shipment.stage() != ShipmentJournalData.Stage.RESERVED
                    || !shipment.sourceReference().startsWith(prefix)) {
                continue;
            }
            AutomatedDeliveryAdapter adapter = AutomatedDeliveryRegistry.find(shipment.route()).orElse(null);
            if (adapter == null) {
                continue;
            }
            PreparedDelivery prepared;
            try {
                prepared = adapter.resumeCargo(level, shipment);
            } catch (RuntimeException | LinkageError ignored) {
                // Keep all recoverable promises; invalid adapter state cannot make this worse.
                prepared = null;
            }
            if (prepared != null
                    && DurableShipmentService.commitDispatch(level, shipment.transactionId(), prepared)) {
                resumed++;
            }
        }
        return resumed;
    }

    /**
     * Applies progress and pays once for a receipted automated delivery. Once progress has been marked
     * as applied, further calls return true without paying again.
     */
    public static boolean completeAfterDestinationReceipt(ServerLevel level, UUID transactionId) {
        if (level == null || transactionId == null
                || level.getServer() == null || !level.getServer().isSameThread()) {
            return false;
        }
        OrderData data = OrderData.get(level);
        DeliveryReceipt receipt = data.deliveryReceipt(transactionId);
        if (receipt == null || receipt.route() == DeliveryRoute.MANUAL
                || receipt.count() < 1 || receipt.claimantId() == null) {
            return false;
        }
        if (receipt.progressApplied()) {
            return true;
        }
        Order order = data.find(receipt.orderId());
        if (order == null) {
            return false;
        }
        if (!data.applyAutomatedDeliveryProgress(transactionId)) {
            return false;
        }
        long reward = (long) receipt.count() * order.rewardPerItem();
        if (reward > 0
                && (!EconomyService.canCreditOnce(level, receipt.claimantId(), reward, transactionId)
                || !EconomyService.creditOnce(level, receipt.claimantId(), reward, transactionId))) {
            return false;
        }
        return data.markDeliveryProgressApplied(transactionId);
    }
}
