// Host stand-in: plain replacement for Minecraft's BlockPlaceContext; only the members this mod calls.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Holds only a level, position and player; getHorizontalDirection always gives NORTH, not the
 * player's facing.
 */
public class BlockPlaceContext {
    private final Level level;
    private final BlockPos pos;
    private final Player player;
    public BlockPlaceContext(Level level, BlockPos pos, Player player) { this.level = level; this.pos = pos; this.player = player; }
    public Level getLevel() { return level; }
    public BlockPos getClickedPos() { return pos; }
    public Player getPlayer() { return player; }
    public net.minecraft.core.Direction getHorizontalDirection() { return net.minecraft.core.Direction.NORTH; }
}
