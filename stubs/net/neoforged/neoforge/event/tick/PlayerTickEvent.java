// Host stand-in: plain replacement for the host class of this name; only the members this mod calls.
package net.neoforged.neoforge.event.tick;
import net.minecraft.world.entity.player.Player;
public class PlayerTickEvent extends net.neoforged.bus.api.Event {
    private final Player player;
    public PlayerTickEvent(Player player) { this.player = player; }
    public Player getEntity() { return player; }
    public static class Post extends PlayerTickEvent { public Post(Player player) { super(player); } }
}
