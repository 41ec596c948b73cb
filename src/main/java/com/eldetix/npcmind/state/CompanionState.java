/*
 * Tracks a companion's gauges (happiness, stress, fear, boredom, fatigue, hunger), each updated
 * through clamp to 0–100. It turns them into a mood label, speech styling, a status snapshot and
 * rate-limited spontaneous messages. tick rebuilds fear and stress from nearby monsters,
 * dimension, weather and health, while fatigue, boredom and happiness drift in small steps. The
 * event methods nudge gauges between ticks, and save and load persist gauges, the last notice and
 * environment strings under NPCMindState.
 */
package com.eldetix.npcmind.state;

import com.eldetix.npcmind.entity.CompanionEntity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public final class CompanionState {
    private static final String ROOT = "NPCMindState";
    private int happiness = 50;
    private int stress = 0;
    private int fear = 0;
    private int boredom = 0;
    private int fatigue = 0;
    private int hunger = 0;
    /**
     * Not saved, so after load the first autonomyMessage call is never throttled.
     */
    private long lastAutonomyTick = Long.MIN_VALUE;
    /**
     * Set only by autonomyMessage and otherwise just saved and loaded.
     */
    private String lastNotice = "";

    public void tick(CompanionEntity companion) {
        // Returns early when the Level's m_5776_ is true or f_19797_ is not a multiple of 20, so
        // the body runs once per 20 of those counts.
        if (companion.m_9236_().m_5776_() || companion.f_19797_ % 20 != 0) return;
        Level level = companion.m_9236_();

        lastDimension = level.m_46472_().m_135782_().toString();
        lastWeather = level.m_46470_() ? "thunder" : (level.m_46471_() ? "rain" : "clear");

        int danger = 0;
        // Counts only Monster instances among living entities other than the companion that pass
        // m_6084_, inside the companion's m_20191_ box grown by 10 via m_82400_.
        for (LivingEntity entity : level.m_6443_(LivingEntity.class, companion.m_20191_().m_82400_(10.0), e -> e != companion && e.m_6084_())) {
            if (entity instanceof Monster) danger++;
        }
        int dimensionDanger = companion.m_9236_().m_46472_() == Level.f_46429_ ? 15 : (companion.m_9236_().m_46472_() == Level.f_46430_ ? 10 : 0);
        int weatherStress = companion.m_9236_().m_46470_() ? 12 : (companion.m_9236_().m_46471_() ? 4 : 0);
        // fear is rebuilt from scratch each pass. E.g. 2 monsters (36), Level.f_46429_ (15) and
        // m_46471_ without m_46470_ (4) give 55, plus 35 when m_21223_ is at most 30% of m_21233_.
        // Changes from dangerEvent or positiveEvent therefore last only until the next pass.
        fear = clamp(danger * 18 + dimensionDanger + weatherStress + (companion.m_21223_() <= companion.m_21233_() * 0.3 ? 35 : 0), 0, 100);
        // Continuing the example, 55 × 0.65 = 35.75 rounds to 36, plus 25 below 55% health, giving
        // 61 before the later additions.
        stress = clamp((int) Math.round(fear * 0.65 + (companion.m_21223_() < companion.m_21233_() * 0.55 ? 25 : 0)), 0, 100);
        // Unlike fear and stress, fatigue carries over and drifts by one per pass: up below 45%
        // health, down otherwise.
        if (companion.m_21223_() < companion.m_21233_() * 0.45) {
            fatigue = clamp(fatigue + 1, 0, 100);
        } else {
            fatigue = clamp(fatigue - 1, 0, 100);
        }
        // The slot-count guard matters because inventoryFull returns true for a zero-slot
        // inventory.
        if (companion.getCompanionInventory().m_6643_() > 0 && inventoryFull(companion)) {
            stress = clamp(stress + 10, 0, 100);
        }
        boredom = clamp(boredom + 1, 0, 100);
        // With any danger, boredom nets −2 per pass (+1 then −3), floored at 0.
        if (danger > 0) boredom = Math.max(0, boredom - 3);
        // 1200 is a multiple of 20, so this fires on one pass in sixty; happiness rises only when
        // fear is exactly 0.
        if (companion.f_19797_ % 1200 == 0) {
            happiness = clamp(happiness + (fear == 0 ? 1 : -1), 0, 100);
        }
        if (companion.m_9236_().m_46472_() == Level.f_46429_ && companion.m_21223_() < companion.m_21233_() * 0.55) {
            stress = clamp(stress + 5, 0, 100);
        }
        // This extra fear comes after the happiness check and is recomputed away next pass, so it
        // never sways happiness.
        if (companion.m_9236_().m_46472_() == Level.f_46430_ && danger > 0) {
            fear = clamp(fear + 5, 0, 100);
        }
    }

    /**
     * Thresholds are tried in priority order, so a companion that is both afraid and happy reports
     * the fear label.
     */
    public String mood() {
        if (fear >= 70) return "خائف";
        if (stress >= 65) return "متوتر";
        if (fatigue >= 70) return "متعب";
        if (happiness >= 75) return "سعيد";
        if (boredom >= 70) return "ملل";
        return "هادئ";
    }

    /**
     * Null or blank text comes back unchanged. Strong fear or stress strips the two laughing
     * emoji. Otherwise a very content companion appends one, but only to lines under 90 chars that
     * carry neither emoji, so repeated calls do not stack it.
     */
    public String styleSpeech(String text) {
        if (text == null || text.isBlank()) return text;
        if (fear >= 75 || stress >= 80) {
            return text.replace("😄", "").replace("😂", "").trim();
        }
        if (happiness >= 82 && fear < 30 && stress < 35
                && !text.contains("😄") && !text.contains("😂") && text.length() < 90) {
            return text + " 😄";
        }
        return text;
    }

    public String snapshot() {
        return "mood=" + mood()
                + ",happiness=" + happiness
                + ",stress=" + stress
                + ",fear=" + fear
                + ",boredom=" + boredom
                + ",fatigue=" + fatigue
                + ",hunger=" + hunger;
    }

    /**
     * Limited by the Level's m_46467_ to one message per 240 of its units. Conditions are tried in
     * priority order, and only a non-null message restarts the cooldown, so quiet calls keep
     * checking every time.
     */
    public String autonomyMessage(CompanionEntity companion) {
        // Long.MIN_VALUE means no message has been sent yet
        if (lastAutonomyTick != Long.MIN_VALUE && companion.m_9236_().m_46467_() - lastAutonomyTick < 240) return null;
        String msg = null;
        if (fear >= 75) {
            msg = "هناك خطر حقيقي قريب. سأبقى حذرًا وأحتاج أن نبتعد إذا أصبحت المواجهة غير آمنة.";
        } else if (companion.m_21223_() <= companion.m_21233_() * 0.35 && !hasHealingFood(companion)) {
            msg = "صحتي منخفضة ولا أملك طعامًا مناسبًا للعلاج في مخزوني.";
        } else if (inventoryFull(companion)) {
            msg = "مخزوني ممتلئ. أحتاج إلى حاوية قريبة أو مكان تخزين.";
        } else if (companion.m_9236_().m_46462_() && fear > 35) {
            msg = "الليل بدأ والخطر أعلى هنا. من الأفضل أن نبقى قرب مكان آمن.";
        } else if (boredom >= 85) {
            msg = "لم نغيّر المهمة منذ فترة طويلة. هل تريد أن ننتقل إلى مهمة أخرى؟";
        }
        if (msg != null) {
            lastAutonomyTick = companion.m_9236_().m_46467_();
            lastNotice = msg;
        }
        return msg;
    }

    /**
     * A non-empty stack counts if it is Items.f_42436_ or Items.f_42437_, or if its m_41614_ is
     * true.
     */
    private static boolean hasHealingFood(CompanionEntity companion) {
        for (int i = 0; i < companion.getCompanionInventory().m_6643_(); i++) {
            ItemStack stack = companion.getCompanionInventory().m_8020_(i);
            if (stack.m_41619_()) continue;
            if (stack.m_150930_(Items.f_42436_) || stack.m_150930_(Items.f_42437_) || stack.m_41614_()) return true;
        }
        return false;
    }

    /**
     * Any slot whose stack reports m_41619_ ends the scan as not full; with zero slots the loop is
     * skipped and the result is true.
     */
    private static boolean inventoryFull(CompanionEntity companion) {
        for (int i = 0; i < companion.getCompanionInventory().m_6643_(); i++) {
            if (companion.getCompanionInventory().m_8020_(i).m_41619_()) return false;
        }
        return true;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    public void positiveEvent() { happiness = clamp(happiness + 5, 0, 100); stress = clamp(stress - 4, 0, 100); boredom = clamp(boredom - 5, 0, 100); }
    public void dangerEvent() { fear = clamp(fear + 10, 0, 100); stress = clamp(stress + 8, 0, 100); }
    /**
     * Hunger is lowered only here; nothing in this class raises it.
     */
    public void eatEvent() { hunger = clamp(hunger - 25, 0, 100); happiness = clamp(happiness + 3, 0, 100); }

    public String environmentMood() {
        return "dimension=" + lastDimension + ",weather=" + lastWeather;
    }
    /**
     * Declared after their use, but as field initialisers they are set before any method can run.
     */
    private String lastDimension = "unknown";
    private String lastWeather = "clear";

    public void save(CompoundTag tag) {
        CompoundTag data = new CompoundTag();
        data.m_128405_("happiness", happiness);
        data.m_128405_("stress", stress);
        data.m_128405_("fear", fear);
        data.m_128405_("boredom", boredom);
        data.m_128405_("fatigue", fatigue);
        data.m_128405_("hunger", hunger);
        data.m_128359_("lastNotice", lastNotice);
        data.m_128359_("lastDimension", lastDimension);
        data.m_128359_("lastWeather", lastWeather);
        tag.m_128365_(ROOT, data);
    }

    public void load(CompoundTag tag) {
        // A missing root keeps the field defaults; values are read back without clamping.
        if (!tag.m_128441_(ROOT)) return;
        CompoundTag data = tag.m_128469_(ROOT);
        happiness = data.m_128451_("happiness");
        stress = data.m_128451_("stress");
        fear = data.m_128451_("fear");
        boredom = data.m_128451_("boredom");
        fatigue = data.m_128451_("fatigue");
        hunger = data.m_128451_("hunger");
        lastNotice = data.m_128461_("lastNotice");
        lastDimension = data.m_128461_("lastDimension");
        lastWeather = data.m_128461_("lastWeather");
    }
}
