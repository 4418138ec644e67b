/*
 * Grants and revokes player flight for the builder claim flight powerup. A dynamic proxy is
 * registered as a Fabric end-of-server-tick listener, and each tick every online player is
 * checked. Flight is allowed while the powerup is active and the player stands in an FTB Chunks
 * claimed chunk whose team data lists them as a member. When that stops holding, flight is removed
 * only if a grant is recorded, either in GRANTED_PLAYERS or as a command tag on the player. All
 * game, Fabric and FTB access is reflective, trying each listed alternative name in order; a
 * missing piece makes a check false or a call do nothing.
 */
package com.eldalio.jobsplus.compat;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class BuilderClaimFlightBridge {
    private static final String BUILDER_JOB = "jobsplus:builder";
    private static final String CLAIM_FLIGHT = "jobsplus:builder/claim_flight";
    private static final String GRANT_TAG = "pokeisles_builder_claim_flight";
    /**
     * UUIDs this bridge has granted flight to, held in a concurrent key set; an entry is removed
     * on revoke or when the player is in creative or spectator.
     */
    private static final Set<UUID> GRANTED_PLAYERS = ConcurrentHashMap.newKeySet();

    /**
     * Set before the registration attempt, so a failed registration is not retried by a later init
     * call.
     */
    private static boolean registered = false;
    /**
     * Limits the FTB Chunks failure message to one print for the life of the class.
     */
    private static boolean ftbUnavailableLogged = false;

    private BuilderClaimFlightBridge() {
    }

    /**
     * Synchronized together with the registered check, so concurrent or repeated calls register at
     * most one listener.
     */
    public static synchronized void init() {
        if (registered) {
            return;
        }
        registered = true;

        try {
            Class<?> events = Class.forName("net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents");
            Class<?> eventType = Class.forName("net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents$EndTick");
            Object endTick = events.getField("END_SERVER_TICK").get(null);
            // Object methods are answered separately, so hashing, comparing or printing the
            // listener never reaches onServerTick.
            Object listener = Proxy.newProxyInstance(
                    eventType.getClassLoader(),
                    new Class<?>[]{eventType},
                    (proxy, method, args) -> {
                        if (method.getDeclaringClass() == Object.class) {
                            return handleObjectMethod(proxy, method, args);
                        }
                        // The single tick argument is the server object.
                        if (args != null && args.length == 1) {
                            onServerTick(args[0]);
                        }
                        return null;
                    }
            );
            // findMethod compares parameter types by assignability, so register is found whether
            // it is declared with EndTick or with a supertype.
            Method register = findMethod(endTick.getClass(), "register", eventType);
            if (register == null) {
                throw new NoSuchMethodException(endTick.getClass().getName() + ".register(" + eventType.getName() + ")");
            }
            register.invoke(endTick, listener);
            System.out.println("[JobsPlus-BuilderClaimFlightBridge] Registered Builder claim flight bridge.");
        } catch (Throwable t) {
            System.out.println("[JobsPlus-BuilderClaimFlightBridge] Builder claim flight unavailable: "
                    + t.getClass().getName() + ": " + t.getMessage());
        }
    }

    /**
     * Gives the proxy identity semantics: the hash is the identity hash, and equals is true only
     * for the same proxy instance.
     */
    private static Object handleObjectMethod(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        if ("toString".equals(name)) {
            return "BuilderClaimFlightBridge listener";
        }
        if ("hashCode".equals(name)) {
            return System.identityHashCode(proxy);
        }
        if ("equals".equals(name)) {
            return args != null && args.length == 1 && proxy == args[0];
        }
        return null;
    }

    /**
     * A null server, manager or list becomes an empty list through asList, so the tick does
     * nothing.
     */
    private static void onServerTick(Object server) {
        Object playerManager = invokeQuietAny(server, "getPlayerManager", "method_3760");
        Object players = invokeQuietAny(playerManager, "getPlayerList", "method_14571");
        for (Object player : asList(players)) {
            updatePlayer(player);
        }
    }

    // Grants flight while the claim flight powerup is active and the player stands in a chunk
    // claimed by their team; revokes a previously granted flight otherwise.
    private static void updatePlayer(Object player) {
        // All errors for one player are swallowed here, so the loop in onServerTick still reaches
        // the remaining players.
        try {
            UUID uuid = playerUuid(player);
            if (uuid == null) {
                return;
            }

            // Computed before the creative check; either record counts, so a grant is still
            // revoked when only the command tag remains.
            boolean hadGrant = GRANTED_PLAYERS.contains(uuid) || hasGrantTag(player);
            // In creative or spectator only the records are cleared; the abilities are left as the
            // game mode set them.
            if (isCreativeOrSpectator(player)) {
                GRANTED_PLAYERS.remove(uuid);
                removeGrantTag(player);
                return;
            }

            boolean shouldFly = hasActivePowerup(player, CLAIM_FLIGHT) && isPlayerInOwnClaim(player);
            if (shouldFly) {
                // Abilities are written and synced only when flight is not already allowed, so no
                // update is sent on every tick.
                if (!canFly(player)) {
                    setCanFly(player, true);
                    syncAbilities(player);
                }
                // Recorded on every tick the conditions hold, including when flight was already
                // allowed before.
                GRANTED_PLAYERS.add(uuid);
                addGrantTag(player);
            } else if (hadGrant) {
                setFlying(player, false);
                setCanFly(player, false);
                syncAbilities(player);
                GRANTED_PLAYERS.remove(uuid);
                removeGrantTag(player);
            }
        } catch (Throwable ignored) {
        }
    }

    private static boolean hasActivePowerup(Object player, String powerupId) {
        // The direct lookup through the player is tried first; the builder job's powerup list is
        // scanned only when that lookup fails.
        if (hasActivePowerupViaJobsPlayer(player, powerupId)) {
            return true;
        }
        Object job = getBuilderJob(player);
        if (job == null) {
            return false;
        }
        Object manager = invokeQuietAny(job, "getPowerupManager");
        // Each active powerup is matched by its location string, for example
        // "jobsplus:builder/claim_flight".
        for (Object powerup : asList(invokeQuietAny(manager, "getAllPowerups"))) {
            if (!isActiveState(powerup)) {
                continue;
            }
            Object powerupInstance = invokeQuietAny(powerup, "getPowerupInstance");
            if (powerupId.equals(locationString(powerupInstance))) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasActivePowerupViaJobsPlayer(Object player, String powerupId) {
        try {
            Object powerupInstance = powerupInstance(powerupId);
            if (powerupInstance == null) {
                return false;
            }
            // The lookup key's own runtime class is used as the parameter type for
            // jobsplus$getPowerup.
            Object powerup = invokeOneArg(player, "jobsplus$getPowerup", powerupInstance.getClass(), powerupInstance);
            return isActiveState(powerup);
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static Object powerupInstance(String id) throws Exception {
        Class<?> identifier = classForName("net.minecraft.class_2960", "net.minecraft.util.Identifier");
        Method create = findStaticMethod(identifier, "of", String.class);
        if (create == null) {
            create = findStaticMethod(identifier, "method_60654", String.class);
        }
        if (create == null) {
            return null;
        }
        Object location = create.invoke(null, id);
        Class<?> instance = Class.forName("com.eldalio.jobsplus.integration.arc.holder.holders.powerup.PowerupInstance");
        return instance.getMethod("of", identifier).invoke(null, location);
    }

    private static boolean isActiveState(Object powerup) {
        // The state is compared by its upper-cased string, so "active", ACTIVE and "State.ACTIVE"
        // all match; a null state becomes "NULL" and is inactive.
        String value = String.valueOf(invokeQuietAny(powerup, "getState")).toUpperCase(Locale.ROOT);
        return "ACTIVE".equals(value) || value.endsWith(".ACTIVE");
    }

    private static Object getBuilderJob(Object player) {
        try {
            Object jobs = invoke(player, "jobsplus$getJobs");
            // An entry without getJobInstance is matched on its own location, and the matching
            // entry itself is returned.
            for (Object progress : asList(jobs)) {
                Object instance = invokeQuietAny(progress, "getJobInstance");
                if (instance == null) {
                    instance = progress;
                }
                if (BUILDER_JOB.equals(locationString(instance))) {
                    return progress;
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    private static boolean isPlayerInOwnClaim(Object player) {
        try {
            // Looked up on every call; when FTB Chunks is absent, the ClassNotFoundException goes
            // to the catch below and gives false.
            Class<?> chunksApi = Class.forName("dev.ftb.mods.ftbchunks.api.FTBChunksAPI");
            Object api = chunksApi.getMethod("api").invoke(null);
            // Only an explicit FALSE stops here; a null from a missing isManagerLoaded lets the
            // check continue.
            if (api == null || Boolean.FALSE.equals(invokeQuietAny(api, "isManagerLoaded"))) {
                return false;
            }

            Object manager = invokeQuietAny(api, "getManager");
            if (manager == null) {
                return false;
            }

            Class<?> worldType = classForName("net.minecraft.class_1937", "net.minecraft.world.World");
            Class<?> blockPosType = classForName("net.minecraft.class_2338", "net.minecraft.util.math.BlockPos");
            Class<?> chunkDimPosType = Class.forName("dev.ftb.mods.ftblibrary.math.ChunkDimPos");
            Constructor<?> chunkDimPosCtor = chunkDimPosType.getConstructor(worldType, blockPosType);

            Object world = invokeQuietAny(player, "getWorld", "method_37908");
            Object pos = invokeQuietAny(player, "getBlockPos", "method_24515");
            if (world == null || pos == null) {
                return false;
            }

            Object chunkDimPos = chunkDimPosCtor.newInstance(world, pos);
            // A null result gives false, so a position with no chunk record never grants flight.
            Object claimedChunk = invokeOneArg(manager, "getChunk", chunkDimPosType, chunkDimPos);
            if (claimedChunk == null) {
                return false;
            }

            Object teamData = invokeQuietAny(claimedChunk, "getTeamData");
            UUID uuid = playerUuid(player);
            // Any result other than TRUE gives false, including null from a missing method, null
            // team data or a swallowed error.
            Object ownTeam = invokeOneArg(teamData, "isTeamMember", UUID.class, uuid);
            return Boolean.TRUE.equals(ownTeam);
        } catch (Throwable t) {
            // A failure gives false on every tick, but the message prints only once.
            if (!ftbUnavailableLogged) {
                ftbUnavailableLogged = true;
                System.out.println("[JobsPlus-BuilderClaimFlightBridge] FTB Chunks claim check unavailable: "
                        + t.getClass().getName() + ": " + t.getMessage());
            }
            return false;
        }
    }

    private static UUID playerUuid(Object player) {
        Object uuid = invokeQuietAny(player, "getUuid", "method_5667");
        // A non-UUID or null result yields null, and updatePlayer then skips the player.
        return uuid instanceof UUID ? (UUID) uuid : null;
    }

    private static boolean isCreativeOrSpectator(Object player) {
        // A non-Boolean or missing result counts as false.
        return booleanResult(invokeQuietAny(player, "isCreative", "method_7337"))
                || booleanResult(invokeQuietAny(player, "isSpectator", "method_7325"));
    }

    private static boolean canFly(Object player) {
        Object abilities = abilities(player);
        // With null abilities, the lookup fails inside booleanField and the result is false.
        return booleanField(abilities, "allowFlying", "field_7478");
    }

    /**
     * Null abilities make this a no-op; a missing field throws NoSuchFieldException, which
     * updatePlayer swallows.
     */
    private static void setCanFly(Object player, boolean value) throws Exception {
        Object abilities = abilities(player);
        setBooleanField(abilities, value, "allowFlying", "field_7478");
    }

    private static void setFlying(Object player, boolean value) throws Exception {
        Object abilities = abilities(player);
        setBooleanField(abilities, value, "flying", "field_7479");
    }

    private static Object abilities(Object player) {
        return invokeQuietAny(player, "getAbilities", "method_31549");
    }

    private static void syncAbilities(Object player) {
        invokeQuietAny(player, "sendAbilitiesUpdate", "method_7355");
    }

    private static boolean hasGrantTag(Object player) {
        Object tags = invokeQuietAny(player, "getCommandTags", "method_5752");
        return tags instanceof Collection<?>
                && ((Collection<?>) tags).contains(GRANT_TAG);
    }

    /**
     * Both names are attempted, and invokeOneArg silently ignores the one that does not exist.
     */
    private static void addGrantTag(Object player) {
        invokeOneArg(player, "addCommandTag", String.class, GRANT_TAG);
        invokeOneArg(player, "method_5780", String.class, GRANT_TAG);
    }

    private static void removeGrantTag(Object player) {
        invokeOneArg(player, "removeCommandTag", String.class, GRANT_TAG);
        invokeOneArg(player, "method_5738", String.class, GRANT_TAG);
    }

    /**
     * Yields "namespace:path" when both getters respond, otherwise the location's string form, and
     * "" when there is no instance or location.
     */
    private static String locationString(Object instance) {
        if (instance == null) {
            return "";
        }
        Object location = invokeQuietAny(instance, "getLocation", "getId", "location");
        if (location == null) {
            return "";
        }
        Object namespace = invokeQuietAny(location, "getNamespace", "method_12836");
        Object path = invokeQuietAny(location, "getPath", "method_12832");
        if (namespace != null && path != null) {
            return namespace + ":" + path;
        }
        return String.valueOf(location);
    }

    private static boolean booleanResult(Object value) {
        return value instanceof Boolean && (Boolean) value;
    }

    /**
     * Any failure, including a null target or a missing field, reads as false.
     */
    private static boolean booleanField(Object target, String... names) {
        try {
            Field field = findField(target.getClass(), names);
            return field != null && field.getBoolean(target);
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static void setBooleanField(Object target, boolean value, String... names) throws Exception {
        if (target == null) {
            return;
        }
        Field field = findField(target.getClass(), names);
        if (field == null) {
            throw new NoSuchFieldException(String.join("/", names));
        }
        field.setBoolean(target, value);
    }

    /**
     * At each class level every name is tried before moving up, so a subclass field under a later
     * name wins over a superclass field under an earlier one.
     */
    private static Field findField(Class<?> cls, String... names) {
        Class<?> current = cls;
        while (current != null) {
            for (String name : names) {
                try {
                    Field field = current.getDeclaredField(name);
                    field.setAccessible(true);
                    return field;
                } catch (Throwable ignored) {
                }
            }
            current = current.getSuperclass();
        }
        return null;
    }

    /**
     * Returns the result of the first name whose call does not throw, even when that result is
     * null. Because invoke returns null for a null target, a null target yields null on the first
     * name.
     */
    private static Object invokeQuietAny(Object target, String... names) {
        for (String name : names) {
            try {
                return invoke(target, name);
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    private static Object invoke(Object target, String name) throws Exception {
        if (target == null) {
            return null;
        }
        Method method = findMethod(target.getClass(), name);
        if (method == null) {
            throw new NoSuchMethodException(name + " on " + target.getClass().getName());
        }
        return method.invoke(target);
    }

    /**
     * Every failure, including a missing method, comes back as null.
     */
    private static Object invokeOneArg(Object target, String name, Class<?> type, Object value) {
        try {
            if (target == null) {
                return null;
            }
            Method method = findMethod(target.getClass(), name, type);
            return method == null ? null : method.invoke(target, value);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Per class: declared methods, then that class's interfaces recursively, then the superclass.
     * The first match wins, and getDeclaredMethods has no defined order among overloads that match
     * alike.
     */
    private static Method findMethod(Class<?> cls, String name, Class<?>... args) {
        Class<?> current = cls;
        while (current != null) {
            for (Method method : current.getDeclaredMethods()) {
                if (method.getName().equals(name) && parametersMatch(method, args)) {
                    method.setAccessible(true);
                    return method;
                }
            }
            for (Class<?> iface : current.getInterfaces()) {
                Method method = findInterfaceMethod(iface, name, args);
                if (method != null) {
                    return method;
                }
            }
            current = current.getSuperclass();
        }
        return null;
    }

    private static Method findInterfaceMethod(Class<?> iface, String name, Class<?>... args) {
        for (Method method : iface.getMethods()) {
            if (method.getName().equals(name) && parametersMatch(method, args)) {
                method.setAccessible(true);
                return method;
            }
        }
        for (Class<?> parent : iface.getInterfaces()) {
            Method method = findInterfaceMethod(parent, name, args);
            if (method != null) {
                return method;
            }
        }
        return null;
    }

    /**
     * Only static methods declared on cls itself are searched, not inherited ones.
     */
    private static Method findStaticMethod(Class<?> cls, String name, Class<?>... args) {
        for (Method method : cls.getDeclaredMethods()) {
            if (method.getName().equals(name)
                    && Modifier.isStatic(method.getModifiers())
                    && parametersMatch(method, args)) {
                method.setAccessible(true);
                return method;
            }
        }
        return null;
    }

    /**
     * An empty args list matches only zero-parameter methods, and a null entry matches any type.
     * Types match in either direction, so args (String.class) accepts a method taking Object or
     * CharSequence.
     */
    private static boolean parametersMatch(Method method, Class<?>... args) {
        if (args == null || args.length == 0) {
            return method.getParameterCount() == 0;
        }
        if (method.getParameterCount() != args.length) {
            return false;
        }
        Class<?>[] params = method.getParameterTypes();
        for (int i = 0; i < args.length; i++) {
            if (args[i] == null) {
                continue;
            }
            Class<?> expected = wrap(params[i]);
            Class<?> actual = wrap(args[i]);
            if (!expected.isAssignableFrom(actual) && !actual.isAssignableFrom(expected)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Boxes primitives so an int parameter matches Integer.class; void is returned unchanged.
     */
    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == float.class) return Float.class;
        if (type == double.class) return Double.class;
        if (type == boolean.class) return Boolean.class;
        if (type == byte.class) return Byte.class;
        if (type == short.class) return Short.class;
        if (type == char.class) return Character.class;
        return type;
    }

    private static Class<?> classForName(String... names) throws ClassNotFoundException {
        ClassNotFoundException last = null;
        for (String name : names) {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException e) {
                last = e;
            }
        }
        // The last loading failure is rethrown, or a new one when no names were given.
        throw last == null ? new ClassNotFoundException() : last;
    }

    /**
     * A List is returned as is, other collections and arrays are copied, and any other non-null
     * value becomes a one-element list.
     */
    private static List<?> asList(Object value) {
        if (value == null) {
            return Collections.emptyList();
        }
        if (value instanceof List<?>) {
            return (List<?>) value;
        }
        if (value instanceof Collection<?>) {
            return new ArrayList<>((Collection<?>) value);
        }
        if (value.getClass().isArray()) {
            int length = Array.getLength(value);
            List<Object> list = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                list.add(Array.get(value, i));
            }
            return list;
        }
        return Collections.singletonList(value);
    }
}
