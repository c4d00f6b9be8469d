// Host stand-in: plain replacement for the host class of this name; only the members this mod calls.
package net.neoforged.neoforge.network;
import io.netty.buffer.Unpooled;
import java.util.concurrent.CompletableFuture;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
public final class PacketDistributor {
    private PacketDistributor() {}
    public static void sendToServer(CustomPacketPayload payload) {
        CustomPacketPayload decoded = roundTrip(payload);
        PayloadRegistrar.Entry<?> entry = PayloadRegistrar.hostEntry(payload.type());
        Player player = Minecraft.getInstance().player;
        // Unlike NeoForge, the handler runs at once on the caller's thread with the client's own
        // player, and enqueueWork runs the task immediately.
        IPayloadContext context = new IPayloadContext() {
            @Override public Player player() { return player; }
            @Override public CompletableFuture<Void> enqueueWork(Runnable task) { task.run(); return CompletableFuture.completedFuture(null); }
        };
        ((IPayloadHandler<CustomPacketPayload>) entry.handler()).handle(decoded, context);
    }
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        // Nothing is sent; the decoded copy is only added to the player's list.
        player.hostPayloads().add(roundTrip(payload));
    }
    @SuppressWarnings("unchecked")
    private static CustomPacketPayload roundTrip(CustomPacketPayload payload) {
        PayloadRegistrar.Entry<?> entry = PayloadRegistrar.hostEntry(payload.type());
        if (entry == null) throw new IllegalStateException("Payload type not registered: " + payload.type().id());
        StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload> codec = (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) (StreamCodec<?, ?>) entry.codec();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        codec.encode(buf, payload);
        return codec.decode(buf);
    }
}
