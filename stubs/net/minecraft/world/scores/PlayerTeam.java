// Host stand-in: plain replacement for the host's PlayerTeam; only the members this mod calls.
package net.minecraft.world.scores;

public class PlayerTeam {
    private final String name;
    public PlayerTeam(String name) { this.name = name; }
    public String getName() { return name; }
}
