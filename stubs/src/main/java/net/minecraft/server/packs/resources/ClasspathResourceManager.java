// Stand-in host part: a ResourceManager filled from <root>/<ns>/<path> files on the classpath (directories and jars).
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;

public class ClasspathResourceManager implements ResourceManager {
    private final Map<ResourceLocation, Resource> resources = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));

    /** Scans every classpath folder and jar (through the context class loader) for files under root (e.g. "data"); earlier entries win. */
    public static ClasspathResourceManager fromClasspath(String root) {
        ClasspathResourceManager manager = new ClasspathResourceManager();
        try {
            Enumeration<java.net.URL> urls = Thread.currentThread().getContextClassLoader().getResources(root);
            while (urls.hasMoreElements()) {
                String url = urls.nextElement().toString();
                Path entry = url.startsWith("jar:")
                        ? Path.of(java.net.URI.create(url.substring(4, url.indexOf("!/"))))
                        : Path.of(java.net.URI.create(url)).getParent();
                manager.scan(entry, root);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return manager;
    }

    /**
     * The first resource seen for an id is kept, whereas Minecraft's multi-pack manager lets the
     * later, higher pack win.
     */
    public void add(ResourceLocation id, Resource resource) { resources.putIfAbsent(id, resource); }

    private void scan(Path entry, String root) {
        try {
            if (Files.isDirectory(entry)) {
                Path base = entry.resolve(root);
                if (!Files.isDirectory(base)) return;
                try (Stream<Path> files = Files.walk(base)) {
                    for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                        put(base.relativize(file).toString().replace('\\', '/'), Files.readAllBytes(file), entry.toString());
                    }
                }
            } else if (Files.isRegularFile(entry) && entry.toString().endsWith(".jar")) {
                try (JarFile jar = new JarFile(entry.toFile())) {
                    Enumeration<JarEntry> entries = jar.entries();
                    while (entries.hasMoreElements()) {
                        JarEntry e = entries.nextElement();
                        if (!e.isDirectory() && e.getName().startsWith(root + "/")) {
                            put(e.getName().substring(root.length() + 1), jar.getInputStream(e).readAllBytes(), entry.toString());
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void put(String relative, byte[] content, String pack) {
        int slash = relative.indexOf('/');
        if (slash <= 0) return;
        ResourceLocation id = ResourceLocation.tryParse(relative.substring(0, slash) + ":" + relative.substring(slash + 1));
        if (id != null) add(id, new Resource(pack, content));
    }

    @Override
    public Map<ResourceLocation, Resource> listResources(String directory, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> out = new LinkedHashMap<>();
        resources.forEach((id, r) -> {
            if (id.getPath().startsWith(directory + "/") && filter.test(id)) out.put(id, r);
        });
        return out;
    }

    @Override
    public Optional<Resource> getResource(ResourceLocation id) { return Optional.ofNullable(resources.get(id)); }
}
