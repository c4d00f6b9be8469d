// Host stand-in: the start of this project. It plays the game host for the mod: builds the mod on a
// real net.neoforged:bus mod bus, fires the registration, setup and server events, joins players to
// an overworld saved under run/, then reads one command a line from standard input (`help` lists
// them; see README). Every answer comes from the mod's own classes.
package host;

import com.mojang.authlib.GameProfile;
import com.simibubi.create.AllDataComponents;
import com.simibubi.create.api.behaviour.display.DisplaySource;
import com.simibubi.create.content.logistics.BigItemStack;
import com.simibubi.create.content.logistics.packager.PackageOrder;
import com.simibubi.create.content.logistics.redstoneRequester.RedstoneRequesterBlock;
import com.simibubi.create.content.logistics.redstoneRequester.RedstoneRequesterBlockEntity;
import com.simibubi.create.content.contraptions.actors.psi.PortableStorageInterfaceBlock;
import com.simibubi.create.content.contraptions.actors.psi.PortableStorageInterfaceBlockEntity;
import com.simibubi.create.content.logistics.box.PackageItem;
import com.simibubi.create.content.logistics.packagePort.frogport.FrogportBlock;
import com.simibubi.create.content.logistics.packagePort.frogport.FrogportBlockEntity;
import com.simibubi.create.content.logistics.packager.PackagerBlock;
import com.simibubi.create.content.logistics.packager.PackagerBlockEntity;
import com.simibubi.create.content.logistics.packagerLink.PackagerLinkBlock;
import com.simibubi.create.content.logistics.packagerLink.PackagerLinkBlockEntity;
import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;
import com.torvafen.icreateordernetworking.ICreateOrderNetworking;
import com.torvafen.icreateordernetworking.economy.EconomyService;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.RecordComponent;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.scores.PlayerTeam;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class HostExample {
    private static final String HELP = """
            give <item> <count>          put items into the player's inventory (e.g. minecraft:stone)
            hold <slot>                  hold that hotbar slot in the main hand
            place <block> <x> <y> <z>    place a block (the mod's, or a full id such as minecraft:stone)
            use <x> <y> <z> [shift]      right-click the block's top (client, then server), sneaking with shift
            break <x> <y> <z>            break the block
            insert <x> <y> <z> <item> <count> [side]   put items into the block's inventory (from that side)
            request <x> <y> <z> <item> <count>...      set the items a Create redstone requester asks for when powered
            address <x> <y> <z> <name>   write an address on a packager (its sign) or a frogport
            tune <x> <y> <z> <x2> <y2> <z2>   put the stock link at x y z on the network of the one at x2 y2 z2
            dock <vehicle> <x> <y> <z>   a train or airship (its storage, made on first use) docks at that interface
            undock <vehicle>             the vehicle leaves its dock
            set <field> <value>          fill a field of the open screen
            press <button>               press a button of the open screen
            screen                       print the open screen: title, fields, buttons and the text it draws
            send <Payload> <arg>...      send one of the mod's payloads to the server (BlockPos as x,y,z)
            join <name> | as <name>      another player joins | act as that player
            team <name> <team>           put the player on a scoreboard team
            credit <name> <amount>       an economy mod credits the player (prints the balance)
            tick <n>                     advance n game ticks
            block <x> <y> <z>            print the block and its block entity's data
            data [<name>]                list saved data, or print one
            display <x> <y> <z>          print what a display link reads from the block
            save | restart | help | quit""";
    private static boolean loaded;
    private final Path gameDir;
    private final Map<String, ServerPlayer> players = new LinkedHashMap<>();
    private Map<String, ItemStackHandler> vehicles; // saved with the world, undocked at start
    private final Map<String, BlockPos> dockedAt = new LinkedHashMap<>();
    private MinecraftServer server;
    private ServerPlayer player;

    public HostExample(Path gameDir) { this.gameDir = gameDir; }

    /** Loads the mod the way the game does, once a process: subscribers, constructor on the mod bus, then the mod-bus events. */
    public static void loadMod() {
        if (loaded) return;
        loaded = true;
        Blocks.AIR.getClass(); // the game's own blocks and items are registered first
        DataComponents.CUSTOM_DATA.getClass(); // every data component type, the game's and Create's, is registered before a world loads
        AllDataComponents.PACKAGE_ADDRESS.getClass();
        ModList.get().hostAddMod("create"); // the mod needs Create; of its blocks, the ones its deliveries and the requester bridge use can be placed here
        Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.fromNamespaceAndPath("create", "stock_link"), new PackagerLinkBlock());
        Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.fromNamespaceAndPath("create", "redstone_requester"), new RedstoneRequesterBlock());
        Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.fromNamespaceAndPath("create", "packager"), new PackagerBlock());
        FrogportBlock frogport = Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.fromNamespaceAndPath("create", "package_frogport"), new FrogportBlock());
        Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("create", "package_frogport"), new BlockItem(frogport, new Item.Properties()));
        Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("create", "package_frogport"), frogport.type);
        PortableStorageInterfaceBlock psi = Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.fromNamespaceAndPath("create", "portable_storage_interface"), new PortableStorageInterfaceBlock());
        ModList.get().hostAddMod("sable"); // Aeronautics and the sable it needs count as loaded too; only its docking connector can be placed
        ModList.get().hostAddMod("aeronautics");
        DockingConnectorBlock connector = Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.fromNamespaceAndPath("aeronautics", "docking_connector"), new DockingConnectorBlock());
        PackageItem.hostSetItem(Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("create", "cardboard_package"), new PackageItem(new Item.Properties())));
        IEventBus modBus = BusBuilder.builder().build();
        registerSubscribers(modBus);
        modBus.addListener((RegisterCapabilitiesEvent event) -> { // as Create and Aeronautics offer their blocks' inventories
            event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, psi.type, (interfaceEntity, side) -> interfaceEntity.hostInventory());
            event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, connector.type, (connectorEntity, side) -> connectorEntity.hostInventory());
        });
        new ICreateOrderNetworking(modBus);
        for (Registry<?> registry : BuiltInRegistries.REGISTRY_LIST.toArray(new Registry<?>[0]))
            modBus.post(new RegisterEvent(registry));
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterCapabilitiesEvent());
        modBus.post(new FMLCommonSetupEvent());
        // Both setup events fire in one process here, so client setup runs on the same side as the
        // server. The game fires FMLClientSetupEvent only on a physical client.
        modBus.post(new FMLClientSetupEvent());
    }

    /** Registers the mod's @EventBusSubscriber classes on their bus, as the loader does. */
    private static void registerSubscribers(IEventBus modBus) {
        try {
            Path classes = Path.of(ICreateOrderNetworking.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            String root = ICreateOrderNetworking.class.getPackageName();
            try (Stream<Path> files = Files.walk(classes)) {
                for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                    String name = classes.relativize(file).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
                    if (!name.startsWith(root)) continue;
                    EventBusSubscriber subscriber = Class.forName(name, false, HostExample.class.getClassLoader()).getAnnotation(EventBusSubscriber.class);
                    // Only the modid and bus of the annotation are read. The loader also skips a
                    // subscriber whose value() sides exclude the running side, so here client-only
                    // subscribers are registered as well.
                    if (subscriber != null && subscriber.modid().equals(ICreateOrderNetworking.MOD_ID))
                        (subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(Class.forName(name));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot scan the mod's classes", e);
        }
    }

    public void start() {
        FMLPaths.hostSetGameDir(gameDir);
        server = new MinecraftServer(gameDir);
        players.clear();
        dockedAt.clear();
        vehicles = level().getDataStorage().computeIfAbsent(new SavedData.Factory<>(Vehicles::new, Vehicles::load), "host_vehicles").storage;
        Minecraft.getInstance().level = new ClientLevel(server.overworld());
        Minecraft.getInstance().screen = null;
        // Only ServerStartedEvent is posted. The game posts ServerAboutToStartEvent and
        // ServerStartingEvent before it, so listeners on those two never run here.
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        player = join("Player");
        Minecraft.getInstance().player = player;
        // Load events go only to chunks that hold a block entity, and only after the first player
        // has joined. The game loads every chunk around the spawn and the players.
        for (ChunkPos chunk : chunks()) NeoForge.EVENT_BUS.post(new ChunkEvent.Load(level(), new LevelChunk(level(), chunk)));
    }

    public void stop() {
        // No ServerStoppingEvent is posted before the save. The game fires it ahead of
        // ServerStoppedEvent, so listeners on it never run here.
        for (ServerPlayer each : players.values()) NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(each));
        for (ChunkPos chunk : chunks()) NeoForge.EVENT_BUS.post(new ChunkEvent.Unload(level(), new LevelChunk(level(), chunk)));
        server.hostSave();
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
    }

    private java.util.Set<ChunkPos> chunks() {
        java.util.Set<ChunkPos> chunks = new java.util.LinkedHashSet<>();
        for (BlockPos pos : level().hostBlockEntities().keySet()) chunks.add(new ChunkPos(pos.getX() >> 4, pos.getZ() >> 4));
        return chunks;
    }

    private ServerPlayer join(String name) {
        ServerPlayer joined = server.hostJoin(new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name));
        // Every join, including a rejoin after restart, puts the player at this fixed spot. The
        // game uses the level's spawn or the player's saved position.
        joined.setPos(0.5, 64, 2.5);
        players.put(name, joined);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(joined));
        return joined;
    }

    private static Screen openScreen() {
        if (Minecraft.getInstance().screen == null) throw new IllegalStateException("no screen open");
        return Minecraft.getInstance().screen;
    }

    public ServerPlayer player() { return player; }
    public ServerLevel level() { return server.overworld(); }

    /** Runs one command line and returns what the players were told and sent, one line each. */
    public String run(String line) {
        String[] w = line.trim().split("\\s+");
        Map<ServerPlayer, int[]> before = new LinkedHashMap<>();
        for (ServerPlayer each : players.values()) before.put(each, new int[] {each.hostMessages().size(), each.hostPayloads().size()});
        Screen screen = Minecraft.getInstance().screen;
        int sounds = level().hostSounds().size();
        StringBuilder out = new StringBuilder();
        switch (w[0]) {
            case "help" -> out.append(HELP).append('\n');
            case "give" -> player.getInventory().add(new ItemStack(item(w[1]), Integer.parseInt(w[2])));
            case "hold" -> player.getInventory().selected = Integer.parseInt(w[1]);
            case "place" -> {
                Block block = BuiltInRegistries.BLOCK.get(w[1].contains(":") ? ResourceLocation.parse(w[1])
                        : ResourceLocation.fromNamespaceAndPath(ICreateOrderNetworking.MOD_ID, w[1]));
                // The place event is posted after the block is already set, and its cancellation
                // is not read. In the game, a canceled EntityPlaceEvent undoes the placement.
                if (block == Blocks.AIR || !block.hostPlace(level(), pos(w, 2), player, ItemStack.EMPTY)) out.append("cannot place there\n");
                else NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level(), pos(w, 2)));
            }
            case "use" -> {
                InteractionHand hand = InteractionHand.MAIN_HAND;
                player.setShiftKeyDown(w.length > 4 && w[4].equals("shift"));
                NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, pos(w, 1), Minecraft.getInstance().level));
                PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, pos(w, 1), level()));
                BlockState state = level().getBlockState(pos(w, 1));
                out.append(event.isCanceled() ? event.getCancellationResult() : state.getBlock().hostUse(state, level(), pos(w, 1), player, hand)).append('\n');
                player.setShiftKeyDown(false);
            }
            case "break" -> {
                if (!NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level(), pos(w, 1))).isCanceled())
                    level().getBlockState(pos(w, 1)).getBlock().hostBreak(level(), pos(w, 1), player);
            }
            case "insert" -> {
                IItemHandler handler = level().getCapability(Capabilities.ItemHandler.BLOCK, pos(w, 1), w.length > 6 ? Direction.byName(w[6]) : null);
                ItemStack rest = new ItemStack(item(w[4]), Integer.parseInt(w[5]));
                if (handler == null) out.append("no inventory there\n");
                else {
                    for (int slot = 0; slot < handler.getSlots() && !rest.isEmpty(); slot++) rest = handler.insertItem(slot, rest, false);
                    out.append("not inserted: ").append(rest.getCount()).append('\n');
                }
            }
            case "request" -> {
                if (!(level().getBlockEntity(pos(w, 1)) instanceof RedstoneRequesterBlockEntity requester)) out.append("no redstone requester there\n");
                else {
                    List<BigItemStack> stacks = new ArrayList<>();
                    for (int i = 4; i < w.length; i += 2) stacks.add(new BigItemStack(new ItemStack(item(w[i])), Integer.parseInt(w[i + 1])));
                    requester.encodedRequest = new PackageOrder(stacks);
                    requester.notifyUpdate();
                }
            }
            case "address" -> {
                String name = line.trim().split("\\s+", 5)[4];
                BlockEntity blockEntity = level().getBlockEntity(pos(w, 1));
                if (blockEntity instanceof PackagerBlockEntity packager) packager.signBasedAddress = name;
                else if (blockEntity instanceof FrogportBlockEntity port) port.addressFilter = name;
                else out.append("no packager or frogport there\n");
                if (blockEntity != null) blockEntity.setChanged();
            }
            case "tune" -> {
                if (level().getBlockEntity(pos(w, 1)) instanceof PackagerLinkBlockEntity link
                        && level().getBlockEntity(pos(w, 4)) instanceof PackagerLinkBlockEntity other) link.hostSetNetwork(other.behaviour.freqId);
                else out.append("no stock links there\n");
            }
            case "dock" -> {
                ItemStackHandler storage = vehicles.computeIfAbsent(w[1], name -> new ItemStackHandler(27));
                undock(w[1]);
                if (!dockAt(level().getBlockEntity(pos(w, 2)), storage)) { out.append("no portable storage interface or docking connector there\n"); break; }
                dockedAt.put(w[1], pos(w, 2));
                out.append(w[1]).append(" holds");
                for (int slot = 0; slot < storage.getSlots(); slot++)
                    if (!storage.getStackInSlot(slot).isEmpty()) out.append(' ').append(storage.getStackInSlot(slot));
                out.append('\n');
            }
            case "undock" -> undock(w[1]);
            case "set" -> openScreen().hostWidgets().stream()
                    .filter(widget -> widget instanceof EditBox box && box.getMessage().getString().startsWith(w[1]))
                    .findFirst().map(EditBox.class::cast)
                    .ifPresentOrElse(box -> box.setValue(w.length > 2 ? line.trim().split("\\s+", 3)[2] : ""), () -> out.append("no field ").append(w[1]).append('\n'));
            case "press" -> openScreen().hostWidgets().stream()
                    .filter(widget -> widget instanceof Button button && button.getMessage().getString().equalsIgnoreCase(line.trim().split("\\s+", 2)[1]))
                    .findFirst().map(Button.class::cast)
                    .ifPresentOrElse(Button::onPress, () -> out.append("no button ").append(w[1]).append('\n'));
            case "screen" -> {
                Screen open = openScreen();
                GuiGraphics graphics = new GuiGraphics();
                open.render(graphics, 0, 0, 0);
                out.append("screen: ").append(open.getTitle().getString()).append('\n');
                for (AbstractWidget widget : open.hostWidgets())
                    out.append(widget instanceof EditBox box ? "field " + box.getMessage().getString() + ": " + box.getValue()
                            : "button " + widget.getMessage().getString()).append('\n');
                for (String text : graphics.hostTexts()) out.append("text ").append(text).append('\n');
            }
            case "send" -> PacketDistributor.sendToServer(payload(w));
            case "join" -> join(w[1]);
            case "as" -> {
                if (!players.containsKey(w[1])) out.append("no player ").append(w[1]).append('\n');
                else Minecraft.getInstance().player = player = players.get(w[1]);
            }
            case "team" -> server.getScoreboard().addPlayerToTeam(w[1], new PlayerTeam(w[2]));
            case "credit" -> {
                if (!players.containsKey(w[1])) out.append("no player ").append(w[1]).append('\n');
                else if (!EconomyService.credit(level(), players.get(w[1]).getUUID(), Long.parseLong(w[2]))) out.append("credit refused\n");
                else out.append("balance: ").append(EconomyService.balance(players.get(w[1]))).append('\n');
            }
            case "tick" -> {
                // Each tick posts only the Post events for the players and the level. The game
                // also posts PlayerTickEvent.Pre and LevelTickEvent.Pre, so listeners on those
                // never run here.
                for (int i = Integer.parseInt(w[1]); i > 0; i--) {
                    level().hostTick();
                    for (ServerPlayer each : players.values()) {
                        each.tickCount++;
                        each.hostTickEffects();
                        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(each));
                    }
                    NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(level()));
                }
            }
            case "block" -> {
                BlockEntity blockEntity = level().getBlockEntity(pos(w, 1));
                out.append(level().getBlockState(pos(w, 1))).append('\n');
                if (blockEntity != null) out.append(blockEntity.saveWithoutMetadata(HolderLookup.Provider.EMPTY)).append('\n');
            }
            case "data" -> {
                SavedData data = w.length > 1 ? level().getDataStorage().hostGet(w[1]) : null;
                out.append(data == null ? "saved data: " + level().getDataStorage().hostNames() : data.save(new CompoundTag(), HolderLookup.Provider.EMPTY)).append('\n');
            }
            case "display" -> {
                BlockEntity blockEntity = level().getBlockEntity(pos(w, 1));
                DisplaySource source = blockEntity == null ? null : DisplaySource.BY_BLOCK_ENTITY.get(blockEntity.getType());
                if (source == null) out.append("no display source\n");
                else for (Component text : source.provideText(new DisplayLinkContext(level(), pos(w, 1)), null))
                    out.append(text.getString()).append('\n');
            }
            case "save" -> server.hostSave();
            case "restart" -> { stop(); start(); out.append("server restarted\n"); }
            default -> out.append("unknown command: ").append(w[0]).append(" (try help)\n");
        }
        for (Map.Entry<ServerPlayer, int[]> seen : before.entrySet()) {
            ServerPlayer each = seen.getKey();
            String who = players.size() > 1 ? each.getGameProfile().getName() + " " : "";
            for (Component message : each.hostMessages().subList(seen.getValue()[0], each.hostMessages().size()))
                out.append(who).append("> ").append(message.getString()).append('\n');
            for (Object sent : each.hostPayloads().subList(seen.getValue()[1], each.hostPayloads().size()))
                out.append(who).append("<- ").append(sent).append('\n');
        }
        for (String sound : level().hostSounds().subList(Math.min(sounds, level().hostSounds().size()), level().hostSounds().size()))
            out.append("sound: ").append(sound).append('\n');
        if (Minecraft.getInstance().screen != null && Minecraft.getInstance().screen != screen)
            out.append("screen: ").append(Minecraft.getInstance().screen.getTitle().getString()).append('\n');
        return out.toString();
    }

    /** The vehicle leaves the interface it is docked at, if any. */
    private void undock(String vehicle) {
        BlockPos at = dockedAt.remove(vehicle);
        if (at != null) dockAt(level().getBlockEntity(at), null);
    }

    /** Docks the storage (null undocks) at a portable storage interface or docking connector; false when the block entity is neither. */
    private static boolean dockAt(BlockEntity dock, ItemStackHandler storage) {
        if (dock instanceof PortableStorageInterfaceBlockEntity psi) psi.hostDock(storage);
        else if (dock instanceof DockingConnectorBlock.Connector connector) connector.hostDock(storage);
        else return false;
        return true;
    }

    /** The trains' and airships' storage, saved with the world as the game saves its vehicles. */
    private static final class Vehicles extends SavedData {
        final Map<String, ItemStackHandler> storage = new LinkedHashMap<>();

        /**
         * SavedData's own isDirty returns a flag that setDirty sets. Here it is always true, so
         * every save writes all vehicle storage.
         */
        @Override public boolean isDirty() { return true; } // the mod loads and unloads it through the interfaces

        @Override
        public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
            storage.forEach((name, handler) -> tag.put(name, handler.serializeNBT(registries)));
            return tag;
        }

        static Vehicles load(CompoundTag tag, HolderLookup.Provider registries) {
            Vehicles vehicles = new Vehicles();
            for (String name : tag.getAllKeys()) {
                vehicles.storage.put(name, new ItemStackHandler(27));
                vehicles.storage.get(name).deserializeNBT(registries, tag.getCompound(name));
            }
            return vehicles;
        }
    }

    /** Builds one of the mod's payload records from the command's words, one word per component. */
    private static CustomPacketPayload payload(String[] w) {
        try {
            Class<?> type = Class.forName(ICreateOrderNetworking.class.getPackageName() + ".network." + w[1]);
            RecordComponent[] parts = type.getRecordComponents();
            if (w.length - 2 != parts.length) throw new IllegalArgumentException(w[1] + " takes " + parts.length + " values");
            Object[] values = new Object[parts.length];
            Class<?>[] types = new Class<?>[parts.length];
            for (int i = 0; i < parts.length; i++) {
                types[i] = parts[i].getType();
                String word = w[i + 2];
                values[i] = switch (types[i].getSimpleName()) {
                    case "int", "Integer" -> Integer.parseInt(word);
                    case "long", "Long" -> Long.parseLong(word);
                    case "boolean", "Boolean" -> Boolean.parseBoolean(word);
                    case "UUID" -> UUID.fromString(word);
                    case "BlockPos" -> pos(word.split(","), 0);
                    default -> word.equals("-") ? "" : word;
                };
            }
            Constructor<?> constructor = type.getDeclaredConstructor(types);
            constructor.setAccessible(true);
            return (CustomPacketPayload) constructor.newInstance(values);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no payload " + w[1], e);
        }
    }

    /** The registered item of that id; an id the host does not know is an error, as in the game's commands. */
    private static Item item(String id) {
        return BuiltInRegistries.ITEM.getOptional(ResourceLocation.parse(id)).orElseThrow(() -> new IllegalArgumentException("Unknown item '" + id + "'"));
    }

    private static BlockPos pos(String[] w, int at) {
        return new BlockPos(Integer.parseInt(w[at]), Integer.parseInt(w[at + 1]), Integer.parseInt(w[at + 2]));
    }

    public static void main(String[] args) throws Exception {
        loadMod();
        HostExample host = new HostExample(Path.of(System.getProperty("host.gameDir", "run")));
        host.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            if (line.isBlank()) continue;
            try {
                System.out.print(host.run(line));
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
        }
        host.stop();
    }
}
