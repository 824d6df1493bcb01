/*
 * Declares the mod's common gameplay settings as one ForgeConfigSpec, built once in a static
 * initializer. Each option becomes a typed static handle, either an enum or a bounded int, and
 * other code reads its current value through that handle. SPEC is the finished spec object. All
 * options sit in a single "gameplay" section, opened by push and closed by pop.
 */
package io.github.rennelix.marypoppins.config;

import net.minecraftforge.common.ForgeConfigSpec;

public final class MaryPoppinsConfig {
    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.EnumValue<AcquisitionMode> ACQUISITION_MODE;
    public static final ForgeConfigSpec.IntValue MAX_MARY_PLAYERS;
    public static final ForgeConfigSpec.IntValue PORTAL_OPEN_SECONDS;
    public static final ForgeConfigSpec.IntValue JOURNEY_DURATION_SECONDS;
    public static final ForgeConfigSpec.IntValue STAGE_JOURNEY_DURATION_SECONDS;
    public static final ForgeConfigSpec.IntValue PAINTING_INVITATION_RADIUS;
    public static final ForgeConfigSpec.IntValue MAX_EXCURSION_PARTY_SIZE;
    public static final ForgeConfigSpec.EnumValue<ReframeMode> REFRAME_MODE;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        // push opens the "gameplay" section, so every key defined before the matching pop is
        // nested under it.
        builder.comment("Mary Poppins: Beyond the Frame common gameplay settings").push("gameplay");

        ACQUISITION_MODE = builder
                .comment("How new players can become Mary: LETTER, AUTOMATIC, or COMMAND_ONLY.")
                .defineEnum("acquisitionMode", AcquisitionMode.LETTER);
        // defineInRange takes default, minimum and maximum in that order, so this option defaults
        // to 0 (unlimited) and accepts 0 to 1000.
        MAX_MARY_PLAYERS = builder
                .comment("Maximum Mary players. Zero is unlimited; operator grants override this limit.")
                .defineInRange("maxMaryPlayers", 0, 0, 1000);
        PORTAL_OPEN_SECONDS = builder
                .comment("How long an opened painting accepts invited entrants.")
                .defineInRange("portalOpenSeconds", 10, 3, 300);
        JOURNEY_DURATION_SECONDS = builder
                .comment("Maximum duration of a Wasteland or portrait excursion.")
                .defineInRange("journeyDurationSeconds", 300, 30, 3600);
        // Stage trips get a higher floor and default than other excursions: 120 to 3600 seconds
        // with a default of 600, against 30 to 3600 with 300.
        STAGE_JOURNEY_DURATION_SECONDS = builder
                .comment("Maximum duration of a Stage excursion.")
                .defineInRange("stageJourneyDurationSeconds", 600, 120, 3600);
        PAINTING_INVITATION_RADIUS = builder
                .comment("Radius used to capture the invited group when Mary opens a painting.")
                .defineInRange("paintingInvitationRadius", 8, 1, 64);
        // Because Mary counts toward the limit, a value of 1 leaves room for no invited guests.
        MAX_EXCURSION_PARTY_SIZE = builder
                .comment("Maximum invited party size, including Mary.")
                .defineInRange("maxExcursionPartySize", 6, 1, 32);
        REFRAME_MODE = builder
                .comment("Which vanilla painting variants Mary may select with Reframe: DISABLED, IMPLEMENTED, DISCOVERED, or ALL.")
                .defineEnum("reframeMode", ReframeMode.IMPLEMENTED);

        builder.pop();
        // build runs only after pop and after all eight options are defined. Each final handle
        // must be assigned exactly once in this block.
        SPEC = builder.build();
    }

    private MaryPoppinsConfig() {
    }

    public enum AcquisitionMode {
        LETTER,
        AUTOMATIC,
        COMMAND_ONLY
    }

    public enum ReframeMode {
        DISABLED,
        IMPLEMENTED,
        DISCOVERED,
        ALL
    }
}
