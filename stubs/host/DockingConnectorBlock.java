// Host stand-in: plain replacement for Aeronautics' docking connector (the mod knows it only by its block id): an airship's storage docks at its block entity.
package host;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import net.neoforged.neoforge.items.ItemStackHandler;

public final class DockingConnectorBlock extends Block implements EntityBlock {
    public final BlockEntityType<Connector> type = BlockEntityType.Builder.of(this::newBlockEntity, this).build(null);

    public DockingConnectorBlock() {
        super(BlockBehaviour.Properties.of());
    }

    @Override
    public Connector newBlockEntity(BlockPos pos, BlockState state) {
        return new Connector(type, pos, state);
    }

    /** Offers the docked airship's storage as its inventory; an inventory of no slots while none is docked. */
    public static final class Connector extends BlockEntity {
        private static final ItemStackHandler NONE = new ItemStackHandler(0);
        private IItemHandlerModifiable docked;

        Connector(BlockEntityType<?> type, BlockPos pos, BlockState state) {
            super(type, pos, state);
        }

        /** Docks an airship's storage here, or undocks with null. */
        public void hostDock(IItemHandlerModifiable storage) {
            docked = storage;
            setChanged();
        }

        public IItemHandlerModifiable hostInventory() {
            return docked == null ? NONE : docked;
        }
    }
}
