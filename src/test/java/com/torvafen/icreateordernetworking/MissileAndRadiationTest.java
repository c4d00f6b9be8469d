/*
 * Exercises radiation zones and the missile helpers in a fresh host level per test. It checks that
 * blast zones irradiate the player and that rain clears them after a restart. It also covers a
 * powered thruster lighting and burning, fuel range from tank count and fluid, cruise altitude
 * over obstacles, and matching an orbital block pattern turned to a facing.
 */
package com.torvafen.icreateordernetworking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torvafen.icreateordernetworking.missile.MissileAltitudePlanner;
import com.torvafen.icreateordernetworking.missile.MissileFuel;
import com.torvafen.icreateordernetworking.missile.OrbitalMissileValidator;
import com.torvafen.icreateordernetworking.radiation.RadiationService;
import com.torvafen.icreateordernetworking.radiation.RadiationZoneData;
import com.torvafen.icreateordernetworking.registry.ModEffects;
import host.HostExample;
import java.nio.file.Path;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Radiation zones and the missile planning rules, in the host's level. */
class MissileAndRadiationTest {
    @TempDir Path gameDir;
    HostExample host;
    ServerLevel level;

    @BeforeAll
    static void loadMod() {
        HostExample.loadMod();
    }

    @BeforeEach
    void start() {
        host = new HostExample(gameDir);
        host.start();
        level = host.level();
    }

    @AfterEach
    void stop() {
        host.stop();
    }

    private boolean irradiated() {
        // True when any active effect on the host player is the mod's radiation effect.
        return host.player().getActiveEffects().stream().anyMatch(effect -> effect.getEffect().get() == ModEffects.RADIATION.get());
    }

    @Test
    void blastZoneIrradiatesPlayersInsideUntilRainClearsIt() {
        // The first zone is placed away from the player and causes nothing in 20 ticks; the
        // second, at 0 64 2 with 0 as its last argument, does.
        RadiationService.createBlastZone(level, new BlockPos(100, 64, 100), 5);
        host.run("tick 20");
        assertFalse(irradiated(), "outside the zone");
        RadiationService.createBlastZone(level, new BlockPos(0, 64, 2), 0);
        float health = host.player().getHealth();
        host.run("tick 200");
        assertTrue(irradiated());
        // The effect, refreshed while the player stays inside, remains a single entry, and 200
        // ticks cost exactly 4 health.
        assertEquals(1, host.player().getActiveEffects().size(), "a refreshed effect is one effect");
        assertEquals(health - 4, host.player().getHealth(), "one point every 40 ticks from tick 40 on");
        host.run("restart");
        // Both zones are saved and reloaded across the restart, and rain removes them within 10
        // ticks.
        assertEquals(2, RadiationZoneData.get(host.level()).zones().size());
        host.level().hostSetRaining(true);
        host.run("tick 10");
        assertTrue(RadiationZoneData.get(host.level()).zones().isEmpty());
    }

    @Test
    void thrusterBurnsWhilePoweredBesideIt() {
        // The thruster is powered by a redstone block beside it, with a barrel two blocks up; fire
        // is expected in the block between them.
        host.run("place missile_thruster 0 64 0");
        host.run("place minecraft:barrel 0 66 0");
        host.run("place minecraft:redstone_block 1 64 0");
        host.run("tick 200");
        assertTrue(host.run("block 0 64 0").contains("lit=true"));
        assertTrue(host.run("block 0 65 0").contains("minecraft:fire"));
        // Breaking the redstone block unlights the thruster within two ticks.
        host.run("break 1 64 0");
        host.run("tick 2");
        assertTrue(host.run("block 0 64 0").contains("lit=false"));
    }

    @Test
    void fuelGivesRangeByTanksAndFluid() {
        // Three tanks give 300 with lava and 150 with flowing water, and zero tanks give 0
        // whatever the fluid.
        assertEquals(300, MissileFuel.maximumRange(3, Fluids.LAVA));
        assertEquals(150, MissileFuel.maximumRange(3, Fluids.FLOWING_WATER));
        assertEquals(0, MissileFuel.maximumRange(0, Fluids.LAVA));
    }

    @Test
    void flightClearsTheHighestObstacleBelowTheBuildLimit() {
        // A stone at y 99 halfway along a 40-block flight raises the cruise height to 108, nine
        // above it. The estimated distance is 40 across plus 44 up and 44 down between 64 and 108.
        level.setBlockAndUpdate(new BlockPos(20, 99, 0), Blocks.STONE.defaultBlockState());
        MissileAltitudePlanner.FlightPlan plan = MissileAltitudePlanner.plan(level, new BlockPos(0, 64, 0), new BlockPos(40, 64, 0), 200);
        assertEquals(108, plan.cruiseY());
        assertEquals(40 + 44 + 44, plan.estimatedTravelDistance());
        assertTrue(plan.withinEstimatedRange());
        // An obstacle at y 310 caps the cruise height at 16 below the build limit, and the trip no
        // longer fits within the range of 200.
        level.setBlockAndUpdate(new BlockPos(20, 310, 0), Blocks.STONE.defaultBlockState());
        plan = MissileAltitudePlanner.plan(level, new BlockPos(0, 64, 0), new BlockPos(40, 64, 0), 200);
        assertEquals(level.getMaxBuildHeight() - 16, plan.cruiseY());
        assertFalse(plan.withinEstimatedRange());
    }

    @Test
    void orbitalPatternMatchesWhenTurnedWithItsFacing() {
        // rotateUpsideDown gives each pattern offset for a north facing; the loop turns (x, y, z)
        // into (-z, y, x) before placing the block.
        Map<BlockPos, Block> pattern = Map.of(new BlockPos(0, 0, 0), Blocks.IRON_BLOCK, new BlockPos(1, 1, 2), Blocks.GOLD_BLOCK);
        BlockPos anchor = new BlockPos(0, 260, 0);
        for (Map.Entry<BlockPos, Block> entry : pattern.entrySet()) {
            BlockPos north = OrbitalMissileValidator.rotateUpsideDown(entry.getKey(), Direction.NORTH);
            // The north-facing structure turned a quarter clockwise, as seen from above, faces east.
            level.setBlockAndUpdate(anchor.offset(new BlockPos(-north.getZ(), north.getY(), north.getX())), entry.getValue().defaultBlockState());
        }
        // The built copy matches when facing east but not west, and not 20 blocks lower, where
        // nothing was placed.
        assertTrue(OrbitalMissileValidator.matchesPattern(level, anchor, pattern, Direction.EAST));
        assertFalse(OrbitalMissileValidator.matchesPattern(level, anchor, pattern, Direction.WEST));
        assertFalse(OrbitalMissileValidator.matchesPattern(level, anchor.below(20), pattern, Direction.EAST));
    }
}
