/*
 * Carries a client request to ship goods for an order from a terminal, and runs it on the server.
 * The handler defers to the server thread, where start checks terminal access, bounds and parses
 * the fields, loads the order and builds a DeliveryRequest. A FROGPORT route next to a stock link
 * the player is authorised for goes through factory-sourced preparation; every other request uses
 * the general automated service. A prepared delivery is then committed under the transaction id,
 * and the player gets one action-bar message for the outcome.
 */
package com.torvafen.icreateordernetworking.network;

import com.torvafen.icreateordernetworking.delivery.AutomatedDeliveryService;
import com.torvafen.icreateordernetworking.delivery.DeliveryPreparation;
import com.torvafen.icreateordernetworking.delivery.DeliveryRequest;
import com.torvafen.icreateordernetworking.delivery.DeliveryRoute;
import com.torvafen.icreateordernetworking.delivery.DurableShipmentService;
import com.torvafen.icreateordernetworking.delivery.FactorySourcedDeliveryService;
import com.torvafen.icreateordernetworking.logistics.StockLinkBindingData;
import com.torvafen.icreateordernetworking.orders.Order;
import com.torvafen.icreateordernetworking.orders.OrderData;
import com.torvafen.icreateordernetworking.orders.OrderService;
import com.torvafen.icreateordernetworking.permission.OrderPermissions;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record AutomatedDeliveryPacket(
		BlockPos terminalPos,
		String orderId,
		int count,
		String route,
		String sourceReference,
		String transactionId
) implements CustomPacketPayload {
	public static final Type<AutomatedDeliveryPacket> TYPE = new Type<>(
			ResourceLocation.fromNamespaceAndPath("icreate_order_networking", "automated_delivery")
	);

	/**
	 * The codec's field order is the wire order, so senders must encode these six fields in this
	 * sequence; the final step passes them to the record constructor.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, AutomatedDeliveryPacket> STREAM_CODEC =
			StreamCodec.composite(
					BlockPos.STREAM_CODEC,
					AutomatedDeliveryPacket::terminalPos,
					ByteBufCodecs.STRING_UTF8,
					AutomatedDeliveryPacket::orderId,
					ByteBufCodecs.VAR_INT,
					AutomatedDeliveryPacket::count,
					ByteBufCodecs.STRING_UTF8,
					AutomatedDeliveryPacket::route,
					ByteBufCodecs.STRING_UTF8,
					AutomatedDeliveryPacket::sourceReference,
					ByteBufCodecs.STRING_UTF8,
					AutomatedDeliveryPacket::transactionId,
					AutomatedDeliveryPacket::new
			);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	public static void handle(AutomatedDeliveryPacket packet, IPayloadContext context) {
		if (context.player() instanceof final ServerPlayer player) {
			// The work is queued onto the main server thread because start reads the level and
			// saved data.
			context.enqueueWork(() -> start(player, packet));
		}
	}

	/**
	 * Every path ends with exactly one reply, so each request gets one message.
	 */
	private static void start(ServerPlayer player, AutomatedDeliveryPacket packet) {
		if (!(player.level() instanceof ServerLevel level)
				|| !OrderPermissions.canUseTerminal(player, packet.terminalPos())) {
			reply(player, "Automated delivery denied: terminal access is required.");
			return;
		}
		// Lengths are bounded before parsing. 36 is the length of a canonical UUID string, route
		// names may have at most 32 characters, the source reference must be non-blank and at most
		// 256 characters, and the count must lie between 1 and the order service maximum.
		if (packet.orderId() == null
				|| packet.orderId().length() > 36
				|| packet.transactionId() == null
				|| packet.transactionId().length() > 36
				|| packet.route() == null
				|| packet.route().length() > 32
				|| packet.sourceReference() == null
				|| packet.sourceReference().isBlank()
				|| packet.sourceReference().length() > 256
				|| packet.count() < 1
				|| packet.count() > OrderService.MAX_ORDER_COUNT) {
			reply(player, "Automated delivery rejected: invalid request fields.");
			return;
		}

		final UUID orderId;
		final UUID transactionId;
		final DeliveryRoute route;
		try {
			orderId = UUID.fromString(packet.orderId());
			transactionId = UUID.fromString(packet.transactionId());
			// valueOf is case-sensitive and throws IllegalArgumentException for an unknown name,
			// so the same catch rejects a bad route as it does a bad UUID.
			route = DeliveryRoute.valueOf(packet.route());
		} catch (IllegalArgumentException ignored) {
			reply(player, "Automated delivery rejected: invalid order, transaction, or route.");
			return;
		}

		final Order order = OrderData.get(level).find(orderId);
		if (order == null || order.itemId() == null) {
			reply(player, "Automated delivery failed: order not found.");
			return;
		}
		final ResourceLocation registeredItem = order.itemId();
		// The order's stored item id may not be registered, so it is checked against the item
		// registry before a request is built.
		if (!BuiltInRegistries.ITEM.containsKey(registeredItem)) {
			reply(player, "Automated delivery failed: the order item is unavailable.");
			return;
		}

		final DeliveryRequest request = new DeliveryRequest(
				orderId,
				registeredItem,
				packet.count(),
				route,
				player.getUUID(),
				packet.sourceReference(),
				transactionId
		);
		// The lookup runs for every route, but its result is used only when the route is FROGPORT.
		final BlockPos factoryStockLink = findAdjacentAuthorizedStockLink(level, packet.terminalPos(), player);
		final DeliveryPreparation preparation = route == DeliveryRoute.FROGPORT && factoryStockLink != null
				? FactorySourcedDeliveryService.prepare(level, request, factoryStockLink, packet.terminalPos())
				: AutomatedDeliveryService.prepare(level, request);
		if (preparation.status() != DeliveryPreparation.Status.PREPARED) {
			reply(player, "Automated delivery failed: " + preparation.detail());
			return;
		}

		// Only a true result is reported as dispatched; false gets a message asking the player to
		// keep the source loaded.
		if (DurableShipmentService.commitDispatch(level, transactionId, preparation.preparedDelivery())) {
			reply(player, "Shipment dispatched. Order progress and reward wait for verified destination receipt.");
		} else {
			reply(
					player,
					"Shipment reserved but not yet dispatched. Keep the source logger loaded; recovery will retry."
			);
		}
	}

	private static BlockPos findAdjacentAuthorizedStockLink(
			ServerLevel level,
			BlockPos terminalPos,
			ServerPlayer player
	) {
		// Null inputs yield no stock link, so the caller falls back to the general service.
		if (level == null || terminalPos == null || player == null) {
			return null;
		}
		// Tries the six neighbours in Direction.values() order (down, up, north, south, west,
		// east), skips unloaded ones and returns the first with an authorised binding for this
		// player.
		for (Direction direction : Direction.values()) {
			final BlockPos candidate = terminalPos.relative(direction);
			if (!level.hasChunkAt(candidate)) {
				continue;
			}
			if (StockLinkBindingData.get(level).authorizedBinding(level, candidate, player.getUUID()) != null) {
				return candidate;
			}
		}
		return null;
	}

	private static void reply(ServerPlayer player, String message) {
		// Passing true shows the text in the action bar above the hotbar instead of in chat.
		player.displayClientMessage(Component.literal(message), true);
	}
}
