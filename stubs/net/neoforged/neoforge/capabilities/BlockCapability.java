// Host stand-in: plain replacement for the host class of this name; only the members this mod calls.
package net.neoforged.neoforge.capabilities;
import java.util.*;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
public final class BlockCapability<T, C> {
    private final String name;
    private final Map<BlockEntityType<?>, ICapabilityProvider<?, C, T>> providers = new HashMap<>();
    public BlockCapability(String name) { this.name = name; }
    <BE extends BlockEntity> void hostRegister(BlockEntityType<BE> type, ICapabilityProvider<? super BE, C, T> provider) { providers.put(type, (ICapabilityProvider) provider); }
    /** Host-only: asks the provider registered for the block entity's type. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public T hostQuery(BlockEntity blockEntity, C context) {
        ICapabilityProvider p = providers.get(blockEntity.getType());
        return p == null ? null : (T) p.getCapability(blockEntity, context);
    }
    @Override public String toString() { return name; }
}
