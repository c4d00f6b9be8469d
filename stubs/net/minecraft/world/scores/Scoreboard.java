// Host stand-in: plain replacement for the host's Scoreboard; a plain player-name to team map.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;

public class Scoreboard {
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();
    public PlayerTeam getPlayersTeam(String playerName) { return teamsByPlayer.get(playerName); }
    /** Host-only hook: puts a player in a team. */
    public void addPlayerToTeam(String playerName, PlayerTeam team) { teamsByPlayer.put(playerName, team); }
}
