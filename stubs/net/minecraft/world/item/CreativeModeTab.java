// Host stand-in: plain replacement for Minecraft's CreativeModeTab; the builder keeps the items the mod lists.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;

public class CreativeModeTab {
    private final List<ItemStack> items = new ArrayList<>();
    public static Builder builder() { return new Builder(); }
    public List<ItemStack> hostItems() { return items; }

    public interface Output { void accept(ItemStack stack); default void accept(Item item) { accept(new ItemStack(item)); } }
    public interface DisplayItemsGenerator { void accept(Object parameters, Output output); }

    public static class Builder {
        private DisplayItemsGenerator generator = (p, o) -> {};
        public Builder title(Component title) { return this; }
        public Builder icon(Supplier<ItemStack> icon) { return this; }
        public Builder displayItems(DisplayItemsGenerator generator) { this.generator = generator; return this; }
        /**
         * The item generator runs once, here, with null parameters, and title and icon are
         * ignored; the game runs it when tab contents are built, passing real display parameters.
         */
        public CreativeModeTab build() { CreativeModeTab tab = new CreativeModeTab(); generator.accept(null, tab.items::add); return tab; }
    }
}
