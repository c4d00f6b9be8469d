/*
 * Decides order visibility and claiming from vanilla scoreboard teams, looked up by the player's
 * profile name. The owner and players on the team stored with the order may see it; only players
 * who are neither the owner nor on that team may claim it.
 */
package com.torvafen.icreateordernetworking.orders;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.PlayerTeam;

public final class OrderTeamAccess {
    private OrderTeamAccess() {}

    /** Returns the name of the player's vanilla scoreboard team, or null. */
    public static String teamKey(ServerPlayer player) {
        if (player == null || player.getServer() == null) return null;
        PlayerTeam team = player.getServer().getScoreboard().getPlayersTeam(player.getGameProfile().getName());
        return team == null ? null : team.getName();
    }

    public static boolean isOnTeam(ServerPlayer player, String teamKey) {
        // A null key never matches, even for a player with no team.
        return teamKey != null && Objects.equals(teamKey(player), teamKey);
    }

    public static boolean canAccess(ServerPlayer player, UUID ownerId, String ownerTeamKey) {
        if (player == null || ownerId == null) return false;
        if (ownerId.equals(player.getUUID())) return true;
        return ownerTeamKey != null && isOnTeam(player, ownerTeamKey);
    }

    public static boolean canClaim(ServerPlayer player, UUID ownerId, String ownerTeamKey) {
        if (player == null || ownerId == null || ownerId.equals(player.getUUID())) return false;
        // With no team stored, anyone except the owner can claim.
        return ownerTeamKey == null || !isOnTeam(player, ownerTeamKey);
    }
}
