// Host stand-in: plain replacement for Ponder's PonderIndex; keeps the plugins and, on a host call, their registrations.
package net.createmod.ponder.foundation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.createmod.ponder.api.scene.PonderStoryBoard;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.minecraft.resources.ResourceLocation;

public final class PonderIndex {
    private static final List<PonderPlugin> PLUGINS = new ArrayList<>();
    private static final List<StoryBoardEntry> STORY_BOARDS = new ArrayList<>();
    private static final List<ResourceLocation> TAGS = new ArrayList<>();

    private PonderIndex() {
    }

    public static synchronized void addPlugin(PonderPlugin plugin) {
        PLUGINS.add(plugin);
    }

    // ---- host-only ----

    /** Host-only: the plugins added so far. */
    public static synchronized List<PonderPlugin> hostPlugins() {
        return Collections.unmodifiableList(new ArrayList<>(PLUGINS));
    }

    /**
     * Host-only: runs every plugin's scene and tag registration, replacing what an earlier call
     * collected.
     */
    public static synchronized void hostRegisterAll() {
        STORY_BOARDS.clear();
        TAGS.clear();
        for (PonderPlugin plugin : PLUGINS) {
            plugin.registerScenes(new SceneHelper());
            plugin.registerTags(location -> () -> TAGS.add(location));
        }
    }

    /** Host-only: the story boards collected by {@link #hostRegisterAll}. */
    public static synchronized List<StoryBoardEntry> hostStoryBoards() {
        return List.copyOf(STORY_BOARDS);
    }

    /** Host-only: the tag ids collected by {@link #hostRegisterAll}. */
    public static synchronized List<ResourceLocation> hostTags() {
        return List.copyOf(TAGS);
    }

    /** Host-only: forgets plugins and registrations. */
    public static synchronized void hostReset() {
        PLUGINS.clear();
        STORY_BOARDS.clear();
        TAGS.clear();
    }

    /** One story board bound to one component. */
    public record StoryBoardEntry(ResourceLocation component, String schematicPath, PonderStoryBoard storyBoard) {
        /** Host-only: plays the story board into a fresh recording builder and returns it. */
        public PonderSceneBuilder hostRun() {
            PonderSceneBuilder builder = new PonderSceneBuilder();
            storyBoard.program(builder, new SceneBuildingUtil());
            return builder;
        }
    }

    private static final class SceneHelper implements PonderSceneRegistrationHelper<ResourceLocation> {
        @Override
        @SafeVarargs
        public final MultiSceneBuilder forComponents(ResourceLocation... components) {
            List<ResourceLocation> targets = List.of(components);
            return new MultiSceneBuilder() {
                @Override
                public MultiSceneBuilder addStoryBoard(String schematicPath, PonderStoryBoard storyBoard) {
                    for (ResourceLocation component : targets) {
                        STORY_BOARDS.add(new StoryBoardEntry(component, schematicPath, storyBoard));
                    }
                    return this;
                }
            };
        }
    }
}
