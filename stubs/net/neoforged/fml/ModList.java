// Host stand-in: plain replacement for the host class of this name; only the members this mod calls.
package net.neoforged.fml;
import java.util.*;
public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> loaded = new HashSet<>(List.of("icreate_order_networking", "create", "ponder", "neoforge", "minecraft"));
    public static ModList get() { return INSTANCE; }
    public boolean isLoaded(String modId) { return loaded.contains(modId); }
    /** Host-only: marks a further mod id as loaded. */
    public void hostAddMod(String modId) { loaded.add(modId); }
}
