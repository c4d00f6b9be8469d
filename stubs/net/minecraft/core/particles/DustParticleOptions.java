// Host stand-in: plain replacement for the host's DustParticleOptions; particles are no-ops here.
package net.minecraft.core.particles;

import org.joml.Vector3f;

public class DustParticleOptions {
    private final Vector3f color; private final float scale;
    public DustParticleOptions(Vector3f color, float scale) { this.color = color; this.scale = scale; }
    public Vector3f getColor() { return color; }
    public float getScale() { return scale; }
}
