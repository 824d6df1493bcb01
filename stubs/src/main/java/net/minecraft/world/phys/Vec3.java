// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

public class Vec3 {
    /** ZERO */
    public static final Vec3 f_82478_ = new Vec3(0, 0, 0);
    /** x, y, z */
    public final double f_82479_, f_82480_, f_82481_;

    public Vec3(double x, double y, double z) {
        f_82479_ = x;
        f_82480_ = y;
        f_82481_ = z;
    }

    /** atCenterOf */
    public static Vec3 m_82512_(BlockPos p) {
        return new Vec3(p.m_123341_() + 0.5, p.m_123342_() + 0.5, p.m_123343_() + 0.5);
    }

    /** add */
    public Vec3 m_82549_(Vec3 o) {
        return new Vec3(f_82479_ + o.f_82479_, f_82480_ + o.f_82480_, f_82481_ + o.f_82481_);
    }

    /** subtract */
    public Vec3 m_82546_(Vec3 o) {
        return m_82549_(o.m_82490_(-1));
    }

    /** scale */
    public Vec3 m_82490_(double k) {
        return new Vec3(f_82479_ * k, f_82480_ * k, f_82481_ * k);
    }

    /** dot */
    public double m_82526_(Vec3 o) {
        return f_82479_ * o.f_82479_ + f_82480_ * o.f_82480_ + f_82481_ * o.f_82481_;
    }

    /** lengthSqr */
    public double m_82556_() {
        return m_82526_(this);
    }

    /** distanceToSqr */
    public double m_82557_(Vec3 o) {
        return m_82546_(o).m_82556_();
    }

    /** normalize (zero stays zero) */
    public Vec3 m_82541_() {
        double len = Math.sqrt(m_82556_());
        return len < 1.0E-4 ? f_82478_ : m_82490_(1 / len);
    }

    public String toString() {
        return "(" + f_82479_ + ", " + f_82480_ + ", " + f_82481_ + ")";
    }
}
