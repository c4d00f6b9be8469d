// Host stand-in: plain replacement for the host class of this name; only the members this mod calls.
package net.neoforged.neoforge.common;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
public final class NeoForge {
    private NeoForge() {}
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();
}
