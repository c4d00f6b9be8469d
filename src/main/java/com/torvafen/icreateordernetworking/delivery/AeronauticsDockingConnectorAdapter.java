/*
 * Runs the airship delivery route by reserving items inside a source terminal logger and pushing
 * them into a docking connector block beside it. A request's source reference names both endpoints
 * as "x,y,z>x,y,z". isAuthorized requires both endpoints to be loaded loggers owned by the actor,
 * each with a usable connector. prepareCargo tags the reserved stacks with the transaction through
 * TrainShipmentMarker and leaves them in the source inventory, and resumeCargo rebuilds the same
 * handle from a RESERVED journal row. The returned handle's commit moves the tagged stacks into
 * the connector, while rollback strips the tags and leaves the items where they are.
 */
package com.torvafen.icreateordernetworking.delivery;

import com.torvafen.icreateordernetworking.blocks.TerminalLoggerBlockEntity;
import com.torvafen.icreateordernetworking.compat.AeronauticsDockingCompat;
import com.torvafen.icreateordernetworking.orders.Order;
import com.torvafen.icreateordernetworking.orders.OrderData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Every public method here tracks whether AeronauticsDockingCompat reports the docking connector,
 * so an unavailable compat layer makes authorization, preparation and handles built later fail.
 */
public final class AeronauticsDockingConnectorAdapter implements AutomatedDeliveryAdapter {
    @Override
    public DeliveryRoute route() {
        return DeliveryRoute.AIRSHIP;
    }

    @Override
    public boolean isAvailable() {
        return AeronauticsDockingCompat.isDockingConnectorAvailable();
    }

    @Override
    public boolean isAuthorized(final ServerLevel level, final DeliveryRequest request) {
        // Any failed check returns false. Nothing is read from the world until the adapter, the
        // route and the request shape have all passed.
        if (!this.isAvailable() || level == null || request == null
                || request.route() != DeliveryRoute.AIRSHIP || !request.isWellFormed()) return false;
        final EndpointPair endpoints = EndpointPair.parse(request.sourceReference());
        // Identical endpoints are refused. Both positions must also be in loaded chunks before
        // their block entities are read below.
        if (endpoints == null || endpoints.source().equals(endpoints.destination())
                || !level.hasChunkAt(endpoints.source())
                || !level.hasChunkAt(endpoints.destination())) return false;
        if (!(level.getBlockEntity(endpoints.source()) instanceof TerminalLoggerBlockEntity source)
                || !(level.getBlockEntity(endpoints.destination()) instanceof TerminalLoggerBlockEntity destination)) return false;
        // The actor must own both loggers, and not just the sending one.
        if (!request.actorId().equals(source.getOwnerId()) || !request.actorId().equals(destination.getOwnerId())) return false;
        // The source connector must sit on the logger's output side, while the destination may use
        // any input-enabled side.
        return sourceConnector(level, source) != null
                && destinationConnector(level, destination) != null;
    }

    @Override
    public PreparedDelivery prepareCargo(final ServerLevel level, final DeliveryRequest request) {
        // Re-running authorization guarantees that endpoints parse and that the source is a
        // TerminalLoggerBlockEntity, so the parse and cast below need no null checks.
        if (!this.isAuthorized(level, request)) return null;
        final EndpointPair endpoints = EndpointPair.parse(request.sourceReference());
        final TerminalLoggerBlockEntity source =
                (TerminalLoggerBlockEntity) level.getBlockEntity(endpoints.source());
        final List<StackAllocation> allocations = new ArrayList<>();
        // The first pass only plans the reservation and takes nothing out of the inventory. It
        // walks slots in ascending order and skips stacks that already carry a transaction tag.
        // For example, a request for 20 items against slots 0 and 3 holding 16 each plans (0, 16
        // of 16) and (3, 4 of 16).
        int remaining = request.count();
        for (int slot = 0; slot < source.getInventory().getSlots() && remaining > 0; slot++) {
            final ItemStack stack = source.getInventory().getStackInSlot(slot);
            if (stack.isEmpty()) continue;
            final ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
            if (!itemId.equals(request.itemId()) || TrainShipmentMarker.transactionId(stack) != null) continue;
            final int amount = Math.min(remaining, stack.getCount());
            allocations.add(new StackAllocation(slot, amount, stack.getCount()));
            remaining -= amount;
        }
        // If too few untagged matching items exist, the method fails before any inventory is
        // touched.
        if (remaining != 0) return null;
        // Empty slots are collected before any extraction, as homes for tagged parts split off
        // from larger stacks.
        final List<Integer> availableTargets = new ArrayList<>();
        for (int slot = 0; slot < source.getInventory().getSlots(); slot++) {
            if (source.getInventory().getStackInSlot(slot).isEmpty()) availableTargets.add(slot);
        }
        final List<StackAllocation> finalized = new ArrayList<>();
        for (final StackAllocation allocation : allocations) {
            final int targetSlot;
            // A fully taken stack returns tagged to its own slot once extraction empties it. A
            // partial take leaves the untagged rest in the source slot, so the tagged part needs
            // another empty slot. In the example, slot 3 keeps 12 and its 4 tagged items go to the
            // first free slot.
            if (allocation.amount() == allocation.originalCount()) {
                targetSlot = allocation.sourceSlot();
            } else {
                targetSlot = availableTargets.stream()
                        .filter(slot -> slot != allocation.sourceSlot())
                        .findFirst()
                        .orElse(-1);
                // Having no spare slot for a split still fails with nothing moved.
                if (targetSlot < 0) return null;
            }
            // Removing the chosen slot keeps two allocations from sharing a target. For a
            // whole-stack target the slot was never in the list, so the remove does nothing.
            availableTargets.remove(Integer.valueOf(targetSlot));
            finalized.add(new StackAllocation(
                    allocation.sourceSlot(), targetSlot, allocation.amount(), allocation.originalCount()));
        }
        final List<ItemStack> reservedStacks = new ArrayList<>();
        for (final StackAllocation allocation : finalized) {
            final ItemStack extracted =
                    source.getInventory().extractItem(allocation.sourceSlot(), allocation.amount(), false);
            // After a short or empty extraction, the items are put back in their slot, with
            // overflow going to the planned target. Stacks reserved earlier are then restored and
            // the method fails.
            if (extracted.isEmpty() || extracted.getCount() != allocation.amount()) {
                if (!extracted.isEmpty()) {
                    TrainShipmentMarker.clear(extracted);
                    final ItemStack remainderStack =
                            source.getInventory().insertItem(allocation.sourceSlot(), extracted, false);
                    if (!remainderStack.isEmpty()) {
                        source.getInventory().insertItem(allocation.targetSlot(), remainderStack, false);
                    }
                }
                restoreReservation(source, finalized, reservedStacks);
                return null;
            }
            // The tag is applied only after a full extraction, so the inventory never holds a
            // half-tagged stack.
            TrainShipmentMarker.mark(extracted, request);
            reservedStacks.add(extracted);
        }
        // reservedStacks and finalized are filled in the same order, so index i pairs each tagged
        // stack with its planned target slot.
        for (int i = 0; i < finalized.size(); i++) {
            final int targetSlot = finalized.get(i).targetSlot();
            // If a target slot has filled up since the empty-slot scan, the whole reservation is
            // unwound.
            if (!source.getInventory().getStackInSlot(targetSlot).isEmpty()) {
                restoreReservation(source, finalized, reservedStacks);
                return null;
            }
            source.getInventory().setStackInSlot(targetSlot, reservedStacks.get(i));
        }
        return preparedFor(level, request, endpoints);
    }

    @Override
    public PreparedDelivery resumeCargo(final ServerLevel level, final ShipmentJournalData.Shipment shipment) {
        // Resuming only applies to RESERVED airship rows and must run on the server thread, since
        // it reads live inventories.
        if (level == null || shipment == null || shipment.route() != DeliveryRoute.AIRSHIP
                || shipment.stage() != ShipmentJournalData.Stage.RESERVED
                || level.getServer() == null || !level.getServer().isSameThread()) return null;
        final EndpointPair endpoints = EndpointPair.parse(shipment.sourceReference());
        if (endpoints == null || !level.hasChunkAt(endpoints.source())
                || !level.hasChunkAt(endpoints.destination())) return null;
        // Ownership is checked against the journal's claimant, because no live request exists at
        // this point.
        if (!(level.getBlockEntity(endpoints.source()) instanceof TerminalLoggerBlockEntity source)
                || !(level.getBlockEntity(endpoints.destination()) instanceof TerminalLoggerBlockEntity destination)
                || !shipment.claimantId().equals(source.getOwnerId())
                || !shipment.claimantId().equals(destination.getOwnerId())) return null;
        // The item id comes from the order found by orderId, so a missing order stops the resume.
        final Order order = OrderData.get(level).find(shipment.orderId());
        if (order == null) return null;
        final DeliveryRequest request = new DeliveryRequest(
                shipment.orderId(), order.itemId(), shipment.count(), DeliveryRoute.AIRSHIP,
                shipment.claimantId(), shipment.sourceReference(), shipment.transactionId());
        // Every tagged slot must match the whole shipment and not just its transaction id, and
        // their total must equal the journal count. For example, a count of 20 resumes when the
        // tagged slots hold 16 + 4, but fails when they hold only 16.
        final List<Integer> markedSlots = findMarkedSlots(source, shipment.transactionId());
        int markedCount = 0;
        for (final int slot : markedSlots) {
            final ItemStack marked = source.getInventory().getStackInSlot(slot);
            if (!TrainShipmentMarker.matches(marked, shipment)) return null;
            markedCount += marked.getCount();
        }
        return markedCount == shipment.count() ? preparedFor(level, request, endpoints) : null;
    }

    private PreparedDelivery preparedFor(
            final ServerLevel level,
            final DeliveryRequest request,
            final EndpointPair endpoints) {
        // The anonymous handle captures level, request and endpoints. Its committed flag makes a
        // repeated commit return true without moving anything, and turns rollback into a no-op
        // after success.
        return new PreparedDelivery() {
            private boolean committed;

            @Override
            public boolean commit() {
                if (this.committed) return true;
                // Inventories are only touched on the server thread, and any other thread gets
                // false.
                if (level.getServer() == null || !level.getServer().isSameThread()) return false;
                // The logger is looked up again instead of reused, because commit may run long
                // after preparation and the block may be gone.
                final TerminalLoggerBlockEntity liveSource =
                        level.getBlockEntity(endpoints.source()) instanceof TerminalLoggerBlockEntity logger
                                ? logger : null;
                if (liveSource == null) return false;
                final BlockPos targetPos = sourceConnector(level, liveSource);
                if (targetPos == null) return false;
                // The handler is asked for on the connector face that points back at the logger.
                final IItemHandler targetHandler = level.getCapability(
                        Capabilities.ItemHandler.BLOCK, targetPos, liveSource.getOutputDirection().getOpposite());
                if (targetHandler == null) return false;
                final List<Integer> markedSlots = findMarkedSlots(liveSource, request.transactionId());
                if (markedSlots.isEmpty()) return false;
                final int markedCount = markedSlots.stream()
                        .mapToInt(slot -> liveSource.getInventory().getStackInSlot(slot).getCount())
                        .sum();
                // If the tagged total has drifted from the requested count since preparation, the
                // commit is refused.
                if (markedCount != request.count()) return false;
                // A dry run on copies of the connector's slots checks that all the cargo fits
                // before either inventory changes. Cargo first merges into equal stacks up to the
                // lower of max stack size and slot limit, then fills empty slots the handler
                // accepts. For example, with a limit of 64, 60 items already there and 10
                // arriving, 4 merge and 6 need an empty slot.
                final List<ItemStack> virtualSlots = new ArrayList<>();
                for (int slot = 0; slot < targetHandler.getSlots(); slot++) {
                    virtualSlots.add(targetHandler.getStackInSlot(slot).copy());
                }
                for (final int sourceSlot : markedSlots) {
                    final ItemStack cargo = liveSource.getInventory().getStackInSlot(sourceSlot).copy();
                    for (int slot = 0; slot < targetHandler.getSlots() && !cargo.isEmpty(); slot++) {
                        final ItemStack current = virtualSlots.get(slot);
                        if (!current.isEmpty()) {
                            if (!ItemStack.isSameItemSameComponents(current, cargo)) continue;
                            final int room = Math.min(current.getMaxStackSize(), targetHandler.getSlotLimit(slot))
                                    - current.getCount();
                            // Clamping at zero covers a slot that already holds more than its
                            // computed room.
                            final int moved = Math.min(Math.max(0, room), cargo.getCount());
                            if (moved <= 0) continue;
                            current.grow(moved);
                            cargo.shrink(moved);
                        } else if (targetHandler.isItemValid(slot, cargo)) {
                            final int moved = Math.min(cargo.getCount(),
                                    Math.min(cargo.getMaxStackSize(), targetHandler.getSlotLimit(slot)));
                            if (moved <= 0) continue;
                            virtualSlots.set(slot, cargo.copyWithCount(moved));
                            cargo.shrink(moved);
                        }
                    }
                    if (!cargo.isEmpty()) return false;
                }
                // The real transfer starts by emptying each tagged slot. Each extracted stack is
                // checked against the transaction, so a stack that changed since the dry run goes
                // back and all earlier extracts are restored.
                final List<ItemStack> cargoStacks = new ArrayList<>();
                for (final int sourceSlot : markedSlots) {
                    final ItemStack extracted =
                            liveSource.getInventory().extractItem(sourceSlot, Integer.MAX_VALUE, false);
                    if (extracted.isEmpty()
                            || !TrainShipmentMarker.matches(extracted, request.transactionId())) {
                        if (!extracted.isEmpty()) {
                            liveSource.getInventory().insertItem(sourceSlot, extracted, false);
                        }
                        restoreCargoToSource(liveSource, markedSlots, cargoStacks);
                        return false;
                    }
                    cargoStacks.add(extracted);
                }
                // Per-slot growth is measured from the stack counts before and after each insert.
                // This lets a failed transfer be pulled back out of the connector by exactly the
                // amounts that went in.
                final Map<Integer, Integer> insertedBySlot = new LinkedHashMap<>();
                boolean transferComplete = true;
                for (final ItemStack stack : cargoStacks) {
                    ItemStack remainder = stack;
                    for (int slot = 0; slot < targetHandler.getSlots() && !remainder.isEmpty(); slot++) {
                        final int before = targetHandler.getStackInSlot(slot).getCount();
                        remainder = targetHandler.insertItem(slot, remainder, false);
                        final int inserted = targetHandler.getStackInSlot(slot).getCount() - before;
                        if (inserted > 0) {
                            insertedBySlot.merge(slot, inserted, Integer::sum);
                        }
                    }
                    // Any leftover stops the loop, because the transfer has to move all of the
                    // cargo or none of it.
                    if (!remainder.isEmpty()) {
                        transferComplete = false;
                        break;
                    }
                }
                if (!transferComplete) {
                    // On failure the recorded amounts are taken out of the connector, and the
                    // cargo goes back to the source still tagged.
                    insertedBySlot.forEach(
                            (slot, inserted) -> targetHandler.extractItem(slot, inserted, false));
                    restoreCargoToSource(liveSource, markedSlots, cargoStacks);
                    return false;
                }
                // The dispatch is logged on the source logger under the requested item and count,
                // with the transaction id in the note.
                liveSource.recordTransfer(true, request.itemId(), request.count(),
                        "Airship dispatch " + request.transactionId());
                this.committed = true;
                return true;
            }

            @Override
            public void rollback() {
                // After a successful commit nothing remains to undo. Otherwise only the tags are
                // cleared, so the reserved items become ordinary stock again in the source
                // inventory.
                if (this.committed) return;
                final TerminalLoggerBlockEntity liveSource =
                        level.getBlockEntity(endpoints.source()) instanceof TerminalLoggerBlockEntity logger
                                ? logger : null;
                if (liveSource == null) return;
                TrainShipmentMarker.clearTransaction(liveSource, request.transactionId());
            }
        };
    }

    @Override
    public boolean verifyDestinationReceipt(
            final ServerLevel level,
            final ShipmentJournalData.Shipment shipment,
            final String destinationReference) {
        // destinationReference must equal the destination half of the source reference in "x,y,z"
        // form, for example "10,64,-5".
        if (level == null || shipment == null || shipment.route() != DeliveryRoute.AIRSHIP
                || destinationReference == null) return false;
        final EndpointPair endpoints = EndpointPair.parse(shipment.sourceReference());
        if (endpoints == null
                || !destinationReference.equals(EndpointPair.format(endpoints.destination()))
                || !level.hasChunkAt(endpoints.destination())) return false;
        if (!(level.getBlockEntity(endpoints.destination())
                instanceof TerminalLoggerBlockEntity destination)
                || !shipment.claimantId().equals(destination.getOwnerId())) return false;
        // Two checks must both pass. The destination has to hold at least the shipped count under
        // the transaction id, and at least one slot has to match the full shipment.
        if (TrainShipmentMarker.countIn(destination, shipment.transactionId()) < shipment.count()) return false;
        for (int slot = 0; slot < destination.getInventory().getSlots(); slot++) {
            if (TrainShipmentMarker.matches(destination.getInventory().getStackInSlot(slot), shipment)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the lowest slot tagged with the transaction, or -1 when no slot is tagged.
     */
    private static int findMarkedSlot(final TerminalLoggerBlockEntity logger, final UUID transactionId) {
        final List<Integer> slots = findMarkedSlots(logger, transactionId);
        return slots.isEmpty() ? -1 : slots.get(0);
    }

    /**
     * Returns tagged slots in ascending order. commit uses this order for both extraction and
     * restoration, which keeps cargoStacks aligned with the slot list.
     */
    private static List<Integer> findMarkedSlots(
            final TerminalLoggerBlockEntity logger, final UUID transactionId) {
        final List<Integer> slots = new ArrayList<>();
        for (int slot = 0; slot < logger.getInventory().getSlots(); slot++) {
            if (TrainShipmentMarker.matches(logger.getInventory().getStackInSlot(slot), transactionId)) {
                slots.add(slot);
            }
        }
        return slots;
    }

    /**
     * targetSlot stays -1 from the three-argument constructor until the second planning pass picks
     * a real slot.
     */
    private record StackAllocation(
            int sourceSlot, int targetSlot, int amount, int originalCount) {
        StackAllocation(final int sourceSlot, final int amount, final int originalCount) {
            this(sourceSlot, -1, amount, originalCount);
        }
    }

    /**
     * Restores stacks by index, so extracted may be shorter than allocations after a mid-way
     * failure. Each stack loses its tag and returns to its original slot when that slot is empty.
     * Otherwise it is inserted there, with any remainder spilling into the first slots that have
     * room.
     */
    private static void restoreReservation(
            final TerminalLoggerBlockEntity source,
            final List<StackAllocation> allocations,
            final List<ItemStack> extracted) {
        for (int i = 0; i < extracted.size(); i++) {
            final ItemStack stack = extracted.get(i).copy();
            TrainShipmentMarker.clear(stack);
            final int preferred = allocations.get(i).sourceSlot();
            if (source.getInventory().getStackInSlot(preferred).isEmpty()) {
                source.getInventory().setStackInSlot(preferred, stack);
            } else {
                ItemStack remainder = source.getInventory().insertItem(preferred, stack, false);
                for (int slot = 0; slot < source.getInventory().getSlots() && !remainder.isEmpty();
                        slot++) {
                    remainder = source.getInventory().insertItem(slot, remainder, false);
                }
            }
        }
    }

    /**
     * Unlike restoreReservation, this keeps the tags, so cargo from a failed commit stays reserved
     * for a retry or rollback. Stacks are placed as given, without being copied.
     */
    private static void restoreCargoToSource(
            final TerminalLoggerBlockEntity source,
            final List<Integer> sourceSlots,
            final List<ItemStack> cargoStacks) {
        for (int i = 0; i < cargoStacks.size(); i++) {
            final ItemStack stack = cargoStacks.get(i);
            if (stack.isEmpty()) continue;
            final int preferred = sourceSlots.get(i);
            if (source.getInventory().getStackInSlot(preferred).isEmpty()) {
                source.getInventory().setStackInSlot(preferred, stack);
                continue;
            }
            ItemStack remainder = source.getInventory().insertItem(preferred, stack, false);
            for (int slot = 0; slot < source.getInventory().getSlots() && !remainder.isEmpty(); slot++) {
                remainder = source.getInventory().insertItem(slot, remainder, false);
            }
        }
    }

    /**
     * Returns the block one step along the logger's output direction, but only if it is a docking
     * connector that exposes an item handler toward the logger. Otherwise it returns null.
     */
    private static BlockPos sourceConnector(
            final ServerLevel level, final TerminalLoggerBlockEntity logger) {
        final BlockPos connector = logger.getBlockPos().relative(logger.getOutputDirection());
        if (!isDockingConnector(level, connector)) return null;
        return level.getCapability(
                Capabilities.ItemHandler.BLOCK, connector, logger.getOutputDirection().getOpposite()) == null
                ? null : connector;
    }

    /**
     * Sides are tried in Direction.values() order, and the first input-enabled side with a
     * connector and a handler wins.
     */
    private static BlockPos destinationConnector(
            final ServerLevel level, final TerminalLoggerBlockEntity logger) {
        for (final Direction side : Direction.values()) {
            if (!logger.isInputEnabled(side)) continue;
            final BlockPos connector = logger.getBlockPos().relative(side);
            if (isDockingConnector(level, connector) && level.getCapability(
                    Capabilities.ItemHandler.BLOCK, connector, side.getOpposite()) != null) {
                return connector;
            }
        }
        return null;
    }

    /**
     * A block in an unloaded chunk never counts as a connector. A loaded one is matched by
     * registry id against the id from the compat layer.
     */
    private static boolean isDockingConnector(final ServerLevel level, final BlockPos pos) {
        return level != null && level.hasChunkAt(pos)
                && BuiltInRegistries.BLOCK.getKey(level.getBlockState(pos).getBlock())
                .equals(AeronauticsDockingCompat.dockingConnectorId());
    }

    /**
     * Holds the two endpoints of a reference string, source first, for example "0,64,0>10,64,-5".
     */
    private record EndpointPair(BlockPos source, BlockPos destination) {
        static EndpointPair parse(final String value) {
            // Source references are untrusted; only parse bounded strings.
            if (value == null || value.length() > 256) return null;
            // The -1 limit keeps trailing empty parts, so "1,2,3>" splits in two and then fails on
            // the empty destination, while "a>b>c" splits in three and is rejected.
            final String[] endpoints = value.split(">", -1);
            if (endpoints.length != 2) return null;
            final BlockPos source = parsePos(endpoints[0]);
            final BlockPos destination = parsePos(endpoints[1]);
            return source == null || destination == null ? null : new EndpointPair(source, destination);
        }

        /**
         * Writes one position in the same "x,y,z" form that parsePos reads, as used by
         * verifyDestinationReceipt.
         */
        static String format(final BlockPos pos) {
            return pos.getX() + "," + pos.getY() + "," + pos.getZ();
        }

        private static BlockPos parsePos(final String value) {
            // A value like "1,2," keeps its empty third part and fails parseInt. A value like
            // "1,2" has only two parts and is rejected before parsing.
            final String[] parts = value.split(",", -1);
            if (parts.length != 3) return null;
            try {
                return new BlockPos(
                        Integer.parseInt(parts[0]),
                        Integer.parseInt(parts[1]),
                        Integer.parseInt(parts[2]));
            } catch (final NumberFormatException ignored) {
                return null;
            }
        }
    }
}
