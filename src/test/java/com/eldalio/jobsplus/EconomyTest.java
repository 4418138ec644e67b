/*
 * Checks the money side of the mod. It covers CobbleDollar payouts for alchemist level-ups, the
 * third-job start cost with its text and word forms, rounding in award and set, and doubled job
 * coins for the poke trainer.
 */
package com.eldalio.jobsplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.eldalio.jobsplus.compat.CobbleDollarsCompat;
import com.eldalio.jobsplus.compat.PokeTrainerCompat;
import com.eldalio.jobsplus.integration.arc.holder.holders.job.JobInstance;
import com.eldalio.jobsplus.player.JobsPlayer;
import com.eldalio.jobsplus.player.job.Job;

import arc.action.ActionData;
import net.minecraft.class_2960;

class EconomyTest
{
    @BeforeAll
    static void start() throws Exception
    {
        TestMod.start();
    }

    private static JobInstance job(String id)
    {
        return JobInstance.of(class_2960.method_60654(id));
    }

    @Test
    void onlyAnAlchemistLevelUpPaysFifteenCobbleDollars()
    {
        JobsPlayer alchemist = TestMod.player("jobsplus:alchemist");
        Job alchemy = alchemist.jobsplus$getJobs().get(0);

        // 150 passes the 100 that level 1 needs and leaves 50, and the level-up pays 15.
        alchemy.addExperience(150.0D);
        assertEquals(2, alchemy.getLevel());
        assertEquals(50.0D, alchemy.getExperience());
        assertEquals(15.0D, CobbleDollarsCompat.get(alchemist));

        // 50 + 100 = 150 is short of the 200 that level 2 needs, so there is no level-up and no
        // payment.
        alchemy.addExperience(100.0D);
        assertEquals(2, alchemy.getLevel());
        assertEquals(15.0D, CobbleDollarsCompat.get(alchemist));

        JobsPlayer miner = TestMod.player("jobsplus:miner");
        // A miner's level-up pays nothing, so the payment belongs to the alchemist job alone.
        miner.jobsplus$getJobs().get(0).addExperience(100.0D);
        assertEquals(2, miner.jobsplus$getJobs().get(0).getLevel());
        assertEquals(0.0D, CobbleDollarsCompat.get(miner));
    }

    @Test
    void theThirdJobCostsTenThousandAndIsRefusedWhenUnpaid()
    {
        // Both players already hold two jobs. Their balances are set after creation, so only the
        // charge for the third start is tested.
        JobsPlayer rich = TestMod.player("jobsplus:alchemist", "jobsplus:farmer");
        JobsPlayer poor = TestMod.player("jobsplus:alchemist", "jobsplus:farmer");
        rich.cobbleDollars$setCobbleDollars(BigInteger.valueOf(10000));
        poor.cobbleDollars$setCobbleDollars(BigInteger.valueOf(9999));
        assertEquals("10K", CobbleDollarsCompat.getStartCostTextForOptions(rich));
        assertEquals("10 Thousand", CobbleDollarsCompat.getStartCostWordForOptions(rich));

        // A job already held is refused before any charge, so rich still has 10000 for the miner
        // start, which takes it to 0. Poor's 9999 falls one short and is left untouched.
        assertFalse(rich.startJob(job("jobsplus:farmer")));
        assertTrue(rich.startJob(job("jobsplus:miner")));
        assertFalse(poor.startJob(job("jobsplus:miner")));

        assertEquals(3, rich.jobsplus$getJobs().size());
        assertEquals(0.0D, CobbleDollarsCompat.get(rich));
        assertEquals(2, poor.jobsplus$getJobs().size());
        assertEquals(9999.0D, CobbleDollarsCompat.get(poor));
    }

    @Test
    void startCostReadsAsTextAndWords()
    {
        // Counts are numbers of held jobs. A count of 2 costs 10000, shown as 10K, and 101 reads
        // 1M. A count of 102 costs 1010000, which reads 1010K rather than in millions.
        assertEquals(0, CobbleDollarsCompat.getStartCostForCount(0));
        assertEquals(1010000, CobbleDollarsCompat.getStartCostForCount(102));
        assertEquals("0", CobbleDollarsCompat.getStartCostTextForCount(0));
        assertEquals("10K", CobbleDollarsCompat.getStartCostTextForCount(2));
        assertEquals("1M", CobbleDollarsCompat.getStartCostTextForCount(101));
        assertEquals("1010K", CobbleDollarsCompat.getStartCostTextForCount(102));
        assertEquals("0", CobbleDollarsCompat.getStartCostWordForCount(0));
        assertEquals("10 Thousand", CobbleDollarsCompat.getStartCostWordForCount(2));
        assertEquals("1 Million", CobbleDollarsCompat.getStartCostWordForCount(101));
        assertEquals("1010 Thousand", CobbleDollarsCompat.getStartCostWordForCount(102));
    }

    @Test
    void awardRoundsUpAndSetRoundsDownToNoLessThanZero()
    {
        JobsPlayer player = TestMod.player();
        // 0.2 rounds up to 1 and 2.5 to 3, giving 4; the award of -4.0 leaves the total at 4.
        CobbleDollarsCompat.award(player, 0.2D);
        CobbleDollarsCompat.award(player, 2.5D);
        CobbleDollarsCompat.award(player, -4.0D);
        assertEquals(4.0D, CobbleDollarsCompat.get(player));

        // 7.9 rounds down to 7, and -3.0 ends at 0.
        CobbleDollarsCompat.set(player, 7.9D);
        assertEquals(7.0D, CobbleDollarsCompat.get(player));
        CobbleDollarsCompat.set(player, -3.0D);
        assertEquals(0.0D, CobbleDollarsCompat.get(player));
    }

    @Test
    void aJobCoinFromThePokeTrainerHolderGivesItsJobTwiceTheAmount()
    {
        JobsPlayer trainer = TestMod.player("jobsplus:poketrainer");
        Job pokeTrainer = trainer.jobsplus$getJobs().get(0);

        // 10 gives 20 experience, and 0.3 adds 1 more, to 21. A coin whose holder is the farmer
        // job adds nothing, even though the player holds the poke trainer.
        PokeTrainerCompat.afterJobCoin(new ActionData(job("jobsplus:poketrainer"), trainer), 10.0D);
        assertEquals(20.0D, pokeTrainer.getExperience());
        PokeTrainerCompat.afterJobCoin(new ActionData(job("jobsplus:poketrainer"), trainer), 0.3D);
        assertEquals(21.0D, pokeTrainer.getExperience());
        PokeTrainerCompat.afterJobCoin(new ActionData(job("jobsplus:farmer"), trainer), 10.0D);
        assertEquals(21.0D, pokeTrainer.getExperience());
    }
}
