/*
 * Builds the chat text for a death by missile explosion. It uses the team variant naming the tag's
 * team when a tag with a non-blank team name is given, and the plain missile message otherwise.
 */
package com.torvafen.icreateordernetworking.missile;

import com.torvafen.icreateordernetworking.blocks.MissileTagBlockEntity;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

public final class MissileDeathMessages {
	private MissileDeathMessages() {
	}

	public static Component explodedByTeam(Entity victim, MissileTagBlockEntity tag) {
		final Component victimName = victim.getDisplayName();
		if (tag == null || tag.getTeamName().isBlank()) {
			return Component.translatable("death.attack.icreate_order_networking.missile", victimName);
		}

		// The team name goes in as literal text, so it is shown as typed rather than looked up as
		// a translation key.
		final Component teamName = Component.literal(tag.getTeamName());
		return Component.translatable(
				"death.attack.icreate_order_networking.team_missile",
				victimName,
				teamName
		);
	}
}
