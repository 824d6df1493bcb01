/*
 * Builds and tears down the stage painting journey, a walled theatre with a backstage, a stage, an
 * auditorium and a catwalk, all placed relative to the session origin. buildScene first calls
 * clearScene, then runs the builders in a fixed order, because later builders overwrite blocks set
 * earlier (the catwalk step empties the space under the walkway). It finally hands entity setup to
 * StageJourneyController.reconcileSceneEntities. The package-private tags, positions and PROPS are
 * shared with other code in the package, so moving a station here moves it for them as well.
 */
package io.github.rennelix.marypoppins.common.painting.journey.stage;

import io.github.rennelix.marypoppins.common.painting.journey.PaintingJourneyController;
import io.github.rennelix.marypoppins.common.painting.journey.PaintingJourneyDefinition;
import io.github.rennelix.marypoppins.common.painting.journey.PaintingJourneySceneBounds;
import io.github.rennelix.marypoppins.common.painting.journey.QuestItemUtil;
import io.github.rennelix.marypoppins.common.painting.session.PaintingSession;
import io.github.rennelix.marypoppins.config.MaryPoppinsConfig;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.phys.AABB;

public final class StageJourneyDefinition implements PaintingJourneyDefinition {
    public static final ResourceLocation VARIANT = ResourceLocation.fromNamespaceAndPath("minecraft", "stage");
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("marypoppins", "stage");

    /**
     * Keys in an entity's persistent data. clearScene reads the session key as a UUID and compares
     * it with session.id(); the kind and index keys are not read in this file.
     */
    static final String ENTITY_SESSION_TAG = "MaryPoppinsStageSession";
    static final String ENTITY_KIND_TAG = "MaryPoppinsStageKind";
    static final String ENTITY_INDEX_TAG = "MaryPoppinsStageIndex";

    /**
     * Offsets from the origin, spanning x -28..28, y -3..16 and z -30..30. clearScene wipes every
     * block inside this box, so it must enclose everything the builders place; the widest of
     * these, the roof, reaches x ±26, y 15 and z ±29.
     */
    private static final PaintingJourneySceneBounds BOUNDS = new PaintingJourneySceneBounds(
            -28, -3, -30, 28, 16, 30);
    /**
     * A slightly smaller box inside BOUNDS (x ±26, y -2..15, z ±29).
     */
    private static final PaintingJourneySceneBounds PARTICIPANT_BOUNDS = new PaintingJourneySceneBounds(
            -26, -2, -29, 26, 15, 29);
    /**
     * Each index must be distinct, because Prop.bit turns it into a flag bit: the five props use
     * 1, 2, 4, 8 and 16. A target offset is a pedestal on the stage near z 3..4. A barrel offset
     * is backstage at z -11 or -14, and the sign of its x picks the way the barrel faces.
     */
    static final List<Prop> PROPS = List.of(
            new Prop(0, Items.f_42618_, new BlockPos(-12, 0, 3), new BlockPos(-17, 0, -14),
                    "message.marypoppins.journey.stage.prop.flower_pot"),
            new Prop(1, Items.f_42778_, new BlockPos(-6, 0, 4), new BlockPos(-9, 0, -11),
                    "message.marypoppins.journey.stage.prop.lantern"),
            new Prop(2, Items.f_42727_, new BlockPos(0, 0, 4), new BlockPos(0, 0, -14),
                    "message.marypoppins.journey.stage.prop.banner"),
            new Prop(3, Items.f_42420_, new BlockPos(6, 0, 4), new BlockPos(9, 0, -11),
                    "message.marypoppins.journey.stage.prop.sword"),
            new Prop(4, Items.f_42752_, new BlockPos(12, 0, 3), new BlockPos(17, 0, -14),
                    "message.marypoppins.journey.stage.prop.music"));
    /**
     * Station offsets added to the origin. The bell and the curtain lever sit at y 1 on support
     * blocks placed beneath them. The two light levers at y 8 stand on the catwalk, which runs
     * along y 7 at z 0. The three marks replace floor blocks on the stage at z 1.
     */
    static final BlockPos BELL = new BlockPos(-11, 1, 5);
    static final BlockPos NOTE = new BlockPos(-5, 0, 6);
    static final BlockPos BACKDROP = new BlockPos(0, 0, 6);
    static final BlockPos CURTAIN = new BlockPos(5, 1, 6);
    static final BlockPos LEFT_LIGHT = new BlockPos(-8, 8, 0);
    static final BlockPos RIGHT_LIGHT = new BlockPos(8, 8, 0);
    static final BlockPos RED_MARK = new BlockPos(-5, 0, 1);
    static final BlockPos BLUE_MARK = new BlockPos(0, 0, 1);
    static final BlockPos GOLD_MARK = new BlockPos(5, 0, 1);

    @Override
    public ResourceLocation paintingVariant() {
        return VARIANT;
    }

    @Override
    public ResourceLocation journeyId() {
        return ID;
    }

    @Override
    public PaintingJourneySceneBounds sceneBounds() {
        return BOUNDS;
    }

    @Override
    public PaintingJourneySceneBounds participantBounds() {
        return PARTICIPANT_BOUNDS;
    }

    @Override
    public long durationTicks() {
        // Converts seconds to ticks at 20 ticks per second, so 300 seconds gives 6000 ticks. The
        // long literal makes the multiplication long.
        return MaryPoppinsConfig.STAGE_JOURNEY_DURATION_SECONDS.get() * 20L;
    }

    @Override
    public BlockPos entryPoint(final PaintingSession session) {
        // 25 blocks toward negative z, which is backstage behind the wall at z -20. It lands above
        // the strip laid at y -1, x -3..3, z -25 in buildBackstage.
        return session.origin().m_7918_(0, 0, -25);
    }

    @Override
    public PaintingJourneyController createController(final PaintingSession session) {
        return new StageJourneyController(session);
    }

    @Override
    public void buildScene(final ServerLevel level, final PaintingSession session) {
        // Clearing first removes blocks and tagged entities from any earlier build of the same
        // session before anything new is placed.
        clearScene(level, session);
        final BlockPos origin = session.origin();

        buildShell(level, origin);
        buildBackstage(level, session);
        buildStage(level, origin);
        buildAuditorium(level, origin);
        buildCatwalk(level, origin);
        buildStations(level, origin);
        StageJourneyController.reconcileSceneEntities(level, session);
    }

    /**
     * Lays a base at y -2 and a floor at y -1 over x ±24 and z ±28, raises perimeter walls from y
     * 0 to 12, then adds a roof.
     */
    private static void buildShell(final ServerLevel level, final BlockPos origin) {
        for (int x = -24; x <= 24; x++) {
            for (int z = -28; z <= 28; z++) {
                set(level, origin.m_7918_(x, -2, z), Blocks.f_50752_.m_49966_());
                // The floor block depends on the band of z: z >= 10 is the auditorium, -2..9 is
                // the stage and anything lower is backstage. For example, z = 5 takes the middle
                // block and z = -15 takes the last.
                final Block floor = z >= 10 ? Blocks.f_50745_
                        : z >= -2 ? Blocks.f_50741_ : Blocks.f_152555_;
                set(level, origin.m_7918_(x, -1, z), floor.m_49966_());
            }
        }
        for (int y = 0; y <= 12; y++) {
            for (int z = -28; z <= 28; z++) {
                set(level, origin.m_7918_(-24, y, z), Blocks.f_152589_.m_49966_());
                set(level, origin.m_7918_(24, y, z), Blocks.f_152589_.m_49966_());
            }
            for (int x = -24; x <= 24; x++) {
                set(level, origin.m_7918_(x, y, -28), Blocks.f_152589_.m_49966_());
                set(level, origin.m_7918_(x, y, 28), Blocks.f_152589_.m_49966_());
            }
        }
        for (int x = -26; x <= 26; x++) {
            for (int z = -29; z <= 29; z++) {
                // At y 13 only the rim outside the walls is filled, where |x| >= 24 or |z| >= 28.
                // The full ceiling is at y 15, and y 14 is left untouched.
                if (Math.abs(x) >= 24 || Math.abs(z) >= 28) {
                    set(level, origin.m_7918_(x, 13, z), Blocks.f_50375_.m_49966_());
                }
                set(level, origin.m_7918_(x, 15, z), Blocks.f_50375_.m_49966_());
            }
        }
    }

    /**
     * Builds a wall at z -20 (x -4..4, y 0..6), the entry strip, prop barrels on their supports,
     * and rows of blocks along the side walls.
     */
    private static void buildBackstage(final ServerLevel level, final PaintingSession session) {
        final BlockPos origin = session.origin();
        for (int x = -4; x <= 4; x++) {
            for (int y = 0; y <= 6; y++) {
                set(level, origin.m_7918_(x, y, -20), Blocks.f_50745_.m_49966_());
            }
        }
        // Two doorways, three blocks tall at x -3 and x 3, are cut into the wall using the same
        // block clearScene fills with.
        for (final int x : new int[] {-3, 3}) {
            for (int y = 0; y <= 2; y++) {
                set(level, origin.m_7918_(x, y, -20), Blocks.f_50016_.m_49966_());
            }
        }
        for (int x = -3; x <= 3; x++) {
            set(level, origin.m_7918_(x, -1, -25), Blocks.f_50108_.m_49966_());
        }
        for (final Prop prop : PROPS) {
            final BlockPos barrelPosition = prop.barrel(origin);
            // Each barrel faces the centre: EAST when its x is west of the origin, otherwise WEST.
            // The banner barrel at x 0 therefore faces WEST.
            final BlockState barrel = Blocks.f_50618_.m_49966_().m_61124_(BarrelBlock.f_49042_,
                    barrelPosition.m_123341_() < origin.m_123341_() ? Direction.EAST : Direction.WEST);
            set(level, barrelPosition, barrel);
            // The block entity is fetched after the block is placed. Only a barrel entity receives
            // the prop's item in slot 0, tagged with the session id by QuestItemUtil. m_6596_ then
            // marks the container as changed.
            final BlockEntity entity = level.m_7702_(barrelPosition);
            if (entity instanceof BarrelBlockEntity container) {
                container.m_6836_(0, QuestItemUtil.tag(
                        new ItemStack(prop.item()), session.id()));
                container.m_6596_();
            }
            set(level, barrelPosition.m_7495_(), Blocks.f_50049_.m_49966_());
        }
        // The sequence z = -18, -15, -12, -9, -6 gives five blocks on each side, at x -21 and x
        // 21.
        for (int z = -18; z <= -5; z += 3) {
            set(level, origin.m_7918_(-21, 0, z), Blocks.f_50033_.m_49966_());
            set(level, origin.m_7918_(21, 0, z), Blocks.f_50033_.m_49966_());
        }
    }

    /**
     * Re-lays the stage floor, frames the back of the stage at z 8 with pillars, a top beam and
     * side panels, then places the prop pedestals and the three colour marks.
     */
    private static void buildStage(final ServerLevel level, final BlockPos origin) {
        for (int x = -15; x <= 15; x++) {
            for (int z = -2; z <= 8; z++) {
                set(level, origin.m_7918_(x, -1, z), Blocks.f_50741_.m_49966_());
            }
        }
        for (int y = 0; y <= 8; y++) {
            set(level, origin.m_7918_(-16, y, 8), Blocks.f_50735_.m_49966_());
            set(level, origin.m_7918_(16, y, 8), Blocks.f_50735_.m_49966_());
        }
        for (int x = -15; x <= 15; x++) {
            set(level, origin.m_7918_(x, 9, 8), Blocks.f_50735_.m_49966_());
        }
        for (int y = 0; y <= 7; y++) {
            for (int x = -15; x <= -13; x++) {
                set(level, origin.m_7918_(x, y, 8), Blocks.f_50108_.m_49966_());
            }
            for (int x = 13; x <= 15; x++) {
                set(level, origin.m_7918_(x, y, 8), Blocks.f_50108_.m_49966_());
            }
        }
        for (final Prop prop : PROPS) {
            // Each pedestal sits at y 0, and the block under it replaces the floor at y -1.
            final BlockPos pedestal = prop.target(origin);
            set(level, pedestal, Blocks.f_50737_.m_49966_());
            set(level, pedestal.m_7495_(), Blocks.f_50074_.m_49966_());
        }
        set(level, RED_MARK.m_121955_(origin), Blocks.f_50350_.m_49966_());
        set(level, BLUE_MARK.m_121955_(origin), Blocks.f_50347_.m_49966_());
        set(level, GOLD_MARK.m_121955_(origin), Blocks.f_50340_.m_49966_());
    }

    /**
     * Builds stepped seating rows with a centre aisle in the auditorium.
     */
    private static void buildAuditorium(final ServerLevel level, final BlockPos origin) {
        for (int z = 12; z <= 25; z += 3) {
            // Rows at z 12, 15, 18, 21 and 24 rise one block each, so z = 21 gives height
            // (21-12)/3 = 3.
            final int height = (z - 12) / 3;
            for (int x = -20; x <= 20; x++) {
                // Seating is skipped where |x| <= 2, and that gap becomes the aisle laid at y 0
                // for z 10..26.
                if (Math.abs(x) > 2) {
                    set(level, origin.m_7918_(x, height, z), Blocks.f_50745_.m_49966_());
                    set(level, origin.m_7918_(x, height + 1, z), Blocks.f_50108_.m_49966_());
                }
            }
        }
        for (int z = 10; z <= 26; z++) {
            set(level, origin.m_7918_(-2, 0, z), Blocks.f_50350_.m_49966_());
            set(level, origin.m_7918_(-1, 0, z), Blocks.f_50350_.m_49966_());
            set(level, origin.m_7918_(0, 0, z), Blocks.f_50350_.m_49966_());
            set(level, origin.m_7918_(1, 0, z), Blocks.f_50350_.m_49966_());
            set(level, origin.m_7918_(2, 0, z), Blocks.f_50350_.m_49966_());
        }
    }

    /**
     * The walkway runs along y 7 at z 0 from x -14 to 14.
     */
    private static void buildCatwalk(final ServerLevel level, final BlockPos origin) {
        for (int x = -14; x <= 14; x++) {
            set(level, origin.m_7918_(x, 7, 0), Blocks.f_50075_.m_49966_());
            // Railings are placed only where |x| > 9, so the middle of the walkway, around the
            // light levers, stays open.
            if (x < -9 || x > 9) {
                set(level, origin.m_7918_(x, 8, -1), Blocks.f_50183_.m_49966_());
                set(level, origin.m_7918_(x, 8, 1), Blocks.f_50183_.m_49966_());
            }
        }
        for (int y = 0; y <= 7; y++) {
            set(level, origin.m_7918_(15, y, 0), Blocks.f_50735_.m_49966_());
            // A ladder facing WEST hangs on the column at x 15, which is built in the same loop
            // before it.
            final BlockState ladder = Blocks.f_50155_.m_49966_()
                    .m_61124_(LadderBlock.f_54337_, Direction.WEST);
            set(level, origin.m_7918_(14, y, 0), ladder);
        }
        // Empties y 1..6 under the walkway between x -13 and 13. This runs after the ladder is
        // placed, and the ladder at x 14 lies outside this range.
        for (int x = -13; x <= 13; x++) {
            for (int y = 1; y <= 6; y++) {
                set(level, origin.m_7918_(x, y, 0), Blocks.f_50016_.m_49966_());
            }
        }
    }

    /**
     * Places the stage stations, with all four levers unpowered. The two blocks at y 10, z 3 hang
     * above the light levers.
     */
    private static void buildStations(final ServerLevel level, final BlockPos origin) {
        set(level, BELL.m_121955_(origin).m_7495_(), Blocks.f_50734_.m_49966_());
        set(level, BELL.m_121955_(origin), Blocks.f_50680_.m_49966_());
        set(level, NOTE.m_121955_(origin), Blocks.f_50065_.m_49966_());
        set(level, BACKDROP.m_121955_(origin), floorLever(false));
        set(level, CURTAIN.m_121955_(origin).m_7495_(), Blocks.f_50734_.m_49966_());
        set(level, CURTAIN.m_121955_(origin), floorLever(false));
        set(level, LEFT_LIGHT.m_121955_(origin), floorLever(false));
        set(level, RIGHT_LIGHT.m_121955_(origin), floorLever(false));
        set(level, origin.m_7918_(-8, 10, 3), Blocks.f_50261_.m_49966_());
        set(level, origin.m_7918_(8, 10, 3), Blocks.f_50261_.m_49966_());
    }

    /**
     * The state of a lever attached to the floor, facing NORTH, with the given powered value. It
     * is package-private, so other code in the package can place the same state with the other
     * powered value.
     */
    static BlockState floorLever(final boolean powered) {
        return Blocks.f_50164_.m_49966_()
                .m_61124_(LeverBlock.f_53179_, AttachFace.FLOOR)
                .m_61124_(HorizontalDirectionalBlock.f_54117_, Direction.NORTH)
                .m_61124_(LeverBlock.f_54622_, powered);
    }

    /**
     * Flag 2 sends the change to clients without the neighbour-update flag, so adjacent blocks are
     * not notified as the scene is built.
     */
    static void set(final ServerLevel level, final BlockPos position, final BlockState state) {
        level.m_7731_(position, state, 2);
    }

    @Override
    public void clearScene(final ServerLevel level, final PaintingSession session) {
        // An AABB spans block corners, so the max block position is pushed out by one to make the
        // box take in that last block.
        final AABB entityBounds = new AABB(
                BOUNDS.min(session.origin()), BOUNDS.max(session.origin()).m_7918_(1, 1, 1));
        // Only non-player entities whose session UUID matches this session are removed, which
        // leaves other sessions' entities and players in place.
        for (final Entity entity : level.m_6249_((Entity) null, entityBounds,
                candidate -> !(candidate instanceof Player)
                        && candidate.getPersistentData().m_128403_(ENTITY_SESSION_TAG)
                        && session.id().equals(candidate.getPersistentData().m_128342_(ENTITY_SESSION_TAG)))) {
            entity.m_146870_();
        }
        // BlockPos.m_121940_ is inclusive of both corners. Flag 50 sends the change to clients
        // while suppressing neighbour shape updates and item drops, so the barrels' contents are
        // not spilled.
        for (final BlockPos position : BlockPos.m_121940_(
                BOUNDS.min(session.origin()), BOUNDS.max(session.origin()))) {
            level.m_7731_(position, Blocks.f_50016_.m_49966_(), 50);
        }
    }

    /**
     * Links a quest item to its backstage barrel and its stage pedestal. The translation key names
     * the prop in messages.
     */
    record Prop(int index, Item item, BlockPos targetOffset, BlockPos barrelOffset,
            String nameKey) {
        /**
         * A one-bit mask per prop; index 3 gives 8.
         */
        int bit() {
            return 1 << index;
        }

        BlockPos target(final BlockPos origin) {
            return targetOffset.m_121955_(origin);
        }

        BlockPos barrel(final BlockPos origin) {
            return barrelOffset.m_121955_(origin);
        }
    }
}
