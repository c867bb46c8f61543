/*
 * Declares GuardStone's server-side settings as a NeoForge ModConfigSpec, built once in a static
 * block and registered under the file name guardstone-server.toml. The spec fields are filled in
 * during class initialization, and the helpers read their current values on each call.
 * guardianBlock resolves the configured block id and falls back to a diamond block, and
 * isWorldAllowed applies the dimension list as either a whitelist or a blacklist.
 */
package dlr.delarosaplay.guardstone.config;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.fml.ModLoadingContext;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Central config for GuardStone.
 *
 * Backed by a SERVER ModConfigSpec; use {@link #register()} during mod init.
 *
 * Groups:
 *  - settings: crafting/guardian block, defaults for radius/altura/profundidad/max stones per player.
 *  - worlds: whitelist/blacklist dimensions.
 */
public class GuardStoneConfig {

    /**
     * Assigned by the static block below along with every value field, so register must run after
     * class loading, which Java ensures because register lives in this class.
     */
    public static ModConfigSpec SERVER_SPEC;

    // Items / crafting
    public static ModConfigSpec.ConfigValue<String> GUARDIAN_BLOCK_ID;
    public static ModConfigSpec.BooleanValue ENABLE_GUARDSTONE_CRAFTING;
    public static ModConfigSpec.BooleanValue DESTROY_GUARDSTONE_ON_BREAK;

    // Limits
    public static ModConfigSpec.IntValue DEFAULT_RADIUS;
    public static ModConfigSpec.IntValue DEFAULT_HEIGHT;
    public static ModConfigSpec.IntValue DEFAULT_DEPTH;
    public static ModConfigSpec.IntValue MAX_STONES_PER_PLAYER;

    // Worlds
    public static ModConfigSpec.BooleanValue WORLD_WHITELIST_MODE;
    public static ModConfigSpec.ConfigValue<List<? extends String>> WORLD_LIST;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        // ==================== Settings ====================
        b.push("settings");

        GUARDIAN_BLOCK_ID = b
                .comment("ID del bloque usado como piedra guardián (por defecto guardstone:guardstone_block)")
                .define("guardian_block", "guardstone:guardstone_block");

        ENABLE_GUARDSTONE_CRAFTING = b
                .comment("Si es true, se habilita el crafteo de la piedra guardián base")
                .define("enable_guardstone_crafting", true);

        DESTROY_GUARDSTONE_ON_BREAK = b
                .comment("Si es true, al romper una piedra guardián se destruye sin soltar objeto")
                .define("destroy_guardstone_on_break", false);

        // defineInRange limits the radius to 1 through 1024 blocks, with a default of 16.
        DEFAULT_RADIUS = b
                .comment("Radio horizontal por defecto de la zona protegida")
                .defineInRange("default_radius", 16, 1, 1024);

        DEFAULT_HEIGHT = b
                .comment(
                        "Altura por defecto hacia ARRIBA desde la piedra en bloques.",
                        "Valores grandes (ej. 400) simplemente cubren hasta el techo del mundo y no rompen nada."
                )
                .defineInRange("default_height", 16, 1, 2048);

        DEFAULT_DEPTH = b
                .comment(
                        "Profundidad por defecto hacia ABAJO desde la piedra en bloques.",
                        "Valores grandes (ej. 400) simplemente cubren hasta el fondo del mundo y no rompen nada."
                )
                .defineInRange("default_depth", 16, 1, 2048);

        // The spec only bounds the value to 0 through 10,000; any meaning for 0 is up to whoever
        // reads maxStonesPerPlayer.
        MAX_STONES_PER_PLAYER = b
                .comment("Máximo de piedras guardián por jugador. 0 = sin límite.")
                .defineInRange("max_stones_per_player", 5, 0, 10_000);

        // ==================== Worlds ====================
        b.push("worlds");
        WORLD_WHITELIST_MODE = b
                .comment("Si es true, 'worlds' actúa como whitelist; si es false, como blacklist")
                .define("whitelist_mode", true);

        WORLD_LIST = b
                .comment("Lista de dimensiones donde GuardStone está activo. Ej: minecraft:overworld")
                .defineList("list", List.of("minecraft:overworld"), o -> o instanceof String);

        // The two pops must match the two pushes, in reverse order, before build.
        b.pop(); // worlds

        b.pop(); // settings

        SERVER_SPEC = b.build();
    }

    /**
     * Registers the config in the mod's active container.
     */
    public static void register() {
        // Must run while this mod's container is the active one, because getActiveContainer picks
        // the container from the current loading context.
        ModLoadingContext.get()
                .getActiveContainer()
                .registerConfig(ModConfig.Type.SERVER, SERVER_SPEC, "guardstone-server.toml");
    }

    // ==================== Helpers ====================

    public static Block guardianBlock() {
        // Three fallbacks all lead to a diamond block: a blank id, an id that cannot be parsed,
        // and an id that is not in the block registry.
        String id = GUARDIAN_BLOCK_ID.get();
        if (id == null || id.isBlank()) {
            return Blocks.DIAMOND_BLOCK;
        }
        ResourceLocation rl = ResourceLocation.tryParse(id);
        if (rl == null) {
            return Blocks.DIAMOND_BLOCK;
        }
        return BuiltInRegistries.BLOCK.getOptional(rl).orElse(Blocks.DIAMOND_BLOCK);
    }

    public static boolean isGuardstoneCraftingEnabled() {
        return ENABLE_GUARDSTONE_CRAFTING.get();
    }

    public static int defaultRadius() { return DEFAULT_RADIUS.get(); }

    public static int defaultHeight() { return DEFAULT_HEIGHT.get(); }

    public static int defaultDepth() { return DEFAULT_DEPTH.get(); }

    public static int maxStonesPerPlayer() { return MAX_STONES_PER_PLAYER.get(); }

    public static boolean destroyGuardstoneOnBreak() { return DESTROY_GUARDSTONE_ON_BREAK.get(); }

    /**
     * Exact string match on the dimension id; in whitelist mode with the default list the
     * overworld is allowed and minecraft:the_nether is not, and blacklist mode flips both results.
     */
    public static boolean isWorldAllowed(Level world) {
        String id = world.dimension().location().toString();
        List<? extends String> worlds = WORLD_LIST.get();
        boolean listed = worlds.stream().anyMatch(id::equals);
        return WORLD_WHITELIST_MODE.get() ? listed : !listed;
    }
}
