/*
 * Stores which order-terminal factory each Create stock link belongs to, as world saved data
 * shared by every dimension. bind records the link's current Create network with the terminal's
 * factory, owner and optional party team. authorizedBinding returns a record only while that
 * network is still present at the position and the actor passes the owner or team check.
 * FactorySourcingPlan relies on these records, together with belongsToSameFactory, to decide which
 * stock sources an actor may draw from. Every entry point must run on the server thread, and the
 * target position must be loaded and have a network.
 */
package com.torvafen.icreateordernetworking.logistics;

import com.torvafen.icreateordernetworking.blocks.OrderTerminalBlockEntity;
import com.torvafen.icreateordernetworking.compat.CreateStockLinkCompat;
import com.torvafen.icreateordernetworking.compat.FTBTeamsCompat;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/// Persistent bindings from Create stock links to order-terminal factories, keyed by
/// dimension and position.
///
/// A binding records the link's Create network and is only returned while that network
/// is unchanged and the actor is the owner or shares the bound party team with the owner.
public final class StockLinkBindingData extends SavedData {
	/**
	 * This is the key for this data in the overworld's data storage.
	 */
	private static final String DATA_NAME = "icreate_order_networking_stock_link_bindings";

	/// A persistent factory identity attached to a monitored Create network.
	public record Binding(String dimension, long packedPosition, UUID createNetworkId, UUID factoryId,
			UUID factoryOwnerId, UUID factoryTeamId) {}

	/**
	 * Bindings are keyed by the dimension id string and BlockPos.asLong, so equal positions in
	 * different dimensions stay separate.
	 */
	private record Key(String dimension, long packedPosition) {}

	/// Two bindings belong to the same factory when they share the factory id, owner,
	/// party team and Create network.
	static boolean belongsToSameFactory(Binding expected, Binding candidate) {
		// Objects.equals makes two team-less bindings match on the team field. A team binding
		// never matches a team-less one.
		return expected != null && candidate != null
				&& expected.factoryId().equals(candidate.factoryId())
				&& expected.factoryOwnerId().equals(candidate.factoryOwnerId())
				&& Objects.equals(expected.factoryTeamId(), candidate.factoryTeamId())
				&& expected.createNetworkId().equals(candidate.createNetworkId());
	}
	/**
	 * LinkedHashMap keeps insertion order, so save writes rows in the order they were bound.
	 */
	private final Map<Key, Binding> bindings = new LinkedHashMap<>();

	public static StockLinkBindingData get(ServerLevel level) {
		// The data is always stored in the overworld, so every dimension shares one instance. That
		// is why keys carry the dimension.
		return level.getServer().overworld().getDataStorage().computeIfAbsent(new Factory<>(
				StockLinkBindingData::new, StockLinkBindingData::load), DATA_NAME);
	}

	/// Binds the monitored network to the terminal factory after server-side authorization.
	public boolean bind(ServerLevel level, BlockPos stockLinkPos, UUID actorId,
			OrderTerminalBlockEntity terminal) {
		// The terminal must be configured and the actor must have access to it before any binding
		// is recorded.
		if (!validContext(level, stockLinkPos, actorId) || terminal == null
				|| !terminal.canAccessFactory(actorId) || !terminal.isConfigured())
			return false;
		// The network id is captured now. If it later differs, authorizedBinding returns null
		// instead of using a stale binding.
		UUID createNetworkId = CreateStockLinkCompat.networkIdAt(level, stockLinkPos);
		UUID factoryId = terminal.getFactoryId();
		UUID factoryOwnerId = terminal.getFactoryOwnerId();
		UUID partyTeamId = terminal.getFactoryPartyTeamId();
		if (createNetworkId == null || factoryId == null || factoryOwnerId == null) return false;
		// Without a party team only the owner may bind; with one, both the actor
		// and the factory owner must currently be in that team.
		if (partyTeamId == null) {
			if (!factoryOwnerId.equals(actorId)) return false;
		} else if (!partyTeamId.equals(FTBTeamsCompat.partyTeamId(actorId).orElse(null))
				|| !partyTeamId.equals(FTBTeamsCompat.partyTeamId(factoryOwnerId).orElse(null))) return false;
		Key key = key(level, stockLinkPos);
		// put replaces any existing binding at the same link, so rebinding moves the link to the
		// new terminal's factory; a link still bound to another factory on its current network
		// moves only for an actor that binding authorizes.
		Binding existing = bindings.get(key);
		if (existing != null && !existing.factoryId().equals(factoryId)
				&& existing.createNetworkId().equals(createNetworkId)
				&& authorizedBinding(level, stockLinkPos, actorId) == null) return false;
		bindings.put(key, new Binding(key.dimension(), key.packedPosition(), createNetworkId,
				factoryId, factoryOwnerId, partyTeamId));
		setDirty();
		return true;
	}

	/// Returns the binding at the stock link if its Create network is unchanged and the actor
	/// is the owner or, for a team binding, shares that team with the owner; otherwise null.
	public Binding authorizedBinding(ServerLevel level, BlockPos stockLinkPos, UUID actorId) {
		if (!validContext(level, stockLinkPos, actorId)) return null;
		Key key = key(level, stockLinkPos);
		Binding binding = bindings.get(key);
		// A network change makes the binding unusable but does not remove it from the map.
		if (binding == null || !binding.createNetworkId().equals(
				CreateStockLinkCompat.networkIdAt(level, stockLinkPos))) return null;
		// A team-less binding authorizes only its owner.
		if (binding.factoryTeamId() == null)
			return binding.factoryOwnerId().equals(actorId) ? binding : null;

		// Both the actor and the owner must still be in the bound team.
		UUID actorTeam = FTBTeamsCompat.partyTeamId(actorId).orElse(null);
		UUID ownerTeam = FTBTeamsCompat.partyTeamId(binding.factoryOwnerId()).orElse(null);
		// Team membership is checked live through FTBTeamsCompat. If either the actor or the owner
		// leaves the team, access is revoked without changing stored data.
		return binding.factoryTeamId().equals(actorTeam) && binding.factoryTeamId().equals(ownerTeam)
				? binding : null;
	}

	/// Removes a binding only when the caller can manage the same factory.
	public boolean unbind(ServerLevel level, BlockPos stockLinkPos, UUID actorId,
			OrderTerminalBlockEntity terminal) {
		// validContext still requires a network at the link, so a link whose network is gone
		// cannot be unbound here.
		if (!validContext(level, stockLinkPos, actorId) || terminal == null
				|| !terminal.canAccessFactory(actorId)) return false;
		Key key = key(level, stockLinkPos);
		Binding binding = bindings.get(key);
		// Removal only works through a terminal of the same factory, even if the actor has access
		// to some other terminal.
		if (binding == null || !binding.factoryId().equals(terminal.getFactoryId())) return false;
		bindings.remove(key);
		setDirty();
		return true;
	}

	private static boolean validContext(ServerLevel level, BlockPos pos, UUID actorId) {
		// Every operation needs the server thread, a loaded chunk, and a Create network at the
		// position.
		return level != null && pos != null && actorId != null && level.getServer().isSameThread()
				&& level.hasChunkAt(pos) && CreateStockLinkCompat.networkIdAt(level, pos) != null;
	}

	private static Key key(ServerLevel level, BlockPos pos) {
		return new Key(level.dimension().location().toString(), pos.asLong());
	}

	public static StockLinkBindingData load(CompoundTag tag, HolderLookup.Provider registries) {
		StockLinkBindingData data = new StockLinkBindingData();
		// A missing "Bindings" list reads as empty, giving a data object with no bindings.
		ListTag rows = tag.getList("Bindings", Tag.TAG_COMPOUND);
		for (int i = 0; i < rows.size(); i++) {
			CompoundTag row = rows.getCompound(i);
			try {
				String dimension = row.getString("Dimension");
				long position = row.getLong("Position");
				UUID network = UUID.fromString(row.getString("CreateNetwork"));
				UUID factory = UUID.fromString(row.getString("Factory"));
				UUID owner = UUID.fromString(row.getString("Owner"));
				// The team is optional: rows without it load as owner-only bindings.
				UUID team = row.contains("Team") ? UUID.fromString(row.getString("Team")) : null;
				// Blank or overlong dimensions are dropped. For duplicate keys, the first row
				// wins.
				if (dimension.isBlank() || dimension.length() > 256
						|| data.bindings.containsKey(new Key(dimension, position))) continue;
				Key key = new Key(dimension, position);
				data.bindings.put(key,
						new Binding(dimension, position, network, factory, owner, team));
			} catch (RuntimeException ignored) {
				// Malformed rows are skipped.
			}
		}
		return data;
	}

	@Override
	public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
		// The team tag is written only when it is present, which matches the optional read in
		// load.
		ListTag rows = new ListTag();
		for (Binding binding : bindings.values()) {
			CompoundTag row = new CompoundTag();
			row.putString("Dimension", binding.dimension());
			row.putLong("Position", binding.packedPosition());
			row.putString("CreateNetwork", binding.createNetworkId().toString());
			row.putString("Factory", binding.factoryId().toString());
			row.putString("Owner", binding.factoryOwnerId().toString());
			if (binding.factoryTeamId() != null) row.putString("Team", binding.factoryTeamId().toString());
			rows.add(row);
		}
		tag.put("Bindings", rows);
		return tag;
	}
}
