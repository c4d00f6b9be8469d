/*
 * Holds a statistics display that a player claims, then either binds to one factory through a
 * FactoryIdentityProvider or switches to team-global mode, and that reads snapshots from the
 * level's NetworkStatsData on the server. Access belongs to the owner, or to members of the party
 * team stored at claim time while the owner still reports that same team. A display must be
 * claimed first, since every mode or bind call goes through hasAccess, which fails while ownerId
 * is null. Each successful change marks the entity dirty and sends a block update, and the whole
 * saved tag is sent to clients.
 */
package com.torvafen.icreateordernetworking.blocks;

import com.torvafen.icreateordernetworking.compat.FTBTeamsCompat;
import com.torvafen.icreateordernetworking.logistics.FactoryIdentityProvider;
import com.torvafen.icreateordernetworking.logistics.NetworkStatsData;
import com.torvafen.icreateordernetworking.registry.ModBlockEntities;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Bindable display for per-factory or team-global network statistics. */
public final class NetworkStatisticsBlockEntity extends BlockEntity {
	/**
	 * FACTORY reads stats keyed by the bound factoryId, while TEAM_GLOBAL reads stats keyed by the
	 * owner's stored party team.
	 */
	public enum Mode {
		FACTORY,
		TEAM_GLOBAL
	}

	/**
	 * Null means unclaimed, and isConfigured and hasAccess both depend on that.
	 */
	private UUID ownerId;
	/**
	 * Captured once in claimIfUnconfigured and never refreshed, so later checks compare the
	 * owner's current team against this stored value.
	 */
	private UUID ownerPartyTeamId;
	/**
	 * These three binding fields are written together by bindFactory; a null factoryPartyTeamId
	 * marks a factory private to factoryOwnerId.
	 */
	private UUID factoryId;
	private UUID factoryOwnerId;
	private UUID factoryPartyTeamId;
	private Mode mode = Mode.FACTORY;

	public NetworkStatisticsBlockEntity(BlockPos position, BlockState state) {
		super(ModBlockEntities.NETWORK_STATISTICS.get(), position, state);
	}

	/**
	 * Server-only and first-claimer-wins: once ownerId is set, a second player's call returns
	 * false and changes nothing.
	 */
	public boolean claimIfUnconfigured(UUID playerId) {
		if (level == null || level.isClientSide || playerId == null || ownerId != null) return false;
		ownerId = playerId;
		ownerPartyTeamId = FTBTeamsCompat.partyTeamId(playerId).orElse(null);
		setChanged();
		sync();
		return true;
	}

	/**
	 * Example: owner A and player B were both in team T when A claimed; B has access while A and B
	 * both report T, but if A leaves T then B loses access and A keeps it.
	 */
	public boolean hasAccess(UUID accessor) {
		if (accessor == null || ownerId == null) return false;
		if (ownerId.equals(accessor)) return true;
		if (ownerPartyTeamId == null) return false;

		Optional<UUID> ownerTeam = FTBTeamsCompat.partyTeamId(ownerId);
		Optional<UUID> accessorTeam = FTBTeamsCompat.partyTeamId(accessor);
		return ownerTeam.filter(ownerPartyTeamId::equals).isPresent()
				&& accessorTeam.filter(ownerPartyTeamId::equals).isPresent();
	}

	/**
	 * A display claimed by an owner with no party can never become team-global, because
	 * ownerPartyTeamId stays null after the claim.
	 */
	public boolean setTeamGlobal(UUID accessor) {
		if (level == null || level.isClientSide || !hasAccess(accessor) || ownerPartyTeamId == null
				|| !ownerPartyTeamId.equals(FTBTeamsCompat.partyTeamId(ownerId).orElse(null))) return false;

		mode = Mode.TEAM_GLOBAL;
		setChanged();
		sync();
		return true;
	}

	public boolean setFactoryMode(UUID accessor) {
		if (level == null || level.isClientSide || !hasAccess(accessor)) return false;

		mode = Mode.FACTORY;
		setChanged();
		sync();
		return true;
	}

	/**
	 * A private factory (null team) can be bound only by its own owner, while a team factory needs
	 * the accessor and the factory owner both currently in that team. A successful bind also
	 * resets the mode to FACTORY.
	 */
	public boolean bindFactory(UUID accessor, UUID boundFactoryId, UUID targetOwnerId, UUID boundFactoryTeamId) {
		if (level == null || level.isClientSide || boundFactoryId == null || targetOwnerId == null || !hasAccess(accessor)) return false;
		boolean sameFactoryOwner = boundFactoryTeamId == null && targetOwnerId.equals(accessor);
		boolean sameFactoryTeam = boundFactoryTeamId != null
				&& boundFactoryTeamId.equals(FTBTeamsCompat.partyTeamId(accessor).orElse(null))
				&& boundFactoryTeamId.equals(FTBTeamsCompat.partyTeamId(targetOwnerId).orElse(null));
		if (!sameFactoryOwner && !sameFactoryTeam) return false;

		factoryId = boundFactoryId;
		factoryOwnerId = targetOwnerId;
		factoryPartyTeamId = boundFactoryTeamId;
		mode = Mode.FACTORY;
		setChanged();
		sync();
		return true;
	}

	/**
	 * The target's own canAccessFactory is checked first, and bindFactory then applies this
	 * display's ownership rules on top.
	 */
	public boolean bindFactoryFrom(UUID accessor, FactoryIdentityProvider target) {
		if (target == null || !target.canAccessFactory(accessor)) return false;

		return bindFactory(accessor, target.getFactoryId(), target.getFactoryOwnerId(), target.getFactoryPartyTeamId());
	}

	/**
	 * Returns null on the client, for a player without access, or when the stored binding no
	 * longer passes its current team checks.
	 */
	public NetworkStatsData.Snapshot getStats(UUID accessor) {
		if (level == null || level.isClientSide || !(level instanceof ServerLevel serverLevel) || !hasAccess(accessor)) return null;

		NetworkStatsData data = NetworkStatsData.get(serverLevel);
		if (mode == Mode.TEAM_GLOBAL) {
			UUID accessorTeam = FTBTeamsCompat.partyTeamId(accessor).orElse(null);
			// The viewer's current team must equal the stored owner team, and canViewTeamGlobal
			// also requires the owner to still be in it.
			if (accessorTeam == null || !canViewTeamGlobal(accessor) || !accessorTeam.equals(ownerPartyTeamId)) return null;

			return data.snapshotTeam(accessorTeam);
		}

		if (factoryId == null || factoryOwnerId == null) return null;
		// For a team factory, both the viewer and the factory owner must currently be in its team;
		// a private factory is shown only to factoryOwnerId, so the owner's teammates get null
		// here.
		if (factoryPartyTeamId != null) {
			UUID accessorTeam = FTBTeamsCompat.partyTeamId(accessor).orElse(null);
			if (!factoryPartyTeamId.equals(accessorTeam)
					|| !factoryPartyTeamId.equals(FTBTeamsCompat.partyTeamId(factoryOwnerId).orElse(null))) return null;
		} else if (!factoryOwnerId.equals(accessor)) return null;

		return data.snapshotFactory(factoryId);
	}

	public boolean isConfigured() {
		return ownerId != null;
	}

	public UUID getFactoryId() {
		return factoryId;
	}

	public UUID getFactoryOwnerId() {
		return factoryOwnerId;
	}

	public UUID getFactoryPartyTeamId() {
		return factoryPartyTeamId;
	}

	public Mode getMode() {
		return mode;
	}

	public UUID getOwnerId() {
		return ownerId;
	}

	public UUID getOwnerPartyTeamId() {
		return ownerPartyTeamId;
	}

	public boolean canViewTeamGlobal(UUID accessor) {
		return hasAccess(accessor)
				&& ownerPartyTeamId != null
				&& ownerPartyTeamId.equals(FTBTeamsCompat.partyTeamId(ownerId).orElse(null));
	}

	/**
	 * Runs the same binding checks as getStats without any viewer, so the result depends only on
	 * the stored ids and on the current teams of the owner and factory owner.
	 */
	public NetworkStatsData.Snapshot getDisplaySnapshot() {
		if (level == null || level.isClientSide || !(level instanceof ServerLevel serverLevel)) return null;

		NetworkStatsData data = NetworkStatsData.get(serverLevel);
		if (mode == Mode.TEAM_GLOBAL) {
			if (ownerPartyTeamId == null || !ownerPartyTeamId.equals(FTBTeamsCompat.partyTeamId(ownerId).orElse(null))) return null;

			return data.snapshotTeam(ownerPartyTeamId);
		}

		if (factoryId == null || factoryOwnerId == null) return null;
		if (factoryPartyTeamId != null && !factoryPartyTeamId.equals(FTBTeamsCompat.partyTeamId(factoryOwnerId).orElse(null))) return null;

		return data.snapshotFactory(factoryId);
	}

	@Override
	protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.saveAdditional(tag, registries);
		// Null fields are left out of the tag, and getUuid reads an absent key back as null.
		putUuid(tag, "OwnerId", ownerId);
		putUuid(tag, "OwnerPartyTeamId", ownerPartyTeamId);
		putUuid(tag, "FactoryId", factoryId);
		putUuid(tag, "FactoryOwnerId", factoryOwnerId);
		putUuid(tag, "FactoryPartyTeamId", factoryPartyTeamId);
		tag.putString("Mode", mode.name());
	}

	@Override
	protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.loadAdditional(tag, registries);
		ownerId = getUuid(tag, "OwnerId");
		ownerPartyTeamId = getUuid(tag, "OwnerPartyTeamId");
		factoryId = getUuid(tag, "FactoryId");
		factoryOwnerId = getUuid(tag, "FactoryOwnerId");
		factoryPartyTeamId = getUuid(tag, "FactoryPartyTeamId");
		// A stored name that is not a Mode constant falls back to FACTORY instead of failing the
		// load.
		try {
			mode = Mode.valueOf(tag.getString("Mode"));
		} catch (IllegalArgumentException ignored) {
			mode = Mode.FACTORY;
		}
		// TEAM_GLOBAL with no stored team could never pass setTeamGlobal's checks, so it is reset
		// to FACTORY.
		if (mode == Mode.TEAM_GLOBAL && ownerPartyTeamId == null) mode = Mode.FACTORY;
	}

	private static void putUuid(CompoundTag tag, String key, UUID value) {
		if (value != null) tag.putUUID(key, value);
	}

	private static UUID getUuid(CompoundTag tag, String key) {
		return tag.hasUUID(key) ? tag.getUUID(key) : null;
	}

	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		// Sends the full saved state, so clients receive owner, binding and mode.
		return saveWithoutMetadata(registries);
	}

	@Override
	public ClientboundBlockEntityDataPacket getUpdatePacket() {
		return ClientboundBlockEntityDataPacket.create(this);
	}

	/**
	 * Passing the same state as both old and new makes the server send this entity's update
	 * packet, whereas setChanged only marks it for saving.
	 */
	private void sync() {
		if (level != null && !level.isClientSide) {
			level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
		}
	}
}
