// Host stand-in: plain replacement for the host class of this name; only the members this mod calls.
package net.neoforged.neoforge.network.handling;
@FunctionalInterface
public interface IPayloadHandler<T> { void handle(T payload, IPayloadContext context); }
