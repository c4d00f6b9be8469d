// Host stand-in: plain replacement for Minecraft's RegistryFriendlyByteBuf; registry access is not needed by this mod's codecs.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
    public RegistryFriendlyByteBuf(ByteBuf source) { super(source); }
}
