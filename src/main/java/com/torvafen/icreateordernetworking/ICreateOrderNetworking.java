/*
 * Bootstraps the mod: the constructor wires registries and listeners onto the mod bus and the game
 * bus, and the handlers then run at fixed lifecycle points. Mod-bus registration events fill the
 * block, item, effect, sound, payload, capability and Create display-source registries, and common
 * setup binds each display source to its block entity type. Each server start registers three
 * delivery adapters, recovers pending payouts in the overworld and calls an optional Mythic hook
 * found by reflection. Each stop calls that hook first and then empties the bridges and the
 * delivery and endpoint registries, so the next start in the same process begins clean.
 */
package com.torvafen.icreateordernetworking;

import com.torvafen.icreateordernetworking.compat.CreateStockLinkEndpointBridge;
import com.torvafen.icreateordernetworking.compat.NetworkStatisticsDisplaySource;
import com.torvafen.icreateordernetworking.compat.OrderTerminalDisplaySource;
import com.torvafen.icreateordernetworking.compat.RedstoneRequesterOrderBridge;
import com.torvafen.icreateordernetworking.compat.TerminalLoggerDisplaySource;
import com.torvafen.icreateordernetworking.delivery.AeronauticsDockingConnectorAdapter;
import com.torvafen.icreateordernetworking.delivery.AutomatedDeliveryRegistry;
import com.torvafen.icreateordernetworking.delivery.DurableShipmentService;
import com.torvafen.icreateordernetworking.delivery.PackagerFrogportAdapter;
import com.torvafen.icreateordernetworking.delivery.PortableStorageInterfaceTrainAdapter;
import com.torvafen.icreateordernetworking.logistics.FactoryEndpointRegistry;
import com.torvafen.icreateordernetworking.network.ModNetwork;
import com.torvafen.icreateordernetworking.registry.ModBlockEntities;
import com.torvafen.icreateordernetworking.registry.ModBlocks;
import com.torvafen.icreateordernetworking.registry.ModCreativeTabs;
import com.torvafen.icreateordernetworking.registry.ModEffects;
import com.torvafen.icreateordernetworking.registry.ModItems;
import com.torvafen.icreateordernetworking.registry.ModSounds;
import com.simibubi.create.api.behaviour.display.DisplaySource;
import com.simibubi.create.api.registry.CreateRegistries;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(ICreateOrderNetworking.MOD_ID)
public final class ICreateOrderNetworking {
    public static final String MOD_ID = "icreate_order_networking";
    private static final Logger LOGGER = LoggerFactory.getLogger(ICreateOrderNetworking.class);
    private static final String MYTHIC_INTEGRATION_CLASS = "com.torvafen.icreateordernetworking.mythic.MythicIntegration";
    /**
     * Both bridges are single instances kept for the mod's lifetime; they are registered on the
     * game bus once and cleared on every server stop.
     */
    private final RedstoneRequesterOrderBridge requesterOrderBridge = new RedstoneRequesterOrderBridge();
    private final CreateStockLinkEndpointBridge stockLinkEndpointBridge = new CreateStockLinkEndpointBridge();

    public ICreateOrderNetworking(IEventBus modBus) {
        // register(Object) subscribes the bridge's annotated handlers on the game bus, unlike the
        // mod-bus listeners added further down.
        NeoForge.EVENT_BUS.register(requesterOrderBridge);
        NeoForge.EVENT_BUS.register(stockLinkEndpointBridge);
        NeoForge.EVENT_BUS.addListener(this::onServerStarted);
        NeoForge.EVENT_BUS.addListener(this::onServerStopped);
        // Deferred registers must be attached to the mod bus here in the constructor, before
        // registration events fire; the display-source bindings below read ModBlockEntities
        // entries that only exist after this.
        ModBlocks.register(modBus);
        ModBlockEntities.register(modBus);
        ModItems.register(modBus);
        ModCreativeTabs.register(modBus);
        ModEffects.register(modBus);
        ModSounds.register(modBus);
        modBus.addListener(ModNetwork::registerPayloads);
        modBus.addListener(this::registerCapabilities);
        modBus.addListener(this::registerDisplaySources);
        modBus.addListener(this::registerDisplaySourceBindings);
    }

    private void onServerStarted(ServerStartedEvent event) {
        // Adapters are registered on every start rather than once, which pairs with
        // AutomatedDeliveryRegistry.clear() on stop.
        AutomatedDeliveryRegistry.register(new PortableStorageInterfaceTrainAdapter());
        AutomatedDeliveryRegistry.register(new AeronauticsDockingConnectorAdapter());
        AutomatedDeliveryRegistry.register(new PackagerFrogportAdapter());
        // Payout recovery runs after the adapters are registered, and only against the overworld
        // level.
        DurableShipmentService.recoverPendingPayouts(event.getServer().overworld());
        invokeMythicLifecycleHook("onServerStarted", event.getServer());
    }

    private void onServerStopped(ServerStoppedEvent event) {
        // The Mythic hook runs before any registry is cleared, so the state they hold is still
        // present while it runs.
        invokeMythicLifecycleHook("onServerStopped", event.getServer());
        requesterOrderBridge.clear();
        stockLinkEndpointBridge.clear();
        AutomatedDeliveryRegistry.clear();
        FactoryEndpointRegistry.clear();
    }

    private static void invokeMythicLifecycleHook(
            String methodName,
            MinecraftServer server
    ) {
        try {
            // Class.forName throws ClassNotFoundException when the integration class isn't on the
            // classpath, which is ignored below; a missing method (NoSuchMethodException) or an
            // exception thrown by the hook (wrapped in InvocationTargetException) is logged
            // instead.
            Class<?> integration = Class.forName(MYTHIC_INTEGRATION_CLASS);
            // getMethod finds only public methods, and invoke with a null receiver works only for
            // a static method taking exactly one MinecraftServer.
            integration.getMethod(methodName, MinecraftServer.class).invoke(null, server);
        } catch (ClassNotFoundException expected) {
            // The Mythic integration is optional; its absence is ignored.
        } catch (ReflectiveOperationException exception) {
            LOGGER.error("Failed to invoke optional Mythic lifecycle hook '{}'.", methodName, exception);
        }
    }

    private void registerCapabilities(RegisterCapabilitiesEvent event) {
        // Exposes the terminal logger's item handler through NeoForge's block capability; the side
        // passed through can be null for sideless queries, and getSidedItemHandler decides what
        // each side gets.
        event.registerBlockEntity(
                Capabilities.ItemHandler.BLOCK,
                ModBlockEntities.TERMINAL_LOGGER.get(),
                (blockEntity, side) -> blockEntity.getSidedItemHandler(side)
        );
    }

    private void registerDisplaySources(RegisterEvent event) {
        // The suppliers hand back the shared INSTANCE singletons, so the objects placed in
        // Create's display-source registry are the same ones bound to block entity types in
        // registerDisplaySourceBindings.
        event.register(CreateRegistries.DISPLAY_SOURCE,
                ResourceLocation.fromNamespaceAndPath(MOD_ID, "network_statistics"),
                () -> NetworkStatisticsDisplaySource.INSTANCE);
        event.register(CreateRegistries.DISPLAY_SOURCE,
                ResourceLocation.fromNamespaceAndPath(MOD_ID, "terminal_logger"),
                () -> TerminalLoggerDisplaySource.INSTANCE);
        event.register(CreateRegistries.DISPLAY_SOURCE,
                ResourceLocation.fromNamespaceAndPath(MOD_ID, "order_terminal"),
                () -> OrderTerminalDisplaySource.INSTANCE);
    }

    private void registerDisplaySourceBindings(FMLCommonSetupEvent event) {
        // Common setup runs in parallel across mods; enqueueWork moves these writes to the main
        // thread, by which time the block entity types are registered and the .get() calls
        // resolve.
        event.enqueueWork(() -> {
            DisplaySource.BY_BLOCK_ENTITY.add(
                    ModBlockEntities.NETWORK_STATISTICS.get(), NetworkStatisticsDisplaySource.INSTANCE);
            DisplaySource.BY_BLOCK_ENTITY.add(
                    ModBlockEntities.TERMINAL_LOGGER.get(), TerminalLoggerDisplaySource.INSTANCE);
            DisplaySource.BY_BLOCK_ENTITY.add(
                    ModBlockEntities.ORDER_TERMINAL.get(), OrderTerminalDisplaySource.INSTANCE);
        });
    }
}
