/*
 * Reads, writes and charges a player's CobbleDollars balance by reflection, and prices the next
 * job a player may start. Balance access goes through getBig and setBig, which locate the accessor
 * with find and invoke it. The start cost depends only on the number of performing jobs, which
 * optionsCount reads by reflection, and the text helpers shorten that same cost for display.
 * Errors stay inside this class: reads fall back to zero, and a write that throws is reported on
 * standard error.
 */
package com.eldalio.jobsplus.compat;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.List;

/**
 * Reflection based compatibility layer for CobbleDollars.
 *
 * The player object is expected to expose these methods:
 *
 * - BigInteger cobbleDollars$getCobbleDollars()
 * - void cobbleDollars$setCobbleDollars(BigInteger amount)
 */
public final class CobbleDollarsCompat
{
    private CobbleDollarsCompat()
    {
    }

    /**
     * Rounds a fractional reward up, so 2.1 adds 3. A null player or a non-positive amount leaves
     * the balance unchanged.
     */
    public static void award(Object player, double amount)
    {
        if (player == null || amount <= 0.0D)
        {
            return;
        }

        BigInteger bonus = BigInteger.valueOf((long) Math.ceil(amount));
        setBig(player, getBig(player).add(bonus));
    }

    public static double get(Object player)
    {
        return getBig(player).doubleValue();
    }

    public static void set(Object player, double amount)
    {
        // Rounds down and clamps at zero, so 7.9 stores 7 and -3 stores 0.
        setBig(player, BigInteger.valueOf((long) Math.max(0.0D, Math.floor(amount))));
    }

    /**
     * Start cost for the given job count, capped at Integer.MAX_VALUE.
     */
    public static int getStartCostForCount(int currentAmountOfEnabledJobs)
    {
        BigInteger cost = cost(currentAmountOfEnabledJobs);
        // The cost is never negative, so only the upper bound needs a cap; intValue on a larger
        // value would wrap.
        return cost.compareTo(BigInteger.valueOf(Integer.MAX_VALUE)) > 0 ? Integer.MAX_VALUE : cost.intValue();
    }

    /**
     * Start cost as a double; very large values lose precision here, while the payment in
     * tryChargeForNextJob stays exact.
     */
    public static double getStartCostDoubleForOptions(Object player)
    {
        return cost(optionsCount(player)).doubleValue();
    }

    public static String getStartCostTextForOptions(Object player)
    {
        return shortMoney(cost(optionsCount(player)));
    }

    public static String getStartCostTextForCount(int currentAmountOfEnabledJobs)
    {
        return shortMoney(cost(currentAmountOfEnabledJobs));
    }

    public static String getStartCostWordForOptions(Object player)
    {
        return wordMoney(cost(optionsCount(player)));
    }

    public static String getStartCostWordForCount(int currentAmountOfEnabledJobs)
    {
        return wordMoney(cost(currentAmountOfEnabledJobs));
    }

    public static boolean tryChargeForNextJob(Object player)
    {
        // Counts performing jobs, as the option-based display methods do, so the charged price
        // is the shown one.
        BigInteger cost = cost(optionsCount(player));

        // Fewer than two performing jobs cost nothing, so the charge succeeds without reading or
        // writing the balance.
        if (cost.signum() <= 0)
        {
            return true;
        }

        BigInteger current = getBig(player);

        // An insufficient balance is left untouched and the charge reports false.
        if (current.compareTo(cost) < 0)
        {
            return false;
        }

        setBig(player, current.subtract(cost));
        return true;
    }

    private static BigInteger cost(int currentAmountOfEnabledJobs)
    {
        if (currentAmountOfEnabledJobs < 2)
        {
            return BigInteger.ZERO;
        }

        // The first job is free and each further one adds 10000: a count of 3 gives (3 - 1) *
        // 10000 = 20000. Any count below 2, negatives included, returns zero above. The
        // subtraction is done in long, so it cannot overflow.
        return BigInteger.valueOf(currentAmountOfEnabledJobs - 1L).multiply(BigInteger.valueOf(10000L));
    }

    private static String shortMoney(BigInteger value)
    {
        if (value == null || value.signum() == 0)
        {
            return "0";
        }

        BigInteger thousand = BigInteger.valueOf(1_000L);
        BigInteger million = BigInteger.valueOf(1_000_000L);
        BigInteger billion = BigInteger.valueOf(1_000_000_000L);
        BigInteger trillion = BigInteger.valueOf(1_000_000_000_000L);

        // Units are tried from largest to smallest, so 2000000 becomes "2M" rather than "2000K". A
        // value that is not a whole multiple of 1000, such as 12500, is printed in full.
        if (value.mod(trillion).signum() == 0)
        {
            return trim(value, trillion) + "T";
        }
        if (value.mod(billion).signum() == 0)
        {
            return trim(value, billion) + "B";
        }
        if (value.mod(million).signum() == 0)
        {
            return trim(value, million) + "M";
        }
        if (value.mod(thousand).signum() == 0)
        {
            return trim(value, thousand) + "K";
        }

        return value.toString();
    }

    private static String wordMoney(BigInteger value)
    {
        if (value == null || value.signum() == 0)
        {
            return "0";
        }

        BigInteger thousand = BigInteger.valueOf(1_000L);
        BigInteger million = BigInteger.valueOf(1_000_000L);
        BigInteger billion = BigInteger.valueOf(1_000_000_000L);
        BigInteger trillion = BigInteger.valueOf(1_000_000_000_000L);

        // Uses the same choice of unit as shortMoney but spells it out, so 20000 gives "20
        // Thousand".
        if (value.mod(trillion).signum() == 0)
        {
            return trim(value, trillion) + " Trillion";
        }
        if (value.mod(billion).signum() == 0)
        {
            return trim(value, billion) + " Billion";
        }
        if (value.mod(million).signum() == 0)
        {
            return trim(value, million) + " Million";
        }
        if (value.mod(thousand).signum() == 0)
        {
            return trim(value, thousand) + " Thousand";
        }

        return value.toString();
    }

    /**
     * Only called with an exact multiple of the unit, so 5000 becomes "5" and takes the caller's
     * suffix, while 1500 is never shortened and reads "1500".
     */
    private static String trim(BigInteger value, BigInteger unit)
    {
        return value.divide(unit).toString();
    }

    /**
     * Counts the entries of the list that getPreformingJobs returns. A missing method, a non-list
     * result or any exception counts as 0, and cost treats 0 as free.
     */
    private static int optionsCount(Object player)
    {
        try
        {
            Object jobs = call(player, "getPreformingJobs");
            return jobs instanceof List<?> list ? list.size() : 0;
        }
        catch (Throwable throwable)
        {
            return 0;
        }
    }

    private static BigInteger getBig(Object player)
    {
        try
        {
            // Any failure, including a null player or a missing getter, reads as zero.
            return toBig(call(player, "cobbleDollars$getCobbleDollars"));
        }
        catch (Throwable throwable)
        {
            return BigInteger.ZERO;
        }
    }

    private static void setBig(Object player, BigInteger value)
    {
        try
        {
            // The setter must take exactly one argument. If none is found, the write is skipped
            // without a message.
            Method setter = find(player.getClass(), "cobbleDollars$setCobbleDollars", 1);
            if (setter != null)
            {
                // Negative values are clamped to zero before the write, so this class never sets a
                // balance below zero.
                setter.invoke(player, value.max(BigInteger.ZERO));
            }
        }
        catch (Throwable throwable)
        {
            System.err.println("[JobsPlus/CobbleDollarsCompat] Failed to set CobbleDollars: " + throwable);
        }
    }

    /**
     * Returns a BigInteger as it is. Any other Number is narrowed through longValue, so a Double
     * of 12.7 gives 12. Anything else is parsed from its string form, and null or text that cannot
     * be parsed gives zero.
     */
    private static BigInteger toBig(Object value)
    {
        if (value instanceof BigInteger bigInteger)
        {
            return bigInteger;
        }
        if (value instanceof Number number)
        {
            return BigInteger.valueOf(number.longValue());
        }

        try
        {
            return value != null ? new BigInteger(String.valueOf(value)) : BigInteger.ZERO;
        }
        catch (Throwable ignored)
        {
            return BigInteger.ZERO;
        }
    }

    private static Object call(Object player, String methodName) throws Exception
    {
        // Only zero-argument methods are looked up here. A missing method becomes
        // NoSuchMethodException, which every caller catches.
        Method method = find(player.getClass(), methodName, 0);
        if (method == null)
        {
            throw new NoSuchMethodException(methodName);
        }
        return method.invoke(player);
    }

    /**
     * Walks from the runtime class up through its superclasses. For each class it checks the
     * declared methods first, of any visibility, taking the first match by name and parameter
     * count. It then checks the interfaces that class implements directly. The interface lookup
     * uses getMethod, so it finds only public methods, and for one parameter the method must take
     * a BigInteger.
     */
    private static Method find(Class<?> type, String methodName, int parameterCount)
    {
        Class<?> current = type;

        while (current != null)
        {
            for (Method method : current.getDeclaredMethods())
            {
                if (method.getName().equals(methodName) && method.getParameterCount() == parameterCount)
                {
                    // This lets private or protected declared methods be invoked.
                    method.setAccessible(true);
                    return method;
                }
            }

            for (Class<?> iface : current.getInterfaces())
            {
                try
                {
                    Method method = parameterCount == 0
                            ? iface.getMethod(methodName)
                            : iface.getMethod(methodName, BigInteger.class);
                    method.setAccessible(true);
                    return method;
                }
                catch (Throwable ignored)
                {
                }
            }

            current = current.getSuperclass();
        }

        return null;
    }
}
