// Stand-in of the host (Minecraft 1.21.1 / NeoForge) for the torlefen_launcher mod: the player's world actions, each posting the event the game posts, on the server thread.
package fr.torlefen.stubs.host;

import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.ItemFishedEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public final class World {
    private static final Pattern BLOCK = Pattern.compile("([a-z0-9_:.-]+)(?:\\[age=(\\d+)])?");
    private static final Set<String> MONSTERS = Set.of("zombie", "skeleton", "creeper", "spider", "enderman",
            "witch", "slime", "drowned", "husk", "pillager", "phantom", "blaze");

    private final Host host;
    /** The block the player placed last without coordinates: "break" without coordinates aims at it. */
    private BlockPos target;
    private int nextSpot;

    World(Host host) {
        this.host = host;
    }

    /**
     * Breaks the block at the position (a crop is ripe unless "[age=n]" says otherwise). Without a
     * position: the block placed last when it is that block, else an untouched one of the world.
     */
    public String breakBlock(String spec, BlockPos pos) {
        return onServer(player -> {
            BlockState state = state(spec);
            ServerLevel level = player.serverLevel();
            BlockPos at = pos;
            if (at == null) {
                at = target != null && level.getBlockState(target).getBlock() == state.getBlock() ? target : freshSpot(level);
            }
            if (level.isChanged(at) && level.getBlockState(at).getBlock() != state.getBlock()) {
                return "Le bloc en " + at.toShortString() + " est " + level.getBlockState(at) + ", pas " + state + ".";
            }
            if (level.isChanged(at)) {
                state = level.getBlockState(at);
            }
            if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, at, state, player)).isCanceled()) {
                return "[monde] Cassage de " + state + " annulé.";
            }
            // Only the block is cleared: nothing drops, whereas the game spawns the block's drops
            // when a survival player breaks it.
            level.setBlockAndUpdate(at, Blocks.AIR.defaultBlockState());
            if (at.equals(target)) {
                target = null;
            }
            return "[monde] " + name(player) + " casse " + state + " en " + at.toShortString();
        });
    }

    /** Places the block at the position, or in front of the player. */
    public String placeBlock(String spec, BlockPos pos) {
        return onServer(player -> {
            BlockState state = state(spec);
            ServerLevel level = player.serverLevel();
            BlockPos at = pos == null ? freshSpot(level) : pos;
            if (level.isChanged(at) && !level.getBlockState(at).isAir()) {
                return "La place " + at.toShortString() + " est prise par " + level.getBlockState(at) + ".";
            }
            if (NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, at, state, player)).isCanceled()) {
                return "[monde] Pose de " + state + " annulée.";
            }
            // The block is set without taking an item from the player's inventory, which the game
            // does when a survival player places a block.
            level.setBlockAndUpdate(at, state);
            if (pos == null) {
                target = at;
            }
            return "[monde] " + name(player) + " pose " + state + " en " + at.toShortString();
        });
    }

    /** Takes the smelted items out of a furnace. */
    public String smelt(String item, int count) {
        return onServer(player -> {
            ItemStack stack = new ItemStack(item(item), count);
            // Only the event is posted: no stack reaches the player's inventory and no experience
            // is given, unlike taking smelted items in the game.
            NeoForge.EVENT_BUS.post(new PlayerEvent.ItemSmeltedEvent(player, stack));
            return "[monde] " + name(player) + " retire " + stack + " du four";
        });
    }

    /** Reels in a catch with the fishing rod. */
    public String fish(String item) {
        return onServer(player -> {
            ItemStack stack = new ItemStack(item(item), 1);
            // The catch is only reported: no item reaches the inventory, no experience is given
            // and the rod takes no wear, all of which the game does.
            if (NeoForge.EVENT_BUS.post(new ItemFishedEvent(player, NonNullList.of(stack))).isCanceled()) {
                return "[monde] La prise s’échappe.";
            }
            return "[monde] " + name(player) + " pêche " + stack;
        });
    }

    /** Kills a mob (a monster such as zombie, or an animal such as cow). */
    public String kill(String kind) {
        return onServer(player -> {
            String id = kind.toLowerCase(Locale.ROOT).replace("minecraft:", "");
            Mob mob = MONSTERS.contains(id) ? new Monster(id, player.level()) : new Animal(id, player.level());
            mob.setPos(player.getX() + 2, player.getY(), player.getZ());
            if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(mob, new DamageSource(player))).isCanceled()) {
                return "[monde] " + id + " survit.";
            }
            // The mob is removed without loot or experience, both of which the game gives when a
            // player kills a mob.
            mob.setRemoved();
            player.getStats().increment(Stats.CUSTOM.get(Stats.MOB_KILLS), 1);
            return "[monde] " + name(player) + " tue " + id + (mob instanceof Monster ? " (monstre)" : "");
        });
    }

    /** Takes crafted items from the crafting grid. */
    public String craft(String item, int count) {
        return onServer(player -> {
            ItemStack stack = new ItemStack(item(item), count);
            // Only the event is posted: no ingredients are used up and the stack is not handed to
            // the player.
            NeoForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(player, stack));
            return "[monde] " + name(player) + " fabrique " + stack;
        });
    }

    /** Runs the action on the server thread for the client's player, then delivers what it sent. */
    private String onServer(Function<ServerPlayer, String> action) {
        var client = host.client();
        if (client == null || client.player == null || host.server() == null) {
            return "Pas en jeu.";
        }
        ServerPlayer player = host.server().getPlayerList().getPlayer(client.player.getUUID());
        AtomicReference<String> result = new AtomicReference<>();
        host.server().execute(() -> {
            try {
                result.set(action.apply(player));
            } catch (IllegalArgumentException refused) {
                result.set(refused.getMessage());
            }
        });
        host.step();
        return result.get();
    }

    private BlockPos freshSpot(ServerLevel level) {
        BlockPos at;
        do {
            at = new BlockPos(2 + nextSpot++, 64, 2);
        } while (level.isChanged(at));
        return at;
    }

    private static BlockState state(String spec) {
        Matcher matcher = BLOCK.matcher(spec.strip().toLowerCase(Locale.ROOT));
        Block block = matcher.matches() ? BuiltInRegistries.BLOCK.get(ResourceLocation.parse(matcher.group(1))) : null;
        if (block == null || block == Blocks.AIR) {
            throw new IllegalArgumentException("Bloc inconnu : " + spec + " (connus : " + BuiltInRegistries.BLOCK.keySet() + ")");
        }
        if (block instanceof CropBlock crop) {
            return crop.getStateForAge(matcher.group(2) == null ? crop.getMaxAge() : Integer.parseInt(matcher.group(2)));
        }
        return block.defaultBlockState();
    }

    private static Item item(String id) {
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(id.strip().toLowerCase(Locale.ROOT)));
        if (item == null) {
            throw new IllegalArgumentException("Objet inconnu : " + id + " (connus : " + BuiltInRegistries.ITEM.keySet() + ")");
        }
        return item;
    }

    private static String name(ServerPlayer player) {
        return player.getGameProfile().getName();
    }
}
