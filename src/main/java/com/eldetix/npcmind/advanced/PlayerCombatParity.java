/*
 * Performs a charged melee hit for a PathfinderMob on the server. attackDelayTicks and strength
 * turn the Attributes.f_22283_ value and a caller-supplied tick count into a delay and a 0 to 1
 * charge. attack uses that charge to gate the swing, scale damage, add enchantment and critical
 * bonuses and choose a sound, then applies knockback, fire, sweep and weapon wear. attack returns
 * true only when m_6469_ accepts the damage.
 */
package com.eldetix.npcmind.advanced;

import com.eldetix.npcmind.entity.CompanionEntity;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class PlayerCombatParity {
   private PlayerCombatParity() {
   }

   public static int attackDelayTicks(PathfinderMob mob) {
      double speed = mob.m_21133_(Attributes.f_22283_);
      // The delay is 20 divided by the attribute, rounded up and at least 1: speed 1.6 gives
      // ceil(12.5) = 13 ticks, and speeds at or below 0.1 are clamped, which caps the delay at
      // 200.
      return Math.max(1, (int)Math.ceil(20.0 / Math.max(0.1, speed)));
   }

   public static float strength(PathfinderMob mob, int ticker, float partialTick) {
      double delay = 20.0 / Math.max(0.1, mob.m_21133_(Attributes.f_22283_));
      // Uses the unrounded delay: with speed 1.6, ticker 10 and partialTick 0.5 give 10.5 / 12.5 =
      // 0.84, and the result is clamped to 0..1.
      return Mth.m_14036_((float)((ticker + partialTick) / delay), 0.0F, 1.0F);
   }

   public static boolean attack(PathfinderMob attacker, LivingEntity target, int attackTicker) {
      if (attacker.m_9236_().m_5776_() || !target.m_6084_() || attacker.m_6117_()) {
         return false;
      }

      ItemStack weapon = attacker.m_21205_();
      // With a fixed partialTick of 0.5 and a delay of 12.5, ticker 11 gives 0.92 and may swing,
      // while ticker 10 gives 0.84 and returns false.
      float charge = strength(attacker, attackTicker, 0.5F);
      if (charge < 0.9F) {
         return false;
      }

      double baseDamage = attacker.m_21133_(Attributes.f_22281_);
      // The factor runs from 0.2 at zero charge to 1.0 at full charge; at the 0.9 gate it is 0.2 +
      // 0.81 × 0.8 = 0.848, so base 10 deals 8.48.
      float damage = (float)(baseDamage * (0.2F + charge * charge * 0.8F));
      float enchantmentDamage = EnchantmentHelper.m_44833_(weapon, target.m_6336_());
      damage += enchantmentDamage * charge;
      // charge > 0.9 is strict, so a swing at exactly 0.9 passes the gate but can never crit;
      // every listed state check must also hold.
      boolean criticalHit = charge > 0.9F
         && attacker.f_19789_ > 0.0F
         && !attacker.m_20096_()
         && !attacker.m_6147_()
         && !attacker.m_20069_()
         && !attacker.m_21023_(MobEffects.f_19610_)
         && !attacker.m_20159_()
         && !attacker.m_20142_();
      boolean sprintAttack = attacker.m_20142_() && charge > 0.9F;
      if (criticalHit) {
         // The multiplier also covers enchantment damage: 8 becomes 12.
         damage *= 1.5F;
      }

      DamageSource source = attacker.m_269291_().m_269333_(attacker);
      boolean damaged = target.m_6469_(source, damage);
      // A rejected hit skips the sound, knockback, fire, sweep, weapon wear and arm swing.
      if (!damaged) {
         return false;
      }

      if (criticalHit) {
         attacker.m_9236_()
            .m_6263_(null, attacker.m_20185_(), attacker.m_20186_(), attacker.m_20189_(), SoundEvents.f_12313_, SoundSource.PLAYERS, 1.0F, 1.0F);
      } else if (sprintAttack) {
         attacker.m_9236_()
            .m_6263_(null, attacker.m_20185_(), attacker.m_20186_(), attacker.m_20189_(), SoundEvents.f_12314_, SoundSource.PLAYERS, 1.0F, 1.0F);
      } else {
         attacker.m_9236_()
            .m_6263_(null, attacker.m_20185_(), attacker.m_20186_(), attacker.m_20189_(), SoundEvents.f_12316_, SoundSource.PLAYERS, 1.0F, 1.0F);
      }

      // A sprint hit uses a fixed 0.5 knockback along the attacker's facing, scales the attacker's
      // horizontal motion by 0.6, calls m_6858_(false), and skips enchantment knockback.
      if (sprintAttack) {
         float yaw = attacker.m_146908_() * (float) (Math.PI / 180.0);
         target.m_147240_(0.5, Mth.m_14031_(yaw), -Mth.m_14089_(yaw));
         attacker.m_20256_(attacker.m_20184_().m_82542_(0.6, 1.0, 0.6));
         attacker.m_6858_(false);
      } else {
         int knockback = EnchantmentHelper.m_44894_(attacker);
         if (knockback > 0) {
            float yaw = attacker.m_146908_() * (float) (Math.PI / 180.0);
            // Knockback grows linearly with level: level 2 gives a strength of 1.0.
            target.m_147240_(0.5 * knockback, Mth.m_14031_(yaw), -Mth.m_14089_(yaw));
         }
      }

      int fireAspect = EnchantmentHelper.m_44914_(attacker);
      if (fireAspect > 0 && !target.m_5825_()) {
         // Passes 1 plus 4 per level: level 1 gives 5, level 2 gives 9; targets for which m_5825_
         // holds are skipped.
         target.m_20254_(1 + fireAspect * 4);
      }

      // A sweep needs a sword, no crit and no sprint, m_20096_ true, and horizontal speed below
      // m_6113_; it then runs only when the sweep ratio is positive.
      if (weapon.m_41720_() instanceof SwordItem
         && charge > 0.9F
         && !criticalHit
         && !sprintAttack
         && attacker.m_20096_()
         && horizontalSpeed(attacker) < attacker.m_6113_()) {
         float sweep = EnchantmentHelper.m_44821_(attacker);
         if (sweep > 0.0F) {
            doSweep(attacker, target, damage, sweep);
         }
      }

      if (!weapon.m_41619_() && weapon.m_41763_()) {
         weapon.m_41622_(1, attacker, user -> user.m_21190_(InteractionHand.MAIN_HAND));
      }

      attacker.m_6674_(InteractionHand.MAIN_HAND);
      return true;
   }

   private static double horizontalSpeed(PathfinderMob mob) {
      Vec3 delta = mob.m_20184_();
      return Math.sqrt(delta.f_82479_ * delta.f_82479_ + delta.f_82481_ * delta.f_82481_);
   }

   /**
    * Hits living entities within 1 block horizontally and 0.25 vertically of the primary's box,
    * excluding the attacker, the primary, its allies, the owner, entities for which m_21224_
    * holds, any Player, and those with m_20280_ of 9 or more. The sweep sound plays even when
    * nothing is hit.
    */
   private static void doSweep(PathfinderMob attacker, LivingEntity primary, float damage, float sweepRatio) {
      double range = 1.0;
      AABB area = primary.m_20191_().m_82377_(range, 0.25, range);
      Entity owner = attacker instanceof CompanionEntity companion ? companion.getOwnerPlayer() : null;

      for (LivingEntity nearby : attacker.m_9236_().m_45976_(LivingEntity.class, area)) {
         if (nearby != attacker
            && nearby != primary
            && !nearby.m_7307_(attacker)
            && !nearby.m_21224_()
            && nearby != owner
            && (!(nearby instanceof Player) || nearby == primary)
            && !(attacker.m_20280_(nearby) >= 9.0)) {
            // The crit bonus never applies here, so damage 8 with ratio 0.5 gives 1 + 4 = 5.
            float sweepDamage = 1.0F + damage * sweepRatio;
            nearby.m_6469_(attacker.m_269291_().m_269333_(attacker), sweepDamage);
            float yaw = attacker.m_146908_() * (float) (Math.PI / 180.0);
            nearby.m_147240_(0.4, Mth.m_14031_(yaw), -Mth.m_14089_(yaw));
         }
      }

      attacker.m_9236_()
         .m_6263_(null, attacker.m_20185_(), attacker.m_20186_(), attacker.m_20189_(), SoundEvents.f_12317_, SoundSource.PLAYERS, 1.0F, 1.0F);
   }
}
