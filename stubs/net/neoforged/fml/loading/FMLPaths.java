// Host stand-in: plain replacement for the host class of this name; only the members this mod calls.
package net.neoforged.fml.loading;
import java.nio.file.Path;
import java.nio.file.Paths;
public enum FMLPaths {
    GAMEDIR(""), CONFIGDIR("config"), MODSDIR("mods");
    private static Path gameDir = Paths.get(System.getProperty("host.gameDir", "./run"));
    private final String relative;
    FMLPaths(String relative) { this.relative = relative; }
    public Path get() { return relative.isEmpty() ? gameDir : gameDir.resolve(relative); }
    /** Host-only: sets the game directory. */
    public static void hostSetGameDir(Path dir) { gameDir = dir; }
}
