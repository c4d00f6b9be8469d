/*
 * Adds this mod's Ponder plugin to Ponder's index during client setup. The class is subscribed to
 * the mod event bus only on the client side, so dedicated servers never run it.
 */
package com.torvafen.icreateordernetworking.client;

import net.createmod.ponder.foundation.PonderIndex;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Client setup lifecycle for this mod's Ponder integration.
 */
@EventBusSubscriber(modid = "icreate_order_networking", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ModPonderClient {

    private ModPonderClient() {}

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {

        // enqueueWork defers the addition to the main thread after the parallel setup phase, so
        // the registration does not run on a setup worker thread.
        event.enqueueWork(() -> PonderIndex.addPlugin(new ModPonderPlugin()));
    }
}
