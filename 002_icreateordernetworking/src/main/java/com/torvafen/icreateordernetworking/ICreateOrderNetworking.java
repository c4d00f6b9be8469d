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
import com.torvafen.icreateordernetworking.registry.ModEffects;
import com.torvafen.icreateordernetworking.registry.ModItems;
import com.torvafen.icreateordernetworking.registry.ModSounds;
import com.simibubi.create.api.behaviour.display.DisplaySource;
import com.simibubi.create.api.registry.CreateRegistries;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

@Mod(ICreateOrderNetworking.MOD_ID)
public final class ICreateOrderNetworking {
    public static final String MOD_ID = "icreate_order_networking";

    private final RedstoneRequesterOrderBridge requesterOrderBridge = new RedstoneRequesterOrderBridge();
    private final CreateStockLinkEndpointBridge stockLinkEndpointBridge = new CreateStockLinkEndpointBridge();

    public ICreateOrderNetworking(IEventBus modBus) {
        NeoForge.EVENT_BUS.register(this.requesterOrderBridge);
        NeoForge.EVENT_BUS.register(this.stockLinkEndpointBridge);
        NeoForge.EVENT_BUS.addListener(this::onServerStarted);
        NeoForge.EVENT_BUS.addListener(this::onServerStopped);

        ModBlocks.register(modBus);
        ModBlockEntities.register(modBus);
        ModItems.register(modBus);
        ModEffects.register(modBus);
        ModSounds.register(modBus);
        modBus.addListener(ModNetwork::registerPayloads);
        modBus.addListener(this::registerCapabilities);
        modBus.addListener(this::registerDisplaySources);
        modBus.addListener(this::registerDisplaySourceBindings);
    }

    private void onServerStarted(ServerStartedEvent event) {
        AutomatedDeliveryRegistry.register(new PortableStorageInterfaceTrainAdapter());
        AutomatedDeliveryRegistry.register(new AeronauticsDockingConnectorAdapter());
        AutomatedDeliveryRegistry.register(new PackagerFrogportAdapter());
        DurableShipmentService.recoverPendingPayouts(event.getServer().overworld());
    }

    private void onServerStopped(ServerStoppedEvent event) {
        this.requesterOrderBridge.clear();
        this.stockLinkEndpointBridge.clear();
        AutomatedDeliveryRegistry.clear();
        FactoryEndpointRegistry.clear();
    }

    private void registerCapabilities(RegisterCapabilitiesEvent event) {
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK,
                ModBlockEntities.TERMINAL_LOGGER.get(),
                (blockEntity, side) -> blockEntity.getSidedItemHandler(side));
    }

    private void registerDisplaySources(RegisterEvent event) {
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
        event.enqueueWork(() -> {
            DisplaySource.BY_BLOCK_ENTITY.add(ModBlockEntities.NETWORK_STATISTICS.get(),
                    NetworkStatisticsDisplaySource.INSTANCE);
            DisplaySource.BY_BLOCK_ENTITY.add(ModBlockEntities.TERMINAL_LOGGER.get(),
                    TerminalLoggerDisplaySource.INSTANCE);
            DisplaySource.BY_BLOCK_ENTITY.add(ModBlockEntities.ORDER_TERMINAL.get(),
                    OrderTerminalDisplaySource.INSTANCE);
        });
    }
}
