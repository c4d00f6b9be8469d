/*
 * Creates radiation zones in a level's saved data and drives them from tick event handlers. Every
 * 20 ticks of a player's age, that player gets the radiation effect if they stand inside any
 * zone's sphere. Every 10 game ticks, each zone either disappears if rain falls at its center or
 * gives off a ring of green dust. Both handlers read zones through RadiationZoneData.get, so zones
 * added by createBlastZone are saved with the level and seen by both.
 */
package com.torvafen.icreateordernetworking.radiation;

import com.torvafen.icreateordernetworking.registry.ModEffects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "icreate_order_networking")
public final class RadiationService {

    private static final int DEFAULT_RADIUS = 32;
    private static final int EFFECT_REFRESH_TICKS = 20;
    private static final DustParticleOptions GREEN_CLOUD = new DustParticleOptions(new Vector3f(0.12F, 0.95F, 0.18F), 2.0F);

    private RadiationService() {
    }

    public static void createBlastZone(ServerLevel level, BlockPos impact, int radius) {
        // A zero or negative radius falls back to 32; radius 0 stores a 32-block zone, while
        // radius 5 stores 5.
        RadiationZoneData.get(level).add(impact, radius > 0 ? radius : DEFAULT_RADIUS);
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity().level() instanceof ServerLevel level)) {
            return;
        }

        Player player = event.getEntity();
        // Limits the zone scan to once a second per player; tickCount is per entity, so different
        // players are checked on different ticks.
        if (player.tickCount % EFFECT_REFRESH_TICKS != 0) {
            return;
        }

        for (RadiationZoneData.Zone zone : RadiationZoneData.get(level).zones()) {
            double dx = player.getX() - (zone.center().getX() + .5D);
            double dy = player.getY() - (zone.center().getY() + .5D);
            double dz = player.getZ() - (zone.center().getZ() + .5D);
            // Compares the squared distance from the middle of the center block with radius
            // squared, which avoids a square root.
            if (dx * dx + dy * dy + dz * dz <= (double) zone.radius() * zone.radius()) {
                // 80 ticks outlasts the 20-tick refresh, so the effect does not lapse while the
                // player stays inside; break adds it once even when zones overlap.
                player.addEffect(new MobEffectInstance(ModEffects.RADIATION, 80, 0, true, true, true));
                break;
            }
        }
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        // The zone loop runs every 10 game ticks, which is twice a second.
        if (!(event.getLevel() instanceof ServerLevel level) || level.getGameTime() % 10L != 0L) {
            return;
        }
        RadiationZoneData data = RadiationZoneData.get(level);
        // zones() returns a copy, so removing a zone inside this loop does not disturb the
        // iteration.
        for (RadiationZoneData.Zone zone : data.zones()) {
            BlockPos center = zone.center();
            // Rain at the center clears the zone for good, and remove marks the data dirty so the
            // removal is saved.
            if (level.isRainingAt(center)) {
                data.remove(zone);
                continue;
            }
            int radius = zone.radius();
            for (int i = 0; i < 12; i++) {
                // Twelve points 30 degrees apart turn 0.025 radians per game tick on a circle at
                // 72% of the radius; for radius 32 that is about 23 blocks out.
                double angle = level.getGameTime() * 0.025D + Math.PI * 2.0D * i / 12.0D;
                double x = center.getX() + .5D + Math.cos(angle) * radius * .72D;
                double z = center.getZ() + .5D + Math.sin(angle) * radius * .72D;
                // Points sit at four heights picked by i % 4, spaced radius/10 blocks apart but at
                // least 1; radius 32 gives offsets 0, 3, 6 and 9 above center plus 1.5.
                double y = center.getY() + 1.5D + (i % 4) * Math.max(1, radius / 10);
                level.sendParticles(GREEN_CLOUD, x, y, z, 2, .4D, .5D, .4D, .015D);
            }
        }
    }
}
