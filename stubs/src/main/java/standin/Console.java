// The stand-in host's console: a server on a world folder, a local client, and one typed line for each action.
package standin;

import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.stream.Collectors;

import journeymap.client.api.event.ClientEvent;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.piston.PistonStructureResolver;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.level.PistonEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class Console {
    private static final List<String> printed = new ArrayList<>();
    private static final double EYE_HEIGHT = 1.62;

    private final Path world;
    private final MinecraftServer server;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final List<Entity> entities = new ArrayList<>();
    private final Minecraft client = Minecraft.getInstance();

    /** Reads lines from standard input until it ends, then saves the world and stops. */
    public static void main(String[] args) throws Exception {
        Console console = new Console(Path.of(args.length > 0 ? args[0] : "run/world"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) console.run(line);
        console.stop();
    }

    /** What a player, the client or the server sees: one line. */
    public static void print(String line) {
        System.out.println(line);
        printed.add(line);
    }

    /** Loads the mod (once) and starts a server on the world folder. */
    public Console(Path world) throws Exception {
        Loader.load();
        this.world = world;
        for (ModContainer mod : ModList.get().getMods()) {
            for (ModConfig config : mod.getConfigs()) {
                if (config.type() == ModConfig.Type.SERVER) config.spec().load(world.resolve("serverconfig").resolve(config.fileName()));
            }
        }
        server = new MinecraftServer(world, Loader.advancements());
        ServerLifecycleHooks.handleServerAboutToStart(server);
        Loader.GAME_BUS.post(new RegisterCommandsEvent(dispatcher));
        print("[server] started on " + world);
    }

    /** Every player leaves, the saved data is written, the server stops. */
    public void stop() throws IOException {
        for (ServerPlayer player : new ArrayList<>(server.getPlayerList().getPlayers())) leave(player);
        server.saveAllData();
        ServerLifecycleHooks.handleServerStopped();
        print("[server] saved and stopped");
    }

    /** Runs one line and returns what it printed. */
    public List<String> run(String line) {
        printed.clear();
        line = line.trim();
        try {
            if (!line.isEmpty() && !line.startsWith("#")) exec(line, line.split("\\s+"));
        } catch (Exception e) {
            print("[server] error: " + e);
        }
        return new ArrayList<>(printed);
    }

    private void exec(String line, String[] w) throws Exception {
        if (line.startsWith("/")) {
            command(null, line.substring(1));
            return;
        }
        switch (w[0]) {
            case "join" -> join(w[1], w.length > 2 && w[2].equals("op"));
            case "leave" -> leave(player(w[1]));
            case "setblock" -> {
                server.overworld().setBlockAndUpdate(pos(w, 1), block(w[4]).defaultBlockState());
                print("[server] set " + pos(w, 1) + " to " + w[4]);
            }
            case "summon" -> summon(w[1], pos(w, 2));
            case "block" -> print("[server] block " + pos(w, 1) + ": " + server.overworld().getBlockState(pos(w, 1)).getBlock());
            case "inv" -> {
                List<ItemStack> inventory = player(w[1]).getInventory();
                print("[server] inv " + w[1] + ": " + (inventory.isEmpty() ? "empty" : inventory.stream().map(String::valueOf).collect(Collectors.joining(", "))));
            }
            case "explode" -> explode(pos(w, 1), Integer.parseInt(w[4]));
            case "piston" -> piston(pos(w, 1), Direction.valueOf(w[4].toUpperCase(Locale.ROOT)), w.length > 5 && w[5].equals("retract"));
            case "screen" -> screen();
            case "click" -> click(line.substring(line.indexOf(' ') + 1));
            case "type" -> type(Integer.parseInt(w[1]), w.length > 2 ? line.split("\\s+", 3)[2] : "");
            case "esc" -> {
                openScreen().onClose();
                print("[client] screen closed");
            }
            case "render" -> render();
            case "map" -> map();
            default -> act(player(w[0]), line.substring(w[0].length()).trim(), w);
        }
    }

    // A player's own line: "<name> <action> ..."
    private void act(ServerPlayer player, String rest, String[] w) throws Exception {
        if (rest.startsWith("/")) {
            command(player, rest.substring(1));
            return;
        }
        String name = w[0];
        switch (w[1]) {
            case "tp" -> {
                player.setPos(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
                print("[server] " + name + " at " + player.blockPosition());
                // The game posts this after every tick; here one Post follows each teleport, so
                // tick listeners run only when a player moves by tp.
                Loader.GAME_BUS.post(new PlayerTickEvent.Post(player));
            }
            case "dim" -> changeDimension(player, w[2]);
            case "sneak" -> player.setShiftKeyDown(w[2].equals("on"));
            case "place" -> {
                BlockPos pos = pos(w, 2);
                BlockState state = block(w[5]).defaultBlockState();
                boolean done = !cancelled(new BlockEvent.EntityPlaceEvent(player.level(), pos, state, player));
                // Unlike the game, no item is taken from the player and any block id can be
                // placed.
                if (done) player.level().setBlockAndUpdate(pos, state);
                print("[server] " + (done ? "placed " + w[5] + " at " + pos : "place cancelled"));
            }
            case "break" -> {
                BlockPos pos = pos(w, 2);
                BlockState state = player.level().getBlockState(pos);
                boolean done = !cancelled(new BlockEvent.BreakEvent(player.level(), pos, state, player));
                // Any player breaks any block here at once, with no mining time or game-mode check
                // as in the game.
                if (done) player.level().removeBlock(pos, false);
                print("[server] " + (done ? "broke " + state.getBlock() + " at " + pos : "break cancelled"));
            }
            case "use" -> {
                BlockPos pos = pos(w, 2);
                Block block = player.level().getBlockState(pos).getBlock();
                boolean done = !cancelled(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos));
                // Nothing actually opens: a block entity block such as the chest only prints that
                // it was opened.
                print("[server] " + (!done ? "use cancelled" : block instanceof BaseEntityBlock ? name + " opened " + block : "used " + block));
            }
            case "attack" -> {
                Entity target = entity(w[2]);
                boolean done = !cancelled(new AttackEntityEvent(player, target));
                print("[server] " + (done ? name + " attacked " + describe(target) : "attack cancelled"));
            }
            case "interact" -> {
                Entity target = entity(w[2]);
                boolean done = !cancelled(new PlayerInteractEvent.EntityInteractSpecific(player, InteractionHand.MAIN_HAND, target))
                        && !cancelled(new PlayerInteractEvent.EntityInteract(player, InteractionHand.MAIN_HAND, target));
                print("[server] " + (done ? name + " interacted with " + describe(target) : "interaction cancelled"));
            }
            case "craft" -> craft(player, ResourceLocation.parse(w[2]));
            default -> throw new IllegalArgumentException("unknown action " + w[1]);
        }
    }

    private boolean cancelled(ICancellableEvent event) {
        Loader.GAME_BUS.post((net.neoforged.bus.api.Event) event);
        return event.isCanceled();
    }

    private void command(ServerPlayer player, String command) {
        CommandSourceStack source = new CommandSourceStack(server, player);
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        }
    }

    private void join(String name, boolean op) {
        if (server.getPlayerList().getPlayerByName(name) != null) throw new IllegalArgumentException(name + " is already online");
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        ServerPlayer player = new ServerPlayer(server, server.overworld(), profile, op ? 4 : 0);
        // Players start at 0, 64, 0 in the overworld, not at the world's spawn as in the game, and
        // a name can be online only once.
        player.setPos(0, 64, 0);
        server.getProfileCache().add(profile);
        server.getPlayerList().getPlayers().add(player);
        print("[server] " + name + " joined the game");
        // The first player to join plays on the local client
        boolean local = client.player == null;
        if (local) {
            client.player = player;
            client.level = new ClientLevel(player.level().dimension(), player.serverLevel().blocks());
        }
        Loader.GAME_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        if (local) Loader.JOURNEYMAP.fire(ClientEvent.Type.MAPPING_STARTED, client.level.dimension());
    }

    private void leave(ServerPlayer player) throws IOException {
        server.getPlayerList().getPlayers().remove(player);
        player.getAdvancements().save();
        print("[server] " + player.getGameProfile().getName() + " left the game");
        if (player != client.player) return;
        Loader.JOURNEYMAP.fire(ClientEvent.Type.MAPPING_STOPPED, client.level.dimension());
        client.setScreen(null);
        client.player = null;
        client.level = null;
    }

    private void changeDimension(ServerPlayer player, String id) {
        ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(id)));
        if (level == null) throw new IllegalArgumentException("no dimension " + id);
        boolean local = player == client.player;
        if (local) Loader.JOURNEYMAP.fire(ClientEvent.Type.MAPPING_STOPPED, client.level.dimension());
        player.setLevel(level);
        print("[server] " + player.getGameProfile().getName() + " is now in " + id);
        if (local) client.level = new ClientLevel(level.dimension(), level.blocks());
        Loader.GAME_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player));
        if (local) Loader.JOURNEYMAP.fire(ClientEvent.Type.MAPPING_STARTED, level.dimension());
    }

    private void summon(String type, BlockPos pos) {
        Entity entity = switch (type) {
            case "armor_stand" -> new ArmorStand(server.overworld());
            case "item_frame" -> new Entity("item_frame", UUID.randomUUID(), server.overworld());
            default -> throw new IllegalArgumentException("cannot summon " + type);
        };
        entity.setPos(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        entities.add(entity);
        print("[server] summoned " + describe(entity) + " at " + pos);
    }

    /**
     * Unlike the game, no crafting grid or ingredients are involved: the result of the recipe file
     * under data/<namespace>/recipe is crafted outright, with count 1 if the file gives none, and
     * lands in the inventory or is dropped when it does not fit.
     */
    private void craft(ServerPlayer player, ResourceLocation id) throws IOException {
        JsonObject recipe = Loader.readJson("data/" + id.getNamespace() + "/recipe/" + id.getPath() + ".json");
        if (recipe == null) throw new IllegalArgumentException("no recipe for " + id);
        JsonObject result = recipe.getAsJsonObject("result");
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(result.get("id").getAsString()));
        ItemStack stack = new ItemStack(item, result.has("count") ? result.get("count").getAsInt() : 1);
        Loader.GAME_BUS.post(new PlayerEvent.ItemCraftedEvent(player, stack));
        print("[server] " + player.getGameProfile().getName() + " crafted " + stack);
        if (!stack.isEmpty() && !player.addItem(stack)) player.drop(stack, false);
    }

    /**
     * Unlike the game's explosion, which traces rays and weighs each block's blast resistance,
     * this takes every non-air block whose offset lies within the sphere, e.g. radius 1 checks 27
     * spots and keeps the 7 with x²+y²+z² ≤ 1; listeners may remove entries from the same list,
     * which is then destroyed, so the printed "of" count is the size before them.
     */
    private void explode(BlockPos center, int radius) {
        ServerLevel level = server.overworld();
        List<BlockPos> affected = new ArrayList<>();
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    BlockPos pos = center.offset(x, y, z);
                    if (x * x + y * y + z * z <= radius * radius && !level.isEmptyBlock(pos)) affected.add(pos);
                }
            }
        }
        int reached = affected.size();
        Loader.GAME_BUS.post(new ExplosionEvent.Detonate(level, affected));
        affected.forEach(pos -> level.removeBlock(pos, false));
        print("[server] explosion at " + center + " destroyed " + affected.size() + " of " + reached + " blocks");
    }

    // A piston facing the direction pushes, or with "retract" a sticky one pulls
    private void piston(BlockPos pos, Direction direction, boolean retract) {
        ServerLevel level = server.overworld();
        if (cancelled(new PistonEvent.Pre(level, pos, direction, retract ? PistonEvent.PistonMoveType.RETRACT : PistonEvent.PistonMoveType.EXTEND))) {
            print("[server] piston cancelled");
            return;
        }
        PistonStructureResolver resolver = new PistonStructureResolver(level, pos, direction, !retract);
        if (!resolver.resolve()) {
            print("[server] piston cannot push");
            return;
        }
        // No piston block has to exist at the position, and unlike NeoForge no PistonEvent.Post
        // follows the move. Crops in the way are removed first; then the line moves from its far
        // end back, so each block lands on a spot already emptied, e.g. pushing two blocks east
        // moves the farther one before the nearer would overwrite it.
        resolver.getToDestroy().forEach(p -> level.removeBlock(p, false));
        List<BlockPos> line = resolver.getToPush();
        for (int i = line.size() - 1; i >= 0; i--) {
            BlockState state = level.getBlockState(line.get(i));
            level.removeBlock(line.get(i), true);
            level.setBlockAndUpdate(line.get(i).relative(resolver.getPushDirection()), state);
        }
        print("[server] piston " + (retract ? "pulled " : "pushed ") + line.size() + " blocks, broke " + resolver.getToDestroy().size());
    }

    private Screen openScreen() {
        if (client.screen == null) throw new IllegalStateException("no screen is open");
        return client.screen;
    }

    private void screen() {
        Screen screen = openScreen();
        GuiGraphics graphics = new GuiGraphics();
        screen.render(graphics, -1, -1, 0);
        print("[client] screen \"" + screen.getTitle().getString() + "\"");
        graphics.drawn().forEach(d -> print("[client] " + d));
    }

    private void click(String text) {
        Screen screen = openScreen();
        AbstractWidget widget = screen.children().stream().filter(c -> c.getMessage().getString().contains(text)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no widget labelled " + text));
        double x = widget.getX() + widget.getWidth() / 2.0;
        double y = widget.getY() + widget.getHeight() / 2.0;
        print("[client] click \"" + widget.getMessage().getString() + "\"");
        screen.mouseClicked(x, y, 0);
        screen.mouseReleased(x, y, 0);
    }

    private void type(int n, String text) {
        List<EditBox> boxes = openScreen().children().stream().filter(c -> c instanceof EditBox).map(c -> (EditBox) c).collect(Collectors.toList());
        if (n < 1 || n > boxes.size()) throw new IllegalArgumentException("no edit box " + n);
        boxes.get(n - 1).setValue(text);
        print("[client] edit box " + n + " = \"" + text + "\"");
    }

    private void render() {
        if (client.player == null) throw new IllegalStateException("no local player");
        Camera camera = new Camera(new Vec3(client.player.getX(), client.player.getY() + EYE_HEIGHT, client.player.getZ()));
        print("[client] frame");
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values()) {
            Loader.GAME_BUS.post(new RenderLevelStageEvent(stage, camera, new PoseStack()));
        }
    }

    private void map() {
        if (client.level == null) throw new IllegalStateException("no local player");
        Loader.JOURNEYMAP.fire(ClientEvent.Type.DISPLAY_UPDATE, client.level.dimension());
        var shown = Loader.JOURNEYMAP.shown(client.level.dimension());
        print("[client] map of " + client.level.dimension().location() + ": " + shown.size() + " overlays");
        shown.forEach(o -> print("[client] overlay " + o));
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) throw new IllegalArgumentException("no player " + name + " online");
        return player;
    }

    private Entity entity(String number) {
        int n = Integer.parseInt(number);
        if (n < 1 || n > entities.size()) throw new IllegalArgumentException("no entity " + number);
        return entities.get(n - 1);
    }

    private String describe(Entity entity) { return entity.getTypeName() + " #" + (entities.indexOf(entity) + 1); }

    private static BlockPos pos(String[] w, int i) {
        return new BlockPos(Integer.parseInt(w[i]), Integer.parseInt(w[i + 1]), Integer.parseInt(w[i + 2]));
    }

    private static Block block(String id) {
        Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(id));
        if (block == null) throw new IllegalArgumentException("unknown block " + id);
        return block;
    }
}
