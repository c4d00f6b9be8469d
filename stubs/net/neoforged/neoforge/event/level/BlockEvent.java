// Host stand-in: plain replacement for the host class of this name; only the members this mod calls.
package net.neoforged.neoforge.event.level;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;
public class BlockEvent extends net.neoforged.bus.api.Event {
    private final LevelAccessor level;
    private final BlockPos pos;
    /**
     * Unlike NeoForge, these events hold only a level and a position, with no block state, entity
     * or player.
     */
    public BlockEvent(LevelAccessor level, BlockPos pos) { this.level = level; this.pos = pos; }
    public LevelAccessor getLevel() { return level; }
    public BlockPos getPos() { return pos; }
    public static class NeighborNotifyEvent extends BlockEvent implements net.neoforged.bus.api.ICancellableEvent { public NeighborNotifyEvent(LevelAccessor l, BlockPos p) { super(l, p); } }
    public static class EntityPlaceEvent extends BlockEvent implements net.neoforged.bus.api.ICancellableEvent { public EntityPlaceEvent(LevelAccessor l, BlockPos p) { super(l, p); } }
    public static class BreakEvent extends BlockEvent implements net.neoforged.bus.api.ICancellableEvent { public BreakEvent(LevelAccessor l, BlockPos p) { super(l, p); } }
}
