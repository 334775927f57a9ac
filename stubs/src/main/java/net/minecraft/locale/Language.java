// Stand-in for Minecraft 1.21.1's Language: en_us strings from every assets/*/lang/en_us.json on the classpath.
package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public class Language {
    private static Language instance;
    private final Map<String, String> strings = new HashMap<>();

    public static synchronized Language getInstance() {
        if (instance == null) instance = new Language();
        return instance;
    }

    public String getOrDefault(String key) { return strings.getOrDefault(key, key); }

    private Language() {
        try {
            Enumeration<URL> roots = Thread.currentThread().getContextClassLoader().getResources("assets");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if (root.getProtocol().equals("file")) {
                    try (Stream<Path> dirs = Files.list(Paths.get(root.toURI()))) {
                        for (Path dir : dirs.toList()) {
                            Path lang = dir.resolve("lang/en_us.json");
                            if (Files.isRegularFile(lang)) try (InputStream in = Files.newInputStream(lang)) { read(in); }
                        }
                    }
                } else if (root.getProtocol().equals("jar")) {
                    JarURLConnection connection = (JarURLConnection) root.openConnection();
                    connection.setUseCaches(false);
                    try (JarFile jar = connection.getJarFile()) {
                        for (JarEntry entry : jar.stream().toList())
                            if (entry.getName().matches("assets/[^/]+/lang/en_us\\.json"))
                                try (InputStream in = jar.getInputStream(entry)) { read(in); }
                    }
                }
            }
        } catch (Exception e) {
            // Any file that can't be read or parsed aborts loading with IllegalStateException,
            // whereas Minecraft's own loader logs a language file it can't read and goes on.
            throw new IllegalStateException("Could not load language files", e);
        }
    }

    private void read(InputStream in) {
        JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        json.entrySet().forEach(e -> strings.put(e.getKey(), e.getValue().getAsString()));
    }
}
