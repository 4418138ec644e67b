/*
 * Pays a fixed award when an alchemist job levels up. A positive experience amount must come with
 * a level-up, and the job's location string must read "jobsplus:alchemist". The player object is
 * then found reflectively from the job progress object and passed with 15.0 to
 * CobbleDollarsCompat.award. Members are reached by name through the superclass chain, then the
 * class's own direct interfaces. Failures are swallowed, and only the first prints a stack trace.
 */
package com.eldalio.jobsplus.compat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class AlchemyMoneyCompat {
    /**
     * Set by the first caught failure and never reset, so later failures print nothing.
     */
    private static boolean warned = false;

    public static void afterExperienceSet(Object jobProgress, double amount, boolean leveledUp) {
        // For example, leveledUp true with amount 0 still returns here and awards nothing.
        if (!leveledUp || jobProgress == null || amount <= 0) {
            return;
        }
        // Throwable is caught so reflection errors, and anything thrown by the award call, never
        // reach the caller.
        try {
            if (!isAlchemistJob(jobProgress)) {
                return;
            }
            Object serverPlayer = serverPlayer(jobProgress);
            if (serverPlayer != null) {
                CobbleDollarsCompat.award(serverPlayer, 15.0);
            }
        } catch (Throwable t) {
            if (!warned) {
                warned = true;
                t.printStackTrace();
            }
        }
    }

    private static boolean isAlchemistJob(Object jobProgress) throws Exception {
        // The getter is preferred; the jobInstance field is read only when the getter is absent or
        // returns null.
        Object instance = invokeNoArgs(jobProgress, "getJobInstance");
        if (instance == null) {
            instance = getField(jobProgress, "jobInstance");
        }
        if (instance == null) {
            return false;
        }
        Object location = invokeNoArgs(instance, "getLocation");
        return location != null && "jobsplus:alchemist".equals(String.valueOf(location));
    }

    private static Object serverPlayer(Object jobProgress) throws Exception {
        Object player = getField(jobProgress, "player");
        if (player == null) {
            return null;
        }
        // The value returned by jobsplus$getPlayer is passed on without any type check.
        Method method = findMethod(player.getClass(), "jobsplus$getPlayer");
        if (method != null) {
            method.setAccessible(true);
            return method.invoke(player);
        }
        return null;
    }

    private static Object invokeNoArgs(Object target, String name) throws Exception {
        Method method = findMethod(target.getClass(), name);
        if (method == null) {
            return null;
        }
        method.setAccessible(true);
        return method.invoke(target);
    }

    /**
     * Walks up the superclasses on a missing field; any other failure, such as a denied access,
     * returns null instead of throwing.
     */
    private static Object getField(Object target, String name) {
        Class<?> cls = target.getClass();
        while (cls != null) {
            try {
                Field field = cls.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException ignored) {
                cls = cls.getSuperclass();
            } catch (Throwable ignored) {
                return null;
            }
        }
        return null;
    }

    /**
     * Superclasses are searched before interfaces, and only the starting class's direct interfaces
     * are checked, through getMethod.
     */
    private static Method findMethod(Class<?> cls, String name, Class<?>... args) {
        Class<?> current = cls;
        while (current != null) {
            try {
                return current.getDeclaredMethod(name, args);
            } catch (NoSuchMethodException ignored) {
                current = current.getSuperclass();
            }
        }
        for (Class<?> iface : cls.getInterfaces()) {
            try {
                return iface.getMethod(name, args);
            } catch (NoSuchMethodException ignored) {
            }
        }
        return null;
    }
}
