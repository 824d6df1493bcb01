// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.gametest.framework;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The game's annotation also names a batch, setup ticks and attempts.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface GameTest {
    /** template (structure name) */
    String m_177046_() default "";

    /** timeoutTicks */
    int m_177042_() default 100;
}
