/*
 * Locates the server's own Adventure Component and Key classes through reflection and exposes
 * helpers that build instances of those server types from MiniMessage text and namespace/value
 * pairs. init takes the dialog base class and uses resolveComponentType's chain of strategies to
 * find Component. tryInit then binds the Key factory and the first text route whose probe yields a
 * real server Component: server MiniMessage, a shaded-MiniMessage-to-JSON bridge, a
 * shaded-MiniMessage-to-legacy bridge, or plain Component.text with tags stripped. The resolved
 * classes, methods and chosen route live in static fields shared by every caller, and the
 * available flag gates parse, empty, key and the type checks until init succeeds; reset clears
 * them so init can run again. resolveBuilderMethod, resolveMethod and resolveParameterType help
 * callers find reflective methods whose parameters are these server types.
 */
package com.drateno.hook.dialog;

import com.drateno.util.PaperClasses;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;

/**
 * Bridges the server's unshaded Adventure types to the plugin's shaded Adventure copy.
 * Dialog builders only accept server-runtime adventure types.
 */
public final class ServerAdventure {

    /** Matches server Adventure text type names inside generic/method signatures. */
    private static final Pattern KYORI_TEXT_TYPE = Pattern.compile(
            "(" + Pattern.quote(PaperClasses.serverKyori("adventure", "text")) + "\\.[A-Za-z0-9_$]+)");

    /**
     * Server-side binary names built by PaperClasses.serverKyori; they are both compared with
     * Class.getName results and passed to Class.forName, so one string serves for matching and for
     * loading.
     */
    private static final String SERVER_COMPONENT = PaperClasses.serverKyori("adventure", "text", "Component");
    private static final String SERVER_KEY = PaperClasses.serverKyori("adventure", "key", "Key");
    private static final String SERVER_AUDIENCE = PaperClasses.serverKyori("adventure", "audience", "Audience");
    private static final String SERVER_MINI_MESSAGE = PaperClasses.serverKyori(
            "adventure", "text", "minimessage", "MiniMessage");
    private static final String SERVER_GSON_SERIALIZER = PaperClasses.serverKyori(
            "adventure", "text", "serializer", "gson", "GsonComponentSerializer");
    private static final String SERVER_LEGACY_SERIALIZER = PaperClasses.serverKyori(
            "adventure", "text", "serializer", "legacy", "LegacyComponentSerializer");

    /**
     * A class whose name starts with this prefix belongs to the plugin's own copy; init rejects a
     * Component found under it, and isKyoriComponentName never accepts such a name.
     */
    private static final String SHADED_KYORI_PREFIX = PaperClasses.shadedKyori();
    /**
     * These shaded names are loaded with the one-argument Class.forName, which uses the loader of
     * this class.
     */
    private static final String SHADED_COMPONENT = PaperClasses.shadedKyori(
            "adventure", "text", "Component");
    private static final String SHADED_MINI_MESSAGE = PaperClasses.shadedKyori(
            "adventure", "text", "minimessage", "MiniMessage");
    private static final String SHADED_GSON_SERIALIZER = PaperClasses.shadedKyori(
            "adventure", "text", "serializer", "gson", "GsonComponentSerializer");
    private static final String SHADED_LEGACY_SERIALIZER = PaperClasses.shadedKyori(
            "adventure", "text", "serializer", "legacy", "LegacyComponentSerializer");

    /**
     * Resolved state written by tryInit and the init helpers and cleared by reset; the public
     * helpers read it, and parse, empty and key use the method fields only after available is
     * true.
     */
    private static Class<?> componentClass;
    private static Class<?> keyClass;
    private static Object miniMessage;
    private static Method deserialize;
    private static Method componentEmpty;
    private static Method componentText;
    /**
     * Holds either Key.key(String, String) with keySingleArg false, or Key.key(String) with
     * keySingleArg true, in which case key() joins namespace and value with a colon.
     */
    private static Method keyFactory;
    private static boolean keySingleArg;
    private static Method keyAsString;
    /**
     * Set only when a bridge route was chosen; parse checks it before the MiniMessage route, which
     * is why every route initialiser clears the fields of the other routes.
     */
    private static SerializerBridge serializerBridge;
    /**
     * Becomes true only inside tryInit after one text route succeeds; init returns at once while
     * it is true, so a second init keeps the first result until reset.
     */
    private static boolean available;
    /**
     * Latest human-readable reason init did not succeed, or null after success or reset.
     */
    private static String failureReason;

    private ServerAdventure() {
    }

    /**
     * Returns every static field to its starting value so the next init resolves everything again
     * from scratch.
     */
    public static void reset() {
        available = false;
        failureReason = null;
        componentClass = null;
        keyClass = null;
        miniMessage = null;
        deserialize = null;
        componentEmpty = null;
        componentText = null;
        keyFactory = null;
        keySingleArg = false;
        keyAsString = null;
        serializerBridge = null;
    }

    /**
     * Resolves the server Component type from the given class, rejects it if it belongs to the
     * shaded copy, then lets tryInit bind the rest; nothing is thrown, and on failure available
     * stays false while failureReason says why.
     */
    public static void init(Class<?> dialogBaseClass) {
        if (available) {
            return;
        }
        if (dialogBaseClass == null) {
            failureReason = "DialogBase class is null";
            return;
        }
        ClassLoader loader = dialogBaseClass.getClassLoader();
        Class<?> component = resolveComponentType(dialogBaseClass);
        if (component == null) {
            failureReason = "Could not resolve Component type from DialogBase"
                    + " (loader=" + loaderLabel(loader) + ", " + describeDialogBase(dialogBaseClass) + ")";
            return;
        }
        // A name under the shaded prefix means the lookup saw the plugin's copy rather than the
        // server's types that the dialog builders accept.
        if (component.getName().startsWith(SHADED_KYORI_PREFIX)) {
            failureReason = "DialogBase references shaded Adventure — wrong classloader";
            return;
        }
        // A null loader means the bootstrap loader defined Component, so the dialog base class's
        // loader is used instead to find Key and the serializers.
        ClassLoader adventureLoader = component.getClassLoader() != null
                ? component.getClassLoader()
                : loader;
        // tryInit returns null on success and an error text otherwise; only the error text needs
        // storing.
        String last = tryInit(adventureLoader, component);
        if (last == null) {
            return;
        }
        failureReason = last;
    }

    /**
     * Loads Key beside Component, binds Component.empty, Component.text(String) and the Key
     * factory, then tries the text routes in the order MiniMessage, JSON bridge, legacy bridge,
     * plain text, stopping at the first that succeeds. Returns null on success or a message
     * prefixed with the loader's simple class name.
     */
    private static String tryInit(ClassLoader loader, Class<?> component) {
        try {
            Class<?> key = loadClassWalking(SERVER_KEY, loader);
            if (key == null) {
                return loaderLabel(loader) + ": Key class not found";
            }
            componentClass = component;
            keyClass = key;
            // A missing empty() or text(String) throws NoSuchMethodException, a
            // ReflectiveOperationException, so the attempt ends in the catch below instead of
            // reaching any route.
            componentEmpty = componentClass.getMethod("empty");
            componentText = componentClass.getMethod("text", String.class);
            resolveKeyFactory(keyClass);
            if (initMiniMessage(loader)) {
                available = true;
                failureReason = null;
                return null;
            }
            if (initGsonBridge(loader)) {
                available = true;
                failureReason = null;
                return null;
            }
            if (initLegacyBridge(loader)) {
                available = true;
                failureReason = null;
                return null;
            }
            if (initPlainTextFallback()) {
                available = true;
                failureReason = null;
                return null;
            }
            return loaderLabel(loader) + ": Component.text fallback unavailable";
        } catch (ReflectiveOperationException ex) {
            // The deepest cause is reported after the outer exception; for example an
            // InvocationTargetException wrapping an IllegalStateException with message m gives
            // "<loader>: InvocationTargetException -> IllegalStateException (m)".
            Throwable cause = rootCause(ex);
            return loaderLabel(loader) + ": "
                    + ex.getClass().getSimpleName()
                    + (cause != ex ? " -> " + cause.getClass().getSimpleName() : "")
                    + (cause.getMessage() != null ? " (" + cause.getMessage() + ")" : "");
        }
    }

    /** Resolves the server Component type from a DialogBase class. */
    static Class<?> resolveComponentFromDialogBase(Class<?> dialogBaseClass) {
        // Same lookup init uses, without touching any of the static state.
        return resolveComponentType(dialogBaseClass);
    }

    /**
     * Tries sources from most to least direct and returns the first hit: this class's loader
     * chain, the loader of Paper's Dialog interface, method signatures on the dialog base and
     * provider, the erased builder parameter, the Audience interface, CraftPlayer's interfaces,
     * each collected loader, and finally Class.forName through this class's loader. Returns null
     * if all of them fail.
     */
    private static Class<?> resolveComponentType(Class<?> dialogBaseClass) {
        if (dialogBaseClass == null) {
            return null;
        }
        // Built up front because the signature, builder, Audience and CraftPlayer strategies and
        // the final loop all search this same ordered loader list.
        ClassLoader[] loaders = collectLoaders(dialogBaseClass);

        ClassLoader pluginLoader = ServerAdventure.class.getClassLoader();
        Class<?> fromPluginTree = loadClassWalking(SERVER_COMPONENT, pluginLoader);
        if (fromPluginTree != null) {
            return fromPluginTree;
        }

        Class<?> dialogClass = PaperClasses.load("io.papermc.paper.dialog.Dialog");
        if (dialogClass != null) {
            Class<?> fromDialogTree = loadClassWalking(SERVER_COMPONENT, dialogClass.getClassLoader());
            if (fromDialogTree != null) {
                return fromDialogTree;
            }
        }

        Class<?> fromSignature = resolveFromMethodSignatures(dialogBaseClass, loaders);
        if (fromSignature != null) {
            return fromSignature;
        }

        Class<?> fromBuilderErased = resolveFromBuilderErased(dialogBaseClass, loaders);
        if (fromBuilderErased != null) {
            return fromBuilderErased;
        }

        Class<?> fromAudience = resolveFromAudience(loaders);
        if (fromAudience != null) {
            return fromAudience;
        }

        Class<?> fromCraftPlayer = resolveFromCraftPlayer(loaders);
        if (fromCraftPlayer != null) {
            return fromCraftPlayer;
        }

        for (ClassLoader loader : loaders) {
            if (loader == null) {
                continue;
            }
            Class<?> explicit = loadClassWalking(SERVER_COMPONENT, loader);
            if (explicit != null) {
                return explicit;
            }
        }
        try {
            return Class.forName(SERVER_COMPONENT);
        } catch (ClassNotFoundException ignored) {
            return null;
        }
    }

    /** Resolves the Component type from the erased parameter of builder(Component). */
    private static Class<?> resolveFromBuilderErased(Class<?> dialogBaseClass,
                                                     ClassLoader[] loaders) {
        for (Method method : allMethods(dialogBaseClass)) {
            if (!"builder".equals(method.getName()) || method.getParameterCount() != 1) {
                continue;
            }
            try {
                // If a TypeNotPresentException is raised here, its type name is still tried
                // through the collected loaders.
                Class<?> param = method.getParameterTypes()[0];
                if (isKyoriComponentName(param.getName())) {
                    return param;
                }
            } catch (TypeNotPresentException ex) {
                Class<?> loaded = loadComponentByName(ex.typeName(), loaders);
                if (loaded != null) {
                    return loaded;
                }
            }
            // When the erased parameter does not match, the generic signature text is parsed for
            // the server Component name as a further try.
            Class<?> loaded = loadComponentByName(readParameterTypeName(method, 0), loaders);
            if (loaded != null) {
                return loaded;
            }
        }
        return null;
    }

    /**
     * Looks for the server player class in each loader without initialising it, and if it directly
     * implements the server Audience interface, loads Component through the loader that defined
     * that interface; only directly declared interfaces are checked.
     */
    private static Class<?> resolveFromCraftPlayer(ClassLoader[] loaders) {
        for (ClassLoader loader : loaders) {
            if (loader == null) {
                continue;
            }
            try {
                Class<?> craftPlayer = Class.forName(
                        "org.bukkit.craftbukkit.entity.CraftPlayer", false, loader);
                for (Class<?> iface : craftPlayer.getInterfaces()) {
                    if (SERVER_AUDIENCE.equals(iface.getName())) {
                        ClassLoader audienceLoader = iface.getClassLoader() != null
                                ? iface.getClassLoader()
                                : loader;
                        Class<?> component = loadClassWalking(SERVER_COMPONENT, audienceLoader);
                        if (component != null) {
                            return component;
                        }
                    }
                }
            } catch (ClassNotFoundException ignored) {
            }
        }
        return null;
    }

    /**
     * Scans the dialog base class's methods, then those of Paper's DialogInstancesProvider loaded
     * and initialised through the dialog base class's loader, for signatures that mention the
     * server Component.
     */
    private static Class<?> resolveFromMethodSignatures(Class<?> dialogBaseClass,
                                                        ClassLoader[] loaders) {
        for (Method method : allMethods(dialogBaseClass)) {
            Class<?> resolved = resolveTypeFromMethod(method, loaders);
            if (resolved != null) {
                return resolved;
            }
        }
        try {
            Class<?> provider = Class.forName(
                    "io.papermc.paper.registry.data.dialog.DialogInstancesProvider",
                    true,
                    dialogBaseClass.getClassLoader());
            for (Method method : allMethods(provider)) {
                Class<?> resolved = resolveTypeFromMethod(method, loaders);
                if (resolved != null) {
                    return resolved;
                }
            }
        } catch (ClassNotFoundException ignored) {
        }
        return null;
    }

    /**
     * Only a few method shapes are read: the return type of a no-argument title, the first
     * parameter of one-argument builder or dialogBaseBuilder, or of create and plainMessage with
     * at least one parameter. Any other method leaves typeName null, which loadComponentByName
     * rejects.
     */
    private static Class<?> resolveTypeFromMethod(Method method, ClassLoader[] loaders) {
        String typeName = null;
        if ("title".equals(method.getName()) && method.getParameterCount() == 0) {
            typeName = readReturnTypeName(method);
        } else if ("builder".equals(method.getName()) && method.getParameterCount() == 1) {
            typeName = readParameterTypeName(method, 0);
        } else if ("dialogBaseBuilder".equals(method.getName()) && method.getParameterCount() == 1) {
            typeName = readParameterTypeName(method, 0);
        } else if ("create".equals(method.getName()) && method.getParameterCount() >= 1) {
            typeName = readParameterTypeName(method, 0);
        } else if ("plainMessage".equals(method.getName()) && method.getParameterCount() >= 1) {
            typeName = readParameterTypeName(method, 0);
        }
        return loadComponentByName(typeName, loaders);
    }

    /**
     * For each loader that can load the server Audience interface, reads the first parameter of
     * its sendMessage and sendRichMessage overloads; if none names Component, loads Component
     * directly through that loader before moving to the next.
     */
    private static Class<?> resolveFromAudience(ClassLoader[] loaders) {
        for (ClassLoader loader : loaders) {
            if (loader == null) {
                continue;
            }
            Class<?> audience = loadClassWalking(SERVER_AUDIENCE, loader);
            if (audience == null) {
                continue;
            }
            for (Method method : audience.getMethods()) {
                if (("sendMessage".equals(method.getName())
                        || "sendRichMessage".equals(method.getName()))
                        && method.getParameterCount() >= 1) {
                    String typeName = readParameterTypeName(method, 0);
                    Class<?> component = loadComponentByName(typeName, loaders);
                    if (component != null) {
                        return component;
                    }
                }
            }
            Class<?> component = loadClassWalking(SERVER_COMPONENT, loader);
            if (component != null) {
                return component;
            }
        }
        return null;
    }

    /**
     * Tries three views of the return type in turn: the generic type, the erased class, then a
     * pattern scan of toGenericString. Each step returns only a name equal to the server Component
     * name, and a TypeNotPresentException is mined for its type name instead of aborting the
     * lookup.
     */
    private static String readReturnTypeName(Method method) {
        try {
            Type generic = method.getGenericReturnType();
            String fromGeneric = typeNameFromReflectiveType(generic);
            if (isKyoriComponentName(fromGeneric)) {
                return fromGeneric;
            }
        } catch (TypeNotPresentException ex) {
            if (isKyoriComponentName(ex.typeName())) {
                return ex.typeName();
            }
        }
        try {
            String erased = method.getReturnType().getName();
            if (isKyoriComponentName(erased)) {
                return erased;
            }
        } catch (TypeNotPresentException ex) {
            if (isKyoriComponentName(ex.typeName())) {
                return ex.typeName();
            }
        }
        // Null when the signature text holds no matching name.
        return parseKyoriTextType(method.toGenericString());
    }

    /**
     * Same three-step lookup as readReturnTypeName, applied to the parameter at index; the generic
     * step checks the bound, and every caller here passes 0 only after checking there is at least
     * one parameter.
     */
    private static String readParameterTypeName(Method method, int index) {
        try {
            Type[] generic = method.getGenericParameterTypes();
            if (index < generic.length) {
                String fromGeneric = typeNameFromReflectiveType(generic[index]);
                if (isKyoriComponentName(fromGeneric)) {
                    return fromGeneric;
                }
            }
        } catch (TypeNotPresentException ex) {
            if (isKyoriComponentName(ex.typeName())) {
                return ex.typeName();
            }
        }
        try {
            String erased = method.getParameterTypes()[index].getName();
            if (isKyoriComponentName(erased)) {
                return erased;
            }
        } catch (TypeNotPresentException ex) {
            if (isKyoriComponentName(ex.typeName())) {
                return ex.typeName();
            }
        }
        return parseKyoriTextType(method.toGenericString());
    }

    /**
     * A plain Class gives its binary name directly; any generic type is turned into its string
     * form and scanned, so a parameterized type whose argument is Component still yields the
     * Component name.
     */
    private static String typeNameFromReflectiveType(Type type) {
        if (type instanceof Class<?>) {
            return ((Class<?>) type).getName();
        }
        return parseKyoriTextType(String.valueOf(type));
    }

    /**
     * Walks every match of a name under the server text prefix and returns the first that is
     * exactly the server Component name; a ComponentLike parameter, for instance, matches the
     * pattern in full and is skipped because it is not equal to that name.
     */
    private static String parseKyoriTextType(String source) {
        if (source == null || source.isEmpty()) {
            return null;
        }
        Matcher matcher = KYORI_TEXT_TYPE.matcher(source);
        while (matcher.find()) {
            String found = matcher.group(1);
            if (isKyoriComponentName(found)) {
                return found;
            }
        }
        return null;
    }

    /**
     * True only for the exact server Component name; null and every other name, shaded ones
     * included, give false.
     */
    private static boolean isKyoriComponentName(String name) {
        return name != null && name.equals(SERVER_COMPONENT) && !name.startsWith(SHADED_KYORI_PREFIX);
    }

    /**
     * Accepts only the server Component name, then tries each collected loader chain in order and
     * finally this class's own loader; null when nothing loads it.
     */
    private static Class<?> loadComponentByName(String typeName, ClassLoader[] loaders) {
        if (!isKyoriComponentName(typeName)) {
            return null;
        }
        for (ClassLoader loader : loaders) {
            if (loader == null) {
                continue;
            }
            Class<?> loaded = loadClassWalking(typeName, loader);
            if (loaded != null) {
                return loaded;
            }
        }
        try {
            return Class.forName(typeName);
        } catch (ClassNotFoundException ignored) {
            return null;
        }
    }

    /**
     * Diagnostic text for the failure message: the number of distinct methods plus, for the first
     * title method found, its erased return type and the Component name read from its signature,
     * which is null when none matches.
     */
    private static String describeDialogBase(Class<?> dialogBaseClass) {
        StringBuilder builder = new StringBuilder();
        builder.append("methods=").append(allMethods(dialogBaseClass).length);
        for (Method method : allMethods(dialogBaseClass)) {
            if ("title".equals(method.getName())) {
                builder.append(", titleErased=").append(safeTypeName(method.getReturnType()));
                builder.append(", titleGeneric=").append(readReturnTypeName(method));
                break;
            }
        }
        return builder.toString();
    }

    private static String safeTypeName(Class<?> type) {
        return type == null ? "null" : type.getName();
    }

    /**
     * Gathers loader chains in priority order: this class's loader and its parents, the anchor
     * class's chain, the chain of PaperClasses.anchorLoader, the chain of the running Bukkit
     * server implementation class, then the thread context, platform and system loaders. The
     * LinkedHashSet drops repeats while keeping each loader at its earliest position, so a shared
     * parent appears once.
     */
    private static ClassLoader[] collectLoaders(Class<?> anchor) {
        LinkedHashSet<ClassLoader> loaders = new LinkedHashSet<>();
        ClassLoader pluginLoader = ServerAdventure.class.getClassLoader();
        if (pluginLoader != null) {
            ClassLoader loader = pluginLoader;
            while (loader != null) {
                loaders.add(loader);
                loader = loader.getParent();
            }
        }
        if (anchor != null && anchor.getClassLoader() != null) {
            ClassLoader loader = anchor.getClassLoader();
            while (loader != null) {
                loaders.add(loader);
                loader = loader.getParent();
            }
        }
        ClassLoader paperAnchor = PaperClasses.anchorLoader();
        if (paperAnchor != null) {
            ClassLoader loader = paperAnchor;
            while (loader != null) {
                loaders.add(loader);
                loader = loader.getParent();
            }
        }
        ClassLoader server = Bukkit.getServer().getClass().getClassLoader();
        if (server != null) {
            ClassLoader loader = server;
            while (loader != null) {
                loaders.add(loader);
                loader = loader.getParent();
            }
        }
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        if (context != null) {
            loaders.add(context);
        }
        try {
            loaders.add(ClassLoader.getPlatformClassLoader());
        } catch (Throwable ignored) {
        }
        loaders.add(ClassLoader.getSystemClassLoader());
        return loaders.toArray(new ClassLoader[0]);
    }

    /**
     * Tries Class.forName with initialisation at start and then at each parent in turn, returning
     * the first success, so a loader that does not delegate upward on its own is still covered.
     * Returns null when start is null or no loader in the chain has the class.
     */
    private static Class<?> loadClassWalking(String name, ClassLoader start) {
        ClassLoader loader = start;
        while (loader != null) {
            try {
                return Class.forName(name, true, loader);
            } catch (ClassNotFoundException ignored) {
                loader = loader.getParent();
            }
        }
        return null;
    }

    /**
     * The precise match needs componentClass from init and compares the single parameter by class
     * name, so a Component defined by another loader with the same name still matches. Without a
     * resolved Component, or when no parameter matches, the first one-argument builder found is
     * returned; NoSuchMethodException is thrown only when there is none.
     */
    static Method resolveBuilderMethod(Class<?> dialogBaseClass) throws NoSuchMethodException {
        if (dialogBaseClass == null) {
            throw new NoSuchMethodException("DialogBase.builder(Component)");
        }
        Class<?> component = componentClass();
        if (component != null) {
            for (Method method : allMethods(dialogBaseClass)) {
                if (!"builder".equals(method.getName()) || method.getParameterCount() != 1) {
                    continue;
                }
                if (component.getName().equals(method.getParameterTypes()[0].getName())) {
                    return method;
                }
            }
            try {
                return dialogBaseClass.getMethod("builder", component);
            } catch (NoSuchMethodException ignored) {
            }
        }
        for (Method method : allMethods(dialogBaseClass)) {
            if ("builder".equals(method.getName()) && method.getParameterCount() == 1) {
                return method;
            }
        }
        throw new NoSuchMethodException("DialogBase.builder(Component)");
    }

    /**
     * Returns the first method with this name, searching declared then public methods, whose
     * parameter at componentIndex has the same class name as component; other parameters are
     * ignored, so index 0 matches both title(c) and title(c, boolean). Throws
     * NoSuchMethodException when type or component is null or nothing fits.
     */
    public static Method resolveMethod(Class<?> type, String name, Class<?> component, int componentIndex)
            throws NoSuchMethodException {
        if (type == null || component == null) {
            throw new NoSuchMethodException(name);
        }
        String componentName = component.getName();
        for (Method method : allMethods(type)) {
            if (!name.equals(method.getName()) || componentIndex >= method.getParameterCount()) {
                continue;
            }
            if (componentName.equals(method.getParameterTypes()[componentIndex].getName())) {
                return method;
            }
        }
        throw new NoSuchMethodException(type.getName() + "." + name + "(" + componentName + ")");
    }

    /**
     * Merges declared methods, non-public ones included, with public ones, inherited ones
     * included, declared first; Method.equals removes a method that appears in both lists.
     */
    private static Method[] allMethods(Class<?> type) {
        LinkedHashSet<Method> methods = new LinkedHashSet<>();
        Collections.addAll(methods, type.getDeclaredMethods());
        Collections.addAll(methods, type.getMethods());
        return methods.toArray(new Method[0]);
    }

    /**
     * Prefers the two-argument key factory over the single string form, and asString over
     * asMinimalString; when neither of a pair exists the second NoSuchMethodException reaches
     * tryInit's catch and fails that attempt.
     */
    private static void resolveKeyFactory(Class<?> key) throws ReflectiveOperationException {
        try {
            keyFactory = key.getMethod("key", String.class, String.class);
            keySingleArg = false;
        } catch (NoSuchMethodException ex) {
            keyFactory = key.getMethod("key", String.class);
            keySingleArg = true;
        }
        try {
            keyAsString = key.getMethod("asString");
        } catch (NoSuchMethodException ex) {
            keyAsString = key.getMethod("asMinimalString");
        }
    }

    /**
     * Relies on tryInit having set componentClass. Gets the server MiniMessage instance via
     * miniMessage() or get(), picks a deserialize method taking a String first, and probes it with
     * a small tagged string; the route is kept only if the probe returns an instance of the server
     * Component class.
     */
    private static boolean initMiniMessage(ClassLoader loader) {
        try {
            Class<?> miniMessageClass = loadClassWalking(SERVER_MINI_MESSAGE, loader);
            if (miniMessageClass == null) {
                return false;
            }
            Object instance = invokeStaticNoArg(miniMessageClass, "miniMessage");
            if (instance == null) {
                instance = invokeStaticNoArg(miniMessageClass, "get");
            }
            if (instance == null) {
                return false;
            }
            Method deserializeMethod = findStringInputMethod(miniMessageClass, "deserialize");
            Object parsed = invokeStringInput(instance, deserializeMethod, "<white>x");
            if (!componentClass.isInstance(parsed)) {
                return false;
            }
            miniMessage = instance;
            deserialize = deserializeMethod;
            serializerBridge = null;
            return true;
        } catch (ReflectiveOperationException ex) {
            return false;
        }
    }

    /**
     * Builds a three-step conversion: the shaded MiniMessage parses the text, the shaded JSON
     * serializer writes that shaded Component as a string, and the server JSON serializer reads
     * the string into a server Component. The shaded classes load through this class's loader and
     * the server serializer through the Adventure loader, and the whole chain is probed once
     * before being stored.
     */
    private static boolean initGsonBridge(ClassLoader loader) {
        try {
            Class<?> shadedMiniMessageClass = Class.forName(SHADED_MINI_MESSAGE);
            Object shadedMiniMessage = invokeStaticNoArg(shadedMiniMessageClass, "miniMessage");
            if (shadedMiniMessage == null) {
                shadedMiniMessage = invokeStaticNoArg(shadedMiniMessageClass, "get");
            }
            if (shadedMiniMessage == null) {
                return false;
            }
            Method shadedDeserialize = findStringInputMethod(shadedMiniMessageClass, "deserialize");

            Class<?> shadedComponentClass = Class.forName(SHADED_COMPONENT);
            Class<?> shadedGsonClass = Class.forName(SHADED_GSON_SERIALIZER);
            Object shadedGson = invokeStaticNoArg(shadedGsonClass, "gson");
            if (shadedGson == null) {
                return false;
            }
            Method shadedSerialize = shadedGsonClass.getMethod("serialize", shadedComponentClass);

            Class<?> serverGsonClass = loadClassWalking(SERVER_GSON_SERIALIZER, loader);
            if (serverGsonClass == null) {
                return false;
            }
            Object serverGson = invokeStaticNoArg(serverGsonClass, "gson");
            if (serverGson == null) {
                return false;
            }
            Method serverDeserialize = serverGsonClass.getMethod("deserialize", String.class);

            Object parsed = serverDeserialize.invoke(serverGson,
                    shadedSerialize.invoke(shadedGson, invokeStringInput(shadedMiniMessage, shadedDeserialize, "<white>x")));
            if (!componentClass.isInstance(parsed)) {
                return false;
            }

            // Storing the bridge and clearing miniMessage and deserialize makes parse take the
            // bridge branch.
            serializerBridge = new SerializerBridge(
                    shadedDeserialize, shadedMiniMessage,
                    shadedSerialize, shadedGson,
                    serverDeserialize, serverGson);
            miniMessage = null;
            deserialize = null;
            return true;
        } catch (ReflectiveOperationException ex) {
            return false;
        }
    }

    /**
     * Same three-step chain as the JSON bridge but with the section-sign legacy serializers on
     * both sides, so only what the legacy format can express survives the round trip.
     */
    private static boolean initLegacyBridge(ClassLoader loader) {
        try {
            Class<?> shadedMiniMessageClass = Class.forName(SHADED_MINI_MESSAGE);
            Object shadedMiniMessage = invokeStaticNoArg(shadedMiniMessageClass, "miniMessage");
            if (shadedMiniMessage == null) {
                shadedMiniMessage = invokeStaticNoArg(shadedMiniMessageClass, "get");
            }
            if (shadedMiniMessage == null) {
                return false;
            }
            Method shadedDeserialize = findStringInputMethod(shadedMiniMessageClass, "deserialize");

            Class<?> shadedComponentClass = Class.forName(SHADED_COMPONENT);
            Class<?> shadedLegacyClass = Class.forName(SHADED_LEGACY_SERIALIZER);
            Object shadedLegacy = invokeStaticNoArg(shadedLegacyClass, "legacySection");
            if (shadedLegacy == null) {
                return false;
            }
            Method shadedSerialize = shadedLegacyClass.getMethod("serialize", shadedComponentClass);

            Class<?> serverLegacyClass = loadClassWalking(SERVER_LEGACY_SERIALIZER, loader);
            if (serverLegacyClass == null) {
                return false;
            }
            Object serverLegacy = invokeStaticNoArg(serverLegacyClass, "legacySection");
            if (serverLegacy == null) {
                return false;
            }
            Method serverDeserialize = serverLegacyClass.getMethod("deserialize", String.class);

            Object parsed = serverDeserialize.invoke(serverLegacy,
                    shadedSerialize.invoke(shadedLegacy, invokeStringInput(shadedMiniMessage, shadedDeserialize, "<white>x")));
            if (!componentClass.isInstance(parsed)) {
                return false;
            }

            serializerBridge = new SerializerBridge(
                    shadedDeserialize, shadedMiniMessage,
                    shadedSerialize, shadedLegacy,
                    serverDeserialize, serverLegacy);
            miniMessage = null;
            deserialize = null;
            return true;
        } catch (ReflectiveOperationException ex) {
            return false;
        }
    }

    /**
     * Last route: keeps only Component.text(String), probed with a one-character string; parse
     * then strips tags before calling it, so all styling is dropped.
     */
    private static boolean initPlainTextFallback() {
        if (componentText == null) {
            return false;
        }
        try {
            Object parsed = componentText.invoke(null, "x");
            if (!componentClass.isInstance(parsed)) {
                return false;
            }
            miniMessage = null;
            deserialize = null;
            serializerBridge = null;
            return true;
        } catch (ReflectiveOperationException ex) {
            return false;
        }
    }

    /**
     * Null covers a missing method, a call that throws and a call that returns null alike, so
     * callers treat all three as absent.
     */
    private static Object invokeStaticNoArg(Class<?> type, String methodName) {
        try {
            return type.getMethod(methodName).invoke(null);
        } catch (ReflectiveOperationException ex) {
            return null;
        }
    }

    /**
     * Follows getCause until it is null and returns that last throwable, or the argument itself
     * when it has no cause.
     */
    private static Throwable rootCause(Throwable throwable) {
        Throwable current = throwable;
        while (current.getCause() != null) {
            current = current.getCause();
        }
        return current;
    }

    /**
     * Among public methods with this name whose first parameter is String, returns one with
     * exactly one parameter when present, otherwise the first varargs overload seen; getMethods
     * has no fixed order, so which varargs overload wins among several is not fixed.
     */
    private static Method findStringInputMethod(Class<?> type, String methodName)
            throws NoSuchMethodException {
        Method fallback = null;
        for (Method method : type.getMethods()) {
            if (!methodName.equals(method.getName()) || method.getParameterCount() < 1) {
                continue;
            }
            if (method.getParameterTypes()[0] != String.class) {
                continue;
            }
            if (method.getParameterCount() == 1) {
                return method;
            }
            if (method.isVarArgs() && fallback == null) {
                fallback = method;
            }
        }
        if (fallback != null) {
            return fallback;
        }
        throw new NoSuchMethodException(type.getName() + "." + methodName + "(String)");
    }

    /**
     * Passes input as the first argument; each further parameter gets a zero-length array of its
     * element type when it is an array and null otherwise, so a varargs overload receives an empty
     * trailing array.
     */
    private static Object invokeStringInput(Object target, Method method, String input)
            throws ReflectiveOperationException {
        if (method.getParameterCount() == 1) {
            return method.invoke(target, input);
        }
        Object[] args = new Object[method.getParameterCount()];
        args[0] = input;
        Class<?>[] parameterTypes = method.getParameterTypes();
        for (int i = 1; i < parameterTypes.length; i++) {
            if (parameterTypes[i].isArray()) {
                args[i] = Array.newInstance(parameterTypes[i].getComponentType(), 0);
            } else {
                args[i] = null;
            }
        }
        return method.invoke(target, args);
    }

    /**
     * Simple class name of the loader used as the prefix of failure messages, or null-loader for
     * the bootstrap case.
     */
    private static String loaderLabel(ClassLoader loader) {
        return loader != null ? loader.getClass().getSimpleName() : "null-loader";
    }

    public static boolean isAvailable() {
        return available;
    }

    public static String getFailureReason() {
        return failureReason;
    }

    public static Class<?> componentClass() {
        return componentClass;
    }

    public static Class<?> keyClass() {
        return keyClass;
    }

    /**
     * False before init succeeds, which also keeps a null componentClass from being used.
     */
    public static boolean isComponent(Object value) {
        return available && value != null && componentClass.isInstance(value);
    }

    public static boolean isKey(Object value) {
        return available && value != null && keyClass.isInstance(value);
    }

    /**
     * Null or empty input becomes a single space, so parse("") deserializes " ". The route follows
     * whichever fields init left set: bridge first, then server MiniMessage, then plain text with
     * tags removed. A result that is not a server Component, or any reflective failure, gives
     * empty() instead.
     */
    public static Object parse(String miniMessageInput) {
        if (!available) {
            return null;
        }
        try {
            String input = miniMessageInput != null && !miniMessageInput.isEmpty()
                    ? miniMessageInput
                    : " ";
            Object parsed;
            if (serializerBridge != null) {
                Object shaded = invokeStringInput(serializerBridge.shadedMiniMessage, serializerBridge.shadedDeserialize, input);
                String serialized = (String) serializerBridge.shadedSerialize.invoke(serializerBridge.shadedSerializer, shaded);
                parsed = serializerBridge.serverDeserialize.invoke(serializerBridge.serverSerializer, serialized);
            } else if (deserialize != null) {
                parsed = invokeStringInput(miniMessage, deserialize, input);
            } else {
                parsed = componentText.invoke(null, stripMiniMessage(input));
            }
            return componentClass.isInstance(parsed) ? parsed : empty();
        } catch (ReflectiveOperationException ex) {
            return empty();
        }
    }

    /**
     * Removes every angle-bracket run with at least one character inside, so "<red>Hi</red>"
     * becomes "Hi"; a lone "<" or "<>" is left untouched.
     */
    private static String stripMiniMessage(String input) {
        if (input == null || input.isEmpty()) {
            return "";
        }
        return input.replaceAll("<[^>]+>", "");
    }

    /**
     * Calls the bound Component.empty; null before init succeeds or when the call fails.
     */
    public static Object empty() {
        if (!available) {
            return null;
        }
        try {
            return componentEmpty.invoke(null);
        } catch (ReflectiveOperationException ex) {
            return null;
        }
    }

    /**
     * With the single-argument factory, key("ns", "id") passes "ns:id"; otherwise namespace and
     * value go separately. Null before init or when the factory call throws.
     */
    public static Object key(String namespace, String value) {
        if (!available) {
            return null;
        }
        try {
            if (keySingleArg) {
                return keyFactory.invoke(null, namespace + ":" + value);
            }
            return keyFactory.invoke(null, namespace, value);
        } catch (ReflectiveOperationException ex) {
            return null;
        }
    }

    /**
     * Values that are not server keys fall back to String.valueOf, and null stays null; a real key
     * goes through asString or asMinimalString, and a failing call also falls back to
     * String.valueOf.
     */
    public static String keyAsString(Object key) {
        if (!isKey(key)) {
            return key != null ? String.valueOf(key) : null;
        }
        try {
            Object result = keyAsString.invoke(key);
            return result != null ? String.valueOf(result) : null;
        } catch (ReflectiveOperationException ex) {
            return String.valueOf(key);
        }
    }

    /**
     * Maps an argument to the parameter type a reflective lookup should use: server Component and
     * Key instances to the resolved classes, Boolean, Integer and Float to their primitive types,
     * and an enum constant to its enum type, which getDeclaringClass gives even for a constant
     * with its own body. Anything else keeps its runtime class, and null becomes Object.
     */
    public static Class<?> resolveParameterType(Object arg) {
        if (arg == null) {
            return Object.class;
        }
        if (isComponent(arg)) {
            return componentClass;
        }
        if (isKey(arg)) {
            return keyClass;
        }
        if (arg instanceof Boolean) {
            return boolean.class;
        }
        if (arg instanceof Integer) {
            return int.class;
        }
        if (arg instanceof Float) {
            return float.class;
        }
        if (arg instanceof Enum) {
            return ((Enum<?>) arg).getDeclaringClass();
        }
        return arg.getClass();
    }

    /**
     * Bundle of what parse needs for a bridge round trip: the shaded MiniMessage and its
     * deserialize method, the shaded serializer and its serialize method, and the server
     * serializer and its deserialize method.
     */
    private static final class SerializerBridge {
        private final Method shadedDeserialize;
        private final Object shadedMiniMessage;
        private final Method shadedSerialize;
        private final Object shadedSerializer;
        private final Method serverDeserialize;
        private final Object serverSerializer;

        private SerializerBridge(Method shadedDeserialize, Object shadedMiniMessage,
                                 Method shadedSerialize, Object shadedSerializer,
                                 Method serverDeserialize, Object serverSerializer) {
            this.shadedDeserialize = shadedDeserialize;
            this.shadedMiniMessage = shadedMiniMessage;
            this.shadedSerialize = shadedSerialize;
            this.shadedSerializer = shadedSerializer;
            this.serverDeserialize = serverDeserialize;
            this.serverSerializer = serverSerializer;
        }
    }
}
