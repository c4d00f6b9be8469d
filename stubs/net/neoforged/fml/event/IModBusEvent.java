// Host stand-in: plain replacement for the host class of this name; only the members this mod calls.
package net.neoforged.fml.event;
/** Marker for events fired on the mod bus. */
public interface IModBusEvent {}
