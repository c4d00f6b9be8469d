// Host stand-in: plain replacement for Create's scene builder; passes every call on to the wrapped builder.
package com.simibubi.create.foundation.ponder;

import net.createmod.ponder.api.scene.SceneBuilder;

/** Create's view of a scene builder; here it adds nothing and forwards each step. */
public class CreateSceneBuilder implements SceneBuilder {
    private final SceneBuilder delegate;

    public CreateSceneBuilder(SceneBuilder delegate) {
        this.delegate = delegate;
    }

    @Override
    public void title(String sceneId, String title) {
        delegate.title(sceneId, title);
    }

    @Override
    public void configureBasePlate(int xOffset, int zOffset, int basePlateSize) {
        delegate.configureBasePlate(xOffset, zOffset, basePlateSize);
    }

    @Override
    public void idle(int ticks) {
        delegate.idle(ticks);
    }

    @Override
    public void markAsFinished() {
        delegate.markAsFinished();
    }

    @Override
    public WorldInstructions world() {
        return delegate.world();
    }

    @Override
    public OverlayInstructions overlay() {
        return delegate.overlay();
    }
}
