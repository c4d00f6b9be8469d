/*
 * Keeps one server-wide ledger of deliveries keyed by transaction id, stored in the overworld's
 * saved data so every dimension shares it. A shipment enters through reserve at RESERVED and moves
 * one stage at a time through advance to COMPLETED; abandonReservation removes it, but only while
 * it is still RESERVED. Each shipment may carry one factory manifest that splits its count across
 * stock-link and packager pairs; saveFactoryManifest accepts it only at RESERVED and only when its
 * counts sum exactly to the shipment count. Load re-applies these rules and skips any entry that
 * breaks them, and every mutation calls setDirty so the change reaches the next save.
 */
package com.torvafen.icreateordernetworking.delivery;

import com.torvafen.icreateordernetworking.orders.OrderService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class ShipmentJournalData extends SavedData {
    /**
     * Storage key in the world's data directory; renaming it makes existing worlds start with an
     * empty journal, because get would create a fresh one under the new name.
     */
    private static final String DATA_NAME = "icreate_order_networking_shipments";
    /**
     * Insertion order is kept, so save and pending walk shipments in the order they were reserved
     * or loaded; each key equals its shipment's transactionId.
     */
    private final Map<UUID, Shipment> shipments = new LinkedHashMap<>();
    /**
     * Uses the same transaction ids as shipments; abandonReservation and completion in advance
     * remove a manifest together with its shipment's progress, and load drops manifests whose
     * shipment is absent.
     */
    private final Map<UUID, List<FactoryAllocation>> factoryAllocations = new LinkedHashMap<>();

    /**
     * advance depends on declaration order, since a move is legal only when the ordinal rises by
     * exactly one; reordering or inserting constants changes which transitions are allowed.
     */
    public enum Stage {
        RESERVED,
        DISPATCHED,
        DESTINATION_RECEIVED,
        COMPLETED
    }

    /**
     * destinationReference stays empty until DESTINATION_RECEIVED, then holds a non-blank string
     * of at most 256 characters; load enforces this pairing.
     */
    public record Shipment(
            UUID transactionId,
            UUID orderId,
            DeliveryRoute route,
            UUID claimantId,
            int count,
            String sourceReference,
            String destinationReference,
            Stage stage) {}

    public record FactoryAllocation(BlockPos stockLink, BlockPos packager, int count) {
        /**
         * Rejects null positions and counts outside 1..MAX_ORDER_COUNT, and stores immutable
         * positions so a mutable BlockPos changed later by the caller cannot alter the entry.
         */
        public FactoryAllocation {
            if (stockLink == null || packager == null || count < 1 || count > OrderService.MAX_ORDER_COUNT) {
                throw new IllegalArgumentException("Invalid factory allocation manifest entry");
            }
            stockLink = stockLink.immutable();
            packager = packager.immutable();
        }
    }

    /**
     * Always resolves through the overworld's storage, whichever level is passed, and creates an
     * empty journal on first use.
     */
    public static ShipmentJournalData get(ServerLevel level) {
        return level.getServer().overworld().getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(ShipmentJournalData::new, ShipmentJournalData::load),
                DATA_NAME);
    }

    public static ShipmentJournalData load(CompoundTag tag, HolderLookup.Provider registries) {
        ShipmentJournalData data = new ShipmentJournalData();
        var list = tag.getList("Shipments", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            var shipmentTag = list.getCompound(i);
            // Malformed or empty UUID and enum strings throw here, and the catch below drops only
            // this entry.
            try {
                UUID transaction = UUID.fromString(shipmentTag.getString("Transaction"));
                UUID order = UUID.fromString(shipmentTag.getString("Order"));
                UUID claimant = UUID.fromString(shipmentTag.getString("Claimant"));
                DeliveryRoute route = DeliveryRoute.valueOf(shipmentTag.getString("Route"));
                Stage stage = Stage.valueOf(shipmentTag.getString("Stage"));
                int count = shipmentTag.getInt("Count");
                String source = shipmentTag.getString("Source");
                String destination = shipmentTag.getString("Destination");
                // For example, a DISPATCHED entry with destination "" passes, while a
                // DESTINATION_RECEIVED entry with "" or a RESERVED entry with any destination text
                // is skipped.
                boolean receiptStage = stage == Stage.DESTINATION_RECEIVED || stage == Stage.COMPLETED;
                boolean destinationValid = destination.length() <= 256
                        && (receiptStage
                        ? !destination.isBlank()
                        : destination.isEmpty());
                // A duplicate transaction id keeps the first entry read; manual-route entries are
                // never restored.
                if (route == DeliveryRoute.MANUAL || count <= 0 || count > OrderService.MAX_ORDER_COUNT
                        || source.isBlank() || source.length() > 256 || !destinationValid
                        || data.shipments.containsKey(transaction)) {
                    continue;
                }
                data.shipments.put(transaction, new Shipment(
                        transaction, order, route, claimant, count, source, destination, stage));
            } catch (RuntimeException ignored) {
                // One corrupt ledger entry must never abandon all valid shipments.
            }
        }
        // Manifests are read after all shipments so each can be checked against the shipment it
        // belongs to.
        var manifests = tag.getList("FactoryManifests", Tag.TAG_COMPOUND);
        for (int i = 0; i < manifests.size(); i++) {
            var manifest = manifests.getCompound(i);
            try {
                UUID transaction = UUID.fromString(manifest.getString("Transaction"));
                // Orphan manifests and second manifests for the same transaction are discarded.
                if (!data.shipments.containsKey(transaction)
                        || data.factoryAllocations.containsKey(transaction)) {
                    continue;
                }
                var entries = manifest.getList("Allocations", Tag.TAG_COMPOUND);
                List<FactoryAllocation> allocations = new ArrayList<>();
                int total = 0;
                for (int entryIndex = 0; entryIndex < entries.size(); entryIndex++) {
                    var entry = entries.getCompound(entryIndex);
                    // An invalid entry throws from the record constructor, so the whole manifest
                    // is dropped by the catch, not just that entry.
                    FactoryAllocation allocation = new FactoryAllocation(
                            BlockPos.of(entry.getLong("StockLink")),
                            BlockPos.of(entry.getLong("Packager")),
                            entry.getInt("Count"));
                    allocations.add(allocation);
                    total += allocation.count();
                }
                Shipment shipment = data.shipments.get(transaction);
                // A shipment of 64 keeps a 32+32 manifest, but 32+16 or an empty list is dropped,
                // leaving the shipment without a manifest.
                if (!allocations.isEmpty() && total == shipment.count()) {
                    data.factoryAllocations.put(transaction, List.copyOf(allocations));
                }
            } catch (RuntimeException ignored) {
                // A corrupt manifest strands a single factory request rather than the ledger.
            }
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        var list = new ListTag();
        for (Shipment shipment : shipments.values()) {
            var shipmentTag = new CompoundTag();
            shipmentTag.putString("Transaction", shipment.transactionId().toString());
            shipmentTag.putString("Order", shipment.orderId().toString());
            shipmentTag.putString("Route", shipment.route().name());
            shipmentTag.putString("Claimant", shipment.claimantId().toString());
            shipmentTag.putInt("Count", shipment.count());
            shipmentTag.putString("Source", shipment.sourceReference());
            shipmentTag.putString("Destination", shipment.destinationReference());
            shipmentTag.putString("Stage", shipment.stage().name());
            list.add(shipmentTag);
        }
        tag.put("Shipments", list);
        var manifests = new ListTag();
        factoryAllocations.forEach((transaction, allocations) -> {
            var manifest = new CompoundTag();
            manifest.putString("Transaction", transaction.toString());
            var entries = new ListTag();
            for (FactoryAllocation allocation : allocations) {
                var entry = new CompoundTag();
                entry.putLong("StockLink", allocation.stockLink().asLong());
                entry.putLong("Packager", allocation.packager().asLong());
                entry.putInt("Count", allocation.count());
                entries.add(entry);
            }
            manifest.put("Allocations", entries);
            manifests.add(manifest);
        });
        tag.put("FactoryManifests", manifests);
        return tag;
    }

    /**
     * Returns null for an unknown transaction.
     */
    public Shipment find(UUID transactionId) {
        return shipments.get(transactionId);
    }

    /**
     * Returns true when the manifest is stored or an equal one is already stored, so retries are
     * idempotent; a different manifest for the same transaction is refused and the first stays.
     */
    public boolean saveFactoryManifest(UUID transactionId, List<FactoryAllocation> allocations) {
        Shipment shipment = shipments.get(transactionId);
        if (shipment == null || shipment.stage() != Stage.RESERVED || allocations == null
                || allocations.isEmpty()) {
            return false;
        }
        // Summed as a long so many large counts cannot overflow before the comparison; counts 10,
        // 20 and 34 satisfy a shipment of 64.
        long total = allocations.stream().mapToLong(FactoryAllocation::count).sum();
        if (total != shipment.count()) {
            return false;
        }
        List<FactoryAllocation> copy = List.copyOf(allocations);
        List<FactoryAllocation> existing = factoryAllocations.get(transactionId);
        if (existing != null) {
            // Nothing changes here, so setDirty is not called.
            return existing.equals(copy);
        }
        factoryAllocations.put(transactionId, copy);
        setDirty();
        return true;
    }

    public List<FactoryAllocation> factoryManifest(UUID transactionId) {
        // Returns an empty list when no manifest exists; stored lists are unmodifiable copies.
        return factoryAllocations.getOrDefault(transactionId, List.of());
    }

    public void clearFactoryManifest(UUID transactionId) {
        // Marks the journal dirty only when a manifest was actually removed.
        if (transactionId != null && factoryAllocations.remove(transactionId) != null) {
            setDirty();
        }
    }

    public boolean reserve(DeliveryRequest request) {
        // An existing transaction id is refused rather than overwritten, so a replayed request
        // cannot reset a shipment's stage.
        if (request == null || !request.isWellFormed() || request.sourceReference().isBlank()
                || shipments.containsKey(request.transactionId())) {
            return false;
        }
        // The empty destination matches the rule load applies to RESERVED entries.
        shipments.put(request.transactionId(), new Shipment(
                request.transactionId(), request.orderId(), request.route(), request.actorId(),
                request.count(), request.sourceReference(), "", Stage.RESERVED));
        setDirty();
        return true;
    }

    public boolean advance(UUID transactionId, Stage expected, Stage next, String destinationReference) {
        // RESERVED to DISPATCHED passes (ordinal 0 to 1); RESERVED to DESTINATION_RECEIVED is
        // refused as a skipped stage.
        if (transactionId == null || expected == null || next == null
                || next.ordinal() != expected.ordinal() + 1) {
            return false;
        }
        // A world-relative destination is meaningful only once receipt exists.
        if (next == Stage.DESTINATION_RECEIVED) {
            if (destinationReference == null || destinationReference.isBlank()
                    || destinationReference.length() > 256) {
                return false;
            }
        } else if (destinationReference != null) {
            return false;
        }
        Shipment current = shipments.get(transactionId);
        if (current == null) {
            return false;
        }
        // An identical reconciliation may safely retry finality; a different proof or double receipt may not.
        if (current.stage() == next) {
            // The already-reached check runs before the expected-stage check, so repeating
            // DISPATCHED or COMPLETED returns true, while repeating DESTINATION_RECEIVED succeeds
            // only with the same destination.
            return next != Stage.DESTINATION_RECEIVED
                    || current.destinationReference().equals(destinationReference);
        }
        if (current.stage() != expected) return false;
        // Later transitions carry the recorded destination forward unchanged.
        String destination = next == Stage.DESTINATION_RECEIVED
                ? destinationReference : current.destinationReference();
        shipments.put(transactionId, new Shipment(
                current.transactionId(), current.orderId(), current.route(), current.claimantId(),
                current.count(), current.sourceReference(), destination, next));
        // A completed shipment no longer needs its manifest.
        if (next == Stage.COMPLETED) factoryAllocations.remove(transactionId);
        setDirty();
        return true;
    }

    /**
     * Dispatched or later shipments cannot be rolled back here; false is returned for them.
     */
    public boolean abandonReservation(UUID transactionId) {
        if (transactionId == null) return false;
        Shipment current = shipments.get(transactionId);
        if (current == null || current.stage() != Stage.RESERVED) return false;
        shipments.remove(transactionId);
        factoryAllocations.remove(transactionId);
        setDirty();
        return true;
    }

    public Map<UUID, Shipment> pending() {
        // Builds a snapshot, so later journal changes do not appear in the returned map.
        Map<UUID, Shipment> result = new LinkedHashMap<>();
        shipments.forEach((id, shipment) -> {
            if (shipment.stage() != Stage.COMPLETED) result.put(id, shipment);
        });
        return Collections.unmodifiableMap(result);
    }
}
