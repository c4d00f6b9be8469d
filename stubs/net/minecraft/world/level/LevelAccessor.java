// Host stand-in: plain replacement for Minecraft's LevelAccessor; only the members this mod calls.
package net.minecraft.world.level;

public interface LevelAccessor extends BlockGetter {}
