/*
 * Moves order cargo between two terminal logger blocks owned by the same player, using a Create
 * packager with a frogport directly above it at each end. The request's source reference holds
 * both block positions as "x,y,z>x,y,z". Cargo is tracked by transaction marks that
 * TrainShipmentMarker writes onto item stacks. prepareCargo or resumeCargo marks or finds the
 * cargo in the source logger, and the returned PreparedDelivery's commit packages it through the
 * stock link next to the source packager and marks the new package's contents.
 * verifyDestinationReceipt later counts the marked items that reached the destination logger, and
 * the shipment journal is the record that commit and resume check against.
 */
package com.torvafen.icreateordernetworking.delivery;

import com.torvafen.icreateordernetworking.blocks.TerminalLoggerBlockEntity;
import com.torvafen.icreateordernetworking.compat.CreateCompat;
import com.torvafen.icreateordernetworking.orders.Order;
import com.torvafen.icreateordernetworking.orders.OrderData;
import com.simibubi.create.AllDataComponents;
import com.simibubi.create.content.logistics.BigItemStack;
import com.simibubi.create.content.logistics.box.PackageItem;
import com.simibubi.create.content.logistics.packagePort.frogport.FrogportBlockEntity;
import com.simibubi.create.content.logistics.packager.PackagerBlock;
import com.simibubi.create.content.logistics.packager.PackagerBlockEntity;
import com.simibubi.create.content.logistics.packager.PackagingRequest;
import com.simibubi.create.content.logistics.packagerLink.PackagerLinkBlockEntity;
import com.simibubi.create.foundation.item.ItemHelper;

import java.util.ArrayList;
import java.util.UUID;

import net.createmod.catnip.data.Pair;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.apache.commons.lang3.mutable.MutableBoolean;

public final class PackagerFrogportAdapter implements AutomatedDeliveryAdapter {
    @Override
    public DeliveryRoute route() {
        return DeliveryRoute.FROGPORT;
    }

    @Override
    public boolean isAvailable() {
        return CreateCompat.isFrogportAvailable();
    }

    @Override
    public boolean isAuthorized(ServerLevel level, DeliveryRequest request) {
        // Frogport delivery must be available and the request must be well formed and routed to
        // FROGPORT before any block lookup happens.
        if (!isAvailable() || level == null || request == null || request.route() != DeliveryRoute.FROGPORT
                || !request.isWellFormed()) {
            return false;
        }
        // A reference that fails to parse is rejected, and so is one whose source and destination
        // are the same position.
        EndpointPair endpoints = EndpointPair.parse(request.sourceReference());
        if (endpoints == null || endpoints.source().equals(endpoints.destination())
                || !level.hasChunkAt(endpoints.source()) || !level.hasChunkAt(endpoints.destination())) {
            return false;
        }
        // Both ends must still be terminal loggers, and the acting player must own both of them.
        if (!(level.getBlockEntity(endpoints.source()) instanceof TerminalLoggerBlockEntity source)
                || !(level.getBlockEntity(endpoints.destination()) instanceof TerminalLoggerBlockEntity destination)
                || !request.actorId().equals(source.getOwnerId())
                || !request.actorId().equals(destination.getOwnerId())) {
            return false;
        }
        PackagerBlockEntity sourcePackager = findSourcePackager(level, source);
        PackagerBlockEntity destinationPackager = findDestinationPackager(level, destination);
        // Only the source packager needs a target inventory and a non-blank sign address, because
        // commit passes that address to the stock link as the package destination.
        return sourcePackager != null && destinationPackager != null
                && sourcePackager.targetInventory != null
                && sourcePackager.targetInventory.getInventory() != null
                && sourcePackager.signBasedAddress != null
                && !sourcePackager.signBasedAddress.isBlank();
    }

    @Override
    public PreparedDelivery prepareCargo(ServerLevel level, DeliveryRequest request) {
        if (!isAuthorized(level, request)) {
            return null;
        }
        EndpointPair endpoints = EndpointPair.parse(request.sourceReference());
        TerminalLoggerBlockEntity source = (TerminalLoggerBlockEntity) level.getBlockEntity(endpoints.source());
        // Stacks already marked with this transaction come from an earlier prepare call, so a
        // repeated call reuses them instead of extracting more items.
        int existingMarked = 0;
        for (int slot = 0; slot < source.getInventory().getSlots(); slot++) {
            ItemStack stack = source.getInventory().getStackInSlot(slot);
            if (TrainShipmentMarker.matches(stack, request.transactionId())) {
                // A stack carrying this transaction but holding a different item makes the whole
                // request invalid.
                if (!BuiltInRegistries.ITEM
                        .getKey(stack.getItem()).equals(request.itemId())) {
                    return null;
                }
                existingMarked += stack.getCount();
            }
        }
        if (existingMarked > 0) {
            // Existing marks are reused only if they match the count exactly. For example, with a
            // request for 16, 16 marked items give a prepared delivery, while 8 marked items give
            // null and nothing new is extracted.
            return existingMarked == request.count() ? preparedFor(level, request, endpoints) : null;
        }
        // Otherwise the first unmarked stack of the item holding at least the requested count is
        // used.
        for (int slot = 0; slot < source.getInventory().getSlots(); slot++) {
            ItemStack current = source.getInventory().getStackInSlot(slot);
            if (!current.isEmpty()
                    && BuiltInRegistries.ITEM
                    .getKey(current.getItem()).equals(request.itemId())
                    && TrainShipmentMarker.transactionId(current) == null
                    && current.getCount() >= request.count()) {
                int targetSlot = slot;
                // A larger stack needs an empty second slot for the marked part so it cannot merge
                // with the unmarked rest. For example, a 64 stack with a request for 16 leaves 48
                // in this slot and puts 16 marked items in the empty slot. If there is no empty
                // slot, the next candidate is tried.
                if (current.getCount() > request.count()) {
                    targetSlot = findEmptySlot(source.getInventory(), slot);
                    if (targetSlot < 0) {
                        continue;
                    }
                }
                // This extraction is real, not simulated, so every failure path below must return
                // the items to the slot they came from.
                ItemStack cargo = source.getInventory().extractItem(slot, request.count(), false);
                // A short extraction is put back and the request fails, so a partial amount is
                // never marked.
                if (cargo.isEmpty() || cargo.getCount() != request.count()) {
                    if (!cargo.isEmpty()) {
                        source.getInventory().insertItem(slot, cargo, false);
                    }
                    return null;
                }
                if (targetSlot != slot) {
                    // The target slot is checked again after extracting; if it is no longer empty,
                    // the cargo goes back to its original slot.
                    if (!source.getInventory().getStackInSlot(targetSlot).isEmpty()) {
                        source.getInventory().insertItem(slot, cargo, false);
                        return null;
                    }
                    TrainShipmentMarker.mark(cargo, request);
                    source.getInventory().setStackInSlot(targetSlot, cargo);
                } else {
                    // The stack matched the count exactly, so the marked cargo replaces it in its
                    // own slot.
                    TrainShipmentMarker.mark(cargo, request);
                    source.getInventory().setStackInSlot(slot, cargo);
                }
                return preparedFor(level, request, endpoints);
            }
        }
        return null;
    }

    @Override
    public PreparedDelivery resumeCargo(ServerLevel level, ShipmentJournalData.Shipment shipment) {
        // Only FROGPORT shipments still in the RESERVED stage are resumed, and only on the server
        // thread.
        if (level == null || shipment == null || shipment.route() != DeliveryRoute.FROGPORT
                || shipment.stage() != ShipmentJournalData.Stage.RESERVED
                || level.getServer() == null || !level.getServer().isSameThread()) {
            return null;
        }
        EndpointPair endpoints = EndpointPair.parse(shipment.sourceReference());
        if (endpoints == null || !level.hasChunkAt(endpoints.source()) || !level.hasChunkAt(endpoints.destination())) {
            return null;
        }
        if (!(level.getBlockEntity(endpoints.source()) instanceof TerminalLoggerBlockEntity source)
                || !(level.getBlockEntity(endpoints.destination()) instanceof TerminalLoggerBlockEntity destination)
                || !shipment.claimantId().equals(source.getOwnerId())
                || !shipment.claimantId().equals(destination.getOwnerId())
                || findSourcePackager(level, source) == null
                || findDestinationPackager(level, destination) == null) {
            return null;
        }
        // The item id comes from the stored order, so a shipment whose order can no longer be
        // found cannot be resumed.
        Order order =
                OrderData.get(level).find(shipment.orderId());
        if (order == null) {
            return null;
        }
        // The request is rebuilt from journal data so that commit can run the same checks as after
        // a fresh prepare.
        DeliveryRequest request = new DeliveryRequest(shipment.orderId(), order.itemId(), shipment.count(),
                DeliveryRoute.FROGPORT, shipment.claimantId(), shipment.sourceReference(),
                shipment.transactionId());
        int markedInSource = 0;
        for (int slot = 0; slot < source.getInventory().getSlots(); slot++) {
            ItemStack stack = source.getInventory().getStackInSlot(slot);
            if (TrainShipmentMarker.matches(stack, shipment.transactionId())) {
                // Any stack carrying this transaction must match the full shipment; a mismatch
                // stops the resume.
                if (!TrainShipmentMarker.matches(stack, shipment)) {
                    return null;
                }
                markedInSource += stack.getCount();
            }
        }
        int markedInPackage = countMarkedPackages(findSourcePackager(level, source), shipment);
        // All the cargo must be in one place. With a count of 16, either 16 marked at the source
        // or 16 in packages passes, but an 8/8 split is rejected.
        if (markedInSource != shipment.count() && markedInPackage != shipment.count()) {
            return null;
        }
        return preparedFor(level, request, endpoints);
    }

    private PreparedDelivery preparedFor(ServerLevel level, DeliveryRequest request, EndpointPair endpoints) {
        return new PreparedDelivery() {
            @Override
            public boolean commit() {
                // Commit reads and changes block entities, so it refuses to run off the server
                // thread.
                if (level.getServer() == null || !level.getServer().isSameThread()) {
                    return false;
                }
                TerminalLoggerBlockEntity source = level.getBlockEntity(endpoints.source())
                        instanceof TerminalLoggerBlockEntity logger ? logger : null;
                PackagerBlockEntity packager = source == null ? null : findSourcePackager(level, source);
                if (packager == null) {
                    return false;
                }
                // Package counts are checked against the durable journal entry, which has to exist
                // before commit.
                ShipmentJournalData.Shipment durable = ShipmentJournalData.get(level).find(request.transactionId());
                if (durable == null) {
                    return false;
                }
                int packaged = countMarkedPackages(packager, durable);
                int stillAtSource = countMarkedSourceCargo(source, request);
                // If the full count is already packaged, this is a repeated commit. It succeeds
                // only if no marked cargo remains at the source.
                if (packaged == request.count()) {
                    return stillAtSource == 0;
                }
                // A partly packaged shipment is neither completed nor packaged again.
                if (packaged != 0) {
                    return false;
                }
                ItemStack markedCargo = findMarkedSourceCargo(source, request);
                PackagerLinkBlockEntity stockLink = findStockLink(level, packager);
                // Packaging starts only when all the marked cargo is still at the source and a
                // stock link for this packager exists.
                if (markedCargo == null || stockLink == null || stillAtSource != request.count()) {
                    return false;
                }
                // Ask the stock link for a packaging request routed through this packager.
                final Pair<PackagerBlockEntity, PackagingRequest> reservation;
                try {
                    // One marked item is used as the item template for the requested count, sent
                    // to the packager's sign address, with the order id's hash passed as the order
                    // number.
                    reservation = stockLink.processRequest(
                            markedCargo.copyWithCount(1), request.count(), packager.signBasedAddress, 0,
                            new MutableBoolean(true), request.orderId().hashCode(), null, null);
                } catch (RuntimeException | LinkageError exception) {
                    return false;
                }
                // The reservation must come back for this same packager instance with exactly the
                // requested count; otherwise the package could go elsewhere or hold the wrong
                // amount.
                if (reservation == null || reservation.getFirst() != packager || reservation.getSecond() == null
                        || reservation.getSecond().getCount() != request.count()) {
                    return false;
                }

                var packagingRequest = reservation.getSecond();
                var requests = new ArrayList<PackagingRequest>();
                requests.add(packagingRequest);
                // The request count, the held box reference and the queue length are saved before
                // sending so the package the call creates can be found afterwards.
                int previousCount = packagingRequest.getCount();
                ItemStack previousHeldBox = packager.heldBox;
                int previousQueuedCount = packager.queuedExitingPackages.size();
                try {
                    // The packager decrements the live request when it accepts it.
                    packager.attemptToSend(requests);
                } catch (RuntimeException | LinkageError exception) {
                    return false;
                }
                // If the live count did not drop, the packager did not accept the request.
                if (packagingRequest.getCount() >= previousCount) {
                    return false;
                }
                // The new package's contents must carry the transaction mark, or later counts of
                // marked packages cannot find it.
                if (!markNewestCreatedPackage(packager, request, previousHeldBox, previousQueuedCount)) {
                    return false;
                }
                ShipmentJournalData.Shipment shipment = ShipmentJournalData.get(level).find(
                        request.transactionId());
                // The journal is read again, and success requires the marked package contents to
                // add up to the count.
                return shipment != null && countMarkedPackages(packager, shipment) == request.count();
            }

            @Override
            public void rollback() {
            }
        };
    }

    @Override
    public boolean verifyDestinationReceipt(ServerLevel level, ShipmentJournalData.Shipment shipment,
                                            String destinationReference) {
        if (level == null || shipment == null || shipment.route() != DeliveryRoute.FROGPORT
                || destinationReference == null) {
            return false;
        }
        EndpointPair endpoints = EndpointPair.parse(shipment.sourceReference());
        // The receipt reference must equal the destination written in "x,y,z" form, for example
        // "10,64,-3", and the destination chunk must be loaded.
        if (endpoints == null || !destinationReference.equals(EndpointPair.format(endpoints.destination()))
                || !level.hasChunkAt(endpoints.destination())) {
            return false;
        }
        // The destination must be owned by the claimant, hold only stacks that match the shipment,
        // and contain exactly the shipment's count.
        if (!(level.getBlockEntity(endpoints.destination()) instanceof TerminalLoggerBlockEntity destination)
                || !shipment.claimantId().equals(destination.getOwnerId())
                || !TrainShipmentMarker.hasOnlyMatchingStacks(destination, shipment)) {
            return false;
        }
        return TrainShipmentMarker.countMatchingIn(destination, shipment) == shipment.count();
    }

    /**
     * Returns the first stack that carries the transaction and holds the requested item; commit
     * uses it only as a one-item template.
     */
    private static ItemStack findMarkedSourceCargo(TerminalLoggerBlockEntity source, DeliveryRequest request) {
        for (int slot = 0; slot < source.getInventory().getSlots(); slot++) {
            ItemStack stack = source.getInventory().getStackInSlot(slot);
            if (TrainShipmentMarker.matches(stack, request.transactionId())
                    && BuiltInRegistries.ITEM
                    .getKey(stack.getItem()).equals(request.itemId())) {
                return stack;
            }
        }
        return null;
    }

    /**
     * Adds up every marked stack of the requested item. Commit compares this sum against the
     * request count to tell a fresh commit from a repeated one.
     */
    private static int countMarkedSourceCargo(TerminalLoggerBlockEntity source, DeliveryRequest request) {
        int count = 0;
        for (int slot = 0; slot < source.getInventory().getSlots(); slot++) {
            ItemStack stack = source.getInventory().getStackInSlot(slot);
            if (TrainShipmentMarker.matches(stack, request.transactionId())
                    && BuiltInRegistries.ITEM
                    .getKey(stack.getItem()).equals(request.itemId())) {
                count += stack.getCount();
            }
        }
        return count;
    }

    private static PackagerLinkBlockEntity findStockLink(ServerLevel level, PackagerBlockEntity packager) {
        // Checks all six neighbours of the packager, skipping unloaded chunks, for a link whose
        // packager is this exact instance.
        for (Direction direction : Direction.values()) {
            var position = packager.getBlockPos().relative(direction);
            if (!level.hasChunkAt(position)) {
                continue;
            }
            if (level.getBlockEntity(position) instanceof PackagerLinkBlockEntity link
                    && link.getPackager() == packager) {
                return link;
            }
        }
        return null;
    }

    private static boolean markNewestCreatedPackage(PackagerBlockEntity packager, DeliveryRequest request,
                                                    ItemStack previousHeldBox, int previousQueuedCount) {
        // Create stores the produced package either as heldBox or at the end of the exit queue.
        ItemStack created;
        // Compares references, not contents, so a box swapped in by attemptToSend counts as new
        // even if it looks the same as the old one.
        boolean newHeldBox = packager.heldBox != previousHeldBox;
        if (newHeldBox && PackageItem.isPackage(packager.heldBox)) {
            created = packager.heldBox;
        } else if (packager.queuedExitingPackages.size() > previousQueuedCount) {
            created = packager.queuedExitingPackages.get(packager.queuedExitingPackages.size() - 1).stack;
        } else {
            return false;
        }
        if (!PackageItem.isPackage(created)) {
            return false;
        }
        // Unmarked stacks of the item are marked, stacks already carrying this transaction are
        // counted, and stacks from another transaction are left alone.
        var contents = PackageItem.getContents(created);
        int marked = 0;
        for (int slot = 0; slot < contents.getSlots(); slot++) {
            ItemStack stack = contents.getStackInSlot(slot);
            if (!stack.isEmpty()
                    && BuiltInRegistries.ITEM
                    .getKey(stack.getItem()).equals(request.itemId())) {
                UUID existingTransaction = TrainShipmentMarker.transactionId(stack);
                if (request.transactionId().equals(existingTransaction)) {
                    marked += stack.getCount();
                } else if (existingTransaction == null) {
                    TrainShipmentMarker.mark(stack, request);
                    contents.setStackInSlot(slot, stack);
                    marked += stack.getCount();
                }
            }
        }
        // The marked total must equal the count. For example, a package with 16 unmarked items of
        // the requested kind ends with 16 marked items and passes.
        if (marked != request.count()) {
            return false;
        }
        // The edited contents are written back into the package's data component, because changes
        // to the handler alone do not change the item.
        created.set(AllDataComponents.PACKAGE_CONTENTS,
                ItemHelper.containerContentsFromHandler(contents));
        // A copy of the edited package is stored in the same place it was found: as the held box
        // or as the last queued entry.
        if (created == packager.heldBox) {
            packager.heldBox = created.copy();
        } else {
            packager.queuedExitingPackages.get(packager.queuedExitingPackages.size() - 1).stack = created.copy();
        }
        // The packager is marked changed and updated so the new package data is saved and sent
        // out.
        packager.setChanged();
        packager.notifyUpdate();
        return true;
    }

    /**
     * Returns the first empty slot other than except, or -1 if there is none.
     */
    private static int findEmptySlot(ItemStackHandler inventory, int except) {
        for (int slot = 0; slot < inventory.getSlots(); slot++) {
            if (slot != except && inventory.getStackInSlot(slot).isEmpty()) {
                return slot;
            }
        }
        return -1;
    }

    private static int countMarkedPackages(PackagerBlockEntity packager, ShipmentJournalData.Shipment shipment) {
        if (packager == null || shipment == null) {
            return 0;
        }
        // The held box is counted first, then the exit queue. Counting stops once the shipment
        // count is reached, so the result can go above the count when one package already holds
        // more than that.
        int count = countMarkedInPackage(packager.heldBox, shipment);
        if (count >= shipment.count()) {
            return count;
        }
        for (BigItemStack queued : packager.queuedExitingPackages) {
            count += countMarkedInPackage(queued.stack, shipment);
            if (count >= shipment.count()) {
                return count;
            }
        }
        return count;
    }

    private static int countMarkedInPackage(ItemStack box, ShipmentJournalData.Shipment shipment) {
        // Anything that is not a package, including an empty held box, counts as zero.
        if (!PackageItem.isPackage(box)) {
            return 0;
        }
        var contents = PackageItem.getContents(box);
        int count = 0;
        for (int slot = 0; slot < contents.getSlots(); slot++) {
            ItemStack stack = contents.getStackInSlot(slot);
            if (TrainShipmentMarker.matches(stack, shipment)) {
                count += stack.getCount();
            }
        }
        return count;
    }

    private static PackagerBlockEntity findSourcePackager(ServerLevel level, TerminalLoggerBlockEntity logger) {
        // The source packager must sit on the logger's output side, face the same way, have a
        // frogport directly above it, and draw from the very handler the logger exposes on that
        // face.
        var position = logger.getBlockPos().relative(logger.getOutputDirection());
        if (!level.hasChunkAt(position)) {
            return null;
        }
        if (!(level.getBlockEntity(position) instanceof PackagerBlockEntity packager)
                || !(level.getBlockEntity(position.above()) instanceof FrogportBlockEntity)
                || packager.getBlockState().getValue(PackagerBlock.FACING) != logger.getOutputDirection()) {
            return null;
        }
        var loggerFace = level.getCapability(Capabilities.ItemHandler.BLOCK,
                logger.getBlockPos(), logger.getOutputDirection());
        if (loggerFace == null || packager.targetInventory == null
                || packager.targetInventory.getInventory() != loggerFace) {
            return null;
        }
        return packager;
    }

    private static PackagerBlockEntity findDestinationPackager(ServerLevel level, TerminalLoggerBlockEntity logger) {
        // Directions are tried in enum order. The first input-enabled side whose packager faces
        // that side, has a frogport above and uses the logger's handler for that face is returned.
        for (Direction facing : Direction.values()) {
            if (!logger.isInputEnabled(facing)) {
                continue;
            }
            var position = logger.getBlockPos().relative(facing);
            if (!level.hasChunkAt(position)) {
                continue;
            }
            if (!(level.getBlockEntity(position) instanceof PackagerBlockEntity packager)
                    || !(level.getBlockEntity(position.above()) instanceof FrogportBlockEntity)
                    || packager.getBlockState().getValue(PackagerBlock.FACING) != facing) {
                continue;
            }
            var loggerFace = level.getCapability(Capabilities.ItemHandler.BLOCK,
                    logger.getBlockPos(), facing);
            if (loggerFace == null || packager.targetInventory == null
                    || packager.targetInventory.getInventory() != loggerFace) {
                continue;
            }
            return packager;
        }
        return null;
    }

    private record EndpointPair(BlockPos source, BlockPos destination) {
        static EndpointPair parse(String value) {
            // Values longer than 256 characters are rejected before splitting.
            if (value == null || value.length() > 256) {
                return null;
            }
            // The -1 limit keeps trailing empty parts, so "1,2,3>4,5,6>" splits into three parts
            // and is rejected.
            String[] endpoints = value.split(">", -1);
            if (endpoints.length != 2) {
                return null;
            }
            BlockPos source = parsePos(endpoints[0]);
            BlockPos destination = parsePos(endpoints[1]);
            return source == null || destination == null ? null : new EndpointPair(source, destination);
        }

        static String format(BlockPos pos) {
            return pos.getX() + "," + pos.getY() + "," + pos.getZ();
        }

        private static BlockPos parsePos(String value) {
            // Exactly three integer parts are needed. "1,2" and "1,2,x" both give null, and so
            // does "1,2,3," because the -1 limit keeps its empty fourth part.
            String[] parts = value.split(",", -1);
            if (parts.length != 3) {
                return null;
            }
            try {
                return new BlockPos(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
            } catch (NumberFormatException exception) {
                return null;
            }
        }
    }
}
