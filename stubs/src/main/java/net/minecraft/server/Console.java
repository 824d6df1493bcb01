// Stand-in for the host (Minecraft 1.20.1 / Forge 47): not the real class.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.decoration.Painting;
import net.minecraft.world.entity.decoration.PaintingVariant;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.inventory.Slot;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import org.lwjgl.glfw.GLFW;

/**
 * The start: plays the game's server and its local client. Loads the mods, opens (or creates) the
 * world in the game folder, reads one verb a line and prints what happens. The first player to
 * join is the local client.
 */
public final class Console {
    /** The keys the `key` verb knows, by GLFW name. */
    private static final Map<String, Integer> KEYS = Map.of("escape", GLFW.GLFW_KEY_ESCAPE, "tab", GLFW.GLFW_KEY_TAB,
            "enter", GLFW.GLFW_KEY_ENTER, "space", GLFW.GLFW_KEY_SPACE, "page_up", GLFW.GLFW_KEY_PAGE_UP,
            "page_down", GLFW.GLFW_KEY_PAGE_DOWN, "e", GLFW.GLFW_KEY_E);

    private final MinecraftServer server;
    private final PrintStream out;
    private UUID localId;

    public Console(Path gameDir, PrintStream out) {
        this.out = out;
        ModLoader.load(gameDir.resolve("config"));
        server = new MinecraftServer(gameDir.resolve("world"));
        server.start();
        SimpleChannel.localClient = () -> localId == null ? null : server.m_6846_().m_11259_(localId);
        flush();
    }

    public static void main(String[] args) throws IOException {
        Console console = new Console(Path.of(args.length > 0 ? args[0] : "run"), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        System.out.println("ready; type a verb (join NAME, /COMMAND, tick N, stop)");
        for (String line; (line = in.readLine()) != null; ) {
            if (!console.run(line)) return;
        }
        console.run("stop");
    }

    public MinecraftServer server() {
        return server;
    }

    /** Runs one line; false once the server has stopped. */
    public boolean run(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            if (!runVerb(line.trim(), words)) return false;
        } catch (RuntimeException e) {
            out.println("error: " + e);
        }
        flush();
        return true;
    }

    private boolean runVerb(String line, String[] words) {
        if (line.isEmpty() || line.startsWith("#")) return true;
        if (line.startsWith("/")) {
            server.m_129892_().perform(server.consoleSource(), line.substring(1));
            return true;
        }
        switch (words[0]) {
            case "join" -> {
                UUID id = offlineId(words[1]);
                if (localId == null) localId = id;
                ServerPlayer player = server.m_6846_().login(new GameProfile(id, words[1]));
                if (id.equals(localId)) Minecraft.m_91087_().f_91074_ = player;
                out.println(words[1] + " joined" + (id.equals(localId) ? " (local client)" : ""));
            }
            case "leave" -> {
                ServerPlayer player = player(words[1]);
                server.m_6846_().logout(player);
                if (player.m_20148_().equals(localId)) {
                    // Here the server keeps running and the next player to join becomes the local
                    // client; in the game the integrated server stops when its host leaves.
                    localId = null;
                    Minecraft.m_91087_().f_91074_ = null;
                }
                out.println(words[1] + " left");
            }
            case "op" -> {
                server.op(words[1]);
                out.println(words[1] + " is an operator (level 4)");
            }
            case "tick" -> {
                int count = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                for (int i = 0; i < count; i++) server.tick();
            }
            case "give" -> {
                ServerPlayer player = player(words[1]);
                Item item = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(words[2]));
                if (item == null || item == Items.f_41852_) throw new IllegalArgumentException("no item " + words[2]);
                ItemStack stack = new ItemStack(item, words.length > 3 ? Integer.parseInt(words[3]) : 1);
                if (!player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);
                out.println("gave " + words[2] + " to " + words[1]);
            }
            case "hold" -> {
                // Any number is taken here, while the game's server accepts only hotbar slots 0 to
                // 8 from a client.
                player(words[1]).m_150109_().f_35977_ = Integer.parseInt(words[2]);
                out.println(words[1] + " holds slot " + words[2] + ": " + describe(player(words[1]).m_21205_()));
            }
            case "inv" -> {
                Inventory inventory = player(words[1]).m_150109_();
                for (int slot = 0; slot < inventory.m_6643_(); slot++) {
                    if (!inventory.m_8020_(slot).m_41619_()) out.println("  " + slot + ": " + describe(inventory.m_8020_(slot)));
                }
                Player owner = inventory.player;
                if (owner.totalExperience() > 0) out.println("  experience level " + owner.experienceLevel() + " (" + owner.totalExperience() + " points)");
            }
            case "kill" -> {
                ServerPlayer player = player(words[1]);
                player.hurt(new DamageSource("generic", null), Float.MAX_VALUE);
                // The respawn follows at once here; in the game a dead player stays dead until the
                // client asks to respawn.
                ServerPlayer respawned = server.m_6846_().respawn(player);
                if (respawned.m_20148_().equals(localId)) Minecraft.m_91087_().f_91074_ = respawned;
                out.println(words[1] + " died and respawned");
            }
            case "spawn" -> {
                ServerLevel level = server.m_129783_();
                BlockPos pos = BlockPos.m_274561_(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
                Entity entity;
                if (words[1].equals("painting")) {
                    // spawn painting X Y Z FACING VARIANT: the block the painting hangs in front of its wall
                    ResourceKey<PaintingVariant> variant = ResourceKey.m_135785_(Registries.f_256836_, new ResourceLocation(words[6]));
                    entity = new Painting(level, pos, Direction.valueOf(words[5].toUpperCase(Locale.ROOT)),
                            BuiltInRegistries.f_257051_.m_203636_(variant).orElseThrow(() -> new IllegalArgumentException("no painting " + words[6])));
                } else {
                    EntityType<?> type = BuiltInRegistries.f_256780_.m_7745_(new ResourceLocation(words[1]));
                    entity = type == null ? null : type.m_20615_(level);
                    if (entity == null) throw new IllegalArgumentException("cannot spawn " + words[1]);
                    entity.m_6034_(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
                    // spawn arrow X Y Z [SHOOTER]: a projectile shot by that entity (id or player name)
                    if (entity instanceof Projectile projectile && words.length > 5) projectile.setOwner(entity(words[5]));
                }
                out.println(level.m_7967_(entity) ? "spawned " + describe(entity) : "the spawn was refused");
            }
            case "block" -> {
                ServerLevel level = words.length > 4 ? level(words[4]) : server.m_129783_();
                BlockPos pos = pos(words, 1);
                out.println(level.m_8055_(pos) + (level.m_7702_(pos) instanceof Container container ? " " + contents(container) : ""));
            }
            case "entities" -> {
                for (ServerLevel level : server.levels.values()) {
                    for (Entity entity : level.allEntities()) out.println("  " + level.m_46472_().m_135782_() + " " + describe(entity));
                }
            }
            case "tp" -> {
                Entity entity = entity(words[1]);
                ServerLevel level = words.length > 5 ? server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(words[5])))
                        : (ServerLevel) entity.m_9236_();
                if (level == null) throw new IllegalArgumentException("no dimension " + words[5]);
                double x = Double.parseDouble(words[2]), y = Double.parseDouble(words[3]), z = Double.parseDouble(words[4]);
                if (entity instanceof ServerPlayer player) player.m_264318_(level, x, y, z, Set.of(), player.m_146908_(), player.m_146909_());
                else entity.m_6034_(x, y, z);
                out.println("moved " + describe(entity));
            }
            case "look" -> {
                ServerPlayer player = player(words[1]);
                player.m_146922_(Float.parseFloat(words[2]));
                player.m_146926_(Float.parseFloat(words[3]));
            }
            case "sneak" -> player(words[1]).m_20260_(words[2].equals("on"));
            case "ride" -> {
                // a boat, or a pig wearing a saddle, can be ridden
                ServerPlayer player = player(words[1]);
                Entity mount = near(player, words[2]);
                // Only boats and saddled pigs are allowed here, though the game also lets players
                // ride minecarts, horses and other mounts.
                if (!(mount instanceof Boat || mount instanceof Pig pig && pig.m_6254_())) throw new IllegalArgumentException(describe(mount) + " cannot be ridden");
                player.m_20329_(mount);
                out.println(words[1] + " rides " + describe(mount));
            }
            case "hurt" -> {
                if (!(entity(words[1]) instanceof LivingEntity living)) throw new IllegalArgumentException(words[1] + " cannot be hurt");
                living.hurt(new DamageSource("generic", null), Float.parseFloat(words[2]));
                out.println("hurt " + describe(living));
            }
            case "ignite" -> {
                Entity entity = entity(words[1]);
                entity.setSecondsOnFire(8);
                out.println("set on fire " + describe(entity));
            }
            case "effect" -> {
                MobEffect effect = BuiltInRegistries.f_256974_.m_7745_(new ResourceLocation(words[2]));
                if (effect == null) throw new IllegalArgumentException("no effect " + words[2]);
                if (!(entity(words[1]) instanceof LivingEntity living)) throw new IllegalArgumentException(words[1] + " cannot take effects");
                living.m_7292_(new MobEffectInstance(effect, Integer.parseInt(words[3]), 0));
                out.println("gave " + words[2] + " to " + describe(living));
            }
            case "explode" -> {
                if (!(entity(words[1]) instanceof Creeper creeper)) throw new IllegalArgumentException(words[1] + " is not a creeper");
                String who = describe(creeper);
                Explosion blast = creeper.explode();
                out.println(blast == null ? "the explosion of " + who + " was cancelled" : who + " exploded, breaking " + blast.blocks.size() + " blocks");
            }
            case "screen" -> printScreen();
            case "press" -> {
                String label = String.join(" ", Arrays.copyOfRange(words, 1, words.length));
                Screen screen = Minecraft.m_91087_().f_91080_;
                if (screen == null) throw new IllegalStateException("no screen is open");
                AbstractWidget widget = screen.m_6702_().stream()
                        .filter(w -> w.m_6035_().getString().equalsIgnoreCase(label)).findFirst()
                        .orElseThrow(() -> new IllegalArgumentException("no button " + label));
                if (!(widget instanceof Button button) || !widget.f_93623_) throw new IllegalStateException(label + " is not active");
                button.m_5691_();
                out.println("pressed " + label);
            }
            case "slot" -> {
                if (!(screen() instanceof AbstractContainerScreen<?> screen)) throw new IllegalStateException("the screen has no slots");
                List<Slot> slots = screen.m_6262_().f_38839_;
                int index = Integer.parseInt(words[1]);
                if (index < 0 || index >= slots.size()) throw new IllegalArgumentException("no slot " + words[1]);
                screen.clickSlot(index, words.length > 2 && words[2].equals("shift"));
                out.println("slot " + index + ": " + describe(slots.get(index).m_7993_()) + "; cursor: " + describe(screen.m_6262_().m_142621_()));
            }
            case "key" -> out.println("key " + words[1] + (screen().m_7933_(keyCode(words[1]), 0, 0) ? "" : " (not handled)"));
            case "scroll" -> {
                Screen screen = screen();
                boolean handled = screen.m_6050_(screen.f_96543_ / 2.0, screen.f_96544_ / 2.0, Double.parseDouble(words[1]));
                out.println("scrolled " + words[1] + (handled ? "" : " (not handled)"));
            }
            case "close" -> {
                screen().m_7379_();
                out.println("closed the screen");
            }
            case "stop" -> {
                flush();
                server.stop();
                out.println("world saved; stopped");
                return false;
            }
            default -> {
                ServerPlayer player = player(words[0]);
                String rest = String.join(" ", Arrays.copyOfRange(words, 1, words.length));
                if (rest.startsWith("/")) server.m_129892_().perform(new CommandSourceStack(server, player), rest.substring(1));
                else if (rest.equals("use")) useItem(player, InteractionHand.MAIN_HAND);
                else if (rest.equals("release")) player.releaseUsingItem();
                else if (words[1].equals("interact")) interact(player, near(player, words[2]), words.length > 3 && words[3].equals("sneak"));
                else if (words[1].equals("attack")) attack(player, near(player, words[2]));
                else if (words[1].equals("click")) click(player, pos(words, 2), words.length > 5 ? Direction.valueOf(words[5].toUpperCase(Locale.ROOT)) : Direction.UP);
                else if (words[1].equals("break")) breakBlock(player, pos(words, 2));
                else if (words[1].equals("take")) take(player, pos(words, 2), Integer.parseInt(words[5]));
                else throw new IllegalArgumentException("unknown verb: " + line);
            }
        }
        return true;
    }

    /** A right-click in the air: RightClickItem, then the item's use, whose result replaces the held stack. */
    private void useItem(ServerPlayer player, InteractionHand hand) {
        PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(player, hand);
        InteractionResult result;
        // Unlike the game's server, this checks no item cooldown or spectator mode before the item
        // is used.
        if (MinecraftForge.EVENT_BUS.post(event)) {
            result = event.getCancellationResult();
        } else {
            ItemStack held = player.m_21120_(hand);
            InteractionResultHolder<ItemStack> holder = held.m_41720_().m_7203_(player.m_9236_(), player, hand);
            if (holder.m_19095_() != held) player.m_21008_(hand, holder.m_19095_());
            result = holder.m_19089_();
        }
        out.println(player.m_6302_() + " used " + describe(player.m_21120_(hand)) + ": " + result);
    }

    /**
     * A right-click on an entity: EntityInteractSpecific, then EntityInteract; a cancelled one ends
     * with its cancellation result, else the entity acts (an item frame or armour stand takes or
     * gives an item), else the held item acts on a living target.
     */
    private void interact(ServerPlayer player, Entity target, boolean sneaking) {
        boolean wasSneaking = player.m_6047_();
        player.m_20260_(sneaking || wasSneaking);
        InteractionHand hand = InteractionHand.MAIN_HAND;
        PlayerInteractEvent specific = new PlayerInteractEvent.EntityInteractSpecific(player, hand, target);
        PlayerInteractEvent general = new PlayerInteractEvent.EntityInteract(player, hand, target);
        InteractionResult result;
        if (MinecraftForge.EVENT_BUS.post(specific)) result = specific.getCancellationResult();
        else if (MinecraftForge.EVENT_BUS.post(general)) result = general.getCancellationResult();
        else {
            result = target.interact(player, hand);
            if (result == InteractionResult.PASS && target instanceof LivingEntity living) result = player.m_21120_(hand).m_41647_(player, living, hand);
        }
        player.m_20260_(wasSneaking && player.m_6047_()); // a screen that opened has released the key
        out.println(player.m_6302_() + " interacted with " + describe(target) + ": " + result);
    }

    /** A right-click on a block face (up unless given); a container that opens shows its contents. */
    private void click(ServerPlayer player, BlockPos pos, Direction face) {
        String block = player.m_9236_().m_8055_(pos).toString();
        InteractionResult result = new ServerPlayerGameMode(player).useItemOn(pos, face);
        String opened = result == InteractionResult.SUCCESS && player.m_9236_().m_7702_(pos) instanceof Container c ? " " + contents(c) : "";
        out.println(player.m_6302_() + " clicked " + block + ": " + result + opened
                + (new ServerPlayerGameMode(player).inReach(pos) ? "" : " (out of reach)"));
    }

    private void breakBlock(ServerPlayer player, BlockPos pos) {
        ServerPlayerGameMode mode = new ServerPlayerGameMode(player);
        String block = player.m_9236_().m_8055_(pos).toString();
        out.println(player.m_6302_() + (mode.destroyBlock(pos) ? " broke " : " could not break ") + block + (mode.inReach(pos) ? "" : " (out of reach)"));
    }

    /** Opens a container block by a right-click and moves the stack of one slot into the inventory (what is left stays). */
    private void take(ServerPlayer player, BlockPos pos, int slot) {
        ServerPlayerGameMode mode = new ServerPlayerGameMode(player);
        InteractionResult result = mode.useItemOn(pos, Direction.UP);
        if (!(player.m_9236_().m_7702_(pos) instanceof Container container) || result != InteractionResult.SUCCESS || !container.m_6542_(player)) {
            out.println(player.m_6302_() + " could not open " + player.m_9236_().m_8055_(pos) + ": " + result + (mode.inReach(pos) ? "" : " (out of reach)"));
            return;
        }
        ItemStack stack = container.m_8016_(slot);
        String taken = describe(stack);
        player.m_150109_().m_36054_(stack);
        container.m_6836_(slot, stack);
        out.println(player.m_6302_() + " took " + taken + (stack.m_41619_() ? "" : " (" + stack.m_41613_() + " did not fit)"));
    }

    /** An entity the player can reach for: one in the player's own level. */
    private Entity near(ServerPlayer player, String id) {
        Entity entity = entity(id);
        if (entity.m_9236_() != player.m_9236_()) throw new IllegalArgumentException(id + " is in another dimension than " + player.m_6302_());
        return entity;
    }

    private static String contents(Container container) {
        StringBuilder text = new StringBuilder("[");
        for (int slot = 0; slot < container.m_6643_(); slot++)
            if (!container.m_8020_(slot).m_41619_()) text.append(text.length() > 1 ? ", " : "").append(slot).append(": ").append(describe(container.m_8020_(slot)));
        return text.append("]").toString();
    }

    private static BlockPos pos(String[] words, int from) {
        return BlockPos.m_274561_(Double.parseDouble(words[from]), Double.parseDouble(words[from + 1]), Double.parseDouble(words[from + 2]));
    }

    private ServerLevel level(String dimension) {
        ServerLevel level = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(dimension)));
        if (level == null) throw new IllegalArgumentException("no dimension " + dimension);
        return level;
    }

    /** A left-click on an entity: AttackEntityEvent, then a hand's blow (1 damage) unless it was cancelled. */
    private void attack(ServerPlayer player, Entity target) {
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(player, target))) {
            out.println(player.m_6302_() + "'s attack on " + describe(target) + " was cancelled");
        } else {
            // The blow always deals 1 damage here, whatever the held item is; the game's attack
            // uses the attack damage attribute, critical hits, enchantments and the attack
            // cooldown.
            boolean hurt = target instanceof LivingEntity living && living.hurt(new DamageSource("player", player), 1);
            out.println(player.m_6302_() + " attacked " + describe(target) + (hurt ? "" : " (no effect)"));
        }
    }

    private static String describe(Entity entity) {
        String text = entity.m_19879_() + " " + entity.m_6095_() + String.format(Locale.ROOT, " at %.2f %.2f %.2f", entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
        if (entity instanceof Player player) text += " " + player.m_6302_();
        if (entity instanceof Painting painting) text += " " + painting.m_28554_().m_203543_().map(k -> k.m_135782_().toString()).orElse("?");
        if (entity instanceof ItemEntity item) text += " " + describe(item.m_32055_());
        if (entity instanceof ItemFrame frame && !frame.m_31822_().m_41619_()) text += " holding " + describe(frame.m_31822_());
        if (entity instanceof Display.ItemDisplay display) text += " showing " + describe(display.m_141942_(0).m_142196_());
        if (entity instanceof Display.BlockDisplay display) text += " showing " + BlockState.fromTag(display.blockState());
        if (entity instanceof ArmorStand stand) text += " " + stand.m_5446_().getString() + (stand.isMarker() ? " (marker)" : "");
        if (entity instanceof LivingEntity living) {
            text += String.format(Locale.ROOT, " health %.1f", living.m_21223_());
            if (entity instanceof Player player) text += " food " + player.m_36324_().m_38702_();
            if (entity.m_6060_()) text += " burning";
            if (!living.m_21220_().isEmpty()) text += " " + living.m_21220_();
        }
        return text;
    }

    private Entity entity(String nameOrId) {
        if (!nameOrId.chars().allMatch(Character::isDigit)) return player(nameOrId);
        for (ServerLevel level : server.levels.values()) {
            Entity entity = level.entityById(Integer.parseInt(nameOrId));
            if (entity != null) return entity;
        }
        throw new IllegalArgumentException("no entity " + nameOrId);
    }

    private static String describe(ItemStack stack) {
        if (stack.m_41619_()) return "nothing";
        String text = stack.m_41613_() + " x " + BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        return stack.m_41763_() ? text + " (" + (stack.m_41776_() - stack.m_41773_()) + "/" + stack.m_41776_() + ")" : text;
    }

    /** Prints the local client's screen: its title, its widgets and the text it draws. */
    private void printScreen() {
        Screen screen = Minecraft.m_91087_().f_91080_;
        if (screen == null) {
            out.println("no screen");
            return;
        }
        out.println("screen: " + screen.m_96636_().getString());
        for (AbstractWidget widget : screen.m_6702_()) {
            if (widget.f_93624_) out.println("  [" + widget.m_6035_().getString() + "]" + (widget.f_93623_ ? "" : " (inactive)"));
        }
        GuiGraphics graphics = new GuiGraphics();
        screen.m_88315_(graphics, 0, 0, 0);
        for (String text : graphics.texts) out.println("  " + text);
    }

    private static Screen screen() {
        Screen screen = Minecraft.m_91087_().f_91080_;
        if (screen == null) throw new IllegalStateException("no screen is open");
        return screen;
    }

    /** A key by its GLFW name. */
    private static int keyCode(String name) {
        Integer code = KEYS.get(name.toLowerCase(Locale.ROOT));
        if (code == null) throw new IllegalArgumentException("no key " + name + "; keys: " + String.join(", ", KEYS.keySet()));
        return code;
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = server.m_6846_().m_11255_(name);
        if (player == null) throw new IllegalArgumentException("no player named " + name);
        return player;
    }

    static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** Prints the console's feedback, each player's messages and the packets sent to remote players. */
    private void flush() {
        for (Component message : server.consoleOutput) out.println(message.getString());
        server.consoleOutput.clear();
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            for (Component message : player.received) out.println("[" + player.m_6302_() + "] " + message.getString());
            player.received.clear();
        }
        for (SimpleChannel channel : NetworkRegistry.channels()) {
            for (SimpleChannel.Sent sent : channel.sent) {
                Object message = sent.message();
                out.println("[packet to " + sent.to().m_6302_() + "] " + (message instanceof Record ? message : message.getClass().getSimpleName()));
            }
            channel.sent.clear();
        }
    }
}
