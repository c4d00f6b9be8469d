/*
 * Carries every Order Terminal request from the client in one payload, with an integer action code
 * selecting open, create, claim, fulfil or cancel. The handler runs on the server thread and
 * checks the action range and terminal permission first. It then dispatches: listing goes to
 * OrderService directly, and creation first looks for the requested item in the inventory. Claim,
 * cancel and fulfil parse UUID strings before calling the order or delivery services. Most
 * outcomes are reported to the player as a chat or action-bar message.
 */
package com.torvafen.icreateordernetworking.network;

import com.torvafen.icreateordernetworking.delivery.DeliveryResult;
import com.torvafen.icreateordernetworking.orders.DeliveryService;
import com.torvafen.icreateordernetworking.orders.Order;
import com.torvafen.icreateordernetworking.orders.OrderService;
import com.torvafen.icreateordernetworking.permission.OrderPermissions;

import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * All seven fields are sent for every action, and each action reads only the ones it needs; for
 * example, CLAIM uses only terminalPos and orderId.
 */
public record OrderTerminalActionPacket(BlockPos terminalPos, int action, String itemId, int count, int rewardPerItem,
                                        String orderId, String transactionId)
        implements CustomPacketPayload {
    /**
     * These are the action codes sent on the wire, and handle rejects anything outside OPEN to
     * CANCEL, that is 0 to 4.
     */
    public static final int OPEN = 0;
    public static final int CREATE = 1;
    public static final int CLAIM = 2;
    public static final int FULFIL = 3;
    public static final int CANCEL = 4;

    public static final CustomPacketPayload.Type<OrderTerminalActionPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("icreate_order_networking", "terminal_action"));
    /**
     * Fields are written in declaration order. The decoder relies on Java evaluating constructor
     * arguments left to right to read them back in the same order, so the two lambdas must change
     * together.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OrderTerminalActionPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> {
                BlockPos.STREAM_CODEC.encode(buf, packet.terminalPos());
                ByteBufCodecs.VAR_INT.encode(buf, packet.action());
                ByteBufCodecs.STRING_UTF8.encode(buf, packet.itemId());
                ByteBufCodecs.VAR_INT.encode(buf, packet.count());
                ByteBufCodecs.VAR_INT.encode(buf, packet.rewardPerItem());
                ByteBufCodecs.STRING_UTF8.encode(buf, packet.orderId());
                ByteBufCodecs.STRING_UTF8.encode(buf, packet.transactionId());
            },
            buf -> new OrderTerminalActionPacket(BlockPos.STREAM_CODEC.decode(buf),
                    ByteBufCodecs.VAR_INT.decode(buf), ByteBufCodecs.STRING_UTF8.decode(buf),
                    ByteBufCodecs.VAR_INT.decode(buf), ByteBufCodecs.VAR_INT.decode(buf),
                    ByteBufCodecs.STRING_UTF8.decode(buf), ByteBufCodecs.STRING_UTF8.decode(buf)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(OrderTerminalActionPacket packet, IPayloadContext context) {
        // Only a server-side player can act. This check runs before the work is queued onto the
        // main server thread, where all world and service access happens.
        if (!(context.player() instanceof ServerPlayer player)) return;
        context.enqueueWork(() -> {
            // Because of the range check, every value that reaches the switch below has a case.
            // Terminal permission is checked per terminal position for every action, including
            // OPEN.
            if (packet.action() < OPEN || packet.action() > CANCEL
                    || !OrderPermissions.canUseTerminal(player, packet.terminalPos())) {
                player.displayClientMessage(Component.literal("Order Terminal access denied or terminal out of reach."), true);
                return;
            }
            // A player in a non-server level gets no message and nothing happens.
            if (!(player.level() instanceof ServerLevel)) return;
            switch (packet.action()) {
                case OPEN -> {
                    List<Order> visibleOrders = OrderService.listFor(player);
                    player.displayClientMessage(Component.literal("Order Terminal: " + visibleOrders.size()
                            + " active order(s) available to you."), false);
                    // At most eight orders are printed. With 12 visible orders, lines for the
                    // first 8 appear, followed by "Showing 8 of 12 orders".
                    int shown = Math.min(visibleOrders.size(), 8);
                    for (int i = 0; i < shown; i++) {
                        Order order = visibleOrders.get(i);
                        player.displayClientMessage(Component.literal(order.id() + " | " + order.itemId()
                                + " | remaining " + order.remainingCount() + " | " + order.status().name()), false);
                    }
                    if (visibleOrders.size() > shown) {
                        player.displayClientMessage(Component.literal("Showing " + shown + " of "
                                + visibleOrders.size() + " orders. Use the order UUID for actions."), false);
                    }
                }
                case CREATE -> create(player, packet);
                case CLAIM -> withOrderId(packet.orderId(), id -> OrderService.claim(player, id), player);
                case FULFIL -> fulfil(player, packet);
                case CANCEL -> withOrderId(packet.orderId(), id -> OrderService.cancel(player, id), player);
            }
        });
    }

    private static void create(ServerPlayer player, OrderTerminalActionPacket packet) {
        // The accepted bounds are an item ID of 1 to 256 non-blank characters, a count of 1 to
        // 4096 and a reward per item of 0 to 100000 inclusive. A blank ID or a count of 0 fails
        // here before any parsing.
        if (packet.itemId() == null || packet.itemId().isBlank() || packet.itemId().length() > 256
                || packet.count() < 1 || packet.count() > OrderService.MAX_ORDER_COUNT
                || packet.rewardPerItem() < 0 || packet.rewardPerItem() > OrderService.MAX_REWARD_PER_ITEM) {
            player.displayClientMessage(Component.literal("Order creation rejected: enter a valid item ID, count, and reward."), true);
            return;
        }
        ResourceLocation requested;
        try {
            // parse throws for a malformed ID, and any runtime exception it throws is turned into
            // a rejection message.
            requested = ResourceLocation.parse(packet.itemId());
        } catch (RuntimeException ignored) {
            player.displayClientMessage(Component.literal("Order creation rejected: item ID must look like minecraft:stone."), true);
            return;
        }
        // The player must carry at least one of the requested item to create the order.
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            // Registry keys are compared rather than stacks, so any stack of the item matches
            // regardless of its size or data. The first matching slot in inventory order is the
            // one passed to OrderService.create, and the loop returns right after it.
            if (!stack.isEmpty() && requested.equals(BuiltInRegistries.ITEM.getKey(stack.getItem()))) {
                Order order = OrderService.create(player,
                        stack,
                        packet.count(), packet.rewardPerItem());
                // A null order means the service refused the creation, which is reported to the
                // player as a balance or settings problem.
                if (order == null)
                    player.displayClientMessage(Component.literal("Order creation failed: check your balance and order settings."), true);
                else player.displayClientMessage(Component.literal("Order created: " + order.id()), false);
                return;
            }
        }
        // This is reached only when no slot held the requested item.
        player.displayClientMessage(Component.literal("You must have at least one requested item in your inventory."), true);
    }

    private static void fulfil(ServerPlayer player, OrderTerminalActionPacket packet) {
        // A canonical UUID string is 36 characters, so longer values are dropped before parsing.
        // Invalid input here returns without any message to the player.
        if (packet.orderId() == null || packet.orderId().length() > 36
                || packet.transactionId() == null || packet.transactionId().length() > 36
                || packet.count() < 1 || packet.count() > OrderService.MAX_ORDER_COUNT) return;
        try {
            // Either UUID.fromString call throws IllegalArgumentException on a malformed string.
            // The catch below swallows it, so nothing is delivered and nothing is shown.
            DeliveryResult result = DeliveryService.deliverInventory(
                    player, UUID.fromString(packet.orderId()), packet.count(),
                    UUID.fromString(packet.transactionId()));
            boolean success = result == DeliveryResult.SUCCESS;
            // A non-success result is shown by its enum name, lowercased and with underscores
            // replaced by spaces.
            player.displayClientMessage(Component.literal(success
                    ? "Order delivery recorded."
                    : "Delivery failed: " + result.name().toLowerCase(Locale.ROOT).replace('_', ' ')), true);
        } catch (IllegalArgumentException ignored) {}
    }

    /**
     * Shared by CLAIM and CANCEL, this parses the order ID, runs the given service call and maps
     * its boolean to one of two generic messages. Over-long or malformed IDs end without a
     * message.
     */
    private static void withOrderId(String value, Function<UUID, Boolean> action, ServerPlayer player) {
        if (value == null || value.length() > 36) return;
        try {
            boolean success = action.apply(UUID.fromString(value));
            player.displayClientMessage(Component.literal(success
                    ? "Order action completed." : "Order action denied or the order is no longer available."), true);
        } catch (IllegalArgumentException ignored) {}
    }
}
