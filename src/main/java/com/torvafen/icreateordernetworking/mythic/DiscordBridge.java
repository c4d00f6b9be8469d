/*
 * Forwards each game event to BotApiBridge and, when a discord.com webhook is configured, also
 * posts it as a webhook message on a background thread. configure sets the webhook, the display
 * name and the enabled flag, and clears the stopped flag. After shutdown sets stopped, sendEvent
 * ignores every event, including the copy for the bot API.
 */
package com.torvafen.icreateordernetworking.mythic;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DiscordBridge {
	private static final Logger LOGGER = LoggerFactory.getLogger("iCreateOrderNetworking/MythicDiscord");
	private static final HttpClient HTTP = HttpClient.newBuilder()
			.connectTimeout(Duration.ofSeconds(5))
			.build();
	private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(task -> {
		Thread thread = new Thread(task, "icreate-mythic-discord");
		thread.setDaemon(true);
		return thread;
	});

	private static volatile String webhookUrl = "";
	private static volatile String serverName = "Minecraft server";
	private static volatile boolean enabled;
	/**
	 * Set by shutdown and cleared by configure; while it is true, sendEvent returns before doing
	 * anything.
	 */
	private static volatile boolean stopped;

	private DiscordBridge() {
	}

	static void configure(boolean isEnabled, String webhook, String configuredServerName) {
		enabled = isEnabled;
		webhookUrl = webhook == null ? "" : webhook.strip();
		serverName = configuredServerName == null || configuredServerName.isBlank()
				? "Minecraft server" : configuredServerName.strip();
		stopped = false;
	}

	/**
	 * Requires both the enabled flag and a webhook that parses as https on host discord.com with a
	 * path under /api/webhooks/.
	 */
	public static boolean isConfigured() {
		return enabled && isHttpsWebhook(webhookUrl);
	}

	public static void sendEvent(String eventType, String details) {
		if (stopped) {
			return;
		}

		String safeType = sanitize(eventType, 80);
		String safeDetails = sanitize(details, 1500);
		// The event is forwarded before the webhook check, so the bot API still receives events
		// when no webhook is set.
		BotApiBridge.sendEvent(safeType, safeDetails);

		if (!isConfigured()) {
			return;
		}

		JsonObject payload = new JsonObject();
		// Example: a server named Alpha gives the bold header "**[Alpha] Player joined**", with
		// the details on the next line.
		payload.addProperty("content", "**[" + sanitize(serverName, 100) + "] "
				+ safeType + "**\n" + safeDetails);
		JsonObject allowedMentions = new JsonObject();
		// An empty parse list tells Discord to resolve no mentions at all, on top of the
		// zero-width break that sanitize inserts.
		allowedMentions.add("parse", new JsonArray());
		payload.add("allowed_mentions", allowedMentions);

		HttpRequest request;
		try {
			// URI.create throws IllegalArgumentException on a malformed string, which is caught
			// below; isConfigured normally filters such strings out first.
			request = HttpRequest.newBuilder(URI.create(webhookUrl))
					.timeout(Duration.ofSeconds(8))
					.header("Content-Type", "application/json; charset=utf-8")
					.POST(HttpRequest.BodyPublishers.ofString(payload.toString(), StandardCharsets.UTF_8))
					.build();
		} catch (IllegalArgumentException exception) {
			LOGGER.warn("Mythic Discord webhook URL is invalid; event was not sent.");
			return;
		}

		// One daemon worker sends these with a 5 s connect timeout and an 8 s request timeout;
		// failures and non-2xx replies are only logged.
		EXECUTOR.submit(() -> {
			try {
				HttpResponse<Void> response = HTTP.send(request, HttpResponse.BodyHandlers.discarding());
				if (response.statusCode() < 200 || response.statusCode() >= 300) {
					LOGGER.warn("Mythic Discord webhook returned HTTP {}; event was not delivered.",
							response.statusCode());
				}
			} catch (InterruptedException exception) {
				Thread.currentThread().interrupt();
			} catch (IOException | RuntimeException exception) {
				LOGGER.warn("Unable to deliver Mythic Discord event: {}", exception.getMessage());
			}
		});
	}

	static void shutdown() {
		stopped = true;
	}

	private static boolean isHttpsWebhook(String value) {
		if (value == null || value.isBlank()) {
			return false;
		}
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

	/**
	 * Follows the same rules as BotApiBridge.safe, except that null becomes "n/a".
	 */
	static String sanitize(String value, int maxLength) {
		if (value == null) {
			return "n/a";
		}
		String zeroWidthSpace = Character.toString((char) 0x200B);
		String normalized = value
				.replace("@everyone", "@" + zeroWidthSpace + "everyone")
				.replace("@here", "@" + zeroWidthSpace + "here")
				.replace('\r', ' ')
				.strip();
		return normalized.length() > maxLength ? normalized.substring(0, maxLength) : normalized;
	}
}
