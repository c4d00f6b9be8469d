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
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

public final class TerminalLoggerBlockEntity extends BlockEntity {

    private static final int SLOT_COUNT = 18;
    private static final int TRANSFER_PER_TICK = 4;

    private boolean chunkTicketRegistered;
    private final TerminalLoggerConfig routingConfig = new TerminalLoggerConfig();

    private long acceptedDeliveries;
    private long rejectedDeliveries;
    private String lastStatus = "Idle";
    private ResourceLocation filterItemId;

    private UUID ownerId;
    private UUID ownerPartyTeamId;
    private UUID factoryId;
    private UUID factoryPartyTeamId;

    private final ItemStackHandler inventory = new ItemStackHandler(SLOT_COUNT) {
        @Override
        protected void onContentsChanged(int slot) {
            setChanged();
            sync();
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) { return acceptsItem(BuiltInRegistries.ITEM.getKey(stack.getItem())); }
    };

    private final EnumMap<Direction, IItemHandler> sidedHandlers = new EnumMap<>(Direction.class);

    public TerminalLoggerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.TERMINAL_LOGGER.get(), pos, state);
        routingConfig.setOutput(Direction.NORTH);
        for (Direction side : Direction.values()) sidedHandlers.put(side, new IItemHandler() {
            @Override public int getSlots() { return inventory.getSlots(); }
            @Override public ItemStack getStackInSlot(int slot) { return inventory.getStackInSlot(slot); }
            @Override public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
                if (!routingConfig.isInputEnabled(side) || stack.isEmpty() || !acceptsItem(BuiltInRegistries.ITEM.getKey(stack.getItem()))) return stack;
                return inventory.insertItem(slot, stack, simulate);
            }
            @Override public ItemStack extractItem(int slot, int amount, boolean simulate) {
                if (side != routingConfig.output()) return ItemStack.EMPTY;
                ItemStack existing = inventory.getStackInSlot(slot);
                UUID transactionId = TrainShipmentMarker.transactionId(existing);
                // Marked shipment stacks may only leave into a facing packager for a matching reserved frogport shipment
                if (transactionId != null) {
                    if (!(level instanceof ServerLevel sl)) return ItemStack.EMPTY;
                    ShipmentJournalData.Shipment shipment = ShipmentJournalData.get(sl).find(transactionId);
                    String source = worldPosition.getX() + "," + worldPosition.getY() + "," + worldPosition.getZ();
                    if (shipment == null || shipment.route() != DeliveryRoute.FROGPORT || shipment.stage() != ShipmentJournalData.Stage.RESERVED
                            || !shipment.sourceReference().startsWith(source + ">") || !TrainShipmentMarker.matches(existing, shipment)) return ItemStack.EMPTY;
                    BlockEntity be = level.getBlockEntity(worldPosition.relative(side));
                    if (!(be instanceof PackagerBlockEntity packager) || packager.getBlockState().getValue(PackagerBlock.FACING) != side || packager.targetInventory == null || packager.targetInventory.getInventory() == null) return ItemStack.EMPTY;
                }
                return inventory.extractItem(slot, amount, simulate);
            }
            @Override public int getSlotLimit(int slot) { return inventory.getSlotLimit(slot); }
            @Override public boolean isItemValid(int slot, ItemStack stack) { return routingConfig.isInputEnabled(side) && inventory.isItemValid(slot, stack); }
        });
    }

    public IItemHandler getSidedItemHandler(Direction side) { return side == null ? null : sidedHandlers.get(side); }

    @Override public void onLoad() { super.onLoad(); updateChunkLoading(true); }
    @Override public void setRemoved() { updateChunkLoading(false); super.setRemoved(); }

    private void updateChunkLoading(boolean forced) {
        if (level instanceof ServerLevel serverLevel) {
            if (forced == chunkTicketRegistered) return;
            ChunkPos chunkPos = new ChunkPos(worldPosition);
            if (!forced) {
                // Keep the chunk forced while another logger in it is still present
                LevelChunk chunk = serverLevel.getChunkSource().getChunkNow(chunkPos.x, chunkPos.z);
                if (chunk != null && chunk.getBlockEntities().values().stream().anyMatch(be -> be != this && be instanceof TerminalLoggerBlockEntity logger && !logger.isRemoved())) {
                    chunkTicketRegistered = false;
                    return;
                }
            }
            serverLevel.setChunkForced(chunkPos.x, chunkPos.z, forced);
            chunkTicketRegistered = forced;
        }
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, TerminalLoggerBlockEntity logger) {
        if (level.isClientSide || level.getGameTime() % TRANSFER_PER_TICK != 0) return;
        logger.pullInputs(level);
        logger.pushOutput(level);
        if (level instanceof ServerLevel sl) {
            FactorySourcedDeliveryService.resumeFactoryCollectionAtSource(sl, logger);
            AutomatedDeliveryService.resumeReservedAtSource(sl, pos);
            TrainShipmentMarker.tryConfirmAtDestination(sl, logger);
        }
    }

    private void pullInputs(Level level) {
        for (Direction side : Direction.values()) {
            if (!routingConfig.isInputEnabled(side)) continue;
            BlockPos sourcePos = worldPosition.relative(side);
            IItemHandler source = level.getCapability(Capabilities.ItemHandler.BLOCK, sourcePos, side.getOpposite());
            if (source == null) continue;

            for (int sourceSlot = 0; sourceSlot < source.getSlots(); sourceSlot++) {
                ItemStack offered = source.extractItem(sourceSlot, TRANSFER_PER_TICK, true);
                if (offered.isEmpty()) continue;

                ResourceLocation offeredId = BuiltInRegistries.ITEM.getKey(offered.getItem());
                if (!acceptsItem(offeredId)) continue;

                ItemStack simulatedRemainder = offered.copy();
                for (int targetSlot = 0; targetSlot < inventory.getSlots() && !simulatedRemainder.isEmpty(); targetSlot++)
                    simulatedRemainder = inventory.insertItem(targetSlot, simulatedRemainder, true);

                int wanted = offered.getCount() - simulatedRemainder.getCount();
                if (wanted <= 0) continue;

                ItemStack extracted = source.extractItem(sourceSlot, wanted, false);
                if (extracted.isEmpty()) continue;

                ItemStack remainder = extracted;
                for (int targetSlot = 0; targetSlot < inventory.getSlots() && !remainder.isEmpty(); targetSlot++) {
                    remainder = inventory.insertItem(targetSlot, remainder, false);
                }

                if (!remainder.isEmpty()) {
                    ItemStack toReturn = remainder;
                    for (int sourceReturnSlot = 0; sourceReturnSlot < source.getSlots() && !toReturn.isEmpty(); sourceReturnSlot++) {
                        toReturn = source.insertItem(sourceReturnSlot, toReturn, false);
                    }
                    if (!toReturn.isEmpty() && level instanceof ServerLevel serverLevel) {
                        Containers.dropItemStack(serverLevel, worldPosition.getX() + 0.5, worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5, toReturn);
                    }
                }

                int accepted = extracted.getCount() - remainder.getCount();
                if (accepted > 0) {
                    ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(extracted.getItem());
                    recordAccepted("Pulled " + accepted + "x " + itemId + " from " + side.getName());
                    recordNetworkTransfer(level, itemId, NetworkStatsData.EventType.INPUT, accepted, "Input from " + side.getName());
                    if (level instanceof ServerLevel serverLevel) TrainShipmentMarker.tryConfirmAtDestination(serverLevel, this);
                    return;
                }
            }
        }
    }

    private void pushOutput(Level level) {
        BlockPos targetPos = worldPosition.relative(routingConfig.output());
        IItemHandler target = level.getCapability(Capabilities.ItemHandler.BLOCK, targetPos, routingConfig.output().getOpposite());
        if (target == null) return;
        for (int slot = 0; slot < inventory.getSlots(); slot++) {
            ItemStack stored = inventory.getStackInSlot(slot);
            if (stored.isEmpty() || TrainShipmentMarker.transactionId(stored) != null) continue;
            for (int targetSlot = 0; targetSlot < target.getSlots(); targetSlot++) {
                ItemStack remainder = target.insertItem(targetSlot, stored.copyWithCount(Math.min(TRANSFER_PER_TICK, stored.getCount())), false);
                int moved = Math.min(TRANSFER_PER_TICK, stored.getCount()) - remainder.getCount();
                if (moved > 0) {
                    inventory.extractItem(slot, moved, false);
                    ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stored.getItem());
                    recordAccepted("Output " + moved + "x " + itemId);
                    recordNetworkTransfer(level, itemId, NetworkStatsData.EventType.OUTPUT, moved, "Output to " + routingConfig.output().getName());
                    return;
                }
            }
        }
    }

    public NetworkStatsData.Snapshot getNetworkStats(UUID requesterId) {
        if (level == null || level.isClientSide || !(level instanceof ServerLevel serverLevel)) return null;
        return hasAccess(requesterId) && ownerId != null ? NetworkStatsData.get(serverLevel).snapshot(ownerId) : null;
    }

    private void recordNetworkTransfer(Level level, ResourceLocation itemId,
                                       NetworkStatsData.EventType eventType, int itemCount, String detail) {
        if (ownerId == null || !(level instanceof ServerLevel serverLevel)) return;
        UUID currentOwnerTeam = ownerPartyTeamId != null
                && ownerPartyTeamId.equals(FTBTeamsCompat.partyTeamId(ownerId).orElse(null))
                ? ownerPartyTeamId : null;
        UUID statsTeamId = factoryPartyTeamId != null ? factoryPartyTeamId : currentOwnerTeam;
        NetworkStatsData.get(serverLevel).record(serverLevel, ownerId, factoryId, statsTeamId,
                worldPosition, itemId, eventType, itemCount, detail);
    }

    public ItemStackHandler getInventory() { return inventory; }
    public Direction getOutputDirection() { return routingConfig.output(); }
    public boolean isInputEnabled(Direction side) { return routingConfig.isInputEnabled(side); }
    public long getAcceptedDeliveries() { return acceptedDeliveries; }
    public long getRejectedDeliveries() { return rejectedDeliveries; }
    public String getLastStatus() { return lastStatus; }
    public ResourceLocation getFilterItemId() { return filterItemId; }
    public UUID getOwnerId() { return ownerId; }
    public UUID getOwnerPartyTeamId() { return ownerPartyTeamId; }
    public UUID getFactoryId() { return factoryId; }
    public UUID getFactoryPartyTeamId() { return factoryPartyTeamId; }
    public boolean isConfigured() { return ownerId != null; }

    public boolean bindFactory(UUID playerId, UUID selectedFactoryId, UUID selectedFactoryOwnerId,
                               UUID selectedFactoryPartyTeamId) {
        if (level == null || level.isClientSide || selectedFactoryId == null
                || selectedFactoryOwnerId == null || !hasAccess(playerId)) return false;
        boolean personalFactoryOwner = selectedFactoryPartyTeamId == null
                && selectedFactoryOwnerId.equals(playerId)
                && ownerId != null
                && ownerId.equals(playerId)
                && ownerPartyTeamId == null;
        boolean sameLiveParty = selectedFactoryPartyTeamId != null
                && selectedFactoryPartyTeamId.equals(ownerPartyTeamId)
                && selectedFactoryPartyTeamId.equals(FTBTeamsCompat.partyTeamId(playerId).orElse(null))
                && selectedFactoryPartyTeamId.equals(FTBTeamsCompat.partyTeamId(selectedFactoryOwnerId).orElse(null));
        if (!personalFactoryOwner && !sameLiveParty) return false;
        factoryId = selectedFactoryId;
        factoryPartyTeamId = selectedFactoryPartyTeamId;
        setChanged(); sync();
        return true;
    }

    public boolean bindOwnerIfUnconfigured(UUID playerId) {
        if (level == null || level.isClientSide || playerId == null || ownerId != null) return false;
        ownerId = playerId;
        ownerPartyTeamId = FTBTeamsCompat.partyTeamId(playerId).orElse(null);
        setChanged(); sync();
        return true;
    }

    public boolean hasAccess(UUID playerId) {
        if (playerId == null || ownerId == null) return false;
        if (ownerId.equals(playerId)) return true;
        if (ownerPartyTeamId == null) return false;
        Optional<UUID> currentOwnerTeam = FTBTeamsCompat.partyTeamId(ownerId);
        if (currentOwnerTeam.isEmpty() || !ownerPartyTeamId.equals(currentOwnerTeam.get())) return false;
        Optional<UUID> currentTeam = FTBTeamsCompat.partyTeamId(playerId);
        return currentTeam.isPresent() && ownerPartyTeamId.equals(currentTeam.get());
    }

    public List<TerminalLoggerConnection> getDetectedConnections() {
        return TerminalLoggerConnectionDetector.detect(this);
    }

    public boolean canInputFrom(Direction side, ResourceLocation itemId) { return side != null && routingConfig.isInputEnabled(side) && acceptsItem(itemId); }
    public boolean canOutputTo(Direction side) { return side != null && side == routingConfig.output(); }

    public void recordTransfer(boolean accepted, ResourceLocation itemId, int count, String reason) {
        if (level == null || level.isClientSide || count < 1 || !acceptsItem(itemId)) {
            if (level == null || level.isClientSide) return;
            recordRejected("Rejected transfer: invalid item/filter/count");
            if (itemId != null && count > 0) recordNetworkTransfer(level, itemId, NetworkStatsData.EventType.REJECTED, count, "Rejected transfer: invalid item/filter/count");
            return;
        }
        String detail = (reason == null || reason.isBlank() ? "Transfer" : reason) + " " + count + "x " + itemId;
        if (accepted) recordAccepted(detail); else {
            recordRejected(detail);
            recordNetworkTransfer(level, itemId, NetworkStatsData.EventType.REJECTED, count, reason == null || reason.isBlank() ? "Rejected transfer" : reason);
        }
    }

    public boolean setFilterItemId(ResourceLocation itemId) {
        if (level != null && level.getBlockState(worldPosition).getBlock() instanceof TerminalLoggerBlock block && !block.supportsFiltering()) return false;
        if (itemId != null && !BuiltInRegistries.ITEM.containsKey(itemId)) return false;
        if (Objects.equals(filterItemId, itemId)) return true;
        filterItemId = itemId;
        setChanged(); sync();
        return true;
    }

    public boolean acceptsItem(ResourceLocation itemId) {
        if (itemId == null) return false;
        if (level != null && level.getBlockState(worldPosition).getBlock() instanceof TerminalLoggerBlock block && !block.supportsFiltering()) return true;
        return filterItemId == null || filterItemId.equals(itemId);
    }

    public void setOutputDirection(Direction direction) {
        if (direction == null || direction == routingConfig.output()) return;
        routingConfig.setOutput(direction);
        setChanged(); sync();
    }

    public boolean setInputEnabled(Direction side, boolean enabled) {
        if (side == null || (side == routingConfig.output() && enabled)) return false;
        if (routingConfig.isInputEnabled(side) == enabled) return true;
        routingConfig.setInputEnabled(side, enabled);
        setChanged(); sync();
        return true;
    }

    public void recordAccepted(String status) { acceptedDeliveries++; lastStatus = safeStatus(status); setChanged(); sync(); }
    public void recordRejected(String status) { rejectedDeliveries++; lastStatus = safeStatus(status); setChanged(); sync(); }
    private static String safeStatus(String status) { if (status == null || status.isBlank()) return "No details"; return status.length() > 120 ? status.substring(0, 120) : status; }

    @Override protected void saveAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.saveAdditional(tag, provider); tag.putString("OutputDirection", routingConfig.output().getName()); tag.put("RoutingConfig", routingConfig.save()); tag.putLong("AcceptedDeliveries", acceptedDeliveries); tag.putLong("RejectedDeliveries", rejectedDeliveries); tag.putString("LastStatus", lastStatus); tag.put("Inventory", inventory.serializeNBT(provider)); if (filterItemId != null) tag.putString("FilterItem", filterItemId.toString());
        if (ownerId != null) tag.putString("OwnerId", ownerId.toString());
        if (ownerPartyTeamId != null) tag.putString("OwnerPartyTeamId", ownerPartyTeamId.toString());
        if (factoryId != null) tag.putString("FactoryId", factoryId.toString());
        if (factoryPartyTeamId != null) tag.putString("FactoryPartyTeamId", factoryPartyTeamId.toString());
    }

    @Override protected void loadAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.loadAdditional(tag, provider); Direction loaded = Direction.byName(tag.getString("OutputDirection")); routingConfig.setOutput(loaded == null ? Direction.NORTH : loaded); if (tag.contains("RoutingConfig", Tag.TAG_COMPOUND)) routingConfig.load(tag.getCompound("RoutingConfig")); acceptedDeliveries = Math.max(0L, tag.getLong("AcceptedDeliveries")); rejectedDeliveries = Math.max(0L, tag.getLong("RejectedDeliveries")); lastStatus = safeStatus(tag.getString("LastStatus"));
        ownerId = parseUuid(tag, "OwnerId"); ownerPartyTeamId = parseUuid(tag, "OwnerPartyTeamId");
        factoryId = parseUuid(tag, "FactoryId"); factoryPartyTeamId = parseUuid(tag, "FactoryPartyTeamId");
        if (tag.contains("Inventory")) inventory.deserializeNBT(provider, tag.getCompound("Inventory")); filterItemId = null; if (tag.contains("FilterItem")) { try { ResourceLocation parsed = ResourceLocation.parse(tag.getString("FilterItem")); if (BuiltInRegistries.ITEM.containsKey(parsed)) filterItemId = parsed; } catch (RuntimeException ignored) { filterItemId = null; } }
    }

    private static UUID parseUuid(CompoundTag tag, String key) { if (!tag.contains(key)) return null; try { return UUID.fromString(tag.getString(key)); } catch (IllegalArgumentException ignored) { return null; } }

    @Override public CompoundTag getUpdateTag(HolderLookup.Provider provider) { return saveWithoutMetadata(provider); }
    @Override public ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }
    private void sync() { if (level != null && !level.isClientSide) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3); }
}
