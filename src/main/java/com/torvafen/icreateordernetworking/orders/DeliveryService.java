/*
 * Checks a delivery of items against a claimed order, pays the claimant through `EconomyService`,
 * and records the result in the level's `OrderData`. `deliver` takes items from a given stack and
 * accepts only the `MANUAL` route; `deliverInventory` takes them from a player's inventory slots.
 * Both follow the same order: duplicate check, order validation, item checks, a payout pre-check,
 * recording the delivery id, crediting, and only then removing items and advancing the order. If
 * crediting fails after recording, the record is removed and nothing else has changed, so the same
 * delivery id can be retried.
 */
package com.torvafen.icreateordernetworking.orders;

import com.torvafen.icreateordernetworking.delivery.DeliveryResult;
import com.torvafen.icreateordernetworking.delivery.DeliveryRoute;
import com.torvafen.icreateordernetworking.economy.EconomyService;

import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class DeliveryService {
    private DeliveryService() {
    }

    public static DeliveryResult deliver(ServerLevel level, UUID orderId, UUID claimantId, ItemStack cargo,
                                         int count, DeliveryRoute route, UUID deliveryId) {
        // Any null argument, an empty stack or a count below 1 is rejected before any saved data
        // is read.
        if (level == null || orderId == null || claimantId == null || cargo == null || cargo.isEmpty()
                || count < 1 || route == null || deliveryId == null) {
            return DeliveryResult.INVALID_REQUEST;
        }
        // Non-manual routes stop here with `NOT_IMPLEMENTED`, so only manual deliveries reach the
        // order lookup.
        if (route != DeliveryRoute.MANUAL) return DeliveryResult.NOT_IMPLEMENTED;
        OrderData data = OrderData.get(level);
        // The delivery id acts as an idempotency key: a repeat of a processed id returns
        // `DUPLICATE` and changes nothing.
        if (data.hasProcessedDelivery(deliveryId)) return DeliveryResult.DUPLICATE;
        Order order = data.find(orderId);
        // The pending count reported for this order is passed as reserved, and `validateOrder`
        // subtracts it from the remaining count.
        DeliveryResult validation = validateOrder(order, claimantId, count, data.pendingDeliveryCountForOrder(orderId, null));
        if (validation != DeliveryResult.SUCCESS) return validation;
        // The stack may hold more than `count`; only `count` items are removed later, and the rest
        // stay in it.
        if (cargo.getCount() < count) return DeliveryResult.INSUFFICIENT_CARGO;
        Item expectedItem = resolveItem(order.itemId());
        if (expectedItem == null || !cargo.is(expectedItem)) return DeliveryResult.WRONG_ITEM;

        // The multiplication is widened to long first, so a count of 1000 at 5,000,000 per item
        // gives 5,000,000,000 without int overflow.
        long payout = (long) count * order.rewardPerItem();
        // Zero or negative payouts skip both economy calls. Checking first means a delivery that
        // cannot be paid is never recorded.
        if (payout > 0 && !EconomyService.canCreditOnce(level, claimantId, payout, deliveryId)) {
            return DeliveryResult.PAYOUT_LIMIT;
        }
        if (!data.recordDelivery(deliveryId, orderId, route)) return DeliveryResult.DUPLICATE;
        // The delivery is already recorded at this point. On a failed credit it is forgotten again
        // before returning, and the cargo and order are still untouched.
        if (payout > 0 && !EconomyService.creditOnce(level, claimantId, payout, deliveryId)) {
            data.forgetDelivery(deliveryId);
            return DeliveryResult.PAYOUT_LIMIT;
        }
        // Mutation happens only after recording and crediting succeed. `changed()` marks the order
        // data as modified so the fulfilment is saved.
        cargo.shrink(count);
        order.fulfil(count);
        data.changed();
        return DeliveryResult.SUCCESS;
    }

    /**
     * The player is the claimant, items may come from any matching inventory slots, and the
     * delivery is recorded under the `MANUAL` route.
     */
    public static DeliveryResult deliverInventory(ServerPlayer player, UUID orderId, int count, UUID deliveryId) {
        if (player == null || !(player.level() instanceof ServerLevel level) || orderId == null
                || count < 1 || deliveryId == null) return DeliveryResult.INVALID_REQUEST;
        OrderData data = OrderData.get(level);
        if (data.hasProcessedDelivery(deliveryId)) return DeliveryResult.DUPLICATE;
        Order order = data.find(orderId);
        DeliveryResult validation = validateOrder(order, player.getUUID(), count, data.pendingDeliveryCountForOrder(orderId, null));
        if (validation != DeliveryResult.SUCCESS) return validation;
        Item expected = resolveItem(order.itemId());
        if (expected == null) return DeliveryResult.WRONG_ITEM;
        Inventory inv = player.getInventory();
        // The first pass only counts, stopping once enough is found. With stacks of 64 and 10 and
        // a count of 70, it stops at 74, and a shortfall returns before anything is removed.
        long available = 0;
        for (int slot = 0; slot < inv.getContainerSize(); slot++) {
            ItemStack stack = inv.getItem(slot);
            if (!stack.isEmpty() && stack.is(expected)) {
                available += stack.getCount();
                if (available >= count) break;
            }
        }
        if (available < count) return DeliveryResult.INSUFFICIENT_CARGO;
        long payout = (long) count * order.rewardPerItem();
        if (payout > 0 && !EconomyService.canCreditOnce(level, player.getUUID(), payout, deliveryId)) {
            return DeliveryResult.PAYOUT_LIMIT;
        }
        if (!data.recordDelivery(deliveryId, orderId, DeliveryRoute.MANUAL)) return DeliveryResult.DUPLICATE;
        if (payout > 0 && !EconomyService.creditOnce(level, player.getUUID(), payout, deliveryId)) {
            data.forgetDelivery(deliveryId);
            return DeliveryResult.PAYOUT_LIMIT;
        }
        // The second pass removes items in slot order. In the same example it takes 64 and then 6,
        // leaving 4 in the second stack.
        int remaining = count;
        for (int slot = 0; slot < inv.getContainerSize() && remaining > 0; slot++) {
            ItemStack stack = inv.getItem(slot);
            if (!stack.isEmpty() && stack.is(expected)) {
                int take = Math.min(remaining, stack.getCount());
                stack.shrink(take);
                remaining -= take;
            }
        }
        inv.setChanged();
        order.fulfil(count);
        data.changed();
        return DeliveryResult.SUCCESS;
    }

    /**
     * Requires an `OPEN` or `IN_PROGRESS` order claimed by this claimant; unclaimed orders fail as
     * `WRONG_CLAIMANT`. The count must fit within the remaining count minus the reserved count:
     * with 100 requested, 40 fulfilled and 20 reserved, at most 40 is accepted.
     */
    private static DeliveryResult validateOrder(Order order, UUID claimantId, int count, long reserved) {
        if (order == null || (order.status() != OrderStatus.OPEN && order.status() != OrderStatus.IN_PROGRESS)) {
            return DeliveryResult.INVALID_ORDER;
        }
        if (order.claimedBy() == null || !claimantId.equals(order.claimedBy())) {
            return DeliveryResult.WRONG_CLAIMANT;
        }
        if (count > order.remainingCount() - reserved || count > OrderService.MAX_ORDER_COUNT) {
            return DeliveryResult.INVALID_REQUEST;
        }
        return DeliveryResult.SUCCESS;
    }

    /**
     * Returns the item's registry key, or null for a null or empty stack.
     */
    public static ResourceLocation itemId(ItemStack stack) {
        return stack == null || stack.isEmpty() ? null : BuiltInRegistries.ITEM.getKey(stack.getItem());
    }

    /**
     * The item registry returns its default entry for unknown ids, so a result whose key equals
     * the default key counts as unresolved and gives null.
     */
    public static Item resolveItem(ResourceLocation itemId) {
        if (itemId == null) return null;
        Item item = BuiltInRegistries.ITEM.get(itemId);
        return item == null || BuiltInRegistries.ITEM.getKey(item).equals(BuiltInRegistries.ITEM.getDefaultKey())
                ? null : item;
    }
}
