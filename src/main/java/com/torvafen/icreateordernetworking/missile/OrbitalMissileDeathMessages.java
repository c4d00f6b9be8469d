/*
 * Builds the chat text for a death by orbital missile. It uses the team variant when a tag with a
 * non-blank team name is given, and the plain orbital message otherwise.
 */
package com.torvafen.icreateordernetworking.missile;

import com.torvafen.icreateordernetworking.blocks.MissileTagBlockEntity;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

public final class OrbitalMissileDeathMessages {
	private OrbitalMissileDeathMessages() {
	}

	public static Component struckByOrbitalMissile(Entity victim, MissileTagBlockEntity tag) {
		final Component victimName = victim.getDisplayName();
		if (tag == null || tag.getTeamName().isBlank()) {
			return Component.translatable("death.attack.icreate_order_networking.orbital_missile", victimName);
		}

		// The team name is inserted as literal text rather than as a translation key.
		final Component teamName = Component.literal(tag.getTeamName());
		return Component.translatable(
				"death.attack.icreate_order_networking.team_orbital_missile",
				victimName,
				teamName
		);
	}
}
