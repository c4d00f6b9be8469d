// Host stand-in: plain replacement for the host class of this name; only the members this mod calls.
package net.neoforged.neoforge.capabilities;
@FunctionalInterface
public interface ICapabilityProvider<O, C, T> { T getCapability(O object, C context); }
