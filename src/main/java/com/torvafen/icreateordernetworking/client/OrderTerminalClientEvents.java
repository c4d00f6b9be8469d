/*
 * Runs only on the client and only for main-hand clicks with an empty hand, so holding an item, or
 * the off-hand pass of the same click, leaves the block's normal behaviour alone. Terminal loggers
 * open their screen at the clicked position; order terminals are two blocks tall, so a click on
 * either half opens the screen for the lower half.
 */
package com.torvafen.icreateordernetworking.client;

import com.torvafen.icreateordernetworking.ICreateOrderNetworking;
import com.torvafen.icreateordernetworking.blocks.OrderTerminalBlock;
import com.torvafen.icreateordernetworking.blocks.TerminalLoggerBlock;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Opens the terminal screens on the client when a block is right-clicked with an empty main hand.
 */
@EventBusSubscriber(modid = ICreateOrderNetworking.MOD_ID, bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public final class OrderTerminalClientEvents {
    private OrderTerminalClientEvents() {
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // One click fires RightClickBlock once per hand; keeping only the main hand stops the
        // screen from opening twice, and the server-side pass of the event is ignored.
        if (!event.getLevel().isClientSide
                || event.getHand() != InteractionHand.MAIN_HAND
                || !event.getItemStack().isEmpty()) {
            return;
        }

        BlockState state = event.getLevel().getBlockState(event.getPos());
        BlockPos interactionPos;
        if (state.getBlock() instanceof TerminalLoggerBlock) {
            Minecraft.getInstance().setScreen(new TerminalLoggerScreen(event.getPos()));
            interactionPos = event.getPos();
        } else if (state.getBlock() instanceof OrderTerminalBlock) {
            // An upper-half click maps one block down, e.g. (5,65,5) becomes (5,64,5), so every
            // packet the screen sends names the lower block.
            interactionPos = state.getValue(OrderTerminalBlock.HALF) == DoubleBlockHalf.UPPER
                    ? event.getPos().below() : event.getPos();
            Minecraft.getInstance().setScreen(new OrderTerminalScreen(interactionPos));
        } else {
            return;
        }

        // Cancelling with SUCCESS ends normal block use for this click once a screen is open;
        // other blocks return above without cancelling.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }
}
