// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;

public class LivingEntity extends Entity {
    private final float maxHealth;
    private float health;
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private ItemStack useItem = ItemStack.f_41583_;
    private InteractionHand useHand;
    private int useRemaining;
    private LivingEntity lastHurtByMob;

    protected LivingEntity(EntityType<?> type, Level level, float maxHealth) {
        super(type, level);
        this.maxHealth = maxHealth;
        this.health = maxHealth;
    }

    /** getHealth */
    public float m_21223_() { return health; }
    /** getMaxHealth */
    public float m_21233_() { return maxHealth; }
    /** setHealth */
    public void m_21153_(float health) { this.health = Math.max(0, Math.min(maxHealth, health)); }

    /** heal */
    public void m_5634_(float amount) {
        // Heals without posting Forge's LivingHealEvent, which the real class fires first and
        // which can cancel the heal or change the amount.
        if (health > 0) m_21153_(health + amount);
    }

    @Override
    public boolean m_6084_() { return super.m_6084_() && health > 0; }

    /** Takes the damage (no armour or effects applied); at no health the entity dies. */
    public boolean hurt(DamageSource source, float amount) {
        // No Forge attack, hurt or damage event is posted, and there is no hurt cooldown, unlike
        // in the real class, so every call lands in full.
        if (!m_6084_() || isInvulnerable() && !source.type().equals("outOfWorld")) return false;
        if (source.getEntity() instanceof LivingEntity attacker) lastHurtByMob = attacker;
        m_21153_(health - amount);
        if (health <= 0) die(source);
        return true;
    }

    /** Death: the drops go through LivingDropsEvent into the level; a non-player is then removed. */
    public void die(DamageSource source) {
        health = 0;
        m_5810_();
        List<ItemEntity> drops = new ArrayList<>();
        dropAllDeathLoot(drops);
        if (!MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(this, drops)))
            drops.forEach(d -> m_9236_().m_7967_(d));
        // The real class keeps a dead mob for its death animation before removing it; here it is
        // removed at once.
        if (!(this instanceof Player)) m_146870_();
    }

    /** Collects what falls on death (loot tables are not rebuilt; players drop their inventory). */
    protected void dropAllDeathLoot(List<ItemEntity> drops) {
    }

    /** setLastHurtByMob */
    public void m_6703_(LivingEntity mob) { lastHurtByMob = mob; }

    /** getActiveEffects */
    public Collection<MobEffectInstance> m_21220_() { return effects.values(); }

    /** addEffect: kept unless an equal or stronger one (same level, longer) is already active */
    public boolean m_7292_(MobEffectInstance effect) {
        MobEffectInstance old = effects.get(effect.m_19544_());
        // A weaker but longer effect is dropped here, while the real class keeps it hidden under
        // the stronger one.
        if (old != null && (old.m_19564_() > effect.m_19564_()
                || old.m_19564_() == effect.m_19564_() && old.m_19557_() >= effect.m_19557_())) return false;
        effects.put(effect.m_19544_(), effect);
        return true;
    }

    /** removeEffect */
    public boolean m_21195_(MobEffect effect) { return effects.remove(effect) != null; }

    /** getItemBySlot */
    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }
    /** setItemSlot */
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }

    /** getItemInHand */
    public ItemStack m_21120_(InteractionHand hand) {
        return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    /** setItemInHand */
    public void m_21008_(InteractionHand hand, ItemStack stack) {
        m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    /** getMainHandItem */
    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }
    /** getOffhandItem */
    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); }

    /** getArmorValue: the defense of the worn armour pieces */
    public int m_21230_() {
        int armour = 0;
        for (EquipmentSlot slot : EquipmentSlot.values())
            if (slot.armor && m_6844_(slot).m_41720_() instanceof ArmorItem item) armour += item.m_40404_();
        return armour;
    }

    /** broadcastBreakEvent: only the break animation and sound, which the stand-in does not play */
    public void m_21190_(InteractionHand hand) {
    }

    /** startUsingItem: the held stack is used for its item's use duration */
    public void m_6672_(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        int duration = stack.m_41720_().m_8105_(stack);
        // The real class posts Forge's use-item Start event, which may change the duration; here
        // the item's own duration is used.
        if (stack.m_41619_() || m_6117_() || duration <= 0) return;
        useItem = stack;
        useHand = hand;
        useRemaining = duration;
    }

    /** isUsingItem */
    public boolean m_6117_() { return !useItem.m_41619_(); }
    /** getUseItem */
    public ItemStack m_21211_() { return useItem; }

    /** stopUsingItem */
    public void m_5810_() {
        useItem = ItemStack.f_41583_;
        useHand = null;
        useRemaining = 0;
    }

    /** releaseUsingItem: letting go before the use time ran out (LivingEntityUseItemEvent.Stop first) */
    public void releaseUsingItem() {
        if (m_6117_() && !MinecraftForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Stop(this, useItem)))
            useItem.m_41720_().m_5551_(useItem, m_9236_(), this, useRemaining);
        m_5810_();
    }

    @Override
    public void tick() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        super.tick();
        effects.values().removeIf(e -> !e.tick());
        if (m_6117_()) {
            if (m_21120_(useHand) != useItem) m_5810_();
            else if (--useRemaining <= 0) {
                m_21008_(useHand, useItem.m_41720_().m_5922_(useItem, m_9236_(), this));
                m_5810_();
            }
        }
    }

    @Override
    protected void onBelowWorld() {
        hurt(new DamageSource("outOfWorld", null), 4);
    }

    /** causeFallDamage through LivingFallEvent: one point per block beyond three */
    @Override
    protected void onLanding(float distance) {
        LivingFallEvent event = new LivingFallEvent(this, distance, 1.0F);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        // Jump Boost does not shorten the fall here as it does in the real class.
        int damage = (int) Math.ceil((event.getDistance() - 3.0F) * event.getDamageMultiplier());
        if (damage > 0) hurt(new DamageSource("fall", null), damage);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.m_128350_("Health", health);
        ListTag list = new ListTag();
        for (MobEffectInstance e : effects.values()) {
            CompoundTag t = new CompoundTag();
            t.m_128359_("Id", BuiltInRegistries.f_256974_.m_7981_(e.m_19544_()).toString());
            t.m_128405_("Duration", e.m_19557_());
            t.m_128405_("Amplifier", e.m_19564_());
            list.add(t);
        }
        tag.m_128365_("ActiveEffects", list);
        // The real class saves equipment as ArmorItems and HandItems lists, not as a compound
        // keyed by slot name.
        CompoundTag items = new CompoundTag();
        equipment.forEach((slot, stack) -> {
            if (!stack.m_41619_()) items.m_128365_(slot.name(), stack.m_41739_(new CompoundTag()));
        });
        tag.m_128365_("Equipment", items);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.m_128441_("Health")) health = tag.m_128457_("Health");
        effects.clear();
        ListTag list = tag.m_128437_("ActiveEffects", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.m_128728_(i);
            MobEffect effect = BuiltInRegistries.f_256974_.m_7745_(ResourceLocation.m_135820_(t.m_128461_("Id")));
            if (effect != null) m_7292_(new MobEffectInstance(effect, t.m_128451_("Duration"), t.m_128451_("Amplifier")));
        }
        CompoundTag items = tag.m_128469_("Equipment");
        equipment.clear();
        for (EquipmentSlot slot : EquipmentSlot.values())
            if (items.m_128441_(slot.name())) equipment.put(slot, ItemStack.m_41712_(items.m_128469_(slot.name())));
    }
}
