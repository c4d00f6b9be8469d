// Host stand-in: plain replacement for the host's Scoreboard; a plain player-name to team map, saved with the world as the game's scoreboard data is.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class Scoreboard extends SavedData {
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();
    public PlayerTeam getPlayersTeam(String playerName) { return teamsByPlayer.get(playerName); }
    /** Host-only hook: puts a player in a team. */
    public void addPlayerToTeam(String playerName, PlayerTeam team) { teamsByPlayer.put(playerName, team); setDirty(); }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        teamsByPlayer.forEach((playerName, team) -> tag.putString(playerName, team.getName()));
        return tag;
    }

    /** Host-only: the scoreboard saved by {@link #save}. */
    public static Scoreboard hostLoad(CompoundTag tag, HolderLookup.Provider registries) {
        Scoreboard scoreboard = new Scoreboard();
        for (String playerName : tag.getAllKeys()) scoreboard.teamsByPlayer.put(playerName, new PlayerTeam(tag.getString(playerName)));
        return scoreboard;
    }
}
