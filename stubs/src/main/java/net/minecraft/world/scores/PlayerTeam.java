// Stand-in for Minecraft 1.21.1's PlayerTeam: a named team; members of the same team are allies.
package net.minecraft.world.scores;

public class PlayerTeam {
    private final String name;

    public PlayerTeam(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    public boolean isAlliedTo(PlayerTeam other) { return other == this; }
}
