/*
 * Registers the six client-to-server payloads with NeoForge, pairing each payload type with its
 * stream codec and sending every received payload to that packet class's static handle method. All
 * of them share one registrar, so they share one network version.
 */
package com.torvafen.icreateordernetworking.network;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ModNetwork {
    private ModNetwork() {}

    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // Every payload here is registered under version "1". NeoForge compares this string
        // between client and server, so both sides must be built with the same string and the same
        // codec layouts.
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToServer(CreateOrderPacket.TYPE, CreateOrderPacket.STREAM_CODEC,
                (payload, context) -> CreateOrderPacket.handle(payload, context));
        registrar.playToServer(ClaimOrderPacket.TYPE, ClaimOrderPacket.STREAM_CODEC,
                (payload, context) -> ClaimOrderPacket.handle(payload, context));
        registrar.playToServer(FulfilOrderPacket.TYPE, FulfilOrderPacket.STREAM_CODEC,
                (payload, context) -> FulfilOrderPacket.handle(payload, context));
        registrar.playToServer(OrderTerminalActionPacket.TYPE, OrderTerminalActionPacket.STREAM_CODEC,
                (payload, context) -> OrderTerminalActionPacket.handle(payload, context));
        registrar.playToServer(AutomatedDeliveryPacket.TYPE, AutomatedDeliveryPacket.STREAM_CODEC,
                (payload, context) -> AutomatedDeliveryPacket.handle(payload, context));
        registrar.playToServer(TerminalLoggerFaceActionPacket.TYPE, TerminalLoggerFaceActionPacket.STREAM_CODEC,
                (payload, context) -> TerminalLoggerFaceActionPacket.handle(payload, context));
    }
}
