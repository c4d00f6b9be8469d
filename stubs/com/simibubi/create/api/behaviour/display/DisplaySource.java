// Host stand-in: plain replacement for Create's DisplaySource; only the members this mod calls.
package com.simibubi.create.api.behaviour.display;

import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;
import com.simibubi.create.content.redstone.displayLink.target.DisplayTargetStats;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** Supplies the lines of text a display link shows for the block entity it reads. */
public abstract class DisplaySource {
    /** Which display source a block entity type offers to display links. */
    public static final BlockEntityAttachment BY_BLOCK_ENTITY = new BlockEntityAttachment();

    protected DisplaySource() {
    }

    /** The lines to show, read from {@code context.getSourceBlockEntity()}. */
    public abstract List<MutableComponent> provideText(DisplayLinkContext context, DisplayTargetStats stats);

    /** Binds block entity types to the display source they offer; a later binding replaces an earlier one. */
    public static final class BlockEntityAttachment {
        private final Map<BlockEntityType<?>, DisplaySource> byType = new LinkedHashMap<>();

        private BlockEntityAttachment() {
        }

        public synchronized void add(BlockEntityType<?> type, DisplaySource source) {
            if (type == null || source == null) {
                throw new IllegalArgumentException("type and source are required");
            }
            byType.put(type, source);
        }

        /** The display source bound to the type, or null. */
        public synchronized DisplaySource get(BlockEntityType<?> type) {
            return byType.get(type);
        }

        /** Host-only: forgets every binding (for a fresh host start). */
        public synchronized void hostClear() {
            byType.clear();
        }
    }
}
