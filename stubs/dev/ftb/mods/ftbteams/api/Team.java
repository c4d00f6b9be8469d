// Host stand-in: plain replacement for the FTB Teams mod's team; only the members this mod calls.
package dev.ftb.mods.ftbteams.api;

import java.util.UUID;

public final class Team {
    private final UUID id;
    private final boolean party;

    Team(UUID id, boolean party) {
        this.id = id;
        this.party = party;
    }

    public UUID getId() {
        return id;
    }

    public boolean isPartyTeam() {
        return party;
    }
}
