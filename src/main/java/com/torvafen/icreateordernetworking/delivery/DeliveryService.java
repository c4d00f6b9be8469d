package com.torvafen.icreateordernetworking.delivery;

import com.torvafen.icreateordernetworking.compat.AeronauticsDockingCompat;
import com.torvafen.icreateordernetworking.compat.CreateBeltCompat;
import com.torvafen.icreateordernetworking.compat.CreateCompat;
import com.torvafen.icreateordernetworking.compat.CreateFrogportCompat;
import com.torvafen.icreateordernetworking.compat.CreateTrainCompat;
import com.torvafen.icreateordernetworking.economy.EconomyService;
import com.torvafen.icreateordernetworking.orders.DeliveryReceipt;
import com.torvafen.icreateordernetworking.orders.Order;
import com.torvafen.icreateordernetworking.orders.OrderData;
import com.torvafen.icreateordernetworking.orders.OrderService;
import com.torvafen.icreateordernetworking.orders.OrderStatus;

import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Central authority for continuing an order after cargo has been physically delivered. */
public final class DeliveryService {
    private static final Logger LOGGER = LoggerFactory.getLogger(DeliveryService.class);

    private DeliveryService() {
    }

    /** Registers an automated route adapter; invalid or duplicate adapters are skipped with a warning. */
    public static void registerAdapter(AutomatedDeliveryAdapter adapter) {
        if (adapter == null) {
            throw new IllegalArgumentException("Adapter cannot be null");
        }
        DeliveryRoute route;
        try {
            // A stale addon/API may throw while merely describing its route. Quarantine that adapter instead
            // of aborting registration.
            route = adapter.route();
        } catch (RuntimeException | LinkageError exception) {
            LOGGER.warn("Skipping delivery adapter whose route API is unavailable", exception);
            return;
        }
        if (route == null || route == DeliveryRoute.MANUAL) {
            LOGGER.warn("Skipping invalid automated delivery adapter route: {}", route);
            return;
        }
        if (!AutomatedDeliveryRegistry.register(adapter)) {
            LOGGER.warn("Skipping unavailable or duplicate delivery adapter for route {}", route);
        }
    }

    /** Manual player delivery; the transaction ID keeps repeated submissions from applying twice. */
    public static DeliveryResult deliverManually(ServerPlayer player, UUID orderId, int count, UUID transactionId) {
        if (player == null || orderId == null || count < 1 || transactionId == null) return DeliveryResult.INVALID_REQUEST;
        if (!(player.level() instanceof ServerLevel level) || !level.getServer().isSameThread()) {
            return DeliveryResult.INVALID_REQUEST;
        }
        OrderData data = OrderData.get(level);
        if (data.hasProcessedDelivery(transactionId)) return DeliveryResult.DUPLICATE;
        if (!data.recordDelivery(transactionId, orderId, DeliveryRoute.MANUAL)) {
            return DeliveryResult.ORDER_REJECTED;
        }
        if (!OrderService.fulfil(player, orderId, count, transactionId)) {
            data.forgetDelivery(transactionId);
            return DeliveryResult.ORDER_REJECTED;
        }
        return DeliveryResult.SUCCESS;
    }

    /** Convenience overload that mints a new idempotency token for this explicit click. */
    public static DeliveryResult deliverManually(ServerPlayer player, UUID orderId, int count) {
        return deliverManually(player, orderId, count, UUID.randomUUID());
    }

    /** Executes the handoff that automated cargo already reached, then rolls cargo back on internal failure. */
    public static DeliveryResult deliverAutomated(ServerLevel level, DeliveryRequest request) {
        if (level == null || request == null || !request.isWellFormed()
                || request.route() == DeliveryRoute.MANUAL || !level.getServer().isSameThread()) {
            return DeliveryResult.INVALID_REQUEST;
        }
        OrderData data = OrderData.get(level);
        DeliveryReceipt prior = data.deliveryReceipt(request.transactionId());
        boolean recovering = prior != null;
        if (recovering) {
            if (!prior.matches(request.orderId(), request.route(), request.actorId(), request.count())) {
                return DeliveryResult.ORDER_REJECTED;
            }
            if (prior.progressApplied()) {
                return DeliveryResult.DUPLICATE;
            }
            if (data.hasAppliedAutomatedProgress(request.transactionId())) {
                data.markDeliveryProgressApplied(request.transactionId());
                return DeliveryResult.SUCCESS;
            }
        }
        Order order = data.find(request.orderId());
        if (order == null || !order.itemId().equals(request.itemId())) {
            return DeliveryResult.ORDER_REJECTED;
        }
        if (order.claimedBy() == null || !order.claimedBy().equals(request.actorId())) {
            return DeliveryResult.ROUTE_NOT_AUTHORIZED;
        }
        if (!recovering && (order.status() != OrderStatus.OPEN && order.status() != OrderStatus.IN_PROGRESS
                || request.count() > order.remainingCount() - data.pendingDeliveryCountForOrder(order.id(), null))) {
            return DeliveryResult.ORDER_REJECTED;
        }

        Item requestedItem = BuiltInRegistries.ITEM.get(request.itemId());
        if (requestedItem == null
                || BuiltInRegistries.ITEM.getKey(requestedItem).equals(BuiltInRegistries.ITEM.getDefaultKey())) {
            return DeliveryResult.INVALID_REQUEST;
        }

        AutomatedDeliveryAdapter adapter = AutomatedDeliveryRegistry.find(request.route()).orElse(null);
        if (adapter == null) return DeliveryResult.ROUTE_UNAVAILABLE;
        // Route hooks may read mutable third-party machine state. Keep even a malformed claim local to
        // this invocation rather than letting exact hand-off types or verification become fatal.
        try {
            // Route availability is checked through the compat probes before the adapter is consulted.
            if ((request.route() == DeliveryRoute.AIRSHIP || request.route() == DeliveryRoute.TRAIN
                    || request.route() == DeliveryRoute.FROGPORT) && !CreateCompat.isCreateLoaded()) {
                return DeliveryResult.ROUTE_UNAVAILABLE;
            }
            if (request.route() == DeliveryRoute.BELT && !CreateBeltCompat.isBeltInfrastructureAvailable()) {
                return DeliveryResult.ROUTE_UNAVAILABLE;
            }
            if (request.route() == DeliveryRoute.TRAIN
                    && !CreateTrainCompat.isPortableStorageInterfaceAvailable()) {
                return DeliveryResult.ROUTE_UNAVAILABLE;
            }
            if (request.route() == DeliveryRoute.AIRSHIP
                    && (!CreateCompat.isAeronauticsStackAvailable()
                    || !AeronauticsDockingCompat.isDockingConnectorAvailable())) {
                return DeliveryResult.ROUTE_UNAVAILABLE;
            }
            if (request.route() == DeliveryRoute.FROGPORT && !CreateFrogportCompat.isPackageFrogportAvailable()) {
                return DeliveryResult.ROUTE_UNAVAILABLE;
            }
            if (!adapter.isAuthorized(level, request)) return DeliveryResult.ROUTE_NOT_AUTHORIZED;
        } catch (RuntimeException | LinkageError malformedState) {
            return DeliveryResult.ROUTE_UNAVAILABLE;
        }

        PreparedDelivery prepared;
        try {
            prepared = adapter.prepareCargo(level, request);
        } catch (RuntimeException | LinkageError adapterFailure) {
            // Addon code may transiently reference changed hand-off machinery. Reject this attempt before
            // any preparation mutation to keep failure local and reversible.
            return DeliveryResult.ORDER_REJECTED;
        }
        if (prepared == null) return DeliveryResult.ORDER_REJECTED;

        long reward = (long) request.count() * order.rewardPerItem();
        if (reward > 0L && !EconomyService.canCreditOnce(level, request.actorId(), reward, request.transactionId())) {
            safeRollback(prepared);
            return DeliveryResult.ORDER_REJECTED;
        }
        if (!recovering && !data.reserveDelivery(request.transactionId(), request.orderId(),
                request.route(), request.actorId(), request.count())) {
            safeRollback(prepared);
            return DeliveryResult.ORDER_REJECTED;
        }
        boolean cargoCommitted;
        try {
            cargoCommitted = prepared.commit();
        } catch (RuntimeException | LinkageError ignored) {
            // A malformed or partially incompatible addon detail is an unresolved handoff, not a reason to
            // crash the server. Preserve the durable reservation and stop before awarding funds or progress.
            cargoCommitted = false;
        }
        if (!cargoCommitted) {
            safeRollback(prepared);
            return DeliveryResult.ORDER_REJECTED;
        }
        if (reward > 0L && !EconomyService.creditOnce(level, request.actorId(), reward, request.transactionId())) {
            safeRollback(prepared);
            return DeliveryResult.ORDER_REJECTED;
        }
        if (!OrderService.recordAutomatedFulfilment(level, request.orderId(), request.route(), request.actorId(),
                request.count(), request.transactionId())) {
            return DeliveryResult.ORDER_REJECTED;
        }
        data.markDeliveryProgressApplied(request.transactionId());
        return DeliveryResult.SUCCESS;
    }

    private static void safeRollback(PreparedDelivery prepared) {
        try {
            prepared.rollback();
        } catch (RuntimeException | LinkageError ignored) {
            // Cleanup must not crash the server. Durable reservations/journals remain authoritative.
        }
    }
}
