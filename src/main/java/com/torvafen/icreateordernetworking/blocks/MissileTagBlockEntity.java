/*
 * Holds a per-block identity made of a UUID, a team name and one banner item, saves it to NBT and
 * mirrors it to clients. configureIdentity is the write path: it normalises its inputs, marks the
 * entity dirty and, on the server, sends a block update. That update makes the client receive the
 * tag built by getUpdateTag, which holds the same fields saveAdditional writes.
 */
package com.torvafen.icreateordernetworking.blocks;

import com.torvafen.icreateordernetworking.registry.ModBlockEntities;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class MissileTagBlockEntity extends BlockEntity {
    /**
     * Random at construction, so an entity loaded from a tag without "MissileId" keeps this fresh
     * value.
     */
    private UUID missileId = UUID.randomUUID();
    private String teamName = "";
    private ItemStack banner = ItemStack.EMPTY;

    public MissileTagBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.MISSILE_TAG.get(), pos, state);
    }

    public UUID getMissileId() {
        return this.missileId;
    }

    public String getTeamName() {
        return this.teamName;
    }

    public ItemStack getBanner() {
        // Returns a copy so callers cannot alter the stored stack.
        return this.banner.copy();
    }

    public void configureIdentity(UUID id, String name, ItemStack teamBanner) {
        // A null id keeps the current one instead of clearing it.
        if (id != null) {
            this.missileId = id;
        }
        // Null becomes ""; otherwise whitespace is stripped before the 32-character cap, so "  Red
        // " is stored as "Red".
        this.teamName = name == null ? "" : name.strip();
        if (this.teamName.length() > 32) {
            this.teamName = this.teamName.substring(0, 32);
        }
        // Stored with a count of 1 whatever the incoming stack size.
        this.banner = teamBanner == null ? ItemStack.EMPTY : teamBanner.copyWithCount(1);
        this.setChanged();
        // Only the server sends the update; on the client, or before the entity has a level, only
        // setChanged runs.
        if (this.level != null && !this.level.isClientSide) {
            this.level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putString("MissileId", this.missileId.toString());
        tag.putString("TeamName", this.teamName);
        // An empty banner writes no key, and loadAdditional then reads it back as EMPTY.
        if (!this.banner.isEmpty()) {
            tag.put("TeamBanner", this.banner.save(registries));
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        if (tag.contains("MissileId")) {
            try {
                this.missileId = UUID.fromString(tag.getString("MissileId"));
            } catch (IllegalArgumentException ignored) {
                this.missileId = UUID.randomUUID();
            }
        }
        this.teamName = tag.getString("TeamName");
        this.banner = tag.contains("TeamBanner")
                ? ItemStack.parse(registries, tag.getCompound("TeamBanner")).orElse(ItemStack.EMPTY)
                : ItemStack.EMPTY;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Reuses the saved fields so the client-side entity gets the same id, name and banner.
        return this.saveWithoutMetadata(registries);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
