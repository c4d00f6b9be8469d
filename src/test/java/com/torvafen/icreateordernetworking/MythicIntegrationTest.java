/*
 * Generates a self-signed certificate with keytool and runs two receivers on the loopback address,
 * one over HTTPS and one over plain HTTP, both recording each request's path, Authorization header
 * and body into one queue. The bridge's config file is written first with a plain HTTP base URL,
 * and a host start and stop must post nothing. It is then rewritten with an HTTPS base URL, and
 * the next start must post, in order, server online, the default player joining, a joined player
 * whose name is a broadcast mention, and after stop, server offline. The config is rewritten
 * before each start so that start uses the new URL.
 */
package com.torvafen.icreateordernetworking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import host.HostExample;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The bot API bridge posts server and player events to a receiver on this machine, over HTTPS with its token. */
class MythicIntegrationTest {
    /**
     * Holds the keystore and also serves as the host's game directory, so the config written under
     * it is the one the host reads.
     */
    @TempDir Path dir;

    @Test
    void eventsReachTheConfiguredBotApiOnlyOverHttps() throws Exception {
        Path keys = dir.resolve("receiver.p12");
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "receiver", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", keys.toString(), "-storepass", "changeit", "-validity", "2")
                .inheritIO().start();
        // The keystore is read below, so keytool must have finished and succeeded first.
        assertEquals(0, keytool.waitFor());
        // These JVM-wide properties make clients that use the default SSL context trust the
        // receiver's self-signed certificate; they only take effect if that default context has
        // not yet been created in this JVM.
        System.setProperty("javax.net.ssl.trustStore", keys.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keys.toFile())) { store.load(in, "changeit".toCharArray()); }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(store, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // Null trust managers and random source fall back to the defaults; the server only needs
        // its own key.
        tls.init(keyManagers.getKeyManagers(), null, null);

        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        // Both servers share this handler, so a request to either lands in the queue as "path
        // token body"; 204 with length -1 sends no body.
        HttpHandler record = exchange -> {
            received.add(exchange.getRequestURI().getPath() + " " + exchange.getRequestHeaders().getFirst("Authorization")
                    + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        };
        // Port 0 lets the system pick a free port, read back below for the config URL.
        HttpsServer receiver = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        receiver.setHttpsConfigurator(new HttpsConfigurator(tls));
        receiver.createContext("/", record);
        receiver.start();
        int port = receiver.getAddress().getPort();
        HttpServer plainReceiver = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        plainReceiver.createContext("/", record);
        plainReceiver.start();
        try {
            HostExample.loadMod();
            Path config = dir.resolve("config/icreate-order-networking-mythic.json");
            Files.createDirectories(config.getParent());
            // Same token as later, so the only difference from the HTTPS run is the scheme.
            Files.writeString(config, "{\"enabled\": true, \"apiBaseUrl\": \"http://127.0.0.1:" + plainReceiver.getAddress().getPort() + "/\", \"apiToken\": \"t0k\"}");
            HostExample host = new HostExample(dir);
            host.start();
            host.stop();
            // A full start and stop, which would otherwise post online and offline events, must
            // deliver nothing in half a second.
            assertNull(received.poll(500, TimeUnit.MILLISECONDS), "plain HTTP is refused");

            // Trailing "//" after the base path: the expected path "/bot/api/icreate/events" shows
            // the extra slashes are collapsed before the events path is appended.
            Files.writeString(config, "{\"enabled\": true, \"apiBaseUrl\": \"https://127.0.0.1:" + port + "/bot//\", \"apiToken\": \"t0k\"}");
            host.start();
            // Waits up to ten seconds for each event rather than assuming it is delivered before
            // start returns.
            String online = received.poll(10, TimeUnit.SECONDS);
            assertNotNull(online);
            assertTrue(online.startsWith("/bot/api/icreate/events Bearer t0k {"), online);
            JsonObject event = JsonParser.parseString(online.substring(online.indexOf('{'))).getAsJsonObject();
            assertEquals("Server online", event.get("event").getAsString());
            // The host's default player, named "Player", joins during start, giving the second
            // event.
            assertTrue(received.poll(10, TimeUnit.SECONDS).contains("\"event\":\"Player joined\",\"details\":\"Player\""));
            host.run("join @everyone");
            String joined = received.poll(10, TimeUnit.SECONDS);
            assertNotNull(joined);
            JsonObject player = JsonParser.parseString(joined.substring(joined.indexOf('{'))).getAsJsonObject();
            assertEquals("Player joined", player.get("event").getAsString());
            // The name must still appear, but not as the literal "@everyone", so the mention is
            // altered rather than dropped.
            assertTrue(!player.get("details").getAsString().equals("@everyone") && player.get("details").getAsString().contains("everyone"),
                    "a broadcast mention is broken");
            host.stop();
            String last;
            // Skips events such as players leaving until the offline one; a ten-second gap ends
            // the loop with null and fails the assertion.
            do last = received.poll(10, TimeUnit.SECONDS); while (last != null && !last.contains("Server offline"));
            assertNotNull(last, "the offline event follows the players leaving");
        } finally {
            receiver.stop(0);
            plainReceiver.stop(0);
        }
    }
}
