// Host stand-in: plain replacement for the host class of this name; only the members this mod calls.
package net.neoforged.neoforge.event.entity.player;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
public class PlayerInteractEvent extends PlayerEvent {
    private final InteractionHand hand;
    private final BlockPos pos;
    private final Level level;
    /** The level is the side's own: the client's view or the server level. */
    public PlayerInteractEvent(Player player, InteractionHand hand, BlockPos pos, Level level) { super(player); this.hand = hand; this.pos = pos; this.level = level; }
    public InteractionHand getHand() { return hand; }
    public BlockPos getPos() { return pos; }
    public Level getLevel() { return level; }
    public ItemStack getItemStack() { return getEntity().getItemInHand(hand); }
    public static class RightClickBlock extends PlayerInteractEvent implements net.neoforged.bus.api.ICancellableEvent {
        private InteractionResult result = InteractionResult.PASS;
        public RightClickBlock(Player player, InteractionHand hand, BlockPos pos, Level level) { super(player, hand, pos, level); }
        public void setCancellationResult(InteractionResult result) { this.result = result; }
        public InteractionResult getCancellationResult() { return result; }
    }
}
