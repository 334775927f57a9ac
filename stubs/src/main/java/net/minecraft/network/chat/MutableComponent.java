// Stand-in for Minecraft 1.21.1's MutableComponent: text content, a style and appended siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    enum Kind { LITERAL, TRANSLATABLE, KEYBIND }

    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");
    /** How a keybind component names its key; the client may replace it. */
    public static Function<String, String> keybindNames = name -> Language.getInstance().getOrDefault(name);

    private final Kind kind;
    private final String text;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(Kind kind, String text, Object[] args) {
        this.kind = kind;
        this.text = text;
        this.args = args;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) { return append(Component.literal(text)); }

    public MutableComponent withStyle(ChatFormatting... formats) {
        // Every format is stored as the colour, so only the last one counts; Minecraft applies
        // bold, italic and other non-colour formats to their own style flags.
        for (ChatFormatting format : formats) style = style.withColor(format);
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        style = change.apply(style);
        return this;
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(kind, text, args);
        copy.siblings.addAll(siblings);
        copy.style = style;
        return copy;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(switch (kind) {
            case LITERAL -> text;
            case KEYBIND -> keybindNames.apply(text);
            case TRANSLATABLE -> format(Language.getInstance().getOrDefault(text));
        });
        for (Component sibling : siblings) out.append(sibling.getString());
        return out.toString();
    }

    private String format(String pattern) {
        Matcher m = FORMAT.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String replacement;
            if (m.group(2).equals("%")) replacement = "%";
            else {
                // Any letter after % is filled like %s, and an index with no argument leaves the
                // sequence as written; Minecraft only accepts %s and %%, and rejects any other
                // format as unsupported.
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                replacement = index >= 0 && index < args.length ? argString(args[index]) : m.group();
            }
            m.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(out);
        return out.toString();
    }

    private static String argString(Object arg) {
        return arg instanceof Component c ? c.getString() : String.valueOf(arg);
    }

    @Override
    public String toString() { return getString(); }
}
