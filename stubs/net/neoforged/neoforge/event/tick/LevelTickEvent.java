// Host stand-in: plain replacement for the host class of this name; only the members this mod calls.
package net.neoforged.neoforge.event.tick;
import net.minecraft.world.level.Level;
public class LevelTickEvent extends net.neoforged.bus.api.Event {
    private final Level level;
    public LevelTickEvent(Level level) { this.level = level; }
    public Level getLevel() { return level; }
    public static class Post extends LevelTickEvent { public Post(Level level) { super(level); } }
}
