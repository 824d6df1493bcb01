// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.entity.player;

import java.util.List;

import com.mojang.authlib.GameProfile;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.item.ItemTossEvent;

/** A player; the concrete one in the stand-in is ServerPlayer. */
public abstract class Player extends LivingEntity {
    /**
     * Imitates Minecraft's player with less: tick only turns the hunger effect into exhaustion,
     * whereas the real class also ticks its FoodData on the server, giving natural regeneration
     * and starvation.
     */
    private final GameProfile profile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData food = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private int experienceLevel, totalExperience;
    /** The console sets it: no game modes in the stand-in. */
    public boolean spectator;
    /** inventoryMenu */
    public final InventoryMenu f_36095_;
    /** containerMenu: the open menu, else the inventory menu */
    public AbstractContainerMenu f_36096_;

    public Player(Level level, GameProfile profile) {
        super(EntityType.PLAYER, level, 20);
        this.profile = profile;
        uuid = profile.getId();
        f_36095_ = new InventoryMenu(inventory, !level.f_46443_, this);
        f_36096_ = f_36095_;
    }

    public GameProfile getGameProfile() { return profile; }
    /** getInventory */
    public Inventory m_150109_() { return inventory; }
    /** getAbilities */
    public Abilities m_150110_() { return abilities; }
    /** getFoodData */
    public FoodData m_36324_() { return food; }
    /** getCooldowns */
    public ItemCooldowns m_36335_() { return cooldowns; }
    public int experienceLevel() { return experienceLevel; }
    public int totalExperience() { return totalExperience; }

    /** giveExperiencePoints: levels rise as the points fill each one (2L+7 points, 5L-38 from level 15, 9L-158 from 30) */
    public void m_6756_(int points) {
        totalExperience = Math.max(0, totalExperience + points);
        experienceLevel = 0;
        for (int left = totalExperience; left >= needed(experienceLevel); ) left -= needed(experienceLevel++);
    }

    private static int needed(int level) {
        return level >= 30 ? 9 * level - 158 : level >= 15 ? 5 * level - 38 : 2 * level + 7;
    }

    /** displayClientMessage: chat, or the action bar */
    public abstract void m_5661_(Component message, boolean actionBar);

    /** getProjectile: the ammunition the weapon would shoot (held first, then the inventory; an arrow in creative) */
    public ItemStack m_6298_(ItemStack weapon) {
        if (!(weapon.m_41720_() instanceof ProjectileWeaponItem w)) return ItemStack.f_41583_;
        if (w.m_6437_().test(m_21206_())) return m_21206_();
        if (w.m_6437_().test(m_21205_())) return m_21205_();
        // Only the main item list is searched here; Minecraft scans every inventory slot, armour
        // and offhand included.
        for (ItemStack stack : inventory.f_35974_) if (w.m_6442_().test(stack)) return stack;
        return abilities.f_35937_ ? new ItemStack(Items.f_42412_) : ItemStack.f_41583_;
    }

    /** isSpectator */
    public boolean m_5833_() { return spectator; }
    /** getScoreboardName */
    public String m_6302_() { return profile.getName(); }

    /**
     * A plain literal name, without the team decoration and hover text Minecraft adds.
     */
    @Override
    public Component m_5446_() { return Component.m_237113_(profile.getName()); }

    /** canHarmPlayer: PvP is on and the stand-in has no teams to make allies */
    public boolean m_7099_(Player other) { return !m_7307_(other); }

    @Override
    protected float eyeHeight() { return m_6047_() ? 1.27F : 1.62F; }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? inventory.getSelected()
                : slot == EquipmentSlot.OFFHAND ? inventory.f_35976_.get(0) : inventory.f_35975_.get(slot.index);
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) inventory.f_35974_.set(inventory.f_35977_, stack);
        else if (slot == EquipmentSlot.OFFHAND) inventory.f_35976_.set(0, stack);
        else inventory.f_35975_.set(slot.index, stack);
    }

    /** drop: thrown from the eyes through ItemTossEvent; null when empty or cancelled */
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
        // includeThrowerName is ignored and the item gets no throw motion, unlike Minecraft, which
        // records the thrower and launches the item forward.
        if (stack.m_41619_()) return null;
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_146892_().f_82480_ - 0.3, m_20189_(), stack);
        item.m_32010_(40);
        if (MinecraftForge.EVENT_BUS.post(new ItemTossEvent(item, this))) return null;
        m_9236_().m_7967_(item);
        return item;
    }

    @Override
    protected void dropAllDeathLoot(List<ItemEntity> drops) {
        // Drops everything even under the keepInventory rule, which Minecraft honours.
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (!stack.m_41619_()) drops.add(new ItemEntity(m_9236_(), m_20185_(), m_20186_(), m_20189_(), stack));
        }
        inventory.m_6211_();
    }

    @Override
    public void tick() {
        super.tick();
        cooldowns.tick();
        for (MobEffectInstance effect : m_21220_())
            if (effect.m_19544_() == MobEffects.HUNGER) food.addExhaustion(0.005F * (effect.m_19564_() + 1));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.m_128365_("Inventory", inventory.save());
        tag.m_128405_("SelectedItemSlot", inventory.f_35977_);
        tag.m_128405_("XpTotal", totalExperience);
        tag.m_128405_("foodLevel", food.foodLevel);
        tag.m_128350_("foodSaturationLevel", food.saturation);
        // Saved flat here, where Minecraft nests it inside an abilities tag.
        tag.m_128379_("instabuild", abilities.f_35937_);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        inventory.load(tag.m_128437_("Inventory", 10));
        inventory.f_35977_ = tag.m_128451_("SelectedItemSlot");
        // The level is rebuilt from XpTotal, where Minecraft reads it from XpLevel.
        m_6756_(tag.m_128451_("XpTotal"));
        food.foodLevel = tag.m_128451_("foodLevel");
        food.saturation = tag.m_128457_("foodSaturationLevel");
        abilities.f_35937_ = tag.m_128471_("instabuild");
    }
}
