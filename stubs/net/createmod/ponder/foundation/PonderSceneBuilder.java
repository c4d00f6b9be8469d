// Host stand-in: recording replacement for Ponder's scene builder; nothing is rendered, every call records a step.
package net.createmod.ponder.foundation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.Selection;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Records each scene call as a readable step. Idle calls add up to the scene length; blocks set
 * in the scene world are kept by position.
 */
public class PonderSceneBuilder implements SceneBuilder {
    private final List<Object> steps = new ArrayList<>();
    private final Map<BlockPos, BlockState> sceneWorld = new LinkedHashMap<>();
    private final World world = new World();
    private final Overlay overlay = new Overlay();
    private String sceneId;
    private String title;
    private int basePlateSize;
    private int totalTicks;
    private int nextLink = 1;
    private boolean finished;

    @Override
    public void title(String sceneId, String title) {
        this.sceneId = sceneId;
        this.title = title;
        steps.add("title " + sceneId + " \"" + title + "\"");
    }

    @Override
    public void configureBasePlate(int xOffset, int zOffset, int basePlateSize) {
        this.basePlateSize = basePlateSize;
        steps.add("basePlate " + xOffset + "," + zOffset + " size " + basePlateSize);
    }

    @Override
    public void idle(int ticks) {
        // This only adds to a running total and records the step, while Ponder inserts a wait of
        // that many ticks before later steps run.
        totalTicks += ticks;
        steps.add("idle " + ticks);
    }

    @Override
    public void markAsFinished() {
        finished = true;
        steps.add("finished");
    }

    @Override
    public WorldInstructions world() {
        return world;
    }

    @Override
    public OverlayInstructions overlay() {
        return overlay;
    }

    // ---- host-only accessors ----

    /** Host-only: the recorded steps, in order, as text. */
    public List<String> hostSteps() {
        List<String> result = new ArrayList<>();
        for (Object step : steps) {
            result.add(step.toString());
        }
        return result;
    }

    /** Host-only: the sum of all idle calls. */
    public int hostTotalTicks() {
        return totalTicks;
    }

    public String hostSceneId() {
        return sceneId;
    }

    public String hostTitle() {
        return title;
    }

    public int hostBasePlateSize() {
        return basePlateSize;
    }

    public boolean hostFinished() {
        return finished;
    }

    /** Host-only: the blocks placed in the scene world. */
    public Map<BlockPos, BlockState> hostSceneWorld() {
        return sceneWorld;
    }

    private final class World implements WorldInstructions {
        @Override
        public void setBlock(BlockPos pos, BlockState state, boolean spawnParticles) {
            // The spawnParticles flag is ignored and the block is only stored by position; in
            // Ponder that flag decides whether particles appear as the block is placed.
            sceneWorld.put(pos, state);
            steps.add("world.setBlock " + pos.getX() + "," + pos.getY() + "," + pos.getZ() + " " + state);
        }

        @Override
        public void showSection(Selection selection, Direction fadeInDirection) {
            steps.add("world.showSection " + selection + " from " + fadeInDirection);
        }

        @Override
        public ElementLink<WorldSectionElement> showIndependentSection(Selection selection, Direction fadeInDirection) {
            // Link ids count up from 1 for each builder, and the section is only recorded, never
            // shown.
            ElementLink<WorldSectionElement> link = new ElementLink<>(nextLink++);
            steps.add("world.showIndependentSection " + selection + " from " + fadeInDirection + " as " + link);
            return link;
        }

        @Override
        public void moveSection(ElementLink<WorldSectionElement> link, Vec3 offset, int duration) {
            // The move is only recorded; nothing is animated over the duration, unlike Ponder.
            steps.add("world.moveSection " + link + " by " + offset.x + "," + offset.y + "," + offset.z
                    + " over " + duration);
        }
    }

    private final class Overlay implements OverlayInstructions {
        @Override
        public TextElementBuilder showText(int duration) {
            TextStep step = new TextStep(duration);
            steps.add(step);
            return step;
        }
    }

    private static final class TextStep implements TextElementBuilder {
        private final int duration;
        private String text = "";
        private boolean nearTarget;
        private Vec3 target;

        TextStep(int duration) {
            this.duration = duration;
        }

        @Override
        public TextElementBuilder text(String text) {
            this.text = text;
            return this;
        }

        @Override
        public TextElementBuilder placeNearTarget() {
            this.nearTarget = true;
            return this;
        }

        @Override
        public TextElementBuilder pointAt(Vec3 target) {
            this.target = target;
            return this;
        }

        @Override
        public String toString() {
            return "overlay.showText " + duration + " \"" + text + "\""
                    + (nearTarget ? " nearTarget" : "")
                    + (target == null ? "" : " at " + target.x + "," + target.y + "," + target.z);
        }
    }
}
