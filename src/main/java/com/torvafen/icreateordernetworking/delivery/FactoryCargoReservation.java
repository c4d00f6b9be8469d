/*
 * Single-method callback that takes a server level and a delivery request and reports success.
 */
package com.torvafen.icreateordernetworking.delivery;

import net.minecraft.server.level.ServerLevel;

@FunctionalInterface
interface FactoryCargoReservation {
    boolean reserve(ServerLevel level, DeliveryRequest request);
}
