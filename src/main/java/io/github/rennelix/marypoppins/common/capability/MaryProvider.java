package io.github.rennelix.marypoppins.common.capability;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;

import org.jetbrains.annotations.Nullable;

/**
 * Serves one player's MaryData and saves it with the player.
 */
public final class MaryProvider implements ICapabilitySerializable<CompoundTag> {
	private final MaryData data = new MaryData();
	/**
	 * Not final: getCapability replaces it once it has been invalidated.
	 */
	private LazyOptional<MaryData> optional = LazyOptional.of(() -> data);

	@Override
	public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
		// The owner only asks while its capabilities are valid, so after invalidate() and the
		// owner's reviveCaps() the same data is served again under a fresh optional.
		if (!optional.isPresent()) optional = LazyOptional.of(() -> data);
		return MaryCapabilities.MARY.orEmpty(cap, optional);
	}

	@Override
	public CompoundTag serializeNBT() {
		return data.serialize();
	}

	@Override
	public void deserializeNBT(CompoundTag tag) {
		// Loads into the existing instance, so any optional already handed out keeps pointing at
		// the loaded data.
		data.deserialize(tag);
	}

	/**
	 * Called through AttachCapabilitiesEvent's listener when the player's capabilities are
	 * invalidated, so references handed out earlier turn empty.
	 */
	public void invalidate() {
		// Only the optional is invalidated; the data stays and is served again through a new
		// optional.
		optional.invalidate();
	}
}
