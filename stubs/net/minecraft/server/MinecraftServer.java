// Host stand-in: plain replacement for Minecraft's MinecraftServer: one overworld, its players and a data directory; runs on the caller's thread.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.scores.Scoreboard;

public class MinecraftServer {
    private final ServerLevel overworld;
    private final Path blocksFile;
    private final PlayerList playerList = new PlayerList();
    private final Scoreboard scoreboard;
    private final Map<UUID, GameProfile> profiles = new HashMap<>();

    public MinecraftServer(Path gameDir) {
        overworld = new ServerLevel(this, Level.OVERWORLD, gameDir.resolve("data"));
        scoreboard = overworld.getDataStorage().computeIfAbsent(new SavedData.Factory<>(Scoreboard::new, Scoreboard::hostLoad), "scoreboard");
        blocksFile = gameDir.resolve("blocks.dat");
        overworld.hostLoadBlocks(blocksFile);
    }

    public ServerLevel overworld() { return overworld; }
    /**
     * Only the overworld is listed; the real server also returns its other dimensions.
     */
    public Iterable<ServerLevel> getAllLevels() { return java.util.List.of(overworld); }
    public PlayerList getPlayerList() { return playerList; }
    public Scoreboard getScoreboard() { return scoreboard; }
    /**
     * Always true, and execute runs the task at once on the caller's thread; the real server
     * answers whether the caller is its own thread and queues tasks handed in from other threads.
     */
    public boolean isSameThread() { return true; }
    public void execute(Runnable task) { task.run(); }
    public ProfileCache getProfileCache() { return id -> Optional.ofNullable(profiles.get(id)); }

    /** Host-only: a player joins the overworld. */
    public ServerPlayer hostJoin(GameProfile profile) {
        profiles.put(profile.getId(), profile);
        ServerPlayer player = new ServerPlayer(this, overworld, profile);
        playerList.hostAdd(player);
        return player;
    }

    /** Host-only: writes the world's blocks and all dirty saved data. */
    public void hostSave() {
        overworld.hostSaveBlocks(blocksFile);
        overworld.getDataStorage().save();
    }

    public interface ProfileCache { Optional<GameProfile> get(UUID id); }
}
