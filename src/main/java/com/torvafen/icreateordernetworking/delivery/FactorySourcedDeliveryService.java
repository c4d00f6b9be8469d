/*
 * Prepares a Frogport shipment from factory stock, then later refills any cargo a reserved
 * shipment is still missing. prepare checks the request, builds a FactorySourcingPlan from the
 * authorized stock link, and requires the plan to cover the full count. It then gives
 * AutomatedDeliveryService.prepare a callback that runs reserveAllocations. That callback
 * re-checks the plan and the source logger, and measures the packager inventories without changing
 * them. It then saves a factory manifest in the shipment journal, and only after that extracts,
 * marks and places the items in the logger. resumeFactoryCollectionAtSource reads the same journal
 * manifests and the items' transaction markers to refill RESERVED shipments from the recorded
 * stock links only.
 */
package com.torvafen.icreateordernetworking.delivery;

import com.torvafen.icreateordernetworking.blocks.TerminalLoggerBlockEntity;
import com.torvafen.icreateordernetworking.logistics.FactorySourcingPlan;
import com.torvafen.icreateordernetworking.logistics.StockLinkBindingData;
import com.torvafen.icreateordernetworking.orders.Order;
import com.torvafen.icreateordernetworking.orders.OrderData;
import com.simibubi.create.content.logistics.packager.PackagerBlockEntity;
import com.simibubi.create.content.logistics.packagerLink.PackagerLinkBlockEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Prepares Frogport shipments whose cargo comes from authorized factory stock links, and
 * resumes interrupted collection from the shipment's persisted factory manifest.
 */
public final class FactorySourcedDeliveryService {
    private FactorySourcedDeliveryService() {}

    /**
     * Each failed check returns a failure preparation with its own status, and nothing is moved
     * before the callback runs. The lambda captures rootStockLink, the resolved item and the plan,
     * so reserveAllocations works against the same allocations that passed the checks here.
     */
    public static DeliveryPreparation prepare(ServerLevel level, DeliveryRequest request,
                                              BlockPos rootStockLink, BlockPos requester) {
        if (level == null || request == null || rootStockLink == null || requester == null
                || request.route() != DeliveryRoute.FROGPORT
                || level.getServer() == null || !level.getServer().isSameThread()) {
            return DeliveryPreparation.failure(DeliveryPreparation.Status.INVALID_REQUEST,
                "Factory-sourced dispatch requires a valid Frogport request and loaded server context.");
        }
        // An id that resolves to the registry's default key is treated as unregistered. This
        // catches unknown ids that come back as the default entry rather than null.
        Item item = BuiltInRegistries.ITEM.get(request.itemId());
        if (item == null
                || BuiltInRegistries.ITEM.getKey(item).equals(BuiltInRegistries.ITEM.getDefaultKey())) {
            return DeliveryPreparation.failure(DeliveryPreparation.Status.ORDER_ITEM_MISMATCH,
                "The requested order item is not registered.");
        }

        FactorySourcingPlan plan = FactorySourcingPlan.createForAuthorizedStockLink(
            level, rootStockLink, requester, item, request.count(), request.actorId());
        // Both conditions must hold. For example, a request for 64 with 48 available locally fails
        // with CARGO_UNAVAILABLE even when the rest could be sourced elsewhere.
        if (!plan.fullySourcedLocally() || plan.locallyAvailable() != request.count()) {
            return DeliveryPreparation.failure(DeliveryPreparation.Status.CARGO_UNAVAILABLE,
                "Authorized factory stock cannot cover the complete shipment locally.");
        }
        if (!plan.revalidateForAuthorizedStockLink(level, rootStockLink, request.actorId(), item)) {
            return DeliveryPreparation.failure(DeliveryPreparation.Status.NOT_AUTHORIZED,
                "Factory stock allocations failed their authorization or availability recheck.");
        }
        return AutomatedDeliveryService.prepare(level, request,
            (serverLevel, preparedRequest) -> reserveAllocations(serverLevel, preparedRequest,
                rootStockLink, item, plan));
    }

    /**
     * Returns false, with nothing moved, when any check fails before extraction. Once at least one
     * slice has been moved into the logger, a later failure throws IllegalStateException instead
     * of returning false.
     */
    private static boolean reserveAllocations(ServerLevel level, DeliveryRequest request,
                                              BlockPos rootStockLink, Item item,
                                              FactorySourcingPlan plan) {
        // Re-check every linked Packager immediately before removing a single item from production.
        if (!plan.fullySourcedLocally() || !plan.revalidateForAuthorizedStockLink(
                level, rootStockLink, request.actorId(), item)) {
            return false;
        }
        // The limit of -1 keeps trailing empty parts, so the split yields exactly two parts only
        // when there is a single ">". For example, "10,64,-3>dest" gives the logger position
        // "10,64,-3" as the first part.
        String[] endpoints = request.sourceReference().split(">", -1);
        if (endpoints.length != 2) return false;
        BlockPos sourcePos = parsePos(endpoints[0]);
        // The logger must be loaded, owned by the requesting actor and accept the item before
        // anything is taken from production.
        if (sourcePos == null || !level.hasChunkAt(sourcePos)
                || !(level.getBlockEntity(sourcePos) instanceof TerminalLoggerBlockEntity logger)
                || !request.actorId().equals(logger.getOwnerId())
                || !logger.acceptsItem(request.itemId())) {
            return false;
        }

        // This first pass only reads the inventories. It records which slot gives how many items,
        // so a shortfall is found before anything is extracted.
        List<SourceSlice> slices = new ArrayList<>();
        ItemStack template = null;
        int sourceAvailable = 0;
        // If two allocations resolve to the same packager, the request is rejected, so one
        // inventory's stock is never counted twice.
        Set<BlockPos> seenPackagers = new HashSet<>();
        for (FactorySourcingPlan.Allocation allocation : plan.allocations()) {
            BlockPos linkPos = allocation.source().position();
            if (!level.hasChunkAt(linkPos)
                    || StockLinkBindingData.get(level).authorizedBinding(
                        level, linkPos, request.actorId()) == null
                    || !request.itemId().equals(allocation.source().itemId())) {
                return false;
            }
            PackagerLinkBlockEntity link = level.getBlockEntity(linkPos) instanceof PackagerLinkBlockEntity found
                ? found : null;
            PackagerBlockEntity packager = link == null ? null : link.getPackager();
            IItemHandler inventory = packager == null || packager.targetInventory == null
                ? null : packager.targetInventory.getInventory();
            if (inventory == null || !seenPackagers.add(packager.getBlockPos().immutable())) {
                return false;
            }

            int needed = allocation.count();
            for (int slot = 0; slot < inventory.getSlots() && needed > 0; slot++) {
                ItemStack stack = inventory.getStackInSlot(slot);
                // Stacks that already carry a transaction marker belong to another shipment and
                // are skipped.
                if (stack.isEmpty()
                        || !BuiltInRegistries.ITEM.getKey(stack.getItem()).equals(request.itemId())
                        || TrainShipmentMarker.transactionId(stack) != null) {
                    continue;
                }
                // The first matching stack fixes the exact item and components. Stacks that differ
                // are skipped, so the whole shipment is made of identical items.
                if (template == null) template = stack.copyWithCount(1);
                if (!ItemStack.isSameItemSameComponents(template, stack)) continue;
                // Worked example: with 40 needed and slots holding 32 and 16, the slices are 32
                // and 8, and needed ends at 0.
                int amount = Math.min(needed, stack.getCount());
                slices.add(new SourceSlice(linkPos, inventory, slot, amount));
                needed -= amount;
                sourceAvailable += amount;
            }
            // Each allocation must be fully covered by its own packager. Surplus at one link
            // cannot make up for a shortfall at another.
            if (needed != 0) return false;
        }
        if (sourceAvailable != request.count() || template == null) return false;

        List<ShipmentJournalData.FactoryAllocation> manifest = new ArrayList<>();
        for (FactorySourcingPlan.Allocation allocation : plan.allocations()) {
            // These casts rely on the first pass, which already confirmed that every allocation
            // position holds a PackagerLinkBlockEntity with an inventory.
            PackagerLinkBlockEntity link = (PackagerLinkBlockEntity) level.getBlockEntity(
                allocation.source().position());
            PackagerBlockEntity packager = link.getPackager();
            manifest.add(new ShipmentJournalData.FactoryAllocation(
                allocation.source().position(), packager.getBlockPos(), allocation.count()));
        }
        ShipmentJournalData journal = ShipmentJournalData.get(level);
        // The manifest is saved before any extraction. If collection stops partway,
        // resumeFactoryCollectionAtSource can still find the links to pull from, and a save
        // failure leaves the inventories untouched.
        if (!journal.saveFactoryManifest(request.transactionId(), manifest)) return false;

        // Computes a ceiling division, with the stack size kept at least 1 so it never divides by
        // zero. For example, 100 items with a maximum stack size of 64 need (100+63)/64 = 2 empty
        // slots.
        int stackSize = Math.max(1, template.getMaxStackSize());
        int requiredSlots = (request.count() + stackSize - 1) / stackSize;
        List<Integer> emptySlots = new ArrayList<>();
        for (int slot = 0; slot < logger.getInventory().getSlots(); slot++) {
            if (logger.getInventory().getStackInSlot(slot).isEmpty()) emptySlots.add(slot);
        }
        if (emptySlots.size() < requiredSlots) return false;

        int movedSlices = 0;
        for (SourceSlice slice : slices) {
            // This is the real extraction (simulate is false), so the checks below compare what
            // actually came out against the planned slice.
            ItemStack stack = slice.inventory().extractItem(slice.slot(), slice.count(), false);
            if (stack.isEmpty() || stack.getCount() != slice.count()
                    || !ItemStack.isSameItemSameComponents(template, stack)) {
                // Items that come out wrong go back to their slot. Only the first slice can fail
                // quietly, because earlier slices are already marked in the logger and are not
                // undone here.
                if (!stack.isEmpty()) returnToSource(level, slice.inventory(), slice.slot(), stack, slice.position());
                if (movedSlices > 0) throw new IllegalStateException(
                    "Factory collection interrupted after a partial durable reservation");
                return false;
            }

            // Marking comes before merging, so the stack only combines with logger stacks that
            // belong to the same transaction.
            TrainShipmentMarker.mark(stack, request);
            for (int slot = 0; slot < logger.getInventory().getSlots() && !stack.isEmpty(); slot++) {
                ItemStack existing = logger.getInventory().getStackInSlot(slot);
                // Stacks from earlier slices of this transaction are topped up first, which keeps
                // the shipment in as few slots as possible.
                if (existing.isEmpty() || !TrainShipmentMarker.matches(existing, request.transactionId())
                        || !ItemStack.isSameItemSameComponents(existing, stack)) continue;
                int room = existing.getMaxStackSize() - existing.getCount();
                if (room <= 0) continue;
                int moved = Math.min(room, stack.getCount());
                ItemStack merged = existing.copy();
                merged.grow(moved);
                logger.getInventory().setStackInSlot(slot, merged);
                stack.shrink(moved);
            }
            // The rest goes to the first slot in the snapshot that is still empty. Each slot is
            // checked again because earlier slices may have filled slots that were empty when
            // counted.
            if (!stack.isEmpty()) {
                int target = -1;
                for (int slot : emptySlots) {
                    if (logger.getInventory().getStackInSlot(slot).isEmpty()) { target = slot; break; }
                }
                if (target < 0) {
                    returnToSource(level, slice.inventory(), slice.slot(), stack, slice.position());
                    // Return the items to their source slot; a partial reservation fails loudly.
                    if (movedSlices > 0) throw new IllegalStateException(
                        "Factory logger filled during a partial durable reservation");
                    return false;
                }
                logger.getInventory().setStackInSlot(target, stack);
            }
            logger.setChanged();
            movedSlices++;
        }
        logger.setChanged();
        return true;
    }

    /**
     * Resumes collection for reserved shipments sourced at this logger, pulling only from the
     * stock links recorded in each shipment's factory manifest. Returns how many shipments
     * were completed.
     */
    public static int resumeFactoryCollectionAtSource(ServerLevel level, TerminalLoggerBlockEntity logger) {
        // Returns 0 off the server thread or with a missing level or logger.
        if (level == null || logger == null || level.getServer() == null
                || !level.getServer().isSameThread()) return 0;
        BlockPos loggerPos = logger.getBlockPos();
        // Builds the same "x,y,z>" form that reserveAllocations splits. For example, a logger at
        // (10,64,-3) matches source references starting with "10,64,-3>".
        String pairPrefix = loggerPos.getX() + "," + loggerPos.getY() + "," + loggerPos.getZ() + ">";
        int recovered = 0;
        ShipmentJournalData journal = ShipmentJournalData.get(level);
        for (ShipmentJournalData.Shipment shipment : journal.pending().values()) {
            if (shipment.stage() != ShipmentJournalData.Stage.RESERVED
                    || !shipment.sourceReference().startsWith(pairPrefix)) continue;
            List<ShipmentJournalData.FactoryAllocation> manifest =
                journal.factoryManifest(shipment.transactionId());
            // An empty manifest means there are no recorded factory links for this shipment, so
            // there is nowhere to pull from.
            if (manifest.isEmpty()) continue;
            int loggerCount = TrainShipmentMarker.countMatchingIn(logger, shipment);
            // A logger already holding the full count needs nothing. A count above the shipment
            // size is also skipped rather than adjusted.
            if (loggerCount == shipment.count()) continue;
            if (loggerCount > shipment.count()) continue;
            Order order = OrderData.get(level).find(shipment.orderId());
            Item item = order == null ? null : BuiltInRegistries.ITEM.get(order.itemId());
            if (item == null) continue;

            // The template comes from a marked stack already in the logger, so refilled items
            // match the components of those collected before the interruption.
            ItemStack template = null;
            for (int slot = 0; slot < logger.getInventory().getSlots(); slot++) {
                ItemStack stack = logger.getInventory().getStackInSlot(slot);
                if (TrainShipmentMarker.matches(stack, shipment)) {
                    template = stack.copyWithCount(1);
                    break;
                }
            }
            // For example, a shipment of 64 with 40 marked items in the logger needs 24 more.
            int missing = shipment.count() - loggerCount;
            // The request is rebuilt from journal and order data, with the claimant as actor, so
            // that the new stacks receive the same marking as the originals.
            DeliveryRequest request = new DeliveryRequest(shipment.orderId(), order.itemId(),
                shipment.count(), shipment.route(), shipment.claimantId(),
                shipment.sourceReference(), shipment.transactionId());
            for (ShipmentJournalData.FactoryAllocation allocation : manifest) {
                if (missing == 0) break;
                BlockPos linkPos = allocation.stockLink();
                // A link is skipped unless it is loaded, still authorized for the claimant, and
                // still attached to the packager position recorded in the manifest.
                if (!level.hasChunkAt(linkPos)
                        || StockLinkBindingData.get(level).authorizedBinding(
                            level, linkPos, shipment.claimantId()) == null
                        || !(level.getBlockEntity(linkPos) instanceof PackagerLinkBlockEntity link)) continue;
                PackagerBlockEntity packager = link.getPackager();
                if (packager == null || !allocation.packager().equals(packager.getBlockPos())
                        || packager.targetInventory == null || packager.targetInventory.getInventory() == null) continue;
                IItemHandler inventory = packager.targetInventory.getInventory();
                // Each link gives at most its recorded allocation count, even when it holds more
                // stock.
                int sourceBudget = allocation.count();
                for (int slot = 0; slot < inventory.getSlots() && missing > 0 && sourceBudget > 0; slot++) {
                    ItemStack available = inventory.getStackInSlot(slot);
                    if (available.isEmpty() || !item.equals(available.getItem())
                            || TrainShipmentMarker.transactionId(available) != null
                            || (template != null && !ItemStack.isSameItemSameComponents(template, available))) continue;
                    if (template == null) template = available.copyWithCount(1);
                    int amount = Math.min(missing, Math.min(sourceBudget, available.getCount()));
                    ItemStack stack = inventory.extractItem(slot, amount, false);
                    // A short or mismatched extraction goes back to its slot, and the scan moves
                    // on to the next slot rather than giving up on the shipment.
                    if (stack.isEmpty() || stack.getCount() != amount
                            || !ItemStack.isSameItemSameComponents(template, stack)) {
                        if (!stack.isEmpty()) returnToSource(level, inventory, slot, stack, linkPos);
                        continue;
                    }
                    TrainShipmentMarker.mark(stack, request);
                    // Each new stack takes the first empty slot. Unlike reserveAllocations, this
                    // loop does not merge into existing marked stacks.
                    int target = -1;
                    for (int out = 0; out < logger.getInventory().getSlots(); out++) {
                        if (logger.getInventory().getStackInSlot(out).isEmpty()) { target = out; break; }
                    }
                    // A full logger stops the work for every remaining shipment, and the method
                    // returns the count completed so far.
                    if (target < 0) {
                        returnToSource(level, inventory, slot, stack, linkPos);
                        return recovered;
                    }
                    logger.getInventory().setStackInSlot(target, stack);
                    logger.setChanged();
                    missing -= stack.getCount();
                    sourceBudget -= stack.getCount();
                }
            }
            // Only shipments brought up to their full count are counted. A partial refill remains
            // RESERVED for a later call.
            if (missing == 0) recovered++;
        }
        return recovered;
    }

    /** Puts the stack back into its source slot and drops into the world what the slot cannot take. */
    private static void returnToSource(ServerLevel level, IItemHandler inventory, int slot, ItemStack stack,
            BlockPos position) {
        // insertItem returns whatever the slot could not take, and that remainder is dropped at
        // the centre of the given block.
        ItemStack remainder = inventory.insertItem(slot, stack, false);
        if (!remainder.isEmpty()) {
            level.addFreshEntity(new ItemEntity(level, position.getX() + 0.5, position.getY() + 0.5,
                position.getZ() + 0.5, remainder));
        }
    }

    /**
     * Parses "x,y,z" into a BlockPos, such as "10,64,-3". Anything other than three integer parts
     * returns null.
     */
    private static BlockPos parsePos(String value) {
        String[] parts = value.split(",", -1);
        if (parts.length != 3) return null;
        try {
            return new BlockPos(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
        } catch (NumberFormatException exception) {
            return null;
        }
    }

    /**
     * One planned extraction: a count of items from a single slot of a packager inventory,
     * together with the stock link position used when items are returned.
     */
    private record SourceSlice(BlockPos position, IItemHandler inventory, int slot, int count) {}
}
