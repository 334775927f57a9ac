/*
 * Turns XP gains into discrete levels plus fractional progress inside the current level. The cost
 * to leave a level grows quadratically from level 1, and the level cap costs infinity. The
 * constructor precomputes running totals through costForLevel so cumulativeToReach is a table
 * lookup. award and fromTotal both walk upward level by level, subtracting each cost until the
 * remaining XP falls short. Result carries the new level, the leftover progress, the XP actually
 * absorbed and whether any level was gained.
 */
package dev.pellavex.sympatheticjobs.common.job;

/** Pure level curve. Progress inside a level is floating; levels are discrete. */
public final class JobXpFormula {
    public static final int MIN_LEVEL = 1;
    public static final int MIN_QUADRATIC = 1;
    public static final int MAX_QUADRATIC = 100;
    public static final JobXpFormula DEFAULT = new JobXpFormula(100.0D, 20.0D, 8.0D, 25);

    private final double base;
    private final double linear;
    private final double quadratic;
    private final int maxLevel;
    /**
     * Entry i holds the total XP needed to go from level 1 to level i+1. The clamp on maxLevel
     * guarantees at least one entry, so index 0 always exists.
     */
    private final double[] cumulative;

    public JobXpFormula(double base, double linear, double quadratic, int maxLevel) {
        this.base = base;
        this.linear = linear;
        this.quadratic = quadratic;
        this.maxLevel = Math.max(MIN_LEVEL, maxLevel);
        this.cumulative = new double[this.maxLevel];
        double running = 0.0D;
        cumulative[0] = 0.0D;
        // With DEFAULT the costs are 100, 128 and 172 for levels 1 to 3, so the table starts 0,
        // 100, 228, 400.
        for (int level = MIN_LEVEL; level < this.maxLevel; level++) {
            running += costForLevel(level);
            cumulative[level] = running;
        }
    }

    public int maxLevel() { return maxLevel; }
    public double base() { return base; }
    public double linear() { return linear; }
    public double quadratic() { return quadratic; }

    public double formulaValue(int level) {
        // k is zero-based, so level 1 costs exactly base. With DEFAULT, level 3 gives k=2 and 100
        // + 40 + 32 = 172.
        double k = level - MIN_LEVEL;
        return base + linear * k + quadratic * k * k;
    }

    /** Requirement to advance out of {@code level}; infinite at or above the cap. */
    public double costForLevel(int level) {
        if (level >= maxLevel) return Double.POSITIVE_INFINITY;
        return formulaValue(level);
    }

    public double cumulativeToReach(int level) {
        // Levels outside 1..maxLevel are clamped, so level 0 reads 0 and any level past the cap
        // reads the cap's total.
        int clamped = Math.max(MIN_LEVEL, Math.min(maxLevel, level));
        return cumulative[clamped - MIN_LEVEL];
    }

    public Result award(int level, double progress, double gained) {
        int newLevel = Math.max(MIN_LEVEL, Math.min(maxLevel, level));
        double newProgress = Double.isFinite(progress) ? Math.max(0.0D, progress) : 0.0D;
        // At the cap the gain is discarded entirely, and applied is 0, so callers can tell nothing
        // was absorbed.
        if (newLevel >= maxLevel) return new Result(maxLevel, 0.0D, 0.0D, false);
        if (!Double.isFinite(gained) || gained <= 0.0D) return new Result(newLevel, newProgress, 0.0D, false);

        double applied = gained;
        newProgress += gained;
        boolean leveled = false;
        // A single gain can cross several levels. With DEFAULT, level 1 with progress 0 gaining
        // 250 pays 100 and then 128, ending at level 3 with progress 22.
        while (newLevel < maxLevel) {
            double cost = costForLevel(newLevel);
            if (newProgress < cost) break;
            newProgress -= cost;
            newLevel++;
            leveled = true;
        }
        // Whatever is left over past the cap is not kept. With maxLevel 2, gaining 150 at level 1
        // pays 100, leaves 50, and reports applied 100.
        if (newLevel >= maxLevel) {
            applied -= newProgress;
            newProgress = 0.0D;
        }
        return new Result(newLevel, newProgress, Math.max(0.0D, applied), leveled);
    }

    public Result fromTotal(double totalXp) {
        // Infinite, NaN or negative totals count as 0. The walk mirrors award from level 1, so a
        // total of 250 with DEFAULT yields level 3 with progress 22.
        double remaining = Double.isFinite(totalXp) ? Math.max(0.0D, totalXp) : 0.0D;
        int level = MIN_LEVEL;
        while (level < maxLevel) {
            double cost = costForLevel(level);
            if (remaining < cost) break;
            remaining -= cost;
            level++;
        }
        if (level >= maxLevel) return new Result(maxLevel, 0.0D, 0.0D, false);
        return new Result(level, remaining, 0.0D, false);
    }

    public record Result(int level, double progress, double applied, boolean leveled) {}
}
