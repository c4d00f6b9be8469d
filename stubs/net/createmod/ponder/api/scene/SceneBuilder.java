// Host stand-in: plain replacement for Ponder's SceneBuilder; only the members this mod calls.
package net.createmod.ponder.api.scene;

import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Receives the steps of one scene, in the order they are issued. */
public interface SceneBuilder {
    void title(String sceneId, String title);

    void configureBasePlate(int xOffset, int zOffset, int basePlateSize);

    void idle(int ticks);

    void markAsFinished();

    WorldInstructions world();

    OverlayInstructions overlay();

    interface WorldInstructions {
        void setBlock(BlockPos pos, BlockState state, boolean spawnParticles);

        void showSection(Selection selection, Direction fadeInDirection);

        ElementLink<WorldSectionElement> showIndependentSection(Selection selection, Direction fadeInDirection);

        void moveSection(ElementLink<WorldSectionElement> link, Vec3 offset, int duration);
    }

    interface OverlayInstructions {
        TextElementBuilder showText(int duration);
    }

    /** Fills in a text box shown by {@link OverlayInstructions#showText}. */
    interface TextElementBuilder {
        TextElementBuilder text(String text);

        TextElementBuilder placeNearTarget();

        TextElementBuilder pointAt(Vec3 target);
    }
}
