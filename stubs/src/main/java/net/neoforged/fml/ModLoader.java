// Stand-in for NeoForge (no registry serves it): FML's mod loading. Finds the @Mod classes next to the mod's
// META-INF/neoforge.mods.toml, constructs those for this side with (mod bus, container), then posts the
// mod-bus registration events.
package net.neoforged.fml;

import java.net.URI;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public final class ModLoader {
    private static final String MOD_DESC = "Lnet/neoforged/fml/common/Mod;";

    private ModLoader() {
    }

    public static void load(Dist dist) throws Exception {
        List<Class<?>> common = new ArrayList<>();
        List<Class<?>> sided = new ArrayList<>();
        for (String name : modClassNames()) {
            Class<?> cls = Class.forName(name);
            Dist[] dists = cls.getAnnotation(Mod.class).dist();
            if (!Arrays.asList(dists).contains(dist)) continue;
            (dists.length > 1 ? common : sided).add(cls);
        }
        common.addAll(sided);
        ModList mods = ModList.get();
        for (Class<?> cls : common) {
            String id = cls.getAnnotation(Mod.class).value();
            ModContainer container = mods.mods.computeIfAbsent(id, k -> new ModContainer(BusBuilder.builder().build()));
            // Needs exactly a public (IEventBus, ModContainer) constructor, unlike FML, which also
            // accepts other orders and subsets of these parameters.
            cls.getConstructor(IEventBus.class, ModContainer.class).newInstance(container.getEventBus(), container);
        }
        for (ModContainer container : mods.mods.values()) {
            container.getEventBus().post(new RegisterPayloadHandlersEvent());
            if (dist == Dist.CLIENT) {
                container.getEventBus().post(new RegisterClientPayloadHandlersEvent());
                container.getEventBus().post(new RegisterKeyMappingsEvent(Minecraft.getInstance().options));
            }
        }
        if (dist == Dist.CLIENT) mods.mods.keySet().forEach(Minecraft.getInstance()::addResourcePack); // added by CLIENT: FML loads mod assets
    }

    /** Names of the classes carrying @Mod in the jar or directory that holds META-INF/neoforge.mods.toml. */
    private static List<String> modClassNames() throws Exception {
        // Only the first neoforge.mods.toml on the class path is scanned, so only one jar or
        // directory is searched.
        URI uri = ClassLoader.getSystemResource("META-INF/neoforge.mods.toml").toURI();
        Path root = "jar".equals(uri.getScheme())
                ? FileSystems.newFileSystem(uri, Map.of()).getPath("/")
                : Path.of(uri).getParent().getParent();
        List<String> names = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                new ClassReader(Files.readAllBytes(file)).accept(new ClassVisitor(Opcodes.ASM9) {
                    @Override
                    public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                        if (MOD_DESC.equals(desc)) names.add(root.relativize(file).toString()
                                .replace(root.getFileSystem().getSeparator(), ".").replaceAll("\\.class$", ""));
                        return null;
                    }
                }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
            }
        }
        return names;
    }
}
