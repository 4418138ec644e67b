/*
 * Refunds wear on tools and armor by snapshotting each online player's main, armor and offhand
 * slots at the end of every server tick and comparing them with the previous tick's snapshot. When
 * the same stack object has gained damage, each new point may be given back with a chance set by
 * the player's highest active unbreaking powerup tier for that item's category. A tool that broke
 * on its last point may be put back whole on one roll. init hooks a proxy listener into Fabric's
 * end-of-tick event, and onServerTick, updatePlayer and restoreDurability carry the per-tick work,
 * with PREVIOUS as the only state kept between ticks. Game and mod types are all reached by
 * reflection, trying a readable name and then an alternate one, and most lookups turn failure into
 * null, zero or false.
 */
package com.eldalio.jobsplus.compat;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class JobsPlusUnbreakingBridge {
    /**
     * Item tag ids checked by categorize; a stack in one of these tags counts toward the category
     * even when its item id matches no list or suffix.
     */
    private static final String TAG_MINECRAFT_PICKAXES = "minecraft:pickaxes";
    private static final String TAG_MINECRAFT_SHOVELS = "minecraft:shovels";
    private static final String TAG_MINECRAFT_AXES = "minecraft:axes";
    private static final String TAG_MINECRAFT_SWORDS = "minecraft:swords";
    private static final String TAG_C_BOWS = "c:tools/bow";
    private static final String TAG_JOBSPLUS_HAMMERS = "jobsplus:jobsplustools_hammers";
    private static final String TAG_JOBSPLUS_EXCAVATORS = "jobsplus:jobsplustools_excavators";
    private static final String TAG_JOBSPLUS_HATCHETS = "jobsplus:jobsplustools_hatchets";
    private static final String TAG_JOBSPLUS_LONGSWORDS = "jobsplus:jobsplustools_longswords";
    private static final String TAG_JOBSPLUS_COMPOUND_BOWS = "jobsplus:jobsplustools_compound_bows";
    /**
     * Last tick's snapshots, keyed by player UUID and then by slot key such as "main:3"; only
     * non-empty slots are stored.
     */
    private static final Map<UUID, Map<String, SlotSnapshot>> PREVIOUS = new ConcurrentHashMap<>();
    /**
     * Built tag keys by tag id; a null result or a failed build is not stored, so it is attempted
     * again on the next lookup.
     */
    private static final Map<String, Object> TAG_KEYS = new ConcurrentHashMap<>();
    /**
     * Exact vanilla item ids per category, checked alongside the tags so these items are
     * categorized even when tag lookup fails.
     */
    private static final String[] VANILLA_PICKAXES = new String[]{
            "minecraft:wooden_pickaxe", "minecraft:stone_pickaxe", "minecraft:iron_pickaxe",
            "minecraft:golden_pickaxe", "minecraft:diamond_pickaxe", "minecraft:netherite_pickaxe"
    };
    private static final String[] VANILLA_SHOVELS = new String[]{
            "minecraft:wooden_shovel", "minecraft:stone_shovel", "minecraft:iron_shovel",
            "minecraft:golden_shovel", "minecraft:diamond_shovel", "minecraft:netherite_shovel"
    };
    private static final String[] VANILLA_AXES = new String[]{
            "minecraft:wooden_axe", "minecraft:stone_axe", "minecraft:iron_axe",
            "minecraft:golden_axe", "minecraft:diamond_axe", "minecraft:netherite_axe"
    };
    private static final String[] VANILLA_SWORDS = new String[]{
            "minecraft:wooden_sword", "minecraft:stone_sword", "minecraft:iron_sword",
            "minecraft:golden_sword", "minecraft:diamond_sword", "minecraft:netherite_sword"
    };
    /**
     * Read and written only inside synchronized init; set before the registration attempt.
     */
    private static boolean registered = false;

    private JobsPlusUnbreakingBridge() {
    }

    public static synchronized void init() {
        if (registered) {
            return;
        }
        registered = true;
        try {
            Class<?> serverTickEvents = Class.forName("net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents");
            Class<?> endTickType = Class.forName("net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents$EndTick");
            Object endServerTick = serverTickEvents.getField("END_SERVER_TICK").get(null);
            // The listener is a dynamic proxy implementing EndTick; its callback gets the server
            // as the only argument, while equals, hashCode and toString are answered locally
            // instead of reaching onServerTick.
            Object listener = Proxy.newProxyInstance(endTickType.getClassLoader(), new Class<?>[]{endTickType}, (proxy, method, args) -> {
                if (method.getDeclaringClass() == Object.class) {
                    return handleObjectMethod(proxy, method, args);
                }
                if (args != null && args.length == 1) {
                    onServerTick(args[0]);
                }
                return null;
            });
            // Looks for register(EndTick) by exact type first, then for any one-argument method
            // named register whose parameter type accepts the proxy.
            Method register = findMethod(endServerTick.getClass(), "register", endTickType);
            if (register == null) {
                register = findCompatibleOneArgMethod(endServerTick.getClass(), new String[]{"register"}, listener);
            }
            if (register == null) {
                throw new NoSuchMethodException(endServerTick.getClass().getName() + ".register(" + endTickType.getName() + ")");
            }
            register.invoke(endServerTick, listener);
            System.out.println("[JobsPlus-UnbreakingBridge] Registered targeted JobsPlus unbreaking bridge.");
        } catch (Throwable e) {
            // Any failure, including a server without the Fabric event classes, is only logged;
            // because registered is already true, later init calls return at once and the bridge
            // stays inactive.
            System.out.println("[JobsPlus-UnbreakingBridge] Unbreaking bridge unavailable: " + e.getClass().getName() + ": " + e.getMessage());
        }
    }

    /**
     * Gives the proxy identity semantics: hashCode is the identity hash and equals is true only
     * for the same proxy object. Any other Object method gets null.
     */
    private static Object handleObjectMethod(Object proxy, Method method, Object[] args) {
        String name = method.getName();
        if ("toString".equals(name)) {
            return "JobsPlusUnbreakingBridge listener";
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
     * Snapshots every online player, then keeps in PREVIOUS only the UUIDs seen this tick, so a
     * player who leaves and rejoins starts with no prior snapshot and gets no refund on that first
     * tick.
     */
    private static void onServerTick(Object server) {
        Object playerManager = invokeQuietAny(server, "getPlayerManager", "method_3760");
        Object playerList = invokeQuietAny(playerManager, "getPlayerList", "method_14571");
        Set<UUID> online = new HashSet<>();
        // A player whose UUID can't be read is skipped and, not being in online, loses any stored
        // snapshot.
        for (Object player : asList(playerList)) {
            UUID uuid = playerUuid(player);
            if (uuid == null) {
                continue;
            }
            online.add(uuid);
            updatePlayer(player, uuid);
        }
        // If the player list can't be read, online is empty and this clears every stored snapshot.
        PREVIOUS.keySet().retainAll(online);
    }

    /**
     * Builds this tick's snapshot map while checking slots against last tick's. The new map
     * replaces the old one even if the walk throws partway; slots after the failure are then
     * absent and get no comparison next tick.
     */
    private static void updatePlayer(Object player, UUID uuid) {
        Map<String, SlotSnapshot> old = PREVIOUS.getOrDefault(uuid, Collections.emptyMap());
        Map<String, SlotSnapshot> current = new HashMap<>();
        boolean changed = false;
        try {
            for (SlotRef slot : inventorySlots(player)) {
                Object stack = slot.get();
                SlotSnapshot oldSnapshot = old.get(slot.key);
                if (oldSnapshot != null && restoreDurability(player, slot, stack, oldSnapshot)) {
                    // Read again because a restored break swaps in the saved copy, and the new
                    // snapshot must describe what is in the slot now.
                    stack = slot.get();
                    changed = true;
                }
                SlotSnapshot snapshot = SlotSnapshot.of(stack);
                if (!snapshot.empty) {
                    current.put(slot.key, snapshot);
                }
            }
        } catch (Throwable ignored) {
        }
        PREVIOUS.put(uuid, current);
        // The inventory is marked dirty once per player per tick, and only when some slot was
        // changed.
        if (changed) {
            markInventoryDirty(player);
        }
    }

    /**
     * Returns true when it changed the slot. Two cases are handled: the slot now holds an empty
     * stack (a possible break) or the same stack object with more damage (wear). Stacks of
     * category NONE never qualify.
     */
    private static boolean restoreDurability(Object player, SlotRef slot, Object stack, SlotSnapshot old) {
        if (old.empty || old.category == ToolCategory.NONE) {
            return false;
        }
        SlotSnapshot now = SlotSnapshot.of(stack);
        if (now.empty) {
            // The tool was on its last durability point and broke, which leaves the emptied stack
            // in its slot worn to max damage; a tool that was dropped, moved or lost leaves no
            // such stack. Only a break may put the saved copy back.
            if (old.copy == null || old.count != 1 || old.maxDamage <= 0 || old.damage < old.maxDamage - 1
                    || getDamage(stack) < old.maxDamage) {
                return false;
            }
            // A break is undone on a single roll: at tier iii (0.30), about 30% of breaks put the
            // saved copy back.
            double chance = unbreakingChance(player, old.category);
            if (!rollChance(chance)) {
                return false;
            }
            // The copy was taken last tick, so it carries last tick's damage, which the check
            // above keeps at maxDamage - 1 or more; e.g. 249 of 250, one point from breaking
            // again. Math.max only guards a negative reading.
            setDamage(old.copy, Math.max(0, old.damage));
            slot.set(old.copy);
            return true;
        }
        // Wear happens to the stack that was in the slot; another stack swapped in is not wear.
        if (stack != old.stack || !old.itemId.equals(now.itemId) || !now.damageable || now.damage <= old.damage) {
            return false;
        }
        // Wear uses the current stack's category; repairs and unchanged damage were filtered out
        // above by now.damage <= old.damage.
        double chance = unbreakingChance(player, now.category);
        if (chance <= 0.0D) {
            return false;
        }
        // Each point of damage taken since the last tick is refunded with the given chance
        int damageAdded = now.damage - old.damage;
        // For example, 5 points taken at tier ii (0.20) roll five times; two successes give
        // refundedDamage 2 and a target of now.damage - 2.
        int refundedDamage = 0;
        for (int index = 0; index < damageAdded; index++) {
            if (rollChance(chance)) {
                refundedDamage++;
            }
        }
        if (refundedDamage <= 0) {
            return false;
        }
        // refundedDamage never exceeds damageAdded, so the result is at least old.damage anyway;
        // e.g. old 10, now 13, three refunds give 10.
        int targetDamage = Math.max(old.damage, now.damage - refundedDamage);
        // Changes the live stack held in the slot, so no slot.set is needed here.
        setDamage(stack, targetDamage);
        return true;
    }

    /**
     * Math.random() is in [0, 1), so 0.5 succeeds about half the time and 0 or less never does.
     */
    private static boolean rollChance(double chance) {
        return chance > 0.0D && Math.random() < chance;
    }

    /**
     * Maps a category to its powerup id prefix; the part before '/' is the job id that
     * getJobForPowerup uses as a fallback. Bows and swords share one job, and NONE gets no chance.
     */
    private static double unbreakingChance(Object player, ToolCategory category) {
        switch (category) {
            case PICKAXE:
                return tierChance(player, "jobsplus:miner/pickaxe_unbreaking_");
            case SHOVEL:
                return tierChance(player, "jobsplus:digger/shovel_unbreaking_");
            case AXE:
                return tierChance(player, "jobsplus:lumberjack/axe_unbreaking_");
            case BOW:
                return tierChance(player, "jobsplus:hunter/bow_unbreaking_");
            case SWORD:
                return tierChance(player, "jobsplus:hunter/sword_unbreaking_");
            case ARMOR:
                return tierChance(player, "jobsplus:smith/armor_unbreaking_");
            default:
                return 0.0D;
        }
    }

    /**
     * Checks tiers from highest to lowest and returns the first active one, so with both i and iii
     * active the result is 0.30. Each tier adds 0.10, and each check may cost several reflective
     * lookups.
     */
    private static double tierChance(Object player, String prefix) {
        if (hasActivePowerup(player, prefix + "v")) {
            return 0.50D;
        }
        if (hasActivePowerup(player, prefix + "iv")) {
            return 0.40D;
        }
        if (hasActivePowerup(player, prefix + "iii")) {
            return 0.30D;
        }
        if (hasActivePowerup(player, prefix + "ii")) {
            return 0.20D;
        }
        if (hasActivePowerup(player, prefix + "i")) {
            return 0.10D;
        }
        return 0.0D;
    }

    /**
     * Asks the player for the powerup directly first; if that finds nothing active, finds the
     * player's job from the id prefix and scans all of that job's powerups for an active one whose
     * instance location equals the id.
     */
    private static boolean hasActivePowerup(Object player, String powerupId) {
        if (hasActivePowerupViaJobsPlayer(player, powerupId)) {
            return true;
        }
        Object job = getJobForPowerup(player, powerupId);
        if (job == null) {
            return false;
        }
        Object powerupManager = invokeQuietAny(job, "getPowerupManager");
        for (Object powerup : asList(invokeQuietAny(powerupManager, "getAllPowerups"))) {
            if (!isActiveState(powerup)) {
                continue;
            }
            Object instance = invokeQuietAny(powerup, "getPowerupInstance");
            if (powerupId.equals(locationString(instance))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Relies on a jobsplus$getPowerup method on the player, looked up with the powerup instance's
     * runtime class as parameter type; any failure, including a missing method, counts as not
     * active.
     */
    private static boolean hasActivePowerupViaJobsPlayer(Object player, String powerupId) {
        try {
            Object instance = powerupInstance(powerupId);
            if (instance == null) {
                return false;
            }
            return isActiveState(invokeOneArg(player, "jobsplus$getPowerup", instance.getClass(), instance));
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Takes the text before the first '/' as the job id: "jobsplus:miner/pickaxe_unbreaking_v"
     * gives "jobsplus:miner". An id with no slash, or starting with one, gives null.
     */
    private static Object getJobForPowerup(Object player, String powerupId) {
        int slash = powerupId.indexOf('/');
        if (slash <= 0) {
            return null;
        }
        return getJob(player, powerupId.substring(0, slash));
    }

    /**
     * Tries jobsplus$getJob with the job instance; only if that throws, including when the method
     * is absent, does it scan jobsplus$getJobs for a job whose instance location matches. A call
     * that returns null is returned as is, with no scan.
     */
    private static Object getJob(Object player, String jobId) {
        Object instance = jobInstance(jobId);
        if (instance == null) {
            return null;
        }
        try {
            return invokeOneArg(player, "jobsplus$getJob", instance.getClass(), instance);
        } catch (Throwable ignored) {
            for (Object job : asList(invokeQuietAny(player, "jobsplus$getJobs"))) {
                Object jobInstance = invokeQuietAny(job, "getJobInstance");
                if (jobId.equals(locationString(jobInstance))) {
                    return job;
                }
            }
        }
        return null;
    }

    /**
     * Unlike jobInstance, failures here propagate; hasActivePowerupViaJobsPlayer catches them and
     * treats them as not active.
     */
    private static Object powerupInstance(String id) throws Exception {
        Class<?> identifierClass = classForName("net.minecraft.class_2960", "net.minecraft.util.Identifier");
        Object identifier = identifier(identifierClass, id);
        if (identifier == null) {
            return null;
        }
        Class<?> powerupInstance = Class.forName("com.eldalio.jobsplus.integration.arc.holder.holders.powerup.PowerupInstance");
        return powerupInstance.getMethod("of", identifierClass).invoke(null, identifier);
    }

    private static Object jobInstance(String id) {
        try {
            Class<?> identifierClass = classForName("net.minecraft.class_2960", "net.minecraft.util.Identifier");
            Object identifier = identifier(identifierClass, id);
            if (identifier == null) {
                return null;
            }
            Class<?> jobInstance = Class.forName("com.eldalio.jobsplus.integration.arc.holder.holders.job.JobInstance");
            return jobInstance.getMethod("of", identifierClass).invoke(null, identifier);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Compares the state's text case-insensitively, accepting "ACTIVE" itself or any text ending
     * in ".ACTIVE". A null powerup or state becomes "NULL" and counts as inactive.
     */
    private static boolean isActiveState(Object powerup) {
        Object state = invokeQuietAny(powerup, "getState");
        String value = String.valueOf(state).toUpperCase(Locale.ROOT);
        return "ACTIVE".equals(value) || value.endsWith(".ACTIVE");
    }

    /**
     * Reads getLocation from a job or powerup instance; a null instance or unreadable location
     * gives an empty string.
     */
    private static String locationString(Object resourceLocationWrapper) {
        Object location = invokeQuietAny(resourceLocationWrapper, "getLocation");
        return location == null ? "" : location.toString();
    }

    /**
     * Lists slots in the order main, armor, offhand with keys such as "main:0"; the keys line
     * snapshots up between ticks, so a stack moved to another slot is compared with whatever that
     * slot held before.
     */
    private static List<SlotRef> inventorySlots(Object player) {
        Object inventory = invokeQuietAny(player, "getInventory", "method_31548");
        if (inventory == null) {
            return Collections.emptyList();
        }
        List<SlotRef> slots = new ArrayList<>();
        addSlots(slots, "main", fieldValueAny(inventory, "main", "field_7547"));
        addSlots(slots, "armor", fieldValueAny(inventory, "armor", "field_7548"));
        addSlots(slots, "offhand", fieldValueAny(inventory, "offHand", "field_7544"));
        return slots;
    }

    /**
     * A field that is missing or not a List adds nothing. Each SlotRef holds the live list, so
     * reads and writes go straight to the inventory.
     */
    private static void addSlots(List<SlotRef> target, String prefix, Object listObject) {
        if (!(listObject instanceof List<?>)) {
            return;
        }
        List<?> list = (List<?>) listObject;
        for (int index = 0; index < list.size(); index++) {
            target.add(new SlotRef(prefix + ":" + index, list, index));
        }
    }

    /**
     * Marks the inventory dirty and asks the player's open screen handler to send content updates
     * so changed slots are pushed out; each step is skipped silently if its method or field can't
     * be found.
     */
    private static void markInventoryDirty(Object player) {
        Object inventory = invokeQuietAny(player, "getInventory", "method_31548");
        invokeQuietAny(inventory, "markDirty", "method_5448");
        Object screenHandler = fieldValueAny(player, "currentScreenHandler", "field_7498");
        invokeQuietAny(screenHandler, "sendContentUpdates", "method_34252");
    }

    /**
     * Checks categories in a fixed order and returns the first match, so an item in both the
     * pickaxe and axe tags counts as PICKAXE. Within each, tags come before id lists and suffixes;
     * e.g. "modid:iron_hammer" is PICKAXE by suffix alone. Armor is matched only by id suffix.
     */
    private static ToolCategory categorize(Object stack, String itemId) {
        boolean pickaxe = matchesTag(stack, TAG_MINECRAFT_PICKAXES)
                || matchesTag(stack, TAG_JOBSPLUS_HAMMERS)
                || contains(VANILLA_PICKAXES, itemId)
                || itemId.endsWith("_hammer");
        if (pickaxe) {
            return ToolCategory.PICKAXE;
        }

        boolean shovel = matchesTag(stack, TAG_MINECRAFT_SHOVELS)
                || matchesTag(stack, TAG_JOBSPLUS_EXCAVATORS)
                || contains(VANILLA_SHOVELS, itemId)
                || itemId.endsWith("_excavator");
        if (shovel) {
            return ToolCategory.SHOVEL;
        }

        boolean axe = matchesTag(stack, TAG_MINECRAFT_AXES)
                || matchesTag(stack, TAG_JOBSPLUS_HATCHETS)
                || contains(VANILLA_AXES, itemId)
                || itemId.endsWith("_hatchet");
        if (axe) {
            return ToolCategory.AXE;
        }

        boolean bow = matchesTag(stack, TAG_C_BOWS)
                || matchesTag(stack, TAG_JOBSPLUS_COMPOUND_BOWS)
                || "minecraft:bow".equals(itemId)
                || itemId.endsWith("_compound_bow")
                || itemId.endsWith("_compoundbow");
        if (bow) {
            return ToolCategory.BOW;
        }

        boolean sword = matchesTag(stack, TAG_MINECRAFT_SWORDS)
                || matchesTag(stack, TAG_JOBSPLUS_LONGSWORDS)
                || contains(VANILLA_SWORDS, itemId)
                || itemId.endsWith("_longsword")
                || itemId.endsWith("_long_sword");
        if (sword) {
            return ToolCategory.SWORD;
        }

        if (itemId.endsWith("_helmet") || itemId.endsWith("_chestplate") || itemId.endsWith("_leggings") || itemId.endsWith("_boots")) {
            return ToolCategory.ARMOR;
        }

        return ToolCategory.NONE;
    }

    private static boolean contains(String[] values, String target) {
        for (String value : values) {
            if (value.equals(target)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Calls the stack's isIn with the tag key; any failure or a result other than true counts as
     * not in the tag.
     */
    private static boolean matchesTag(Object stack, String tagId) {
        try {
            Object tagKey = tagKey(tagId);
            if (tagKey == null) {
                return false;
            }
            Object result = invokeOneArgAny(stack, new String[]{"isIn", "method_31573"}, tagKey.getClass(), tagKey);
            return Boolean.TRUE.equals(result);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Builds an item-registry tag key through a static two-argument method found by name and count
     * only, then caches it.
     */
    private static Object tagKey(String tagId) {
        Object cached = TAG_KEYS.get(tagId);
        if (cached != null) {
            return cached;
        }
        try {
            Class<?> registryKeys = classForName("net.minecraft.class_7924", "net.minecraft.registry.RegistryKeys");
            Object itemRegistryKey = fieldValueAny(registryKeys, "ITEM", "field_41197");
            Class<?> identifierClass = classForName("net.minecraft.class_2960", "net.minecraft.util.Identifier");
            Object id = identifier(identifierClass, tagId);
            Class<?> tagKeyClass = classForName("net.minecraft.class_6862", "net.minecraft.registry.tag.TagKey");
            Method of = findStaticMethod(tagKeyClass, new String[]{"of", "method_40092"}, 2);
            if (of == null) {
                return null;
            }
            Object result = of.invoke(null, itemRegistryKey, id);
            if (result != null) {
                TAG_KEYS.put(tagId, result);
            }
            return result;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Asks the item registry for the item's id, falling back to the item's toString when that id
     * is null, and to toString or an empty string when anything throws. The result feeds the id
     * lists and suffix checks in categorize.
     */
    private static String itemId(Object stack) {
        try {
            Object item = invokeQuietAny(stack, "getItem", "method_7909");
            Object registry = fieldValueAny(classForName("net.minecraft.class_7923", "net.minecraft.registry.Registries"), "ITEM", "field_41178");
            Object id = invokeOneArgAny(registry, new String[]{"getId", "method_10221"}, item.getClass(), item);
            return id == null ? String.valueOf(item) : id.toString();
        } catch (Throwable ignored) {
            Object item = invokeQuietAny(stack, "getItem", "method_7909");
            return item == null ? "" : item.toString();
        }
    }

    /**
     * A failed call reads as not empty.
     */
    private static boolean isEmpty(Object stack) {
        return Boolean.TRUE.equals(invokeQuietAny(stack, "isEmpty", "method_7960"));
    }

    /**
     * Failed calls read as false here and as 0 in the getters below, so an unreadable stack is
     * treated as non-damageable and never gets a refund.
     */
    private static boolean isDamageable(Object stack) {
        return Boolean.TRUE.equals(invokeQuietAny(stack, "isDamageable", "method_7963"));
    }

    private static int getDamage(Object stack) {
        return toInt(invokeQuietAny(stack, "getDamage", "method_7919"));
    }

    private static int getMaxDamage(Object stack) {
        return toInt(invokeQuietAny(stack, "getMaxDamage", "method_7936"));
    }

    private static int getCount(Object stack) {
        return toInt(invokeQuietAny(stack, "getCount", "method_7947"));
    }

    /**
     * Looks up setDamage(int) by either name, searching superclasses too; if neither is found or
     * the call throws, the stack is left unchanged and restoreDurability still reports a change.
     */
    private static void setDamage(Object stack, int damage) {
        try {
            Method setDamage = findMethod(stack.getClass(), "setDamage", int.class);
            if (setDamage == null) {
                setDamage = findMethod(stack.getClass(), "method_7974", int.class);
            }
            if (setDamage != null) {
                setDamage.invoke(stack, damage);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Falls back to the same stack object when copy can't be called, so the snapshot's copy then
     * refers to the live stack.
     */
    private static Object copyStack(Object stack) {
        Object copy = invokeQuietAny(stack, "copy", "method_7972");
        return copy == null ? stack : copy;
    }

    /**
     * Tries three method names in turn; a result that is not a UUID gives null.
     */
    private static UUID playerUuid(Object player) {
        Object uuid = invokeQuietAny(player, "getUuid", "getUUID", "method_5667");
        return uuid instanceof UUID ? (UUID) uuid : null;
    }

    /**
     * Finds a static one-String factory named of, or its alternate name; null when neither exists,
     * which callers treat as no result.
     */
    private static Object identifier(Class<?> identifierClass, String id) throws Exception {
        Method of = findStaticMethod(identifierClass, "of", String.class);
        if (of == null) {
            of = findStaticMethod(identifierClass, "method_60654", String.class);
        }
        return of == null ? null : of.invoke(null, id);
    }

    /**
     * Returns the first name that loads, in order; rethrows the last ClassNotFoundException when
     * none load, or a new one when no names are given.
     */
    private static Class<?> classForName(String... names) throws ClassNotFoundException {
        ClassNotFoundException last = null;
        for (String name : names) {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException e) {
                last = e;
            }
        }
        throw last == null ? new ClassNotFoundException() : last;
    }

    /**
     * A List is returned as is, another Collection or an array is copied into a new list, and null
     * or any other value gives an empty list, so callers can iterate failed lookups without
     * checks.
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
            for (int index = 0; index < length; index++) {
                list.add(Array.get(value, index));
            }
            return list;
        }
        return Collections.emptyList();
    }

    /**
     * Walks the class and its superclasses, trying the public lookup, which also finds inherited
     * public methods, then the declared one, and makes the hit accessible. Returns null rather
     * than throwing when nothing matches.
     */
    private static Method findMethod(Class<?> type, String name, Class<?>... parameterTypes) {
        Class<?> current = type;
        while (current != null) {
            try {
                Method method = current.getMethod(name, parameterTypes);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException ignored) {
            }
            try {
                Method method = current.getDeclaredMethod(name, parameterTypes);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException ignored) {
            }
            current = current.getSuperclass();
        }
        return null;
    }

    /**
     * Uses the first hit from findMethod; if that method is not static the result is null, with no
     * further search.
     */
    private static Method findStaticMethod(Class<?> type, String name, Class<?>... parameterTypes) {
        Method method = findMethod(type, name, parameterTypes);
        return method != null && Modifier.isStatic(method.getModifiers()) ? method : null;
    }

    /**
     * Matches by name and parameter count only, public methods first, then those declared on the
     * class itself; the first hit in the order reflection lists them wins, so same-count overloads
     * are not told apart.
     */
    private static Method findStaticMethod(Class<?> type, String[] names, int parameterCount) {
        for (Method method : type.getMethods()) {
            if (!Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != parameterCount) {
                continue;
            }
            for (String name : names) {
                if (name.equals(method.getName())) {
                    method.setAccessible(true);
                    return method;
                }
            }
        }
        for (Method method : type.getDeclaredMethods()) {
            if (!Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != parameterCount) {
                continue;
            }
            for (String name : names) {
                if (name.equals(method.getName())) {
                    method.setAccessible(true);
                    return method;
                }
            }
        }
        return null;
    }

    /**
     * Exact parameter-type lookup; throws when absent, which callers catch as their signal to fall
     * back.
     */
    private static Object invokeOneArg(Object target, String name, Class<?> argType, Object arg) throws Exception {
        Method method = findMethod(target.getClass(), name, argType);
        if (method == null) {
            throw new NoSuchMethodException(target.getClass().getName() + "." + name);
        }
        return method.invoke(target, arg);
    }

    /**
     * Tries each name with the argument's exact class first, then any one-argument method with a
     * listed name whose parameter type accepts the argument, such as an interface or superclass of
     * the argument's class.
     */
    private static Object invokeOneArgAny(Object target, String[] names, Class<?> argType, Object arg) throws Exception {
        for (String name : names) {
            Method method = findMethod(target.getClass(), name, argType);
            if (method != null) {
                return method.invoke(target, arg);
            }
        }
        Method compatible = findCompatibleOneArgMethod(target.getClass(), names, arg);
        if (compatible != null) {
            return compatible.invoke(target, arg);
        }
        throw new NoSuchMethodException(target.getClass().getName());
    }

    private static Method findCompatibleOneArgMethod(Class<?> type, String[] names, Object arg) {
        for (Method method : type.getMethods()) {
            if (isCompatibleOneArgMethod(method, names, arg)) {
                method.setAccessible(true);
                return method;
            }
        }
        for (Method method : type.getDeclaredMethods()) {
            if (isCompatibleOneArgMethod(method, names, arg)) {
                method.setAccessible(true);
                return method;
            }
        }
        return null;
    }

    /**
     * A null argument matches any one-parameter method with a listed name. A primitive parameter
     * never matches a non-null argument, since isAssignableFrom does not unbox.
     */
    private static boolean isCompatibleOneArgMethod(Method method, String[] names, Object arg) {
        if (method.getParameterCount() != 1) {
            return false;
        }
        boolean nameMatches = false;
        for (String name : names) {
            if (name.equals(method.getName())) {
                nameMatches = true;
                break;
            }
        }
        if (!nameMatches) {
            return false;
        }
        Class<?> parameter = method.getParameterTypes()[0];
        return arg == null || parameter.isAssignableFrom(arg.getClass());
    }

    /**
     * Calls the first listed zero-argument method that is found; if that call throws, the next
     * name is tried. A null target, no match or all calls failing gives null.
     */
    private static Object invokeQuietAny(Object target, String... names) {
        if (target == null) {
            return null;
        }
        for (String name : names) {
            try {
                Method method = findMethod(target.getClass(), name);
                if (method != null) {
                    return method.invoke(target);
                }
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    /**
     * Given a Class it reads static fields, otherwise instance fields. For each class up the
     * hierarchy it tries every name, public lookup then declared, and returns the first value
     * read, which may itself be null.
     */
    private static Object fieldValueAny(Object target, String... names) {
        if (target == null) {
            return null;
        }
        Class<?> type = target instanceof Class<?> ? (Class<?>) target : target.getClass();
        Object instance = target instanceof Class<?> ? null : target;
        Class<?> current = type;
        while (current != null) {
            for (String name : names) {
                try {
                    Field field = current.getField(name);
                    field.setAccessible(true);
                    return field.get(instance);
                } catch (Throwable ignored) {
                }
                try {
                    Field field = current.getDeclaredField(name);
                    field.setAccessible(true);
                    return field.get(instance);
                } catch (Throwable ignored) {
                }
            }
            current = current.getSuperclass();
        }
        return null;
    }

    /**
     * Non-numbers, including null, read as 0; wider numbers are narrowed by intValue.
     */
    private static int toInt(Object value) {
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    /**
     * NONE marks stacks that never get refunds; every other value has its own powerup prefix in
     * unbreakingChance.
     */
    private enum ToolCategory {
        NONE,
        PICKAXE,
        SHOVEL,
        AXE,
        BOW,
        SWORD,
        ARMOR
    }

    /**
     * Live view of one index in an inventory list; key is the prefix plus index, which PREVIOUS
     * matches across ticks.
     */
    private static final class SlotRef {
        final String key;
        final List<?> list;
        final int index;

        SlotRef(String key, List<?> list, int index) {
            this.key = key;
            this.list = list;
            this.index = index;
        }

        Object get() {
            return list.get(index);
        }

        /**
         * The unchecked cast lets a saved copy be written back into the inventory list.
         */
        @SuppressWarnings("unchecked")
        void set(Object stack) {
            ((List<Object>) list).set(index, stack);
        }
    }

    /**
     * Values read from a stack at one tick. stack keeps the live object for the identity test in
     * restoreDurability, while copy is taken only for damageable, categorized stacks so a broken
     * tool can be put back.
     */
    private static final class SlotSnapshot {
        final boolean empty;
        final String itemId;
        final int damage;
        final int maxDamage;
        final int count;
        final boolean damageable;
        final ToolCategory category;
        final Object copy;
        final Object stack;

        private SlotSnapshot(boolean empty, String itemId, int damage, int maxDamage, int count, boolean damageable, ToolCategory category, Object copy, Object stack) {
            this.empty = empty;
            this.itemId = itemId;
            this.damage = damage;
            this.maxDamage = maxDamage;
            this.count = count;
            this.damageable = damageable;
            this.category = category;
            this.copy = copy;
            this.stack = stack;
        }

        /**
         * A null or empty stack gives an empty snapshot with category NONE; for a non-damageable
         * stack, damage and maxDamage stay 0 and no copy is made.
         */
        static SlotSnapshot of(Object stack) {
            if (stack == null || isEmpty(stack)) {
                return new SlotSnapshot(true, "", 0, 0, 0, false, ToolCategory.NONE, null, stack);
            }
            String itemId = itemId(stack);
            boolean damageable = isDamageable(stack);
            int damage = damageable ? getDamage(stack) : 0;
            int maxDamage = damageable ? getMaxDamage(stack) : 0;
            int count = getCount(stack);
            ToolCategory category = categorize(stack, itemId);
            // Copying every damageable tool or armor piece each tick keeps the saved copy no more
            // than one tick old.
            Object copy = damageable && category != ToolCategory.NONE ? copyStack(stack) : null;
            return new SlotSnapshot(false, itemId, damage, maxDamage, count, damageable, category, copy, stack);
        }
    }
}
