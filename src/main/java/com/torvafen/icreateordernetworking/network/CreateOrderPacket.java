/*
 * Carries a new order request from client to server: an item id, a count and a reward per item. On
 * the server thread the handler bounds the numbers, parses the id and searches the player's
 * inventory for a stack of that item, which it passes to the order service. A request that fails
 * any step, including one where the player holds none of the item, creates no order and sends no
 * message.
 */
package com.torvafen.icreateordernetworking.network;

import com.torvafen.icreateordernetworking.orders.OrderService;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record CreateOrderPacket(String itemId, int count, int rewardPerItem) implements CustomPacketPayload {
	public static final Type<CreateOrderPacket> TYPE = new Type<>(
			ResourceLocation.fromNamespaceAndPath("icreate_order_networking", "create_order")
	);

	public static final StreamCodec<RegistryFriendlyByteBuf, CreateOrderPacket> STREAM_CODEC =
			StreamCodec.composite(
					ByteBufCodecs.STRING_UTF8,
					CreateOrderPacket::itemId,
					ByteBufCodecs.VAR_INT,
					CreateOrderPacket::count,
					ByteBufCodecs.VAR_INT,
					CreateOrderPacket::rewardPerItem,
					CreateOrderPacket::new
			);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}

	public static void handle(CreateOrderPacket packet, IPayloadContext context) {
		if (context.player() instanceof final ServerPlayer player) {
			context.enqueueWork(() -> {
				// The count must lie between 1 and the service maximum; the reward may be zero but
				// not negative or above the per-item maximum.
				if (packet.itemId() == null || packet.itemId().length() > 256
						|| packet.count() < 1 || packet.count() > OrderService.MAX_ORDER_COUNT
						|| packet.rewardPerItem() < 0 || packet.rewardPerItem() > OrderService.MAX_REWARD_PER_ITEM) {
					return;
				}

				final ResourceLocation id;
				try {
					id = ResourceLocation.parse(packet.itemId());
				} catch (RuntimeException exception) {
					return;
				}

				// Slots are scanned in index order and only the first non-empty matching stack is
				// used, so the player must hold at least one of the item to order it.
				for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
					final ItemStack stack = player.getInventory().getItem(slot);
					if (!stack.isEmpty() && id.equals(BuiltInRegistries.ITEM.getKey(stack.getItem()))) {
						OrderService.create(player, stack, packet.count(), packet.rewardPerItem());
						return;
					}
				}
			});
		}
	}
}
