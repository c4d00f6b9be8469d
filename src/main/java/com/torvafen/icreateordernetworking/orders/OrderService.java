/*
 * Server-side entry points for the order lifecycle; each returns null or false on bad input, and
 * every mutating call except the deprecated stub also refuses when not on the server thread.
 * create debits count × reward from the owner up front, fulfil takes items from the claimant's
 * inventory and credits the reward, and cancel refunds the unfulfilled part. Manual fulfilment and
 * automated recording are both limited to the remaining count minus reservations held in
 * OrderData. Orders are changed in place, then OrderData.changed() marks them for saving.
 */
package com.torvafen.icreateordernetworking.orders;

import com.torvafen.icreateordernetworking.delivery.DeliveryRoute;
import com.torvafen.icreateordernetworking.economy.EconomyService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class OrderService {
    /**
     * Upper bound on items per order, also used by OrderData's load and reservation checks.
     */
    public static final int MAX_ORDER_COUNT = 4096;
    /**
     * With MAX_ORDER_COUNT, the largest total reward is 4096 × 100,000 = 409,600,000.
     */
    public static final int MAX_REWARD_PER_ITEM = 100_000;

    private OrderService() {}

    public static Order create(ServerPlayer owner, ItemStack exampleItem, int count, int rewardPerItem) {
        if (owner == null
                || !(owner.level() instanceof ServerLevel level)
                || !level.getServer().isSameThread()
                || exampleItem == null || exampleItem.isEmpty()
                || count < 1 || count > MAX_ORDER_COUNT
                || rewardPerItem < 0 || rewardPerItem > MAX_REWARD_PER_ITEM) {
            return null;
        }
        // Items that map to the registry's default key are refused.
        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(exampleItem.getItem());
        if (itemId == null || itemId.equals(BuiltInRegistries.ITEM.getDefaultKey())) return null;
        long totalReward = (long) count * rewardPerItem;
        // The payment is taken before the order exists; if the debit fails nothing is created, and
        // a zero reward skips the economy call.
        if (totalReward > 0L && !EconomyService.debit(level, owner.getUUID(), totalReward)) {
            return null;
        }
        // Store the profile name rather than the display name.
        Order order = new Order(UUID.randomUUID(), owner.getUUID(), owner.getGameProfile().getName(),
                itemId, count, 0, rewardPerItem, null, OrderStatus.OPEN,
                level.getGameTime(), OrderTeamAccess.teamKey(owner));
        OrderData.get(level).add(order);
        return order;
    }

    public static boolean hasActiveOrderForOwnerItem(ServerLevel level, UUID ownerId, ResourceLocation itemId) {
        // Null arguments report true, which makes createRestockOrder refuse.
        if (level == null || ownerId == null || itemId == null) return true;
        return OrderData.get(level).all().stream().anyMatch(order ->
                ownerId.equals(order.ownerId())
                        && itemId.equals(order.itemId())
                        && (order.status() == OrderStatus.OPEN || order.status() == OrderStatus.IN_PROGRESS));
    }

    /**
     * Creates a reward-free restock order unless one is already active for the owner and item.
     */
    public static Order createRestockOrder(
            ServerLevel level,
            UUID ownerId,
            String ownerName,
            String ownerTeamKey,
            ResourceLocation itemId,
            int count
    ) {
        // The item must be registered, and a null or blank owner name is stored as "Unknown".
        if (level == null
                || !level.getServer().isSameThread()
                || ownerId == null
                || itemId == null
                || !BuiltInRegistries.ITEM.containsKey(itemId)
                || count < 1
                || count > MAX_ORDER_COUNT
                || hasActiveOrderForOwnerItem(level, ownerId, itemId)) {
            return null;
        }
        Order order = new Order(UUID.randomUUID(), ownerId,
                ownerName == null || ownerName.isBlank() ? "Unknown" : ownerName,
                itemId, count, 0, 0, null, OrderStatus.OPEN, level.getGameTime(), ownerTeamKey);
        OrderData.get(level).add(order);
        return order;
    }

    /**
     * Only OPEN and IN_PROGRESS orders are listed.
     */
    public static List<Order> list(ServerLevel level) {
        return OrderData.get(level).all().stream()
                .filter(o -> o.status() == OrderStatus.OPEN || o.status() == OrderStatus.IN_PROGRESS)
                .toList();
    }

    /** Returns the active orders the player may access. */
    public static List<Order> listFor(ServerPlayer player) {
        if (player == null || !(player.level() instanceof ServerLevel level)) return List.of();
        return list(level).stream()
                .filter(order -> OrderTeamAccess.canAccess(player, order.ownerId(), order.ownerTeamKey()))
                .toList();
    }

    public static boolean claim(ServerPlayer player, UUID orderId) {
        if (player == null || !(player.level() instanceof ServerLevel level) || !level.getServer().isSameThread()) return false;
        OrderData data = OrderData.get(level);
        Order order = data.find(orderId);
        // Only OPEN orders can be claimed, and canClaim keeps out the owner and the owner's
        // teammates.
        if (order == null
                || !OrderTeamAccess.canClaim(player, order.ownerId(), order.ownerTeamKey())
                || order.status() != OrderStatus.OPEN) return false;
        order.claim(player.getUUID());
        data.changed();
        return true;
    }

    public static boolean fulfil(ServerPlayer player, UUID orderId, int count) {
        // Manual path: plain credit, and no reservation is excluded from the pending count.
        return fulfil(player, orderId, count, null);
    }

    /**
     * Takes the items from the claimant's inventory and pays the reward; the items are
     * given back if the credit fails.
     */
    public static boolean fulfil(ServerPlayer player, UUID orderId, int count, UUID transactionId) {
        if (player == null
                || !(player.level() instanceof ServerLevel level)
                || !level.getServer().isSameThread()
                || count < 1) return false;
        OrderData data = OrderData.get(level);
        Order order = data.find(orderId);
        // Only the claimant of an IN_PROGRESS order may deliver, up to remaining minus other
        // reservations; the transaction id excludes that delivery's own reservation.
        if (order == null || order.status() != OrderStatus.IN_PROGRESS
                || !player.getUUID().equals(order.claimedBy())
                || count > order.remainingCount() - data.pendingDeliveryCountForOrder(orderId, transactionId)) return false;
        // An unknown id resolves to the registry's default item, which the key check then rejects.
        Item item = BuiltInRegistries.ITEM.get(order.itemId());
        if (item == null || BuiltInRegistries.ITEM.getKey(item).equals(BuiltInRegistries.ITEM.getDefaultKey())) {
            return false;
        }
        long reward = (long) count * order.rewardPerItem();
        // The credit is checked before the inventory is touched.
        if (reward > 0L && (transactionId == null
                ? !EconomyService.canCredit(level, player.getUUID(), reward)
                : !EconomyService.canCreditOnce(level, player.getUUID(), reward, transactionId))) {
            return false;
        }
        Inventory inventory = player.getInventory();
        // The first pass only counts, so no stack is split unless the whole count is present.
        int available = 0;
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (stack.isEmpty() || !stack.is(item)) continue;
            available += stack.getCount();
            if (available >= count) break;
        }
        if (available < count) return false;
        int left = count;
        List<ItemStack> taken = new ArrayList<>();
        // Stacks are split in slot order: count 20 over slots holding 16 and 10 takes 16 then 4,
        // leaving 6.
        for (int i = 0; i < inventory.getContainerSize() && left > 0; i++) {
            ItemStack stack = inventory.getItem(i);
            if (stack.isEmpty() || !stack.is(item)) continue;
            int removed = Math.min(left, stack.getCount());
            taken.add(stack.split(removed));
            left -= removed;
        }
        inventory.setChanged();
        if (reward > 0L && (transactionId == null
                ? !EconomyService.credit(level, player.getUUID(), reward)
                : !EconomyService.creditOnce(level, player.getUUID(), reward, transactionId))) {
            // A stack that no longer fits in the inventory is dropped as an item entity.
            for (ItemStack refund : taken) if (!player.getInventory().add(refund)) player.drop(refund, false);
            return false;
        }
        order.fulfil(count);
        data.changed();
        return true;
    }

    /**
     * Applies order progress for a reserved automated delivery. A transaction whose
     * progress was already applied succeeds without changing the order again.
     */
    public static boolean recordAutomatedFulfilment(
            ServerLevel level,
            UUID orderId,
            DeliveryRoute route,
            UUID claimantId,
            int count,
            UUID transactionId
    ) {
        if (level == null
                || !level.getServer().isSameThread()
                || orderId == null
                || route == null
                || route == DeliveryRoute.MANUAL
                || claimantId == null
                || transactionId == null
                || count < 1
                || count > MAX_ORDER_COUNT) return false;
        OrderData data = OrderData.get(level);
        DeliveryReceipt prior = data.deliveryReceipt(transactionId);
        // The stored receipt must match every argument, so a count or claimant other than the
        // reserved one is refused.
        if (prior == null || !prior.matches(orderId, route, claimantId, count)) {
            return false;
        }
        // Already applied: report success without touching the order again.
        if (data.hasAppliedAutomatedProgress(transactionId)) {
            return true;
        }
        Order order = data.find(orderId);
        if (order == null
                || (order.status() != OrderStatus.OPEN && order.status() != OrderStatus.IN_PROGRESS)
                || !claimantId.equals(order.claimedBy())
                || count > order.remainingCount() - data.pendingDeliveryCountForOrder(orderId, transactionId)) return false;
        order.fulfil(count);
        data.markAutomatedProgressApplied(transactionId);
        data.changed();
        return true;
    }

    /** Always rejected. */
    @Deprecated
    public static boolean recordFulfilment(ServerPlayer player, UUID orderId, int count) {
        return false;
    }

    public static boolean cancel(ServerPlayer player, UUID orderId) {
        if (player == null || !(player.level() instanceof ServerLevel level) || !level.getServer().isSameThread()) return false;
        OrderData data = OrderData.get(level);
        Order order = data.find(orderId);
        // Only the owner can cancel an active order, and not while any receipt for it is
        // unfinalized.
        if (order == null || !order.ownerId().equals(player.getUUID())
                || (order.status() != OrderStatus.OPEN && order.status() != OrderStatus.IN_PROGRESS)
                || data.hasPendingDeliveryForOrder(orderId)) return false;
        // Example: remainingCount 6 at reward 50 refunds 300.
        long refund = (long) order.remainingCount() * order.rewardPerItem();
        // creditOnce is keyed on the order id and a purpose string; if the credit fails the order
        // stays active.
        if (refund > 0L && !EconomyService.creditOnce(
                level, order.ownerId(), refund, order.id(), "order-cancel-refund")) {
            return false;
        }
        order.cancel();
        data.changed();
        return true;
    }
}
