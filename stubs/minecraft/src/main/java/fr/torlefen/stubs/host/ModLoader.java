// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: finds the mod on the classpath and constructs it as the game does.
package fr.torlefen.stubs.host;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;

final class ModLoader {
    private static final String DESCRIPTOR = "META-INF/neoforge.mods.toml";
    private static final Pattern MOD_ID = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"");
    private static final byte[] MOD_ANNOTATION = "Lnet/neoforged/fml/common/Mod;".getBytes(StandardCharsets.UTF_8);

    private ModLoader() {
    }

    /** The loaded mod: its id and its entry object. */
    record Loaded(String modId, Object instance) {
    }

    /**
     * Reads neoforge.mods.toml, looks through the classes beside it for the one annotated @Mod with
     * that id, and calls its constructor with the mod bus, the container and the side.
     */
    static Loaded load(ClassLoader loader, IEventBus modBus, Dist dist) throws IOException {
        URL descriptor = loader.getResource(DESCRIPTOR);
        if (descriptor == null) {
            throw new IllegalStateException("No mod on the classpath: " + DESCRIPTOR + " not found");
        }
        String toml;
        try (InputStream in = descriptor.openStream()) {
            toml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher id = MOD_ID.matcher(toml);
        // Only the first modId in the descriptor is read, so only one mod is loaded, whereas
        // NeoForge loads every mod entry the file lists.
        if (!id.find()) {
            throw new IllegalStateException("No modId in " + descriptor);
        }
        String modId = id.group(1);
        // Candidate classes are found by searching their raw bytes for the annotation's type
        // descriptor, and getAnnotation below then checks the id; NeoForge instead reads
        // annotation data from its scan of the mod file.
        for (String name : annotatedClasses(descriptor)) {
            Class<?> type;
            try {
                type = Class.forName(name(name), false, loader);
            } catch (ClassNotFoundException error) {
                throw new IOException(error);
            }
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId)) {
                return new Loaded(modId, construct(type, modBus, new ModContainer(modId, modBus), dist));
            }
        }
        throw new IllegalStateException("No class annotated @Mod(\"" + modId + "\") beside " + descriptor);
    }

    private static String name(String classFile) {
        return classFile.substring(0, classFile.length() - ".class".length()).replace('/', '.');
    }

    /** The class files (paths inside the mod) whose bytes name the @Mod annotation. */
    private static List<String> annotatedClasses(URL descriptor) throws IOException {
        List<String> found = new ArrayList<>();
        if (descriptor.getProtocol().equals("jar")) {
            JarURLConnection connection = (JarURLConnection) descriptor.openConnection();
            connection.setUseCaches(false);
            try (JarFile jar = connection.getJarFile()) {
                for (JarEntry entry : jar.stream().toList()) {
                    if (entry.getName().endsWith(".class") && !entry.getName().endsWith("module-info.class")) {
                        try (InputStream in = jar.getInputStream(entry)) {
                            if (contains(in.readAllBytes())) {
                                found.add(entry.getName());
                            }
                        }
                    }
                }
            }
            return found;
        }
        Path root;
        try {
            root = Path.of(descriptor.toURI()).getParent().getParent();
        } catch (URISyntaxException error) {
            throw new IOException(error);
        }
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(path -> path.toString().endsWith(".class")).toList()) {
                if (contains(Files.readAllBytes(file))) {
                    found.add(root.relativize(file).toString().replace('\\', '/'));
                }
            }
        } catch (UncheckedIOException error) {
            throw error.getCause();
        }
        return found;
    }

    private static boolean contains(byte[] bytes) {
        outer:
        for (int i = 0; i <= bytes.length - MOD_ANNOTATION.length; i++) {
            for (int j = 0; j < MOD_ANNOTATION.length; j++) {
                if (bytes[i + j] != MOD_ANNOTATION[j]) {
                    continue outer;
                }
            }
            return true;
        }
        return false;
    }

    /** Like the game: any public constructor whose parameters are among (IEventBus, ModContainer, Dist). */
    private static Object construct(Class<?> type, IEventBus modBus, ModContainer container, Dist dist) {
        for (Constructor<?> constructor : type.getConstructors()) {
            Class<?>[] parameters = constructor.getParameterTypes();
            Object[] arguments = new Object[parameters.length];
            boolean usable = true;
            for (int i = 0; i < parameters.length; i++) {
                if (parameters[i] == IEventBus.class) {
                    arguments[i] = modBus;
                } else if (parameters[i] == ModContainer.class) {
                    arguments[i] = container;
                } else if (parameters[i] == Dist.class) {
                    arguments[i] = dist;
                } else {
                    usable = false;
                }
            }
            if (usable) {
                try {
                    return constructor.newInstance(arguments);
                } catch (InvocationTargetException error) {
                    throw new IllegalStateException("The mod failed to construct", error.getCause());
                } catch (ReflectiveOperationException error) {
                    throw new IllegalStateException(error);
                }
            }
        }
        throw new IllegalStateException(type + " has no public constructor taking (IEventBus, ModContainer, Dist)");
    }
}
