/*
 * Posts game events as small JSON documents to an HTTPS bot endpoint, off the calling thread.
 * configure checks a base URL and a bearer token, then builds the fixed events path from them.
 * sendEvent takes a snapshot of that state, builds the body and hands the blocking send to one
 * background thread. safe breaks broadcast mentions and caps length. Until configure succeeds, the
 * enabled flag stays false and sendEvent returns without doing anything.
 */
package com.torvafen.icreateordernetworking.mythic;

import com.google.gson.JsonObject;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class BotApiBridge {
    private static final Logger LOGGER = LoggerFactory.getLogger("iCreateOrderNetworking/BotApi");
    private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(4)).build();
    /**
     * One daemon worker sends requests one at a time in submission order, and a queued request
     * does not keep the JVM running.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "icreate-mythic-bot-api");
        thread.setDaemon(true);
        return thread;
    });

    private static volatile URI endpoint;
    private static volatile String token = "";
    private static volatile boolean enabled;

    private BotApiBridge() {
    }

    static void configure(String baseUrl, String sharedToken) {
        // The flag is cleared first so that a sendEvent running during reconfiguration sees the
        // bridge as off until a new endpoint is ready.
        enabled = false;
        endpoint = null;
        token = sharedToken == null ? "" : sharedToken.strip();
        if (baseUrl == null || baseUrl.isBlank() || token.isBlank()) {
            return;
        }

        try {
            URI base = URI.create(baseUrl.strip());
            // Only a plain https origin with an optional path passes; for example, a URL with a
            // query string or a user:password part disables the bridge with a warning.
            if (!"https".equalsIgnoreCase(base.getScheme()) || base.getHost() == null
                    || base.getUserInfo() != null || base.getQuery() != null || base.getFragment() != null) {
                LOGGER.warn("Mythic bot API disabled: apiBaseUrl must be an HTTPS base URL without credentials, query, or fragment.");
                return;
            }
            // Trailing slashes are dropped so the fixed suffix joins cleanly: a path of /base//
            // becomes /base, and the endpoint path becomes /base/api/icreate/events.
            String path = base.getPath() == null ? "" : base.getPath().replaceAll("/+$", "");
            endpoint = URI.create(base.getScheme() + "://" + base.getAuthority()
                    + path + "/api/icreate/events");
            enabled = true;
        } catch (IllegalArgumentException exception) {
            LOGGER.warn("Mythic bot API disabled: invalid apiBaseUrl.");
        }
    }

    static void sendEvent(String eventType, String details) {
        // Each volatile field is read once into a local, so the check and the request use the same
        // values.
        URI target = endpoint;
        String secret = token;
        if (!enabled || target == null || secret.isBlank()) {
            return;
        }

        JsonObject body = new JsonObject();
        body.addProperty("source", "icreate-order-networking");
        body.addProperty("event", safe(eventType, 80));
        // Text already sanitized by DiscordBridge passes through unchanged: the inserted character
        // stops @everyone from matching again, and its length is at most 1500.
        body.addProperty("details", safe(details, 1800));
        body.addProperty("timestamp", Instant.now().toString());

        HttpRequest request;
        try {
            request = HttpRequest.newBuilder(target)
                    .timeout(Duration.ofSeconds(6))
                    .header("Authorization", "Bearer " + secret)
                    .header("Content-Type", "application/json; charset=utf-8")
                    .POST(HttpRequest.BodyPublishers.ofString(body.toString(), StandardCharsets.UTF_8))
                    .build();
        } catch (IllegalArgumentException exception) {
            LOGGER.warn("Could not create Mythic bot API request.");
            return;
        }

        // The send can block for up to the 4 s connect timeout plus the 6 s request timeout, so it
        // runs on the worker. Failures and non-2xx replies are only logged, and the event is
        // dropped without retry.
        EXECUTOR.submit(() -> {
            try {
                HttpResponse<Void> response = HTTP.send(request, HttpResponse.BodyHandlers.discarding());
                if (response.statusCode() < 200 || response.statusCode() >= 300) {
                    LOGGER.warn("Mythic bot API returned HTTP {}; event was not accepted.", response.statusCode());
                }
            } catch (InterruptedException exception) {
                Thread.currentThread().interrupt();
            } catch (Exception exception) {
                LOGGER.warn("Unable to deliver event to Mythic bot API: {}", exception.getMessage());
            }
        });
    }

    static String safe(String value, int maxLength) {
        if (value == null) {
            return "unknown";
        }
        String zeroWidthSpace = Character.toString((char) 0x200B);
        String clean = value
                .replace("@everyone", "@" + zeroWidthSpace + "everyone")
                .replace("@here", "@" + zeroWidthSpace + "here")
                .replace('\r', ' ').strip();
        return clean.length() > maxLength ? clean.substring(0, maxLength) : clean;
    }
}
