/*
 * Moves ordered items from one player-owned terminal logger toward another through Create portable
 * storage interfaces, for train-route requests only. The request's source reference is parsed into
 * a source and a destination position. isAuthorized checks ownership and interfaces. prepareCargo
 * then reserves the requested count by marking matching stacks in the source inventory with the
 * transaction, and resumeCargo rebuilds the same handle for a reservation already on record. The
 * handle's commit pushes every marked stack into the source-side interface, and its rollback
 * clears the marks. verifyDestinationReceipt later checks that the destination holds exactly the
 * shipped count of marked items.
 */
package com.torvafen.icreateordernetworking.delivery;

import com.torvafen.icreateordernetworking.blocks.TerminalLoggerBlockEntity;
import com.torvafen.icreateordernetworking.orders.Order;
import com.torvafen.icreateordernetworking.orders.OrderData;
import com.simibubi.create.content.contraptions.actors.psi.PortableStorageInterfaceBlockEntity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Train-route-only automated delivery path helper.
 *
 * <p>This adapter only handles requests explicitly marked
 * {@link DeliveryRoute#TRAIN}.
 *
 * <p>On the source side a {@link PortableStorageInterfaceBlockEntity} sits on
 * the terminal's output side; the account terminal pushes into it. On the
 * destination side one of the terminal's enabled input sides holds a PSI.
 * The adapter enforces, in order:
 *
 * <ol>
 *   <li>The endpoint-reference pair parses to two valid positions.</li>
 *   <li>Both endpoints load TerminalLoggerBlockEntity instances owned by
 *       {@code actorId}.</li>
 *   <li>The source has a PortableStorageInterfaceBlockEntity on the
 *       terminal's configured output side (live, canTransfer).</li>
 *   <li>The destination has a PortableStorageInterfaceBlockEntity on at
 *       least one of the terminal's enabled input sides.</li>
 * </ol>
 *
 * <p>Capacity is not probed in isAuthorized; it is checked when
 * {@link PreparedDelivery#commit} runs.
 */
public final class PortableStorageInterfaceTrainAdapter implements AutomatedDeliveryAdapter {
	@Override
	public DeliveryRoute route() {
		return DeliveryRoute.TRAIN;
	}

	@Override
	public boolean isAvailable() {
		// The adapter depends only on the Create mod being loaded, because the interface block
		// entity type comes from it.
		return ModList.get().isLoaded("create");
	}

	@Override
	public boolean isAuthorized(ServerLevel level, DeliveryRequest request) {
		// Each precheck returns false instead of throwing, so a null level or request, a non-train
		// route or a malformed request is simply unauthorised.
		if (!isAvailable() || level == null || request == null || request.route() != DeliveryRoute.TRAIN || !request.isWellFormed()) {
			return false;
		}
		EndpointPair endpoints = EndpointPair.parse(request.sourceReference());
		// A pair naming the same position twice is rejected, and both chunks must be loaded before
		// their block entities are read.
		if (endpoints == null || endpoints.source().equals(endpoints.destination())
			|| !level.hasChunkAt(endpoints.source()) || !level.hasChunkAt(endpoints.destination())) {
			return false;
		}
		if (!(level.getBlockEntity(endpoints.source()) instanceof TerminalLoggerBlockEntity source)
			|| !(level.getBlockEntity(endpoints.destination()) instanceof TerminalLoggerBlockEntity destination)) {
			return false;
		}
		// Both endpoints must be claimed by the actor.
		if (!request.actorId().equals(source.getOwnerId()) || !request.actorId().equals(destination.getOwnerId())) {
			return false;
		}
		// Capacity is not checked here.
		return sourceInterface(level, source) != null && destinationInterface(level, destination) != null;
	}

	@Override
	public PreparedDelivery prepareCargo(ServerLevel level, DeliveryRequest request) {
		// The full authorisation runs again, so a request that has gone stale returns null before
		// anything is moved.
		if (!isAuthorized(level, request)) {
			return null;
		}
		EndpointPair endpoints = EndpointPair.parse(request.sourceReference());
		TerminalLoggerBlockEntity source = (TerminalLoggerBlockEntity) level.getBlockEntity(endpoints.source());
		List<StackAllocation> allocations = new ArrayList<>();
		// A greedy pass in slot order takes unmarked stacks of the requested item until the count
		// is covered. For example, count 10 with 6 in slot 0 and 8 in slot 2 yields allocations of
		// 6 of 6 from slot 0 and 4 of 8 from slot 2.
		int remaining = request.count();
		for (int slot = 0; slot < source.getInventory().getSlots() && remaining > 0; slot++) {
			ItemStack stack = source.getInventory().getStackInSlot(slot);
			if (stack.isEmpty()
				|| !BuiltInRegistries.ITEM.getKey(stack.getItem()).equals(request.itemId())
				|| TrainShipmentMarker.transactionId(stack) != null) {
				continue;
			}
			int count = Math.min(remaining, stack.getCount());
			allocations.add(new StackAllocation(slot, count, stack.getCount()));
			remaining -= count;
		}
		// If unmarked matching items fall short of the count, null is returned before any item is
		// extracted.
		if (remaining != 0) {
			return null;
		}
		// Only slots that are empty before any extraction can receive a split-off reserved
		// portion.
		List<Integer> availableTargets = new ArrayList<>();
		for (int slot = 0; slot < source.getInventory().getSlots(); slot++) {
			if (source.getInventory().getStackInSlot(slot).isEmpty()) {
				availableTargets.add(slot);
			}
		}
		List<StackAllocation> finalized = new ArrayList<>();
		for (StackAllocation allocation : allocations) {
			// A whole-stack allocation keeps its own slot, since extracting it empties that slot.
			// A partial one needs another empty slot: in the example, slot 2 keeps 4 unreserved
			// items and the reserved 4 go to the first empty slot.
			int targetSlot = allocation.sourceSlot();
			if (allocation.amount() != allocation.originalCount()) {
				targetSlot = availableTargets.stream()
					.filter(slot -> slot != allocation.sourceSlot())
					.findFirst()
					.orElse(-1);
				// Running out of empty slots aborts with null while the inventory is still
				// untouched.
				if (targetSlot < 0) {
					return null;
				}
			}
			// Removing the chosen slot stops two partial allocations from sharing one target. For
			// whole-stack allocations the removal finds nothing, as their slot was never empty.
			availableTargets.remove(Integer.valueOf(targetSlot));
			finalized.add(new StackAllocation(allocation.sourceSlot(), targetSlot, allocation.amount(), allocation.originalCount()));
		}
		List<ItemStack> reservedStacks = new ArrayList<>();
		for (StackAllocation allocation : finalized) {
			// Extraction is real, not simulated. A short or empty result puts whatever came out
			// back into the source slot, with overflow into the target slot, and
			// restoreReservation returns every stack extracted before it.
			ItemStack extracted = source.getInventory().extractItem(allocation.sourceSlot(), allocation.amount(), false);
			if (extracted.isEmpty() || extracted.getCount() != allocation.amount()) {
				if (!extracted.isEmpty()) {
					TrainShipmentMarker.clear(extracted);
					ItemStack remainderStack = source.getInventory().insertItem(allocation.sourceSlot(), extracted, false);
					if (!remainderStack.isEmpty()) {
						source.getInventory().insertItem(allocation.targetSlot(), remainderStack, false);
					}
				}
				restoreReservation(source, finalized, reservedStacks);
				return null;
			}
			// Only fully extracted stacks are marked and held aside, and none is written back
			// until every extraction has succeeded.
			TrainShipmentMarker.mark(extracted, request);
			reservedStacks.add(extracted);
		}
		// finalized and reservedStacks share index order, so stack i goes into allocation i's
		// target slot. A target found occupied aborts through restoreReservation.
		for (int i = 0; i < finalized.size(); i++) {
			int targetSlot = finalized.get(i).targetSlot();
			if (!source.getInventory().getStackInSlot(targetSlot).isEmpty()) {
				restoreReservation(source, finalized, reservedStacks);
				return null;
			}
			source.getInventory().setStackInSlot(targetSlot, reservedStacks.get(i));
		}
		// The handle keeps only the request and the positions; commit finds the cargo again by its
		// transaction marks.
		return preparedFor(level, request, endpoints);
	}

	@Override
	public PreparedDelivery resumeCargo(ServerLevel level, ShipmentJournalData.Shipment shipment) {
		// Only train shipments still in the RESERVED stage can be resumed.
		if (level == null || shipment == null || shipment.route() != DeliveryRoute.TRAIN
			|| shipment.stage() != ShipmentJournalData.Stage.RESERVED) {
			return null;
		}
		// Inventories are read only on the server thread; calls made off that thread or without a
		// server return null.
		if (level.getServer() == null || !level.getServer().isSameThread()) {
			return null;
		}
		EndpointPair endpoints = EndpointPair.parse(shipment.sourceReference());
		if (endpoints == null || !level.hasChunkAt(endpoints.source())
			|| !level.hasChunkAt(endpoints.destination())) {
			return null;
		}
		// Ownership is re-validated as it is in the forward direction; a foreign owner
		// must never authorise cargo movement.
		if (!(level.getBlockEntity(endpoints.source()) instanceof TerminalLoggerBlockEntity source)
			|| !(level.getBlockEntity(endpoints.destination()) instanceof TerminalLoggerBlockEntity destination)
			|| !shipment.claimantId().equals(source.getOwnerId())
			|| !shipment.claimantId().equals(destination.getOwnerId())) {
			return null;
		}
		// The item id comes from the stored order, so a shipment whose order can no longer be
		// found is not resumed.
		Order order = OrderData.get(level).find(shipment.orderId());
		if (order == null) {
			return null;
		}
		DeliveryRequest request = new DeliveryRequest(
			shipment.orderId(),
			order.itemId(),
			shipment.count(),
			DeliveryRoute.TRAIN,
			shipment.claimantId(),
			shipment.sourceReference(),
			shipment.transactionId()
		);
		// Every slot marked with this transaction must match the shipment, and their counts must
		// sum exactly to the shipped count. Otherwise the reservation is not resumed.
		List<Integer> markedSlots = findMarkedSlots(source, shipment.transactionId());
		int markedCount = 0;
		for (int slot : markedSlots) {
			ItemStack marked = source.getInventory().getStackInSlot(slot);
			if (!TrainShipmentMarker.matches(marked, shipment)) {
				return null;
			}
			markedCount += marked.getCount();
		}
		if (markedCount != shipment.count()) {
			return null;
		}
		return preparedFor(level, request, endpoints);
	}

	/**
	 * Reserves needed more unmarked items of the request's item with the same slot rules as
	 * prepareCargo. Unlike prepareCargo, it marks and writes back each allocation as it goes, so
	 * returning false does not unmark allocations already written.
	 */
	private boolean completePartialReservation(TerminalLoggerBlockEntity source, DeliveryRequest request, int needed) {
		List<Integer> emptySlots = new ArrayList<>();
		for (int slot = 0; slot < source.getInventory().getSlots(); slot++) {
			if (source.getInventory().getStackInSlot(slot).isEmpty()) {
				emptySlots.add(slot);
			}
		}
		List<StackAllocation> allocations = new ArrayList<>();
		int remaining = needed;
		for (int slot = 0; slot < source.getInventory().getSlots() && remaining > 0; slot++) {
			ItemStack stack = source.getInventory().getStackInSlot(slot);
			if (stack.isEmpty()
				|| !BuiltInRegistries.ITEM.getKey(stack.getItem()).equals(request.itemId())
				|| TrainShipmentMarker.transactionId(stack) != null) {
				continue;
			}
			int amount = Math.min(remaining, stack.getCount());
			int target = slot;
			if (amount != stack.getCount()) {
				int sourceSlot = slot;
				// The copy into sourceSlot is needed because the lambda can capture only an
				// effectively final variable.
				target = emptySlots.stream().filter(candidate -> candidate != sourceSlot).findFirst().orElse(-1);
				if (target < 0) {
					return false;
				}
				emptySlots.remove(Integer.valueOf(target));
			}
			allocations.add(new StackAllocation(slot, target, amount, stack.getCount()));
			remaining -= amount;
		}
		if (remaining != 0) {
			return false;
		}
		for (StackAllocation allocation : allocations) {
			ItemStack extracted = source.getInventory().extractItem(allocation.sourceSlot(), allocation.amount(), false);
			if (extracted.isEmpty() || extracted.getCount() != allocation.amount()) {
				if (!extracted.isEmpty()) {
					ItemStack remainder = source.getInventory().insertItem(allocation.sourceSlot(), extracted, false);
					if (!remainder.isEmpty()) {
						source.getInventory().insertItem(allocation.targetSlot(), remainder, false);
					}
				}
				return false;
			}
			TrainShipmentMarker.mark(extracted, request);
			// After a whole-stack extraction the source slot is empty, so the marked stack goes
			// back there. A partial stack goes to its empty target, and if that target has since
			// been filled, the stack is reinserted into the source and false is returned.
			if (allocation.targetSlot() == allocation.sourceSlot()) {
				source.getInventory().setStackInSlot(allocation.sourceSlot(), extracted);
			} else if (source.getInventory().getStackInSlot(allocation.targetSlot()).isEmpty()) {
				source.getInventory().setStackInSlot(allocation.targetSlot(), extracted);
			} else {
				ItemStack remainder = source.getInventory().insertItem(allocation.sourceSlot(), extracted, false);
				if (!remainder.isEmpty()) {
					source.getInventory().insertItem(allocation.targetSlot(), remainder, false);
				}
				return false;
			}
		}
		return true;
	}

	private PreparedDelivery preparedFor(ServerLevel level, DeliveryRequest request, EndpointPair endpoints) {
		return new PreparedDelivery() {
			// committed makes commit repeatable: once it is set, further commits return true and
			// rollback does nothing.
			private boolean committed;

			@Override
			public boolean commit() {
				if (committed) {
					return true;
				}
				// Logger, interface and marked cargo are all re-read from the live level, since
				// the world may have changed after preparation.
				if (level.getServer() == null || !level.getServer().isSameThread()) {
					return false;
				}
				TerminalLoggerBlockEntity liveSource = level.getBlockEntity(endpoints.source()) instanceof TerminalLoggerBlockEntity logger
					? logger
					: null;
				if (liveSource == null) {
					return false;
				}
				PortableStorageInterfaceBlockEntity psi = sourceInterface(level, liveSource);
				if (psi == null || !psi.canTransfer()) {
					return false;
				}
				// The handler is taken from the interface's face that points back at the logger,
				// which is the opposite of the logger's output direction.
				IItemHandler target = level.getCapability(
					Capabilities.ItemHandler.BLOCK,
					psi.getBlockPos(),
					liveSource.getOutputDirection().getOpposite()
				);
				if (target == null) {
					return false;
				}
				List<Integer> markedSlots = findMarkedSlots(liveSource, request.transactionId());
				if (markedSlots.isEmpty()) {
					return false;
				}
				int markedCount = markedSlots.stream()
					.mapToInt(slot -> liveSource.getInventory().getStackInSlot(slot).getCount())
					.sum();
				// The marked stacks must still total exactly the request count, or the commit
				// fails before anything moves.
				if (markedCount != request.count()) {
					return false;
				}
				// This dry run fills copies of the target slots. Cargo first merges into equal
				// stacks up to the lower of max stack size and slot limit, then fills empty slots
				// that accept it. For example, with limit 64, 60 already present and 10 in cargo,
				// 4 merge and 6 move on. Any leftover fails the commit with nothing moved.
				List<ItemStack> virtualSlots = new ArrayList<>();
				for (int slot = 0; slot < target.getSlots(); slot++) {
					virtualSlots.add(target.getStackInSlot(slot).copy());
				}
				for (int sourceSlot : markedSlots) {
					ItemStack cargo = liveSource.getInventory().getStackInSlot(sourceSlot).copy();
					for (int slot = 0; slot < target.getSlots() && !cargo.isEmpty(); slot++) {
						ItemStack current = virtualSlots.get(slot);
						if (!current.isEmpty()) {
							if (ItemStack.isSameItemSameComponents(current, cargo)) {
								int room = Math.min(current.getMaxStackSize(), target.getSlotLimit(slot)) - current.getCount();
								int moved = Math.min(Math.max(0, room), cargo.getCount());
								if (moved > 0) {
									current.grow(moved);
									cargo.shrink(moved);
								}
							}
						} else if (target.isItemValid(slot, cargo)) {
							int moved = Math.min(cargo.getCount(), Math.min(cargo.getMaxStackSize(), target.getSlotLimit(slot)));
							if (moved > 0) {
								virtualSlots.set(slot, cargo.copyWithCount(moved));
								cargo.shrink(moved);
							}
						}
					}
					if (!cargo.isEmpty()) {
						return false;
					}
				}
				List<ItemStack> cargoStacks = new ArrayList<>();
				for (int sourceSlot : markedSlots) {
					// Each marked slot is emptied completely. A stack no longer carrying this
					// transaction is put back, and restoreCargoToSource returns the cargo already
					// taken.
					ItemStack extracted = liveSource.getInventory().extractItem(sourceSlot, Integer.MAX_VALUE, false);
					if (extracted.isEmpty() || !TrainShipmentMarker.matches(extracted, request.transactionId())) {
						if (!extracted.isEmpty()) {
							liveSource.getInventory().insertItem(sourceSlot, extracted, false);
						}
						restoreCargoToSource(liveSource, markedSlots, cargoStacks);
						return false;
					}
					cargoStacks.add(extracted);
				}
				// Each real insert is measured by the slot count before and after it. A partial
				// transfer can then be undone by extracting exactly those amounts from the
				// interface before the cargo returns to the source.
				Map<Integer, Integer> insertedBySlot = new LinkedHashMap<>();
				boolean transferComplete = true;
				for (ItemStack stack : cargoStacks) {
					ItemStack remainder = stack;
					for (int slot = 0; slot < target.getSlots() && !remainder.isEmpty(); slot++) {
						int before = target.getStackInSlot(slot).getCount();
						remainder = target.insertItem(slot, remainder, false);
						int after = target.getStackInSlot(slot).getCount();
						if (after > before) {
							insertedBySlot.merge(slot, after - before, Integer::sum);
						}
					}
					if (!remainder.isEmpty()) {
						transferComplete = false;
						break;
					}
				}
				if (!transferComplete) {
					insertedBySlot.forEach((slot, count) -> target.extractItem(slot, count, false));
					restoreCargoToSource(liveSource, markedSlots, cargoStacks);
					return false;
				}
				// The transfer is logged and the handle marked committed only after every stack is
				// fully inserted.
				liveSource.recordTransfer(true, request.itemId(), request.count(), "Train dispatch " + request.transactionId());
				committed = true;
				return true;
			}

			@Override
			public void rollback() {
				if (committed) {
					return;
				}
				// Rollback does nothing if the source logger no longer exists at its position.
				TerminalLoggerBlockEntity liveSource = level.getBlockEntity(endpoints.source()) instanceof TerminalLoggerBlockEntity logger
					? logger
					: null;
				if (liveSource == null) {
					return;
				}
				TrainShipmentMarker.clearTransaction(liveSource, request.transactionId());
			}
		};
	}

	@Override
	public boolean verifyDestinationReceipt(ServerLevel level, ShipmentJournalData.Shipment shipment, String destinationReference) {
		if (level == null || shipment == null || shipment.route() != DeliveryRoute.TRAIN || destinationReference == null) {
			return false;
		}
		EndpointPair endpoints = EndpointPair.parse(shipment.sourceReference());
		if (endpoints == null
			|| !destinationReference.equals(EndpointPair.format(endpoints.destination()))
			|| !level.hasChunkAt(endpoints.destination())) {
			return false;
		}
		if (!(level.getBlockEntity(endpoints.destination()) instanceof TerminalLoggerBlockEntity destination)
			|| !shipment.claimantId().equals(destination.getOwnerId())) {
			return false;
		}
		if (!TrainShipmentMarker.hasOnlyMatchingStacks(destination, shipment)) {
			return false;
		}
		return TrainShipmentMarker.countMatchingIn(destination, shipment) == shipment.count();
	}

	/**
	 * Returns the lowest-indexed slot marked with the transaction, or -1 when there is none.
	 */
	private static int findMarkedSlot(TerminalLoggerBlockEntity logger, UUID transactionId) {
		List<Integer> slots = findMarkedSlots(logger, transactionId);
		return slots.isEmpty() ? -1 : slots.get(0);
	}

	/**
	 * Slots are collected in ascending index order, and commit extracts and inserts cargo in this
	 * order.
	 */
	private static List<Integer> findMarkedSlots(TerminalLoggerBlockEntity logger, UUID transactionId) {
		List<Integer> slots = new ArrayList<>();
		for (int slot = 0; slot < logger.getInventory().getSlots(); slot++) {
			if (TrainShipmentMarker.matches(logger.getInventory().getStackInSlot(slot), transactionId)) {
				slots.add(slot);
			}
		}
		return slots;
	}

	/**
	 * Pairs extracted stack i with allocation i. A copy is unmarked and placed in its original
	 * slot if that slot is empty; otherwise it merges there, then spills into the first slots that
	 * accept it.
	 */
	private static void restoreReservation(
		TerminalLoggerBlockEntity source,
		List<StackAllocation> allocations,
		List<ItemStack> extracted
	) {
		for (int i = 0; i < extracted.size(); i++) {
			ItemStack stack = extracted.get(i).copy();
			TrainShipmentMarker.clear(stack);
			int preferred = allocations.get(i).sourceSlot();
			if (source.getInventory().getStackInSlot(preferred).isEmpty()) {
				source.getInventory().setStackInSlot(preferred, stack);
			} else {
				ItemStack remainder = source.getInventory().insertItem(preferred, stack, false);
				for (int slot = 0; slot < source.getInventory().getSlots() && !remainder.isEmpty(); slot++) {
					remainder = source.getInventory().insertItem(slot, remainder, false);
				}
			}
		}
	}

	/**
	 * targetSlot is -1 until chosen, and originalCount is the stack size at allocation time.
	 * amount equal to originalCount means the whole stack.
	 */
	private record StackAllocation(int sourceSlot, int targetSlot, int amount, int originalCount) {
		StackAllocation(int sourceSlot, int amount, int originalCount) {
			this(sourceSlot, -1, amount, originalCount);
		}
	}

	/**
	 * cargoStacks may be shorter than sourceSlots when extraction stopped early, and only the
	 * stacks present are returned. They keep their transaction marks.
	 */
	private static void restoreCargoToSource(TerminalLoggerBlockEntity source, List<Integer> sourceSlots, List<ItemStack> cargoStacks) {
		for (int i = 0; i < cargoStacks.size(); i++) {
			ItemStack stack = cargoStacks.get(i);
			if (stack.isEmpty()) {
				continue;
			}
			int preferred = sourceSlots.get(i);
			if (source.getInventory().getStackInSlot(preferred).isEmpty()) {
				source.getInventory().setStackInSlot(preferred, stack);
			} else {
				ItemStack remainder = source.getInventory().insertItem(preferred, stack, false);
				for (int slot = 0; slot < source.getInventory().getSlots() && !remainder.isEmpty(); slot++) {
					remainder = source.getInventory().insertItem(slot, remainder, false);
				}
			}
		}
	}

	private static PortableStorageInterfaceBlockEntity sourceInterface(
		ServerLevel level,
		TerminalLoggerBlockEntity logger
	) {
		// Source PSI is on the logger's configured output side and must be able to
		// transfer.
		BlockPos psiPos = logger.getBlockPos().relative(logger.getOutputDirection());
		// An interface in an unloaded chunk counts as absent.
		if (!level.hasChunkAt(psiPos)) {
			return null;
		}
		if (level.getBlockEntity(psiPos) instanceof PortableStorageInterfaceBlockEntity psi && psi.canTransfer()) {
			return psi;
		}
		return null;
	}

	private static PortableStorageInterfaceBlockEntity destinationInterface(
		ServerLevel level,
		TerminalLoggerBlockEntity logger
	) {
		// Destination PSI can live on any enabled input side of the logger. Presence
		// suffices here; canTransfer is not required.
		for (Direction side : Direction.values()) {
			if (!logger.isInputEnabled(side)) {
				continue;
			}
			BlockPos psiPos = logger.getBlockPos().relative(side);
			if (!level.hasChunkAt(psiPos)) {
				continue;
			}
			if (level.getBlockEntity(psiPos) instanceof PortableStorageInterfaceBlockEntity psi) {
				return psi;
			}
		}
		return null;
	}

	private record EndpointPair(BlockPos source, BlockPos destination) {
		static EndpointPair parse(String value) {
			// The expected form is "x,y,z>x,y,z", for example "0,64,0>10,64,-3", and values over
			// 256 characters are rejected. The -1 limit keeps trailing empty parts, so "a>b>"
			// yields three parts and fails.
			if (value == null || value.length() > 256) {
				return null;
			}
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
			// Each coordinate must parse as a base-10 int. Blank parts, spaces or overflow throw
			// NumberFormatException and yield null.
			String[] parts = value.split(",", -1);
			if (parts.length != 3) {
				return null;
			}
			try {
				return new BlockPos(
					Integer.parseInt(parts[0]),
					Integer.parseInt(parts[1]),
					Integer.parseInt(parts[2])
				);
			} catch (NumberFormatException ignored) {
				return null;
			}
		}
	}
}
