// Host stand-in: plain replacement for the host's MapCodec; only the members this mod calls.
package com.mojang.serialization;

public final class MapCodec<A> {
    private final A value;
    private MapCodec(A value) { this.value = value; }
    public static <A> MapCodec<A> unit(A value) { return new MapCodec<>(value); }
    /** Host-only hook: the unit value. */
    public A value() { return value; }
}
