/*
 * Builds a walled, themed scene in a box around a session origin and keeps its objective sites in
 * step with journey progress. build wipes the BOUNDS box, lays the shell, return wall and entrance
 * gallery, and dispatches on spec.theme() to one theme builder. It then runs reconcile at act 0,
 * beat 0 and forces the supply stations. Callers can run reconcile again with the current act and
 * beat indexes: it restores the return wall and stations, re-places the theme's context landmarks,
 * and for each authored beat prepares its site and then either clears the target or places the
 * marker. The class holds no mutable state; everything is written into the ServerLevel as integer
 * offsets from session.origin(), mostly through set with FLAGS.
 */
package io.github.rennelix.marypoppins.common.painting.journey.portrait;

import io.github.rennelix.marypoppins.common.painting.journey.PaintingJourneySceneBounds;
import io.github.rennelix.marypoppins.common.painting.session.PaintingSession;

import java.util.List;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Holds only static methods; the private constructor at the end keeps it from being instantiated.
 */
public final class PortraitSceneBuilder {
    /**
     * Box from (-24, -3, -24) to (24, 16, 24) relative to the origin, which clear() wipes. It
     * reaches three blocks past the wall ring at FLOOR_RADIUS 21 on each side and one layer below
     * the shell's lowest layer at y -2.
     */
    public static final PaintingJourneySceneBounds BOUNDS =
            new PaintingJourneySceneBounds(-24, -3, -24, 24, 16, 24);
    /**
     * A smaller box spanning x and z from -22 to 22, one block beyond the wall ring, and y from -1
     * (the floor layer) to 15, one above BOUNDARY_TOP.
     */
    public static final PaintingJourneySceneBounds PARTICIPANT_BOUNDS =
            new PaintingJourneySceneBounds(-22, -1, -22, 22, 15, 22);
    /**
     * Half-width of the square shell: x and z run from -21 to 21, giving a 43 by 43 floor, and the
     * cells where |x| or |z| equals 21 become the wall.
     */
    private static final int FLOOR_RADIUS = 21;
    /**
     * Top layer of the boundary wall: trim fills y 0 to 2 and Blocks.f_50375_ fills y 3 to 14, so
     * the wall is 15 blocks high.
     */
    private static final int BOUNDARY_TOP = 14;
    /**
     * Flag argument for the m_7731_ calls made by set, placeBeatMarker, ladderTower and the
     * double-plant placements; clear() passes 50 instead.
     */
    private static final int FLAGS = 2;
    /**
     * Station positions in index order, all on z -12 at x -3, 0 and 3. supplyPosition indexes this
     * array, so reordering it changes which station an index names.
     */
    private static final BlockPos[] SUPPLY_OFFSETS = {
            new BlockPos(-3, 0, -12),
            new BlockPos(0, 0, -12),
            new BlockPos(3, 0, -12)
    };

    /**
     * Requires non-null arguments. The order matters: clear first so nothing from an earlier scene
     * survives, then shared structures, then the theme, then reconcile so beat sites and landmarks
     * overwrite theme blocks that share their cells.
     */
    public static void build(ServerLevel level, PaintingSession session, PortraitJourneySpec spec) {
        Objects.requireNonNull(level, "level");
        Objects.requireNonNull(session, "session");
        Objects.requireNonNull(spec, "spec");

        clear(level, session);
        buildShell(level, session.origin(), spec);
        buildReturnWall(level, session.origin(), spec.trim());
        buildEntranceGallery(level, session.origin(), spec);

        // A theme without a case here gets only the shell, return wall, gallery, landmarks, beat
        // sites and stations.
        switch (spec.theme()) {
            case KEBAB -> buildKebab(level, session.origin(), spec);
            case AZTEC -> buildAztec(level, session.origin(), spec);
            case ALBAN -> buildAlban(level, session.origin(), spec);
            case AZTEC2 -> buildAztecShrine(level, session.origin(), spec);
            case BOMB -> buildBomb(level, session.origin(), spec);
            case PLANT -> buildPlant(level, session.origin(), spec);
            case POOL -> buildPool(level, session.origin(), spec);
            case COURBET -> buildCourbet(level, session.origin(), spec);
            case SEA -> buildSea(level, session.origin(), spec);
            case SUNSET -> buildSunset(level, session.origin(), spec);
            case CREEBET -> buildCreebet(level, session.origin(), spec);
            case WANDERER -> buildWanderer(level, session.origin(), spec);
            case GRAHAM -> buildGraham(level, session.origin(), spec);
            case MATCH -> buildMatch(level, session.origin(), spec);
            case BUST -> buildBust(level, session.origin(), spec);
            case VOID -> buildVoid(level, session.origin(), spec);
            case SKULL_AND_ROSES -> buildSkullAndRoses(level, session.origin(), spec);
            case WITHER -> buildWither(level, session.origin(), spec);
            case FIGHTERS -> buildFighters(level, session.origin(), spec);
            case POINTER -> buildPointer(level, session.origin(), spec);
            case PIGSCENE -> buildPigscene(level, session.origin(), spec);
            case BURNING_SKULL -> buildBurningSkull(level, session.origin(), spec);
            case SKELETON -> buildSkeleton(level, session.origin(), spec);
            case DONKEY_KONG -> buildDonkeyKong(level, session.origin(), spec);
            default -> {
            }
        }

        // Indexes 0 and 0 mark no beat as completed, so a fresh scene has every ATTACK_DUMMY and
        // PLACE target cleared and markers placed for the other beats.
        reconcile(level, session, spec, 0, 0);
        // reconcile has just run the stations with overwrite false, which skips a cell already
        // holding Blocks.f_50618_. This second pass with true re-places that block at each station
        // regardless.
        buildSupplyStations(level, session.origin(), spec.trim(), true);
    }

    /**
     * actIndex and beatIndex name the current beat; beats before it count as completed. Beat
     * sites, markers, landmarks, the return wall and stations are rewritten each call, so repeated
     * calls with the same indexes rewrite the same cells to the same blocks.
     */
    public static void reconcile(ServerLevel level, PaintingSession session,
                                 PortraitJourneySpec spec, int actIndex, int beatIndex) {
        Objects.requireNonNull(level, "level");
        Objects.requireNonNull(session, "session");
        Objects.requireNonNull(spec, "spec");
        // The return wall and stations are restored each time. With overwrite false an existing
        // Blocks.f_50618_ at a station is left as it is.
        buildReturnWall(level, session.origin(), spec.trim());
        buildSupplyStations(level, session.origin(), spec.trim(), false);
        // Landmarks are rewritten on each call, so cells they clear or fill inside theme geometry
        // are restored even if changed in the meantime.
        buildObjectiveContext(level, session.origin(), spec.theme());
        List<PortraitJourneySpec.Act> acts = spec.acts();
        for (int act = 0; act < acts.size(); act++) {
            List<PortraitJourneySpec.Beat> beats = acts.get(act).beats();
            for (int beat = 0; beat < beats.size(); beat++) {
                PortraitJourneySpec.Beat authored = beats.get(beat);
                // Example with two acts of two beats and indexes (1, 1): both beats of act 0 and
                // beat 0 of act 1 are completed, and beat 1 of act 1 is not. An actIndex at or
                // past acts.size() completes everything, while a negative actIndex completes
                // nothing.
                boolean completed = act < actIndex
                        || (act == actIndex && beat < beatIndex)
                        || actIndex >= acts.size();
                // Site preparation runs for each beat whether or not it is completed, so support,
                // stairs, water or lanes exist before the target is cleared or the marker goes in.
                prepareBeatSite(level, session, spec, authored);
                // Only pending ATTACK_DUMMY and PLACE beats leave their target open. Completed
                // beats of those triggers, and beats with any other trigger whatever their state,
                // get their marker.
                if (authored.trigger() == PortraitJourneySpec.Trigger.ATTACK_DUMMY && !completed) {
                    clearActorTarget(level, beatPosition(session, authored));
                } else if (authored.trigger() == PortraitJourneySpec.Trigger.PLACE && !completed) {
                    clearPlaceTarget(level, beatPosition(session, authored), authored.marker());
                } else {
                    placeBeatMarker(level, beatPosition(session, authored), authored);
                }
            }
        }
    }

    public static void clear(ServerLevel level, PaintingSession session) {
        // The box spans 49 by 20 by 49 cells, so this loop writes 48,020 positions with
        // Blocks.f_50016_ through m_7731_ directly, bypassing set and stableState.
        for (BlockPos position : BlockPos.m_121940_(
                BOUNDS.min(session.origin()),
                BOUNDS.max(session.origin()))) {
            level.m_7731_(position, Blocks.f_50016_.m_49966_(), 50);
        }
    }

    /**
     * Returns the point (0, 0, -16) from the origin as passed to m_7918_. It lies on the accent
     * aisle that buildShell lays at x -1 to 1, between the return wall at z -20 and the gallery at
     * z -14.
     */
    public static BlockPos entry(PaintingSession session) {
        return session.origin().m_7918_(0, 0, -16);
    }

    public static BlockPos supplyPosition(PaintingSession session, int index) {
        // The accepted range is 0 to 2 because SUPPLY_OFFSETS has three entries; the message's
        // bound has to change if the array does.
        if (index < 0 || index >= SUPPLY_OFFSETS.length) {
            throw new IndexOutOfBoundsException("Portrait supply index must be between 0 and 2: " + index);
        }
        return session.origin().m_121955_(SUPPLY_OFFSETS[index]);
    }

    /**
     * Beat offsets are relative to the origin; the beat helpers below build on this position.
     */
    public static BlockPos beatPosition(PaintingSession session, PortraitJourneySpec.Beat beat) {
        return session.origin().m_121955_(beat.offset());
    }

    /**
     * For one beat, does what reconcile does for a completed beat: prepares the site, then places
     * the marker whatever the trigger.
     */
    public static void markBeatComplete(
            ServerLevel level, PaintingSession session,
            PortraitJourneySpec spec, PortraitJourneySpec.Beat beat) {
        prepareBeatSite(level, session, spec, beat);
        placeBeatMarker(level, beatPosition(session, beat), beat);
    }

    /**
     * Each of the 43 by 43 columns gets Blocks.f_50752_ at y -2 and a floor block at y -1. Columns
     * on the outer ring also get trim from y 0 to 2 and Blocks.f_50375_ from y 3 to BOUNDARY_TOP.
     */
    private static void buildShell(ServerLevel level, BlockPos origin, PortraitJourneySpec spec) {
        for (int x = -FLOOR_RADIUS; x <= FLOOR_RADIUS; x++) {
            for (int z = -FLOOR_RADIUS; z <= FLOOR_RADIUS; z++) {
                set(level, origin.m_7918_(x, -2, z), Blocks.f_50752_);
                // Accent marks diamond rings where |x| + |z| is a multiple of 17. Example: (0, 0),
                // (17, 0) and (8, 9) get accent, and (21, 13), with a sum of 34, does too.
                Block floor = (Math.abs(x) + Math.abs(z)) % 17 == 0 ? spec.accent() : spec.floor();
                set(level, origin.m_7918_(x, -1, z), floor);
                if (Math.abs(x) == FLOOR_RADIUS || Math.abs(z) == FLOOR_RADIUS) {
                    for (int y = 0; y <= 2; y++) {
                        set(level, origin.m_7918_(x, y, z), spec.trim());
                    }
                    for (int y = 3; y <= BOUNDARY_TOP; y++) {
                        set(level, origin.m_7918_(x, y, z), Blocks.f_50375_);
                    }
                }
            }
        }

        // A three-wide accent aisle from z -18 to z 1 at y -1, overwriting the floor and any
        // diamond-ring cells it crosses.
        for (int z = -18; z <= 1; z++) {
            for (int x = -1; x <= 1; x++) {
                set(level, origin.m_7918_(x, -1, z), spec.accent());
            }
        }
        // Four single Blocks.f_50386_ floor cells at x ±18 and z ±16.
        for (int x : new int[]{-18, 18}) {
            set(level, origin.m_7918_(x, -1, -16), Blocks.f_50386_);
            set(level, origin.m_7918_(x, -1, 16), Blocks.f_50386_);
        }
    }

    /**
     * A solid slab at z -20, x -4 to 4, y 0 to 6, in the given material (trim in both callers).
     * The loop then clears y 0 to 2 in the two end columns, leaving two three-high gaps at x -4
     * and x 4.
     */
    private static void buildReturnWall(ServerLevel level, BlockPos origin, Block material) {
        fill(level, origin, -4, 0, -20, 4, 6, -20, material);
        for (int x : new int[]{-4, 4}) {
            fill(level, origin, x, 0, -20, x, 2, -20, Blocks.f_50016_);
        }
    }

    /**
     * Two trim columns at x ±10 on z -14 (y 0 to 3), each topped by Blocks.f_50386_. An accent
     * strip at y -1 joins them across the aisle, and two short trim walls at x ±11 run from z -13
     * to -11.
     */
    private static void buildEntranceGallery(
            ServerLevel level, BlockPos origin, PortraitJourneySpec spec) {
        for (int x : new int[]{-10, 10}) {
            column(level, origin, x, 0, -14, 3, spec.trim());
            set(level, origin.m_7918_(x, 4, -14), Blocks.f_50386_);
        }
        fill(level, origin, -10, -1, -14, 10, -1, -14, spec.accent());
        fill(level, origin, -11, 0, -13, -11, 2, -11, spec.trim());
        fill(level, origin, 11, 0, -13, 11, 2, -11, spec.trim());
    }

    /**
     * For each station: trim in the cell given by m_7495_, the station block, Blocks.f_50132_ at
     * m_7494_ and Blocks.f_50681_ at m_6630_(2). Only the station block depends on overwrite.
     */
    private static void buildSupplyStations(
            ServerLevel level, BlockPos origin, Block trim, boolean overwrite) {
        for (BlockPos offset : SUPPLY_OFFSETS) {
            BlockPos position = origin.m_121955_(offset);
            set(level, position.m_7495_(), trim);
            // When overwrite is false, a cell that already holds Blocks.f_50618_ is left
            // untouched; any other content is replaced.
            if (overwrite || !level.m_8055_(position).m_60713_(Blocks.f_50618_)) {
                set(level, position, Blocks.f_50618_);
            }
            set(level, position.m_6630_(2), Blocks.f_50681_);
            set(level, position.m_7494_(), Blocks.f_50132_);
        }
    }

    /**
     * Derives everything from the beat's offset and trigger. Later steps write after earlier ones:
     * the column, then support, stairs, headroom, then water, lane or route. A cell shared by two
     * steps ends with the later one's block.
     */
    private static void prepareBeatSite(
            ServerLevel level, PaintingSession session,
            PortraitJourneySpec spec, PortraitJourneySpec.Beat beat) {
        BlockPos position = beatPosition(session, beat);
        int relativeY = beat.offset().m_123342_();
        boolean sightlineTarget = beat.trigger() == PortraitJourneySpec.Trigger.LOOK;
        // Raised non-LOOK beats get a trim column under them at the same x and z, from y 0 up to
        // one below the offset's y. Example: offset y 3 fills y 0, 1 and 2.
        if (!sightlineTarget && relativeY > 0) {
            for (int y = 0; y < relativeY; y++) {
                set(level, session.origin().m_7918_(
                        beat.offset().m_123341_(), y, beat.offset().m_123343_()), spec.trim());
            }
        }
        // Sightline targets get no support block unless the marker is a plant.
        if (!sightlineTarget || beat.marker() instanceof net.minecraft.world.level.block.BushBlock) {
            set(level, position.m_7495_(), supportBlockFor(spec, beat));
        }
        // Only raised walkable beats get a stair approach; a beat at y 0 or below needs none.
        if (requiresWalkableAccess(beat) && relativeY > 0) {
            buildStairApproach(level, session.origin(), beat.offset(), spec.trim(), spec.accent());
        }
        // Headroom for a player standing at the target: the cells given by m_7494_ and m_6630_(2)
        // are set to Blocks.f_50016_. The target cell itself is left for the clear or marker step.
        if (requiresWalkableAccess(beat)) {
            set(level, position.m_7494_(), Blocks.f_50016_);
            set(level, position.m_6630_(2), Blocks.f_50016_);
        }
        // SWIM beats always get the water pocket, whatever their height.
        if (beat.trigger() == PortraitJourneySpec.Trigger.SWIM) {
            ensureWaterPocket(level, position);
        }
        // Of the RIDE_REACH beats, only those requiring Items.f_42453_ get a lane. The ice variant
        // is chosen when the offset's y is above 0.
        if (beat.trigger() == PortraitJourneySpec.Trigger.RIDE_REACH
                && beat.requiredItem() == net.minecraft.world.item.Items.f_42453_) {
            ensureBoatLane(level, position, beat.offset().m_123342_() > 0, spec.accent(), spec.trim());
        }
        // RIDE_REACH beats requiring Items.f_42684_ get a route starting six blocks toward
        // negative x. Only that start's x is used by ensureGroundActorRoute.
        if (beat.trigger() == PortraitJourneySpec.Trigger.RIDE_REACH
                && beat.requiredItem() == net.minecraft.world.item.Items.f_42684_) {
            ensureGroundActorRoute(level, position.m_7918_(-6, 0, 0), position, spec.floor(), spec.accent());
        }
        // PIG_REACH routes start at origin x -14. The start's y and z (0 and 10) are ignored
        // because ensureGroundActorRoute takes both from the target.
        if (beat.trigger() == PortraitJourneySpec.Trigger.PIG_REACH) {
            ensureGroundActorRoute(level, session.origin().m_7918_(-14, 0, 10), position, spec.floor(), spec.accent());
        }
    }

    /**
     * The triggers that need a player-reachable target with headroom. RIDE_REACH is both here and
     * in requiresOpenDestination.
     */
    static boolean requiresWalkableAccess(PortraitJourneySpec.Beat beat) {
        return beat.trigger() == PortraitJourneySpec.Trigger.REACH
                || beat.trigger() == PortraitJourneySpec.Trigger.SNEAK
                || beat.trigger() == PortraitJourneySpec.Trigger.HOLD
                || beat.trigger() == PortraitJourneySpec.Trigger.RIDE_REACH;
    }

    /**
     * Checks run in order: markers Blocks.f_50575_ or Blocks.f_50576_ get Blocks.f_49992_, then
     * any BushBlock gets Blocks.f_50440_. Otherwise raised beats get trim and beats at y 0 or
     * below get accent.
     */
    static Block supportBlockFor(PortraitJourneySpec spec, PortraitJourneySpec.Beat beat) {
        if (beat.marker() == Blocks.f_50575_ || beat.marker() == Blocks.f_50576_) {
            return Blocks.f_49992_;
        }
        if (beat.marker() instanceof net.minecraft.world.level.block.BushBlock) {
            return Blocks.f_50440_;
        }
        return beat.offset().m_123342_() > 0 ? spec.trim() : spec.accent();
    }

    /**
     * Builds a three-wide stair of height steps approaching the target from negative z, then a
     * platform at the target's height. Example with a target at y 3: steps at z - 3, z - 2 and z -
     * 1 fill y 0, 0 to 1 and 0 to 2, each with two cleared cells above its top.
     */
    private static void buildStairApproach(
            ServerLevel level, BlockPos origin, BlockPos target, Block stairMaterial, Block platformMaterial) {
        int height = target.m_123342_();
        for (int step = 0; step < height; step++) {
            // Steps run from z - height up to z - 1, so the last and highest step ends directly in
            // front of the target's column.
            int z = target.m_123343_() - height + step;
            for (int dx = -1; dx <= 1; dx++) {
                for (int y = 0; y <= step; y++) {
                    set(level, origin.m_7918_(target.m_123341_() + dx, y, z), stairMaterial);
                }
                BlockPos top = origin.m_7918_(target.m_123341_() + dx, step, z);
                set(level, top.m_7494_(), Blocks.f_50016_);
                set(level, top.m_6630_(2), Blocks.f_50016_);
            }
        }
        // Platform cells sit at the target's own y, on the dz 0 and +1 rows, x - 1 to x + 1.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                // The dz -1 row is skipped because the last step's headroom there sits at this
                // height. The target cell is left to the clear or marker step.
                if (dz == -1 || (dx == 0 && dz == 0)) continue;
                BlockPos platform = origin.m_7918_(target.m_123341_() + dx, height, target.m_123343_() + dz);
                // Cells holding Blocks.f_50155_, the block ladderTower places, are kept so a
                // platform cannot overwrite a ladder.
                if (level.m_8055_(platform).m_60713_(Blocks.f_50155_)) continue;
                set(level, platform, platformMaterial);
                set(level, platform.m_7494_(), Blocks.f_50016_);
                set(level, platform.m_6630_(2), Blocks.f_50016_);
            }
        }
    }

    /**
     * Fills a 3 by 3 area, two layers deep (the target's layer and the one above), with
     * Blocks.f_49990_: 18 cells.
     */
    private static void ensureWaterPocket(ServerLevel level, BlockPos center) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                set(level, center.m_7918_(dx, 0, dz), Blocks.f_49990_);
                set(level, center.m_7918_(dx, 1, dz), Blocks.f_49990_);
            }
        }
    }

    /**
     * The lane runs along x from centre - 6 to centre + 3, ten columns. The plain variant is five
     * wide: rows at dz ±2 get accent under trim, the inner three rows get accent under
     * Blocks.f_49990_. The ice variant is three wide with Blocks.f_50568_ under two cleared
     * layers.
     */
    private static void ensureBoatLane(
            ServerLevel level, BlockPos center, boolean ice, Block accent, Block trim) {
        for (int dx = -6; dx <= 3; dx++) {
            int radius = ice ? 1 : 2;
            for (int dz = -radius; dz <= radius; dz++) {
                // In the ice variant each of the three rows is the same; the plain variant tells
                // its outer rows from its inner rows by |dz| == radius.
                if (ice) {
                    set(level, center.m_7918_(dx, -1, dz), Blocks.f_50568_);
                    set(level, center.m_7918_(dx, 0, dz), Blocks.f_50016_);
                    set(level, center.m_7918_(dx, 1, dz), Blocks.f_50016_);
                } else if (Math.abs(dz) == radius) {
                    set(level, center.m_7918_(dx, -1, dz), accent);
                    set(level, center.m_7918_(dx, 0, dz), trim);
                    set(level, center.m_7918_(dx, 1, dz), Blocks.f_50016_);
                } else {
                    set(level, center.m_7918_(dx, -1, dz), accent);
                    set(level, center.m_7918_(dx, 0, dz), Blocks.f_49990_);
                    set(level, center.m_7918_(dx, 1, dz), Blocks.f_50016_);
                }
            }
            // Ice lane side rails at dz ±2. On the dz -2 side, columns with |dx| of 1 or less are
            // cleared from dy -1 to 1 instead, leaving a three-wide opening beside the target.
            if (ice) {
                if (Math.abs(dx) > 1) set(level, center.m_7918_(dx, 0, -2), trim);
                else for (int dy = -1; dy <= 1; dy++) {
                    set(level, center.m_7918_(dx, dy, -2), Blocks.f_50016_);
                }
                set(level, center.m_7918_(dx, 0, 2), trim);
            }
        }
        // An ice lane is closed off with trim at both ends.
        if (ice) {
            // The end caps at x - 7 and x + 4 lie just outside the lane's x range, so they never
            // overwrite lane cells.
            for (int dz = -2; dz <= 2; dz++) {
                set(level, center.m_7918_(-7, 0, dz), trim);
                set(level, center.m_7918_(4, 0, dz), trim);
            }
        }
    }

    /**
     * Works in absolute positions, since both arguments already include the origin. The route is
     * three wide along x between the two x values, at the target's y and z: accent in the centre
     * row, floor on the sides, two cleared layers above.
     */
    private static void ensureGroundActorRoute(
            ServerLevel level, BlockPos start, BlockPos target, Block floor, Block accent) {
        // Taking min and max lets the start lie on either side of the target. Example: start x 4,
        // target x 10 gives seven columns, 21 floor cells.
        int minX = Math.min(start.m_123341_(), target.m_123341_());
        int maxX = Math.max(start.m_123341_(), target.m_123341_());
        int y = target.m_123342_();
        int z = target.m_123343_();
        for (int x = minX; x <= maxX; x++) {
            for (int dz = -1; dz <= 1; dz++) {
                set(level, new BlockPos(x, y - 1, z + dz), dz == 0 ? accent : floor);
                set(level, new BlockPos(x, y, z + dz), Blocks.f_50016_);
                set(level, new BlockPos(x, y + 1, z + dz), Blocks.f_50016_);
            }
        }
    }

    /**
     * Opens a pending PLACE target. A DoublePlantBlock marker also needs the cell above cleared.
     */
    private static void clearPlaceTarget(ServerLevel level, BlockPos position, Block marker) {
        set(level, position, Blocks.f_50016_);
        if (marker instanceof net.minecraft.world.level.block.DoublePlantBlock) {
            set(level, position.m_7494_(), Blocks.f_50016_);
        }
    }

    /**
     * Clears the target and the two cells above it (via m_7494_ and m_6630_(2)) for a pending
     * ATTACK_DUMMY beat.
     */
    private static void clearActorTarget(ServerLevel level, BlockPos position) {
        set(level, position, Blocks.f_50016_);
        set(level, position.m_7494_(), Blocks.f_50016_);
        set(level, position.m_6630_(2), Blocks.f_50016_);
    }

    /**
     * Writes the marker in its stableState. For open-destination triggers it goes one cell lower,
     * into the cell prepareBeatSite gave the support block, so the marker replaces that support
     * and the target cell stays as prepared.
     */
    private static void placeBeatMarker(
            ServerLevel level, BlockPos position, PortraitJourneySpec.Beat beat) {
        Block marker = beat.marker();
        if (requiresOpenDestination(beat)) {
            position = position.m_7495_();
        }
        // Double plants go through DoublePlantBlock.m_153173_ instead of a single m_7731_.
        if (marker instanceof net.minecraft.world.level.block.DoublePlantBlock) {
            net.minecraft.world.level.block.DoublePlantBlock.m_153173_(
                    level, stableState(marker), position, FLAGS);
            return;
        }
        level.m_7731_(position, stableState(marker), FLAGS);
    }

    /**
     * Triggers whose marker sits under the destination instead of in it.
     */
    static boolean requiresOpenDestination(PortraitJourneySpec.Beat beat) {
        return beat.trigger() == PortraitJourneySpec.Trigger.SWIM
                || beat.trigger() == PortraitJourneySpec.Trigger.PIG_REACH
                || beat.trigger() == PortraitJourneySpec.Trigger.RIDE_REACH;
    }

    /**
     * Starts from the block's default state and changes only the properties it has: f_61376_ to
     * AttachFace.FLOOR, f_61374_ to Direction.SOUTH, f_61447_ to true, f_61435_ to false. A block
     * with none of them keeps its default state. Because set uses this, placements through set
     * always get these values.
     */
    private static net.minecraft.world.level.block.state.BlockState stableState(Block block) {
        net.minecraft.world.level.block.state.BlockState state = block.m_49966_();
        if (state.m_61138_(net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61376_)) {
            state = state.m_61124_(
                    net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61376_,
                    net.minecraft.world.level.block.state.properties.AttachFace.FLOOR);
        }
        if (state.m_61138_(net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61374_)) {
            state = state.m_61124_(
                    net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61374_,
                    net.minecraft.core.Direction.SOUTH);
        }
        if (state.m_61138_(net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61447_)) {
            state = state.m_61124_(
                    net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61447_, true);
        }
        if (state.m_61138_(net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61435_)) {
            state = state.m_61124_(
                    net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61435_, false);
        }
        return state;
    }

    /**
     * A trim back wall along z 14 (x -17 to 17, y 0 to 6) with a Blocks.f_50108_ panel one block
     * in front at z 13. The frame centred at x -12 (x -15 to -9, y 1 to 7) stands at z 12 in front
     * of that panel. The rest is floor-level plates and two posts.
     */
    private static void buildAlban(ServerLevel level, BlockPos origin, PortraitJourneySpec spec) {
        fill(level, origin, -17, 0, 14, 17, 6, 14, spec.trim());
        fill(level, origin, -15, 1, 13, -6, 5, 13, Blocks.f_50108_);
        frame(level, origin, -12, 1, 12, 6, Blocks.f_50074_, Blocks.f_50108_);
        platform(level, origin, -2, 6, 7, 12, 0, Blocks.f_50472_);
        fill(level, origin, -1, 0, 11, 4, 0, 11, Blocks.f_50350_);
        fill(level, origin, 9, 0, 5, 15, 0, 9, Blocks.f_50745_);
        column(level, origin, 9, 1, 8, 2, Blocks.f_50483_);
        column(level, origin, 15, 1, 8, 2, Blocks.f_50483_);
        set(level, origin.m_7918_(-8, 0, 5), Blocks.f_50745_);
        set(level, origin.m_7918_(-8, 1, 5), Blocks.f_50617_);
    }

    /**
     * A plate at y 0 (x -17 to -4, z 2 to 11), a frame at z 12 with a panel in front, an arch with
     * pillars at x -3 and 5 on z 8 and 12, and a checkered path at y -1. A column at (12, 0 to 4,
     * 7) has its top cell replaced by Blocks.f_50716_.
     */
    private static void buildAztec(ServerLevel level, BlockPos origin, PortraitJourneySpec spec) {
        platform(level, origin, -17, -4, 2, 11, 0, Blocks.f_50471_);
        frame(level, origin, -11, 1, 12, 8, Blocks.f_50225_, Blocks.f_152510_);
        fill(level, origin, -9, 3, 11, -5, 6, 11, Blocks.f_50074_);
        arch(level, origin, -3, 5, 8, 12, 5, Blocks.f_50064_, Blocks.f_152510_);
        patternedPath(level, origin, -4, 8, 4, 11, Blocks.f_50527_, Blocks.f_50530_);
        column(level, origin, 12, 0, 7, 4, Blocks.f_50063_);
        set(level, origin.m_7918_(12, 4, 7), Blocks.f_50716_);
        platform(level, origin, 13, 17, 4, 8, 0, Blocks.f_50064_);
    }

    /**
     * The wall along z 13 ends at x 6. Blocks.f_50701_ goes at x -4, -1, 2 and 5 on y 3, z 12. A
     * raised plate at y 2 (x 8 to 16) is joined by a stair run that starts at height 3, and a tree
     * stands at (15, 0, 11).
     */
    private static void buildAztecShrine(
            ServerLevel level, BlockPos origin, PortraitJourneySpec spec) {
        fill(level, origin, -17, 0, 13, 6, 6, 13, Blocks.f_50223_);
        frame(level, origin, -10, 1, 12, 7, Blocks.f_152510_, Blocks.f_50225_);
        arch(level, origin, -5, 5, 7, 11, 4, Blocks.f_50079_, Blocks.f_152510_);
        fill(level, origin, -4, 0, 8, 5, 0, 12, Blocks.f_152544_);
        for (int x = -4; x <= 5; x += 3) {
            set(level, origin.m_7918_(x, 3, 12), Blocks.f_50701_);
        }

        platform(level, origin, 8, 16, 5, 10, 2, Blocks.f_152549_);
        stairRun(level, origin, 7, 3, 8, 3, Blocks.f_50223_);
        tree(level, origin, 15, 0, 11, Blocks.f_49999_, Blocks.f_152470_);
        set(level, origin.m_7918_(14, 4, 6), Blocks.f_152542_);
    }

    /**
     * Two gears at z 13 stand on the back wall, centred at x -10 and 1. A solid 3 by 3 by 3 block
     * of Blocks.f_50183_ (x -1 to 1, y 0 to 2, z 9 to 11) holds Blocks.f_50077_ at its centre. The
     * BOMB landmarks clear (0, 1, 9) and (0, 2, 9) on each reconcile, opening the front face
     * directly before that centre cell.
     */
    private static void buildBomb(ServerLevel level, BlockPos origin, PortraitJourneySpec spec) {
        fill(level, origin, -18, 0, 14, 18, 6, 14, Blocks.f_50387_);
        gear(level, origin, -10, 3, 13, Blocks.f_152504_, Blocks.f_50074_);
        gear(level, origin, 1, 3, 13, Blocks.f_50075_, Blocks.f_152504_);
        fill(level, origin, -4, 0, 8, 6, 0, 12, Blocks.f_50470_);
        fill(level, origin, -1, 0, 9, 1, 2, 11, Blocks.f_50183_);
        set(level, origin.m_7918_(0, 1, 10), Blocks.f_50077_);
        column(level, origin, 12, 0, 7, 4, Blocks.f_50075_);
        arch(level, origin, 14, 18, 6, 11, 4, Blocks.f_50075_, Blocks.f_50261_);
        patternedPath(level, origin, -14, 16, 5, 9, Blocks.f_152504_, Blocks.f_50387_);
    }

    /**
     * The glass house forms a back wall at z 14 and side walls at x ±18 from z 3 to 14, eight
     * layers high. A Blocks.f_49990_ strip runs along z 8 in front of a plate. A terrace rises to
     * height 4 between x 8 and 16, and the tree at (12, 4, 8) starts at that height.
     */
    private static void buildPlant(ServerLevel level, BlockPos origin, PortraitJourneySpec spec) {
        glassHouse(level, origin, -18, 18, 3, 14, 8, Blocks.f_50213_, Blocks.f_50333_);
        fill(level, origin, -17, 0, 4, -6, 0, 10, Blocks.f_152549_);
        fill(level, origin, -5, 0, 9, 7, 0, 12, Blocks.f_152544_);
        fill(level, origin, -5, 0, 8, 7, 0, 8, Blocks.f_49990_);
        column(level, origin, 4, 0, 10, 1, Blocks.f_50333_);
        terrace(level, origin, 8, 16, 4, 10, 4, Blocks.f_152544_, Blocks.f_50333_);
        tree(level, origin, 12, 4, 8, Blocks.f_49999_, Blocks.f_152470_);
        fill(level, origin, 12, 5, 4, 18, 6, 10, Blocks.f_152471_);
        set(level, origin.m_7918_(15, 5, 5), Blocks.f_152542_);
    }

    /**
     * A basin from x 1 to 14 and z 4 to 13, two layers deep, with the diving tower to its west.
     * Blocks.f_50605_ at x 7 and 11 on z 5 and 9 replaces basin water at y 0. The closing plate at
     * x 14 to 18 overlaps the basin's east edge.
     */
    private static void buildPool(ServerLevel level, BlockPos origin, PortraitJourneySpec spec) {
        fill(level, origin, -18, 0, 12, -6, 5, 14, Blocks.f_50333_);
        fill(level, origin, -15, 0, 4, -7, 0, 9, Blocks.f_50290_);
        set(level, origin.m_7918_(-8, 1, 8), Blocks.f_50061_);
        poolBasin(level, origin, 1, 14, 4, 13, 2, Blocks.f_50333_, Blocks.f_50377_);
        divingTower(level, origin, -1, 0, 10, 4, Blocks.f_50333_);
        fill(level, origin, -1, 4, 9, 4, 4, 11, Blocks.f_50413_);
        for (int x : new int[]{7, 11}) {
            set(level, origin.m_7918_(x, 0, 5), Blocks.f_50605_);
            set(level, origin.m_7918_(x, 0, 9), Blocks.f_50605_);
        }
        platform(level, origin, 14, 18, 3, 7, 0, Blocks.f_50056_);
    }

    /**
     * The winding road crosses the full width at y -1. Trees stand at (-15, 12) and (10, 13); the
     * second one's leaves reach z 15. The COURBET landmarks add two three-high posts at x -11 and
     * -7 on z 10 over the road.
     */
    private static void buildCourbet(ServerLevel level, BlockPos origin, PortraitJourneySpec spec) {
        windingRoad(level, origin, -18, 18, Blocks.f_50546_, Blocks.f_49994_);
        tree(level, origin, -15, 0, 12, Blocks.f_49999_, Blocks.f_50050_);
        tree(level, origin, 10, 0, 13, Blocks.f_49999_, Blocks.f_50050_);
        fill(level, origin, -17, 0, 3, -12, 0, 7, Blocks.f_50335_);
        lanternPost(level, origin, -1, 0, 10, Blocks.f_50132_);
        fill(level, origin, 2, 0, 9, 6, 0, 11, Blocks.f_50108_);
        frame(level, origin, 8, 1, 13, 6, Blocks.f_50705_, Blocks.f_50203_);
        platform(level, origin, 13, 17, 4, 7, 0, Blocks.f_50387_);
    }

    /**
     * Posts at x -18, -15, -12 and -9 (z 4, y -1 to 1) support a deck at y 0. The first basin's
     * bottom is then overwritten by Blocks.f_50058_ from x -4 to 7. The second basin shares the x
     * 8 edge. The SEA landmarks stack Blocks.f_49992_ under the two markers that supportBlockFor
     * pairs with it.
     */
    private static void buildSea(ServerLevel level, BlockPos origin, PortraitJourneySpec spec) {
        fill(level, origin, -18, 0, 3, -7, 0, 7, Blocks.f_50705_);
        for (int x = -18; x <= -7; x += 3) {
            column(level, origin, x, -1, 4, 1, Blocks.f_49999_);
        }
        lanternPost(level, origin, -8, 0, 8, Blocks.f_50132_);
        poolBasin(level, origin, -5, 8, 7, 14, 2, Blocks.f_50378_, Blocks.f_50379_);
        fill(level, origin, -4, -1, 8, 7, -1, 13, Blocks.f_50058_);
        coralPatch(level, origin, -2, 0, 10);
        poolBasin(level, origin, 8, 14, 4, 10, 2, Blocks.f_50386_, Blocks.f_50058_);
        fill(level, origin, 14, 0, 3, 18, 0, 8, Blocks.f_49992_);
        column(level, origin, 16, 0, 6, 3, Blocks.f_50377_);
        set(level, origin.m_7918_(16, 3, 6), Blocks.f_50273_);
    }

    /**
     * The sun disc centred at (-13, 5) on z 13 spans x -16 to -10. The panel from x -11 to 7 at y
     * 1 to 3 then overwrites the disc's cells in that range. Trees stand at x -8, -2, 5 and 11,
     * lantern posts at -5, 2 and 8. The east terrace rises to 3 and is capped by a plate at y 3.
     */
    private static void buildSunset(ServerLevel level, BlockPos origin, PortraitJourneySpec spec) {
        fill(level, origin, -18, 0, 14, 18, 5, 14, Blocks.f_50745_);
        sunDisc(level, origin, -13, 5, 13, Blocks.f_50148_, Blocks.f_50204_);
        fill(level, origin, -11, 1, 13, 7, 3, 13, Blocks.f_50543_);
        for (int x : new int[]{-8, -2, 5, 11}) {
            tree(level, origin, x, 0, 10, Blocks.f_49999_, Blocks.f_50050_);
        }
        for (int x : new int[]{-5, 2, 8}) {
            lanternPost(level, origin, x, 0, 6, Blocks.f_50483_);
        }
        fill(level, origin, -3, 0, 8, 6, 0, 12, Blocks.f_50291_);
        terrace(level, origin, 10, 18, 3, 8, 3, Blocks.f_50440_, Blocks.f_50745_);
        stairRun(level, origin, 14, 0, 5, 3, Blocks.f_50745_);
        platform(level, origin, 13, 17, 4, 7, 3, Blocks.f_50074_);
    }

    /**
     * A terrace rising to 3 fills x -18 to -6, and the creeper face is built into it at z 13 with
     * its features at z 12. The CREEBET landmarks rewrite four two-cell stacks inside the terrace
     * at y -1 and 0 on each reconcile.
     */
    private static void buildCreebet(ServerLevel level, BlockPos origin, PortraitJourneySpec spec) {
        terrace(level, origin, -18, -6, 3, 13, 3, Blocks.f_152544_, Blocks.f_50079_);
        creeperFace(level, origin, -11, 2, 13);
        patternedPath(level, origin, -8, 7, 7, 10, Blocks.f_49994_, Blocks.f_50079_);
        fill(level, origin, -3, 0, 8, 6, 0, 12, Blocks.f_152544_);
        column(level, origin, 11, 0, 7, 3, Blocks.f_50079_);
        set(level, origin.m_7918_(11, 3, 7), Blocks.f_50716_);
        platform(level, origin, 13, 17, 4, 7, 0, Blocks.f_50292_);
        set(level, origin.m_7918_(15, 1, 5), Blocks.f_50065_);
    }

    /**
     * The five terraces overlap, and each later one overwrites the earlier ones where they share
     * cells; the stair runs and spruces then overwrite parts of them again. The spruces at x -15,
     * 2 and 16 start at y 0, inside terrain raised by the terraces.
     */
    private static void buildWanderer(ServerLevel level, BlockPos origin, PortraitJourneySpec spec) {
        terrace(level, origin, -18, -5, 3, 12, 2, Blocks.f_50127_, Blocks.f_50741_);
        terrace(level, origin, -10, 4, 5, 13, 4, Blocks.f_50354_, Blocks.f_50127_);
        terrace(level, origin, -3, 8, 5, 13, 6, Blocks.f_50568_, Blocks.f_50127_);
        terrace(level, origin, 7, 14, 4, 10, 4, Blocks.f_50568_, Blocks.f_50741_);
        terrace(level, origin, 12, 18, 3, 8, 8, Blocks.f_50127_, Blocks.f_50741_);
        stairRun(level, origin, -10, 0, 8, 2, Blocks.f_50127_);
        stairRun(level, origin, -3, 2, 10, 2, Blocks.f_50354_);
        stairRun(level, origin, 12, 4, 7, 4, Blocks.f_50127_);
        fill(level, origin, 8, 4, 5, 14, 4, 9, Blocks.f_50568_);
        for (int x : new int[]{-15, 2, 16}) {
            spruce(level, origin, x, 0, 12);
        }
        set(level, origin.m_7918_(15, 9, 5), Blocks.f_50681_);
    }

    /**
     * Seven 2 by 2 pillars (x -16, -13, ... 2, each covering x and x + 1 on z 12 to 13, y 0 to 4)
     * stand before the back wall. The throne at (15, 0, 6) stands on the east plate.
     */
    private static void buildGraham(ServerLevel level, BlockPos origin, PortraitJourneySpec spec) {
        fill(level, origin, -18, 0, 14, 18, 6, 14, Blocks.f_50076_);
        for (int x = -16; x <= 2; x += 3) {
            fill(level, origin, x, 0, 12, x + 1, 4, 13, Blocks.f_50078_);
        }
        platform(level, origin, -16, 6, 4, 12, 0, Blocks.f_50741_);
        set(level, origin.m_7918_(-13, 1, 5), Blocks.f_50624_);
        fill(level, origin, -5, 0, 8, 6, 0, 12, Blocks.f_50106_);
        frame(level, origin, 4, 1, 13, 6, Blocks.f_50074_, Blocks.f_50105_);
        fill(level, origin, 9, 0, 4, 18, 0, 9, Blocks.f_50348_);
        throne(level, origin, 15, 0, 6, Blocks.f_50745_, Blocks.f_50074_);
    }

    /**
     * Walls at both ends of the themed area: z 14 across the full width and a low wall at z 3 from
     * x -18 to -7. Columns stand at x 1, 4 and 7 on z 13. The arch from x 9 to 18, six high, sits
     * inside the east block's range.
     */
    private static void buildMatch(ServerLevel level, BlockPos origin, PortraitJourneySpec spec) {
        fill(level, origin, -18, 0, 14, 18, 8, 14, Blocks.f_152559_);
        fill(level, origin, -18, 0, 3, -7, 4, 3, Blocks.f_50745_);
        fill(level, origin, -16, 0, 4, -10, 1, 7, Blocks.f_50299_);
        fill(level, origin, -5, 0, 8, 7, 0, 12, Blocks.f_50197_);
        for (int x = 1; x <= 7; x += 3) {
            column(level, origin, x, 1, 13, 5, Blocks.f_50701_);
        }
        fill(level, origin, 8, 0, 12, 18, 7, 13, Blocks.f_50108_);
        fill(level, origin, 9, 0, 4, 18, 0, 10, Blocks.f_50074_);
        arch(level, origin, 9, 18, 4, 11, 6, Blocks.f_50108_, Blocks.f_50074_);
        column(level, origin, 11, 0, 7, 2, Blocks.f_50745_);
    }

    /**
     * Columns at x -15, -9, -3, 3, 9 and 15 (z 12, y 0 to 6). The bust stands at z 12, one block
     * in front of the frame at z 13. Blocks.f_50679_ sits at (3, 1, 10) on the centre plate.
     */
    private static void buildBust(ServerLevel level, BlockPos origin, PortraitJourneySpec spec) {
        fill(level, origin, -17, 0, 14, 17, 7, 14, Blocks.f_50076_);
        for (int x = -15; x <= 15; x += 6) {
            column(level, origin, x, 0, 12, 6, Blocks.f_50283_);
        }
        frame(level, origin, -12, 1, 13, 6, Blocks.f_50472_, Blocks.f_50299_);
        bust(level, origin, -12, 2, 12, Blocks.f_50282_);

        platform(level, origin, -10, 5, 7, 12, 0, Blocks.f_50470_);
        fill(level, origin, -4, 0, 8, 5, 0, 12, Blocks.f_50387_);
        set(level, origin.m_7918_(3, 1, 10), Blocks.f_50679_);
        platform(level, origin, 9, 17, 4, 9, 0, Blocks.f_50472_);
        column(level, origin, 14, 0, 5, 2, Blocks.f_50283_);
    }

    /**
     * Eight pairs at x -14 to 14 in steps of 4: Blocks.f_50450_ at y 0 with Blocks.f_50148_ above,
     * in front of the z 13 wall. The skull relief centred at (1, 3) replaces part of that wall
     * from x -2 to 4 and puts its sockets at z 12.
     */
    private static void buildBurningSkull(ServerLevel level, BlockPos origin, PortraitJourneySpec spec) {
        arch(level, origin, -17, -11, 4, 8, 5, Blocks.f_50453_, Blocks.f_50735_);
        fill(level, origin, -16, 0, 13, 16, 7, 13, Blocks.f_50735_);
        for (int x = -14; x <= 14; x += 4) {
            set(level, origin.m_7918_(x, 0, 12), Blocks.f_50450_);
            set(level, origin.m_7918_(x, 1, 12), Blocks.f_50148_);
        }
        platform(level, origin, -4, 6, 8, 12, 0, Blocks.f_50136_);
        skullRelief(level, origin, 1, 3, 13, Blocks.f_50453_, Blocks.f_50730_);
        fill(level, origin, 2, 0, 9, 6, 0, 11, Blocks.f_50197_);
        arch(level, origin, 9, 18, 5, 10, 5, Blocks.f_50734_, Blocks.f_50080_);
        column(level, origin, 11, 0, 7, 2, Blocks.f_50735_);
    }

    /**
     * Five double plants at x -17 to -9 in steps of 2, on (x, 1, 7), go through
     * DoublePlantBlock.m_153173_ directly. The SKULL_AND_ROSES landmarks add Blocks.f_50074_
     * around and above the Blocks.f_50310_ at (15, 4, 12) on each reconcile.
     */
    private static void buildSkullAndRoses(ServerLevel level, BlockPos origin, PortraitJourneySpec spec) {
        fill(level, origin, -18, 0, 14, 18, 7, 14, Blocks.f_50223_);
        fill(level, origin, -18, 0, 3, -7, 0, 10, Blocks.f_50440_);
        for (int x = -17; x <= -9; x += 2) {
            net.minecraft.world.level.block.DoublePlantBlock.m_153173_(
                    level, stableState(Blocks.f_50357_), origin.m_7918_(x, 1, 7), FLAGS);
        }
        arch(level, origin, -11, -5, 6, 11, 5, Blocks.f_50224_, Blocks.f_50225_);
        fill(level, origin, -4, 0, 8, 6, 0, 12, Blocks.f_50108_);
        fill(level, origin, 1, 0, 7, 7, 0, 11, Blocks.f_50685_);
        patternedPath(level, origin, 7, 16, 5, 9, Blocks.f_50136_, Blocks.f_50301_);
        frame(level, origin, 14, 1, 13, 6, Blocks.f_50301_, Blocks.f_50730_);
        set(level, origin.m_7918_(15, 4, 12), Blocks.f_50310_);
    }

    /**
     * The wither relief sits on the back wall at z 13, centred at x -10. The altar at (11, 0, 7)
     * occupies x 9 to 13 on the patterned path, and the last plate starts at x 13.
     */
    private static void buildWither(ServerLevel level, BlockPos origin, PortraitJourneySpec spec) {
        fill(level, origin, -18, 0, 14, 18, 8, 14, Blocks.f_50064_);
        witherRelief(level, origin, -10, 2, 13);
        fill(level, origin, -15, 0, 4, -5, 0, 10, Blocks.f_50471_);
        arch(level, origin, -4, 7, 7, 12, 5, Blocks.f_50063_, Blocks.f_50135_);
        frame(level, origin, 5, 1, 13, 6, Blocks.f_50063_, Blocks.f_50505_);
        patternedPath(level, origin, 6, 17, 5, 10, Blocks.f_50471_, Blocks.f_50135_);
        altar(level, origin, 11, 0, 7, Blocks.f_50333_, Blocks.f_50063_);
        platform(level, origin, 13, 18, 3, 7, 0, Blocks.f_50064_);
    }

    /**
     * A full-width plate at y 0 (x -16 to 16, z 4 to 12) is partly overwritten by the plates after
     * it. The dummy at (-13, 0, 6) and the FIGHTERS landmarks at y 3 on z 8 mark the western
     * scene.
     */
    private static void buildFighters(ServerLevel level, BlockPos origin, PortraitJourneySpec spec) {
        fill(level, origin, -17, 0, 14, 17, 5, 14, Blocks.f_50049_);
        platform(level, origin, -16, 16, 4, 12, 0, Blocks.f_50041_);
        fill(level, origin, -16, 0, 4, -8, 0, 8, Blocks.f_50108_);
        fill(level, origin, -5, 0, 8, 6, 0, 12, Blocks.f_50105_);
        fill(level, origin, -2, 0, 6, 2, 0, 10, Blocks.f_50041_);
        dummy(level, origin, -13, 0, 6, Blocks.f_50108_);
        column(level, origin, 5, 0, 10, 3, Blocks.f_50298_);
        set(level, origin.m_7918_(5, 3, 10), Blocks.f_50716_);
        lanternPost(level, origin, 11, 0, 7, Blocks.f_50483_);
        platform(level, origin, 13, 17, 4, 7, 0, Blocks.f_50074_);
    }

    /**
     * The road crosses the width. The pointing hand's sleeve is at z 13 and the hand at z 12. The
     * pen from x -5 to 3 has a gap at x 0 (see fencePen), and the arrow starts at (13, 0, 5)
     * pointing along Direction.EAST.
     */
    private static void buildPointer(ServerLevel level, BlockPos origin, PortraitJourneySpec spec) {
        windingRoad(level, origin, -18, 18, Blocks.f_50222_, Blocks.f_49994_);
        pointingHand(level, origin, -13, 3, 13, Blocks.f_50291_, Blocks.f_50471_);
        column(level, origin, -9, 0, 8, 2, Blocks.f_50729_);
        fill(level, origin, -5, 0, 7, 3, 0, 13, Blocks.f_50335_);
        fencePen(level, origin, -5, 3, 7, 13, Blocks.f_50132_);
        lanternPost(level, origin, 4, 0, 10, Blocks.f_50132_);
        column(level, origin, 11, 0, 7, 4, Blocks.f_50222_);
        set(level, origin.m_7918_(11, 4, 7), Blocks.f_50716_);
        arrow(level, origin, 13, 0, 5, Blocks.f_50074_, net.minecraft.core.Direction.EAST);
    }

    /**
     * Three panels at z 13 stand in front of the z 14 wall. The pen sits on a plate from x -5 to
     * 7, gapped at x 0. Mushroom lamps stand at (-7, 7) and (8, 10).
     */
    private static void buildPigscene(ServerLevel level, BlockPos origin, PortraitJourneySpec spec) {
        fill(level, origin, -18, 0, 14, 18, 7, 14, Blocks.f_50180_);
        fill(level, origin, -17, 1, 13, -8, 6, 13, Blocks.f_50501_);
        fill(level, origin, -7, 1, 13, 2, 6, 13, Blocks.f_50107_);
        fill(level, origin, 3, 1, 13, 12, 6, 13, Blocks.f_50108_);
        platform(level, origin, -5, 7, 7, 13, 0, Blocks.f_50100_);
        fencePen(level, origin, -5, 7, 7, 13, Blocks.f_50132_);
        mushroomLamp(level, origin, -7, 0, 7, Blocks.f_50181_);
        mushroomLamp(level, origin, 8, 0, 10, Blocks.f_50180_);
        frame(level, origin, 11, 1, 12, 6, Blocks.f_50705_, Blocks.f_50532_);
        set(level, origin.m_7918_(15, 1, 5), Blocks.f_50617_);
    }

    /**
     * Blocks.f_152490_ sits at y 5 + floorMod(x, 3) for x -16, -14, -12 and -10. Example:
     * floorMod(-16, 3) is 2, giving y 7, and -14, -12 and -10 give y 6, 5 and 7. The dome's
     * central column is followed by two posts at x -1 and 4.
     */
    private static void buildVoid(ServerLevel level, BlockPos origin, PortraitJourneySpec spec) {
        fill(level, origin, -18, 0, 14, 18, 9, 14, Blocks.f_50443_);
        fill(level, origin, -17, 1, 13, -8, 8, 13, Blocks.f_50215_);
        for (int x = -16; x <= -9; x += 2) {
            set(level, origin.m_7918_(x, 5 + Math.floorMod(x, 3), 12), Blocks.f_152490_);
        }
        observatoryDome(level, origin, 1, 0, 10, Blocks.f_50080_, Blocks.f_50210_);
        column(level, origin, -1, 0, 10, 2, Blocks.f_50080_);
        column(level, origin, 4, 0, 10, 2, Blocks.f_50723_);
        column(level, origin, 11, 0, 7, 4, Blocks.f_50443_);
        set(level, origin.m_7918_(11, 4, 7), Blocks.f_50716_);
        platform(level, origin, 13, 18, 3, 7, 0, Blocks.f_152490_);
    }

    /**
     * Landmark offsets are relative to the origin; buildObjectiveContext adds it.
     */
    private static ContextLandmark landmark(int x, int y, int z, Block block) {
        return new ContextLandmark(new BlockPos(x, y, z), block);
    }

    /**
     * Two market stalls stand at x -17 to -8 and 8 to 18. A layer of Blocks.f_50183_ at y 1 (x -3
     * to 6, z 9 to 11) holds Blocks.f_50623_ at (-1, 1, 10). The KEBAB landmarks clear (-1, 1, 9)
     * directly in front of it, plus two more cells in that layer.
     */
    private static void buildKebab(ServerLevel level, BlockPos origin, PortraitJourneySpec spec) {
        marketStall(level, origin, -17, -8, 3, 8, Blocks.f_50108_, Blocks.f_50098_);
        marketStall(level, origin, 8, 18, 3, 8, Blocks.f_50042_, Blocks.f_50108_);
        fill(level, origin, -10, 0, 9, 7, 0, 12, Blocks.f_50471_);
        set(level, origin.m_7918_(-8, 1, 7), Blocks.f_50619_);
        fill(level, origin, -3, 1, 9, 6, 1, 11, Blocks.f_50183_);
        set(level, origin.m_7918_(-1, 1, 10), Blocks.f_50623_);
        fill(level, origin, 9, 0, 6, 13, 0, 9, Blocks.f_50197_);
        fill(level, origin, 14, 0, 3, 18, 1, 8, Blocks.f_50291_);
        lanternPost(level, origin, 6, 0, 4, Blocks.f_50132_);
    }

    /**
     * Arches at x -16, -12 and -8, each four wide. The glass case from x -10 to -6 is built after
     * them and overwrites shared cells. The SKELETON landmarks clear (-8, 1, 6) and (-8, 2, 6) in
     * the case's front wall at z 6.
     */
    private static void buildSkeleton(ServerLevel level, BlockPos origin, PortraitJourneySpec spec) {
        fill(level, origin, -18, 0, 14, 18, 7, 14, Blocks.f_152559_);
        for (int x = -16; x <= -8; x += 4) {
            arch(level, origin, x, x + 3, 4, 10, 5, Blocks.f_50453_, Blocks.f_152497_);
        }
        glassCase(level, origin, -10, -6, 6, 10, 4, Blocks.f_152497_);
        fill(level, origin, -4, 0, 8, 7, 0, 12, Blocks.f_152497_);
        skeletonRelief(level, origin, 0, 1, 13);
        dummy(level, origin, 4, 0, 10, Blocks.f_50143_);
        fill(level, origin, 8, 0, 4, 18, 0, 9, Blocks.f_152559_);
        stairRun(level, origin, 14, 3, 5, 2, Blocks.f_50453_);
        platform(level, origin, 13, 17, 4, 7, 2, Blocks.f_50386_);
    }

    /**
     * Four girders at heights 2, 4, 7 and 4. Ladder towers at x -9 and 10 reach y 3 and 6.
     * Blocks.f_50618_ is placed at x -4, 0, 4 and 8 on (x, 1, 11), and the highest deck at y 7
     * spans x 13 to 17. The DONKEY_KONG landmarks add two stacked blocks at (15, 9 to 10, 5).
     */
    private static void buildDonkeyKong(ServerLevel level, BlockPos origin, PortraitJourneySpec spec) {
        fill(level, origin, -18, 0, 13, 18, 1, 13, Blocks.f_50075_);
        girder(level, origin, -17, -6, 2, 5, Blocks.f_50504_, Blocks.f_50183_);
        girder(level, origin, -9, 3, 4, 9, Blocks.f_50705_, Blocks.f_50183_);
        girder(level, origin, 2, 13, 7, 10, Blocks.f_50504_, Blocks.f_50183_);
        girder(level, origin, 10, 18, 4, 7, Blocks.f_50504_, Blocks.f_50075_);
        ladderTower(level, origin, -9, 0, 9, 3, Blocks.f_50075_);
        ladderTower(level, origin, 10, 0, 8, 6, Blocks.f_50075_);
        for (int x = -4; x <= 8; x += 4) {
            set(level, origin.m_7918_(x, 1, 11), Blocks.f_50618_);
        }
        set(level, origin.m_7918_(5, 2, 9), Blocks.f_50143_);
        fill(level, origin, 13, 7, 4, 17, 7, 6, Blocks.f_50075_);
    }

    /**
     * Per-theme blocks that reconcile rewrites through buildObjectiveContext, some opening cells
     * in theme geometry and some adding blocks. Themes not listed get an empty list. The list is
     * ordered, and a later entry at the same offset would win.
     */
    static List<ContextLandmark> contextLandmarks(PortraitJourneySpec.Theme theme) {
        return switch (theme) {
            case AZTEC2 -> List.of(
                    landmark(-2, 3, 9, Blocks.f_152544_),
                    landmark(-1, 3, 9, Blocks.f_152544_),
                    landmark(0, 3, 9, Blocks.f_152544_),
                    landmark(-2, 2, 9, Blocks.f_152538_),
                    landmark(0, 2, 9, Blocks.f_152538_),
                    landmark(2, 3, 10, Blocks.f_152544_),
                    landmark(4, 3, 10, Blocks.f_152544_),
                    landmark(2, 2, 10, Blocks.f_152538_),
                    landmark(4, 2, 10, Blocks.f_152538_));
            case COURBET -> List.of(
                    landmark(-11, 0, 10, Blocks.f_50132_),
                    landmark(-11, 1, 10, Blocks.f_50105_),
                    landmark(-11, 2, 10, Blocks.f_50143_),
                    landmark(-12, 1, 10, Blocks.f_50132_),
                    landmark(-10, 1, 10, Blocks.f_50132_),
                    landmark(-7, 0, 10, Blocks.f_50132_),
                    landmark(-7, 1, 10, Blocks.f_50106_),
                    landmark(-7, 2, 10, Blocks.f_50143_),
                    landmark(-8, 1, 10, Blocks.f_50132_),
                    landmark(-6, 1, 10, Blocks.f_50132_));
            case KEBAB -> List.of(
                    landmark(-1, 1, 9, Blocks.f_50016_),
                    landmark(0, 1, 9, Blocks.f_50016_),
                    landmark(4, 1, 11, Blocks.f_50016_));
            case SEA -> List.of(
                    landmark(2, -1, 9, Blocks.f_49992_),
                    landmark(2, 0, 9, Blocks.f_50576_),
                    landmark(2, 1, 9, Blocks.f_50575_),
                    landmark(6, -1, 11, Blocks.f_49992_),
                    landmark(6, 0, 11, Blocks.f_50576_),
                    landmark(6, 1, 11, Blocks.f_50575_));
            case SKELETON -> List.of(
                    landmark(-8, 1, 6, Blocks.f_50016_),
                    landmark(-8, 2, 6, Blocks.f_50016_));
            case CREEBET -> List.of(
                    landmark(-15, -1, 4, Blocks.f_50440_),
                    landmark(-15, 0, 4, Blocks.f_50359_),
                    landmark(-14, -1, 6, Blocks.f_50440_),
                    landmark(-14, 0, 6, Blocks.f_50359_),
                    landmark(-12, -1, 4, Blocks.f_50440_),
                    landmark(-12, 0, 4, Blocks.f_50359_),
                    landmark(-11, -1, 6, Blocks.f_50440_),
                    landmark(-11, 0, 6, Blocks.f_50359_));
            case DONKEY_KONG -> List.of(
                    landmark(15, 9, 5, Blocks.f_50618_),
                    landmark(15, 10, 5, Blocks.f_50184_));
            case SKULL_AND_ROSES -> List.of(
                    landmark(14, 5, 12, Blocks.f_50074_),
                    landmark(15, 5, 12, Blocks.f_50074_),
                    landmark(16, 5, 12, Blocks.f_50074_),
                    landmark(14, 6, 12, Blocks.f_50074_),
                    landmark(16, 6, 12, Blocks.f_50074_));
            case FIGHTERS -> List.of(
                    landmark(-10, 3, 8, Blocks.f_50039_),
                    landmark(-9, 3, 8, Blocks.f_50132_),
                    landmark(-8, 3, 8, Blocks.f_50108_));
            case BOMB -> List.of(
                    landmark(0, 1, 9, Blocks.f_50016_),
                    landmark(0, 2, 9, Blocks.f_50016_));
            default -> List.of();
        };
    }

    /**
     * Each landmark is written at origin plus its offset. A DoublePlantBlock goes through
     * DoublePlantBlock.m_153173_, and other blocks go through set.
     */
    private static void buildObjectiveContext(
            ServerLevel level, BlockPos origin, PortraitJourneySpec.Theme theme) {
        for (ContextLandmark landmark : contextLandmarks(theme)) {
            BlockPos position = origin.m_121955_(landmark.offset());
            if (landmark.block() instanceof net.minecraft.world.level.block.DoublePlantBlock doublePlant) {
                net.minecraft.world.level.block.DoublePlantBlock.m_153173_(
                        level, stableState(doublePlant), position, FLAGS);
            } else {
                set(level, position, landmark.block());
            }
        }
    }

    record ContextLandmark(BlockPos offset, Block block) {
    }

    /**
     * Each axis is normalised with min and max, so bounds may be given in either order, and both
     * ends are inclusive. Example: the return wall call with x -4 to 4, y 0 to 6 and z -20 writes
     * 9 × 7 × 1 = 63 cells.
     */
    private static void fill(ServerLevel level, BlockPos origin,
                             int minX, int minY, int minZ,
                             int maxX, int maxY, int maxZ, Block block) {
        for (int x = Math.min(minX, maxX); x <= Math.max(minX, maxX); x++) {
            for (int y = Math.min(minY, maxY); y <= Math.max(minY, maxY); y++) {
                for (int z = Math.min(minZ, maxZ); z <= Math.max(minZ, maxZ); z++) {
                    set(level, origin.m_7918_(x, y, z), block);
                }
            }
        }
    }

    /**
     * One layer at height y. The argument order (minX, maxX, minZ, maxZ, y) differs from fill's.
     */
    private static void platform(ServerLevel level, BlockPos origin, int minX, int maxX,
                                 int minZ, int maxZ, int y, Block block) {
        fill(level, origin, minX, y, minZ, maxX, y, maxZ, block);
    }

    /**
     * maxY is an absolute height, not a count: column(x, 1, z, 2) fills y 1 and 2, and column(x,
     * 0, z, 4) fills five cells.
     */
    private static void column(ServerLevel level, BlockPos origin, int x, int minY,
                               int z, int maxY, Block block) {
        fill(level, origin, x, minY, z, x, maxY, z, block);
    }

    /**
     * A 7-wide rectangle at a fixed z, from centerX - 3 to centerX + 3 and from minY to minY +
     * height. Border cells get frame and the rest get center. Example: height 6 gives 7 rows, with
     * 25 interior cells.
     */
    private static void frame(ServerLevel level, BlockPos origin, int centerX, int minY,
                              int z, int height, Block frame, Block center) {
        for (int x = centerX - 3; x <= centerX + 3; x++) {
            for (int y = minY; y <= minY + height; y++) {
                boolean edge = x == centerX - 3 || x == centerX + 3
                        || y == minY || y == minY + height;
                set(level, origin.m_7918_(x, y, z), edge ? frame : center);
            }
        }
    }

    /**
     * Pillars at minX and maxX rise from y 0 to height, on z and, if different, backZ. The lintel
     * row at y height overwrites the pillar tops.
     */
    private static void arch(ServerLevel level, BlockPos origin, int minX, int maxX,
                             int z, int backZ, int height, Block pillar, Block lintel) {
        for (int y = 0; y <= height; y++) {
            set(level, origin.m_7918_(minX, y, z), pillar);
            set(level, origin.m_7918_(maxX, y, z), pillar);
            if (backZ != z) {
                set(level, origin.m_7918_(minX, y, backZ), pillar);
                set(level, origin.m_7918_(maxX, y, backZ), pillar);
            }
        }
        fill(level, origin, minX, height, z, maxX, height, z, lintel);
        if (backZ != z) {
            fill(level, origin, minX, height, backZ, maxX, height, backZ, lintel);
        }
    }

    /**
     * Checkerboard at y -1 over the floor layer. Parity of x + z uses & 1, which also works for
     * negatives: -3 & 1 is 1, so the sum -3 gets second.
     */
    private static void patternedPath(ServerLevel level, BlockPos origin, int minX,
                                      int maxX, int minZ, int maxZ, Block first, Block second) {
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                set(level, origin.m_7918_(x, -1, z), ((x + z) & 1) == 0 ? first : second);
            }
        }
    }

    /**
     * The trunk is baseY to baseY + 4, and the leaf layer at baseY + 4 replaces the top log.
     * Leaves cover a 5 by 5 square minus its four corners, 21 cells, with a 3 by 3 layer above.
     * Only baseY to baseY + 3 stay log.
     */
    private static void tree(ServerLevel level, BlockPos origin, int x, int baseY,
                             int z, Block log, Block leaves) {
        column(level, origin, x, baseY, z, baseY + 4, log);
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                if (Math.abs(dx) + Math.abs(dz) <= 3) {
                    set(level, origin.m_7918_(x + dx, baseY + 4, z + dz), leaves);
                    if (Math.abs(dx) <= 1 && Math.abs(dz) <= 1) {
                        set(level, origin.m_7918_(x + dx, baseY + 5, z + dz), leaves);
                    }
                }
            }
        }
    }

    /**
     * Trunk of Blocks.f_50000_ from baseY to baseY + 6. Leaves skip the trunk cell on each ring:
     * 20 cells per layer from baseY + 2 to baseY + 4, then 8 cells per layer on the two top
     * layers.
     */
    private static void spruce(ServerLevel level, BlockPos origin, int x, int baseY, int z) {
        column(level, origin, x, baseY, z, baseY + 6, Blocks.f_50000_);
        for (int y = baseY + 2; y <= baseY + 6; y++) {
            // Layers below baseY + 5 use radius 2 and the top two use radius 1, narrowing the
            // crown.
            int radius = y < baseY + 5 ? 2 : 1;
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (Math.abs(dx) + Math.abs(dz) <= radius + 1 && (dx != 0 || dz != 0)) {
                        set(level, origin.m_7918_(x + dx, y, z + dz), Blocks.f_50051_);
                    }
                }
            }
        }
    }

    /**
     * Post from y to y + 2 with Blocks.f_50681_ at y + 3.
     */
    private static void lanternPost(ServerLevel level, BlockPos origin, int x,
                                    int y, int z, Block post) {
        column(level, origin, x, y, z, y + 2, post);
        set(level, origin.m_7918_(x, y + 3, z), Blocks.f_50681_);
    }

    /**
     * Each x column gets support up to localHeight - 1 and top at localHeight, so the surface
     * rises across x from 0 toward height.
     */
    private static void terrace(ServerLevel level, BlockPos origin, int minX, int maxX,
                                int minZ, int maxZ, int height, Block top, Block support) {
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                // localHeight is floorDiv((x - minX) * (height + 1), width), clamped to 0 to
                // height. Example: x 10 to 18 with height 3 is 9 wide, so x 10, 13, 15 and 17 give
                // 0, 1, 2 and 3.
                int localHeight = Math.max(0, Math.min(height,
                        Math.floorDiv((x - minX) * (height + 1), Math.max(1, maxX - minX + 1))));
                for (int y = 0; y < localHeight; y++) {
                    set(level, origin.m_7918_(x, y, z), support);
                }
                set(level, origin.m_7918_(x, localHeight, z), top);
            }
        }
    }

    /**
     * Each step fills three columns from x startX + step - 1 to + 1, from y 0 to startY + step.
     * Later, taller steps overwrite shared columns. Example: startX 14, startY 0, rise 3 leaves
     * tops of 0, 1, 2, 3, 3 and 3 across x 13 to 18.
     */
    private static void stairRun(ServerLevel level, BlockPos origin, int startX,
                                 int startY, int z, int rise, Block block) {
        for (int step = 0; step <= rise; step++) {
            for (int width = -1; width <= 1; width++) {
                for (int y = 0; y <= startY + step; y++) {
                    set(level, origin.m_7918_(startX + step + width, y, z), block);
                }
            }
        }
    }

    /**
     * A vertical ring in the x-y plane at a fixed z: rim cells where |dx| + |dy| is 3, plus the
     * four cells with |dx| and |dy| both 2. A five-cell hub cross sits at the centre.
     */
    private static void gear(ServerLevel level, BlockPos origin, int x, int y,
                             int z, Block rim, Block hub) {
        for (int dx = -3; dx <= 3; dx++) {
            for (int dy = -3; dy <= 3; dy++) {
                int distance = Math.abs(dx) + Math.abs(dy);
                if (distance == 3 || (Math.abs(dx) == 2 && Math.abs(dy) == 2)) {
                    set(level, origin.m_7918_(x + dx, y + dy, z), rim);
                }
            }
        }
        set(level, origin.m_7918_(x, y, z), hub);
        set(level, origin.m_7918_(x - 1, y, z), hub);
        set(level, origin.m_7918_(x + 1, y, z), hub);
        set(level, origin.m_7918_(x, y - 1, z), hub);
        set(level, origin.m_7918_(x, y + 1, z), hub);
    }

    /**
     * A 7 by 7 slab at z, from x - 3 to x + 3 and y to y + 6. The features are set one block
     * nearer, at z - 1.
     */
    private static void creeperFace(ServerLevel level, BlockPos origin, int x, int y, int z) {
        fill(level, origin, x - 3, y, z, x + 3, y + 6, z, Blocks.f_50495_);
        fill(level, origin, x - 2, y + 4, z - 1, x - 1, y + 5, z - 1, Blocks.f_50505_);
        fill(level, origin, x + 1, y + 4, z - 1, x + 2, y + 5, z - 1, Blocks.f_50505_);
        fill(level, origin, x - 1, y + 1, z - 1, x + 1, y + 3, z - 1, Blocks.f_50505_);
        set(level, origin.m_7918_(x - 2, y + 1, z - 1), Blocks.f_50505_);
        set(level, origin.m_7918_(x + 2, y + 1, z - 1), Blocks.f_50505_);
    }

    /**
     * The deck lies at height y on z to z + 2. Supports every 4 blocks from minX run under the
     * middle row from y 0 to y - 1. Example: minX -17, maxX -6 and y 2 give supports at x -17, -13
     * and -9, two cells tall.
     */
    private static void girder(ServerLevel level, BlockPos origin, int minX,
                               int maxX, int y, int z, Block deck, Block support) {
        fill(level, origin, minX, y, z, maxX, y, z + 2, deck);
        for (int x = minX; x <= maxX; x += 4) {
            column(level, origin, x, 0, z + 1, y - 1, support);
        }
    }

    /**
     * The support column sits at x + 1 from baseY up to height, an absolute top like column's
     * maxY. Ladders fill x over the same range.
     */
    private static void ladderTower(ServerLevel level, BlockPos origin, int x,
                                    int baseY, int z, int height, Block support) {
        column(level, origin, x + 1, baseY, z, height, support);
        for (int y = baseY; y <= height; y++) {
            // The ladder state is built here and written with m_7731_ instead of set, because
            // stableState would replace f_61374_ with Direction.SOUTH.
            net.minecraft.world.level.block.state.BlockState ladder = Blocks.f_50155_.m_49966_()
                    .m_61124_(
                            net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61374_,
                            net.minecraft.core.Direction.WEST);
            level.m_7731_(origin.m_7918_(x, y, z), ladder, FLAGS);
        }
    }

    /**
     * A Blocks.f_50132_ base with head above it and one Blocks.f_50132_ cell on each side of the
     * head.
     */
    private static void dummy(ServerLevel level, BlockPos origin, int x,
                              int y, int z, Block head) {
        set(level, origin.m_7918_(x, y, z), Blocks.f_50132_);
        set(level, origin.m_7918_(x, y + 1, z), head);
        set(level, origin.m_7918_(x - 1, y + 1, z), Blocks.f_50132_);
        set(level, origin.m_7918_(x + 1, y + 1, z), Blocks.f_50132_);
    }

    /**
     * A 5 by 3 base at y, a 3-wide back panel from y + 1 to y + 3 on z, trim posts at x ± 2, and a
     * trim cap at y + 4.
     */
    private static void throne(ServerLevel level, BlockPos origin, int x, int y,
                               int z, Block wood, Block trim) {
        fill(level, origin, x - 2, y, z - 1, x + 2, y, z + 1, wood);
        fill(level, origin, x - 1, y + 1, z, x + 1, y + 3, z, wood);
        column(level, origin, x - 2, y + 1, z, y + 3, trim);
        column(level, origin, x + 2, y + 1, z, y + 3, trim);
        set(level, origin.m_7918_(x, y + 4, z), trim);
    }

    /**
     * Corner posts from y 0 to 3, a checkered canopy at y 4 using the same parity rule as
     * patternedPath, and a two-high counter of Blocks.f_50705_ along maxZ.
     */
    private static void marketStall(ServerLevel level, BlockPos origin, int minX,
                                    int maxX, int minZ, int maxZ, Block first, Block second) {
        for (int x : new int[]{minX, maxX}) {
            for (int z : new int[]{minZ, maxZ}) {
                column(level, origin, x, 0, z, 3, Blocks.f_49999_);
            }
        }
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                set(level, origin.m_7918_(x, 4, z), ((x + z) & 1) == 0 ? first : second);
            }
        }
        fill(level, origin, minX, 0, maxZ, maxX, 1, maxZ, Blocks.f_50705_);
    }

    /**
     * The x == 0 test uses origin-relative x, not an offset from minX. A pen whose x range
     * contains 0 therefore gets a one-block gap in both of its z sides; the x sides are complete.
     */
    private static void fencePen(ServerLevel level, BlockPos origin, int minX,
                                 int maxX, int minZ, int maxZ, Block fence) {
        for (int x = minX; x <= maxX; x++) {
            if (x == 0) continue;
            set(level, origin.m_7918_(x, 0, minZ), fence);
            set(level, origin.m_7918_(x, 0, maxZ), fence);
        }
        for (int z = minZ; z <= maxZ; z++) {
            set(level, origin.m_7918_(minX, 0, z), fence);
            set(level, origin.m_7918_(maxX, 0, z), fence);
        }
    }

    /**
     * Stem of Blocks.f_50182_ from y to y + 2, a 3 by 3 cap at y + 3, and Blocks.f_50701_
     * replacing the cap's centre.
     */
    private static void mushroomLamp(ServerLevel level, BlockPos origin, int x,
                                     int y, int z, Block cap) {
        column(level, origin, x, y, z, y + 2, Blocks.f_50182_);
        fill(level, origin, x - 1, y + 3, z - 1, x + 1, y + 3, z + 1, cap);
        set(level, origin.m_7918_(x, y + 3, z), Blocks.f_50701_);
    }

    /**
     * The back wall at maxZ uses frame on its bottom and top rows and where x % 5 is 0, and glass
     * elsewhere. Example: x from -18 to 18 puts frame columns at -15, -10, ..., 15. The side walls
     * at minX and maxX then run the full depth with frame wherever y % 4 is 0.
     */
    private static void glassHouse(ServerLevel level, BlockPos origin, int minX,
                                   int maxX, int minZ, int maxZ, int height,
                                   Block glass, Block frame) {
        for (int x = minX; x <= maxX; x++) {
            for (int y = 0; y <= height; y++) {
                if (x % 5 == 0 || y == 0 || y == height) {
                    set(level, origin.m_7918_(x, y, maxZ), frame);
                } else {
                    set(level, origin.m_7918_(x, y, maxZ), glass);
                }
            }
        }
        for (int x : new int[]{minX, maxX}) {
            for (int z = minZ; z <= maxZ; z++) {
                for (int y = 0; y <= height; y++) {
                    set(level, origin.m_7918_(x, y, z), y % 4 == 0 ? frame : glass);
                }
            }
        }
    }

    /**
     * The sleeve is 5 wide and 4 tall at z. The hand extends one block nearer, at z - 1, from x to
     * x + 5 on two rows, with a single cell at x + 6.
     */
    private static void pointingHand(ServerLevel level, BlockPos origin, int x,
                                     int y, int z, Block hand, Block sleeve) {
        fill(level, origin, x - 4, y, z, x, y + 3, z, sleeve);
        fill(level, origin, x, y + 1, z - 1, x + 5, y + 2, z - 1, hand);
        set(level, origin.m_7918_(x + 6, y + 1, z - 1), hand);
    }

    /**
     * A four-cell shaft along the direction's x and z steps, a tip at step 4, and two barbs beside
     * the tip. Swapping and negating the steps gives the barbs a position crosswise to the shaft.
     */
    private static void arrow(ServerLevel level, BlockPos origin, int x, int y,
                              int z, Block block, net.minecraft.core.Direction direction) {
        int sx = direction.m_122429_();
        int sz = direction.m_122431_();
        for (int i = 0; i < 4; i++) {
            set(level, origin.m_7918_(x + sx * i, y, z + sz * i), block);
        }
        BlockPos tip = origin.m_7918_(x + sx * 4, y, z + sz * 4);
        set(level, tip, block);
        set(level, tip.m_7918_(-sz, 0, -sx), block);
        set(level, tip.m_7918_(sz, 0, sx), block);
    }

    /**
     * The bottom at y -1 covers the whole rectangle. Edge cells get wall from y 0 to depth - 1 and
     * interior cells get Blocks.f_49990_. Example: depth 2 fills layers 0 and 1.
     */
    private static void poolBasin(ServerLevel level, BlockPos origin, int minX,
                                  int maxX, int minZ, int maxZ, int depth,
                                  Block wall, Block bottom) {
        fill(level, origin, minX, -1, minZ, maxX, -1, maxZ, bottom);
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                boolean edge = x == minX || x == maxX || z == minZ || z == maxZ;
                for (int y = 0; y < depth; y++) {
                    set(level, origin.m_7918_(x, y, z), edge ? wall : Blocks.f_49990_);
                }
            }
        }
    }

    /**
     * A column at x - 1 from y to height, with steps to its west: step s at x - height + s is
     * filled from y to y + s. Example: x -1, height 4 puts steps at x -5 to -2, the last one
     * meeting the column.
     */
    private static void divingTower(ServerLevel level, BlockPos origin, int x,
                                    int y, int z, int height, Block block) {
        column(level, origin, x - 1, y, z, height, block);
        for (int step = 0; step < height; step++) {
            for (int fillY = y; fillY <= y + step; fillY++) {
                set(level, origin.m_7918_(x - height + step, fillY, z), block);
            }
        }
    }

    /**
     * Four single blocks scattered around the given point at one height.
     */
    private static void coralPatch(ServerLevel level, BlockPos origin, int x, int y, int z) {
        set(level, origin.m_7918_(x - 2, y, z), Blocks.f_50585_);
        set(level, origin.m_7918_(x, y, z + 1), Blocks.f_50587_);
        set(level, origin.m_7918_(x + 2, y, z - 1), Blocks.f_50584_);
        set(level, origin.m_7918_(x + 1, y, z + 2), Blocks.f_50586_);
    }

    /**
     * A base plate at y 0, with Blocks.f_50058_ walls from y 1 to height on all four sides and the
     * inside left as it was.
     */
    private static void glassCase(ServerLevel level, BlockPos origin, int minX,
                                  int maxX, int minZ, int maxZ, int height, Block base) {
        fill(level, origin, minX, 0, minZ, maxX, 0, maxZ, base);
        for (int x = minX; x <= maxX; x++) {
            for (int y = 1; y <= height; y++) {
                set(level, origin.m_7918_(x, y, minZ), Blocks.f_50058_);
                set(level, origin.m_7918_(x, y, maxZ), Blocks.f_50058_);
            }
        }
        for (int z = minZ; z <= maxZ; z++) {
            for (int y = 1; y <= height; y++) {
                set(level, origin.m_7918_(minX, y, z), Blocks.f_50058_);
                set(level, origin.m_7918_(maxX, y, z), Blocks.f_50058_);
            }
        }
    }

    /**
     * A spine from y to y + 5 and ribs at y + 2 to y + 4 narrowing from 7 to 5 to 3 wide. A 5-wide
     * row at y and Blocks.f_50310_ at y + 6 finish it.
     */
    private static void skeletonRelief(ServerLevel level, BlockPos origin, int x, int y, int z) {
        column(level, origin, x, y, z, y + 5, Blocks.f_50453_);
        for (int rib = 0; rib < 3; rib++) {
            int ribY = y + 2 + rib;
            fill(level, origin, x - 3 + rib, ribY, z, x + 3 - rib, ribY, z, Blocks.f_50453_);
        }
        fill(level, origin, x - 2, y, z, x + 2, y, z, Blocks.f_50453_);
        set(level, origin.m_7918_(x, y + 6, z), Blocks.f_50310_);
    }

    /**
     * A 3 by 3 block from y to y + 2, then a 5-wide base row at y that overwrites its bottom row,
     * and Blocks.f_50283_ on top.
     */
    private static void bust(ServerLevel level, BlockPos origin, int x, int y, int z, Block material) {
        fill(level, origin, x - 1, y, z, x + 1, y + 2, z, material);
        fill(level, origin, x - 2, y, z, x + 2, y, z, Blocks.f_50472_);
        set(level, origin.m_7918_(x, y + 3, z), Blocks.f_50283_);
    }

    /**
     * Each x gets a centre cell with edge cells at z ± 1, all at y -1.
     */
    private static void windingRoad(ServerLevel level, BlockPos origin, int minX,
                                    int maxX, Block center, Block edge) {
        for (int x = minX; x <= maxX; x++) {
            // floorMod(x + 18, 7) / 3 cycles 0, 0, 0, 1, 1, 1, 2 every seven blocks, so the centre
            // row steps between z 8, 9 and 10. Example: x -18, -15, -12 and -11 give z 8, 9, 10
            // and 8.
            int z = 8 + Math.floorMod(x + 18, 7) / 3;
            set(level, origin.m_7918_(x, -1, z), center);
            set(level, origin.m_7918_(x, -1, z - 1), edge);
            set(level, origin.m_7918_(x, -1, z + 1), edge);
        }
    }

    /**
     * A 7 by 5 slab at z, with five socket cells one block nearer at z - 1.
     */
    private static void skullRelief(ServerLevel level, BlockPos origin, int x, int y,
                                    int z, Block bone, Block socket) {
        fill(level, origin, x - 3, y, z, x + 3, y + 4, z, bone);
        set(level, origin.m_7918_(x - 1, y + 3, z - 1), socket);
        set(level, origin.m_7918_(x + 1, y + 3, z - 1), socket);
        set(level, origin.m_7918_(x, y + 1, z - 1), socket);
        set(level, origin.m_7918_(x - 1, y, z - 1), socket);
        set(level, origin.m_7918_(x + 1, y, z - 1), socket);
    }

    /**
     * A disc in the x-y plane at a fixed z where dx² + dy² ≤ 10, with inner where it is ≤ 4.
     * Example: (3, 1) gives 10 and is outer, (3, 2) gives 13 and is left out, (2, 1) gives 5 and
     * is outer.
     */
    private static void sunDisc(ServerLevel level, BlockPos origin, int x, int y,
                                int z, Block outer, Block inner) {
        for (int dx = -3; dx <= 3; dx++) {
            for (int dy = -3; dy <= 3; dy++) {
                int radius = dx * dx + dy * dy;
                if (radius <= 10) {
                    set(level, origin.m_7918_(x + dx, y + dy, z), radius <= 4 ? inner : outer);
                }
            }
        }
    }

    /**
     * The ring holds cells with 14 ≤ dx² + dz² ≤ 27: frame at y and glass at y + 3. Example: (4,
     * 0) gives 16 and is in, (3, 2) gives 13 and is out, (5, 2) gives 29 and is out. A 7-cell
     * glass band at y + 5 follows, and the centre column overwrites the band's middle cell.
     */
    private static void observatoryDome(ServerLevel level, BlockPos origin, int x,
                                        int y, int z, Block frame, Block glass) {
        for (int dx = -5; dx <= 5; dx++) {
            for (int dz = -4; dz <= 4; dz++) {
                int radius = dx * dx + dz * dz;
                if (radius >= 14 && radius <= 27) {
                    set(level, origin.m_7918_(x + dx, y, z + dz), frame);
                    set(level, origin.m_7918_(x + dx, y + 3, z + dz), glass);
                }
            }
        }
        for (int dx = -3; dx <= 3; dx++) {
            set(level, origin.m_7918_(x + dx, y + 5, z), glass);
        }
        column(level, origin, x, y, z, y + 5, Blocks.f_152490_);
    }

    /**
     * An 11 by 5 slab at z. Three 3 by 3 heads at x - 3, x and x + 3 sit one block nearer, each
     * with a centre cell two blocks nearer, over a band at z - 1 on y + 1 to y + 2.
     */
    private static void witherRelief(ServerLevel level, BlockPos origin, int x, int y, int z) {
        fill(level, origin, x - 5, y, z, x + 5, y + 4, z, Blocks.f_50063_);
        for (int headX : new int[]{x - 3, x, x + 3}) {
            fill(level, origin, headX - 1, y + 3, z - 1, headX + 1, y + 5, z - 1, Blocks.f_50505_);
            set(level, origin.m_7918_(headX, y + 4, z - 2), Blocks.f_50135_);
        }
        fill(level, origin, x - 3, y + 1, z - 1, x + 3, y + 2, z - 1, Blocks.f_50135_);
    }

    /**
     * A 5 by 5 trim base at y, a 3 by 3 center at y + 1, and Blocks.f_50386_ on top.
     */
    private static void altar(ServerLevel level, BlockPos origin, int x, int y,
                              int z, Block center, Block trim) {
        fill(level, origin, x - 2, y, z - 2, x + 2, y, z + 2, trim);
        fill(level, origin, x - 1, y + 1, z - 1, x + 1, y + 1, z + 1, center);
        set(level, origin.m_7918_(x, y + 2, z), Blocks.f_50386_);
    }

    /**
     * Theme and structure placement passes through here, so each block is written in its
     * stableState with FLAGS.
     */
    private static void set(ServerLevel level, BlockPos position, Block block) {
        level.m_7731_(position, stableState(block), FLAGS);
    }

    private PortraitSceneBuilder() {
    }
}
