// Host stand-in: plain replacement for Minecraft's Level: blocks and block entities kept in maps, game time advanced by the host.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.capabilities.BlockCapability;

/**
 * Keeps blocks, block entities and scheduled ticks in maps with no chunks, so every position
 * counts as loaded, and game time moves only when hostTick is called.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("minecraft", "dimension")),
            ResourceLocation.fromNamespaceAndPath("minecraft", "overworld"));
    private static final Direction[] NEIGHBOR_UPDATE_ORDER = {Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH};
    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<BlockPos, Long> scheduledTicks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final List<String> sounds = new ArrayList<>();
    private long gameTime;
    private boolean raining;

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.isClientSide = clientSide;
    }

    public boolean isClientSide() { return isClientSide; }
    public ResourceKey<Level> dimension() { return dimension; }
    public abstract MinecraftServer getServer();
    public long getGameTime() { return gameTime; }
    public boolean hasChunkAt(BlockPos pos) { return true; }
    public boolean isLoaded(BlockPos pos) { return true; }
    public int getMaxBuildHeight() { return 320; }
    /**
     * One flag covers all positions; the game also checks sky exposure and biome.
     */
    public boolean isRainingAt(BlockPos pos) { return raining; }
    /** True while a block beside the position gives a redstone signal toward it. */
    public boolean hasNeighborSignal(BlockPos pos) {
        // Only direct signals count; the game also sees power passed through an adjacent solid
        // block.
        for (Direction direction : Direction.values())
            if (getBlockState(pos.relative(direction)).getSignal(this, pos.relative(direction), direction) > 0) return true;
        return false;
    }
    public DamageSources damageSources() { return DamageSources.INSTANCE; }
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) { sounds.add(sound.getLocation() + " at " + pos.toShortString()); }
    public List<String> hostSounds() { return sounds; }
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}

    @Override
    public BlockState getBlockState(BlockPos pos) { return states.getOrDefault(pos, Blocks.AIR.defaultBlockState()); }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, Block.UPDATE_ALL); }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        pos = pos.immutable();
        BlockState old = getBlockState(pos);
        if (state.isAir()) states.remove(pos); else states.put(pos, state);
        if (old.getBlock() != state.getBlock()) {
            BlockEntity previous = blockEntities.remove(pos);
            if (previous != null) previous.setRemoved();
            if (state.getBlock() instanceof EntityBlock entityBlock) {
                BlockEntity created = entityBlock.newBlockEntity(pos, state);
                if (created != null) {
                    created.setLevel(this);
                    blockEntities.put(pos, created);
                    created.onLoad();
                }
            }
        } else if (blockEntities.get(pos) != null) {
            blockEntities.get(pos).setBlockState(state);
        }
        if (!isClientSide && !old.equals(state)) state.onPlace(this, pos, old, false);
        // No shape updates run, and UPDATE_CLIENTS changes nothing here.
        if ((flags & Block.UPDATE_NEIGHBORS) != 0 && !isClientSide) {
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.level.BlockEvent.NeighborNotifyEvent(this, pos));
            for (Direction direction : NEIGHBOR_UPDATE_ORDER)
                getBlockState(pos.relative(direction)).handleNeighborChanged(this, pos.relative(direction), old.getBlock(), pos, false);
        }
        // True even for an unchanged state, where the game returns false.
        return true;
    }

    /**
     * isMoving is ignored and any fluid is lost; the game keeps the fluid.
     */
    public boolean removeBlock(BlockPos pos, boolean isMoving) { return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL); }

    public boolean addFreshEntity(Entity entity) { entities.add(entity); return true; }
    public List<Entity> hostEntities() { return entities; }

    /**
     * The block argument is ignored; at fire time whatever block is there runs, where the game
     * skips the tick if the block changed.
     */
    public void scheduleTick(BlockPos pos, Block block, int delay) { scheduledTicks.putIfAbsent(pos.immutable(), gameTime + delay); }

    public int getHeight(Heightmap.Types type, int x, int z) {
        int top = -64;
        for (Map.Entry<BlockPos, BlockState> e : states.entrySet())
            if (e.getKey().getX() == x && e.getKey().getZ() == z) top = Math.max(top, e.getKey().getY() + 1);
        return top;
    }

    public <T, C> T getCapability(BlockCapability<T, C> capability, BlockPos pos, C context) {
        BlockEntity blockEntity = getBlockEntity(pos);
        return blockEntity == null ? null : capability.hostQuery(blockEntity, context);
    }

    /** Host-only: every position that holds a block other than air. */
    public java.util.Set<BlockPos> hostBlockPositions() { return states.keySet(); }

    /** Host-only: every block entity by position. */
    public Map<BlockPos, BlockEntity> hostBlockEntities() { return blockEntities; }

    /** Host-only: a block entity changed; nothing to do in memory. */
    public void hostMarkChanged(BlockPos pos) {}

    public void hostSetRaining(boolean value) { raining = value; }

    /** Host-only: one game tick: due scheduled block ticks, then every block entity ticker. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void hostTick() {
        gameTime++;
        for (Map.Entry<BlockPos, Long> due : new ArrayList<>(scheduledTicks.entrySet())) {
            if (due.getValue() > gameTime) continue;
            scheduledTicks.remove(due.getKey());
            if (this instanceof net.minecraft.server.level.ServerLevel server)
                getBlockState(due.getKey()).getBlock().hostScheduledTick(getBlockState(due.getKey()), server, due.getKey());
        }
        for (BlockEntity blockEntity : new ArrayList<>(blockEntities.values())) {
            if (blockEntity.isRemoved()) continue;
            BlockState state = blockEntity.getBlockState();
            if (state.getBlock() instanceof EntityBlock entityBlock) {
                BlockEntityTicker ticker = entityBlock.getTicker(this, state, blockEntity.getType());
                if (ticker != null) ticker.tick(this, blockEntity.getBlockPos(), state, blockEntity);
            }
        }
    }
}
