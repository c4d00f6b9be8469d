/*
 * Maps FTB team ids to display names and optional Discord role ids, read from a JSON file in the
 * config directory. load writes a sample file on first run, validates the file and swaps in a new
 * read-only map. find and displayName read whichever map was published last. Until a load
 * succeeds, find returns null and displayName returns the fallback.
 */
package com.torvafen.icreateordernetworking.mythic;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FtbTeamsSync {
    private static final Logger LOGGER = LoggerFactory.getLogger("iCreateOrderNetworking/FtbTeams");
    private static final Path CONFIG_PATH = FMLPaths.CONFIGDIR.get()
            .resolve("icreate-order-networking-mythic-teams.json");

    /**
     * The map is replaced as a whole on each load and never changed in place, so readers on other
     * threads see either the old map or the new one.
     */
    private static volatile Map<String, TeamMapping> mappings = Collections.emptyMap();

    private FtbTeamsSync() {
    }

    static void load() {
        try {
            if (Files.notExists(CONFIG_PATH)) {
                Files.createDirectories(CONFIG_PATH.getParent());
                Files.writeString(CONFIG_PATH, defaultConfig(), StandardCharsets.UTF_8);
            }

            JsonObject root = JsonParser.parseString(Files.readString(CONFIG_PATH, StandardCharsets.UTF_8))
                    .getAsJsonObject();
            // A missing or non-numeric schemaVersion, or a teams value that is not an object, ends
            // in the catch below, which leaves no mappings.
            if (root.get("schemaVersion") == null || root.get("schemaVersion").getAsInt() != 1
                    || root.get("teams") == null || !root.get("teams").isJsonObject()) {
                throw new IllegalStateException("expected schemaVersion 1 and a teams object");
            }

            Map<String, TeamMapping> loaded = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : root.getAsJsonObject("teams").entrySet()) {
                // Entries that are not objects are skipped silently, and blank names are skipped
                // with a warning; an empty discordRoleId is kept.
                if (!entry.getValue().isJsonObject()) {
                    continue;
                }
                JsonObject team = entry.getValue().getAsJsonObject();
                String name = readString(team, "name");
                String discordRoleId = readString(team, "discordRoleId");
                if (name.isBlank()) {
                    LOGGER.warn("Ignoring FTB team mapping '{}' because its name is blank.", entry.getKey());
                    continue;
                }
                loaded.put(entry.getKey(), new TeamMapping(name, discordRoleId));
            }

            mappings = Collections.unmodifiableMap(loaded);
            LOGGER.info("Loaded {} Mythic FTB team mapping(s).", loaded.size());
        } catch (IOException | RuntimeException exception) {
            // Any read or parse failure clears all mappings rather than keeping the previous ones.
            mappings = Collections.emptyMap();
            LOGGER.warn("Could not load Mythic FTB team mappings from {}: {}",
                    CONFIG_PATH, exception.getMessage());
        }
    }

    public static TeamMapping find(String ftbTeamId) {
        return ftbTeamId == null ? null : mappings.get(ftbTeamId);
    }

    /**
     * A mapped name wins over the fallback: with a mapping named Blue the result is Blue. Without
     * a mapping, a fallback of Red gives Red, and a null or blank fallback gives "Unassigned
     * team".
     */
    public static String displayName(String ftbTeamId, String fallback) {
        TeamMapping mapping = find(ftbTeamId);
        if (mapping == null) {
            return fallback == null || fallback.isBlank() ? "Unassigned team" : fallback;
        }
        return mapping.name();
    }

    private static String readString(JsonObject object, String key) {
        JsonElement value = object.get(key);
        // Missing keys, arrays and objects read as empty, numbers read as their text, and
        // surrounding whitespace is stripped.
        return value != null && value.isJsonPrimitive() ? value.getAsString().strip() : "";
    }

    private static String defaultConfig() {
        return """
                {
                  "schemaVersion": 1,
                  "teams": {
                    "replace-with-ftb-team-id": {
                      "name": "Example team",
                      "discordRoleId": ""
                    }
                  }
                }
                """;
    }

    public record TeamMapping(String name, String discordRoleId) {
    }
}
