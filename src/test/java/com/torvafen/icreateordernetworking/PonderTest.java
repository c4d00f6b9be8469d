/*
 * Loads the mod, registers every ponder plugin through the host index, and checks that the mod
 * adds nine storyboards and exactly two tags, in order. Each storyboard is then run and must
 * finish with positive length and at least one step.
 */
package com.torvafen.icreateordernetworking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.HostExample;
import java.util.List;
import net.createmod.ponder.foundation.PonderIndex;
import net.createmod.ponder.foundation.PonderSceneBuilder;
import org.junit.jupiter.api.Test;

/** The mod's ponder plugin, added at client setup, registers its scenes and tags, and every scene plays to its end. */
class PonderTest {
    @Test
    void everySceneIsRegisteredAndPlaysToTheEnd() {
        HostExample.loadMod();
        PonderIndex.hostRegisterAll();
        List<PonderIndex.StoryBoardEntry> boards = PonderIndex.hostStoryBoards();
        assertEquals(9, boards.size());
        assertEquals(List.of("icreate_order_networking:logistics", "icreate_order_networking:missiles"),
                PonderIndex.hostTags().stream().map(Object::toString).toList());
        for (PonderIndex.StoryBoardEntry board : boards) {
            PonderSceneBuilder scene = board.hostRun();
            // The schematic path names the storyboard that failed.
            assertTrue(scene.hostFinished() && scene.hostTotalTicks() > 0 && !scene.hostSteps().isEmpty(), board.schematicPath());
        }
        // Runs every board again and requires nine distinct scene ids, so no two boards share one.
        assertEquals(9, boards.stream().map(board -> board.hostRun().hostSceneId()).distinct().count());
    }
}
