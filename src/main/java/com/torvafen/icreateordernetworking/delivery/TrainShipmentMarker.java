/*
 * Writes a copy of a delivery request into an item stack's custom data so a destination logger can
 * recognise the cargo, then confirms receipt against the shipment journal. mark writes the marker,
 * matches compares it field by field with a journal Shipment, and the counting and clearing
 * helpers scan a TerminalLoggerBlockEntity's inventory. tryConfirmAtDestination ties these
 * together: for each marked transaction fully present at the logger named as its destination, it
 * calls DurableShipmentService according to the shipment's stage and strips the markers once that
 * call reports success. The request's sourceReference carries both endpoints as
 * "source>destination".
 */
package com.torvafen.icreateordernetworking.delivery;

import com.torvafen.icreateordernetworking.blocks.TerminalLoggerBlockEntity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class TrainShipmentMarker {
    /**
     * The marker lives under this single key so other custom data on the stack survives mark and
     * clear.
     */
    private static final String ROOT = "icreate_order_networking_train_shipment";
    private static final String TX = "Transaction";
    private static final String ORDER = "Order";
    private static final String CLAIMANT = "Claimant";
    private static final String ITEM = "Item";
    private static final String COUNT = "Count";
    private static final String SOURCE = "Source";
    private static final String DESTINATION = "Destination";
    private static final String ROUTE = "Route";

    private TrainShipmentMarker() {}

    /**
     * Precondition: sourceReference contains '>'; otherwise indexOf returns -1 and substring
     * throws. It splits at the first '>', so "a>10,64,-3" gives Source "a" and Destination
     * "10,64,-3".
     */
    public static void mark(ItemStack stack, DeliveryRequest request) {
        CompoundTag tag = customTag(stack);
        CompoundTag marker = new CompoundTag();
        marker.putString(TX, request.transactionId().toString());
        marker.putString(ORDER, request.orderId().toString());
        marker.putString(CLAIMANT, request.actorId().toString());
        marker.putString(ITEM, request.itemId().toString());
        marker.putInt(COUNT, request.count());
        marker.putString(SOURCE, request.sourceReference().substring(0, request.sourceReference().indexOf('>')));
        marker.putString(DESTINATION, request.sourceReference().substring(request.sourceReference().indexOf('>') + 1));
        marker.putString(ROUTE, request.route().name());
        tag.put(ROOT, marker);
        // customTag works on a copy, so the edited tag must be set back on the stack to take
        // effect.
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * Returns null when there is no marker or its id does not parse; a missing key reads as "",
     * which fromString rejects.
     */
    public static UUID transactionId(ItemStack stack) {
        CompoundTag marker = marker(stack);
        if (marker == null) return null;
        try {
            return UUID.fromString(marker.getString(TX));
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * Every stored field and the stack's own item id must agree; any parse failure yields false
     * instead of throwing.
     */
    public static boolean matches(ItemStack stack, ShipmentJournalData.Shipment shipment) {
        CompoundTag marker = marker(stack);
        if (marker == null || shipment == null) return false;
        try {
            return shipment.transactionId().equals(UUID.fromString(marker.getString(TX)))
                    && shipment.orderId().equals(UUID.fromString(marker.getString(ORDER)))
                    && shipment.claimantId().equals(UUID.fromString(marker.getString(CLAIMANT)))
                    && markerRoute(marker) == shipment.route()
                    && shipment.count() == marker.getInt(COUNT)
                    && shipment.sourceReference().equals(marker.getString(SOURCE) + ">" + marker.getString(DESTINATION))
                    && BuiltInRegistries.ITEM.getKey(stack.getItem()).equals(ResourceLocation.parse(marker.getString(ITEM)));
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    /**
     * Matches on transaction id alone and ignores every other marker field.
     */
    public static boolean matches(ItemStack stack, UUID transactionId) {
        return transactionId != null && transactionId.equals(transactionId(stack));
    }

    /**
     * An unrecognised route name yields null, which never equals a shipment's non-null route in
     * matches.
     */
    private static DeliveryRoute markerRoute(CompoundTag marker) {
        // Markers without a route are treated as train cargo.
        if (!marker.contains(ROUTE)) return DeliveryRoute.TRAIN;
        try {
            return DeliveryRoute.valueOf(marker.getString(ROUTE));
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    /**
     * Sums stack sizes by transaction id only, so two slots of 32 give 64 even if other marker
     * fields differ.
     */
    public static int countIn(TerminalLoggerBlockEntity logger, UUID transactionId) {
        if (logger == null || transactionId == null) return 0;
        int count = 0;
        for (int slot = 0; slot < logger.getInventory().getSlots(); slot++) {
            ItemStack stack = logger.getInventory().getStackInSlot(slot);
            if (matches(stack, transactionId)) count += stack.getCount();
        }
        return count;
    }

    public static int countMatchingIn(TerminalLoggerBlockEntity logger, ShipmentJournalData.Shipment shipment) {
        if (logger == null || shipment == null) return 0;
        int count = 0;
        for (int slot = 0; slot < logger.getInventory().getSlots(); slot++) {
            ItemStack stack = logger.getInventory().getStackInSlot(slot);
            if (matches(stack, shipment)) count += stack.getCount();
        }
        return count;
    }

    /**
     * True only when at least one stack carries the transaction id and every such stack also
     * matches the shipment in full.
     */
    public static boolean hasOnlyMatchingStacks(TerminalLoggerBlockEntity logger, ShipmentJournalData.Shipment shipment) {
        if (logger == null || shipment == null) return false;
        boolean found = false;
        for (int slot = 0; slot < logger.getInventory().getSlots(); slot++) {
            ItemStack stack = logger.getInventory().getStackInSlot(slot);
            if (!matches(stack, shipment.transactionId())) continue;
            found = true;
            if (!matches(stack, shipment)) return false;
        }
        return found;
    }

    public static void clear(ItemStack stack) {
        CompoundTag tag = customTag(stack);
        if (!tag.contains(ROOT, Tag.TAG_COMPOUND)) return;
        tag.remove(ROOT);
        // Drops the component entirely rather than leaving an empty custom-data tag.
        if (tag.isEmpty()) {
            stack.remove(DataComponents.CUSTOM_DATA);
        } else {
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
    }

    public static void clearTransaction(TerminalLoggerBlockEntity logger, UUID transactionId) {
        if (logger == null || transactionId == null) return;
        for (int slot = 0; slot < logger.getInventory().getSlots(); slot++) {
            ItemStack stack = logger.getInventory().getStackInSlot(slot);
            if (!matches(stack, transactionId)) continue;
            // Cleans a copy and writes it back through setStackInSlot rather than editing the
            // stored stack in place.
            ItemStack clean = stack.copy();
            clear(clean);
            logger.getInventory().setStackInSlot(slot, clean);
        }
    }

    public static void tryConfirmAtDestination(ServerLevel level, TerminalLoggerBlockEntity logger) {
        if (level == null || logger == null) return;
        // A logger at (10, 64, -3) formats as "10,64,-3", and a shipment qualifies only if its
        // sourceReference ends with ">10,64,-3".
        String destination = EndpointReference.format(logger.getBlockPos());
        for (int slot = 0; slot < logger.getInventory().getSlots(); slot++) {
            ItemStack stack = logger.getInventory().getStackInSlot(slot);
            UUID transactionId = transactionId(stack);
            if (transactionId == null) continue;
            ShipmentJournalData journal = ShipmentJournalData.get(level);
            ShipmentJournalData.Shipment shipment = journal.find(transactionId);
            // The full shipment count must already be present here, counted by transaction id
            // across all slots.
            if (shipment == null
                    || countIn(logger, transactionId) < shipment.count()
                    || !shipment.sourceReference().endsWith(">" + destination)) {
                continue;
            }
            // Each stage routes to a different service call; a COMPLETED shipment only clears
            // markers when its recorded destination is this logger.
            boolean finalized = switch (shipment.stage()) {
                case DISPATCHED ->
                        DurableShipmentService.confirmDestinationReceipt(level, transactionId, destination);
                case DESTINATION_RECEIVED -> DurableShipmentService.retryPayout(level, transactionId);
                case COMPLETED -> destination.equals(shipment.destinationReference());
                case RESERVED -> DurableShipmentService.reconcileDestinationReceipt(level, transactionId, destination);
            };
            // Clearing strips the marker from every slot of the transaction, so later slots of the
            // same transaction are skipped by the null check.
            if (finalized) clearTransaction(logger, transactionId);
        }
    }

    private static final class EndpointReference {
        private static String format(BlockPos pos) {
            // The endsWith check in tryConfirmAtDestination depends on this exact comma-separated
            // form.
            return pos.getX() + "," + pos.getY() + "," + pos.getZ();
        }
    }

    private static CompoundTag marker(ItemStack stack) {
        // Null for empty stacks and for stacks whose root key is missing or is not a compound.
        if (stack == null || stack.isEmpty()) return null;
        CompoundTag root = customTag(stack);
        return root.contains(ROOT, Tag.TAG_COMPOUND) ? root.getCompound(ROOT) : null;
    }

    private static CompoundTag customTag(ItemStack stack) {
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        // copyTag returns a copy, so callers that edit the result must write it back with
        // stack.set.
        return customData == null ? new CompoundTag() : customData.copyTag();
    }
}
