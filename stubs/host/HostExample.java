// Host stand-in: the start of this project. It plays the game host for the mod: builds the mod on a
// real net.neoforged:bus mod bus, fires the registration and server-start events, joins one player
// to an overworld saved under run/, then reads one command a line from standard input (see README).
package host;

import com.mojang.authlib.GameProfile;
import com.simibubi.create.api.behaviour.display.DisplaySource;
import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;
import com.torvafen.icreateordernetworking.ICreateOrderNetworking;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class HostExample {
    private static final UUID PLAYER_ID = UUID.fromString("00000000-0000-0000-0000-00000000a11c");
    private final Path gameDir;
    private MinecraftServer server;
    private ServerPlayer player;

    public HostExample(Path gameDir) { this.gameDir = gameDir; }

    /** Loads the mod the way the game does: constructor on the mod bus, then the mod-bus events. */
    public static void loadMod() {
        Blocks.AIR.getClass(); // the game's own blocks and items are registered first
        IEventBus modBus = BusBuilder.builder().build();
        new ICreateOrderNetworking(modBus);
        for (Registry<?> registry : BuiltInRegistries.REGISTRY_LIST.toArray(new Registry<?>[0]))
            modBus.post(new RegisterEvent(registry));
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new RegisterCapabilitiesEvent());
        modBus.post(new FMLCommonSetupEvent());
    }

    public void start() {
        server = new MinecraftServer(gameDir);
        player = server.hostJoin(new GameProfile(PLAYER_ID, "Player"));
        player.setPos(0.5, 64, 2.5);
        Minecraft.getInstance().player = player;
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
    }

    public void stop() {
        server.hostSave();
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server));
    }

    public ServerPlayer player() { return player; }
    public ServerLevel level() { return server.overworld(); }

    /** Runs one command line and returns what the player was told, one line each. */
    public String run(String line) {
        String[] w = line.trim().split("\\s+");
        ServerPlayer speaker = player;
        int before = speaker.hostMessages().size();
        StringBuilder out = new StringBuilder();
        switch (w[0]) {
            case "give" -> player.getInventory().add(new ItemStack(
                    BuiltInRegistries.ITEM.get(ResourceLocation.parse(w[1])), Integer.parseInt(w[2])));
            case "place" -> {
                Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath(ICreateOrderNetworking.MOD_ID, w[1]));
                if (!block.hostPlace(level(), pos(w, 2), player, ItemStack.EMPTY)) out.append("cannot place there\n");
            }
            case "use" -> {
                BlockState state = level().getBlockState(pos(w, 1));
                out.append(state.getBlock().hostUse(state, level(), pos(w, 1), player, InteractionHand.MAIN_HAND)).append('\n');
            }
            case "break" -> level().getBlockState(pos(w, 1)).getBlock().hostBreak(level(), pos(w, 1), player);
            case "open" -> Minecraft.getInstance().setScreen(
                    new com.torvafen.icreateordernetworking.client.OrderTerminalScreen(pos(w, 1)));
            case "set" -> Minecraft.getInstance().screen.hostWidgets().stream()
                    .filter(widget -> widget instanceof EditBox box && box.getMessage().getString().startsWith(w[1]))
                    .findFirst().map(EditBox.class::cast)
                    .ifPresentOrElse(box -> box.setValue(line.trim().split("\\s+", 3)[2]), () -> out.append("no field ").append(w[1]).append('\n'));
            case "press" -> Minecraft.getInstance().screen.hostWidgets().stream()
                    .filter(widget -> widget instanceof Button button && button.getMessage().getString().equalsIgnoreCase(w[1]))
                    .findFirst().map(Button.class::cast)
                    .ifPresentOrElse(Button::onPress, () -> out.append("no button ").append(w[1]).append('\n'));
            case "display" -> {
                BlockEntity blockEntity = level().getBlockEntity(pos(w, 1));
                DisplaySource source = blockEntity == null ? null : DisplaySource.BY_BLOCK_ENTITY.get(blockEntity.getType());
                if (source == null) out.append("no display source\n");
                else for (Component text : source.provideText(new DisplayLinkContext(level(), pos(w, 1)), null))
                    out.append(text.getString()).append('\n');
            }
            case "tick" -> {
                for (int i = Integer.parseInt(w[1]); i > 0; i--) {
                    level().hostTick();
                    player.tickCount++;
                    player.hostTickEffects();
                    NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
                    NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(level()));
                }
            }
            case "restart" -> { stop(); start(); out.append("server restarted\n"); }
            default -> out.append("unknown command: ").append(w[0]).append('\n');
        }
        for (Component message : speaker.hostMessages().subList(before, speaker.hostMessages().size()))
            out.append("> ").append(message.getString()).append('\n');
        return out.toString();
    }

    private static BlockPos pos(String[] w, int at) {
        return new BlockPos(Integer.parseInt(w[at]), Integer.parseInt(w[at + 1]), Integer.parseInt(w[at + 2]));
    }

    public static void main(String[] args) throws Exception {
        loadMod();
        HostExample host = new HostExample(Path.of(System.getProperty("host.gameDir", "run")));
        host.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.isBlank() && !line.trim().equals("quit"); ) {
            try {
                System.out.print(host.run(line));
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
        }
        host.stop();
    }
}
