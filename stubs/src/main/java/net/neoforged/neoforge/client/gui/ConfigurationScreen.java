// Stand-in for NeoForge 21.1's ConfigurationScreen: a plain screen listing the mod's registered configs by section, each value's label and current value; closing returns to the parent.
package net.neoforged.neoforge.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ConfigurationScreen extends Screen {
    private static final int TOP = 20;
    private static final int STEP = 9;
    private final ModContainer mod;
    private final Screen parent;
    private final List<Line> lines = new ArrayList<>();

    private record Line(String text, int color) {}

    public ConfigurationScreen(ModContainer mod, Screen parent) {
        super(Component.literal("Configuration"));
        this.mod = mod;
        this.parent = parent;
    }

    public ModContainer getMod() { return mod; }

    /** What the screen lists: a heading per config, each section's label, then "label: value" per value, indented. */
    public List<String> lines() { return lines.stream().map(Line::text).toList(); }

    /** Labels are translated from &lt;modid&gt;.configuration.&lt;name&gt;, the name being the section's or value's own. */
    @Override
    protected void init() {
        lines.clear();
        for (ModConfig config : mod.getConfigs()) {
            String type = config.getType().name();
            lines.add(new Line(type.charAt(0) + type.substring(1).toLowerCase(Locale.ROOT) + " config", 0xFFFF55));
            List<String> section = List.of();
            for (ModConfigSpec.ConfigValue<?> value : config.getSpec().getValues()) {
                List<String> path = value.getPath();
                int depth = path.size() - 1, same = 0;
                while (same < Math.min(depth, section.size()) && section.get(same).equals(path.get(same))) same++;
                for (int i = same; i < depth; i++) lines.add(new Line("  ".repeat(i) + label(path.get(i)), 0xFFFFFF));
                lines.add(new Line("  ".repeat(depth) + label(path.get(depth)) + ": " + value.get(), 0xAAAAAA));
                section = path.subList(0, depth);
            }
        }
    }

    private String label(String name) {
        return Component.translatable(mod.getModId() + ".configuration." + name).getString();
    }

    /** The title, then the lines in two columns, as many as fit. */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawCenteredString(font, title, width / 2, 6, 0xFFFFFF);
        int perColumn = (height - TOP) / STEP;
        for (int i = 0; i < lines.size() && i < 2 * perColumn; i++) {
            Line line = lines.get(i);
            graphics.drawString(font, line.text(), 6 + i / perColumn * (width / 2), TOP + i % perColumn * STEP, line.color(), false);
        }
    }

    @Override
    public void onClose() { minecraft.setScreen(parent); }
}
