/*
 * Builds and maintains one storybook journey's scene: a fixed layout at offsets from the session
 * origin, themed by the spec's floor, accent and trim blocks. buildScene clears the whole scene
 * box, then lays the floor and boundary ring, the return wall and the theme pillars and cross. It
 * then adds either a raised TRAVERSE route or ground pads for the goals, plus supply stations only
 * for DELIVERY. reconcileEssentials restores the return wall, goal markers and missing supplies
 * without a rebuild. goalPosition, supplyPosition and goalIndexAt map goal indexes to world
 * positions using the same offset tables the build uses.
 */
package io.github.rennelix.marypoppins.common.painting.journey.storybook;

import io.github.rennelix.marypoppins.common.painting.journey.PaintingJourneyController;
import io.github.rennelix.marypoppins.common.painting.journey.PaintingJourneyDefinition;
import io.github.rennelix.marypoppins.common.painting.journey.PaintingJourneySceneBounds;
import io.github.rennelix.marypoppins.common.painting.session.PaintingSession;
import io.github.rennelix.marypoppins.config.MaryPoppinsConfig;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Fixed-footprint generator for one authored storybook journey. Coordinates are
 * relative to the session origin; negative Z reaches the return wall.
 */
public final class StorybookJourneyDefinition implements PaintingJourneyDefinition {
    /**
     * x and z run from -21 to 21, giving 43 by 43 floor columns. Columns where either coordinate
     * reaches ±21 become the boundary wall.
     */
    private static final int FLOOR_RADIUS = 21;
    /**
     * This is the top y of the boundary wall, inclusive. Trim fills y 0 to 2 and the upper block
     * fills y 3 to 10.
     */
    private static final int BOUNDARY_HEIGHT = 10;
    /**
     * clearScene empties this box, three blocks wider than the floor on each side. It reaches down
     * to y -3 and up to y 13, so it covers the layer at y -2 under the floor and the wall top at y
     * 10.
     */
    private static final PaintingJourneySceneBounds BOUNDS =
            new PaintingJourneySceneBounds(-24, -3, -24, 24, 13, 24);
    private static final PaintingJourneySceneBounds PARTICIPANT_BOUNDS =
            new PaintingJourneySceneBounds(-22, -1, -22, 22, 12, 22);

    /**
     * Goal offsets for SIGNAL and DELIVERY, in goal-list order. Each offset becomes the centre of
     * a 5 by 5 pad.
     */
    private static final BlockPos[] GROUND_GOALS = {
            new BlockPos(-11, 0, 5), new BlockPos(0, 0, 12), new BlockPos(11, 0, 5)
    };
    /**
     * Each y equals the route's surface height at that x, so the marker replaces the accent top.
     * At x -13 the height is floorDiv(3, 5) = 0, at x 0 it is 3, and at x 13 it is 3 +
     * floorDiv(13, 5) = 5.
     */
    private static final BlockPos[] TRAVERSE_GOALS = {
            new BlockPos(-13, 0, 5), new BlockPos(0, 3, 5), new BlockPos(13, 5, 5)
    };
    /**
     * The supplies form a row at z -12, between the entry point at z -16 and the centre. The
     * middle one sits on the trim path.
     */
    private static final BlockPos[] SUPPLIES = {
            new BlockPos(-3, 0, -12), new BlockPos(0, 0, -12), new BlockPos(3, 0, -12)
    };

    private final StorybookJourneySpec spec;

    public StorybookJourneyDefinition(StorybookJourneySpec spec) {
        this.spec = spec;
    }

    public StorybookJourneySpec spec() {
        return spec;
    }

    @Override
    public ResourceLocation paintingVariant() {
        return spec.paintingVariant();
    }

    @Override
    public ResourceLocation journeyId() {
        return spec.journeyId();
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
        // Configured seconds are turned into ticks at 20 per second; for example, 300 seconds
        // gives 6000 ticks.
        return MaryPoppinsConfig.JOURNEY_DURATION_SECONDS.get() * 20L;
    }

    @Override
    public BlockPos entryPoint(PaintingSession session) {
        // The entry point is (0, 0, -16) from the origin, on the trim path and four blocks in
        // front of the return wall at z -20.
        return session.origin().m_7918_(0, 0, -16);
    }

    @Override
    public PaintingJourneyController createController(PaintingSession session) {
        return new StorybookJourneyController(spec, session);
    }

    @Override
    public void buildScene(ServerLevel level, PaintingSession session) {
        // Clearing first removes anything left from an earlier build of this box. The theme goes
        // down before the goals, so pads and the route overwrite the accent cross where they
        // overlap. SIGNAL gets pads but no supplies.
        clearScene(level, session);
        BlockPos origin = session.origin();
        buildFloorAndBoundary(level, origin);
        buildReturnWall(level, origin);
        buildTheme(level, origin);
        if (spec.archetype() == StorybookJourneySpec.Archetype.TRAVERSE) {
            buildTraverseRoute(level, origin);
        } else {
            buildGroundObjectives(level, origin);
        }
        if (spec.archetype() == StorybookJourneySpec.Archetype.DELIVERY) {
            buildSupplyStations(level, origin);
        }
    }

    /**
     * The return wall is redrawn and each goal block is reset, to its marker or to a fixed
     * completion block once its id is in completedGoals. For DELIVERY, any supply spot that has
     * lost its block is restored along with the trim beneath it.
     */
    void reconcileEssentials(ServerLevel level, PaintingSession session, Set<String> completedGoals) {
        buildReturnWall(level, session.origin());
        for (int index = 0; index < spec.goals().size(); index++) {
            StorybookJourneySpec.Goal goal = spec.goals().get(index);
            BlockPos position = goalPosition(session, index);
            set(level, position, (completedGoals.contains(goal.id()) ? Blocks.f_50386_ : goal.marker()).m_49966_());
        }
        if (spec.archetype() != StorybookJourneySpec.Archetype.DELIVERY) {
            return;
        }
        for (int index = 0; index < SUPPLIES.length; index++) {
            BlockPos position = supplyPosition(session, index);
            if (!level.m_8055_(position).m_60713_(Blocks.f_50618_)) {
                set(level, position, Blocks.f_50618_.m_49966_());
                set(level, position.m_7495_(), spec.trim().m_49966_());
            }
        }
    }

    BlockPos goalPosition(PaintingSession session, int index) {
        BlockPos[] offsets = spec.archetype() == StorybookJourneySpec.Archetype.TRAVERSE ? TRAVERSE_GOALS : GROUND_GOALS;
        // The index must be below three, the length of both offset arrays; a larger index throws
        // ArrayIndexOutOfBoundsException.
        return session.origin().m_121955_(offsets[index]);
    }

    BlockPos supplyPosition(PaintingSession session, int index) {
        return session.origin().m_121955_(SUPPLIES[index]);
    }

    /**
     * This is a linear scan over the goal positions, so matches follow the archetype's offsets. It
     * returns -1 for any position that is not exactly a goal block, including one next to a goal.
     */
    int goalIndexAt(PaintingSession session, BlockPos position) {
        for (int index = 0; index < spec.goals().size(); index++) {
            if (goalPosition(session, index).equals(position)) {
                return index;
            }
        }
        return -1;
    }

    private void buildFloorAndBoundary(ServerLevel level, BlockPos origin) {
        for (int x = -FLOOR_RADIUS; x <= FLOOR_RADIUS; x++) {
            for (int z = -FLOOR_RADIUS; z <= FLOOR_RADIUS; z++) {
                set(level, origin.m_7918_(x, -2, z), Blocks.f_50752_.m_49966_());
                // Accent marks cells whose Manhattan distance from the origin is a multiple of 13,
                // giving diamond rings at 0, 13, 26 and 39. For example, (5, 8) sums to 13 and
                // gets accent.
                Block floor = (Math.abs(x) + Math.abs(z)) % 13 == 0 ? spec.accent() : spec.floor();
                set(level, origin.m_7918_(x, -1, z), floor.m_49966_());
                if (Math.abs(x) == FLOOR_RADIUS || Math.abs(z) == FLOOR_RADIUS) {
                    for (int y = 0; y <= 2; y++) {
                        set(level, origin.m_7918_(x, y, z), spec.trim().m_49966_());
                    }
                    for (int y = 3; y <= BOUNDARY_HEIGHT; y++) {
                        set(level, origin.m_7918_(x, y, z), Blocks.f_50375_.m_49966_());
                    }
                }
            }
        }
        // Trim path running from behind the entry point toward the centre.
        for (int z = -18; z <= 2; z++) {
            for (int x = -1; x <= 1; x++) {
                set(level, origin.m_7918_(x, -1, z), spec.trim().m_49966_());
            }
        }
    }

    private void buildReturnWall(ServerLevel level, BlockPos origin) {
        for (int x = -4; x <= 4; x++) {
            for (int y = 0; y <= 6; y++) {
                set(level, origin.m_7918_(x, y, -20), spec.trim().m_49966_());
            }
        }
        // This cuts a 1 by 3 gap at each end column of the wall, leaving trim from y 3 to 6 above
        // each gap.
        for (int x : new int[] {-4, 4}) {
            for (int y = 0; y <= 2; y++) {
                set(level, origin.m_7918_(x, y, -20), Blocks.f_50016_.m_49966_());
            }
        }
    }

    /**
     * Four pillars stand at (±16, ±10) from y 0 to 5, each capped with accent. An accent cross
     * runs along z 0 for x -7 to 7 and along x 0 for z 0 to 14.
     */
    private void buildTheme(ServerLevel level, BlockPos origin) {
        for (int x : new int[] {-16, 16}) {
            for (int z : new int[] {-10, 10}) {
                for (int y = 0; y <= 5; y++) {
                    set(level, origin.m_7918_(x, y, z), (y == 5 ? spec.accent() : spec.trim()).m_49966_());
                }
            }
        }
        for (int x = -7; x <= 7; x++) {
            set(level, origin.m_7918_(x, -1, 0), spec.accent().m_49966_());
        }
        for (int z = 0; z <= 14; z++) {
            set(level, origin.m_7918_(0, -1, z), spec.accent().m_49966_());
        }
    }

    private void buildGroundObjectives(ServerLevel level, BlockPos origin) {
        for (int index = 0; index < GROUND_GOALS.length; index++) {
            BlockPos position = origin.m_121955_(GROUND_GOALS[index]);
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    // The pad has a trim outer ring and a 3 by 3 accent centre. The layer above is
                    // cleared except the centre, which then takes the goal marker.
                    Block block = Math.abs(dx) == 2 || Math.abs(dz) == 2 ? spec.trim() : spec.accent();
                    set(level, position.m_7918_(dx, -1, dz), block.m_49966_());
                    if (dx != 0 || dz != 0) {
                        set(level, position.m_7918_(dx, 0, dz), Blocks.f_50016_.m_49966_());
                    }
                }
            }
            set(level, position, spec.goals().get(index).marker().m_49966_());
        }
    }

    private void buildTraverseRoute(ServerLevel level, BlockPos origin) {
        for (int x = -16; x <= 16; x++) {
            // Height climbs with x: floorDiv(x + 16, 5) gives 0 at x -16 and 3 at x 0, then 3 +
            // floorDiv(x, 5) gives 4 at x 5 and 6 at x 16. Trim fills from y -1 up to the surface,
            // and trim rails sit one above it at z 3 and z 7.
            int height = x <= 0 ? Math.floorDiv(x + 16, 5) : 3 + Math.floorDiv(x, 5);
            for (int z = 4; z <= 6; z++) {
                for (int y = -1; y < height; y++) {
                    set(level, origin.m_7918_(x, y, z), spec.trim().m_49966_());
                }
                set(level, origin.m_7918_(x, height, z), spec.accent().m_49966_());
            }
            set(level, origin.m_7918_(x, height + 1, 3), spec.trim().m_49966_());
            set(level, origin.m_7918_(x, height + 1, 7), spec.trim().m_49966_());
        }
        // These accent strips form an L along z -12 and then x -16, ending at z 4, where the route
        // begins.
        for (int x = -16; x <= 0; x++) {
            set(level, origin.m_7918_(x, -1, -12), spec.accent().m_49966_());
        }
        for (int z = -12; z <= 4; z++) {
            set(level, origin.m_7918_(-16, -1, z), spec.accent().m_49966_());
        }
        for (int index = 0; index < TRAVERSE_GOALS.length; index++) {
            set(level, origin.m_121955_(TRAVERSE_GOALS[index]), spec.goals().get(index).marker().m_49966_());
        }
    }

    private void buildSupplyStations(ServerLevel level, BlockPos origin) {
        for (BlockPos offset : SUPPLIES) {
            BlockPos position = origin.m_121955_(offset);
            set(level, position.m_7495_(), spec.trim().m_49966_());
            set(level, position, Blocks.f_50618_.m_49966_());
        }
    }

    @Override
    public void clearScene(ServerLevel level, PaintingSession session) {
        for (BlockPos position : BlockPos.m_121940_(BOUNDS.min(session.origin()), BOUNDS.max(session.origin()))) {
            // Flags: notify clients, skip neighbour shape updates, suppress drops.
            level.m_7731_(position, Blocks.f_50016_.m_49966_(), 50);
        }
    }

    private static void set(ServerLevel level, BlockPos position, BlockState state) {
        // Flag 2 only notifies clients, so unlike clearScene this does not skip neighbour shape
        // updates.
        level.m_7731_(position, state, 2);
    }
}
