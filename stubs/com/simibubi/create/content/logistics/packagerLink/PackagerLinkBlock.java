// Host stand-in: plain replacement for Create's stock link block; once placed, the link starts a logistics network of its own.
package com.simibubi.create.content.logistics.packagerLink;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public final class PackagerLinkBlock extends Block implements EntityBlock {
    private final BlockEntityType<PackagerLinkBlockEntity> type = BlockEntityType.Builder.of(this::newBlockEntity, this).build(null);

    public PackagerLinkBlock() {
        super(BlockBehaviour.Properties.of());
    }

    @Override
    public PackagerLinkBlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new PackagerLinkBlockEntity(type, pos, state);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        // Always starts a fresh random network and ignores the placed item, whereas Create joins
        // the network the stock link item was tuned to.
        if (level.getBlockEntity(pos) instanceof PackagerLinkBlockEntity link) link.hostSetNetwork(UUID.randomUUID());
    }
}
