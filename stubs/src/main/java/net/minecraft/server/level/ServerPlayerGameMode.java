// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.FillBucketEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;

/** A player's actions on blocks: right-click (use the block, or the held item on it) and breaking. */
public final class ServerPlayerGameMode {
    private final ServerPlayer player;
    private final ServerLevel level;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
        this.level = player.m_284548_();
    }

    /**
     * useItemOn (PASS on air or out of reach): RightClickBlock, then a container block opens; else
     * the held item acts on the face: a block item places its block in front of it (both halves of
     * a tall plant; EntityPlaceEvent, undone when cancelled), an item frame hangs there, a bucket
     * pours or scoops water (FillBucketEvent), an axe strips a log (BlockToolModificationEvent),
     * flint and steel or a fire charge lights fire, or a portal in an obsidian frame (PortalSpawnEvent).
     */
    public InteractionResult useItemOn(BlockPos pos, Direction face) {
        if (!inReach(pos) || level.m_8055_(pos).m_60795_()) return InteractionResult.PASS;
        InteractionHand hand = InteractionHand.MAIN_HAND;
        Vec3 point = Vec3.m_82512_(pos).m_82549_(new Vec3(face.m_122429_() * 0.5, face.m_122430_() * 0.5, face.m_122431_() * 0.5));
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, hand, pos, new BlockHitResult(point, face, pos));
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        ItemStack held = player.m_21120_(hand);
        BlockState clicked = level.m_8055_(pos);
        BlockPos front = pos.m_121945_(face);
        boolean free = level.m_8055_(front).m_60795_() || level.m_8055_(front).m_60713_(Blocks.f_49990_);
        // Only SUCCESS comes back and no menu opens, whereas a real container block's use opens
        // its menu.
        if (level.m_7702_(pos) instanceof Container && !(player.m_6047_() && !held.m_41619_())) return InteractionResult.SUCCESS;
        if (held.m_41720_() instanceof BlockItem item) {
            boolean tall = item.m_40614_() instanceof DoublePlantBlock;
            if (!free || tall && !level.m_8055_(front.m_7494_()).m_60795_()) return InteractionResult.FAIL;
            BlockState old = level.m_8055_(front), placed = item.m_40614_().m_49966_();
            if (tall) DoublePlantBlock.m_153173_(level, placed, front, 11);
            else level.m_7731_(front, placed, 11);
            if (MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, front, level.m_8055_(front), player))) {
                level.m_7731_(front, old, 11);
                if (tall) level.m_7731_(front.m_7494_(), Blocks.f_50016_.m_49966_(), 11);
                return InteractionResult.FAIL;
            }
            consume(held);
            return InteractionResult.SUCCESS;
        }
        if (held.m_150930_(Items.ITEM_FRAME)) {
            if (!level.m_8055_(front).m_60795_()) return InteractionResult.FAIL;
            ItemFrame frame = new ItemFrame(EntityType.ITEM_FRAME, level);
            frame.m_6034_(front.m_123341_() + 0.5, front.m_123342_(), front.m_123343_() + 0.5);
            level.m_7967_(frame);
            consume(held);
            return InteractionResult.SUCCESS;
        }
        if (held.m_41720_() instanceof BucketItem) {
            boolean pour = held.m_150930_(Items.f_42447_);
            BlockPos target = pour ? front : pos;
            if (pour ? !free : !level.m_8055_(pos).m_60713_(Blocks.f_49990_)) return InteractionResult.PASS;
            if (MinecraftForge.EVENT_BUS.post(new FillBucketEvent(player))) return InteractionResult.FAIL;
            level.m_7731_(target, (pour ? Blocks.f_49990_ : Blocks.f_50016_).m_49966_(), 11);
            if (!player.m_150110_().f_35937_) player.m_21008_(hand, new ItemStack(pour ? Items.EMPTY_BUCKET : Items.f_42447_));
            return InteractionResult.SUCCESS;
        }
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(held.m_41720_());
        // Axes are found by an id ending in _axe and the result by a stripped_ name; the real axe
        // uses a fixed map and loses durability.
        if (id.m_135815_().endsWith("_axe")) {
            Block stripped = BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation("stripped_" + BuiltInRegistries.f_256975_.m_7981_(clicked.m_60734_()).m_135815_()));
            if (stripped == null || MinecraftForge.EVENT_BUS.post(new BlockEvent.BlockToolModificationEvent(level, pos, clicked))) return InteractionResult.PASS;
            level.m_7731_(pos, stripped.m_49966_(), 11);
            return InteractionResult.SUCCESS;
        }
        if (held.m_150930_(Items.f_42409_) || held.m_150930_(Items.f_42613_)) {
            if (!level.m_8055_(front).m_60795_()) return InteractionResult.FAIL;
            List<BlockPos> inside = portalInside(front);
            if (inside != null && !MinecraftForge.EVENT_BUS.post(new BlockEvent.PortalSpawnEvent(level, front, level.m_8055_(front)))) {
                for (BlockPos p : inside) level.m_7731_(p, block("nether_portal").m_49966_(), 18);
            } else {
                level.m_7731_(front, block("fire").m_49966_(), 11);
            }
            consume(held);
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    /** destroyBlock (false out of reach): BreakEvent, then the block is gone; a container's contents drop, and its item (not for a creative player). */
    public boolean destroyBlock(BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_() || !inReach(pos) || MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player))) return false;
        List<ItemStack> drops = new ArrayList<>();
        if (level.m_7702_(pos) instanceof Container container)
            for (int i = 0; i < container.m_6643_(); i++) drops.add(container.m_8016_(i));
        // Drops are the block's own item, with no loot table or tool check, unlike the real game.
        if (!player.m_150110_().f_35937_) drops.add(new ItemStack(state.m_60734_().m_5456_()));
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        for (ItemStack stack : drops) {
            if (stack.m_41619_()) continue;
            ItemEntity item = new ItemEntity(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.25, pos.m_123343_() + 0.5, stack);
            item.m_32010_(10);
            level.m_7967_(item);
        }
        return true;
    }

    /** The server ignores clicks on blocks whose centre is more than 6 blocks from the eyes. */
    public boolean inReach(BlockPos pos) {
        return player.m_146892_().m_82557_(Vec3.m_82512_(pos)) <= 36;
    }

    /** One item of the stack is used up, unless the player is in creative. */
    private void consume(ItemStack held) {
        if (player.m_150110_().f_35937_) return;
        if (held.m_41763_()) held.m_41622_(1, player, p -> {});
        else held.m_41774_(1);
    }

    private static Block block(String id) {
        return BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation(id));
    }

    /**
     * The air inside an upright obsidian frame (2..21 wide, 3..21 high, along x or z) around pos, or
     * null when pos is not inside a closed one.
     */
    private List<BlockPos> portalInside(BlockPos pos) {
        for (Direction side : new Direction[] {Direction.EAST, Direction.SOUTH}) {
            BlockPos bottom = pos;
            while (air(bottom.m_7495_()) && pos.m_123342_() - bottom.m_123342_() < 21) bottom = bottom.m_7495_();
            BlockPos corner = bottom;
            while (air(corner.m_121945_(side.m_122424_())) && pos.m_123341_() + pos.m_123343_() - corner.m_123341_() - corner.m_123343_() < 21)
                corner = corner.m_121945_(side.m_122424_());
            int width = 1, height = 1;
            while (width < 22 && air(offset(corner, side, width, 0))) width++;
            while (height < 22 && air(corner.m_7918_(0, height, 0))) height++;
            if (width < 2 || width > 21 || height < 3 || height > 21) continue;
            List<BlockPos> inside = new ArrayList<>();
            boolean closed = true;
            for (int w = -1; w <= width && closed; w++) {
                for (int h = -1; h <= height && closed; h++) {
                    BlockPos p = offset(corner, side, w, h);
                    boolean sideW = w == -1 || w == width, sideH = h == -1 || h == height;
                    if (sideW && sideH) continue;
                    if (sideW || sideH ? !level.m_8055_(p).m_60713_(Blocks.f_50080_) : !air(p)) closed = false;
                    else if (!sideW && !sideH) inside.add(p);
                }
            }
            if (closed && inside.contains(pos)) return inside;
        }
        return null;
    }

    private boolean air(BlockPos p) {
        return level.m_8055_(p).m_60795_();
    }

    private static BlockPos offset(BlockPos p, Direction side, int along, int up) {
        return p.m_7918_(side.m_122429_() * along, up, side.m_122431_() * along);
    }
}
