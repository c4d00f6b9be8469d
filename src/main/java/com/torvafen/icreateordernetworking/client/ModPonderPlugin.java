/*
 * Gives Ponder its storyboard scenes, keyed by the registry ids of this mod's blocks, and two tags
 * under the mod's namespace. Ponder calls getModId, registerScenes and registerTags on the plugin
 * that ModPonderClient adds. Each scene's content is built by the paired ModPonderScenes method
 * reference. A block gets more than one scene by chaining addStoryBoard calls on the same
 * component builder.
 */
package com.torvafen.icreateordernetworking.client;

import com.torvafen.icreateordernetworking.ponder.ModPonderScenes;
import com.torvafen.icreateordernetworking.registry.ModBlocks;

import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.createmod.ponder.api.registration.PonderTagRegistrationHelper;
import net.minecraft.resources.ResourceLocation;

/**
 * Ponder registrations for the mod's visible machines.
 */
public final class ModPonderPlugin implements PonderPlugin {

    @Override
    public String getModId() {
        // This must match the namespace used for the tag ids in registerTags and the modid in
        // ModPonderClient's subscription.
        return "icreate_order_networking";
    }

    @Override
    public void registerScenes(PonderSceneRegistrationHelper<ResourceLocation> helper) {
        // The string passed to addStoryBoard names the schematic the scene loads. The method
        // reference builds the scene on top of that schematic.
        helper.forComponents(ModBlocks.TERMINAL_LOGGER.getId())
                .addStoryBoard("terminal_logger/basics", ModPonderScenes::terminalLogger);

        helper.forComponents(ModBlocks.BRASS_TERMINAL_LOGGER.getId())
                .addStoryBoard("terminal_logger/brass", ModPonderScenes::brassTerminalLogger);

        // The order terminal gets two scenes, listed in the order they are chained: ordering
        // first, then transport adapters.
        helper.forComponents(ModBlocks.ORDER_TERMINAL.getId())
                .addStoryBoard("orders/terminal", ModPonderScenes::orderTerminal)
                .addStoryBoard("transport/adapters", ModPonderScenes::transportAdapters);

        helper.forComponents(ModBlocks.NETWORK_STATISTICS.getId())
                .addStoryBoard("network/statistics", ModPonderScenes::networkStatistics);

        helper.forComponents(ModBlocks.SCRAPPER.getId())
                .addStoryBoard("scrapper/basics", ModPonderScenes::scrapper);

        // The missile thruster likewise carries two scenes, fuel before orbital.
        helper.forComponents(ModBlocks.MISSILE_THRUSTER.getId())
                .addStoryBoard("missile/fuel", ModPonderScenes::missileThruster)
                .addStoryBoard("missile/orbital", ModPonderScenes::orbitalMissile);

        helper.forComponents(ModBlocks.MISSILE_TAG.getId())
                .addStoryBoard("missile/team_tag", ModPonderScenes::missileTag);
    }

    @Override
    public void registerTags(PonderTagRegistrationHelper<ResourceLocation> helper) {
        // Both ids are built from the same mod namespace as getModId. Each tag is registered
        // without any items or scenes attached to it here.
        ResourceLocation logistics = ResourceLocation.fromNamespaceAndPath("icreate_order_networking", "logistics");
        ResourceLocation missile = ResourceLocation.fromNamespaceAndPath("icreate_order_networking", "missiles");
        // register() completes each tag builder. Without it the builder is never finished.
        helper.registerTag(logistics).register();
        helper.registerTag(missile).register();
    }
}
