// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/** A painting hung in the block `pos` on the wall behind it, facing `direction`; it covers width x height blocks. */
public class Painting extends Entity {
    private Holder<PaintingVariant> variant = variant(ResourceLocation.fromNamespaceAndPath("minecraft", "kebab"));
    private BlockPos pos = BlockPos.m_274561_(0, 0, 0);
    private Direction direction = Direction.SOUTH;

    public Painting(EntityType<? extends Painting> type, Level level) {
        super(type, level);
    }

    public Painting(Level level, BlockPos pos, Direction direction, Holder<PaintingVariant> variant) {
        this(EntityType.f_20506_, level);
        this.pos = pos;
        this.direction = direction;
        m_28464_(variant);
    }

    private static Holder<PaintingVariant> variant(ResourceLocation id) {
        return BuiltInRegistries.f_257051_.m_203636_(ResourceKey.m_135785_(Registries.f_256836_, id)).orElseThrow();
    }

    /** getVariant */
    public Holder<PaintingVariant> m_28554_() { return variant; }

    /** setVariant: the painting re-centres for the new size */
    public void m_28464_(Holder<PaintingVariant> variant) {
        this.variant = variant;
        int w = blocks(true), h = blocks(false);
        double offW = w % 2 == 0 ? 0.5 : 0, offH = h % 2 == 0 ? 0.5 : 0;
        int sx = direction.m_122429_(), sz = direction.m_122431_();
        m_6034_(pos.m_123341_() + 0.5 - sx * 0.46875 + sz * offW, pos.m_123342_() + 0.5 + offH,
                pos.m_123343_() + 0.5 - sz * 0.46875 - sx * offW);
    }

    /** getPos */
    public BlockPos m_31748_() { return pos; }

    private int blocks(boolean width) {
        return (width ? variant.m_203334_().m_218908_() : variant.m_203334_().m_218909_()) / 16;
    }

    @Override
    public AABB m_20191_() {
        double w = blocks(true) / 2.0, h = blocks(false) / 2.0, d = 1 / 32.0;
        double hx = direction.m_122429_() != 0 ? d : w, hz = direction.m_122431_() != 0 ? d : w;
        return new AABB(m_20185_() - hx, m_20186_() - h, m_20189_() - hz, m_20185_() + hx, m_20186_() + h, m_20189_() + hz);
    }

    /** survives: a sturdy wall behind and free air in front of every covered block, and no other hanging entity overlapping */
    public boolean m_7088_() {
        int w = blocks(true), h = blocks(false), sx = direction.m_122429_(), sz = direction.m_122431_();
        Level level = m_9236_();
        for (int a = -(w - 1) / 2; a <= w / 2; a++) {
            for (int b = -(h - 1) / 2; b <= h / 2; b++) {
                BlockPos space = pos.m_7918_(sz * a, b, -sx * a), wall = space.m_7918_(-sx, 0, -sz);
                if (!level.m_8055_(wall).m_60783_(level, wall, direction) || !level.m_8055_(space).m_60795_()) return false;
            }
        }
        AABB box = m_20191_();
        // Only paintings and item frames are checked here, while the real class checks every
        // hanging entity, leash knots included.
        for (Entity other : level.allEntities())
            if (other != this && (other instanceof Painting || other instanceof ItemFrame) && overlaps(box, other.m_20191_())) return false;
        return true;
    }

    @Override
    protected boolean hasPhysics() { return false; }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.m_128359_("variant", variant.m_203543_().orElseThrow().m_135782_().toString());
        // The real class stores facing as a byte, not as the direction's name, so the saves
        // differ.
        tag.m_128359_("facing", direction.name());
        tag.m_128405_("TileX", pos.m_123341_());
        tag.m_128405_("TileY", pos.m_123342_());
        tag.m_128405_("TileZ", pos.m_123343_());
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        pos = BlockPos.m_274561_(tag.m_128451_("TileX"), tag.m_128451_("TileY"), tag.m_128451_("TileZ"));
        direction = Direction.valueOf(tag.m_128461_("facing"));
        m_28464_(variant(ResourceLocation.m_135820_(tag.m_128461_("variant"))));
    }
}
