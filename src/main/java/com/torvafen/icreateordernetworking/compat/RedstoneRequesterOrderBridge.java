/*
 * Watches neighbor-update events on the server and, when a Create redstone requester next to the
 * updated block becomes powered, turns its encoded request into restock orders through the first
 * configured order terminal adjacent to it. A per-position latch makes each powering fire only
 * once. The latch is set only when every item in the request was handled. If anything failed, the
 * next neighbor update while still powered tries again. Losing power or removing the requester
 * clears the latch. The instance must be registered on an event bus, since the handler is a
 * non-static method that shares the latch set.
 */
package com.torvafen.icreateordernetworking.compat;

import com.torvafen.icreateordernetworking.blocks.OrderTerminalBlockEntity;
import com.torvafen.icreateordernetworking.orders.Order;
import com.torvafen.icreateordernetworking.orders.OrderService;
import com.torvafen.icreateordernetworking.orders.OrderTeamAccess;
import com.mojang.authlib.GameProfile;
import com.simibubi.create.content.logistics.BigItemStack;
import com.simibubi.create.content.logistics.redstoneRequester.RedstoneRequesterBlockEntity;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.scores.PlayerTeam;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RedstoneRequesterOrderBridge {
    private static final Logger LOGGER =
            LoggerFactory.getLogger(RedstoneRequesterOrderBridge.class);

    /**
     * Keys are dimension id plus packed position, so identical coordinates in different dimensions
     * latch independently.
     */
    private final Set<String> latchedRequesters = new HashSet<String>();

    /**
     * After clearing, any requester that is still powered fires again on its next neighbor update.
     */
    public void clear() {
        latchedRequesters.clear();
    }

    @SubscribeEvent
    public void onNeighborNotify(BlockEvent.NeighborNotifyEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        BlockPos sourcePos = event.getPos();
        // The source block and all six neighbors are checked, since the updated block may be the
        // requester itself or sit beside it.
        processRequester(level, sourcePos);
        for (Direction direction : Direction.values()) {
            processRequester(level, sourcePos.relative(direction));
        }
    }

    private void processRequester(ServerLevel level, BlockPos pos) {
        String key = level.dimension().location() + ":" + pos.asLong();
        if (!(level.getBlockEntity(pos) instanceof RedstoneRequesterBlockEntity requester)) {
            // Removed or replaced requesters drop their latch so a new one at the same spot starts
            // unlatched.
            latchedRequesters.remove(key);
            return;
        }

        BlockState state = level.getBlockState(pos);
        boolean powered = state.hasProperty(BlockStateProperties.POWERED)
                && state.getValue(BlockStateProperties.POWERED);
        if (!powered) {
            latchedRequesters.remove(key);
            return;
        }
        if (latchedRequesters.contains(key)) {
            return;
        }

        // A false result leaves the key unlatched, which is what allows a later update to retry.
        if (createOrders(level, pos, requester)) {
            latchedRequesters.add(key);
        }
    }

    private static boolean createOrders(ServerLevel level, BlockPos requesterPos,
                                        RedstoneRequesterBlockEntity requester) {
        if (requester.encodedRequest == null || requester.encodedRequest.isEmpty()) {
            return false;
        }
        OrderTerminalBlockEntity terminal = null;
        // Faces are tried in Direction.values() order, and the first configured terminal wins when
        // several are adjacent.
        for (Direction direction : Direction.values()) {
            if (level.getBlockEntity(requesterPos.relative(direction))
                    instanceof OrderTerminalBlockEntity candidate && candidate.isConfigured()) {
                terminal = candidate;
                break;
            }
        }
        if (terminal == null) {
            return false;
        }

        UUID ownerId = terminal.getFactoryOwnerId();
        if (ownerId == null) {
            return false;
        }

        String ownerName;
        String ownerTeamKey;
        ServerPlayer onlineOwner = level.getServer().getPlayerList().getPlayer(ownerId);
        if (onlineOwner != null) {
            ownerName = onlineOwner.getGameProfile().getName();
            ownerTeamKey = OrderTeamAccess.teamKey(onlineOwner);
        } else {
            // Offline owners are resolved from the server profile cache. Without a cached profile,
            // the name becomes "Factory " plus the first 8 UUID characters and no team is set.
            Optional<GameProfile> profile = level.getServer().getProfileCache().get(ownerId);
            ownerName = profile.map(GameProfile::getName)
                    .orElse("Factory " + ownerId.toString().substring(0, 8));
            ownerTeamKey = profile
                    .map(result -> level.getServer().getScoreboard().getPlayersTeam(result.getName()))
                    .map(PlayerTeam::getName)
                    .orElse(null);
        }

        // Sums counts per item in encoded order: stacks of 64 and 32 iron give one entry of 96.
        Map<ResourceLocation, Long> requestedCounts = new LinkedHashMap<ResourceLocation, Long>();
        for (BigItemStack entry : requester.encodedRequest.stacks()) {
            if (entry == null || entry.stack == null || entry.stack.isEmpty() || entry.count < 1) {
                continue;
            }
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(entry.stack.getItem());
            // Items that resolve to the registry default key are skipped along with empty stacks.
            if (id != null && !id.equals(BuiltInRegistries.ITEM.getDefaultKey())) {
                requestedCounts.merge(id, (long) entry.count, Long::sum);
            }
        }
        if (requestedCounts.isEmpty()) {
            return false;
        }

        boolean allRequestsHandled = true;
        for (Map.Entry<ResourceLocation, Long> requested : requestedCounts.entrySet()) {
            ResourceLocation itemId = requested.getKey();
            long requestedCount = requested.getValue();
            // Over-limit totals are logged and marked unhandled but do not stop the other items
            // from being ordered.
            if (requestedCount < 1L || requestedCount > OrderService.MAX_ORDER_COUNT) {
                allRequestsHandled = false;
                LOGGER.warn("Redstone Requester request for {} totals {} items at {} in {}; maximum per order is {}; correct the encoded request",
                        itemId, requestedCount, requesterPos, level.dimension().location(), OrderService.MAX_ORDER_COUNT);
                continue;
            }
            // The cast cannot truncate, since the check above caps the value at MAX_ORDER_COUNT.
            int count = (int) requestedCount;
            Order created = OrderService.createRestockOrder(
                    level, ownerId, ownerName, ownerTeamKey, itemId, count);
            if (created != null) {
                LOGGER.info("Created Redstone Requester restock order {} for {} x{} at {} in {}",
                        created.id(), itemId, count, requesterPos, level.dimension().location());
            } else if (!OrderService.hasActiveOrderForOwnerItem(level, ownerId, itemId)) {
                allRequestsHandled = false;
                LOGGER.warn("Could not create Redstone Requester restock order for {} x{} at {} in {}; will retry",
                        itemId, count, requesterPos, level.dimension().location());
            }
        }
        return allRequestsHandled;
    }
}
