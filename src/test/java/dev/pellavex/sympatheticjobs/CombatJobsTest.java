/*
 * Checks Fighter and Hunter XP and the combat hooks on the server. Each test makes a worker that
 * holds a job at a given level and x position through TestGame.worker. It spawns mobs one block
 * beside the worker, hurts them with damage sources built from that worker, and reads job XP with
 * TestGame.xp. XP from a hit is limited by the health actually lost and by two config caps, which
 * one test lowers and restores in finally. The Better Combat test changes the loaded-mod list and
 * reruns common setup; its finally block puts both back for later tests.
 */
package dev.pellavex.sympatheticjobs;

import static dev.pellavex.sympatheticjobs.TestGame.told;
import static dev.pellavex.sympatheticjobs.TestGame.xp;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.fatsanfatih.sympatheticattributes.api.SympatheticAttributesApi;
import dev.pellavex.sympatheticjobs.api.JobId;
import dev.pellavex.sympatheticjobs.common.config.JobsServerConfig;
import dev.pellavex.sympatheticjobs.common.state.JobProgress;
import dev.pellavex.sympatheticjobs.common.state.JobsPlayerState;
import dev.pellavex.sympatheticjobs.common.state.JobsStateManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.bettercombat.api.WeaponAttributes;
import net.bettercombat.logic.WeaponRegistry;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.scores.PlayerTeam;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

import org.junit.jupiter.api.Test;

class CombatJobsTest {
    /**
     * Passes z as 0; a null job with level 0 gives a plain target player.
     */
    static ServerPlayer worker(String name, JobId job, int level, int x) {
        return TestGame.worker(name, job, level, x, 0);
    }

    /**
     * Creates the entity in the player's level, places it one block along +x, and adds it to the
     * world before the caller hurts it.
     */
    static <T extends Entity> T spawn(EntityType<T> type, ServerPlayer near) {
        T entity = type.create(near.level());
        entity.setPos(near.getX() + 1, near.getY(), near.getZ());
        near.level().addFreshEntity(entity);
        return entity;
    }

    @Test
    void fighterEarnsXpForHealthLostAndHitScopedGrantsOnlyDuringTheHit() {
        ServerPlayer fighter = worker("Fighter", JobId.FIGHTER, 1, 300);
        fighter.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        var hit = fighter.level().damageSources().playerAttack(fighter);
        LivingEntity cow = spawn(EntityType.COW, fighter);
        // A cow has 10 health, so 4 damage is fully lost and pays 4 XP, one per point.
        cow.hurt(hit, 4);
        assertEquals(4.0, xp(fighter, JobId.FIGHTER), 1e-6);
        // Overkill does not count: 6 health left, a hit of 10 pays 6.
        cow.hurt(hit, 10);
        assertEquals(10.0, xp(fighter, JobId.FIGHTER), 1e-6);
        // Players pay double.
        ServerPlayer victim = worker("FighterVictim", null, 0, 300);
        victim.hurt(hit, 3);
        // 3 damage to a player pays 3 × 2 = 6, taking the total from 10 to 16.
        assertEquals(16.0, xp(fighter, JobId.FIGHTER), 1e-6);

        // From level 25 the per-hit grants exist from the start of the incoming-damage event to its end.
        JobsStateManager.get(fighter).setProgress(JobId.FIGHTER, new JobProgress(25, 0));
        LivingEntity target = spawn(EntityType.COW, fighter);
        List<Boolean> grantedDuringHit = new ArrayList<>();
        // Records whether the grant exists at the moment the incoming-damage event fires. The
        // listener is never removed but only reacts to target.
        NeoForge.EVENT_BUS.addListener((LivingIncomingDamageEvent event) -> {
            if (event.getEntity() == target) grantedDuringHit.add(hasHitGrants(fighter));
        });
        target.hurt(hit, 1);
        assertEquals(List.of(true), grantedDuringHit);
        // After hurt returns, the grant is gone again.
        assertFalse(hasHitGrants(fighter));
    }

    /**
     * True when the attributes API lists a grant whose source id is Fighter's hit-scoped
     * "armor_shred" source.
     */
    private static boolean hasHitGrants(ServerPlayer player) {
        return SympatheticAttributesApi.grants().getGrants(player).stream()
                .anyMatch(grant -> grant.sourceId().equals(JobId.FIGHTER.hitScopedSource("armor_shred")));
    }

    @Test
    void hunterEarnsProjectileXpAndMultipliesHunterAnimalDrops() {
        ServerPlayer hunter = worker("Hunter", JobId.HUNTER, 1, 320);
        Arrow arrow = spawn(EntityType.ARROW, hunter);
        // Making hunter the arrow's owner ties the arrow damage source to the hunter.
        arrow.setOwner(hunter);
        LivingEntity cow = spawn(EntityType.COW, hunter);
        // A hunter animal pays double, a player triple.
        cow.hurt(hunter.level().damageSources().arrow(arrow, hunter), 3);
        // 3 damage to a cow pays 3 × 2 = 6.
        assertEquals(6.0, xp(hunter, JobId.HUNTER), 1e-6);
        ServerPlayer victim = worker("HunterVictim", null, 0, 320);
        victim.hurt(hunter.level().damageSources().arrow(arrow, hunter), 2);
        // 2 damage to a player pays 2 × 3 = 6, taking the total from 6 to 12.
        assertEquals(12.0, xp(hunter, JobId.HUNTER), 1e-6);
        // A melee hit is no Hunter XP.
        cow.hurt(hunter.level().damageSources().playerAttack(hunter), 1);
        assertEquals(12.0, xp(hunter, JobId.HUNTER), 1e-6);

        // One stack of 3 beef is posted in a drops event with an arrow source. The handler leaves
        // five stacks, each still 3 beef.
        List<ItemEntity> drops = new ArrayList<>(List.of(new ItemEntity(cow.level(), 0, 64, 0, new ItemStack(Items.BEEF, 3))));
        NeoForge.EVENT_BUS.post(new LivingDropsEvent(cow, hunter.level().damageSources().arrow(arrow, hunter), drops, true));
        assertEquals(5, drops.size());
        assertTrue(drops.stream().allMatch(drop -> drop.getItem().is(Items.BEEF) && drop.getItem().getCount() == 3));
    }

    @Test
    void combatXpRulesCapGuardAndExemptions() {
        ServerPlayer fighter = worker("FighterRules", JobId.FIGHTER, 1, 340);
        var hit = fighter.level().damageSources().playerAttack(fighter);
        double perHit = JobsServerConfig.PER_HIT_XP_CAP.get();
        double perTarget = JobsServerConfig.REPEAT_TARGET_XP_CAP.get();
        // Lowers the caps to 2 per hit and 3 per target; the old values are restored in finally.
        JobsServerConfig.PER_HIT_XP_CAP.set(2.0);
        JobsServerConfig.REPEAT_TARGET_XP_CAP.set(3.0);
        try {
            LivingEntity cow = spawn(EntityType.COW, fighter);
            // 4 damage is cut to 2 by the per-hit cap.
            cow.hurt(hit, 4);
            assertEquals(2.0, xp(fighter, JobId.FIGHTER), 1e-6);
            // This hit alone could pay 2, but the cap of 3 per target allows only 1 more.
            cow.hurt(hit, 4);
            assertEquals(3.0, xp(fighter, JobId.FIGHTER), 1e-6);
            LivingEntity other = spawn(EntityType.COW, fighter);
            // A new cow starts its own per-target count, so 1 damage adds 1, for a total of 4.
            other.hurt(hit, 1);
            assertEquals(4.0, xp(fighter, JobId.FIGHTER), 1e-6);
        } finally {
            JobsServerConfig.PER_HIT_XP_CAP.set(perHit);
            JobsServerConfig.REPEAT_TARGET_XP_CAP.set(perTarget);
        }
        // Combat dummies, own pets and allied players pay nothing.
        spawn(EntityType.ARMOR_STAND, fighter).hurt(hit, 5);
        TamableAnimal wolf = spawn(EntityType.WOLF, fighter);
        wolf.setOwnerUUID(fighter.getUUID());
        wolf.hurt(hit, 2);
        PlayerTeam team = new PlayerTeam("FighterRulesTeam");
        ServerPlayer ally = worker("FighterAlly", null, 0, 340);
        fighter.setTeam(team);
        ally.setTeam(team);
        ally.hurt(hit, 2);
        assertEquals(4.0, xp(fighter, JobId.FIGHTER), 1e-6);
        // The ally's health of 18 out of a player's 20 shows the 2 damage landed; only the XP is
        // withheld.
        assertEquals(18.0, ally.getHealth(), 1e-6);
    }

    @Test
    void betterCombatWeaponsCountAsMeleeOnlyWithBetterCombatInstalled() {
        // The mod set that finally restores.
        Set<String> before = Set.of("minecraft", "neoforge", "sympatheticjobs", "sympathetic_attributes");
        ServerPlayer fighter = worker("FighterBC", JobId.FIGHTER, 1, 360);
        fighter.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_HOE));
        // Gives the iron hoe Better Combat weapon attributes; finally clears the registry.
        WeaponRegistry.register(Items.IRON_HOE, new WeaponAttributes("scythe", true, 3.5));
        var hit = fighter.level().damageSources().playerAttack(fighter);
        try {
            // Without Better Combat the vanilla classifier decides: a hoe is no melee weapon.
            spawn(EntityType.COW, fighter).hurt(hit, 2);
            assertEquals(0.0, xp(fighter, JobId.FIGHTER), 1e-6);
            TestGame.game().run("/sympatheticjobs compat report");
            assertTrue(fighter.getReceivedMessages().stream()
                    .anyMatch(message -> message.getString().equals("  bettercombat: ABSENT")));

            // Adds bettercombat to the loaded mods and reruns common setup with its queued work.
            // After that, the same hoe hit pays 2 XP and the report shows SUPPORTED.
            ModList.get().setLoadedMods(List.of("minecraft", "neoforge", "sympatheticjobs", "sympathetic_attributes", "bettercombat"));
            TestGame.game().modBus.post(new FMLCommonSetupEvent()).runEnqueuedWork();
            spawn(EntityType.COW, fighter).hurt(hit, 2);
            assertEquals(2.0, xp(fighter, JobId.FIGHTER), 1e-6);
            TestGame.game().run("/sympatheticjobs compat report");
            assertTrue(fighter.getReceivedMessages().stream()
                    .anyMatch(message -> message.getString().equals("  bettercombat: SUPPORTED")));
        } finally {
            WeaponRegistry.clear();
            ModList.get().setLoadedMods(before);
            TestGame.game().modBus.post(new FMLCommonSetupEvent()).runEnqueuedWork();
        }
    }
}
