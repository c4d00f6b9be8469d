/*
 * Splits a requested item quantity into withdrawals from stock endpoints on one Create logistics
 * network, plus a shortfall that no endpoint there can cover. Each factory method gets its offers
 * from FactoryEndpointRegistry.findStock and takes from each in turn until the request is met. The
 * authorized variants first look up the actor's binding in StockLinkBindingData and skip offers
 * bound to a different factory. revalidateForAuthorizedStockLink re-reads live endpoint stock
 * against a plan that was built earlier. createForAuthorizedOrder works out the order's unreserved
 * quantity and then delegates to the authorized stock-link planner.
 */
package com.torvafen.icreateordernetworking.logistics;

import com.torvafen.icreateordernetworking.compat.CreateStockLinkCompat;
import com.torvafen.icreateordernetworking.orders.Order;
import com.torvafen.icreateordernetworking.orders.OrderData;
import com.torvafen.icreateordernetworking.orders.OrderStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;

/// Immutable local-factory allocation for a requested item quantity.
///
/// A plan separates units that each selected endpoint advertises
/// from units that no reachable endpoint can supply (the shortfall).
public record FactorySourcingPlan(int requestedCount,
		List<Allocation> allocations,
		int locallyAvailable,
		int shortfall) {
	/**
	 * Every plan must satisfy locallyAvailable + shortfall == requestedCount, and its allocations
	 * must add up to exactly locallyAvailable. Any other combination throws
	 * IllegalArgumentException.
	 */
	public FactorySourcingPlan {
		// Widening to long before adding stops two large ints from wrapping around and falsely
		// matching requestedCount.
		if (requestedCount < 0 || locallyAvailable < 0 || shortfall < 0
				|| (long) locallyAvailable + (long) shortfall != requestedCount) {
			throw new IllegalArgumentException("Inconsistent sourcing plan quantities");
		}
		// List.copyOf stores an unmodifiable copy, so the caller cannot change the plan after it
		// is checked. It also rejects null elements with a NullPointerException.
		allocations = List.copyOf(allocations);
		// The sum is taken as a long so that many large allocations cannot overflow and slip past
		// the equality check.
		long allocatedCount = allocations.stream()
				.mapToLong(Allocation::count)
				.sum();
		if (allocatedCount != locallyAvailable) {
			throw new IllegalArgumentException("Allocation counts must equal locally available quantity");
		}
	}

	/// Creates a plan from the Create network of one stock link.
	///
	/// Without a network at the stock link, the entire request is a shortfall.
	public static FactorySourcingPlan createForStockLink(ServerLevel level, BlockPos stockLink,
			BlockPos requester, Item item, int requestedCount) {
		if (requestedCount < 0) {
			throw new IllegalArgumentException("Requested count cannot be negative");
		}
		// A stock link with no Create network cannot source anything, so the whole request becomes
		// the shortfall.
		UUID networkId = CreateStockLinkCompat.networkIdAt(level, stockLink);
		if (networkId == null) return new FactorySourcingPlan(requestedCount, List.of(), 0, requestedCount);
		return create(level, networkId, requester, item, requestedCount);
	}

	/// Creates a plan restricted to sources bound to the same factory as the stock link
	/// the actor is authorized for.
	///
	/// Without an authorized binding, the entire request is a shortfall.
	public static FactorySourcingPlan createForAuthorizedStockLink(ServerLevel level, BlockPos stockLink,
			BlockPos requester, Item item, int requestedCount, UUID actorId) {
		if (requestedCount < 0) {
			throw new IllegalArgumentException("Requested count cannot be negative");
		}
		// Missing inputs give a full-shortfall plan rather than an exception. Only a negative
		// count throws.
		if (level == null || actorId == null || stockLink == null) {
			return new FactorySourcingPlan(requestedCount, List.of(), 0, requestedCount);
		}
		// The root binding is returned only when the actor may use this stock link and its network
		// is unchanged. Its network id limits the offer search below.
		var root = StockLinkBindingData.get(level).authorizedBinding(level, stockLink, actorId);
		if (root == null) return new FactorySourcingPlan(requestedCount, List.of(), 0, requestedCount);
		UUID networkId = root.createNetworkId();
		// The zero check comes after authorization, but both paths return the same empty plan with
		// no shortfall.
		if (requestedCount == 0) return new FactorySourcingPlan(0, List.of(), 0, 0);
		List<Allocation> allocations = new ArrayList<>();
		int remaining = requestedCount;
		var bindings = StockLinkBindingData.get(level);
		// Offers are taken greedily in registry order, skipping any bound to a different factory.
		// For a request of 10 with offers 4 (other factory), 6 and 7: the 4 is skipped, 6 is
		// taken, then 4 of the 7. The remaining count is 0.
		for (var offer : FactoryEndpointRegistry.findStock(level, networkId, requester, item)) {
			if (remaining == 0) break;
			// Each source must itself be bound to the same factory as the root stock link.
			var sourceBinding = bindings.authorizedBinding(level, offer.position(), actorId);
			if (!StockLinkBindingData.belongsToSameFactory(root, sourceBinding)) continue;
			int amount = Math.min(remaining, offer.availableCount());
			// Skipping empty or negative offers also keeps the Allocation constructor from
			// throwing.
			if (amount <= 0) continue;
			allocations.add(new Allocation(offer, amount));
			remaining -= amount;
		}
		// Whatever was not allocated becomes the shortfall, so the constructor's invariants hold
		// by construction.
		int locallyAvailable = requestedCount - remaining;
		return new FactorySourcingPlan(requestedCount, allocations, locallyAvailable, remaining);
	}

	/// Creates a plan from one Create logistics network.
	///
	/// Offers are tried in the order returned by the endpoint registry.
	public static FactorySourcingPlan create(ServerLevel level, UUID networkId, BlockPos requester,
			Item item, int requestedCount) {
		if (requestedCount < 0) {
			throw new IllegalArgumentException("Requested count cannot be negative");
		}
		if (requestedCount == 0) return new FactorySourcingPlan(0, List.of(), 0, 0);
		List<Allocation> allocations = new ArrayList<>();
		int remaining = requestedCount;
		// This is the same greedy walk without factory filtering. For a request of 10 with offers
		// 3, 0 and 5, the result is 3 plus 5. The 0 offer is skipped, leaving a shortfall of 2.
		for (FactoryEndpointRegistry.StockOffer offer : FactoryEndpointRegistry.findStock(
				level, networkId, requester, item)) {
			if (remaining == 0) break;
			int amount = Math.min(remaining, offer.availableCount());
			if (amount <= 0) continue;
			allocations.add(new Allocation(offer, amount));
			remaining -= amount;
		}
		int locallyAvailable = requestedCount - remaining;
		return new FactorySourcingPlan(requestedCount, allocations, locallyAvailable, remaining);
	}

	///  One validated withdrawal from one endpoint.
	public record Allocation(FactoryEndpointRegistry.StockOffer source, int count) {
		/**
		 * An allocation may not exceed the count the offer reported when the plan was built. Live
		 * stock is checked again only during revalidation.
		 */
		public Allocation {
			if (source == null || count < 1 || count > source.availableCount()) {
				throw new IllegalArgumentException("Invalid factory stock allocation");
			}
		}
	}

	/// Checks on the server thread that every allocation is still available from a source
	/// bound to the same factory as the stock link. Returns false instead of substituting
	/// a different source.
	public boolean revalidateForAuthorizedStockLink(ServerLevel level, BlockPos stockLink, UUID actorId,
			Item item) {
		// Off the server thread, or with any missing argument, the plan is treated as invalid
		// rather than checked.
		if (level == null || stockLink == null || actorId == null || item == null
				|| level.getServer() == null || !level.getServer().isSameThread())
			return false;
		// A zero-count plan is valid only if it is empty, and it needs no binding lookup.
		if (requestedCount == 0)
			return allocations.isEmpty() && shortfall == 0;
		var bindings = StockLinkBindingData.get(level);
		var root = bindings.authorizedBinding(level, stockLink, actorId);
		if (root == null)
			return false;
		// The item is compared by registry key against each offer's itemId. This catches a plan
		// that is revalidated for a different item.
		ResourceLocation expectedItem = BuiltInRegistries.ITEM.getKey(item);
		if (expectedItem == null)
			return false;
		long total = 0;
		for (Allocation allocation : allocations) {
			var offer = allocation.source();
			BlockPos position = offer.position();
			var sourceBinding = position == null ? null
					: bindings.authorizedBinding(level, position, actorId);
			// Each source must be in a loaded chunk, hold the expected item, and belong to the
			// same factory as the root. Any failure rejects the whole plan.
			if (position == null || !level.hasChunkAt(position) || !expectedItem.equals(offer.itemId())
					|| !StockLinkBindingData.belongsToSameFactory(root, sourceBinding))
				return false;
			var endpoint = offer.endpoint();
			try {
				// Re-read the endpoint's current stock.
				if (endpoint == null || !position.equals(endpoint.position())
						|| !root.createNetworkId().equals(endpoint.networkId())
						|| endpoint.availableCount(expectedItem) < allocation.count())
					return false;
			} catch (RuntimeException | LinkageError unavailable) {
				// A failing endpoint counts as an unavailable source.
				return false;
			}
			// The running total is a long and is capped at Integer.MAX_VALUE. An overflowing
			// allocation list therefore fails instead of wrapping.
			total += allocation.count();
			if (total > Integer.MAX_VALUE) return false;
		}
		// The final check confirms that the allocations still match the plan's own totals.
		return total == locallyAvailable && total + shortfall == requestedCount;
	}

	/// True when there is no shortfall.
	public boolean fullySourcedLocally() {
		return shortfall == 0;
	}

	/// Returns a plan for the order's unreserved quantity only when the actor has
	/// claimed the order and it is open or in progress.
	public static Optional<FactorySourcingPlan> createForAuthorizedOrder(ServerLevel level,
			UUID orderId, BlockPos stockLink, BlockPos requester, UUID actorId) {
		if (level == null || orderId == null || stockLink == null || actorId == null
				|| level.getServer() == null || !level.getServer().isSameThread())
			return Optional.empty();
		Order order = OrderData.get(level).find(orderId);
		// Only an OPEN or IN_PROGRESS order claimed by this actor, with at least one unit
		// remaining, gets a plan.
		if (order == null || (order.status() != OrderStatus.OPEN
				&& order.status() != OrderStatus.IN_PROGRESS)
				|| !actorId.equals(order.claimedBy()) || order.remainingCount() < 1)
			return Optional.empty();
		// Quantities already pending delivery for this order are not planned again.
		long unreservedCount = order.remainingCount()
				- OrderData.get(level).pendingDeliveryCountForOrder(orderId, null);
		// Pending deliveries may cover the whole remainder. The quantity must also fit in an int
		// for the cast below.
		if (unreservedCount < 1 || unreservedCount > Integer.MAX_VALUE)
			return Optional.empty();
		// BuiltInRegistries.ITEM is a defaulted registry, so an unknown id resolves to the default
		// entry. Comparing against the default key rejects that case.
		Item item = BuiltInRegistries.ITEM.get(order.itemId());
		if (item == null || BuiltInRegistries.ITEM.getKey(item)
				.equals(BuiltInRegistries.ITEM.getDefaultKey()))
			return Optional.empty();
		return Optional.of(createForAuthorizedStockLink(level, stockLink, requester, item,
				(int) unreservedCount, actorId));
	}
}
