// Host stand-in: plain replacement for Create's portable storage interface block; a train's storage docks at its block entity.
package com.simibubi.create.content.contraptions.actors.psi;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public final class PortableStorageInterfaceBlock extends Block implements EntityBlock {
    /**
     * Each instance builds its own block entity type, unlike Create, which registers its block
     * entity types centrally.
     */
    public final BlockEntityType<PortableStorageInterfaceBlockEntity> type = BlockEntityType.Builder.of(this::newBlockEntity, this).build(null);

    public PortableStorageInterfaceBlock() {
        super(BlockBehaviour.Properties.of());
    }

    @Override
    public PortableStorageInterfaceBlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PortableStorageInterfaceBlockEntity(type, pos, state);
    }
}
