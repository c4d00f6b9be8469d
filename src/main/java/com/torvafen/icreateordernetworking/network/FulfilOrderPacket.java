/*
 * Carries a manual delivery for an order from client to server: the order id, a count and a
 * transaction id. On the server thread the handler bounds the fields and parses both ids as UUIDs
 * before passing them to the delivery service. Input that is out of range or malformed is dropped
 * without a reply.
 */
package com.torvafen.icreateordernetworking.network;

import com.torvafen.icreateordernetworking.delivery.DeliveryService;
import com.torvafen.icreateordernetworking.orders.OrderService;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record FulfilOrderPacket(String orderId, int count, String transactionId) implements CustomPacketPayload {
	public static final Type<FulfilOrderPacket> TYPE = new Type<>(
			ResourceLocation.fromNamespaceAndPath("icreate_order_networking", "fulfil_order")
	);

	public static final StreamCodec<RegistryFriendlyByteBuf, FulfilOrderPacket> STREAM_CODEC =
			StreamCodec.composite(
					ByteBufCodecs.STRING_UTF8,
					FulfilOrderPacket::orderId,
					ByteBufCodecs.VAR_INT,
					FulfilOrderPacket::count,
					ByteBufCodecs.STRING_UTF8,
					FulfilOrderPacket::transactionId,
					FulfilOrderPacket::new
			);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	public static void handle(FulfilOrderPacket packet, IPayloadContext context) {
		if (context.player() instanceof final ServerPlayer player) {
			context.enqueueWork(() -> {
				// Both ids are capped at 36 characters, the canonical UUID length, and the count
				// must lie between 1 and the order service maximum. These are the same bounds the
				// automated delivery packet uses.
				if (packet.orderId() == null || packet.orderId().length() > 36
						|| packet.transactionId() == null || packet.transactionId().length() > 36
						|| packet.count() < 1 || packet.count() > OrderService.MAX_ORDER_COUNT) return;
				// Both ids are parsed as arguments before deliverManually runs, so a bad
				// transaction id throws before any delivery work starts.
				try {
					DeliveryService.deliverManually(player, UUID.fromString(packet.orderId()), packet.count(),
							UUID.fromString(packet.transactionId()));
				} catch (IllegalArgumentException ignored) {
					// Malformed ids are ignored.
				}
			});
		}
	}
}
