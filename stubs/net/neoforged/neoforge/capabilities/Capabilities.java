// Host stand-in: plain replacement for the host class of this name; only the members this mod calls.
package net.neoforged.neoforge.capabilities;
import net.minecraft.core.Direction;
import net.neoforged.neoforge.items.IItemHandler;
public final class Capabilities {
    private Capabilities() {}
    public static final class ItemHandler {
        private ItemHandler() {}
        public static final BlockCapability<IItemHandler, Direction> BLOCK = new BlockCapability<>("item_handler");
    }
}
