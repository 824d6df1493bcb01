/*
 * Describes and validates one portrait journey: a path matching its theme, three non-air building
 * blocks and exactly three acts, each holding one or more beats at offsets from the scene origin.
 * Validation sits in the compact constructors of the outer record, Act and Beat, so any instance
 * that exists has passed every check. The static act, beat, itemBeat, hold and place factories
 * fill in default fields before those checks run, and the act factory also widens each authored
 * time limit by a fixed grace per beat. Resource locations and translation keys are all derived
 * from the path.
 */
package io.github.rennelix.marypoppins.common.painting.journey.portrait;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;

/// A validated recipe for one timed portrait journey.
public record PortraitJourneySpec(String path, PortraitJourneySpec.Theme theme,
        Block floor, Block accent, Block trim, List<PortraitJourneySpec.Act> acts) {
    /**
     * Extra ticks added to an act's limit for every beat it contains; only the act factory applies
     * them.
     */
    static final int OBJECTIVE_GRACE_TICKS = 200;
    /**
     * Matches one or more runs of lowercase letters or digits joined by single underscores:
     * skull_and_roses passes, while Sea, _a, a__b and a_ fail.
     */
    private static final Pattern STABLE_ID =
        Pattern.compile("[a-z0-9]+(?:_[a-z0-9]+)*");
    /**
     * Beat offsets must keep x and z within -22 to 22 and y within 0 to 12, all inclusive.
     */
    private static final int HORIZONTAL_LIMIT = 22;
    private static final int MIN_Y = 0;
    private static final int MAX_Y = 12;

    public PortraitJourneySpec {
        path = requireStableId(path, "journey path");
        Objects.requireNonNull(theme, "theme");
        // The path must equal the theme's lowercase name, so Theme.SKULL_AND_ROSES accepts only
        // skull_and_roses.
        if (!path.equals(theme.path())) {
            throw new IllegalArgumentException(
                "Journey path must match its portrait theme: " + path);
        }
        requireUsableBlock(floor, "floor");
        requireUsableBlock(accent, "accent");
        requireUsableBlock(trim, "trim");
        // Stores an unmodifiable copy, so later changes to the caller's list do not reach the
        // record.
        acts = List.copyOf(Objects.requireNonNull(acts, "acts"));
        if (acts.size() != 3) {
            throw new IllegalArgumentException("A portrait journey must contain exactly three acts");
        }
        Set<String> actIds = new HashSet<>();
        // Beat IDs are checked across all three acts here, stricter than the per-act check in Act,
        // so two acts may not share a beat ID.
        Set<String> beatIds = new HashSet<>();
        for (Act act : acts) {
            Objects.requireNonNull(act, "acts may not contain null");
            if (!actIds.add(act.id())) {
                throw new IllegalArgumentException("Duplicate portrait act ID: " + act.id());
            }
            for (Beat beat : act.beats()) {
                if (!beatIds.add(beat.id())) {
                    throw new IllegalArgumentException(
                        "Duplicate portrait beat ID: " + beat.id());
                }
            }
        }
    }

    public ResourceLocation paintingVariant() {
        // The same path names a vanilla painting variant in the minecraft namespace and this
        // journey in the marypoppins namespace.
        return ResourceLocation.fromNamespaceAndPath("minecraft", path);
    }

    public ResourceLocation journeyId() {
        return ResourceLocation.fromNamespaceAndPath("marypoppins", path);
    }

    public String titleKey() {
        return "journey.marypoppins." + path + ".title";
    }

    public String actKey(int index) {
        // index counts from 0, so only 0 to 2 are valid; any other value throws from List.get.
        Act act = acts.get(index);
        return "journey.marypoppins." + path + ".act." + act.id();
    }

    /// A summary of each act's time limit and beat triggers.
    public String mechanicalSignature() {
        // Acts are joined by a bar and triggers within an act by >, so acts of 1000 and 800 ticks
        // give 1000:[INTERACT>PLACE]|800:[REACH]; limits built by act() already include the grace.
        return acts.stream().map(act -> act.timeLimitTicks() + ":[" 
            + act.beats().stream().map(beat -> beat.trigger().name())
                .collect(Collectors.joining(">")) + "]")
            .collect(Collectors.joining("|"));
    }

    public static Act act(String id, int authoredTimeLimitTicks, Beat... beats) {
        // Checked before the length is read; List.of below also rejects any null beat with a
        // NullPointerException.
        Objects.requireNonNull(beats, "beats");
        if (authoredTimeLimitTicks <= 0) {
            throw new IllegalArgumentException(
                "Authored act time limit must be positive: " + id);
        }
        // Grace scales with beat count, and an overflow throws ArithmeticException; an authored
        // 600 ticks with three beats becomes 600 + 3 * 200 = 1200.
        int objectiveGrace = Math.multiplyExact(beats.length, OBJECTIVE_GRACE_TICKS);
        return new Act(id, Math.addExact(authoredTimeLimitTicks, objectiveGrace), List.of(beats));
    }

    public static Beat beat(String id, Trigger trigger,
            int x, int y, int z, Block marker) {
        // Beats built here carry no item, no hold and no consumption, so they pass validation only
        // for triggers that need no item.
        return new Beat(id, trigger, new BlockPos(x, y, z), marker, null, 0, false);
    }

    public static Beat beat(String id, Trigger trigger, BlockPos offset, Block marker) {
        return new Beat(id, trigger, offset, marker, null, 0, false);
    }

    public static Beat beat(String id, Trigger trigger, BlockPos offset, Block marker,
            Item requiredItem, int holdTicks, boolean consumes) {
        return new Beat(id, trigger, offset, marker, requiredItem, holdTicks, consumes);
    }

    public static Beat itemBeat(String id, Trigger trigger, int x, int y, int z,
            Block marker, Item requiredItem, boolean consumes) {
        // Item beats never hold; the Beat constructor decides whether the trigger may take the
        // item and consume it.
        return new Beat(id, trigger, new BlockPos(x, y, z), marker, requiredItem, 0, consumes);
    }

    public static Beat hold(String id, int x, int y, int z, Block marker,
            Item requiredItem, int holdTicks) {
        // Never consumes, because the Beat constructor forbids consuming HOLD beats.
        return new Beat(id, Trigger.HOLD, new BlockPos(x, y, z), marker,
            requiredItem, holdTicks, false);
    }

    /// A consuming PLACE beat whose required item is the placed block's own item.
    public static Beat place(String id, int x, int y, int z, Block placedBlock) {
        Objects.requireNonNull(placedBlock, "placedBlock");
        // The placed block is also the marker, which the PLACE check requires to equal the item's
        // block.
        return new Beat(id, Trigger.PLACE, new BlockPos(x, y, z), placedBlock,
            placedBlock.m_5456_(), 0, true);
    }

    public enum Theme {
        ALBAN, AZTEC, AZTEC2, BOMB, BURNING_SKULL, BUST, COURBET, CREEBET,
        DONKEY_KONG, FIGHTERS, GRAHAM, KEBAB, MATCH, PIGSCENE, PLANT,
        POINTER, POOL, SEA, SKELETON, SKULL_AND_ROSES, SUNSET, VOID,
        WANDERER, WITHER;

        public String path() {
            // Locale.ROOT keeps the lowercase conversion independent of the system locale, so
            // paths are the same on every machine.
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /// The player interaction accepted by an authored beat.
    public enum Trigger {
        INTERACT, USE_ITEM, REACH, SNEAK, SWIM, HOLD, PLACE, PIG_REACH,
        ATTACK_DUMMY, PROJECTILE_TARGET, LOOK, RIDE_REACH
    }

    public record Act(String id, int timeLimitTicks, List<Beat> beats) {
        /**
         * Act IDs are validated here even when an Act is built directly; a non-positive limit, an
         * empty beat list or a repeated beat ID within the act throws.
         */
        public Act {
            id = requireStableId(id, "act ID");
            if (timeLimitTicks <= 0) {
                throw new IllegalArgumentException(
                    "Act time limit must be positive: " + id);
            }
            beats = List.copyOf(Objects.requireNonNull(beats, "beats"));
            if (beats.isEmpty()) {
                throw new IllegalArgumentException(
                    "A portrait act needs at least one beat: " + id);
            }
            Set<String> ids = new HashSet<>();
            for (Beat beat : beats) {
                Objects.requireNonNull(beat, "beats may not contain null");
                if (!ids.add(beat.id())) {
                    throw new IllegalArgumentException(
                        "Duplicate beat ID in act " + id + ": " + beat.id());
                }
            }
        }
    }

    public record Beat(String id, Trigger trigger, BlockPos offset, Block marker,
            Item requiredItem, int holdTicks, boolean consumes) {
        public Beat {
            id = requireStableId(id, "beat ID");
            Objects.requireNonNull(trigger, "trigger");
            offset = Objects.requireNonNull(offset, "offset").m_7949_();
            requireUsableBlock(marker, "marker");
            // For example, (-22, 12, 22) is accepted, while (23, 0, 0) or (0, -1, 0) is rejected.
            if (offset.m_123341_() < -HORIZONTAL_LIMIT
                    || offset.m_123341_() > HORIZONTAL_LIMIT
                    || offset.m_123343_() < -HORIZONTAL_LIMIT
                    || offset.m_123343_() > HORIZONTAL_LIMIT
                    || offset.m_123342_() < MIN_Y
                    || offset.m_123342_() > MAX_Y) {
                throw new IllegalArgumentException(
                    "Beat offset is outside the safe portrait scene: " + offset);
            }
            // These seven triggers must name an item, and every other trigger must name none.
            boolean itemRequired = trigger == Trigger.USE_ITEM
                || trigger == Trigger.HOLD
                || trigger == Trigger.PLACE
                || trigger == Trigger.PROJECTILE_TARGET
                || trigger == Trigger.LOOK
                || trigger == Trigger.ATTACK_DUMMY
                || trigger == Trigger.RIDE_REACH;
            // Air is rejected for every trigger, before the required-item checks run.
            if (requiredItem == Items.f_41852_) {
                throw new IllegalArgumentException("Beat item may not be air: " + id);
            }
            if (itemRequired && (requiredItem == null || requiredItem == Items.f_41852_)) {
                throw new IllegalArgumentException(
                    trigger + " beat requires a usable vanilla item: " + id);
            }
            if (!itemRequired && requiredItem != null) {
                throw new IllegalArgumentException(
                    trigger + " beat may not declare an item: " + id);
            }
            if (consumes && (requiredItem == null || requiredItem == Items.f_41852_)) {
                throw new IllegalArgumentException("A consuming beat requires an item: " + id);
            }
            // Only USE_ITEM, PLACE and PROJECTILE_TARGET beats may consume their item.
            if (consumes && trigger != Trigger.USE_ITEM && trigger != Trigger.PLACE
                    && trigger != Trigger.PROJECTILE_TARGET) {
                throw new IllegalArgumentException(
                    trigger + " beats may not consume items: " + id);
            }
            // holdTicks must be positive for HOLD and exactly 0 for every other trigger.
            if (trigger == Trigger.HOLD) {
                if (holdTicks <= 0) {
                    throw new IllegalArgumentException(
                        "HOLD beat needs a positive hold duration: " + id);
                }
                if (consumes) {
                    throw new IllegalArgumentException(
                        "HOLD beats may not consume the held item: " + id);
                }
            } else if (holdTicks != 0) {
                throw new IllegalArgumentException(
                    "Only HOLD beats may declare hold ticks: " + id);
            }
            if (trigger == Trigger.PLACE) {
                // The item must be a block item whose block is the marker itself, and the beat
                // must consume it; place() builds exactly this combination.
                if (!(requiredItem instanceof BlockItem blockItem)
                        || blockItem.m_40614_() != marker) {
                    throw new IllegalArgumentException(
                        "PLACE item must place its marker block: " + id);
                }
                if (!consumes) {
                    throw new IllegalArgumentException(
                        "PLACE beats must consume their block item: " + id);
                }
            }
        }
    }

    private static String requireStableId(String id, String label) {
        Objects.requireNonNull(id, label);
        if (!STABLE_ID.matcher(id).matches()) {
            throw new IllegalArgumentException(
                label + " must be a lowercase stable ID: " + id);
        }
        return id;
    }

    private static Block requireUsableBlock(Block block, String label) {
        Objects.requireNonNull(block, label);
        // Tests the block's default state, so a block counts as air when that state does.
        if (block.m_49966_().m_60795_()) {
            throw new IllegalArgumentException(label + " may not be air");
        }
        return block;
    }
}
