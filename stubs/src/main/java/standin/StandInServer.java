package standin;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Ambient;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.entity.WaterMob;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

import com.sk89q.worldguard.bukkit.WorldGuardPlugin;

import io.papermc.paper.event.player.PrePlayerAttackEntityEvent;

/**
 * Stand-in for a Bukkit/Paper server, to run the plug-in the way a server runs it. It loads a plug-in jar
 * from its plugin.yml (data folder plugins/NAME under the working folder), ticks 20 times a second, and
 * plays the game's part from console lines read on standard input (see README). What a player would see is
 * shown as one line on the console and kept for tests to read.
 */
public class StandInServer implements Server {
    private static final String WORLDGUARD_YML = "name: WorldGuard\nversion: 7.0-standin\nmain: " + WorldGuardPlugin.class.getName()
            + "\ncommands:\n  rg:\n    aliases: [region, regions]\n    usage: /<command> define|flag ...\n";
    private static StandInServer current;

    private final File root;
    private final World world = new World("world");
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, LivingEntity> named = new LinkedHashMap<>();
    private final List<String> output = new ArrayList<>();
    private final CommandSender console = new Console();
    private final boolean echo;
    private long lastTick = System.currentTimeMillis();
    private boolean stopped;

    public StandInServer(File root, boolean echo) {
        this.root = root;
        this.echo = echo;
        current = this;
        Bukkit.setServer(this);
    }

    public static StandInServer get() {
        return current;
    }

    /** Shows one line of what a player would see, and keeps it. */
    public static void show(String line) {
        current.output.add(line);
        if (current.echo) {
            System.out.println(line);
        }
    }

    public List<String> getOutput() {
        return output;
    }

    public World getWorld() {
        return world;
    }

    /** Loads a plug-in jar (or classes folder) as a server loads one from plugins/, and enables it. */
    public JavaPlugin loadPlugin(File file) throws IOException, ReflectiveOperationException {
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
        URL yml = loader.findResource("plugin.yml");
        if (yml == null) {
            throw new IOException(file + " holds no plugin.yml");
        }
        try (InputStream in = yml.openStream()) {
            PluginDescriptionFile description = new PluginDescriptionFile(in);
            Object plugin = loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
            return enable((JavaPlugin) plugin, description, loader);
        }
    }

    /** Loads the WorldGuard stand-in beside the plug-in. */
    public JavaPlugin loadWorldGuard() {
        PluginDescriptionFile description = new PluginDescriptionFile(new ByteArrayInputStream(WORLDGUARD_YML.getBytes(StandardCharsets.UTF_8)));
        return enable(new WorldGuardPlugin(), description, null);
    }

    @SuppressWarnings("unchecked")
    private JavaPlugin enable(JavaPlugin plugin, PluginDescriptionFile description, ClassLoader loader) {
        plugin.init(this, description, new File(root, "plugins/" + description.getName()), loader);
        description.getCommands().forEach((name, info) -> {
            Map<String, Object> details = info == null ? Map.of() : info;
            List<String> aliases = (List<String>) details.getOrDefault("aliases", List.of());
            PluginCommand command = new PluginCommand(name, (String) details.get("usage"), plugin);
            commands.put(name.toLowerCase(Locale.ROOT), command);
            aliases.forEach(alias -> commands.putIfAbsent(alias.toLowerCase(Locale.ROOT), command));
        });
        Logger.getLogger("Server").info("Enabling " + description.getName() + " v" + description.getVersion());
        pluginManager.enablePlugin(plugin);
        return plugin;
    }

    /** Disables every plug-in, the last loaded first. */
    public void shutdown() {
        List<org.bukkit.plugin.Plugin> plugins = Arrays.asList(pluginManager.getPlugins());
        for (int i = plugins.size() - 1; i >= 0; i--) {
            Logger.getLogger("Server").info("Disabling " + plugins.get(i).getName());
            pluginManager.disablePlugin(plugins.get(i));
        }
    }

    /** Waits for the rest of this tick's 50 ms, then runs the scheduler's next tick. */
    public void tick() {
        try {
            Thread.sleep(millisToNextTick());
        } catch (InterruptedException interrupted) {
            Thread.currentThread().interrupt();
        }
        lastTick = System.currentTimeMillis();
        scheduler.tick();
    }

    private long millisToNextTick() {
        return Math.max(0L, lastTick + 50L - System.currentTimeMillis());
    }

    /** Runs one console line (see the README for the list). */
    public void run(String line) {
        String[] a = line.trim().split("\\s+");
        try {
            switch (a[0].toLowerCase(Locale.ROOT)) {
                case "" -> { }
                case "join" -> join(a[1]);
                case "summon" -> summon(a);
                case "tp" -> entity(a[1]).teleport(new Location(world, Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4])));
                case "give" -> player(a[1]).getInventory().setItemInMainHand(new ItemStack(material(a[2])));
                case "gamemode" -> player(a[2]).setGameMode(GameMode.valueOf(a[1].toUpperCase(Locale.ROOT)));
                case "op" -> player(a[1]).setOp(true);
                case "perm" -> player(a[1]).addPermission(a[2]);
                case "setblock" -> world.setTypeAt(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]), material(a[4]));
                case "damage" -> damage(a);
                case "kill" -> damage(entity(a[1]), Float.MAX_VALUE, DamageCause.KILL, null);
                case "click" -> click(player(a[1]), Integer.parseInt(a[2]));
                case "drag" -> drag(player(a[1]), Arrays.stream(a, 2, a.length).map(Integer::valueOf).collect(Collectors.toSet()));
                case "as" -> dispatchCommand(player(a[1]), line.trim().split("\\s+", 3)[2]);
                case "quit" -> quit(player(a[1]));
                case "wait" -> {
                    for (int ticks = Integer.parseInt(a[1]); ticks > 0; ticks--) {
                        tick();
                    }
                }
                case "stop" -> stopped = true;
                default -> dispatchCommand(console, line.trim());
            }
        } catch (RuntimeException failure) {
            show("error: " + line.trim() + ": " + failure.getMessage());
        }
    }

    private void join(String name) {
        if (named.get(name) instanceof Player player && player.isOnline()) {
            throw new IllegalStateException(name + " is online already");
        }
        named.put(name, world.addEntity(new Player(name, new Location(world, 0, 64, 0))));
    }

    private void summon(String[] a) {
        EntityType type = EntityType.valueOf(a[1].toUpperCase(Locale.ROOT));
        Location at = a.length >= 6 ? new Location(world, Double.parseDouble(a[3]), Double.parseDouble(a[4]), Double.parseDouble(a[5]))
                : new Location(world, 0, 64, 0);
        double maxHealth = a.length >= 7 ? Double.parseDouble(a[6]) : type.getMaxHealth();
        if (type == EntityType.PLAYER || maxHealth <= 0) {
            throw new IllegalArgumentException("cannot summon a " + type + " with max health " + maxHealth);
        }
        LivingEntity mob = switch (type.getKind()) {
            case 'M' -> new MonsterMob(type, a[2], at, maxHealth);
            case 'A' -> new AnimalMob(type, a[2], at, maxHealth);
            case 'W' -> new WaterMobImpl(type, a[2], at, maxHealth);
            case 'B' -> new AmbientMob(type, a[2], at, maxHealth);
            default -> new LivingEntity(type, a[2], at, maxHealth);
        };
        named.put(a[2], world.addEntity(mob));
    }

    /**
     * damage TARGET AMOUNT [CAUSE] [by ATTACKER]; with PROJECTILE an arrow shot by the attacker hits. A player's
     * melee hit starts an attack first, which resets the player's attack strength before the damage event.
     */
    private void damage(String[] a) {
        int by = Arrays.asList(a).indexOf("by");
        LivingEntity attacker = by > 0 ? entity(a[by + 1]) : null;
        DamageCause cause = a.length > 3 && by != 3 ? DamageCause.valueOf(a[3].toUpperCase(Locale.ROOT))
                : attacker == null ? DamageCause.CUSTOM : DamageCause.ENTITY_ATTACK;
        Entity damager = attacker;
        if (cause == DamageCause.ENTITY_ATTACK && attacker instanceof Player player) {
            PrePlayerAttackEntityEvent attack = new PrePlayerAttackEntityEvent(player);
            pluginManager.callEvent(attack);
            if (attack.isCancelled()) {
                return;
            }
            player.resetAttackCooldown();
        }
        if (cause == DamageCause.PROJECTILE && attacker != null) {
            damager = world.addEntity(new Projectile(EntityType.ARROW, attacker.getLocation().add(0, 1.5, 0), attacker));
        }
        damage(entity(a[1]), Double.parseDouble(a[2]), cause, damager);
        if (damager != attacker) {
            damager.remove();
        }
    }

    /** Fires the damage event; unless it is cancelled, lowers health, and at 0 the entity dies. */
    public void damage(LivingEntity target, double amount, DamageCause cause, Entity damager) {
        if (target.isDead()) {
            return;
        }
        EntityDamageEvent event = damager == null ? new EntityDamageEvent(target, cause, amount)
                : new EntityDamageByEntityEvent(damager, target, cause, amount);
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            return;
        }
        double health = Math.max(0.0D, target.getHealth() - event.getFinalDamage());
        target.setHealth(health);
        if (health <= 0.0D) {
            show("death " + target.getName());
            pluginManager.callEvent(target instanceof Player player ? new PlayerDeathEvent(player) : new EntityDeathEvent(target));
            if (!(target instanceof Player)) {
                // Non-player entities vanish at once here; in the game a dead mob lingers for its
                // death animation before it is removed.
                target.remove();
            }
        }
    }

    /** A click on a raw slot of the open menu; uncancelled, it takes the item out of the slot. */
    private void click(Player player, int slot) {
        Inventory top = menu(player);
        InventoryClickEvent event = new InventoryClickEvent(top, player, slot);
        pluginManager.callEvent(event);
        if (!event.isCancelled() && slot >= 0 && slot < top.getSize()) {
            // The item is dropped from the slot outright, not moved to the player's cursor as in
            // the game.
            top.setItem(slot, null);
        }
    }

    private void drag(Player player, Set<Integer> slots) {
        // Nothing is placed into the dragged slots even when the event goes uncancelled, unlike
        // the game.
        pluginManager.callEvent(new InventoryDragEvent(menu(player), slots));
    }

    private Inventory menu(Player player) {
        if (player.getOpenInventory() == null) {
            throw new IllegalStateException(player.getName() + " has no menu open");
        }
        return player.getOpenInventory();
    }

    private void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        player.closeInventory();
        player.setOffline();
    }

    /** The living entity or online player of that label or name. */
    public LivingEntity entity(String label) {
        LivingEntity entity = named.get(label);
        if (entity == null || !entity.isValid()) {
            throw new IllegalArgumentException("no living entity or online player named " + label);
        }
        return entity;
    }

    public Player player(String name) {
        if (named.get(name) instanceof Player player && player.isOnline()) {
            return player;
        }
        throw new IllegalArgumentException("no online player named " + name);
    }

    private static Material material(String name) {
        Material material = Material.matchMaterial(name);
        if (material == null) {
            throw new IllegalArgumentException("unknown material " + name);
        }
        return material;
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
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().replaceFirst("^/", "").split("\\s+");
        // Only the plain label or alias is looked up; Bukkit also accepts the plugin-name:command
        // form.
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        try {
            return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (RuntimeException failure) {
            Logger.getLogger("Server").log(Level.SEVERE, "Unhandled exception executing '" + commandLine + "'", failure);
            sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
            return false;
        }
    }

    @Override
    public Player getPlayer(UUID id) {
        return world.getEntities().stream().filter(entity -> entity instanceof Player && entity.getUniqueId().equals(id))
                .map(Player.class::cast).filter(Player::isOnline).findFirst().orElse(null);
    }

    @Override
    public Entity getEntity(UUID id) {
        return world.getEntities().stream().filter(entity -> entity.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public Inventory createInventory(InventoryHolder holder, int size, String title) {
        return new Inventory(holder, size, title);
    }

    /** java -jar standin-server.jar [--worldguard] PLUGIN.jar, then console lines on standard input. */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
        List<String> options = new ArrayList<>(Arrays.asList(args));
        boolean worldGuard = options.remove("--worldguard");
        if (options.size() != 1) {
            System.err.println("usage: java -jar standin-server.jar [--worldguard] PLUGIN.jar");
            System.exit(2);
        }
        StandInServer server = new StandInServer(new File("."), true);
        if (worldGuard) {
            server.loadWorldGuard();
        }
        server.loadPlugin(new File(options.get(0)));

        String end = new String("end of input");
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException ignored) {
                // End of input all the same.
            }
            lines.add(end);
        }, "console");
        reader.setDaemon(true);
        reader.start();

        while (!server.stopped) {
            if (server.millisToNextTick() == 0L) {
                server.tick();
                continue;
            }
            String line = lines.poll(server.millisToNextTick(), TimeUnit.MILLISECONDS);
            if (line == end) {
                break;
            }
            if (line != null) {
                server.run(line);
            }
        }
        server.shutdown();
    }

    /** The console: it has every permission, and what it is told is shown as a message to CONSOLE. */
    private static final class Console implements CommandSender {
        @Override
        public void sendMessage(String message) {
            show("message CONSOLE: " + ChatColor.stripColor(message));
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    }

    private static final class MonsterMob extends LivingEntity implements Monster {
        MonsterMob(EntityType type, String label, Location location, double maxHealth) {
            super(type, label, location, maxHealth);
        }
    }

    private static final class AnimalMob extends LivingEntity implements Animals {
        AnimalMob(EntityType type, String label, Location location, double maxHealth) {
            super(type, label, location, maxHealth);
        }
    }

    private static final class WaterMobImpl extends LivingEntity implements WaterMob {
        WaterMobImpl(EntityType type, String label, Location location, double maxHealth) {
            super(type, label, location, maxHealth);
        }
    }

    private static final class AmbientMob extends LivingEntity implements Ambient {
        AmbientMob(EntityType type, String label, Location location, double maxHealth) {
            super(type, label, location, maxHealth);
        }
    }
}
