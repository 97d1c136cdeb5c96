/*
 * Stand-in of a Paper server, which no registry serves here. It loads the plug-in from
 * plugin.yml as Paper does and plays, from console lines, what players do. It is no Minecraft
 * server: worlds keep no blocks, and only the events and members SolleNia uses exist.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import me.clip.placeholderapi.PlaceholderAPI;
import me.clip.placeholderapi.PlaceholderAPIPlugin;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.entity.EntityBreedEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityTameEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * The server and its console. Each console line is a player's action, a time step, or else a
 * command typed at the console; every line takes one server tick. See HELP for the lines.
 */
public class StandInServer implements Server {

    private static final String HELP = """
            Console lines (<p> is a player's name):
              join <p> [op] | quit <p>                 a player joins (an op has every permission) or leaves
              cmd <p> <command>                        the player types a command, such as: cmd Alex /quest
              chat <p> <text>                          the player chats
              click <p> <slot> [LEFT|RIGHT|SHIFT_LEFT|SHIFT_RIGHT|MIDDLE] | drag <p>   in the open menu
              break|place <p> <block>  kill|breed|tame <p> <mob>  fish|eat|enchant <p> <item>
              craft <p> <item> [amount] [shift] [<ingredient>:<stack> ...]
              walk|swim|fly <p> <blocks>  ride <p> <animal> <blocks>  tp <p> <blocks>   one block per move, tp in one move
              biome <p> <biome>                        the player steps into a block of that biome
              world <p> NORMAL|NETHER|THE_END          the player changes world
              inv <p>                                  shows the player's inventory
              papi <p> <text>                          resolves placeholders in the text for the player
              tick <n> | wait <seconds>                runs n ticks at once | lets real seconds pass, 20 ticks each
              stop                                     disables the plug-in and ends
              anything else is a console command, such as: give <p> <item> [amount]""";

    private final File pluginsFolder;
    private final PrintStream out;
    private final boolean withPlaceholderApi;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<World.Environment, World> worlds = new EnumMap<>(World.Environment.class);
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final CommandSender console;
    private JavaPlugin plugin;

    public StandInServer(File pluginsFolder, PrintStream out, boolean withPlaceholderApi) {
        this.pluginsFolder = pluginsFolder;
        this.out = out;
        this.withPlaceholderApi = withPlaceholderApi;
        worlds.put(World.Environment.NORMAL, new World("world", World.Environment.NORMAL, Biome.PLAINS, out));
        worlds.put(World.Environment.NETHER, new World("world_nether", World.Environment.NETHER, Biome.NETHER_WASTES, out));
        worlds.put(World.Environment.THE_END, new World("world_the_end", World.Environment.THE_END, Biome.THE_END, out));
        this.console = new CommandSender() {
            @Override
            public void sendMessage(Component message) {
                TextOutput.printMessage(line -> out.println("[console] " + line), message);
            }

            @Override
            public String getName() {
                return "CONSOLE";
            }
        };
    }

    /**
     * Starts a server with its plug-ins under run/plugins and reads console lines from standard
     * input until stop or the end of input.
     */
    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(new File("run/plugins"), System.out, true);
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && server.run(line)) {
            System.out.flush();
        }
        server.stop();
    }

    /**
     * Loads the stand-in PlaceholderAPI when present, then the plug-in that plugin.yml names:
     * its commands are registered, its data folder is plugins/<name>, and onEnable is called. A
     * plug-in that fails to enable is reported and disabled, as Paper does.
     */
    public void start() {
        Bukkit.setServer(this);
        PlaceholderAPI.unregisterAll();
        if (withPlaceholderApi) {
            PlaceholderAPIPlugin placeholderApi = new PlaceholderAPIPlugin();
            placeholderApi.init(this, "PlaceholderAPI", new File(pluginsFolder, "PlaceholderAPI"), createLogger("PlaceholderAPI"));
            pluginManager.addPlugin(placeholderApi);
        }
        Map<String, Object> description;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
            String name = (String) description.get("name");
            // Only the single plug-in whose plugin.yml is on this class path is loaded, by
            // reflection on its main class; Paper instead loads every plug-in jar it finds in the
            // plugins folder.
            plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
            plugin.init(this, name, new File(pluginsFolder, name), createLogger(name));
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load the plug-in from plugin.yml", e);
        }
        Object declared = description.get("commands");
        if (declared instanceof Map<?, ?> map) {
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                Object usage = entry.getValue() instanceof Map<?, ?> details ? details.get("usage") : null;
                String name = String.valueOf(entry.getKey());
                PluginCommand command = new PluginCommand(name, usage == null ? null : usage.toString(), plugin);
                commands.put(name.toLowerCase(Locale.ROOT), command);
                // As on Paper, the command can also be typed with the plug-in's name as a prefix.
                commands.put((plugin.getName() + ":" + name).toLowerCase(Locale.ROOT), command);
            }
        }
        out.println("[server] Enabling " + plugin.getName() + " v" + description.get("version"));
        pluginManager.addPlugin(plugin);
        try {
            plugin.onEnable();
        } catch (RuntimeException e) {
            out.println("[server] Error occurred while enabling " + plugin.getName() + ": " + e);
            e.printStackTrace(out);
            // After a failed enable, only onDisable runs here. The plug-in stays in the plugin
            // manager, and listeners it registered before the exception keep receiving events.
            // Paper's disabling also unregisters the plug-in's listeners and cancels its scheduled
            // tasks.
            plugin.onDisable();
        }
        out.println("[server] Done. Type help for the console's lines.");
    }

    public void stop() {
        out.println("[server] Disabling " + plugin.getName());
        // Stopping only calls onDisable; the plug-in's listeners and tasks are left in place,
        // unlike Paper's shutdown, which unregisters them. Here this makes no difference only
        // because main returns right after.
        plugin.onDisable();
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }

    private Logger createLogger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                out.println("[" + name + "] " + record.getLevel() + ": " + record.getMessage());
            }

            @Override
            public void flush() {
                out.flush();
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }

    /**
     * Runs one console line and then one tick. Returns false at stop.
     */
    public boolean run(String line) {
        String text = line.trim();
        if (text.isEmpty() || text.startsWith("#")) {
            return true;
        }
        out.println("> " + text);
        String[] words = text.split("\\s+");
        String word = words[0].toLowerCase(Locale.ROOT);
        try {
            switch (word) {
                case "stop" -> {
                    return false;
                }
                case "tick" -> {
                    for (int i = 0; i < Integer.parseInt(words[1]); i++) {
                        scheduler.tick();
                    }
                    return true;
                }
                case "wait" -> {
                    for (int i = 0; i < Integer.parseInt(words[1]); i++) {
                        Thread.sleep(1000L);
                        for (int t = 0; t < 20; t++) {
                            scheduler.tick();
                        }
                    }
                    return true;
                }
                case "help" -> out.println(HELP);
                case "join" -> join(words[1], words.length > 2 && words[2].equalsIgnoreCase("op"));
                default -> {
                    if (words.length > 1 && players.containsKey(words[1].toLowerCase(Locale.ROOT))) {
                        if (!playerAction(word, player(words[1]), words, text)) {
                            dispatchCommand(console, text);
                        }
                    } else {
                        dispatchCommand(console, text);
                    }
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        } catch (RuntimeException e) {
            out.println("[server] Cannot run '" + text + "': " + e);
        }
        // Each console line advances the scheduler by exactly one tick, so scheduled tasks only
        // make progress as lines arrive; a Paper server instead ticks on its own, twenty times a
        // second, whether or not anything is typed.
        scheduler.tick();
        return true;
    }

    /**
     * Runs a line whose second word names a known player. Returns false for a line that is no
     * player action, which is then a console command.
     */
    private boolean playerAction(String word, Player player, String[] words, String text) {
        switch (word) {
            case "quit" -> quit(player);
            case "cmd" -> dispatchCommand(player, rest(text, 2));
            case "chat" -> chat(player, rest(text, 2));
            case "click" -> click(player, Integer.parseInt(words[2]),
                    words.length > 3 ? ClickType.valueOf(words[3].toUpperCase(Locale.ROOT)) : ClickType.LEFT);
            case "drag" -> drag(player);
            case "break" -> callEvent(new BlockBreakEvent(block(player, words[2]), player));
            case "place" -> callEvent(new BlockPlaceEvent(block(player, words[2]), player));
            case "kill" -> callEvent(new EntityDeathEvent(new StandInEntity(entityType(words[2]), player, null)));
            case "breed" -> callEvent(new EntityBreedEvent(new StandInEntity(entityType(words[2]), null, null), player));
            case "tame" -> callEvent(new EntityTameEvent(new StandInEntity(entityType(words[2]), null, null), player));
            case "fish" -> callEvent(new PlayerFishEvent(player,
                    new StandInEntity(EntityType.ITEM, null, new ItemStack(material(words[2]))), PlayerFishEvent.State.CAUGHT_FISH));
            case "eat" -> callEvent(new PlayerItemConsumeEvent(player, new ItemStack(material(words[2]))));
            case "enchant" -> callEvent(new EnchantItemEvent(player, new ItemStack(material(words[2]))));
            case "craft" -> craft(player, words);
            case "walk" -> move(player, Integer.parseInt(words[2]), 1);
            case "tp" -> move(player, 1, Integer.parseInt(words[2]));
            case "swim" -> {
                player.setSwimming(true);
                move(player, Integer.parseInt(words[2]), 1);
                player.setSwimming(false);
            }
            case "fly" -> {
                player.setFlying(true);
                move(player, Integer.parseInt(words[2]), 1);
                player.setFlying(false);
            }
            case "ride" -> {
                player.setVehicle(new StandInEntity(entityType(words[2]), null, null));
                move(player, Integer.parseInt(words[3]), 1);
                player.setVehicle(null);
            }
            case "biome" -> {
                Location at = player.getLocation();
                player.getWorld().setBiome(at.getBlockX() + 1, at.getBlockZ(), Biome.valueOf(words[2].toUpperCase(Locale.ROOT)));
                move(player, 1, 1);
            }
            case "world" -> player.setLocation(spawn(worlds.get(World.Environment.valueOf(words[2].toUpperCase(Locale.ROOT)))));
            case "inv" -> {
                ItemStack[] contents = player.getInventory().getStorageContents();
                for (int slot = 0; slot < contents.length; slot++) {
                    if (contents[slot] != null) {
                        player.show(" inventory", "slot " + slot + ": " + contents[slot].getAmount() + "x " + contents[slot].getType().name());
                    }
                }
            }
            case "papi" -> player.show(" placeholders", PlaceholderAPI.setPlaceholders(player, rest(text, 2)));
            default -> {
                return false;
            }
        }
        return true;
    }

    private static String rest(String text, int skipWords) {
        String[] parts = text.split("\\s+", skipWords + 1);
        return parts.length > skipWords ? parts[skipWords] : "";
    }

    private void callEvent(Event event) {
        pluginManager.callEvent(event);
    }

    private Player player(String name) {
        Player player = players.get(name.toLowerCase(Locale.ROOT));
        if (player == null || !player.isOnline()) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private static Material material(String name) {
        Material material = Material.matchMaterial(name);
        if (material == null) {
            throw new IllegalArgumentException("unknown material " + name);
        }
        return material;
    }

    private static EntityType entityType(String name) {
        return EntityType.valueOf(name.toUpperCase(Locale.ROOT));
    }

    private static Block block(Player player, String material) {
        Location at = player.getLocation();
        return new Block(player.getWorld(), at.getBlockX(), at.getBlockZ(), material(material));
    }

    private static Location spawn(World world) {
        return new Location(world, 0.5, 64, 0.5);
    }

    /**
     * A player joins; a player who was here before comes back with the same inventory. Offline
     * mode gives each name its fixed UUID.
     */
    public Player join(String name, boolean op) {
        Player player = players.get(name.toLowerCase(Locale.ROOT));
        if (player == null) {
            UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
            player = new Player(name, uuid, op, spawn(worlds.get(World.Environment.NORMAL)), out);
            players.put(name.toLowerCase(Locale.ROOT), player);
        }
        player.setOnline(true);
        out.println("[server] " + name + " joined the game");
        callEvent(new PlayerJoinEvent(player));
        return player;
    }

    private void quit(Player player) {
        callEvent(new PlayerQuitEvent(player));
        player.closeInventory();
        player.setOnline(false);
        out.println("[server] " + player.getName() + " left the game");
    }

    /**
     * The chat event runs first; left uncancelled, the line reaches every player.
     */
    private void chat(Player player, String message) {
        // The chat event is raised synchronously on the console thread here, whereas Paper raises
        // AsyncPlayerChatEvent for player chat from a thread other than the main server thread.
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(player, message);
        callEvent(event);
        if (!event.isCancelled()) {
            for (Player other : getOnlinePlayers()) {
                other.show("", "<" + player.getName() + "> " + message);
            }
        }
    }

    /**
     * A click in the open menu. Left uncancelled, a click on a menu item takes it out.
     */
    private void click(Player player, int slot, ClickType type) {
        Inventory menu = player.getOpenInventory();
        if (menu == null) {
            player.show(" menu", "no menu is open");
            return;
        }
        InventoryClickEvent event = new InventoryClickEvent(menu, player, slot, type);
        callEvent(event);
        ItemStack item = slot >= 0 && slot < menu.getSize() ? menu.getItem(slot) : null;
        // An uncancelled click on a menu item moves that item straight into the player's storage
        // slots. On Paper the clicked stack normally goes onto the cursor instead, and a
        // shift-click moves it into the player's inventory.
        if (!event.isCancelled() && item != null) {
            menu.setItem(slot, null);
            player.show(" menu", "took " + item.getType().name() + " out of slot " + slot);
            player.getInventory().addItem(item);
        }
    }

    private void drag(Player player) {
        Inventory menu = player.getOpenInventory();
        if (menu == null) {
            player.show(" menu", "no menu is open");
            return;
        }
        InventoryDragEvent event = new InventoryDragEvent(menu);
        callEvent(event);
        player.show(" menu", event.isCancelled() ? "the drag was refused" : "items were dragged across the menu");
    }

    /**
     * Takes a result out of a crafting grid: craft <p> <item> [amount] [shift] [<ingredient>:<stack> ...].
     * Without ingredients the grid holds one stack of one stick.
     */
    private void craft(Player player, String[] words) {
        ItemStack result = new ItemStack(material(words[2]));
        boolean shift = false;
        List<ItemStack> matrix = new ArrayList<>();
        for (String word : Arrays.copyOfRange(words, 3, words.length)) {
            if (word.equalsIgnoreCase("shift")) {
                shift = true;
            } else if (word.contains(":")) {
                String[] parts = word.split(":", 2);
                matrix.add(new ItemStack(material(parts[0]), Integer.parseInt(parts[1])));
            } else {
                result.setAmount(Integer.parseInt(word));
            }
        }
        if (matrix.isEmpty()) {
            matrix.add(new ItemStack(Material.STICK));
        }
        callEvent(new CraftItemEvent(() -> result, new CraftingInventory(matrix.toArray(new ItemStack[0])), player, shift));
    }

    /**
     * Moves the player along the x axis, one PlayerMoveEvent per step of the given length.
     */
    private void move(Player player, int steps, int stepLength) {
        for (int i = 0; i < steps; i++) {
            Location from = player.getLocation();
            Location to = new Location(from.getWorld(), from.getX() + stepLength, from.getY(), from.getZ());
            PlayerMoveEvent event = new PlayerMoveEvent(player, from, to);
            callEvent(event);
            if (!event.isCancelled()) {
                player.setLocation(to);
            }
        }
    }

    /**
     * The vanilla give command; what does not fit is dropped at the player's feet.
     */
    private boolean give(CommandSender sender, String[] args) {
        if (sender instanceof Player player && !player.hasPermission("minecraft.command.give")) {
            sender.sendMessage(Component.text("You do not have permission to use this command."));
            return true;
        }
        // Only the first argument naming a player is taken, with no selectors such as @p, unlike
        // the vanilla command. The amount is parsed with no upper limit.
        Player target = args.length > 1 ? players.get(args[0].toLowerCase(Locale.ROOT)) : null;
        Material material = args.length > 1 ? Material.matchMaterial(args[1]) : null;
        if (target == null || !target.isOnline() || material == null) {
            sender.sendMessage(Component.text("Usage: /give <player> <item> [amount]"));
            return true;
        }
        int amount = args.length > 2 ? Integer.parseInt(args[2]) : 1;
        for (ItemStack left : target.getInventory().addItem(new ItemStack(material, amount)).values()) {
            target.getWorld().dropItemNaturally(target.getLocation(), left);
        }
        sender.sendMessage(Component.text("Gave " + amount + " [" + material.name() + "] to " + target.getName()));
        return true;
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        String label = (words[0].startsWith("/") ? words[0].substring(1) : words[0]).toLowerCase(Locale.ROOT);
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        out.println("[server] " + sender.getName() + " issued server command: /" + label
                + (args.length > 0 ? " " + String.join(" ", args) : ""));
        if (label.equals("give")) {
            return give(sender, args);
        }
        PluginCommand command = commands.get(label);
        if (command == null) {
            sender.sendMessage(Component.text("Unknown command. Type \"/help\" for help."));
            return false;
        }
        command.execute(sender, label, args);
        return true;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        // A fresh snapshot list is built on each call, while Paper returns an unmodifiable view
        // that follows players as they join and leave.
        return players.values().stream().filter(Player::isOnline).toList();
    }

    @Override
    public Player getPlayer(UUID uuid) {
        return getOnlinePlayers().stream().filter(p -> p.getUniqueId().equals(uuid)).findFirst().orElse(null);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        for (Player player : players.values()) {
            if (player.getUniqueId().equals(uuid)) {
                return player;
            }
        }
        return new OfflinePlayer() {
            @Override
            public UUID getUniqueId() {
                return uuid;
            }

            @Override
            public String getName() {
                return null;
            }
        };
    }

    @Override
    public Inventory createInventory(InventoryHolder holder, int size, Component title) {
        return new Inventory(holder, size, title);
    }

    @Override
    public PlayerProfile createPlayerProfile(UUID uuid, String name) {
        // Neither the UUID nor the name is checked here. Paper's createPlayerProfile throws
        // IllegalArgumentException when the UUID is null and the name is null or blank.
        return new PlayerProfile(uuid, name);
    }

    @Override
    public CommandSender getConsoleSender() {
        return console;
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }
}
