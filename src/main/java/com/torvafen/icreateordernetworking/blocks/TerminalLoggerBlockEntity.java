/*
 * Implements a block entity that buffers up to 18 stacks and moves items between neighbouring item
 * handlers: any number of input faces, one output face, and an optional single-item filter. Each
 * face is disabled, input or output, and both the per-face wrapper handlers and the tick's pull
 * and push read that same live state. Every fourth game tick the server pulls one batch of at most
 * four items, pushes one batch out, then passes the logger to the delivery and shipment services.
 * Owner, party and bound factory decide who may use the logger and which team transfer statistics
 * are recorded under. Every change saves and resends the full state to clients.
 */
package com.torvafen.icreateordernetworking.blocks;

import com.torvafen.icreateordernetworking.compat.FTBTeamsCompat;
import com.torvafen.icreateordernetworking.delivery.AutomatedDeliveryService;
import com.torvafen.icreateordernetworking.delivery.DeliveryRoute;
import com.torvafen.icreateordernetworking.delivery.FactorySourcedDeliveryService;
import com.torvafen.icreateordernetworking.delivery.ShipmentJournalData;
import com.torvafen.icreateordernetworking.delivery.TrainShipmentMarker;
import com.torvafen.icreateordernetworking.logistics.NetworkStatsData;
import com.torvafen.icreateordernetworking.logistics.TerminalLoggerConnection;
import com.torvafen.icreateordernetworking.logistics.TerminalLoggerConnectionDetector;
import com.torvafen.icreateordernetworking.registry.ModBlockEntities;
import com.torvafen.icreateordernetworking.terminal.TerminalLoggerConfig;
import com.simibubi.create.content.logistics.packager.PackagerBlock;
import com.simibubi.create.content.logistics.packager.PackagerBlockEntity;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

public final class TerminalLoggerBlockEntity extends BlockEntity {
    /**
     * Number of internal slots; every inventory loop below walks all of them.
     */
    private static final int SLOT_COUNT = 18;
    /**
     * Upper bound on items moved per pull or push batch. Batches run only every fourth tick, so at
     * most 4 items come in and 4 go out per 4 ticks.
     */
    private static final int TRANSFER_PER_BATCH = 4;

    private final TerminalLoggerConfig routingConfig = new TerminalLoggerConfig();
    /**
     * Faces in this set are shut for both input and output, overriding whatever the routing config
     * says for that side.
     */
    private final EnumSet<Direction> disabledFaces = EnumSet.noneOf(Direction.class);
    private long acceptedDeliveries;
    private long rejectedDeliveries;
    /**
     * Shown to players; every write goes through safeStatus, so it is never blank and never longer
     * than 120 characters.
     */
    private String lastStatus = "Idle";
    private ResourceLocation filterItemId;
    private UUID ownerId;
    private UUID ownerPartyTeamId;
    private UUID factoryId;
    private UUID factoryPartyTeamId;
    /**
     * Internal storage shared by the sided wrappers, pullInputs and pushOutput. Any slot change
     * marks the block dirty and resyncs clients.
     */
    private final ItemStackHandler inventory = new ItemStackHandler(SLOT_COUNT) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
            sync();
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // The item filter is enforced here as well, so a filtered-out item is refused even
            // when something inserts directly into the handler.
            return acceptsItem(BuiltInRegistries.ITEM.getKey(stack.getItem()));
        }
    };
    /**
     * Tracks whether this logger currently holds the forced-chunk flag, so updateChunkLoading
     * neither forces nor releases twice.
     */
    private boolean chunkTicketRegistered;
    /**
     * One wrapper per face, built once. Each wrapper captures its direction and checks disabled
     * faces and routing on every call, so face changes take effect without rebuilding.
     */
    private final EnumMap<Direction, IItemHandler> sidedHandlers = new EnumMap<>(Direction.class);

    public TerminalLoggerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.TERMINAL_LOGGER.get(), pos, state);
        // New loggers start with north as output until the face config or saved data says
        // otherwise.
        routingConfig.setOutput(Direction.NORTH);
        for (Direction d : Direction.values()) {
            sidedHandlers.put(d, new IItemHandler() {
                @Override public int getSlots() { return inventory.getSlots(); }
                @Override public ItemStack getStackInSlot(int slot) { return inventory.getStackInSlot(slot); }
                @Override public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
                    // Input is refused, with the stack returned untouched, when the face is
                    // disabled or not an input, when the stack is empty, or when the filter
                    // rejects the item.
                    if (disabledFaces.contains(d) || !routingConfig.isInputEnabled(d) || stack.isEmpty()
                            || !acceptsItem(BuiltInRegistries.ITEM.getKey(stack.getItem()))) return stack;
                    return inventory.insertItem(slot, stack, simulate);
                }
                @Override public ItemStack extractItem(int slot, int amount, boolean simulate) {
                    // Only the current output face can extract, and never while that face is
                    // disabled.
                    if (disabledFaces.contains(d) || d != routingConfig.output()) return ItemStack.EMPTY;
                    ItemStack existing = inventory.getStackInSlot(slot);
                    var transactionId = TrainShipmentMarker.transactionId(existing);
                    // Stacks carrying a shipment marker are held back unless every shipment check
                    // below passes.
                    if (transactionId != null) {
                        if (!(level instanceof ServerLevel serverLevel)) return ItemStack.EMPTY;
                        ShipmentJournalData.Shipment shipment = ShipmentJournalData.get(serverLevel).find(transactionId);
                        // Builds this block's coordinates as "x,y,z". For example, a logger at
                        // 10,64,-3 only releases shipments whose source reference starts with
                        // "10,64,-3>".
                        String origin = worldPosition.getX() + "," + worldPosition.getY() + "," + worldPosition.getZ();
                        // The shipment must exist, use the frogport route, still be in the
                        // reserved stage, originate here and match the stack's marker.
                        if (shipment == null || shipment.route() != DeliveryRoute.FROGPORT || shipment.stage() != ShipmentJournalData.Stage.RESERVED
                                || !shipment.sourceReference().startsWith(origin + ">")
                                || !TrainShipmentMarker.matches(existing, shipment)) return ItemStack.EMPTY;
                        BlockEntity neighbour = level.getBlockEntity(worldPosition.relative(d));
                        // The neighbour on this face must be a packager facing this same direction
                        // and have a target inventory; otherwise the marked stack stays put.
                        if (!(neighbour instanceof PackagerBlockEntity packager)
                                || packager.getBlockState().getValue(PackagerBlock.FACING) != d
                                || packager.targetInventory == null || packager.targetInventory.getInventory() == null) return ItemStack.EMPTY;
                    }
                    return inventory.extractItem(slot, amount, simulate);
                }
                @Override public int getSlotLimit(int slot) { return inventory.getSlotLimit(slot); }
                @Override public boolean isItemValid(int slot, ItemStack stack) {
                    return !disabledFaces.contains(d) && routingConfig.isInputEnabled(d) && inventory.isItemValid(slot, stack);
                }
            });
        }
    }

    public IItemHandler getSidedItemHandler(Direction side) {
        // Gives a null side no handler at all rather than unrestricted access to the inventory.
        return side == null ? null : sidedHandlers.get(side);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Forcing happens on load so the chunk stays ticking while the logger exists; setRemoved
        // undoes it.
        updateChunkLoading(true);
    }

    @Override
    public void setRemoved() {
        updateChunkLoading(false);
        super.setRemoved();
    }

    private void updateChunkLoading(boolean enabled) {
        // Runs on the server only; the flag check makes repeated calls with the same value no-ops.
        if (!(level instanceof ServerLevel serverLevel)) return;
        if (enabled == chunkTicketRegistered) return;
        ChunkPos chunk = new ChunkPos(worldPosition);
        if (!enabled) {
            // Keep the chunk forced while another live logger still sits in it.
            LevelChunk loaded = serverLevel.getChunkSource().getChunkNow(chunk.x, chunk.z);
            if (loaded != null && loaded.getBlockEntities().values().stream().anyMatch(blockEntity ->
                    blockEntity != this && blockEntity instanceof TerminalLoggerBlockEntity other && !other.isRemoved())) {
                // The flag is cleared without unforcing: the remaining logger still holds its own
                // flag and will release the chunk when it is removed.
                chunkTicketRegistered = false;
                return;
            }
        }
        serverLevel.setChunkForced(chunk.x, chunk.z, enabled);
        chunkTicketRegistered = enabled;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, TerminalLoggerBlockEntity be) {
        // Runs every fourth game tick, so 20 ticks give 5 cycles. Pull comes before push, so items
        // pulled in this cycle can already leave in the same one.
        if (level.isClientSide || level.getGameTime() % 4L != 0L) return;
        be.pullInputs(level);
        be.pushOutput(level);
        if (level instanceof ServerLevel serverLevel) {
            // The logger and its position are passed on every cycle after its own transfers, so
            // these services see the inventory as it stands after the pull and push.
            FactorySourcedDeliveryService.resumeFactoryCollectionAtSource(serverLevel, be);
            AutomatedDeliveryService.resumeReservedAtSource(serverLevel, pos);
            TrainShipmentMarker.tryConfirmAtDestination(serverLevel, be);
        }
    }

    /**
     * Moves at most one batch per call. Faces are tried in Direction.values() order, and within a
     * face the source slots are tried in order; the call stops at the first batch that is
     * accepted.
     */
    private void pullInputs(Level level) {
        for (Direction side : Direction.values()) {
            if (disabledFaces.contains(side) || !routingConfig.isInputEnabled(side)) continue;
            BlockPos pos = worldPosition.relative(side);
            // Asks the neighbour for its handler from the face that touches this block, hence the
            // opposite side.
            IItemHandler source = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, side.getOpposite());
            if (source == null) continue;
            for (int slot = 0; slot < source.getSlots(); slot++) {
                // Simulated first so nothing leaves the source until it is known how much fits
                // here.
                ItemStack extracted = source.extractItem(slot, TRANSFER_PER_BATCH, true);
                if (extracted.isEmpty() || !acceptsItem(BuiltInRegistries.ITEM.getKey(extracted.getItem()))) continue;
                ItemStack simRemaining = extracted.copy();
                // Dry-runs the insert across all internal slots. Example: 4 cobblestone offered,
                // room for 3, so simRemaining ends at 1 and movable is 3.
                for (int out = 0; out < inventory.getSlots() && !simRemaining.isEmpty(); out++) {
                    simRemaining = inventory.insertItem(out, simRemaining, true);
                }
                int movable = extracted.getCount() - simRemaining.getCount();
                if (movable <= 0) continue;
                // The real extract asks only for the amount that fits, and may still return less
                // than asked.
                ItemStack real = source.extractItem(slot, movable, false);
                if (real.isEmpty()) continue;
                ItemStack remaining = real;
                for (int out = 0; out < inventory.getSlots() && !remaining.isEmpty(); out++) {
                    remaining = inventory.insertItem(out, remaining, false);
                }
                // If the real insert took less than the dry run promised, the leftover goes back
                // into any source slot, and whatever still does not fit is dropped at the block's
                // centre so no items vanish.
                if (!remaining.isEmpty()) {
                    ItemStack refund = remaining;
                    for (int back = 0; back < source.getSlots() && !refund.isEmpty(); back++) {
                        refund = source.insertItem(back, refund, false);
                    }
                    if (!refund.isEmpty() && level instanceof ServerLevel serverLevel) {
                        Containers.dropItemStack(serverLevel, worldPosition.getX() + 0.5, worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5, refund);
                    }
                }
                // Counts what actually stayed inside, after any refund, for the status and
                // statistics.
                int accepted = real.getCount() - remaining.getCount();
                if (accepted > 0) {
                    ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(real.getItem());
                    recordAccepted("Pulled " + accepted + "x " + itemId + " from " + side.getName());
                    recordNetworkTransfer(level, itemId, NetworkStatsData.EventType.INPUT, accepted,
                            "Input from " + side.getName());
                    // Runs the destination check right away, as well as in serverTick, once new
                    // items have arrived.
                    if (level instanceof ServerLevel serverLevel) TrainShipmentMarker.tryConfirmAtDestination(serverLevel, this);
                    return;
                }
            }
        }
    }

    /**
     * Pushes one batch of up to four items from the first internal slot that any target slot
     * accepts. It inserts for real and then removes exactly the amount the target took.
     */
    private void pushOutput(Level level) {
        if (disabledFaces.contains(routingConfig.output())) return;
        BlockPos pos = worldPosition.relative(routingConfig.output());
        IItemHandler target = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, routingConfig.output().getOpposite());
        if (target == null) return;
        for (int slot = 0; slot < inventory.getSlots(); slot++) {
            ItemStack stack = inventory.getStackInSlot(slot);
            if (stack.isEmpty()) continue;
            // Stacks with a shipment marker never leave through the automatic push; they can only
            // be taken through the sided handler's checks.
            if (TrainShipmentMarker.transactionId(stack) != null) continue;
            for (int outSlot = 0; outSlot < target.getSlots(); outSlot++) {
                ItemStack remaining = target.insertItem(outSlot, stack.copyWithCount(Math.min(TRANSFER_PER_BATCH, stack.getCount())), false);
                int moved = Math.min(TRANSFER_PER_BATCH, stack.getCount()) - remaining.getCount();
                if (moved > 0) {
                    inventory.extractItem(slot, moved, false);
                    ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
                    recordAccepted("Output " + moved + "x " + itemId);
                    recordNetworkTransfer(level, itemId, NetworkStatsData.EventType.OUTPUT, moved,
                            "Output to " + routingConfig.output().getName());
                    return;
                }
            }
        }
    }

    public NetworkStatsData.Snapshot getNetworkStats(UUID requester) {
        // Returns null on the client, for requesters without access, and for unowned loggers;
        // callers must handle null.
        if (level == null || level.isClientSide || !(level instanceof ServerLevel serverLevel)
                || !hasAccess(requester) || ownerId == null) return null;
        return NetworkStatsData.get(serverLevel).snapshot(ownerId);
    }

    private void recordNetworkTransfer(Level level, ResourceLocation itemId,
            NetworkStatsData.EventType type, int amount, String summary) {
        // Unowned loggers and client-side calls record nothing.
        if (ownerId == null || !(level instanceof ServerLevel serverLevel)) return;
        // The stored owner party only counts while the owner is still in that party.
        UUID livePersonalTeam = ownerPartyTeamId == null || !ownerPartyTeamId.equals(FTBTeamsCompat.partyTeamId(ownerId).orElse(null))
                ? null : ownerPartyTeamId;
        // A party set by the factory binding takes priority; otherwise the owner's party is used
        // only while the owner is still in it, and otherwise the team is null.
        UUID teamId = factoryPartyTeamId != null ? factoryPartyTeamId : livePersonalTeam;
        NetworkStatsData.get(serverLevel).record(serverLevel, ownerId, factoryId, teamId,
                worldPosition, itemId, type, amount, summary);
    }

    public ItemStackHandler getInventory() { return inventory; }
    public Direction getOutputDirection() { return routingConfig.output(); }

    public boolean isInputEnabled(Direction side) {
        return side != null && !disabledFaces.contains(side) && routingConfig.isInputEnabled(side);
    }

    /**
     * Returns 2 for disabled, 1 for output, 0 for input. A disabled face reads 2 even if it is
     * also the configured output, and a face that is neither output nor input also reads 2.
     */
    public int getFaceMode(Direction side) { return side == null || disabledFaces.contains(side) ? 2 : side == routingConfig.output() ? 1 : routingConfig.isInputEnabled(side) ? 0 : 2; }

    public boolean setFaceMode(Direction side, int mode) {
        // Server-only; null sides and modes outside 0 to 2 are refused without changes.
        if (level == null || level.isClientSide || side == null || mode < 0 || mode > 2) return false;
        if (mode == 2) disabledFaces.add(side);
        else if (mode == 1) { disabledFaces.remove(side); routingConfig.setOutput(side); }
        else {
            boolean wasDisabled = disabledFaces.remove(side);
            // Turning the current output into an input needs another output first. The first
            // enabled face in Direction.values() order is chosen: with north as output and down
            // enabled, down becomes the new output.
            if (side == routingConfig.output()) {
                Direction fallback = null;
                for (Direction candidate : Direction.values()) {
                    if (candidate != side && !disabledFaces.contains(candidate)) { fallback = candidate; break; }
                }
                // When every other face is disabled, no output can be found, so this side keeps
                // its state and false is returned.
                if (fallback == null) { if (wasDisabled) disabledFaces.add(side); return false; }
                routingConfig.setOutput(fallback);
            }
            routingConfig.setInputEnabled(side, true);
        }
        setChanged();
        sync();
        return true;
    }

    public long getAcceptedDeliveries() { return acceptedDeliveries; }
    public long getRejectedDeliveries() { return rejectedDeliveries; }
    public String getLastStatus() { return lastStatus; }
    public ResourceLocation getFilterItemId() { return filterItemId; }
    public UUID getOwnerId() { return ownerId; }
    public UUID getOwnerPartyTeamId() { return ownerPartyTeamId; }
    public UUID getFactoryId() { return factoryId; }
    public UUID getFactoryPartyTeamId() { return factoryPartyTeamId; }
    public boolean isConfigured() { return ownerId != null; }

    public boolean bindFactory(UUID requester, UUID selectedFactory, UUID selectedFactoryOwner,
            UUID selectedFactoryPartyTeam) {
        // Refused on the client, for a missing factory or factory owner, and for requesters
        // without access to this logger.
        if (level == null || level.isClientSide || selectedFactory == null || selectedFactoryOwner == null
                || !hasAccess(requester)) return false;
        // The party path needs one party to match four things: the selected factory's party, the
        // logger's stored owner party, the requester's current party and the factory owner's
        // current party.
        boolean sameExplicitParty = selectedFactoryPartyTeam != null
                && selectedFactoryPartyTeam.equals(ownerPartyTeamId)
                && selectedFactoryPartyTeam.equals(FTBTeamsCompat.partyTeamId(requester).orElse(null))
                && selectedFactoryPartyTeam.equals(FTBTeamsCompat.partyTeamId(selectedFactoryOwner).orElse(null));
        // The personal path needs no party anywhere and the requester to own both the logger and
        // the factory.
        boolean samePersonal = selectedFactoryPartyTeam == null && selectedFactoryOwner.equals(requester)
                && ownerId != null && ownerId.equals(requester) && ownerPartyTeamId == null;
        if (!samePersonal && !sameExplicitParty) return false;
        factoryId = selectedFactory;
        factoryPartyTeamId = selectedFactoryPartyTeam;
        setChanged();
        sync();
        return true;
    }

    public boolean bindOwnerIfUnconfigured(UUID player) {
        // Only the first claim succeeds; after that the owner is fixed. The owner's party at claim
        // time is stored with it.
        if (level == null || level.isClientSide || player == null || ownerId != null) return false;
        ownerId = player;
        ownerPartyTeamId = FTBTeamsCompat.partyTeamId(player).orElse(null);
        setChanged();
        sync();
        return true;
    }

    /**
     * The owner always has access. Anyone else needs the stored party to still be both the owner's
     * current party and the player's current party, so access ends for members once the owner
     * leaves that party.
     */
    public boolean hasAccess(UUID player) {
        if (player == null || ownerId == null) return false;
        if (ownerId.equals(player)) return true;
        if (ownerPartyTeamId == null) return false;
        Optional<UUID> currentOwnerTeam = FTBTeamsCompat.partyTeamId(ownerId);
        if (currentOwnerTeam.isEmpty() || !ownerPartyTeamId.equals(currentOwnerTeam.get())) return false;
        Optional<UUID> team = FTBTeamsCompat.partyTeamId(player);
        return team.isPresent() && ownerPartyTeamId.equals(team.get());
    }

    public List<TerminalLoggerConnection> getDetectedConnections() {
        // Works out connections on each call and stores no result.
        return TerminalLoggerConnectionDetector.detect(this);
    }

    /** Non-mutating check whether an item may enter through the given side. */
    public boolean canInputFrom(Direction side, ResourceLocation itemId) {
        return side != null && !disabledFaces.contains(side) && routingConfig.isInputEnabled(side)
                && acceptsItem(itemId);
    }

    public boolean canOutputTo(Direction side) {
        return side != null && !disabledFaces.contains(side) && side == routingConfig.output();
    }

    /** Records a transfer performed outside this block entity's own tick. */
    public void recordTransfer(boolean accepted, ResourceLocation itemId, int count, String reason) {
        if (level != null && !level.isClientSide && count >= 1 && acceptsItem(itemId)) {
            String summary = (reason == null || reason.isBlank() ? "Transfer" : reason) + " " + count + "x " + itemId;
            if (accepted) recordAccepted(summary);
            else {
                recordRejected(summary);
                recordNetworkTransfer(level, itemId, NetworkStatsData.EventType.REJECTED, count,
                        reason == null || reason.isBlank() ? "Rejected transfer" : reason);
            }
        } else if (level != null && !level.isClientSide) {
            recordRejected("Rejected transfer: invalid item/filter/count");
            // Statistics need an item id and a positive count, so a call with a null id only
            // updates the counter and status.
            if (itemId != null && count > 0) {
                recordNetworkTransfer(level, itemId, NetworkStatsData.EventType.REJECTED, count,
                        "Rejected transfer: invalid item/filter/count");
            }
        }
    }

    public boolean setFilterItemId(ResourceLocation itemId) {
        // Blocks that do not support filtering refuse any filter change, including clearing it.
        if (level != null && level.getBlockState(worldPosition).getBlock() instanceof TerminalLoggerBlock block
                && !block.supportsFiltering()) return false;
        // A null id clears the filter; an id not in the item registry is refused.
        if (itemId != null && !BuiltInRegistries.ITEM.containsKey(itemId)) return false;
        // Setting the same value again reports success without a save or sync.
        if (Objects.equals(filterItemId, itemId)) return true;
        filterItemId = itemId;
        setChanged();
        sync();
        return true;
    }

    /**
     * Single gate for the filter, used by the inventory, the sided wrappers, pulls and external
     * transfer records. A null id is always refused.
     */
    public boolean acceptsItem(ResourceLocation itemId) {
        if (itemId == null) return false;
        if (level != null && level.getBlockState(worldPosition).getBlock() instanceof TerminalLoggerBlock block
                && !block.supportsFiltering()) return true;
        return filterItemId == null || filterItemId.equals(itemId);
    }

    public void setOutputDirection(Direction direction) {
        // Ignores null and the current output. It does not touch the disabled set or input flags.
        if (direction != null && direction != routingConfig.output()) {
            routingConfig.setOutput(direction);
            setChanged();
            sync();
        }
    }

    public boolean setInputEnabled(Direction side, boolean enabled) {
        // Refuses to turn input on for the current output face. Asking for the state already in
        // place returns true without a resync.
        if (side == null || (side == routingConfig.output() && enabled)) return false;
        boolean wasDisabled = enabled && disabledFaces.remove(side);
        if (routingConfig.isInputEnabled(side) == enabled && !wasDisabled) return true;
        routingConfig.setInputEnabled(side, enabled);
        setChanged();
        sync();
        return true;
    }

    /**
     * Every status update saves and resyncs, so a busy logger sends a block update for each
     * transfer.
     */
    public void recordAccepted(String message) {
        acceptedDeliveries++;
        lastStatus = safeStatus(message);
        setChanged();
        sync();
    }

    public void recordRejected(String message) {
        rejectedDeliveries++;
        lastStatus = safeStatus(message);
        setChanged();
        sync();
    }

    private static String safeStatus(String value) {
        if (value == null || value.isBlank()) return "No details";
        // Example: a 150-character message is stored as its first 120 characters.
        return value.length() > 120 ? value.substring(0, 120) : value;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // The output direction is written on its own as well as inside the routing config, so
        // loading can fall back to it when the config tag is missing.
        tag.putString("OutputDirection", routingConfig.output().getName());
        tag.put("RoutingConfig", routingConfig.save());
        CompoundTag disabled = new CompoundTag();
        // All six faces are written as true or false, so a load fully rebuilds the disabled set.
        for (Direction d : Direction.values()) disabled.putBoolean(d.getName(), disabledFaces.contains(d));
        tag.put("DisabledFaces", disabled);
        tag.putLong("AcceptedDeliveries", acceptedDeliveries);
        tag.putLong("RejectedDeliveries", rejectedDeliveries);
        tag.putString("LastStatus", lastStatus);
        tag.put("Inventory", inventory.serializeNBT(registries));
        if (filterItemId != null) tag.putString("FilterItem", filterItemId.toString());
        if (ownerId != null) tag.putString("OwnerId", ownerId.toString());
        if (ownerPartyTeamId != null) tag.putString("OwnerPartyTeamId", ownerPartyTeamId.toString());
        if (factoryId != null) tag.putString("FactoryId", factoryId.toString());
        if (factoryPartyTeamId != null) tag.putString("FactoryPartyTeamId", factoryPartyTeamId.toString());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        Direction d = Direction.byName(tag.getString("OutputDirection"));
        // Unknown or missing direction names fall back to north. This runs before the routing
        // config is loaded, which may replace it.
        routingConfig.setOutput(d == null ? Direction.NORTH : d);
        if (tag.contains("RoutingConfig", Tag.TAG_COMPOUND)) routingConfig.load(tag.getCompound("RoutingConfig"));
        // Cleared first so faces disabled before a reload do not carry over.
        disabledFaces.clear();
        if (tag.contains("DisabledFaces", Tag.TAG_COMPOUND)) {
            CompoundTag disabled = tag.getCompound("DisabledFaces");
            for (Direction side : Direction.values()) if (disabled.getBoolean(side.getName())) disabledFaces.add(side);
        }
        // Negative stored counters are clamped to zero.
        acceptedDeliveries = Math.max(0L, tag.getLong("AcceptedDeliveries"));
        rejectedDeliveries = Math.max(0L, tag.getLong("RejectedDeliveries"));
        lastStatus = safeStatus(tag.getString("LastStatus"));
        // Missing or malformed UUID strings load as null, so a broken owner entry leaves the
        // logger unconfigured.
        ownerId = parseUuid(tag, "OwnerId");
        ownerPartyTeamId = parseUuid(tag, "OwnerPartyTeamId");
        factoryId = parseUuid(tag, "FactoryId");
        factoryPartyTeamId = parseUuid(tag, "FactoryPartyTeamId");
        if (tag.contains("Inventory")) inventory.deserializeNBT(registries, tag.getCompound("Inventory"));
        // The filter is reset and kept only if its id parses and is still in the item registry;
        // otherwise the logger accepts everything.
        filterItemId = null;
        if (tag.contains("FilterItem")) {
            try {
                ResourceLocation filter = ResourceLocation.parse(tag.getString("FilterItem"));
                if (BuiltInRegistries.ITEM.containsKey(filter)) filterItemId = filter;
            } catch (RuntimeException ignored) {
                filterItemId = null;
            }
        }
    }

    private static UUID parseUuid(CompoundTag tag, String key) {
        if (!tag.contains(key)) return null;
        try {
            return UUID.fromString(tag.getString(key));
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients receive the full saved state, including inventory and ownership, both at chunk
        // load and on each block update.
        return saveWithoutMetadata(registries);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    /**
     * Server-only. Sends the block update that makes clients fetch getUpdatePacket, so the client
     * copy matches after every change.
     */
    private void sync() {
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }
}
