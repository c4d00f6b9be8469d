// Host stand-in: plain replacement for Minecraft's Entity; only the members this mod calls.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;

public abstract class Entity {
    public int tickCount;
    protected Level level;
    private double x, y, z;
    private UUID uuid = UUID.randomUUID();
    private boolean shiftKeyDown;

    protected Entity(Level level) { this.level = level; }

    public Level level() { return level; }
    public MinecraftServer getServer() { return level == null ? null : level.getServer(); }
    public UUID getUUID() { return uuid; }
    protected void setUUID(UUID uuid) { this.uuid = uuid; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public BlockPos blockPosition() { return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }
    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { this.shiftKeyDown = down; }
    /**
     * Uses the Java class's simple name; the real entity shows its type's name with team
     * formatting.
     */
    public net.minecraft.network.chat.Component getDisplayName() { return net.minecraft.network.chat.Component.literal(getClass().getSimpleName()); }
    public boolean hurt(DamageSource source, float amount) { return false; }
}
