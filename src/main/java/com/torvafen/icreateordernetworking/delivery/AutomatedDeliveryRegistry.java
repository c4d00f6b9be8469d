/*
 * Maps each delivery route to at most one adapter, using a static EnumMap guarded by class-level
 * synchronization. register refuses null adapters, MANUAL, and adapters whose route() or
 * isAvailable() throws or reports unavailable. It only replaces a route holder that is no longer
 * available. find and availableRoutes check availability on every call, so an adapter that stops
 * being available is hidden without being removed.
 */
package com.torvafen.icreateordernetworking.delivery;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;

/** Adapter registry for optional automated-delivery integrations. */
public final class AutomatedDeliveryRegistry {
    /**
     * Keyed by route, so iteration and snapshots follow enum declaration order.
     */
    private static final Map<DeliveryRoute, AutomatedDeliveryAdapter> ADAPTERS =
            new EnumMap<>(DeliveryRoute.class);

    private AutomatedDeliveryRegistry() {}

    public static synchronized boolean register(final AutomatedDeliveryAdapter adapter) {
        if (adapter == null) return false;
        final DeliveryRoute route;
        // An adapter call that throws a RuntimeException or LinkageError makes registration refuse
        // the adapter instead of passing the error on.
        try {
            route = adapter.route();
        } catch (final RuntimeException | LinkageError ignored) {
            return false;
        }
        if (route == null || route == DeliveryRoute.MANUAL || !isAvailable(adapter)) return false;
        final AutomatedDeliveryAdapter existing = ADAPTERS.get(route);
        if (existing != null) {
            if (isAvailable(existing)) return false;
            ADAPTERS.remove(route);
        }
        ADAPTERS.put(route, adapter);
        return true;
    }

    public static synchronized boolean unregister(
            final DeliveryRoute route, final AutomatedDeliveryAdapter adapter) {
        // Removal is by identity, so a caller can only unregister the exact instance currently
        // held for that route.
        if (route == null || adapter == null || ADAPTERS.get(route) != adapter) return false;
        ADAPTERS.remove(route);
        return true;
    }

    public static synchronized Optional<AutomatedDeliveryAdapter> find(final DeliveryRoute route) {
        if (route == null) return Optional.empty();
        final AutomatedDeliveryAdapter adapter = ADAPTERS.get(route);
        return adapter != null && isAvailable(adapter) ? Optional.of(adapter) : Optional.empty();
    }

    public static synchronized Collection<DeliveryRoute> availableRoutes() {
        // The result is an unmodifiable copy taken under the lock, so later registrations do not
        // change it.
        final Map<DeliveryRoute, AutomatedDeliveryAdapter> snapshot = new EnumMap<>(DeliveryRoute.class);
        ADAPTERS.forEach((route, adapter) -> {
            if (isAvailable(adapter)) snapshot.put(route, adapter);
        });
        return Collections.unmodifiableSet(snapshot.keySet());
    }

    private static boolean isAvailable(final AutomatedDeliveryAdapter adapter) {
        try {
            return adapter.isAvailable();
        } catch (final RuntimeException | LinkageError ignored) {
            return false;
        }
    }

    public static synchronized void clear() {
        ADAPTERS.clear();
    }
}
