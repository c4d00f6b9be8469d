/*
 * Connects server start and stop, player login and logout, and missile events to the Discord and
 * bot API bridges. onServerStarted reads a JSON config, creating a disabled default on first run.
 * It then loads team mappings, configures both bridges and registers player listeners only when
 * enabled. onServerStopped unregisters the listeners, sends a final offline event and stops the
 * Discord bridge. The static missile methods add team names from FtbTeamsSync and pass their text
 * to DiscordBridge.sendEvent, which decides whether anything is sent.
 */
package com.torvafen.icreateordernetworking.mythic;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MythicIntegration {
    private static final Logger LOGGER = LoggerFactory.getLogger("iCreateOrderNetworking/Mythic");
    private static final Path CONFIG_PATH = FMLPaths.CONFIGDIR.get()
            .resolve("icreate-order-networking-mythic.json");

    /**
     * Holds the instance from the last start so onServerStopped can unregister the same object; it
     * is null before the first start and after a stop.
     */
    private static volatile MythicIntegration active;

    private boolean enabled;
    /**
     * Becomes true only once this instance is on the event bus, so a stop never unregisters an
     * instance that was never registered.
     */
    private boolean registered;
    private String webhookUrl = "";
    private String serverName = "Minecraft server";
    private String apiBaseUrl = "";
    private String apiToken = "";

    private MythicIntegration() {
    }

    public static void onServerStarted(MinecraftServer server) {
        MythicIntegration integration = new MythicIntegration();
        integration.loadConfig();
        FtbTeamsSync.load();
        active = integration;
        // The bot bridge is configured from the file's API settings whatever the enabled flag
        // says; it checks them itself and stays off if they are blank or not HTTPS.
        BotApiBridge.configure(integration.apiBaseUrl, integration.apiToken);
        if (integration.enabled) {
            NeoForge.EVENT_BUS.register(integration);
            integration.registered = true;
            // configure runs before the online event because it clears the stopped flag and sets
            // the webhook this event needs.
            DiscordBridge.configure(true, integration.webhookUrl, integration.serverName);
            DiscordBridge.sendEvent("Server online", "Mythic integration connected.");
            LOGGER.info("Mythic server integration enabled.");
        } else {
            // Configuring while disabled still clears any stopped flag left by a previous stop, so
            // sendEvent keeps passing events on to the bot bridge.
            DiscordBridge.configure(false, "", integration.serverName);
            LOGGER.info("Mythic server integration disabled; configure a valid webhook or bot API.");
        }
    }

    public static void onServerStopped(MinecraftServer server) {
        MythicIntegration integration = active;
        if (integration != null && integration.registered) {
            NeoForge.EVENT_BUS.unregister(integration);
        }
        // The offline event must be sent before shutdown, because once stopped is set, sendEvent
        // drops every event.
        DiscordBridge.sendEvent("Server offline", "The Minecraft server is shutting down.");
        DiscordBridge.shutdown();
        active = null;
    }

    /**
     * Example: a null missile id and a blank target give "Missile: unknown" and "Target: unknown";
     * the team line uses the mapped name, falling back to teamName.
     */
    public static void missileLaunched(UUID missileId, String teamId, String teamName, String target) {
        DiscordBridge.sendEvent("Missile launched", "Missile: " + safeId(missileId)
                + "\nTeam: " + FtbTeamsSync.displayName(teamId, teamName)
                + "\nTarget: " + safe(target));
    }

    public static void missileImpacted(UUID missileId, String teamId, String teamName,
                                       String result, String location) {
        DiscordBridge.sendEvent("Missile impact", "Missile: " + safeId(missileId)
                + "\nTeam: " + FtbTeamsSync.displayName(teamId, teamName)
                + "\nResult: " + safe(result)
                + "\nLocation: " + safe(location));
    }

    public static void missileIntercepted(UUID missileId, String interceptor, String location) {
        DiscordBridge.sendEvent("Missile intercepted", "Missile: " + safeId(missileId)
                + "\nIntercepted by: " + safe(interceptor)
                + "\nLocation: " + safe(location));
    }

    private void loadConfig() {
        try {
            if (Files.notExists(CONFIG_PATH)) {
                Files.createDirectories(CONFIG_PATH.getParent());
                Files.writeString(CONFIG_PATH, """
                        {
                          "enabled": false,
                          "serverName": "Minecraft server",
                          "discordWebhookUrl": "",
                          "apiBaseUrl": "",
                          "apiToken": ""
                        }
                        """, StandardCharsets.UTF_8);
            }

            JsonObject config = JsonParser.parseString(Files.readString(CONFIG_PATH, StandardCharsets.UTF_8))
                    .getAsJsonObject();
            // A missing enabled key means disabled; a present key that Gson cannot read as a
            // boolean throws, and the catch below turns the integration off.
            enabled = config.has("enabled") && config.get("enabled").getAsBoolean();
            serverName = config.has("serverName") ? config.get("serverName").getAsString() : "Minecraft server";
            webhookUrl = config.has("discordWebhookUrl") ? config.get("discordWebhookUrl").getAsString() : "";
            apiBaseUrl = config.has("apiBaseUrl") ? config.get("apiBaseUrl").getAsString() : "";
            apiToken = config.has("apiToken") ? config.get("apiToken").getAsString() : "";
            boolean webhookReady = isValidWebhook(webhookUrl);
            // This only checks that both values are present; BotApiBridge.configure checks the
            // scheme and the URL's shape later.
            boolean apiReady = apiBaseUrl != null && !apiBaseUrl.isBlank()
                    && apiToken != null && !apiToken.isBlank();
            // An enabled integration with no usable output is switched off, so no listeners get
            // registered.
            if (enabled && !webhookReady && !apiReady) {
                enabled = false;
                LOGGER.warn("Mythic integration disabled: configure a valid Discord webhook or HTTPS bot API URL plus apiToken.");
            }
            if (!webhookReady) {
                // Blanking an invalid webhook makes DiscordBridge.isConfigured false, which leaves
                // only the bot API path open.
                webhookUrl = "";
            }
        } catch (Exception exception) {
            // Fields read before the failure keep their values; only the enabled flag is forced
            // off.
            enabled = false;
            LOGGER.warn("Could not load Mythic integration config from {}: {}",
                    CONFIG_PATH, exception.getMessage());
        }
    }

    /**
     * These listeners are registered only while the integration is enabled; the player name is
     * passed raw and sanitized inside DiscordBridge.
     */
    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            DiscordBridge.sendEvent("Player joined", player.getGameProfile().getName());
        }
    }

    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            DiscordBridge.sendEvent("Player left", player.getGameProfile().getName());
        }
    }

    /**
     * Uses the same test as DiscordBridge.isHttpsWebhook; an empty string parses to a URI with no
     * scheme, so it returns false.
     */
    private static boolean isValidWebhook(String value) {
        try {
            URI uri = URI.create(value);
            return "https".equalsIgnoreCase(uri.getScheme())
                    && uri.getHost() != null
                    && uri.getHost().equalsIgnoreCase("discord.com")
                    && uri.getPath() != null
                    && uri.getPath().startsWith("/api/webhooks/");
        } catch (IllegalArgumentException exception) {
            return false;
        }
    }

    private static String safeId(UUID id) {
        return id == null ? "unknown" : id.toString();
    }

    private static String safe(String value) {
        return value == null || value.isBlank() ? "unknown" : value.strip();
    }
}
