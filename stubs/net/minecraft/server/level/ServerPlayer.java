// Host stand-in: plain replacement for Minecraft's ServerPlayer: records what the player is told and the payloads sent to it.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final List<Component> messages = new ArrayList<>();
    private final List<Object> payloads = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    @Override public MinecraftServer getServer() { return server; }
    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    /**
     * Both methods only append to one list, and the action-bar flag is ignored; the real player
     * sends the message to its client.
     */
    @Override public void displayClientMessage(Component message, boolean actionBar) { messages.add(message); }
    public void sendSystemMessage(Component message) { messages.add(message); }
    public List<Component> hostMessages() { return messages; }
    public List<Object> hostPayloads() { return payloads; }
}
