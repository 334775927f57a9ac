// Stand-in for Minecraft 1.21.1's Font: a fixed-width text metric (6 px a character, 9 px a line) with word wrapping.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Measures every code point as 6 px in this stub, unlike Minecraft, where each glyph has its own
 * width, so text widths and wrapped lines differ from the game.
 */
public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) { return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH; }

    public int width(Component text) { return width(text.getString()); }

    public int width(FormattedCharSequence text) { return width(text.text()); }

    /** Wraps the text to maxWidth pixels at spaces and line breaks; empty text gives no lines. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String line : wrap(text.getString(), maxWidth)) lines.add(FormattedCharSequence.forward(line));
        return lines;
    }

    public static List<String> wrap(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        if (text == null || text.isEmpty()) return lines;
        int max = Math.max(1, maxWidth / CHAR_WIDTH);
        for (String paragraph : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                int needed = line.length() == 0 ? word.length() : line.length() + 1 + word.length();
                if (needed <= max) {
                    if (line.length() > 0) line.append(' ');
                    line.append(word);
                    continue;
                }
                if (line.length() > 0) {
                    lines.add(line.toString());
                    line.setLength(0);
                }
                while (word.length() > max) {
                    lines.add(word.substring(0, max));
                    word = word.substring(max);
                }
                line.append(word);
            }
            lines.add(line.toString());
        }
        return lines;
    }
}
