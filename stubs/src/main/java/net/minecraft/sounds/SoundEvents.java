// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.sounds;

import net.minecraft.core.Holder;

/** The sounds the mod plays (ignored by the host). */
public class SoundEvents {
    public static final SoundEvent f_11699_ = new SoundEvent(),
            f_11871_ = new SoundEvent(),
            f_11911_ = new SoundEvent(),
            f_11928_ = new SoundEvent(),
            f_11934_ = new SoundEvent(),
            f_11983_ = new SoundEvent(),
            f_12013_ = new SoundEvent(),
            f_12049_ = new SoundEvent(),
            f_12176_ = new SoundEvent(),
            f_12275_ = new SoundEvent(),
            f_12314_ = new SoundEvent(),
            f_144243_ = new SoundEvent();
    /** note block sounds, as holders */
    public static final Holder.Reference<SoundEvent> f_12209_ = new Holder.Reference<>(null, new SoundEvent()),
            f_12216_ = new Holder.Reference<>(null, new SoundEvent());
}
