/*
 * Connects the PokeTrainer job to Cobblemon events entirely through reflection, without
 * compile-time references to either side's types. init subscribes four handlers to static fields
 * of the Cobblemon events class. Battle victories grant job XP, and coins for wild battles.
 * Catch-rate events scale the thrower's rate, captures may hand back a copy of the ball used, and
 * Pokedex changes to a caught state grant XP. Each perk unlocks through hasTrainerTier, either by
 * an active powerup with the matching id or by a minimum job level. The only shared state is the
 * registered flag; each handler catches every Throwable and logs it to standard output.
 */
package com.eldalio.jobsplus.compat;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Consumer;

public final class PokeTrainerBattleBridge {

    /**
     * Compared against locationString output, which joins namespace and path with a colon, so a
     * job's location must render exactly as this value for the job to be found.
     */
    private static final String POKE_TRAINER_ID = "jobsplus:poketrainer";
    /**
     * Powerup ids; each is paired with a fallback level in the tier helpers below, and either the
     * active powerup or that level unlocks the perk.
     */
    private static final String POKEDEX_XP_I = "jobsplus:poketrainer/pokedex_xp_i";
    private static final String JOB_EXP_I = "jobsplus:poketrainer/job_exp_i";
    private static final String CATCH_CHANCE_I = "jobsplus:poketrainer/catch_chance_i";
    private static final String CATCH_CHANCE_II = "jobsplus:poketrainer/catch_chance_ii";
    private static final String BALL_REFUND_I = "jobsplus:poketrainer/ball_refund_i";
    private static final String BALL_REFUND_II = "jobsplus:poketrainer/ball_refund_ii";
    private static final String BALL_REFUND_MESSAGE = "Lucky find! The Pokémon dropped the exact same Ball you used to catch it.";

    /**
     * Set once by init and never cleared; read and written only inside the synchronized init.
     */
    private static boolean registered = false;

    private PokeTrainerBattleBridge() {
    }

    /**
     * The flag is set before the reflective lookups, so a failed registration is logged once and
     * not retried on later calls. The Throwable catch covers Cobblemon being absent as well as a
     * missing field or subscribe method; a failure partway leaves the earlier subscriptions in
     * place.
     */
    public static synchronized void init() {
        if (registered) {
            return;
        }
        registered = true;

        try {
            Class<?> eventsClass = Class.forName("com.cobblemon.mod.common.api.events.CobblemonEvents");
            subscribe(eventsClass, "BATTLE_VICTORY", PokeTrainerBattleBridge::onBattleVictory);
            subscribe(eventsClass, "POKEMON_CATCH_RATE", PokeTrainerBattleBridge::onPokemonCatchRate);
            subscribe(eventsClass, "POKEMON_CAPTURED", PokeTrainerBattleBridge::onPokemonCaptured);
            subscribe(eventsClass, "POKEDEX_DATA_CHANGED_POST", PokeTrainerBattleBridge::onPokedexDataChangedPost);

            System.out.println("[JobsPlus-PokeTrainerBridge] Registered Cobblemon Poke Trainer bridges: battle, catch rate, capture rewards, pokedex XP.");
        } catch (Throwable throwable) {
            System.out.println("[JobsPlus-PokeTrainerBridge] Cobblemon bridge unavailable: " + throwable.getClass().getName() + ": " + throwable.getMessage());
        }
    }

    /**
     * Reads the observable held in the named public static field and hands the consumer to its
     * subscribe method; a missing field throws NoSuchFieldException up to init.
     */
    private static void subscribe(Class<?> eventsClass, String eventField, Consumer<Object> consumer) throws Exception {
        Field field = eventsClass.getField(eventField);
        Object observable = field.get(null);
        Method subscribe = findSubscribe(observable.getClass());
        subscribe.invoke(observable, consumer);
    }

    /**
     * Walks from the observable's runtime class up through its superclasses, taking the first
     * public one-argument subscribe whose parameter type is Consumer or a subtype of it;
     * setAccessible lets it be invoked even when the declaring class is not public.
     */
    private static Method findSubscribe(Class<?> observableClass) throws NoSuchMethodException {
        for (Class<?> current = observableClass; current != null; current = current.getSuperclass()) {
            for (Method method : current.getMethods()) {
                if (method.getName().equals("subscribe")
                        && method.getParameterCount() == 1
                        && Consumer.class.isAssignableFrom(method.getParameterTypes()[0])) {
                    method.setAccessible(true);
                    return method;
                }
            }
        }
        throw new NoSuchMethodException(observableClass.getName() + ".subscribe(Consumer)");
    }

    /**
     * A battle pays out only when some loser is a wild or NPC actor; otherwise, for example player
     * against player, it returns early. NPC wins over wild: if the losers include both, each
     * player winner gets 100 base XP and no coins, while a wild-only battle gives 50 base XP plus
     * 25 CobbleDollars.
     */
    private static void onBattleVictory(Object event) {
        try {
            List<?> winners = asList(invoke(event, "getWinners"));
            List<?> losers = asList(invoke(event, "getLosers"));

            boolean wildBattle = hasActorType(losers, "WILD");
            boolean npcBattle = hasActorType(losers, "NPC");
            if (!wildBattle && !npcBattle) {
                return;
            }

            // Base XP is scaled later by xpMultiplier; an NPC win at job level 15 adds 100 × 1.5 =
            // 150.
            double baseXp = npcBattle ? 100.0D : 50.0D;
            double cobbleDollars = npcBattle ? 0.0D : 25.0D;

            for (Object actor : winners) {
                Object player = extractPlayer(actor);
                if (player == null) {
                    continue;
                }

                // Returns false without granting anything when the winner has no PokeTrainer job;
                // coins are still added in that case because the coin branch does not depend on
                // it.
                boolean addedXp = addPokeTrainerXp(player, baseXp);
                if (cobbleDollars > 0.0D) {
                    addCobbleDollars(player, cobbleDollars);
                }

                System.out.println("[JobsPlus-PokeTrainerBridge] Battle reward xp=" + baseXp + ", coins=" + cobbleDollars + ", xpAdded=" + addedXp);
            }
        } catch (Throwable throwable) {
            System.out.println("[JobsPlus-PokeTrainerBridge] Battle reward failed: " + throwable.getClass().getName() + ": " + throwable.getMessage());
        }
    }

    /**
     * Boosts only throwers holding the PokeTrainer job, and only when a tier unlocks a multiplier
     * above 1.
     */
    private static void onPokemonCatchRate(Object event) {
        try {
            Object thrower = invokeQuiet(event, "getThrower");
            if (thrower == null || !hasPokeTrainerJob(thrower)) {
                return;
            }

            double multiplier = catchRateMultiplier(thrower);
            if (multiplier <= 1.0D) {
                return;
            }

            // The setter is probed with primitive float and then boxed Float; since
            // parametersMatch boxes both sides, either probe can match either signature. If
            // neither exists the rate stays unchanged with no log. Example: a rate of 10.0 at
            // level 60 becomes 10.0 × 1.02 = 10.2.
            float existingCatchRate = toFloat(invoke(event, "getCatchRate"));
            Method setter = findMethod(event.getClass(), "setCatchRate", float.class);
            if (setter == null) {
                setter = findMethod(event.getClass(), "setCatchRate", Float.class);
            }
            if (setter != null) {
                setter.invoke(event, (float) (existingCatchRate * multiplier));
            }
        } catch (Throwable throwable) {
            System.out.println("[JobsPlus-PokeTrainerBridge] Catch-rate boost failed: " + throwable.getClass().getName() + ": " + throwable.getMessage());
        }
    }

    /**
     * Rolls once per capture: Math.random() yields a value in [0, 1), so a chance of 0.10 refunds
     * when the roll is below 0.10, about one capture in ten. A zero chance returns before rolling.
     */
    private static void onPokemonCaptured(Object event) {
        try {
            Object player = invokeQuiet(event, "getPlayer");
            if (player == null || !hasPokeTrainerJob(player)) {
                return;
            }

            double refundChance = ballRefundChance(player);
            if (refundChance <= 0.0D || Math.random() >= refundChance) {
                return;
            }

            refundPokeBall(event, player);
        } catch (Throwable throwable) {
            System.out.println("[JobsPlus-PokeTrainerBridge] Capture reward failed: " + throwable.getClass().getName() + ": " + throwable.getMessage());
        }
    }

    /**
     * Builds a one-item stack from the ball registration's stack method, trying an int and then an
     * Integer parameter. A null entity, registration or stack ends quietly with no refund and no
     * message. A missing inventory method throws to the caller's catch, so the message is sent
     * only after the stack was handed over.
     */
    private static void refundPokeBall(Object capturedEvent, Object player) throws Exception {
        Object pokeBallEntity = invokeQuiet(capturedEvent, "getPokeBallEntity");
        Object pokeBallRegistration = pokeBallEntity == null ? null : invokeQuiet(pokeBallEntity, "getPokeBall");
        if (pokeBallRegistration == null) {
            return;
        }

        Object stack = invokeOneArg(pokeBallRegistration, "stack", int.class, 1);
        if (stack == null) {
            stack = invokeOneArg(pokeBallRegistration, "stack", Integer.class, 1);
        }
        if (stack == null) {
            return;
        }

        offerOrDrop(player, stack);
        sendPlayerMessage(player, BALL_REFUND_MESSAGE);
        System.out.println("[JobsPlus-PokeTrainerBridge] Refunded one Poke Ball after capture.");
    }

    /**
     * Only knowledge values whose upper-cased text contains CAUGHT count; a null knowledge becomes
     * the string "null" and is ignored. The player is resolved from the event's UUID.
     */
    private static void onPokedexDataChangedPost(Object event) {
        try {
            String knowledge = String.valueOf(invokeQuiet(event, "getKnowledge")).toUpperCase(Locale.ROOT);
            if (!knowledge.contains("CAUGHT")) {
                return;
            }

            Object uuid = invokeQuiet(event, "getPlayerUUID");
            Object player = uuid == null ? null : getPlayerFromUuid(uuid);
            // With a required level of 0, the level check passes whenever the trainer level is
            // non-negative, and a player without the job reads as level 0; XP is then withheld
            // only by addPokeTrainerXp, which returns false when there is no job.
            if (player == null || !hasTrainerTier(player, POKEDEX_XP_I, 0)) {
                return;
            }

            // Flat 75 base XP, still scaled by xpMultiplier.
            boolean added = addPokeTrainerXp(player, 75.0D);
            System.out.println("[JobsPlus-PokeTrainerBridge] Pokedex caught XP added=" + added);
        } catch (Throwable throwable) {
            System.out.println("[JobsPlus-PokeTrainerBridge] Pokedex XP failed: " + throwable.getClass().getName() + ": " + throwable.getMessage());
        }
    }

    /**
     * Calls the static getPlayer(UUID) declared on Cobblemon's player extensions class; any lookup
     * or invocation failure, including an argument that is not a UUID, yields null.
     */
    private static Object getPlayerFromUuid(Object uuid) {
        try {
            Class<?> extensionsClass = Class.forName("com.cobblemon.mod.common.util.PlayerExtensionsKt");
            Method method = extensionsClass.getDeclaredMethod("getPlayer", UUID.class);
            method.setAccessible(true);
            return method.invoke(null, uuid);
        } catch (Throwable throwable) {
            return null;
        }
    }

    private static double catchRateMultiplier(Object player) {
        if (hasTrainerTier(player, CATCH_CHANCE_II, 60)) {
            return 1.02D;
        }
        if (hasTrainerTier(player, CATCH_CHANCE_I, 25)) {
            return 1.01D;
        }
        return 1.0D;
    }

    private static double ballRefundChance(Object player) {
        if (hasTrainerTier(player, BALL_REFUND_II, 50)) {
            return 0.10D;
        }
        if (hasTrainerTier(player, BALL_REFUND_I, 40)) {
            return 0.05D;
        }
        return 0.0D;
    }

    /**
     * Level 15 or the job-exp powerup multiplies every XP grant in this class by 1.5.
     */
    private static double xpMultiplier(Object player) {
        return hasTrainerTier(player, JOB_EXP_I, 15) ? 1.5D : 1.0D;
    }

    /**
     * Either condition suffices; the powerup check runs first and short-circuits the level lookup.
     */
    private static boolean hasTrainerTier(Object player, String powerupId, int requiredLevel) {
        return hasActivePowerup(player, powerupId) || getPokeTrainerLevel(player) >= requiredLevel;
    }

    private static boolean hasPokeTrainerJob(Object player) {
        return getPokeTrainerJob(player) != null;
    }

    /**
     * A missing job, a missing getLevel or a non-numeric result all read as level 0.
     */
    private static int getPokeTrainerLevel(Object player) {
        Object job = getPokeTrainerJob(player);
        return job == null ? 0 : toInt(invokeQuiet(job, "getLevel"));
    }

    /**
     * Scans the entries from jobsplus$getJobs; asList treats a single non-collection value as a
     * one-element list. Each entry is matched by the location of its getJobInstance result, or by
     * its own location when that is null. The entry itself is returned so callers can call level
     * and experience methods on it. Any exception, such as a missing accessor, yields null.
     */
    private static Object getPokeTrainerJob(Object player) {
        try {
            Object playerJobs = invoke(player, "jobsplus$getJobs");
            for (Object playerJob : asList(playerJobs)) {
                Object jobInstance = invokeQuiet(playerJob, "getJobInstance");
                Object holder = jobInstance == null ? playerJob : jobInstance;
                if (POKE_TRAINER_ID.equals(locationString(holder))) {
                    return playerJob;
                }
            }
        } catch (Throwable throwable) {
            return null;
        }
        return null;
    }

    /**
     * A powerup counts only if its state name is ACTIVE, bare or ending in ".ACTIVE", as in the
     * other bridges; INACTIVE does not count.
     */
    private static boolean hasActivePowerup(Object player, String powerupId) {
        Object job = getPokeTrainerJob(player);
        if (job == null) {
            return false;
        }

        // A null manager makes invokeQuiet return null, and asList turns that into an empty list,
        // so the loop does not run.
        Object manager = invokeQuiet(job, "getPowerupManager");
        for (Object playerPowerup : asList(invokeQuiet(manager, "getAllPowerups"))) {
            String state = String.valueOf(invokeQuiet(playerPowerup, "getState")).toUpperCase(Locale.ROOT);
            if (!"ACTIVE".equals(state) && !state.endsWith(".ACTIVE")) {
                continue;
            }

            Object powerupInstance = invokeQuiet(playerPowerup, "getPowerupInstance");
            if (powerupId.equals(locationString(powerupInstance))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches when an actor's type string equals the wanted name ignoring case, or its upper-cased
     * form contains it; the contains test needs the type argument in upper case. Actors without
     * getType read as empty and never match.
     */
    private static boolean hasActorType(List<?> actors, String type) {
        for (Object actor : actors) {
            Object actorType = invokeQuiet(actor, "getType");
            String name = actorType == null ? "" : String.valueOf(actorType);
            if (name.equalsIgnoreCase(type) || name.toUpperCase(Locale.ROOT).contains(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the actor's entity only when its upper-cased type text contains PLAYER; a missing
     * getEntity gives null, which the caller skips.
     */
    private static Object extractPlayer(Object actor) {
        Object type = invokeQuiet(actor, "getType");
        String typeName = type == null ? "" : String.valueOf(type).toUpperCase(Locale.ROOT);
        if (!typeName.contains("PLAYER")) {
            return null;
        }
        return invokeQuiet(actor, "getEntity");
    }

    /**
     * Scales the base amount, then converts it to the numeric type the discovered experience
     * method takes. int rounds half up (75 × 1.5 = 112.5 becomes 113), long rounds the same way,
     * float narrows, and double or any other type gets the value unchanged. Returns true only when
     * the invocation completed; every failure is logged and reported as false.
     */
    private static boolean addPokeTrainerXp(Object player, double baseXp) {
        try {
            Object job = getPokeTrainerJob(player);
            if (job == null) {
                return false;
            }

            double amount = baseXp * xpMultiplier(player);
            Method add = findExperienceMethod(job.getClass());
            Class<?> paramType = add.getParameterTypes()[0];
            Object value;
            if (paramType == int.class || paramType == Integer.class) {
                value = (int) Math.round(amount);
            } else if (paramType == float.class || paramType == Float.class) {
                value = (float) amount;
            } else if (paramType == long.class || paramType == Long.class) {
                value = Math.round(amount);
            } else {
                value = amount;
            }

            add.invoke(job, value);
            return true;
        } catch (Throwable throwable) {
            System.out.println("[JobsPlus-PokeTrainerBridge] XP add failed: " + throwable.getClass().getName() + ": " + throwable.getMessage());
            return false;
        }
    }

    /**
     * Tries each name in order, and for each name every numeric parameter type, returning the
     * first hit; because parametersMatch boxes both sides, the double probe also matches a Double
     * parameter. Throws when none of the three names has a matching one-argument overload.
     */
    private static Method findExperienceMethod(Class<?> jobClass) throws NoSuchMethodException {
        String[] names = {"addExperience", "addExperienceWithoutEvent", "jobsplus$addExperience"};
        Class<?>[] params = {double.class, Double.class, float.class, Float.class, int.class, Integer.class, long.class, Long.class};
        for (String name : names) {
            for (Class<?> param : params) {
                Method method = findMethod(jobClass, name, param);
                if (method != null) {
                    return method;
                }
            }
        }
        throw new NoSuchMethodException(jobClass.getName() + " experience add method");
    }

    /**
     * Reads the first non-null of getLocation, getId and location, then renders it as
     * namespace:path when both parts exist, or through toString otherwise. A null value or no
     * location gives the empty string, which never equals a namespaced id.
     */
    private static String locationString(Object value) {
        if (value == null) {
            return "";
        }

        Object location = invokeQuiet(value, "getLocation");
        if (location == null) {
            location = invokeQuiet(value, "getId");
        }
        if (location == null) {
            location = invokeQuiet(value, "location");
        }
        if (location == null) {
            return "";
        }

        Object namespace = invokeQuiet(location, "getNamespace");
        Object path = invokeQuiet(location, "getPath");
        if (namespace != null && path != null) {
            return namespace + ":" + path;
        }
        return String.valueOf(location);
    }

    /**
     * Reads the balance, adds the amount rounded up to a whole number (25.0 stays 25, 0.1 would
     * become 1) and writes the sum back through the BigInteger setter. A balance value that does
     * not parse counts as zero; a missing getter throws and is logged, leaving the balance
     * untouched.
     */
    private static void addCobbleDollars(Object player, double amount) {
        try {
            BigInteger current = toBigInteger(invoke(player, "cobbleDollars$getCobbleDollars"));
            Method setMethod = findMethod(player.getClass(), "cobbleDollars$setCobbleDollars", BigInteger.class);
            if (setMethod == null) {
                System.out.println("[JobsPlus-PokeTrainerBridge] Could not find CobbleDollars setter on player.");
                return;
            }

            BigInteger next = current.add(BigInteger.valueOf((long) Math.ceil(amount)));
            setMethod.invoke(player, next);
        } catch (Throwable throwable) {
            System.out.println("[JobsPlus-PokeTrainerBridge] CobbleDollars add failed: " + throwable.getClass().getName() + ": " + throwable.getMessage());
        }
    }

    /**
     * Looks up the inventory under two accessor names, then prefers offerOrDrop under either of
     * two names and falls back to insertStack under either of two names. Each lookup uses the
     * stack's runtime class, and parametersMatch also accepts a parameter of one of its
     * supertypes. Throws when no inventory or no method is found.
     */
    private static void offerOrDrop(Object player, Object stack) throws Exception {
        Object inventory = invokeQuiet(player, "getInventory");
        if (inventory == null) {
            inventory = invokeQuiet(player, "method_31548");
        }
        if (inventory == null) {
            throw new NoSuchMethodException("player inventory");
        }

        Method offerOrDrop = findMethod(inventory.getClass(), "offerOrDrop", stack.getClass());
        if (offerOrDrop == null) {
            offerOrDrop = findMethod(inventory.getClass(), "method_7398", stack.getClass());
        }
        if (offerOrDrop != null) {
            offerOrDrop.invoke(inventory, stack);
            return;
        }

        Method insert = findMethod(inventory.getClass(), "insertStack", stack.getClass());
        if (insert == null) {
            insert = findMethod(inventory.getClass(), "method_7394", stack.getClass());
        }
        if (insert != null) {
            insert.invoke(inventory, stack);
            return;
        }

        throw new NoSuchMethodException("PlayerInventory.offerOrDrop/insertStack");
    }

    /**
     * Tries a two-argument send with false as the flag before a one-argument send, each under two
     * names; a null text or any exception ends silently and does not undo a refund already given.
     */
    private static void sendPlayerMessage(Object player, String message) {
        try {
            Object text = literalText(message);
            if (text == null) {
                return;
            }

            Method sendMessage = findMethod(player.getClass(), "sendMessage", text.getClass(), boolean.class);
            if (sendMessage == null) {
                sendMessage = findMethod(player.getClass(), "method_7353", text.getClass(), boolean.class);
            }
            if (sendMessage != null) {
                sendMessage.invoke(player, text, false);
                return;
            }

            sendMessage = findMethod(player.getClass(), "sendMessage", text.getClass());
            if (sendMessage == null) {
                sendMessage = findMethod(player.getClass(), "method_7353", text.getClass());
            }
            if (sendMessage != null) {
                sendMessage.invoke(player, text);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Resolves the text class under either of two names, then its static single-String factory
     * under either of two names; returns null when nothing resolves, and sendPlayerMessage then
     * sends nothing.
     */
    private static Object literalText(String message) {
        try {
            Class<?> textClass = classForName("net.minecraft.class_2561", "net.minecraft.text.Text");
            Method literal = findStaticMethod(textClass, "method_43470", String.class);
            if (literal == null) {
                literal = findStaticMethod(textClass, "literal", String.class);
            }
            return literal == null ? null : literal.invoke(null, message);
        } catch (Throwable throwable) {
            return null;
        }
    }

    /**
     * Returns the first class that loads; if all fail, the last ClassNotFoundException is
     * rethrown, and an empty name list throws a fresh one.
     */
    private static Class<?> classForName(String... names) throws ClassNotFoundException {
        ClassNotFoundException last = null;
        for (String name : names) {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException exception) {
                last = exception;
            }
        }
        throw last == null ? new ClassNotFoundException() : last;
    }

    /**
     * A null target returns null instead of throwing, so chained lookups collapse to null. A
     * missing method throws NoSuchMethodException, and exceptions from the called method surface
     * wrapped in InvocationTargetException.
     */
    private static Object invoke(Object target, String methodName) throws Exception {
        if (target == null) {
            return null;
        }
        Method method = findNoArg(target.getClass(), methodName);
        if (method == null) {
            throw new NoSuchMethodException(methodName + " on " + target.getClass().getName());
        }
        return method.invoke(target);
    }

    /**
     * Turns every failure into null, so callers cannot tell a missing method from a method that
     * returned null.
     */
    private static Object invokeQuiet(Object target, String methodName) {
        try {
            return invoke(target, methodName);
        } catch (Throwable throwable) {
            return null;
        }
    }

    /**
     * Returns null both when no matching method exists and when the call throws.
     */
    private static Object invokeOneArg(Object target, String methodName, Class<?> paramType, Object arg) {
        try {
            Method method = findMethod(target.getClass(), methodName, paramType);
            return method == null ? null : method.invoke(target, arg);
        } catch (Throwable throwable) {
            return null;
        }
    }

    private static Method findNoArg(Class<?> type, String name) {
        return findMethod(type, name);
    }

    /**
     * Searches each class from the runtime type upward. It checks the class's declared methods of
     * any visibility first, then the public methods of the interfaces that class directly
     * implements, which with getMethods include their superinterfaces. The first match is made
     * accessible and returned; null means nothing matched.
     */
    private static Method findMethod(Class<?> type, String name, Class<?>... params) {
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            for (Method method : current.getDeclaredMethods()) {
                if (method.getName().equals(name) && parametersMatch(method, params)) {
                    method.setAccessible(true);
                    return method;
                }
            }
            for (Class<?> iface : current.getInterfaces()) {
                for (Method method : iface.getMethods()) {
                    if (method.getName().equals(name) && parametersMatch(method, params)) {
                        method.setAccessible(true);
                        return method;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Searches only the type's own declared methods, not its superclasses or interfaces.
     */
    private static Method findStaticMethod(Class<?> type, String name, Class<?>... params) {
        for (Method method : type.getDeclaredMethods()) {
            if (method.getName().equals(name)
                    && Modifier.isStatic(method.getModifiers())
                    && parametersMatch(method, params)) {
                method.setAccessible(true);
                return method;
            }
        }
        return null;
    }

    /**
     * A null or empty params array matches only zero-argument methods. Otherwise the counts must
     * agree, null entries act as wildcards, and each pair is compared after boxing, with
     * assignability accepted in either direction. For example, probing with int.class matches
     * stack(Integer), and probing with a concrete stack class matches a parameter of one of its
     * supertypes.
     */
    private static boolean parametersMatch(Method method, Class<?>... params) {
        if (params == null || params.length == 0) {
            return method.getParameterCount() == 0;
        }
        if (method.getParameterCount() != params.length) {
            return false;
        }

        Class<?>[] actual = method.getParameterTypes();
        for (int i = 0; i < params.length; i++) {
            if (params[i] == null) {
                continue;
            }
            Class<?> required = wrap(actual[i]);
            Class<?> provided = wrap(params[i]);
            if (!required.isAssignableFrom(provided) && !provided.isAssignableFrom(required)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Maps each primitive to its wrapper so int and Integer compare as the same type; void falls
     * through and is returned as is.
     */
    private static Class<?> wrap(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) {
            return Integer.class;
        }
        if (type == long.class) {
            return Long.class;
        }
        if (type == float.class) {
            return Float.class;
        }
        if (type == double.class) {
            return Double.class;
        }
        if (type == boolean.class) {
            return Boolean.class;
        }
        if (type == byte.class) {
            return Byte.class;
        }
        if (type == short.class) {
            return Short.class;
        }
        if (type == char.class) {
            return Character.class;
        }
        return type;
    }

    /**
     * Turns reflective results into lists for iteration: null becomes an empty list and a List is
     * returned as the same object. Other collections and arrays are copied into a new list, and
     * any other single value becomes a one-element list.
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

    /**
     * Numbers truncate through intValue (7.9 becomes 7); other values are parsed from their string
     * form, and null or unparseable text gives 0.
     */
    private static int toInt(Object value) {
        try {
            if (value instanceof Number) {
                return ((Number) value).intValue();
            }
            return value == null ? 0 : Integer.parseInt(String.valueOf(value));
        } catch (Throwable throwable) {
            return 0;
        }
    }

    /**
     * Same rules as toInt, returning 0.0 for null or unparseable values, so a zero catch rate
     * stays zero after scaling.
     */
    private static float toFloat(Object value) {
        try {
            if (value instanceof Number) {
                return ((Number) value).floatValue();
            }
            return value == null ? 0.0F : Float.parseFloat(String.valueOf(value));
        } catch (Throwable throwable) {
            return 0.0F;
        }
    }

    /**
     * Other numbers are truncated to long; null, whose string form is "null", and unparseable text
     * both fall back to zero.
     */
    private static BigInteger toBigInteger(Object value) {
        if (value instanceof BigInteger) {
            return (BigInteger) value;
        }
        if (value instanceof Number) {
            return BigInteger.valueOf(((Number) value).longValue());
        }
        try {
            return new BigInteger(String.valueOf(value));
        } catch (Throwable throwable) {
            return BigInteger.ZERO;
        }
    }
}
