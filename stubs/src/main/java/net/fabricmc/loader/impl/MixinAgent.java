// Stand-in for Fabric Loader (no registry serves it): a Java agent that applies the mods' Mixins with the
// real sponge-mixin library. This one class is the Mixin service, its bootstrap, the global property
// service and the class/bytecode provider; premain wires them and installs a ClassFileTransformer.
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.security.ProtectionDomain;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterConsole;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.IMixinServiceBootstrap;
import org.spongepowered.asm.service.IPropertyKey;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;
import org.spongepowered.asm.util.IConsumer;

@SuppressWarnings("deprecation")
public class MixinAgent extends MixinServiceAbstract implements IMixinServiceBootstrap, IGlobalPropertyService,
        IClassProvider, IClassBytecodeProvider {
    /**
     * Fabric Loader loads the game and mods through its own Knot class loader; here every class
     * lookup and resource read goes to the system class loader.
     */
    private static final ClassLoader LOADER = ClassLoader.getSystemClassLoader();
    private static final Map<String, Object> PROPERTIES = new HashMap<>();
    private static IMixinTransformerFactory factory;
    private static IConsumer<MixinEnvironment.Phase> phases;

    public static void premain(String args, Instrumentation inst) throws ReflectiveOperationException {
        System.setProperty("mixin.service", MixinAgent.class.getName());
        System.setProperty("mixin.bootstrapService", MixinAgent.class.getName());
        MixinBootstrap.init();
        for (String config : ModLoader.metadata().mixins()) Mixins.addConfiguration(config);
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        phases.accept(MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = factory.createTransformer();
        // Classes Mixin generates (a mixin's inner classes) exist on no classpath: they are defined straight into
        // the loader, which needs ClassLoader.defineClass opened to this agent.
        inst.redefineModule(Object.class.getModule(), Set.of(), Map.of(),
                Map.of("java.lang", Set.of(MixinAgent.class.getModule())), Set.of(), Map.of());
        // Knot defines generated classes itself as their class loader; here the JDK's protected
        // ClassLoader.defineClass is called by reflection on whichever loader asked for the class
        // being transformed.
        Method define = ClassLoader.class.getDeclaredMethod("defineClass", String.class, byte[].class, int.class,
                int.class, ProtectionDomain.class);
        define.setAccessible(true);
        Set<String> generated = new HashSet<>();
        inst.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain,
                    byte[] bytes) {
                if (name == null || name.startsWith("java/") || name.startsWith("javax/") || name.startsWith("jdk/")
                        || name.startsWith("sun/") || name.startsWith("com/sun/")
                        || name.startsWith("org/spongepowered/") || name.startsWith("org/objectweb/asm/")) {
                    return null;
                }
                try {
                    String dotted = name.replace('/', '.');
                    byte[] out = transformer.transformClassBytes(dotted, dotted, bytes);
                    if (out == bytes) return null;
                    // Define the generated classes the transformed class refers to.
                    ClassReader reader = new ClassReader(out);
                    char[] buf = new char[reader.getMaxStringLength()];
                    for (int i = 1; i < reader.getItemCount(); i++) {
                        int at = reader.getItem(i);
                        if (at == 0 || reader.readByte(at - 1) != 7) continue; // CONSTANT_Class
                        String ref = reader.readUTF8(at, buf);
                        if (!ref.contains("$") || loader.getResource(ref + ".class") != null || !generated.add(ref)) continue;
                        byte[] gen = transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), ref.replace('/', '.'));
                        if (gen != null) define.invoke(loader, ref.replace('/', '.'), gen, 0, gen.length, domain);
                    }
                    return out;
                } catch (Throwable t) {
                    // A failed mixin must fail the load, not pass silently: invalid bytes give a ClassFormatError.
                    System.err.println("[mixin] transforming " + name + " failed");
                    t.printStackTrace();
                    return new byte[] {0};
                }
            }
        });
    }

    // IMixinServiceBootstrap
    @Override public String getName() { return "FabricStandIn"; }
    @Override public String getServiceClassName() { return MixinAgent.class.getName(); }
    @Override public void bootstrap() {}

    // IMixinService
    @Override public boolean isValid() { return true; }

    @Override
    public void offer(IMixinInternal internal) {
        if (internal instanceof IMixinTransformerFactory f) factory = f;
        super.offer(internal);
    }

    @Override
    public void wire(MixinEnvironment.Phase phase, IConsumer<MixinEnvironment.Phase> consumer) {
        super.wire(phase, consumer);
        phases = consumer;
    }

    @Override
    protected ILogger createLogger(String name) {
        // Warnings and errors go to stderr; the rest is dropped so stdout stays the host's.
        return new LoggerAdapterConsole(name) {
            @Override
            public void log(Level level, String message, Object... params) {
                if (level.compareTo(Level.WARN) <= 0) super.log(level, message, params);
            }

            @Override
            public void log(Level level, String message, Throwable t) {
                if (level.compareTo(Level.WARN) <= 0) super.log(level, message, t);
            }
        };
    }

    @Override public IClassProvider getClassProvider() { return this; }
    @Override public IClassBytecodeProvider getBytecodeProvider() { return this; }
    @Override public ITransformerProvider getTransformerProvider() { return null; }
    @Override public IClassTracker getClassTracker() { return null; }
    @Override public IMixinAuditTrail getAuditTrail() { return null; }
    @Override public Collection<String> getPlatformAgents() { return List.of(); }
    @Override public IContainerHandle getPrimaryContainer() { return new ContainerHandleVirtual(getName()); }
    @Override public InputStream getResourceAsStream(String name) { return LOADER.getResourceAsStream(name); }

    // IClassProvider
    @Override public URL[] getClassPath() { return new URL[0]; }
    @Override public Class<?> findClass(String name) throws ClassNotFoundException { return findClass(name, true); }

    @Override
    public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, LOADER);
    }

    @Override
    public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, LOADER);
    }

    // IClassBytecodeProvider: class bytes straight from the classpath
    @Override
    public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException {
        return getClassNode(name, true, 0);
    }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
        return getClassNode(name, runTransformers, 0);
    }

    /**
     * runTransformers is ignored: the bytes are always read raw from the system class loader,
     * while Fabric Loader's own service can give Mixin the bytes after its other transformers when
     * it is true.
     */
    @Override
    public ClassNode getClassNode(String name, boolean runTransformers, int flags)
            throws ClassNotFoundException, IOException {
        try (InputStream in = LOADER.getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (in == null) throw new ClassNotFoundException(name);
            ClassNode node = new ClassNode();
            new ClassReader(in).accept(node, flags);
            return node;
        }
    }

    // IGlobalPropertyService: a plain map
    private record Key(String name) implements IPropertyKey {}

    @Override public IPropertyKey resolveKey(String name) { return new Key(name); }
    @Override public void setProperty(IPropertyKey key, Object value) { PROPERTIES.put(((Key) key).name(), value); }
    @Override public <T> T getProperty(IPropertyKey key) { return getProperty(key, null); }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getProperty(IPropertyKey key, T defaultValue) {
        return (T) PROPERTIES.getOrDefault(((Key) key).name(), defaultValue);
    }

    @Override
    public String getPropertyString(IPropertyKey key, String defaultValue) {
        Object value = PROPERTIES.get(((Key) key).name());
        return value != null ? value.toString() : defaultValue;
    }
}
