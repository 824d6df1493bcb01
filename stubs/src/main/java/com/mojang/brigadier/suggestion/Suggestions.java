// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package com.mojang.brigadier.suggestion;

import java.util.List;

public record Suggestions(List<String> texts) {
}
