/*
 * Builds a 54-slot admin chest menu of config toggles and utility buttons and handles clicks in
 * it. openGUI draws each toggle from the current config value, and onClick maps raw slot numbers
 * back to the same config paths or actions, so the slots in both methods must stay in step. After
 * each change the menu is reopened on the next tick so its status lines show the new values. Menus
 * are recognised by a private holder class rather than by title, and clicks and drags into the top
 * inventory are cancelled so items cannot be taken. A per-player timestamp map throttles actions
 * to one per 250 ms.
 */
package utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.Ghoul.PixelBlood.Main;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class GUIMenu implements Listener {

    /**
     * Static so the static helpers can reach the config; set by the constructor, or fetched from
     * Main.getInstance the first time openGUI runs without it.
     */
    private static Main plugin;

    private static final String TITLE = ChatColor.DARK_RED + "" + ChatColor.BOLD + "PixelBlood " +
            ChatColor.DARK_GRAY + "| " + ChatColor.GOLD + "Admin";

    private static final String PREFIX = Main.PREFIX;

    /**
     * Time of the last accepted action per player UUID, shared by every open menu.
     */
    private static final Map<UUID, Long> CLICK_COOLDOWN = new HashMap<>();

    public GUIMenu(Main plugin) {
        GUIMenu.plugin = plugin;
    }

    public static void openGUI(Player player) {
        if (plugin == null) {
            plugin = Main.getInstance();
        }

        if (plugin == null || player == null) return;

        // The holder has to exist before the inventory it owns, so it receives the inventory only
        // after creation; isPixelBloodMenu relies on this holder type.
        PixelBloodMenuHolder holder = new PixelBloodMenuHolder();
        Inventory inv = Bukkit.createInventory(holder, 54, TITLE);
        holder.setInventory(inv);

        // Filling first means the setItem calls below overwrite the panes in used slots, and every
        // other slot shows filler.
        fill(inv);

        // Core mobs/players.
        inv.setItem(10, toggleItem(Material.DIAMOND, ChatColor.AQUA + "" + ChatColor.BOLD + "Player Blood", "Player.Enabled", "Toggle blood effects for players."));
        inv.setItem(11, toggleItem(Material.PORKCHOP, ChatColor.GREEN + "" + ChatColor.BOLD + "Passive Blood", "Passive-Mobs.Enabled", "Toggle blood effects for passive mobs."));
        inv.setItem(12, toggleItem(Material.POPPY, ChatColor.YELLOW + "" + ChatColor.BOLD + "Neutral Blood", "Neutral-Mobs.Enabled", "Toggle blood effects for neutral mobs."));
        inv.setItem(13, toggleItem(Material.BONE, ChatColor.RED + "" + ChatColor.BOLD + "Hostile Blood", "Hostile-Mobs.Enabled", "Toggle blood effects for hostile mobs."));
        inv.setItem(14, toggleItem(Material.ENDER_PEARL, ChatColor.DARK_PURPLE + "" + ChatColor.BOLD + "Boss Blood", "Boss-Mobs.Enabled", "Toggle blood effects for boss mobs."));
        inv.setItem(15, toggleItem(Material.REDSTONE, ChatColor.DARK_RED + "" + ChatColor.BOLD + "Death Spray", "BloodSpray.Enabled", "Toggle death blood spray fireworks."));
        inv.setItem(16, toggleItem(Material.RED_DYE, ChatColor.RED + "" + ChatColor.BOLD + "Bleeding", "Bleeding.Enabled", "Toggle bleeding damage-over-time."));

        // Combat and effect systems.
        inv.setItem(19, toggleItem(Material.IRON_SWORD, ChatColor.RED + "" + ChatColor.BOLD + "Combat Burst Engine", "Combat-Burst.Enabled", "Toggle the new v3.6 combat blood burst system."));
        inv.setItem(20, toggleItem(Material.REDSTONE_TORCH, ChatColor.DARK_RED + "" + ChatColor.BOLD + "Legacy Hit Blood", "Legacy-Hit-Blood.Enabled", "Toggle the older hit blood effect system."));
        inv.setItem(21, toggleItem(Material.IRON_AXE, ChatColor.GOLD + "" + ChatColor.BOLD + "Weapon Effects", "Weapon-Effects.Enabled", "Sword, axe, bow, trident and heavy hit styles."));
        inv.setItem(22, toggleItem(Material.WRITABLE_BOOK, ChatColor.LIGHT_PURPLE + "" + ChatColor.BOLD + "Blood Profiles", "Blood-Profiles.Enabled", "Use mob-specific colours, sizes and multipliers."));
        inv.setItem(23, toggleItem(Material.FEATHER, ChatColor.AQUA + "" + ChatColor.BOLD + "Directional Splatter", "Blood-Physics.Directional-Splatter", "Spray blood away from the attacker."));
        inv.setItem(24, toggleItem(Material.NETHER_STAR, ChatColor.LIGHT_PURPLE + "" + ChatColor.BOLD + "Critical Bursts", "Critical-Hits.Enabled", "Toggle critical hit blood bursts."));
        inv.setItem(25, toggleItem(Material.REDSTONE_BLOCK, ChatColor.DARK_RED + "" + ChatColor.BOLD + "Damage Severity", "Damage-Severity.Enabled", "Scale blood amount by damage dealt."));

        // Extra lasting effects.
        inv.setItem(30, toggleItem(Material.REDSTONE_BLOCK, ChatColor.DARK_RED + "" + ChatColor.BOLD + "Blood Trails", "Blood-Trails.Enabled", "Toggle low-health blood trails."));
        inv.setItem(31, toggleItem(Material.CAULDRON, ChatColor.DARK_RED + "" + ChatColor.BOLD + "Blood Pools", "Blood-Pools.Enabled", "Toggle death blood pools."));

        // Utilities.
        inv.setItem(40, button(Material.BOOK, ChatColor.AQUA + "" + ChatColor.BOLD + "Status", Arrays.asList(
                ChatColor.GRAY + "View active toggles and runtime counts.",
                ChatColor.YELLOW + "Click to print status in chat."
        )));
        inv.setItem(44, button(Material.WATER_BUCKET, ChatColor.RED + "" + ChatColor.BOLD + "Cleanup Runtime Effects", Arrays.asList(
                ChatColor.GRAY + "Clears active trails, pools and bleeding sessions.",
                ChatColor.DARK_GRAY + "Useful after heavy testing."
        )));
        inv.setItem(45, button(Material.COMPARATOR, ChatColor.GREEN + "" + ChatColor.BOLD + "Reload Config", Arrays.asList(
                ChatColor.GRAY + "Reloads config.yml and restarts runtime tasks.",
                ChatColor.YELLOW + "v3.6 reload-safe."
        )));

        player.openInventory(inv);
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        Inventory topInventory = event.getInventory();
        if (!isPixelBloodMenu(topInventory)) return;

        // Cancelled before any other check, so clicks inside the player's own inventory,
        // shift-clicks, and clicks without permission all move nothing while this menu is open.
        event.setCancelled(true);

        if (!(event.getWhoClicked() instanceof Player player)) return;
        // Raw slots 0 to 53 belong to the menu; a click at raw slot 60 lies in the player's
        // inventory and is ignored after cancelling.
        int slot = event.getRawSlot();
        if (slot < 0 || slot >= topInventory.getSize()) return;

        // Either permission passes this gate, but toggles also need pb.admin in toggle and cleanup
        // needs pb.admin or pb.cleanup, so pb.gui alone reaches only status and reload here.
        if (!player.hasPermission("pb.admin") && !player.hasPermission("pb.gui")) {
            player.sendMessage(PREFIX + ChatColor.RED + "You do not have permission.");
            return;
        }

        // Each case must match the slot where openGUI places that item; any slot without a case
        // lands in default and does nothing.
        switch (slot) {
            case 10 -> toggle(player, "Player.Enabled", "Player Blood");
            case 11 -> toggle(player, "Passive-Mobs.Enabled", "Passive Blood");
            case 12 -> toggle(player, "Neutral-Mobs.Enabled", "Neutral Blood");
            case 13 -> toggle(player, "Hostile-Mobs.Enabled", "Hostile Blood");
            case 14 -> toggle(player, "Boss-Mobs.Enabled", "Boss Blood");
            case 15 -> toggle(player, "BloodSpray.Enabled", "Death Blood Spray");
            case 16 -> toggle(player, "Bleeding.Enabled", "Bleeding");
            case 19 -> toggle(player, "Combat-Burst.Enabled", "Combat Burst Engine");
            case 20 -> toggle(player, "Legacy-Hit-Blood.Enabled", "Legacy Hit Blood");
            case 21 -> toggle(player, "Weapon-Effects.Enabled", "Weapon Effects");
            case 22 -> toggle(player, "Blood-Profiles.Enabled", "Blood Profiles");
            case 23 -> toggle(player, "Blood-Physics.Directional-Splatter", "Directional Splatter");
            case 24 -> toggle(player, "Critical-Hits.Enabled", "Critical Hit Bursts");
            case 25 -> toggle(player, "Damage-Severity.Enabled", "Damage Severity");
            case 30 -> toggle(player, "Blood-Trails.Enabled", "Blood Trails");
            case 31 -> toggle(player, "Blood-Pools.Enabled", "Blood Pools");
            case 40 -> {
                if (isClickBlocked(player)) return;
                // Let the command write to chat; close GUI so the output is visible. The close is
                // scheduled, as Bukkit does not allow closing inventories inside the click handler.
                Bukkit.getScheduler().runTask(plugin, player::closeInventory);
                // Dispatched with the player as sender, so the status command runs with that
                // player's own permissions and replies to them.
                plugin.getServer().dispatchCommand(player, "pb status");
            }
            case 44 -> {
                if (isClickBlocked(player)) return;
                if (!player.hasPermission("pb.admin") && !player.hasPermission("pb.cleanup")) {
                    player.sendMessage(PREFIX + ChatColor.RED + "You do not have permission to cleanup effects.");
                    return;
                }
                // The cooldown is checked before the permission, so a denied cleanup click still
                // records a timestamp.
                plugin.cleanupRuntimeEffects(player, true);
                // The menu is rebuilt on the next tick, after this click handler has returned.
                Bukkit.getScheduler().runTask(plugin, () -> openGUI(player));
            }
            case 45 -> {
                if (isClickBlocked(player)) return;
                plugin.reloadPlugin(player);
                Bukkit.getScheduler().runTask(plugin, () -> openGUI(player));
            }
            default -> {
                // Decorative/filler item.
            }
        }
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        Inventory topInventory = event.getInventory();
        if (!isPixelBloodMenu(topInventory)) return;

        // Only drags touching at least one menu slot are cancelled; drags kept wholly in the
        // player's inventory are allowed.
        for (int slot : event.getRawSlots()) {
            if (slot >= 0 && slot < topInventory.getSize()) {
                event.setCancelled(true);
                return;
            }
        }
    }

    private static void toggle(Player player, String path, String displayName) {
        // The cooldown runs before the permission check, so a refused toggle still uses up the
        // player's 250 ms window.
        if (isClickBlocked(player)) return;
        if (!player.hasPermission("pb.admin")) {
            player.sendMessage(PREFIX + ChatColor.RED + "You need " + ChatColor.YELLOW + "pb.admin" + ChatColor.RED + " to change settings.");
            return;
        }

        plugin.toggleConfigPath(player, path, displayName);
        // Reopening redraws every toggle from the config, so the clicked item shows its new
        // status.
        Bukkit.getScheduler().runTask(plugin, () -> openGUI(player));
    }

    /**
     * Example: a click at 1000 ms passes and is stored; one at 1200 ms (200 ms later) is blocked
     * and leaves 1000 stored; one at 1250 ms passes. With no entry the default 0 lets the first
     * click through.
     */
    private static boolean isClickBlocked(Player player) {
        long now = System.currentTimeMillis();
        long last = CLICK_COOLDOWN.getOrDefault(player.getUniqueId(), 0L);
        if (now - last < 250L) return true;
        CLICK_COOLDOWN.put(player.getUniqueId(), now);
        return false;
    }

    private static ItemStack toggleItem(Material material, String name, String path, String description) {
        // Missing keys show as enabled, matching the true default that DeathBlood uses when
        // reading the same switches.
        boolean enabled = plugin.getConfig().getBoolean(path, true);

        List<String> lore = new ArrayList<>();
        lore.add(ChatColor.GRAY + description);
        lore.add("");
        lore.add(ChatColor.GRAY + "Status: " + (enabled ? ChatColor.GREEN + "Enabled" : ChatColor.RED + "Disabled"));
        lore.add(ChatColor.DARK_GRAY + "Path: " + path);
        lore.add("");
        lore.add(ChatColor.YELLOW + "Click to toggle.");

        return button(material, name, lore);
    }

    private static ItemStack button(Material material, String name, List<String> lore) {
        // A null material falls back to stone so an ItemStack can still be built.
        ItemStack item = new ItemStack(material == null ? Material.STONE : material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            meta.setLore(lore);
            meta.addItemFlags(ItemFlag.HIDE_ATTRIBUTES, ItemFlag.HIDE_ENCHANTS);
            // Tries names in order and adds only the first one the running server's ItemFlag enum
            // knows.
            addFirstAvailableFlag(meta, "HIDE_ADDITIONAL_TOOLTIP", "HIDE_ITEM_SPECIFICS", "HIDE_POTION_EFFECTS");
            item.setItemMeta(meta);
        }
        return item;
    }


    private static boolean isPixelBloodMenu(Inventory inventory) {
        // Identifying the menu by holder type keeps the check working whatever the title text
        // says.
        return inventory != null && inventory.getHolder() instanceof PixelBloodMenuHolder;
    }

    private static void addFirstAvailableFlag(ItemMeta meta, String... names) {
        if (meta == null || names == null) return;
        for (String name : names) {
            try {
                // valueOf throws IllegalArgumentException for a name not in the enum, which sends
                // the loop on to the next name.
                meta.addItemFlags(ItemFlag.valueOf(name));
                return;
            } catch (IllegalArgumentException ignored) {
                // Flag not present in this server version; try the next name.
            }
        }
    }

    /**
     * Marker holder for this menu; getInventory returns the inventory handed over by setInventory
     * after creation, or null before that.
     */
    private static final class PixelBloodMenuHolder implements InventoryHolder {
        private Inventory inventory;

        private void setInventory(Inventory inventory) {
            this.inventory = inventory;
        }

        @Override
        public Inventory getInventory() {
            return inventory;
        }
    }

    private static void fill(Inventory inv) {
        // The display name is a single space, so hovering a filler pane shows an empty name.
        ItemStack filler = button(Material.BLACK_STAINED_GLASS_PANE, ChatColor.DARK_GRAY + " ", new ArrayList<>());
        for (int i = 0; i < inv.getSize(); i++) {
            inv.setItem(i, filler);
        }
    }

}
