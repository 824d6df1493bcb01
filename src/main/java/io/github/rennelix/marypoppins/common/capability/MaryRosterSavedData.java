/*
 * Server-wide saved data listing the UUIDs of players who hold the Mary role. get fetches the
 * instance stored under NAME, building it with load when data exists and with the constructor
 * otherwise. add and remove call the inherited m_77762_ only when the set actually changes. Save
 * writes one compound per UUID under Players, and load skips compounds that lack a Player entry.
 */
package io.github.rennelix.marypoppins.common.capability;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class MaryRosterSavedData extends SavedData {
	private static final String NAME = "marypoppins_role_roster";
	private final Set<UUID> maryPlayers = new HashSet<>();

	public static MaryRosterSavedData get(MinecraftServer server) {
		return server.m_129783_().m_8895_().m_164861_(
			MaryRosterSavedData::load,
			MaryRosterSavedData::new,
			NAME
		);
	}

	public int size() {
		return maryPlayers.size();
	}

	public boolean contains(UUID player) {
		return maryPlayers.contains(player);
	}

	public void add(UUID player) {
		if (maryPlayers.add(player)) m_77762_();
	}

	public void remove(UUID player) {
		if (maryPlayers.remove(player)) m_77762_();
	}

	@Override
	public CompoundTag m_7176_(CompoundTag tag) {
		ListTag list = new ListTag();
		for (UUID value : maryPlayers) {
			CompoundTag entry = new CompoundTag();
			entry.m_128362_("Player", value);
			list.add(entry);
		}
		tag.m_128365_("Players", list);
		return tag;
	}

	public static MaryRosterSavedData load(CompoundTag tag) {
		MaryRosterSavedData data = new MaryRosterSavedData();
		for (Tag raw : tag.m_128437_("Players", 10)) {
			CompoundTag entry = (CompoundTag) raw;
			// Duplicate UUIDs in the stored list collapse into one set member.
			if (entry.m_128403_("Player")) data.maryPlayers.add(entry.m_128342_("Player"));
		}
		return data;
	}
}
