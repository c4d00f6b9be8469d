/*
 * Keeps an order terminal that gets a random factory id when created, is claimed by the first
 * player who uses it, and exposes that id, owner and party team through FactoryIdentityProvider.
 * Players who may use the factory are checked with the same owner-or-current-team rule the
 * statistics display uses. The ids are saved as strings and sent whole to clients.
 */
package com.torvafen.icreateordernetworking.blocks;

import com.torvafen.icreateordernetworking.compat.FTBTeamsCompat;
import com.torvafen.icreateordernetworking.logistics.FactoryIdentityProvider;
import com.torvafen.icreateordernetworking.registry.ModBlockEntities;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Terminal owned by one player, optionally shared with their current FTB party. */
public final class OrderTerminalBlockEntity extends BlockEntity implements FactoryIdentityProvider {
	/**
	 * A new id is drawn on construction, but loadAdditional replaces it with any valid saved
	 * FactoryId, so a saved terminal keeps its identity across reloads.
	 */
	private UUID factoryId = UUID.randomUUID();
	private UUID ownerId;
	private UUID ownerPartyTeamId;

	public OrderTerminalBlockEntity(BlockPos position, BlockState state) {
		super(ModBlockEntities.ORDER_TERMINAL.get(), position, state);
	}

	/**
	 * The party team is captured once here and is never updated afterwards.
	 */
	public boolean claimIfUnconfigured(UUID playerId) {
		if (level == null || level.isClientSide || playerId == null || ownerId != null) return false;
		ownerId = playerId;
		ownerPartyTeamId = FTBTeamsCompat.partyTeamId(playerId).orElse(null);
		setChanged();
		sync();
		return true;
	}

	@Override public UUID getFactoryId() { return factoryId; }

	/**
	 * The claiming player doubles as the factory owner, so bindFactory sees the terminal's owner
	 * as targetOwnerId.
	 */
	@Override public UUID getFactoryOwnerId() { return ownerId; }

	@Override public UUID getFactoryPartyTeamId() { return ownerPartyTeamId; }

	public boolean isConfigured() { return ownerId != null; }

	/**
	 * Example: owner A claimed while in team T; player B in T passes only while A still reports T,
	 * and a player in some other team or in none is refused.
	 */
	@Override
	public boolean canAccessFactory(UUID playerId) {
		if (playerId == null || ownerId == null) return false;
		if (ownerId.equals(playerId)) return true;
		if (ownerPartyTeamId == null) return false;

		Optional<UUID> currentOwnerTeam = FTBTeamsCompat.partyTeamId(ownerId);
		if (currentOwnerTeam.isEmpty() || !ownerPartyTeamId.equals(currentOwnerTeam.get())) return false;
		return ownerPartyTeamId.equals(FTBTeamsCompat.partyTeamId(playerId).orElse(null));
	}

	@Override
	protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.saveAdditional(tag, registries);
		// The ids are written as strings instead of with putUUID, so parseUuid must read them back
		// with getString.
		tag.putString("FactoryId", factoryId.toString());
		if (ownerId != null) tag.putString("OwnerId", ownerId.toString());
		if (ownerPartyTeamId != null) tag.putString("OwnerPartyTeamId", ownerPartyTeamId.toString());
	}

	@Override
	protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.loadAdditional(tag, registries);
		factoryId = parseUuid(tag, "FactoryId", factoryId);
		ownerId = parseUuid(tag, "OwnerId", null);
		ownerPartyTeamId = parseUuid(tag, "OwnerPartyTeamId", null);
	}

	/**
	 * A missing key or a malformed string both return the fallback, so a bad tag leaves a fresh
	 * random factory id and an unclaimed owner.
	 */
	private static UUID parseUuid(CompoundTag tag, String key, UUID fallback) {
		if (!tag.contains(key)) return fallback;

		try { return UUID.fromString(tag.getString(key)); } catch (IllegalArgumentException ignored) { return fallback; }
	}

	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		return saveWithoutMetadata(registries);
	}

	@Override
	public ClientboundBlockEntityDataPacket getUpdatePacket() {
		return ClientboundBlockEntityDataPacket.create(this);
	}

	private void sync() {
		// Sends the block update to clients; setChanged alone would only mark the entity for
		// saving.
		if (level != null && !level.isClientSide) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
	}
}
