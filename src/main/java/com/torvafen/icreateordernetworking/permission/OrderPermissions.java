/*
 * Decides on the server whether a player may use an order terminal block. The player must be on
 * the server thread, the terminal's chunk must be loaded and the player must be close enough. The
 * block entity at that spot must also be a configured terminal that grants the player's UUID
 * access to its factory.
 */
package com.torvafen.icreateordernetworking.permission;

import com.torvafen.icreateordernetworking.blocks.OrderTerminalBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class OrderPermissions {

    /**
     * Squared, so it compares directly with distSqr; 64 is a reach of 8 blocks.
     */
    private static final double MAX_INTERACTION_DISTANCE_SQUARED = 64.0D;

    private OrderPermissions() {
    }

    public static boolean canUseTerminal(ServerPlayer player, BlockPos terminalPos) {
        if (player == null || terminalPos == null || !(player.level() instanceof ServerLevel level)) {
            return false;
        }
        // These checks come first, so the block entity lookup below only runs on the server thread
        // and against a loaded chunk.
        if (!level.getServer().isSameThread() || !level.hasChunkAt(terminalPos)) {
            return false;
        }
        // Measured between whole block positions; 8 blocks away on one axis gives 64 and passes,
        // while 9 gives 81 and fails.
        if (player.blockPosition().distSqr(terminalPos) > MAX_INTERACTION_DISTANCE_SQUARED) {
            return false;
        }
        // Any other block entity, or none, fails the instanceof test and denies access.
        BlockEntity blockEntity = level.getBlockEntity(terminalPos);
        return blockEntity instanceof OrderTerminalBlockEntity terminal
            && terminal.isConfigured()
            && terminal.canAccessFactory(player.getUUID());
    }
}
