/*
 * Lets a player set how one face of a Terminal Logger block behaves, or only claim the block,
 * through a client request. On the server thread the handler checks reach and the direction and
 * mode ranges, and confirms the target block entity. It then binds an unconfigured logger to the
 * sender as owner and requires access before changing the face. Each failure and each success ends
 * with an action-bar message.
 */
package com.torvafen.icreateordernetworking.network;

import com.torvafen.icreateordernetworking.blocks.TerminalLoggerBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record TerminalLoggerFaceActionPacket(BlockPos pos, int direction, int mode) implements CustomPacketPayload {
    public static final Type<TerminalLoggerFaceActionPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("icreate_order_networking", "terminal_logger_face"));
    public static final StreamCodec<RegistryFriendlyByteBuf, TerminalLoggerFaceActionPacket> STREAM_CODEC =
            StreamCodec.composite(BlockPos.STREAM_CODEC,
                    TerminalLoggerFaceActionPacket::pos,
                    ByteBufCodecs.VAR_INT, TerminalLoggerFaceActionPacket::direction,
                    ByteBufCodecs.VAR_INT, TerminalLoggerFaceActionPacket::mode,
                    TerminalLoggerFaceActionPacket::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(TerminalLoggerFaceActionPacket packet, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        context.enqueueWork(() -> {
            // Reach is measured squared from the block's center, so 64.0 is an 8-block radius. The
            // direction must be a valid index into Direction.values(), and the mode must lie in -1
            // to 2.
            if (player.level().isClientSide || player.distanceToSqr(
                    packet.pos().getX() + 0.5, packet.pos().getY() + 0.5, packet.pos().getZ() + 0.5) > 64.0
                    || packet.direction() < 0 || packet.direction() >= Direction.values().length
                    || packet.mode() < -1 || packet.mode() > 2) {
                player.displayClientMessage(Component.literal(
                        "Terminal Logger action rejected: invalid target or out of reach."), true);
                return;
            }
            // A missing or different block entity gets the same message as an out-of-reach
            // request, so the player cannot tell the two apart.
            BlockEntity blockEntity = player.level().getBlockEntity(packet.pos());
            if (!(blockEntity instanceof TerminalLoggerBlockEntity logger)) {
                player.displayClientMessage(Component.literal(
                        "Terminal Logger action rejected: invalid target or out of reach."), true);
                return;
            }
            // An unconfigured logger is claimed by whoever sends the first packet that passes the
            // checks above. The access check below still runs after claiming.
            if (!logger.isConfigured()) {
                if (!logger.bindOwnerIfUnconfigured(player.getUUID())) {
                    player.displayClientMessage(Component.literal("Terminal Logger could not be claimed."), true);
                    return;
                }
                player.displayClientMessage(Component.literal("Terminal Logger claimed."), true);
            }
            if (!logger.hasAccess(player.getUUID())) {
                player.displayClientMessage(Component.literal(
                        "You do not have access to this Terminal Logger."), true);
                return;
            }
            // Mode -1 stops after claiming and the access check, leaving every face unchanged.
            if (packet.mode() == -1) return;
            Direction side = Direction.values()[packet.direction()];
            if (!logger.setFaceMode(side, packet.mode())) {
                player.displayClientMessage(Component.literal(
                        "Terminal Logger face setting was rejected."), true);
                return;
            }
            // The labels follow the accepted modes: 0 shows INPUT, 1 shows OUTPUT, and 2 falls to
            // the default and shows DISABLED.
            String mode = switch (packet.mode()) {
                case 0 -> "INPUT";
                case 1 -> "OUTPUT";
                default -> "DISABLED";
            };
            player.displayClientMessage(Component.literal(
                    "Terminal Logger " + side.getName() + ": " + mode), true);
        });
    }
}
