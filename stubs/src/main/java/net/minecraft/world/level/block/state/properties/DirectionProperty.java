// Stand-in for Minecraft 1.21.1's DirectionProperty: a property over some of the six directions (a cocoa pod's facing).
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;
import net.minecraft.core.Direction;

public class DirectionProperty extends Property<Direction> {
    private final List<Direction> values;

    protected DirectionProperty(String name, List<Direction> values) {
        super(name, Direction.class);
        this.values = values;
    }

    public static DirectionProperty create(String name, Direction... values) { return new DirectionProperty(name, List.of(values)); }

    @Override public Collection<Direction> getPossibleValues() { return values; }
}
