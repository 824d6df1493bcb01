// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.item;

import java.util.Objects;
import java.util.function.Consumer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** An item, a count and an optional tag; wear is the tag's "Damage". */
public final class ItemStack {
    /** EMPTY */
    public static final ItemStack f_41583_ = new ItemStack(null, 0);
    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    /** of: reads what save wrote; unknown items give EMPTY */
    public static ItemStack m_41712_(CompoundTag saved) {
        Item item = Items.byId(saved.m_128461_("id"));
        if (item == null) return f_41583_;
        ItemStack stack = new ItemStack(item, saved.m_128445_("Count"));
        if (saved.m_128425_("tag", 10)) stack.tag = saved.m_128469_("tag").m_6426_();
        return stack;
    }

    /** save */
    public CompoundTag m_41739_(CompoundTag out) {
        out.m_128359_("id", m_41720_().toString());
        out.m_128344_("Count", (byte) count);
        if (tag != null) out.m_128365_("tag", tag.m_6426_());
        return out;
    }

    /** isEmpty */
    public boolean m_41619_() {
        return item == null || item == Items.f_41852_ || count <= 0;
    }

    /** getItem */
    public Item m_41720_() {
        return m_41619_() ? Items.f_41852_ : item;
    }

    /** is */
    public boolean m_150930_(Item other) {
        return m_41720_() == other;
    }

    /** getCount */
    public int m_41613_() {
        return m_41619_() ? 0 : count;
    }

    /** setCount */
    public void m_41764_(int count) {
        this.count = count;
    }

    /** grow */
    public void m_41769_(int amount) {
        count += amount;
    }

    /** shrink */
    public void m_41774_(int amount) {
        count -= amount;
    }

    /** getMaxStackSize */
    public int m_41741_() {
        return m_41720_().m_41459_();
    }

    /** copy */
    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        if (tag != null) copy.tag = tag.m_6426_();
        return copy;
    }

    /** split: takes up to amount off this stack */
    public ItemStack m_41620_(int amount) {
        int taken = Math.min(amount, m_41613_());
        ItemStack part = m_41777_();
        part.m_41764_(taken);
        m_41774_(taken);
        return part;
    }

    /** isSameItemSameTags */
    public static boolean m_150942_(ItemStack a, ItemStack b) {
        return a.m_150930_(b.m_41720_()) && (a.m_41619_() && b.m_41619_() || Objects.equals(a.tag, b.tag));
    }

    /** hasTag */
    public boolean m_41782_() {
        return !m_41619_() && tag != null && !tag.m_128456_();
    }

    /** getTag, may be null */
    public CompoundTag m_41783_() {
        return tag;
    }

    /** getOrCreateTag */
    public CompoundTag m_41784_() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    /** isDamageableItem */
    public boolean m_41763_() {
        return !m_41619_() && item.m_41462_() > 0 && (tag == null || !tag.m_128471_("Unbreakable"));
    }

    /** getDamageValue */
    public int m_41773_() {
        return tag == null ? 0 : tag.m_128451_("Damage");
    }

    /** setDamageValue */
    public void m_41721_(int damage) {
        m_41784_().m_128405_("Damage", Math.max(0, damage));
    }

    /** getMaxDamage */
    public int m_41776_() {
        return m_41720_().m_41462_();
    }

    /** hurtAndBreak: wears the stack; when worn out it runs onBroken and loses one item */
    public <T extends LivingEntity> void m_41622_(int amount, T user, Consumer<T> onBroken) {
        if (user.m_9236_().f_46443_ || user instanceof Player p && p.m_150110_().f_35937_ || !m_41763_()) return;
        // Adds the whole amount; the game first lets each Unbreaking level cancel damage points at
        // random, and it awards a broken-item statistic when a player breaks the stack.
        int damage = m_41773_() + amount;
        m_41721_(damage);
        if (damage >= m_41776_()) {
            onBroken.accept(user);
            m_41774_(1);
            m_41721_(0);
        }
    }

    /** getHoverName */
    public Component m_41786_() {
        // Always the item's translated name; the game shows a custom name stored under the tag's
        // display Name first.
        return m_41720_().m_41466_();
    }

    /** interactLivingEntity */
    public InteractionResult m_41647_(Player player, LivingEntity target, InteractionHand hand) {
        return m_41720_().m_6880_(this, player, target, hand);
    }

    public String toString() {
        return m_41613_() + " " + m_41720_();
    }
}
