/*
 * Builds lists of titled text sections that describe a job. selection combines the job's name and
 * description, effects, XP method and ability; overview, effects and ability each return one part.
 * The ability part adds a controls section naming the player's current keybinds for jobs that use
 * keys. Every returned list is unmodifiable.
 */
package dev.pellavex.sympatheticjobs.client.screen;

import dev.pellavex.sympatheticjobs.api.JobId;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

final class JobScreenContent {
    /**
     * These must match the mapping names in JobsKeyMappings so Component.keybind shows the
     * player's current binding.
     */
    private static final String ABILITY_KEY = "key.sympatheticjobs.job_ability";
    private static final String FRIEND_KEY = "key.sympatheticjobs.select_friend";
    private static final String COOK_TOGGLE_KEY = "key.sympatheticjobs.cook_toggle";

    private JobScreenContent() {}

    static List<JobTextScrollWidget.Section> selection(JobId job) {
        List<JobTextScrollWidget.Section> sections = new ArrayList<>();
        // The first section is titled with the job's own display name, whereas overview uses a
        // generic description heading.
        sections.add(new JobTextScrollWidget.Section(job.displayName(), job.description()));
        sections.add(new JobTextScrollWidget.Section(
                Component.translatable("screen.sympatheticjobs.effects"),
                Component.translatable(job.effectsKey())));
        sections.add(new JobTextScrollWidget.Section(
                Component.translatable("screen.sympatheticjobs.xp_method"),
                Component.translatable(job.xpKey())));
        sections.addAll(ability(job));
        // List.copyOf makes the result unmodifiable.
        return List.copyOf(sections);
    }

    static List<JobTextScrollWidget.Section> overview(JobId job) {
        return List.of(
                new JobTextScrollWidget.Section(
                        Component.translatable("screen.sympatheticjobs.description"),
                        job.description()),
                new JobTextScrollWidget.Section(
                        Component.translatable("screen.sympatheticjobs.xp_method"),
                        Component.translatable(job.xpKey())));
    }

    static List<JobTextScrollWidget.Section> effects(JobId job) {
        return List.of(new JobTextScrollWidget.Section(
                Component.translatable("screen.sympatheticjobs.effects"),
                Component.translatable(job.effectsKey())));
    }

    static List<JobTextScrollWidget.Section> ability(JobId job) {
        List<JobTextScrollWidget.Section> sections = new ArrayList<>();
        sections.add(new JobTextScrollWidget.Section(
                Component.translatable("screen.sympatheticjobs.active_ability"),
                Component.translatable(job.abilityKey())));
        // Shaman and Guardian also name the friend-select key, Cook names the toggle key, and
        // Explorer, Farmer and Lumberjack name only the ability key.
        Component controls = switch (job) {
            case SHAMAN, GUARDIAN -> Component.translatable(
                    "screen.sympatheticjobs.controls.ability_friend",
                    Component.keybind(ABILITY_KEY), Component.keybind(FRIEND_KEY));
            case COOK -> Component.translatable("screen.sympatheticjobs.controls.ability_cook",
                    Component.keybind(ABILITY_KEY), Component.keybind(COOK_TOGGLE_KEY));
            case EXPLORER, FARMER, LUMBERJACK ->
                    Component.translatable("screen.sympatheticjobs.controls.ability",
                            Component.keybind(ABILITY_KEY));
            // Any other job gets no controls section, so ability returns a single section for it.
            default -> null;
        };
        if (controls != null) {
            sections.add(new JobTextScrollWidget.Section(
                    Component.translatable("screen.sympatheticjobs.controls"), controls));
        }
        return List.copyOf(sections);
    }
}
