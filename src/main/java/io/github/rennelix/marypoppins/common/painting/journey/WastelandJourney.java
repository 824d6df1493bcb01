/*
 * Defines the journey for the minecraft:wasteland painting. buildScene clears the scene box, lays
 * a 43 by 43 floor of bedrock with a surface layer, raises walls around the edge and scatters
 * decorations. It then adds an entrance, three planter targets and a chest stocked with
 * session-tagged items that match the targets. The duration comes from config. Every
 * createController call returns a new WastelandJourneyController.
 */
package io.github.rennelix.marypoppins.common.painting.journey;

import io.github.rennelix.marypoppins.common.painting.session.PaintingSession;
import io.github.rennelix.marypoppins.config.MaryPoppinsConfig;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

import org.joml.Vector3f;

/** Journey for the `minecraft:wasteland` painting. */
public final class WastelandJourney implements PaintingJourneyDefinition
{
    public static final ResourceLocation VARIANT = ResourceLocation.fromNamespaceAndPath("minecraft", "wasteland");
    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath(
        "marypoppins", "wasteland"
    );
    /**
     * The terrain spans -21 to 21 on x and z, inside the ±24 scene box that clearScene covers. The
     * walls stand where either coordinate is ±21.
     */
    private static final int TERRAIN_RADIUS = 21;
    /**
     * Decorations are skipped within 3 blocks of a target centre on both x and z, a 7 by 7 square
     * around each 5 by 5 platform.
     */
    private static final int TARGET_EXCLUSION_RADIUS = 3;
    /**
     * The y range -3 to 9 takes in the bedrock at -2, the walls up to y 7 and the entrance up to y
     * 5.
     */
    private static final PaintingJourneySceneBounds BOUNDS = new PaintingJourneySceneBounds(
        -24, -3, -24, 24, 9, 24
    );
    /**
     * One block narrower than the scene box on each side horizontally, with y from -1 to 8.
     */
    private static final PaintingJourneySceneBounds PARTICIPANT_BOUNDS = new PaintingJourneySceneBounds(
        -23, -1, -23, 23, 8, 23
    );
    /**
     * The three targets sit at x -10, x 10 and z 11 from the origin. Their bits 1, 2 and 4 are
     * distinct powers of two, and their items match the chest's items in the same order.
     */
    private static final List<Target> TARGETS = List.of(
        new Target(-10, 1, 2, Items.f_41939_, Blocks.f_50111_, Blocks.f_50291_,
            new DustParticleOptions(new Vector3f(1.0F, 0.82F, 0.12F), 1.1F),
            "message.marypoppins.journey.wasteland.planter.yellow", ChatFormatting.YELLOW, 1),
        new Target(10, 1, 2, Items.f_41940_, Blocks.f_50112_, Blocks.f_50301_,
            new DustParticleOptions(new Vector3f(0.9F, 0.12F, 0.1F), 1.1F),
            "message.marypoppins.journey.wasteland.planter.red", ChatFormatting.RED, 2),
        new Target(0, 1, 11, Items.f_42799_, Blocks.f_50746_, Blocks.f_50300_,
            new DustParticleOptions(new Vector3f(0.18F, 0.78F, 0.2F), 1.1F),
            "message.marypoppins.journey.wasteland.planter.green", ChatFormatting.GREEN, 4)
    );

    @Override public ResourceLocation paintingVariant() { return VARIANT; }
    @Override public ResourceLocation journeyId() { return ID; }
    @Override public PaintingJourneySceneBounds sceneBounds() { return BOUNDS; }
    @Override public PaintingJourneySceneBounds participantBounds() { return PARTICIPANT_BOUNDS; }

    @Override
    public long durationTicks() { return MaryPoppinsConfig.JOURNEY_DURATION_SECONDS.get() * 20L; }

    @Override
    public BlockPos entryPoint(PaintingSession session)
    {
        // Sixteen blocks toward -z, between the entrance wall at z -20 and the chest at z -10, on
        // the row that buildEntrance lays at z -16.
        return session.origin().m_7918_(0, 0, -16);
    }

    @Override
    public PaintingJourneyController createController(PaintingSession session)
    {
        return new WastelandJourneyController(session);
    }

    @Override
    public void buildScene(ServerLevel level, PaintingSession session)
    {
        // Clearing first means a rebuild over an old scene starts from air.
        clearScene(level, session);
        BlockPos origin = session.origin();
        for (int x = -TERRAIN_RADIUS; x <= TERRAIN_RADIUS; x++)
        {
            for (int z = -TERRAIN_RADIUS; z <= TERRAIN_RADIUS; z++)
            {
                BlockPos bedrock = origin.m_7918_(x, -2, z);
                level.m_7731_(bedrock, Blocks.f_50752_.m_49966_(), 2);
                Block surface = palette(x, z);
                level.m_7731_(bedrock.m_7494_(), surface.m_49966_(), 2);
                // Edge cells get a wall column from y 0 to y 7 and never a decoration.
                if (Math.abs(x) == TERRAIN_RADIUS || Math.abs(z) == TERRAIN_RADIUS)
                {
                    for (int y = 0; y <= 7; y++)
                    {
                        level.m_7731_(origin.m_7918_(x, y, z), Blocks.f_50375_.m_49966_(), 2);
                    }
                }
                else if (!isNearTarget(x, z) && Math.abs(x * 31 + z * 17) % 43 == 0 && surface == Blocks.f_49992_)
                {
                    level.m_7731_(origin.m_7918_(x, 0, z), Blocks.f_50036_.m_49966_(), 2);
                }
            }
        }
        buildEntrance(level, session);
        TARGETS.forEach(target -> buildTarget(level, origin, target));
        placeQuestChest(level, session);
    }

    /**
     * Builds a 5 by 5 platform one block below the plant position, with a special centre, a
     * marker-block outer ring and a filled inner ring. The two layers above the platform are
     * cleared to air, which also removes decorations there.
     */
    private void buildTarget(ServerLevel level, BlockPos origin, Target target)
    {
        BlockPos plantPosition = target.position(origin);
        for (int dx = -2; dx <= 2; dx++)
        {
            for (int dz = -2; dz <= 2; dz++)
            {
                Block platformBlock = dx == 0 && dz == 0
                    ? Blocks.f_50493_
                    : Math.abs(dx) == 2 || Math.abs(dz) == 2
                        ? target.markerBlock()
                        : Blocks.f_50063_;
                level.m_7731_(plantPosition.m_7918_(dx, -1, dz), platformBlock.m_49966_(), 2);
                level.m_7731_(plantPosition.m_7918_(dx, 0, dz), Blocks.f_50016_.m_49966_(), 2);
                level.m_7731_(plantPosition.m_7918_(dx, 1, dz), Blocks.f_50016_.m_49966_(), 2);
            }
        }
        // Both particle bursts are sent once, while the scene is built. They do not repeat.
        level.m_8767_(target.markerParticle(), plantPosition.m_123341_() + 0.5,
            plantPosition.m_123342_() + 0.35, plantPosition.m_123343_() + 0.5, 14, 0.4, 0.25, 0.4, 0.0);
        level.m_8767_(ParticleTypes.f_123810_, plantPosition.m_123341_() + 0.5,
            plantPosition.m_123342_() + 0.35, plantPosition.m_123343_() + 0.5, 6, 0.3, 0.25, 0.3, 0.005);
    }

    private void buildEntrance(ServerLevel level, PaintingSession session)
    {
        BlockPos origin = session.origin();
        // A wall 7 blocks wide and 6 high at z -20.
        for (int x = -3; x <= 3; x++)
        {
            for (int y = 0; y <= 5; y++)
            {
                level.m_7731_(origin.m_7918_(x, y, -20), Blocks.f_50062_.m_49966_(), 2);
            }
        }
        for (int x = -3; x <= 3; x++)
        {
            // Replaces the surface under the entry point with a 7-block row.
            level.m_7731_(origin.m_7918_(x, -1, -16), Blocks.f_50471_.m_49966_(), 2);
        }
    }

    private void placeQuestChest(ServerLevel level, PaintingSession session)
    {
        BlockPos chestPos = session.origin().m_7918_(0, 0, -10);
        level.m_7731_(chestPos, Blocks.f_50087_.m_49966_(), 3);
        // The items go in only when the block entity is a chest. Slots 0 to 2 each get one item
        // tagged with the session id, in TARGETS order.
        if (level.m_7702_(chestPos) instanceof ChestBlockEntity chest)
        {
            chest.m_6836_(0, QuestItemUtil.tag(new ItemStack(Items.f_41939_), session.id()));
            chest.m_6836_(1, QuestItemUtil.tag(new ItemStack(Items.f_41940_), session.id()));
            chest.m_6836_(2, QuestItemUtil.tag(new ItemStack(Items.f_42799_), session.id()));
            chest.m_6596_();
        }
    }

    @Override
    public void clearScene(ServerLevel level, PaintingSession session)
    {
        // Covers 49 by 13 by 49 positions, 31,213 blocks, and sets each one to air.
        BlockPos min = BOUNDS.min(session.origin());
        BlockPos max = BOUNDS.max(session.origin());
        for (BlockPos position : BlockPos.m_121940_(min, max))
        {
            level.m_7731_(position, Blocks.f_50016_.m_49966_(), 50);
        }
    }

    /**
     * Package-private, so code in this package can read the targets.
     */
    static List<Target> targets() { return TARGETS; }

    /**
     * Uses the same value, |31x + 17z|, as the decoration test in buildScene, so where decorations
     * appear depends on the surface chosen here.
     */
    private static Block palette(int x, int z)
    {
        // Checked in order, so a value divisible by both 13 and 11 takes the 13 block; for example
        // x=1, z=7 gives 150, which none of 13, 11 and 7 divides, so it keeps the default.
        int value = Math.abs(x * 31 + z * 17);
        if (value % 13 == 0) return Blocks.f_50546_;
        if (value % 11 == 0) return Blocks.f_49994_;
        if (value % 7 == 0) return Blocks.f_50352_;
        return Blocks.f_49992_;
    }

    /**
     * Compares x and z only, as a square around each target, and ignores y.
     */
    private static boolean isNearTarget(int x, int z)
    {
        return TARGETS.stream().anyMatch(target ->
            Math.abs(x - target.x()) <= TARGET_EXCLUSION_RADIUS
                && Math.abs(z - target.z()) <= TARGET_EXCLUSION_RADIUS
        );
    }

    /**
     * x, y and z are offsets from the session origin. item is the matching chest item. block and
     * markerBlock are the two blocks tied to the target, and the particle and ring use
     * markerBlock. markerNameKey and markerColor are the message key and its chat colour.
     */
    record Target(
        int x, int y, int z, Item item, Block block, Block markerBlock,
        DustParticleOptions markerParticle, String markerNameKey, ChatFormatting markerColor, int bit
    )
    {
        BlockPos position(BlockPos origin) { return origin.m_7918_(x, y, z); }
    }
}
