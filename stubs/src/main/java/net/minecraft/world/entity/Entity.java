// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.CapabilityProvider;

public class Entity extends CapabilityProvider<Entity> {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final EntityType<?> type;
    private Level level;
    private final int id = NEXT_ID.incrementAndGet();
    protected UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 motion = Vec3.f_82478_;
    private boolean onGround, removed, invulnerable, noGravity, nameVisible, glowing, shiftDown;
    /** The console sets it: swimming (sprinting under water) is not simulated. */
    public boolean swimming;
    private int fireTicks;
    private double fall;
    private Component customName;
    private final Set<String> tags = new HashSet<>();
    private CompoundTag persistentData;
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;
    /** fallDistance */
    public float f_19789_;
    /** tickCount */
    public int f_19797_;
    /** hurtMarked: motion changed by the server */
    public boolean f_19864_;

    public Entity(EntityType<?> type, Level level) {
        super(Entity.class);
        this.type = type;
        this.level = level;
        gatherCapabilities();
    }

    /** getType */
    public EntityType<?> m_6095_() { return type; }
    /** level */
    public Level m_9236_() { return level; }
    protected void setLevel(Level level) { this.level = level; }
    /** getId */
    public int m_19879_() { return id; }
    /** getUUID */
    public UUID m_20148_() { return uuid; }
    /** getX */
    public double m_20185_() { return x; }
    /** getY */
    public double m_20186_() { return y; }
    /** getZ */
    public double m_20189_() { return z; }
    /** blockPosition */
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }

    /** setPos */
    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** teleportTo (same level) */
    public void m_6021_(double x, double y, double z) {
        m_6034_(x, y, z);
        passengers.forEach(p -> p.m_6034_(x, y + m_20206_(), z));
    }

    /** getYRot */
    public float m_146908_() { return yRot; }
    /** getXRot */
    public float m_146909_() { return xRot; }
    /** setYRot */
    public void m_146922_(float yRot) { this.yRot = yRot; }
    /** setXRot */
    public void m_146926_(float xRot) { this.xRot = xRot; }

    /** getDeltaMovement */
    public Vec3 m_20184_() { return motion; }
    /** setDeltaMovement */
    public void m_20256_(Vec3 motion) { this.motion = motion; }
    /** setDeltaMovement */
    public void m_20334_(double x, double y, double z) { motion = new Vec3(x, y, z); }

    /** onGround */
    public boolean m_20096_() { return onGround; }

    /** isInWater: the block at the feet is water */
    public boolean m_20072_() { return level.m_8055_(m_20183_()).m_60713_(Blocks.f_49990_); }

    /** isSwimming */
    public boolean m_6069_() { return swimming; }

    /** isShiftKeyDown */
    public boolean m_6144_() { return shiftDown; }
    /** setShiftKeyDown */
    public void m_20260_(boolean down) { shiftDown = down; }
    /** isCrouching */
    public boolean m_6047_() { return shiftDown; }

    /** getBbWidth */
    public float m_20205_() { return type.width; }
    /** getBbHeight */
    public float m_20206_() { return type.height; }

    /** getBoundingBox: the type's size standing at the position */
    public AABB m_20191_() {
        double w = m_20205_() / 2;
        return new AABB(x - w, y, z - w, x + w, y + m_20206_(), z + w);
    }

    protected float eyeHeight() { return m_20206_() * 0.85F; }

    /** getEyePosition */
    public Vec3 m_146892_() { return new Vec3(x, y + eyeHeight(), z); }

    /** getLookAngle: unit vector from the rotations */
    public Vec3 m_20154_() {
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    /** distanceToSqr */
    public double m_20280_(Entity other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** discard */
    public void m_146870_() {
        m_8127_();
        m_20153_();
        removed = true;
        level.removeEntity(this);
        invalidateCaps();
    }

    /** isRemoved */
    public boolean m_213877_() { return removed; }
    /** isAlive */
    public boolean m_6084_() { return !removed; }

    /** setInvulnerable */
    public void m_20331_(boolean invulnerable) { this.invulnerable = invulnerable; }
    public boolean isInvulnerable() { return invulnerable; }
    /** setNoGravity */
    public void m_20242_(boolean noGravity) { this.noGravity = noGravity; }
    /** setGlowingTag */
    public void m_146915_(boolean glowing) { this.glowing = glowing; }

    /** setCustomName */
    public void m_6593_(Component name) { customName = name; }
    /** setCustomNameVisible */
    public void m_20340_(boolean visible) { nameVisible = visible; }

    /** getDisplayName */
    public Component m_5446_() {
        return customName != null ? customName : Component.m_237115_("entity." + type.id.m_135827_() + "." + type.id.m_135815_());
    }

    /** isOnFire */
    public boolean m_6060_() { return fireTicks > 0; }
    /** clearFire */
    public void m_20095_() { fireTicks = 0; }
    public void setSecondsOnFire(int seconds) { fireTicks = Math.max(fireTicks, seconds * 20); }

    /** interact: a player's right-click on this entity (nothing happens unless a kind says so) */
    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    /** isAlliedTo: the stand-in has no scoreboard teams */
    public boolean m_7307_(Entity other) { return false; }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    /** isPassenger */
    public boolean m_20159_() { return vehicle != null; }
    /** getVehicle */
    public Entity m_20202_() { return vehicle; }
    public List<Entity> passengers() { return passengers; }

    /** startRiding */
    public boolean m_20329_(Entity mount) {
        // Only riding itself or its current vehicle is refused here. The host also refuses a mount
        // that does not accept passengers, or a mount that already rides on this entity.
        if (mount == this || mount == vehicle) return false;
        m_8127_();
        vehicle = mount;
        mount.passengers.add(this);
        m_6034_(mount.x, mount.y + mount.m_20206_(), mount.z);
        return true;
    }

    /** stopRiding */
    public void m_8127_() {
        if (vehicle == null) return;
        vehicle.passengers.remove(this);
        vehicle = null;
    }

    /** ejectPassengers */
    public void m_20153_() {
        for (Entity p : List.copyOf(passengers)) p.m_8127_();
    }

    /** One tick: fire, then (unless riding or without physics) gravity, landing and fall distance. */
    public void tick() {
        f_19797_++;
        if (fireTicks > 0) fireTicks--;
        // This stub simulates all movement inside the base tick for any entity with physics. In
        // the host, the base Entity tick moves nothing, and living entities and projectiles each
        // move themselves by their own rules.
        if (vehicle != null) {
            m_6034_(vehicle.x, vehicle.y + vehicle.m_20206_(), vehicle.z);
            f_19789_ = 0;
        } else if (hasPhysics()) {
            move();
        }
        if (y < Level.MIN_Y - 64) onBelowWorld();
    }

    /** Fallen out of the world: gone. */
    protected void onBelowWorld() {
        m_146870_();
    }

    protected boolean hasPhysics() { return true; }

    /** gravity per tick */
    protected double gravity() { return 0.08; }

    /**
     * Blocks stop only falling, and only in the single column under x and z. Horizontal motion
     * passes through walls, unlike the host's box collision against every block in the way.
     */
    private void move() {
        double dy = motion.f_82480_ - (noGravity ? 0 : gravity());
        double ny = y + dy;
        boolean landed = false;
        if (dy <= 0) {
            for (int by = (int) Math.ceil(y) - 1; by >= (int) Math.floor(ny); by--) {
                BlockPos below = BlockPos.m_274561_(x, by, z);
                // A block counts as floor only if its top face is sturdy, so blocks without one,
                // such as carpets, are fallen through. The host collides with each block's
                // collision shape.
                if (by + 1 <= y && level.m_8055_(below).m_60783_(level, below, Direction.UP)) {
                    ny = by + 1;
                    landed = true;
                    break;
                }
            }
        }
        if (landed) {
            addFall(y - ny);
            if (f_19789_ > 0) onLanding(f_19789_);
            f_19789_ = 0;
            dy = 0;
        } else if (dy < 0) {
            addFall(-dy);
        }
        onGround = landed;
        m_6034_(x + motion.f_82479_, ny, z + motion.f_82481_);
        if (m_20072_()) {
            f_19789_ = 0;
            fireTicks = 0;
        }
        // Ground drag is fixed at 0.546 here. In the host it depends on the block underfoot, so
        // ice stays slippery there but not in this stub.
        double drag = onGround ? 0.546 : 0.91;
        motion = new Vec3(motion.f_82479_ * drag, dy * 0.98, motion.f_82481_ * drag);
    }

    /** Adds to the fall distance, summed in double precision (others may reset f_19789_ meanwhile). */
    private void addFall(double d) {
        if ((float) fall != f_19789_) fall = f_19789_;
        fall += d;
        f_19789_ = (float) fall;
    }

    /** Called once when the entity comes down on a block, with the distance fallen. */
    protected void onLanding(float distance) {
    }

    /** save: the type id and everything saveWithoutId writes */
    public CompoundTag saveWithId() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("id", type.id.toString());
        return m_20240_(tag);
    }

    /** saveWithoutId */
    public CompoundTag m_20240_(CompoundTag tag) {
        tag.m_128365_("Pos", numbers(6, x, y, z));
        tag.m_128365_("Motion", numbers(6, motion.f_82479_, motion.f_82480_, motion.f_82481_));
        tag.m_128365_("Rotation", numbers(5, yRot, xRot));
        tag.m_128350_("FallDistance", f_19789_);
        // Fire ticks are stored as an int here and read back as an int. The host writes this key
        // as a short.
        tag.m_128405_("Fire", fireTicks);
        tag.m_128379_("OnGround", onGround);
        tag.m_128379_("Invulnerable", invulnerable);
        tag.m_128362_("UUID", uuid);
        // The name is stored as plain text and read back as a literal component, which drops any
        // styling. The host stores the name as a JSON text component.
        if (customName != null) tag.m_128359_("CustomName", customName.getString());
        tag.m_128379_("CustomNameVisible", nameVisible);
        tag.m_128379_("NoGravity", noGravity);
        tag.m_128379_("Glowing", glowing);
        ListTag tagList = new ListTag();
        tags.forEach(t -> tagList.add(StringTag.m_129297_(t)));
        tag.m_128365_("Tags", tagList);
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        tag.m_128365_("ForgeCaps", serializeCaps());
        addAdditionalSaveData(tag);
        return tag;
    }

    /** load */
    public void m_20258_(CompoundTag tag) {
        double[] pos = read(tag.m_128437_("Pos", 6)), mot = read(tag.m_128437_("Motion", 6)), rot = read(tag.m_128437_("Rotation", 5));
        if (pos.length == 3) m_6034_(pos[0], pos[1], pos[2]);
        if (mot.length == 3) m_20334_(mot[0], mot[1], mot[2]);
        if (rot.length == 2) {
            yRot = (float) rot[0];
            xRot = (float) rot[1];
        }
        f_19789_ = tag.m_128457_("FallDistance");
        fireTicks = tag.m_128451_("Fire");
        onGround = tag.m_128471_("OnGround");
        invulnerable = tag.m_128471_("Invulnerable");
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        if (tag.m_128441_("CustomName")) customName = Component.m_237113_(tag.m_128461_("CustomName"));
        nameVisible = tag.m_128471_("CustomNameVisible");
        noGravity = tag.m_128471_("NoGravity");
        glowing = tag.m_128471_("Glowing");
        tags.clear();
        ListTag tagList = tag.m_128437_("Tags", 8);
        for (int i = 0; i < tagList.size(); i++) tags.add(tagList.m_128778_(i));
        if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData").m_6426_();
        if (tag.m_128441_("ForgeCaps")) deserializeCaps(tag.m_128469_("ForgeCaps"));
        readAdditionalSaveData(tag);
    }

    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    private static ListTag numbers(int type, double... values) {
        ListTag list = new ListTag();
        for (double v : values) list.add(new NumericTag(type, type == 5 ? (Number) (float) v : (Number) v));
        return list;
    }

    private static double[] read(ListTag list) {
        double[] out = new double[list.size()];
        for (int i = 0; i < out.length; i++) if (list.get(i) instanceof NumericTag n) out[i] = n.value().doubleValue();
        return out;
    }

    /** Whether two boxes overlap. */
    protected static boolean overlaps(AABB a, AABB b) {
        return a.f_82288_ < b.f_82291_ && a.f_82291_ > b.f_82288_ && a.f_82289_ < b.f_82292_ && a.f_82292_ > b.f_82289_
                && a.f_82290_ < b.f_82293_ && a.f_82293_ > b.f_82290_;
    }

    @Override
    public String toString() {
        return type.id + "#" + id + String.format(" (%.2f, %.2f, %.2f)", x, y, z);
    }
}
