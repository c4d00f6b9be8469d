package com.torvafen.icreateordernetworking.compat;

import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;

import java.util.Optional;
import java.util.UUID;

import net.neoforged.fml.ModList;

/**
 * Party-team lookups for the optional FTB Teams mod.
 */
public final class FTBTeamsCompat {
    public static final String FTB_TEAMS_MOD_ID = "ftbteams";

    private FTBTeamsCompat() {
    }

    /**
     * Returns the id of the FTB party team the player belongs to; empty when FTB Teams is not
     * loaded, its team manager is not ready, or the player is in no party team.
     */
    public static Optional<UUID> partyTeamId(UUID playerId) {
        if (playerId == null || !ModList.get().isLoaded(FTB_TEAMS_MOD_ID) || !FTBTeamsAPI.api().isManagerLoaded()) {
            return Optional.empty();
        }
        return FTBTeamsAPI.api().getManager().getTeamForPlayerID(playerId)
                .filter(Team::isPartyTeam)
                .map(Team::getId);
    }
}
