/*
 * Registers the /marypoppins command tree when Forge fires RegisterCommandsEvent and implements
 * each command's handler. register builds four branches: role, recover, painting and outing. Each
 * executes lambda passes the source and the parsed players to a private static handler. Handlers
 * delegate state changes to MaryRoleService, PaintingSessionService and OutingPartySavedData, then
 * report back with translated messages; many failure keys are built from the lower-cased result
 * enum name. The returned int is the command result: a count of affected players or 1/0, where 0
 * means nothing was done.
 */
package io.github.rennelix.marypoppins.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import io.github.rennelix.marypoppins.common.painting.PaintingJourneyRegistry;
import io.github.rennelix.marypoppins.common.painting.session.PaintingSessionService;
import io.github.rennelix.marypoppins.common.party.OutingPartySavedData;
import io.github.rennelix.marypoppins.common.service.MaryRoleService;
import io.github.rennelix.marypoppins.config.MaryPoppinsConfig;

import java.util.Collection;
import java.util.Locale;
import java.util.stream.Collectors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "marypoppins", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MaryPoppinsCommands {
	@SubscribeEvent
	public static void register(final RegisterCommandsEvent event) {
		CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
		LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("marypoppins");

		// Plain "role status" has no permission check and reports on the caller. The level 2
		// requirement sits only on the player argument node, so only checking another player needs
		// it. grant and revoke require level 2 on their literals.
		root.then(
			Commands.m_82127_("role")
				.then(Commands.m_82127_("status")
					.executes(context -> status(context.getSource(), context.getSource().m_81375_(), true))
					.then(Commands.m_82129_("player", EntityArgument.m_91466_())
						.requires(source -> source.m_6761_(2))
						.executes(context -> status(context.getSource(), EntityArgument.m_91474_(context, "player"), false))))
				.then(Commands.m_82127_("grant")
					.requires(source -> source.m_6761_(2))
					.then(Commands.m_82129_("targets", EntityArgument.m_91470_())
						.executes(context -> grant(context.getSource(), EntityArgument.m_91477_(context, "targets")))))
				.then(Commands.m_82127_("revoke")
					.requires(source -> source.m_6761_(2))
					.then(Commands.m_82129_("targets", EntityArgument.m_91470_())
						.executes(context -> revoke(context.getSource(), EntityArgument.m_91477_(context, "targets")))))
		);

		root.then(Commands.m_82127_("recover")
			.requires(source -> source.m_6761_(2))
			.then(Commands.m_82129_("targets", EntityArgument.m_91470_())
				.executes(context -> recover(context.getSource(), EntityArgument.m_91477_(context, "targets")))));

		// The painting literal itself is open, but return and debug each carry their own level 2
		// requirement.
		root.then(Commands.m_82127_("painting")
			.then(Commands.m_82127_("return")
				.requires(source -> source.m_6761_(2))
				.then(Commands.m_82129_("targets", EntityArgument.m_91470_())
					.executes(context -> returnPlayers(context.getSource(), EntityArgument.m_91477_(context, "targets")))))
			.then(Commands.m_82127_("debug")
				.requires(source -> source.m_6761_(2))
				.then(Commands.m_82129_("variant", ResourceLocationArgument.m_106984_())
					.suggests((context, builder) -> SharedSuggestionProvider.m_82926_(PaintingJourneyRegistry.registeredPaintingVariants(), builder))
					.executes(MaryPoppinsCommands::debugJourney)))
		);

		// None of the outing subcommands has a permission requirement; invite and accept check the
		// Mary role inside their handlers instead.
		root.then(Commands.m_82127_("outing")
			.then(Commands.m_82127_("invite")
				.then(Commands.m_82129_("player", EntityArgument.m_91466_())
					.executes(context -> invite(
						context.getSource(),
						EntityArgument.m_91474_(context, "player")))))
			.then(Commands.m_82127_("accept")
				.then(Commands.m_82129_("mary", EntityArgument.m_91466_())
					.executes(context -> accept(
						context.getSource(),
						EntityArgument.m_91474_(context, "mary")))))
			.then(Commands.m_82127_("decline")
				.then(Commands.m_82129_("mary", EntityArgument.m_91466_())
					.executes(context -> decline(
						context.getSource(),
						EntityArgument.m_91474_(context, "mary")))))
			.then(Commands.m_82127_("leave")
				.executes(context -> leave(context.getSource())))
			.then(Commands.m_82127_("disband")
				.executes(context -> disband(context.getSource())))
			.then(Commands.m_82127_("status")
				.executes(context -> outingStatus(context.getSource())))
		);

		dispatcher.register(root);
	}

	/**
	 * Only a Mary may invite. The party size limit is read from config on every call, and the
	 * current game time is passed as now.
	 */
	private static int invite(final CommandSourceStack source, final ServerPlayer target) throws CommandSyntaxException {
		ServerPlayer inviter = source.m_81375_();
		if (!MaryRoleService.isMary(inviter)) {
			source.m_81352_(Component.m_237115_("command.marypoppins.outing.invite.not_mary"));
			return 0;
		}
		long now = inviter.f_8924_.m_129783_().m_46467_();
		OutingPartySavedData.InviteResult result = OutingPartySavedData.get(inviter.f_8924_)
			.invite(inviter.m_20148_(), target.m_20148_(), MaryPoppinsConfig.MAX_EXCURSION_PARTY_SIZE.get(), now);
		// CREATED and REFRESHED both count as success. Any other result picks its error key from
		// its own name, for example a result X yields command.marypoppins.outing.invite.x.
		if (result != OutingPartySavedData.InviteResult.CREATED && result != OutingPartySavedData.InviteResult.REFRESHED) {
			source.m_81352_(Component.m_237115_("command.marypoppins.outing.invite." + result.name().toLowerCase(Locale.ROOT)));
			return 0;
		}
		source.m_288197_(() -> Component.m_237110_(
			"command.marypoppins.outing.invite.sent",
			target.m_5446_()), false);
		target.m_5661_(Component.m_237110_(
			"message.marypoppins.outing.invited",
			inviter.m_5446_()), false);
		return 1;
	}

	private static int accept(final CommandSourceStack source, final ServerPlayer leader) throws CommandSyntaxException {
		ServerPlayer player = source.m_81375_();
		// The check applies to the named leader at the moment of accepting, not to the accepting
		// player.
		if (!MaryRoleService.isMary(leader)) {
			source.m_81352_(Component.m_237115_("command.marypoppins.outing.accept.unavailable"));
			return 0;
		}
		OutingPartySavedData.AcceptResult result = OutingPartySavedData.get(player.f_8924_)
			.accept(player.m_20148_(), leader.m_20148_(), player.f_8924_.m_129783_().m_46467_());
		if (result != OutingPartySavedData.AcceptResult.ACCEPTED) {
			source.m_81352_(Component.m_237115_("command.marypoppins.outing.accept." + result.name().toLowerCase(Locale.ROOT)));
			return 0;
		}
		source.m_288197_(() -> Component.m_237110_(
			"command.marypoppins.outing.accept.success",
			leader.m_5446_()), false);
		leader.m_5661_(Component.m_237110_(
			"message.marypoppins.outing.accepted",
			player.m_5446_()), false);
		return 1;
	}

	/**
	 * Unlike accept, there is no role check on the leader, so an invite can be declined whoever
	 * the named player is.
	 */
	private static int decline(final CommandSourceStack source, final ServerPlayer leader) throws CommandSyntaxException {
		ServerPlayer player = source.m_81375_();
		OutingPartySavedData.DeclineResult result = OutingPartySavedData.get(player.f_8924_)
			.decline(player.m_20148_(), leader.m_20148_(), player.f_8924_.m_129783_().m_46467_());
		if (result != OutingPartySavedData.DeclineResult.DECLINED) {
			source.m_81352_(Component.m_237115_("command.marypoppins.outing.decline." + result.name().toLowerCase(Locale.ROOT)));
			return 0;
		}
		source.m_288197_(() -> Component.m_237110_(
			"command.marypoppins.outing.decline.success",
			leader.m_5446_()), false);
		leader.m_5661_(Component.m_237110_(
			"message.marypoppins.outing.declined",
			player.m_5446_()), false);
		return 1;
	}

	private static int leave(final CommandSourceStack source) throws CommandSyntaxException {
		ServerPlayer player = source.m_81375_();
		OutingPartySavedData.LeaveResult result = OutingPartySavedData.get(player.f_8924_)
			.leave(player.m_20148_(), player.f_8924_.m_129783_().m_46467_());
		// LEFT and DISBANDED_AS_LEADER both succeed, and their names pick the success message.
		// Every other result shares the not_in_party error whatever its name.
		if (result != OutingPartySavedData.LeaveResult.LEFT
			&& result != OutingPartySavedData.LeaveResult.DISBANDED_AS_LEADER) {
			source.m_81352_(Component.m_237115_("command.marypoppins.outing.leave.not_in_party"));
			return 0;
		}
		source.m_288197_(() -> Component.m_237115_(
			"command.marypoppins.outing.leave." + result.name().toLowerCase(Locale.ROOT)), false);
		return 1;
	}

	private static int disband(final CommandSourceStack source) throws CommandSyntaxException {
		ServerPlayer leader = source.m_81375_();
		// Unlike the other outing calls, disband passes no game time.
		OutingPartySavedData.DisbandResult result = OutingPartySavedData.get(leader.f_8924_).disband(leader.m_20148_());
		if (result != OutingPartySavedData.DisbandResult.DISBANDED) {
			source.m_81352_(Component.m_237115_("command.marypoppins.outing.disband." + result.name().toLowerCase(Locale.ROOT)));
			return 0;
		}
		source.m_288197_(() -> Component.m_237115_("command.marypoppins.outing.disband.success"), false);
		return 1;
	}

	private static int outingStatus(final CommandSourceStack source) throws CommandSyntaxException {
		ServerPlayer player = source.m_81375_();
		OutingPartySavedData.PartyView party = OutingPartySavedData.get(player.f_8924_)
			.status(player.m_20148_(), player.f_8924_.m_129783_().m_46467_())
			.orElse(null);
		// When the player has no party, the status reply is still sent as feedback rather than an
		// error, but the result is 0.
		if (party == null) {
			source.m_288197_(() -> Component.m_237115_("command.marypoppins.outing.status.none"), false);
			return 0;
		}
		// Offline members are shown by the first 8 characters of their UUID
		String members = party.members()
			.stream()
			.map(id -> {
				ServerPlayer online = player.f_8924_.m_6846_().m_11259_(id);
				return online == null ? id.toString().substring(0, 8) : online.m_6302_();
			})
			.collect(Collectors.joining(", "));
		// The leader is resolved separately from the member list, with the same 8-character
		// fallback when offline.
		ServerPlayer leader = player.f_8924_.m_6846_().m_11259_(party.leader());
		String leaderName = leader == null ? party.leader().toString().substring(0, 8) : leader.m_6302_();
		source.m_288197_(() -> Component.m_237110_(
			"command.marypoppins.outing.status.active",
			leaderName,
			party.members().size(),
			party.maxSize(),
			members), false);
		// The command result is the member count rather than 1.
		return party.members().size();
	}

	private static int status(final CommandSourceStack source, final ServerPlayer target, final boolean self) {
		// Status goes through reconcile rather than a plain read, so asking for a status can also
		// repair the stored role; the changed flag is ignored here.
		MaryRoleService.RepairResult result = MaryRoleService.reconcile(target);
		if (!result.capabilityAvailable()) {
			source.m_81352_(Component.m_237110_("command.marypoppins.state_unavailable", target.m_5446_()));
			return 0;
		}
		boolean mary = result.mary();
		// One of four keys is chosen by self and mary. Self messages take no argument, while the
		// other messages receive the target's display name.
		String key = self
			? mary ? "command.marypoppins.role.status.self.mary" : "command.marypoppins.role.status.self.not_mary"
			: mary ? "command.marypoppins.role.status.other.mary" : "command.marypoppins.role.status.other.not_mary";
		source.m_288197_(() -> self
			? Component.m_237115_(key)
			: Component.m_237110_(key, target.m_5446_()), false);
		// Returns 1 only for a Mary and 0 both for a non-Mary and when state is unavailable.
		return mary ? 1 : 0;
	}

	/**
	 * available counts targets whose state could be read. For three targets where one is
	 * unavailable, one is already Mary and one is new, changed is 1 and the success message
	 * reports 1. If every target is unavailable, only the per-target errors appear, without the
	 * "none" message.
	 */
	private static int grant(final CommandSourceStack source, final Collection<ServerPlayer> targets) {
		int changed = 0;
		int available = 0;
		boolean limitOverridden = false;
		for (ServerPlayer target : targets) {
			MaryRoleService.GrantResult result = MaryRoleService.grant(target, true);
			if (!result.capabilityAvailable()) {
				source.m_81352_(Component.m_237110_("command.marypoppins.state_unavailable", target.m_5446_()));
				continue;
			}
			available++;
			if (result.changed()) {
				changed++;
			}
			// The override notice is sent at most once, however many targets triggered it.
			limitOverridden |= result.limitOverridden();
		}
		// Copied into a final local because the feedback lambda needs an effectively final value.
		int finalChanged = changed;
		if (changed > 0) {
			source.m_288197_(() -> Component.m_237110_("command.marypoppins.role.grant.success", finalChanged), true);
		} else if (available > 0) {
			source.m_81352_(Component.m_237115_("command.marypoppins.role.grant.none"));
		}
		if (limitOverridden) {
			source.m_288197_(() -> Component.m_237115_("command.marypoppins.role.grant.override"), true);
		}
		return changed;
	}

	private static int revoke(final CommandSourceStack source, final Collection<ServerPlayer> targets) {
		int removed = 0;
		for (ServerPlayer target : targets) {
			// Each target is sent back from any painting session before the role is revoked,
			// whether or not the revoke then succeeds.
			PaintingSessionService.returnPlayer(target, false);
			if (MaryRoleService.revoke(target)) {
				removed++;
			}
		}
		int finalRemoved = removed;
		// No availability tracking here, unlike grant, so "none" is reported whenever no role was
		// removed.
		if (removed == 0) {
			source.m_81352_(Component.m_237115_("command.marypoppins.role.revoke.none"));
		} else {
			source.m_288197_(() -> Component.m_237110_("command.marypoppins.role.revoke.success", finalRemoved), true);
		}
		return removed;
	}

	private static int recover(final CommandSourceStack source, final Collection<ServerPlayer> targets) {
		int repaired = 0;
		int available = 0;
		for (ServerPlayer target : targets) {
			// Reconcile runs first so that role.mary() reflects the repaired state before
			// equipment is handed out.
			MaryRoleService.RepairResult role = MaryRoleService.reconcile(target);
			if (!role.capabilityAvailable()) {
				source.m_81352_(Component.m_237110_("command.marypoppins.state_unavailable", target.m_5446_()));
				continue;
			}
			available++;
			boolean session = PaintingSessionService.recoverOnLogin(target);
			int equipment = role.mary() ? MaryRoleService.giveMissingEquipment(target) : 0;
			// A target counts as repaired if its role changed, its painting session was recovered,
			// or at least one missing item was given.
			if (role.changed() || session || equipment > 0) {
				repaired++;
			}
		}
		int finalRepaired = repaired;
		if (repaired > 0) {
			source.m_288197_(() -> Component.m_237110_("command.marypoppins.recover.success", finalRepaired), true);
		} else if (available > 0) {
			source.m_81352_(Component.m_237115_("command.marypoppins.recover.none"));
		}
		return repaired;
	}

	private static int returnPlayers(final CommandSourceStack source, final Collection<ServerPlayer> targets) {
		int returned = 0;
		for (ServerPlayer target : targets) {
			// Only targets for which returnPlayer reports true are counted, and the total becomes
			// the command result.
			if (PaintingSessionService.returnPlayer(target, false)) {
				returned++;
			}
		}
		int finalReturned = returned;
		if (returned == 0) {
			source.m_81352_(Component.m_237115_("command.marypoppins.painting.return.none"));
		} else {
			source.m_288197_(() -> Component.m_237110_("command.marypoppins.painting.return.success", finalReturned), true);
		}
		return returned;
	}

	private static int debugJourney(final CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
		ServerPlayer player = context.getSource().m_81375_();
		ResourceLocation variantId = ResourceLocationArgument.m_107011_(context, "variant");
		// A non-Mary caller gets the same failure message as an unknown or unstartable variant.
		if (!MaryRoleService.isMary(player)) {
			context.getSource().m_81352_(Component.m_237110_("command.marypoppins.debug.failed", variantId.toString()));
			return 0;
		}
		// An unknown variant gives an empty Optional, which becomes false; otherwise the result is
		// whatever debugStart reports.
		boolean started = PaintingJourneyRegistry.find(variantId)
			.map(journey -> PaintingSessionService.debugStart(player, journey))
			.orElse(false);
		if (!started) {
			context.getSource().m_81352_(Component.m_237110_("command.marypoppins.debug.failed", variantId.toString()));
			return 0;
		}
		context.getSource().m_288197_(() -> Component.m_237110_(
			"command.marypoppins.debug.success",
			variantId.toString(),
			player.m_5446_()), true);
		return 1;
	}

	/**
	 * Not instantiable; all members are static and reached through the event subscription.
	 */
	private MaryPoppinsCommands() {
	}
}
