/*
 * Grants PokeTrainer job experience for job-coin events whose source action holder is the
 * poketrainer job. It finds the player's matching job entry through reflective no-argument calls.
 * It then calls that entry's double-argument experience method with an amount derived from the
 * coin amount. Any failure is printed to standard error and swallowed.
 */
package com.eldalio.jobsplus.compat;

import java.lang.reflect.Method;
import java.util.List;

public final class PokeTrainerCompat {

    private static final String POKE_TRAINER_ID = "jobsplus:poketrainer";

    private PokeTrainerCompat() {
    }

    /**
     * Returns early unless the holder renders as exactly the poketrainer id and the player has a
     * job entry whose job instance renders the same. XP is twice the coin amount with a floor of 1
     * (5 becomes 10, 0.3 becomes 1); a zero or negative amount grants a flat 100.
     */
    public static void afterJobCoin(Object event, double amount) {
        try {
            if (event == null) {
                return;
            }

            String coinHolder = getLocationString(invokeNoArg(event, "getSourceActionHolder"));
            if (!POKE_TRAINER_ID.equals(coinHolder)) {
                return;
            }

            Object player = invokeNoArg(event, "getPlayer");
            if (player == null) {
                return;
            }

            Object playerJobsObject = invokeNoArg(player, "jobsplus$getJobs");
            // Only an actual List is accepted here; any other shape returns early.
            if (!(playerJobsObject instanceof List<?> playerJobs)) {
                return;
            }

            Object playerJob = null;
            for (Object candidate : playerJobs) {
                if (candidate == null) {
                    continue;
                }

                String jobInstanceLocation = getLocationString(invokeNoArg(candidate, "getJobInstance"));
                if (POKE_TRAINER_ID.equals(jobInstanceLocation)) {
                    playerJob = candidate;
                    break;
                }
            }

            if (playerJob == null) {
                return;
            }

            double xpAmount = amount > 0.0D ? Math.max(1.0D, amount * 2.0D) : 100.0D;
            // Falls back to the non-event variant only when no addExperience with a double or
            // Double parameter exists; when neither exists nothing is granted and nothing is
            // logged.
            Method addExperience = findOneArg(playerJob.getClass(), "addExperience", double.class);
            if (addExperience == null) {
                addExperience = findOneArg(playerJob.getClass(), "addExperienceWithoutEvent", double.class);
            }

            if (addExperience != null) {
                addExperience.invoke(playerJob, xpAmount);
                System.out.println("[JobsPlus-PokeTrainerFix] granted job xp=" + xpAmount + " holder=" + coinHolder);
            }
        } catch (Throwable throwable) {
            System.err.println("[JobsPlus-PokeTrainerFix] " + throwable);
        }
    }

    /**
     * Uses the location's toString rather than its namespace and path, and returns null for a
     * missing holder, missing accessor or any failure; null never equals the id.
     */
    private static String getLocationString(Object holder) {
        if (holder == null) {
            return null;
        }

        try {
            Object location = invokeNoArg(holder, "getLocation");
            return location == null ? null : String.valueOf(location);
        } catch (Throwable throwable) {
            return null;
        }
    }

    private static Object invokeNoArg(Object target, String methodName) throws Exception {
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
     * For each class, declared no-argument methods are checked before the public no-argument
     * method of each directly implemented interface. A missing interface method throws
     * NoSuchMethodException, which is swallowed so the search continues.
     */
    private static Method findNoArg(Class<?> type, String methodName) {
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            for (Method method : current.getDeclaredMethods()) {
                if (method.getName().equals(methodName) && method.getParameterCount() == 0) {
                    method.setAccessible(true);
                    return method;
                }
            }

            for (Class<?> iface : current.getInterfaces()) {
                try {
                    Method method = iface.getMethod(methodName);
                    method.setAccessible(true);
                    return method;
                } catch (Throwable ignored) {
                }
            }
        }

        return null;
    }

    /**
     * Accepts a single parameter equal to the requested type or to double or Double, so with the
     * double.class argument used here any double-typed overload matches; interfaces are not
     * searched.
     */
    private static Method findOneArg(Class<?> type, String methodName, Class<?> parameterType) {
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            for (Method method : current.getDeclaredMethods()) {
                if (method.getName().equals(methodName)
                        && method.getParameterCount() == 1
                        && (method.getParameterTypes()[0] == parameterType
                        || method.getParameterTypes()[0] == double.class
                        || method.getParameterTypes()[0] == Double.class)) {
                    method.setAccessible(true);
                    return method;
                }
            }
        }

        return null;
    }
}
