// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.gametest.framework;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtText;
import net.minecraft.nbt.NumericTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.gametest.GameTestHolder;

/**
 * A server's game-test run. runAll gathers the @GameTest methods of the @GameTestHolder classes
 * into one batch (the stand-in's @GameTest names no batch, so all are in "defaultBatch"), builds
 * each test's area in the overworld from its template, then each server tick plays the batch: a
 * test's method on its first tick, then its sequences each tick, until it succeeds, fails or times out.
 * Each result goes to the source of the command.
 */
public final class GameTestRunner {
    private final List<Test> running = new ArrayList<>();
    private CommandSourceStack source;
    private int total;
    private int failed;

    private static final class Test {
        final String name;
        final Method method;
        final int timeout;
        final ResourceLocation template;
        final GameTestHelper helper;
        int ticks;
        String waiting;

        Test(String name, Method method, int timeout, ResourceLocation template, GameTestHelper helper) {
            this.name = name;
            this.method = method;
            this.timeout = timeout;
            this.template = template;
            this.helper = helper;
        }
    }

    /** Starts the batch of every game test (a run still going is dropped); returns the number of tests. */
    public int runAll(CommandSourceStack source) {
        this.source = source;
        running.clear();
        failed = 0;
        ServerLevel level = source.server.m_129783_();
        List<Method> methods = new ArrayList<>();
        // Every holder's tests run here; Forge can limit them to enabled namespaces.
        for (Class<?> holder : ModLoader.gameTestHolders()) {
            for (Method method : holder.getDeclaredMethods()) if (method.isAnnotationPresent(GameTest.class)) methods.add(method);
        }
        methods.sort(Comparator.comparing(GameTestRunner::testName));
        total = methods.size();
        source.m_288197_(() -> Component.m_237113_("Running test batch 'defaultBatch' (" + total + " tests)"), false);
        for (Method method : methods) {
            GameTest test = method.getAnnotation(GameTest.class);
            Class<?> holder = method.getDeclaringClass();
            ResourceLocation template = ResourceLocation.fromNamespaceAndPath(holder.getAnnotation(GameTestHolder.class).value(),
                    holder.getSimpleName().toLowerCase(Locale.ROOT) + "." + test.m_177046_());
            running.add(new Test(testName(method), method, test.m_177042_(), template, new GameTestHelper(level)));
        }
        // The areas stand in a row along x, two blocks apart, starting two blocks south of the spawn.
        BlockPos area = level.m_220360_().m_7918_(0, 0, 2);
        for (Test test : List.copyOf(running)) {
            try {
                // Areas go in a single row here; the game lays them out in rows of a fixed count.
                area = area.m_7918_(build(level, test.template, area) + 2, 0, 0);
            } catch (RuntimeException e) {
                finish(test, e.getMessage());
            }
        }
        return total;
    }

    /** The game's test name: class and method, in lower case. */
    private static String testName(Method method) {
        return (method.getDeclaringClass().getSimpleName() + "." + method.getName()).toLowerCase(Locale.ROOT);
    }

    /**
     * Places a structure template (data/NS/structures/PATH.snbt: size, palette of block states,
     * blocks by pos and palette index) with its low corner at origin; returns its size along x.
     */
    private static int build(ServerLevel level, ResourceLocation template, BlockPos origin) {
        String file = "data/" + template.m_135827_() + "/structures/" + template.m_135815_() + ".snbt";
        CompoundTag tag;
        try (InputStream in = GameTestRunner.class.getClassLoader().getResourceAsStream(file)) {
            if (in == null) throw new IllegalArgumentException("Missing test structure: " + template);
            tag = NbtText.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ListTag palette = tag.m_128437_("palette", 10);
        ListTag blocks = tag.m_128437_("blocks", 10);
        // Only block states are placed; the game also clears the area first and restores block
        // entities and entities.
        for (int i = 0; i < blocks.size(); i++) {
            ListTag pos = blocks.m_128728_(i).m_128437_("pos", 3);
            BlockState state = BlockState.fromTag(palette.m_128728_(blocks.m_128728_(i).m_128451_("state")));
            level.m_7731_(origin.m_7918_(number(pos, 0), number(pos, 1), number(pos, 2)), state, 2);
        }
        return number(tag.m_128437_("size", 3), 0);
    }

    private static int number(ListTag list, int index) {
        return ((NumericTag) list.get(index)).value().intValue();
    }

    /** One server tick of the batch; when its last test ends, the summary. */
    public void tick() {
        for (Test test : List.copyOf(running)) {
            String failure;
            try {
                if (test.ticks++ == 0) test.method.invoke(null, test.helper);
                test.waiting = null;
                for (int i = 0; i < test.helper.sequences.size(); i++) {
                    String waiting = test.helper.sequences.get(i).tick();
                    if (waiting != null) test.waiting = waiting;
                }
                if (!test.helper.succeeded && test.ticks < test.timeout) continue;
                failure = test.helper.succeeded ? null
                        : "Didn't succeed or fail within " + test.timeout + " ticks" + (test.waiting == null ? "" : ": " + test.waiting);
            } catch (InvocationTargetException e) {
                failure = message(e.getCause());
            } catch (ReflectiveOperationException | RuntimeException e) {
                failure = message(e);
            }
            finish(test, failure);
        }
    }

    private static String message(Throwable e) {
        return e instanceof GameTestAssertException ? e.getMessage() : e.toString();
    }

    /** Reports a test (failure null: passed); after the last one, the summary. */
    private void finish(Test test, String failure) {
        running.remove(test);
        if (failure == null) {
            source.m_288197_(() -> Component.m_237113_(test.name + " passed"), false);
        } else {
            failed++;
            source.m_81352_(Component.m_237113_(test.name + " failed: " + failure));
        }
        if (!running.isEmpty()) return;
        String summary = failed == 0 ? "All " + total + " tests passed" : failed + " of " + total + " tests failed";
        source.m_288197_(() -> Component.m_237113_(summary), false);
    }
}
