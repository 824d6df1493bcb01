// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

/** A player on the server, without a network connection: what it is sent is kept in `received` for the console. */
public class ServerPlayer extends Player {
    /** server */
    public final MinecraftServer f_8924_;
    public final List<Component> received = new ArrayList<>();
    private final ServerStatsCounter stats = new ServerStatsCounter();
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        f_8924_ = server;
    }

    /** serverLevel */
    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }

    @Override
    public void m_5661_(Component message, boolean actionBar) { received.add(message); }

    /** getAdvancements */
    public PlayerAdvancements m_8960_() { return f_8924_.m_6846_().getPlayerAdvancements(this); }
    /** getStats */
    public ServerStatsCounter m_8951_() { return stats; }

    /** closeContainer: back to the inventory menu (the local client's container screen closes too) */
    public void m_6915_() {
        Minecraft client = Minecraft.m_91087_();
        if (client.f_91074_ == this && client.f_91080_ instanceof AbstractContainerScreen<?>) client.m_91152_(null);
        f_36096_.m_6877_(this);
        f_36096_ = f_36095_;
    }

    /** Host (initMenu): the menu's broadcastChanges reaches the local client's menu of the same window id. */
    public void initMenu(AbstractContainerMenu menu) {
        menu.synchronizer = () -> {
            Minecraft client = Minecraft.m_91087_();
            if (client.f_91074_ == this && client.f_91080_ instanceof AbstractContainerScreen<?> screen
                    && screen.m_6262_().f_38840_ == menu.f_38840_) screen.m_6262_().setContents(menu);
        };
    }

    /** Host: the client's slot click (shift for a quick move) goes to the open menu if its window id matches, which sends its contents back. */
    public void containerClick(int containerId, int index, boolean shift) {
        if (f_36096_.f_38840_ != containerId || index < 0 || index >= f_36096_.f_38839_.size()) return;
        f_36096_.clicked(index, shift, this);
        f_36096_.m_38946_();
    }

    /** Each tick a menu that is no longer valid closes, and the open menu sends its changes. */
    @Override
    public void tick() {
        super.tick();
        if (!f_36096_.m_6875_(this)) m_6915_();
        f_36096_.m_38946_();
    }

    /** The next container window id, 1..100 cycling. */
    public int nextContainerCounter() {
        containerCounter = containerCounter % 100 + 1;
        return containerCounter;
    }

    /** teleportTo another (or the same) level at absolute coordinates, at rest; a level change fires PlayerChangedDimensionEvent. */
    public boolean m_264318_(ServerLevel target, double x, double y, double z, Set<?> relative, float yRot, float xRot) {
        // Relative flags throw here; the real method applies them.
        if (!relative.isEmpty()) throw new UnsupportedOperationException("stand-in: relative teleport");
        m_8127_();
        ServerLevel from = m_284548_();
        m_146922_(yRot);
        m_146926_(xRot);
        m_20256_(Vec3.f_82478_);
        f_19789_ = 0;
        if (target == from) {
            m_6021_(x, y, z);
            return true;
        }
        m_20153_();
        from.removeEntity(this);
        setLevel(target);
        m_6034_(x, y, z);
        target.m_7967_(this);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this));
        return true;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.m_128359_("Dimension", m_9236_().m_46472_().m_135782_().toString());
    }
}
