// Host stand-in: plain replacement for Ponder's story board callback; only what this mod needs.
package net.createmod.ponder.api.scene;

/** Writes one scene's steps into the given builder. */
@FunctionalInterface
public interface PonderStoryBoard {
    void program(SceneBuilder scene, SceneBuildingUtil util);
}
