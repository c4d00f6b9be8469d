// Host stand-in: plain replacement for Ponder's scene registration helper; only the members this mod calls.
package net.createmod.ponder.api.registration;

import net.createmod.ponder.api.scene.PonderStoryBoard;

/** Binds story boards to the components (block or item ids) they explain. */
public interface PonderSceneRegistrationHelper<T> {
    @SuppressWarnings("unchecked")
    MultiSceneBuilder forComponents(T... components);

    /** Adds story boards to every component given to {@link #forComponents}. */
    interface MultiSceneBuilder {
        MultiSceneBuilder addStoryBoard(String schematicPath, PonderStoryBoard storyBoard);
    }
}
