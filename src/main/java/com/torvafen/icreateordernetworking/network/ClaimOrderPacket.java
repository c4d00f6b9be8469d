/*
 * Carries an order id string from client to server and asks the order service to claim that order
 * for the sending player. The handler runs on the server thread, drops ids longer than 36
 * characters and ignores ids that are not valid UUIDs, and the packet sends no reply on bad input.
 */
package com.torvafen.icreateordernetworking.network;

import com.torvafen.icreateordernetworking.orders.OrderService;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record ClaimOrderPacket(String orderId) implements CustomPacketPayload {
	public static final Type<ClaimOrderPacket> TYPE = new Type<>(
			ResourceLocation.fromNamespaceAndPath("icreate_order_networking", "claim_order")
	);

	public static final StreamCodec<RegistryFriendlyByteBuf, ClaimOrderPacket> STREAM_CODEC =
			StreamCodec.composite(
					ByteBufCodecs.STRING_UTF8,
					ClaimOrderPacket::orderId,
					ClaimOrderPacket::new
			);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	public static void handle(ClaimOrderPacket packet, IPayloadContext context) {
		if (context.player() instanceof final ServerPlayer player) {
			context.enqueueWork(() -> {
				// The cap is 36 characters, the length of a canonical UUID, so oversized strings
				// never reach the parser.
				if (packet.orderId() == null || packet.orderId().length() > 36) return;
				try {
					OrderService.claim(player, UUID.fromString(packet.orderId()));
				} catch (IllegalArgumentException ignored) {
					// Malformed ids are ignored.
				}
			});
		}
	}
}
