/*
 * Handles right-clicks for a block whose NetworkStatisticsBlockEntity holds ownership, a mode and
 * statistics access. Both interaction paths return SUCCESS on the client and do all work on the
 * server in the same order. An unconfigured block is claimed by whoever uses it first, players
 * without access are refused, and everyone else sees the stats. Only the item path adds a mode
 * toggle, used when the held item is the Create wrench. reportStats reads a
 * NetworkStatsData.Snapshot through the entity and prints its totals on the action bar.
 */
package com.torvafen.icreateordernetworking.blocks;

import com.torvafen.icreateordernetworking.logistics.NetworkStatsData;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public final class NetworkStatisticsBlock extends BaseEntityBlock {
    /**
     * The wrench is recognised by comparing this registry id with the held item's registry key.
     */
    private static final ResourceLocation CREATE_WRENCH =
            ResourceLocation.fromNamespaceAndPath("create", "wrench");

    public NetworkStatisticsBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public MapCodec<NetworkStatisticsBlock> codec() {
        // The block has no state properties to encode, so the codec simply yields this instance.
        return MapCodec.unit(this);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new NetworkStatisticsBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker: the entity does no per-tick work, and statistics are fetched only when a
        // player interacts.
        return null;
    }

    @Override
    protected ItemInteractionResult useItemOn(
            ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof NetworkStatisticsBlockEntity stats)) {
            // Without the expected entity, the default no-item interaction runs instead, and
            // useWithoutItem also passes in that case.
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (level.isClientSide) {
            // The client only acknowledges the click; claiming, access checks and messages all
            // happen on the server.
            return ItemInteractionResult.SUCCESS;
        }
        // If claiming returns false, the call falls through to the normal access check below.
        if (!stats.isConfigured() && stats.claimIfUnconfigured(player.getUUID())) {
            player.displayClientMessage(Component.literal("Network Statistics block claimed. Factory binding is ready for the Order Terminal interaction."), true);
            return ItemInteractionResult.SUCCESS;
        }
        if (!stats.hasAccess(player.getUUID())) {
            player.displayClientMessage(Component.literal("You do not have access to this Network Statistics block."), true);
            return ItemInteractionResult.FAIL;
        }
        ResourceLocation heldItem = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // Any other held item falls through to a plain stats report.
        if (CREATE_WRENCH.equals(heldItem)) {
            // TEAM_GLOBAL always switches to factory mode; any other mode tries team global, which
            // setTeamGlobal can refuse.
            if (stats.getMode() == NetworkStatisticsBlockEntity.Mode.TEAM_GLOBAL) {
                stats.setFactoryMode(player.getUUID());
                player.displayClientMessage(Component.literal("Network Statistics mode: Factory"), true);
            } else if (stats.setTeamGlobal(player.getUUID())) {
                player.displayClientMessage(Component.literal("Network Statistics mode: Team Global"), true);
            } else {
                player.displayClientMessage(Component.literal("Team Global requires a valid FTB party team."), true);
            }
            // A refused switch still returns SUCCESS, so the click counts as handled either way.
            return ItemInteractionResult.SUCCESS;
        }
        reportStats(player, stats);
        return ItemInteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(
            BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!(level.getBlockEntity(pos) instanceof NetworkStatisticsBlockEntity stats)) {
            return InteractionResult.PASS;
        }
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }
        if (!stats.isConfigured() && stats.claimIfUnconfigured(player.getUUID())) {
            player.displayClientMessage(Component.literal("Network Statistics block claimed."), true);
            return InteractionResult.SUCCESS;
        }
        if (!stats.hasAccess(player.getUUID())) {
            player.displayClientMessage(Component.literal("You do not have access to this Network Statistics block."), true);
            return InteractionResult.FAIL;
        }
        reportStats(player, stats);
        return InteractionResult.SUCCESS;
    }

    private static void reportStats(Player player, NetworkStatisticsBlockEntity stats) {
        // Factory mode needs a bound factory, and this is checked before any data lookup or side
        // check.
        if (stats.getMode() == NetworkStatisticsBlockEntity.Mode.FACTORY && stats.getFactoryId() == null) {
            player.displayClientMessage(Component.literal("No factory selected. Right-click the relevant Order Terminal to bind this display."), true);
            return;
        }
        Level level = player.level();
        // Keeps the snapshot lookup on the server side only.
        if (level.isClientSide) {
            return;
        }
        NetworkStatsData.Snapshot snapshot = stats.getStats(player.getUUID());
        // A null snapshot covers both missing access and no recorded transfers, so the message
        // names both causes.
        if (snapshot == null) {
            player.displayClientMessage(Component.literal("Statistics unavailable: factory/team access is missing or no transfer data has been recorded."), true);
            return;
        }
        // Passing true to displayClientMessage shows the text on the action bar instead of in
        // chat.
        player.displayClientMessage(Component.literal(
                "Network Stats [" + stats.getMode().name() + "] In: " + snapshot.totalInputItems()
                        + " | Out: " + snapshot.totalOutputItems()
                        + " | Rejected events: " + snapshot.rejectedTransfers()), true);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // BaseEntityBlock renders as invisible by default; MODEL makes the block's model draw.
        return RenderShape.MODEL;
    }
}
