// Host stand-in: plain replacement for the FTB Teams mod's team manager; only the members this mod
// calls, plus host-only joinParty/leaveParty so a test can form a party.
package dev.ftb.mods.ftbteams.api;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class TeamManager {
    private final Map<UUID, Team> teamsByPlayer = new ConcurrentHashMap<>();

    public Optional<Team> getTeamForPlayerID(UUID playerId) {
        return Optional.ofNullable(teamsByPlayer.get(playerId));
    }

    /** Host-only: puts the player into the party team with this id. */
    public void joinParty(UUID playerId, UUID partyTeamId) {
        teamsByPlayer.put(playerId, new Team(partyTeamId, true));
    }

    /** Host-only: takes the player out of any party team. */
    public void leaveParty(UUID playerId) {
        teamsByPlayer.remove(playerId);
    }
}
