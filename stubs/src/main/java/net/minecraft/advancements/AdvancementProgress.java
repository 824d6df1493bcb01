// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** One player's progress on one advancement: the criteria obtained. */
public class AdvancementProgress {
    private final Advancement advancement;
    public final Set<String> obtained = new TreeSet<>();

    public AdvancementProgress(Advancement advancement) {
        this.advancement = advancement;
    }

    /** isDone */
    public boolean m_8193_() {
        return !advancement.requirements.isEmpty()
                && advancement.requirements.stream().allMatch(group -> group.stream().anyMatch(obtained::contains));
    }

    /** getRemainingCriteria (a copy) */
    public Iterable<String> m_8219_() {
        List<String> remaining = new ArrayList<>(advancement.criteria);
        remaining.removeAll(obtained);
        return remaining;
    }

    /** Marks a criterion of this advancement obtained; true when it was not yet. */
    public boolean grant(String criterion) {
        return advancement.criteria.contains(criterion) && obtained.add(criterion);
    }
}
