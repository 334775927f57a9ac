/*
 * Tests the Guardian and Shaman jobs: Guardian damage XP, shield blocking and kept Resistance; the
 * Guardian redirect window; the Shaman cleanse with its cooldown, rate limit and client sync; and
 * the Shaman sharing apple and potion effects with friends and earning XP for healing attributed
 * to it. Abilities are cast through client payloads, and results are read from server state, the
 * client copy, health and effects. The healing steps open and close HealingAttribution brackets by
 * hand, so a heal only counts for the Shaman between a begin call and its matching end call.
 */
package dev.pellavex.sympatheticjobs;

import static dev.pellavex.sympatheticjobs.TestGame.told;
import static dev.pellavex.sympatheticjobs.CombatJobsTest.worker;
import static dev.pellavex.sympatheticjobs.TestGame.xp;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.fatsanfatih.sympatheticattributes.api.SympatheticAttributesApi;
import dev.pellavex.sympatheticjobs.api.JobId;
import dev.pellavex.sympatheticjobs.client.ClientJobsState;
import dev.pellavex.sympatheticjobs.common.ability.AbilityDispatcher;
import dev.pellavex.sympatheticjobs.common.jobs.shaman.HealingAttribution;
import dev.pellavex.sympatheticjobs.common.jobs.shaman.ShamanShareHandler;
import dev.pellavex.sympatheticjobs.common.network.JobsPayloads;
import dev.pellavex.sympatheticjobs.common.registry.JobsAttributes;
import dev.pellavex.sympatheticjobs.common.state.JobsPlayerState;
import dev.pellavex.sympatheticjobs.common.state.JobsStateManager;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.scores.PlayerTeam;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

class GuardianShamanTest {
    /**
     * Game time of the player's level, the clock that cooldowns and windows are measured against.
     */
    private static long now(ServerPlayer player) {
        return player.serverLevel().getGameTime();
    }

    @Test
    void guardianEarnsXpOnBothChannelsBlocksWithTheShieldAndKeepsResistance() {
        ServerPlayer guardian = worker("Guardian", JobId.GUARDIAN, 1, 400);
        DamageSource generic = guardian.level().damageSources().generic();
        // 5 raw damage at 1 XP, 5 health lost at 2 XP.
        guardian.hurt(generic, 5);
        assertEquals(15.0, xp(guardian, JobId.GUARDIAN), 1e-6);
        // A raised shield blocks the whole hit; only the raw channel pays.
        guardian.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.SHIELD));
        guardian.startUsingItem(InteractionHand.MAIN_HAND);
        // hurt returns false because the shield took the whole hit.
        assertFalse(guardian.hurt(generic, 4));
        // Health is still 15 (20 minus the earlier 5), since no health was lost.
        assertEquals(15.0, guardian.getHealth(), 1e-6);
        // 15 plus 4 raw makes 19; with no health lost, the second channel pays nothing.
        assertEquals(19.0, xp(guardian, JobId.GUARDIAN), 1e-6);
        guardian.releaseUsingItem();
        // The slow tick keeps Resistance on the Guardian.
        TestGame.game().tick(20);
        MobEffectInstance resistance = guardian.getEffect(MobEffects.DAMAGE_RESISTANCE);
        assertEquals(0, resistance.getAmplifier());
        // Amplifier 0 is Resistance I, kept at 100 ticks by the slow tick.
        assertEquals(100, resistance.getDuration());
    }

    @Test
    void guardianRedirectSendsAShareOfAFriendsDamageUntilTheWindowEnds() {
        ServerPlayer friend = worker("GuardedFriend", null, 0, 420);
        ServerPlayer guardian = worker("RedirectGuardian", JobId.GUARDIAN, 1, 420);
        PlayerTeam team = new PlayerTeam("GuardTeam");
        friend.setTeam(team);
        guardian.setTeam(team);
        // A teammate is added at once, without a request.
        PacketDistributor.sendToServer(new JobsPayloads.SelectFriend(friend.getId(), false));
        assertTrue(told(guardian, "message.sympatheticjobs.friend_added", friend.getDisplayName()));
        TestGame.game().tick(5);
        PacketDistributor.sendToServer(new JobsPayloads.ActivateAbility());
        assertTrue(told(guardian, "message.sympatheticjobs.guardian_redirect_on"));
        JobsPlayerState state = JobsStateManager.get(guardian);
        // Right after the cast the full 6000-tick cooldown is left.
        assertEquals(6000, state.cooldownRemaining(AbilityDispatcher.cooldownKey(JobId.GUARDIAN), now(guardian)));

        // 15% of the hit goes to the Guardian, who earns both channels on it once.
        friend.hurt(friend.level().damageSources().generic(), 10);
        // From 20 health each, the friend takes 8.5 and the Guardian 1.5; 1.5 raw at 1 XP plus 1.5
        // lost at 2 XP makes 4.5 XP.
        assertEquals(11.5, friend.getHealth(), 1e-4);
        assertEquals(18.5, guardian.getHealth(), 1e-4);
        assertEquals(4.5, xp(guardian, JobId.GUARDIAN), 1e-4);
        // The window closes on the tick after 200 ticks; later hits stay on the friend.
        TestGame.game().tick(200);
        assertTrue(state.activeWindows().isEmpty());
        friend.hurt(friend.level().damageSources().generic(), 2);
        // 11.5 minus 2 gives 9.5: the whole hit stayed on the friend.
        assertEquals(9.5, friend.getHealth(), 1e-4);
    }

    @Test
    void shamanCleanseThroughTheAbilityKeyWithRateLimitCooldownReductionAndSync() {
        ServerPlayer friend = worker("CleansedFriend", null, 0, 440);
        ServerPlayer shaman = worker("CleanseShaman", JobId.SHAMAN, 1, 440);
        JobsPlayerState state = JobsStateManager.get(shaman);
        // The friend goes straight into the player friend set, without going through selection.
        state.friends(JobId.SHAMAN, false).add(friend.getUUID());
        shaman.addEffect(new MobEffectInstance(MobEffects.POISON, 600));
        friend.addEffect(new MobEffectInstance(MobEffects.POISON, 600));
        // A base of 0.5 makes cooldowns run down faster, as the 20-tick check shows.
        shaman.getAttribute(JobsAttributes.COOLDOWN_REDUCTION).setBaseValue(0.5);

        PacketDistributor.sendToServer(new JobsPayloads.ActivateAbility());
        // The cast reaches the Shaman and its friend alike.
        for (ServerPlayer target : new ServerPlayer[] {shaman, friend}) {
            assertFalse(target.hasEffect(MobEffects.POISON));
            // Amplifier 1 is level II.
            assertEquals(1, target.getEffect(MobEffects.REGENERATION).getAmplifier());
            assertEquals(1, target.getEffect(MobEffects.DAMAGE_RESISTANCE).getAmplifier());
            assertTrue(SympatheticAttributesApi.grants().getGrants(target).stream()
                    .anyMatch(grant -> grant.sourceId().equals(JobId.SHAMAN.grantSource("mana_regeneration_bonus"))));
        }
        // The cleanse pays 20 XP.
        assertEquals(20.0, xp(shaman, JobId.SHAMAN), 1e-6);
        // The cleansed effect is refused while the immunity window lasts.
        assertFalse(friend.addEffect(new MobEffectInstance(MobEffects.POISON, 600)));

        String key = AbilityDispatcher.cooldownKey(JobId.SHAMAN);
        // The client already holds the full 6000-tick cooldown right after the cast.
        assertEquals(6000L, ClientJobsState.cooldowns().get(key));
        // A second press at once is dropped by the rate limit, without a word.
        int told = shaman.getReceivedMessages().size();
        PacketDistributor.sendToServer(new JobsPayloads.ActivateAbility());
        assertEquals(told, shaman.getReceivedMessages().size());
        // 20 ticks at a reduction of 0.5 take 30 ticks off; the slow tick syncs that to the client.
        TestGame.game().tick(20);
        // 20 ticks at 1.5 each: 6000 minus 30 gives 5970.
        assertEquals(5970L, state.cooldownRemaining(key, now(shaman)));
        assertEquals(5970L, ClientJobsState.cooldowns().get(key));
        PacketDistributor.sendToServer(new JobsPayloads.ActivateAbility());
        // 5970 ticks are 298.5 seconds, shown in whole seconds as 4m 58s.
        assertTrue(told(shaman, "message.sympatheticjobs.on_cooldown", "4m 58s"));
    }

    @Test
    void shamanSharesGoldenAppleAndHealingPotionAndEarnsXpForAttributedHealing() {
        ServerPlayer friend = worker("AppleFriend", null, 0, 460);
        ServerPlayer shaman = worker("AppleShaman", JobId.SHAMAN, 1, 460);
        JobsStateManager.get(shaman).friends(JobId.SHAMAN, false).add(friend.getUUID());
        shaman.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.GOLDEN_APPLE));
        shaman.startUsingItem(InteractionHand.MAIN_HAND);
        // Thirty-two ticks of use finish eating the apple.
        TestGame.game().tick(32);
        assertEquals(1, friend.getEffect(MobEffects.REGENERATION).getAmplifier());
        // 4 absorption, the same as the apple gives the eater.
        assertEquals(4.0, friend.getAbsorptionAmount(), 1e-6);

        // The friend's regeneration is the Shaman's: a regeneration heal, bracketed as
        // RegenerationMobEffectMixin does, pays 1 XP per point healed.
        friend.setHealth(10);
        HealingAttribution.beginRegenerationTick(friend);
        friend.heal(1);
        HealingAttribution.endRegenerationTick();
        assertEquals(1.0, xp(shaman, JobId.SHAMAN), 1e-6);

        // Drinking a healing potion: PotionItemMixin's calls make the drink's own heal (4) the
        // Shaman's; the finish event then heals the Shaman and the friend in the area at doubled
        // potency (8). XP is paid for the 4 + 2 + 8 points actually restored.
        friend.setHealth(10);
        shaman.setHealth(14);
        ItemStack potion = PotionContents.createItemStack(Items.POTION, Potions.HEALING);
        assertTrue(ShamanShareHandler.isHealingPotion(potion));
        HealingAttribution.beginDirect(shaman);
        ItemStack rest = potion.copy().finishUsingItem(shaman.level(), shaman);
        HealingAttribution.endDirect();
        NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Finish(shaman, potion, 0, rest));
        // The friend's health goes from 10 to 18 through the doubled heal of 8.
        assertEquals(18.0, friend.getHealth(), 1e-6);
        // The Shaman's health goes from 14 to 18 with the drink, then is capped at 20, so it
        // restores 2 more.
        assertEquals(20.0, shaman.getHealth(), 1e-6);
        // 14 XP on top of the 1 earned before makes 15.
        assertEquals(15.0, xp(shaman, JobId.SHAMAN), 1e-6);
    }
}
