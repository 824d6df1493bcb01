/*
 * Records a player's dimension, position and rotation so they can be sent back to that spot later.
 * capture reads them from a ServerPlayer. save and load map them to and from a CompoundTag, with
 * the dimension stored as its id string.
 */
package io.github.rennelix.marypoppins.common.capability;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public record ReturnAnchor(
	ResourceKey<Level> dimension,
	double x,
	double y,
	double z,
	float yaw,
	float pitch
) {

	public static ReturnAnchor capture(ServerPlayer player) {
		return new ReturnAnchor(
			player.m_9236_().m_46472_(),
			player.m_20185_(),
			player.m_20186_(),
			player.m_20189_(),
			player.m_146908_(),
			player.m_146909_()
		);
	}

	public CompoundTag save() {
		CompoundTag tag = new CompoundTag();
		tag.m_128359_("Dimension", dimension.m_135782_().toString());
		tag.m_128347_("X", x);
		tag.m_128347_("Y", y);
		tag.m_128347_("Z", z);
		tag.m_128350_("Yaw", yaw);
		tag.m_128350_("Pitch", pitch);
		return tag;
	}

	public static ReturnAnchor load(CompoundTag tag) {
		ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("Dimension"));
		// An unparseable dimension id falls back to Level.f_46428_ instead of producing a null
		// key.
		if (id == null) id = Level.f_46428_.m_135782_();
		return new ReturnAnchor(
			ResourceKey.m_135785_(Registries.f_256858_, id),
			tag.m_128459_("X"),
			tag.m_128459_("Y"),
			tag.m_128459_("Z"),
			tag.m_128457_("Yaw"),
			tag.m_128457_("Pitch")
		);
	}
}
