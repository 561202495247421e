/*
 * Gives players a timed bleeding effect after qualifying hits. A damage event must pass config
 * switches, a world check, a game-mode check, a damage threshold and a percentage roll; one tick
 * later a session with an end time is stored under the player's UUID and two repeating scheduler
 * tasks start. The damage task lowers health toward a floor, and the particle task draws dust at
 * the body and feet. Both tasks look the session up by UUID and end it when the player leaves,
 * dies or runs out of time. stopBleeding is the usual exit that removes a session and cancels its
 * tasks, while reload reschedules live sessions with fresh intervals.
 */
package me.Ghoul.PixelBlood;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public class BleedingEffectListener implements Listener {
	// A compact bleeding system: hit chance + repeating blood particles + gradual damage.
	private final JavaPlugin plugin;
	/**
	 * Shared by the hit roll and by the small position jitter on each particle burst.
	 */
	private final Random random = new Random();
	/**
	 * Holds at most one session per player; presence of a key is what every tick and particle call
	 * treats as "currently bleeding".
	 */
	private final Map<UUID, BleedSession> bleedingPlayers = new HashMap<>();

	public BleedingEffectListener(JavaPlugin plugin) {
		this.plugin = plugin;
	}

	/**
	 * MONITOR with ignoreCancelled means this runs after other listeners have had their say and
	 * never for a cancelled hit. The checks run from cheap config switches to the random roll, so
	 * most hits exit early.
	 */
	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
	public void onPlayerHit(EntityDamageByEntityEvent event) {
		FileConfiguration config = plugin.getConfig();
		if (!config.getBoolean("Bleeding.Enabled", true)) {
			return;
		}
		if (!config.getBoolean("Bleeding.Players", true)) {
			return;
		}
		if (!config.getBoolean("Player.Enabled", true)) {
			return;
		}
		Entity damaged = event.getEntity();
		if (!(damaged instanceof Player)) {
			return;
		}
		if (isPlayerCombatBlocked(event)) {
			return;
		}

		Player player = (Player) damaged;
		if (!canBleed(player)) {
			return;
		}
		if (!isWorldEnabled(player.getWorld())) {
			return;
		}

		// getFinalDamage is the damage after Bukkit's modifiers, so with a minimum of 1.0 a hit
		// reduced to 0.8 never triggers bleeding.
		double minimumDamage = config.getDouble("Bleeding.Minimum-Trigger-Damage", 1.0D);
		if (event.getFinalDamage() < minimumDamage) {
			return;
		}

		// The chance is a percentage: the default 12 starts bleeding on roughly 12 of every 100
		// qualifying hits.
		double chance = config.getDouble("Bleeding.Chance", 12.0D);
		if (!rollChance(chance)) {
			return;
		}

		// Run one tick later so Bukkit has already applied the hit before the bleeding overlay starts.
		Bukkit.getScheduler().runTaskLater(plugin, () -> startBleeding(player), 1L);
	}

	/**
	 * Dropping the session on quit or death stops its timers from firing for a player who is gone;
	 * no end message is sent.
	 */
	@EventHandler
	public void onQuit(PlayerQuitEvent event) {
		stopBleeding(event.getPlayer().getUniqueId(), false);
	}

	@EventHandler
	public void onDeath(PlayerDeathEvent event) {
		stopBleeding(event.getEntity().getUniqueId(), false);
	}

	/**
	 * If bleeding is disabled in the reloaded config, every session ends silently; otherwise the
	 * sessions still in force keep their original end time.
	 */
	public void reload() {
		if (!plugin.getConfig().getBoolean("Bleeding.Enabled", true)) {
			stopAll(false);
			return;
		}

		// Preserve active bleeds across config reloads, but reset repeating task intervals.
		Iterator<Map.Entry<UUID, BleedSession>> iterator = bleedingPlayers.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<UUID, BleedSession> entry = iterator.next();
			Player player = Bukkit.getPlayer(entry.getKey());
			BleedSession session = entry.getValue();
			// Expired or absent players are dropped through iterator.remove rather than
			// stopBleeding, because removing through the map while iterating it would throw
			// ConcurrentModificationException.
			if (player == null || !player.isOnline() || player.isDead() || System.currentTimeMillis() >= session.endAtMillis) {
				cancelSession(session);
				iterator.remove();
				continue;
			}

			// cancelSession clears active, so it is set back before scheduleTasks starts timers
			// with the newly read intervals.
			cancelSession(session);
			session.active = true;
			scheduleTasks(player, session);
		}
	}

	public void stopAll(boolean notifyPlayers) {
		// Keys are copied to an array first because stopBleeding removes entries from the map
		// inside this loop.
		for (UUID uuid : bleedingPlayers.keySet().toArray(new UUID[0])) {
			stopBleeding(uuid, notifyPlayers);
		}
		bleedingPlayers.clear();
	}

	public int getActiveBleedCount() {
		return bleedingPlayers.size();
	}

	/**
	 * Conditions are checked again because the player may have died, quit or changed mode during
	 * the one-tick delay.
	 */
	private void startBleeding(Player player) {
		if (player == null || !canBleed(player) || !isWorldEnabled(player.getWorld())) {
			return;
		}

		UUID uuid = player.getUniqueId();
		// A second hit on a bleeding player either does nothing or replaces the session, which
		// restarts the full duration.
		if (bleedingPlayers.containsKey(uuid)) {
			if (!plugin.getConfig().getBoolean("Bleeding.Refresh-Duration-When-Hit-Again", true)) {
				return;
			}
			stopBleeding(uuid, false);
		}

		// Duration is at least 1 second; the default 15 puts the end 15000 ms from now.
		int durationSeconds = Math.max(1, plugin.getConfig().getInt("Bleeding.Duration-Seconds", 15));
		long endAt = System.currentTimeMillis() + durationSeconds * 1000L;
		BleedSession session = new BleedSession(endAt);
		bleedingPlayers.put(uuid, session);

		if (plugin.getConfig().getBoolean("Bleeding.Notify-Player", true)) {
			player.sendMessage(colour(plugin.getConfig().getString("Bleeding.Messages.Start", "&cYou are bleeding!")));
		}

		if (plugin.getConfig().getBoolean("Bleeding.Sound.Enabled", true)) {
			playSound(player.getLocation(), plugin.getConfig().getString("Bleeding.Sound.Start", "ENTITY_PLAYER_HURT"), 0.55F, 1.25F);
		}

		// One burst is drawn immediately, because the timers only fire after their first interval.
		spawnBleedingParticles(player);
		scheduleTasks(player, session);
	}

	private void scheduleTasks(Player player, BleedSession session) {
		UUID uuid = player.getUniqueId();
		long damageInterval = getBleedingTickInterval();
		long particleInterval = Math.max(1L, plugin.getConfig().getLong("Bleeding.Particles.Interval-Ticks", 3L));

		// Delay equals period, so with the default 60-tick interval the first damage lands 60
		// ticks after bleeding starts.
		session.damageTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> tickBleedingDamage(uuid), damageInterval, damageInterval);
		session.particleTask = Bukkit.getScheduler().runTaskTimer(plugin, () -> tickBleedingParticles(uuid), particleInterval, particleInterval);
	}

	/**
	 * Each damage tick validates the session and player, ends the bleed on expiry, and otherwise
	 * removes health without going below the configured floor.
	 */
	private void tickBleedingDamage(UUID uuid) {
		BleedSession session = bleedingPlayers.get(uuid);
		if (session == null || !session.active) {
			return;
		}

		Player player = Bukkit.getPlayer(uuid);
		if (player == null || !player.isOnline() || player.isDead() || !canBleed(player) || !isWorldEnabled(player.getWorld())) {
			stopBleeding(uuid, false);
			return;
		}

		if (System.currentTimeMillis() >= session.endAtMillis) {
			finishBleeding(player);
			return;
		}

		// A negative setting is treated as zero, which leaves health untouched while the session
		// still expires on time.
		double damagePerTick = Math.max(0.0D, plugin.getConfig().getDouble("Bleeding.Damage-Per-Tick", 0.5D));
		if (damagePerTick <= 0.0D) {
			return;
		}

		// The floor is at least 0.5, so this damage alone never kills. Example: health 1.3, damage
		// 0.5, minimum 1.0 gives max(1.0, 0.8) = 1.0, and the bleed then ends when stopping at the
		// minimum is enabled.
		double minimumHealth = Math.max(0.5D, plugin.getConfig().getDouble("Bleeding.Minimum-Health", 1.0D));
		boolean stopAtMinimum = plugin.getConfig().getBoolean("Bleeding.Stop-At-Minimum-Health", true);

		double health = player.getHealth();
		// With stopping disabled, a player at the floor keeps the session until it expires but
		// loses no more health.
		if (health <= minimumHealth) {
			if (stopAtMinimum) {
				finishBleeding(player);
			}
			return;
		}

		double newHealth = Math.max(minimumHealth, health - damagePerTick);
		player.setHealth(newHealth);

		if (plugin.getConfig().getBoolean("Bleeding.Sound.Tick-Enabled", false)) {
			playSound(player.getLocation(), plugin.getConfig().getString("Bleeding.Sound.Tick", "BLOCK_SLIME_BLOCK_HIT"), 0.30F, 1.40F);
		}

		if (stopAtMinimum && newHealth <= minimumHealth) {
			finishBleeding(player);
		}
	}

	/**
	 * Only presence, online state and death are checked here; game mode and world changes are
	 * caught by the damage tick.
	 */
	private void tickBleedingParticles(UUID uuid) {
		BleedSession session = bleedingPlayers.get(uuid);
		if (session == null || !session.active) {
			return;
		}

		Player player = Bukkit.getPlayer(uuid);
		if (player == null || !player.isOnline() || player.isDead()) {
			stopBleeding(uuid, false);
			return;
		}
		if (System.currentTimeMillis() >= session.endAtMillis) {
			finishBleeding(player);
			return;
		}

		spawnBleedingParticles(player);
	}

	/**
	 * The end message is sent here, so stopBleeding is called with notify false to avoid sending
	 * it twice.
	 */
	private void finishBleeding(Player player) {
		if (player == null) {
			return;
		}

		stopBleeding(player.getUniqueId(), false);
		if (plugin.getConfig().getBoolean("Bleeding.Notify-Player", true)) {
			player.sendMessage(colour(plugin.getConfig().getString("Bleeding.Messages.End", "&7Your wounds stop bleeding.")));
		}
	}

	private void stopBleeding(UUID uuid, boolean notify) {
		// Removing before cancelling makes repeated calls for the same UUID return early.
		BleedSession session = bleedingPlayers.remove(uuid);
		if (session == null) {
			return;
		}

		cancelSession(session);
		if (notify) {
			Player player = Bukkit.getPlayer(uuid);
			if (player != null && player.isOnline()) {
				player.sendMessage(colour(plugin.getConfig().getString("Bleeding.Messages.End", "&7Your wounds stop bleeding.")));
			}
		}
	}

	private void cancelSession(BleedSession session) {
		if (session == null) {
			return;
		}
		// Clearing active makes any callback still queued for this session return immediately; the
		// task fields are nulled so a later cancel does nothing.
		session.active = false;
		if (session.damageTask != null) {
			session.damageTask.cancel();
			session.damageTask = null;
		}
		if (session.particleTask != null) {
			session.particleTask.cancel();
			session.particleTask = null;
		}
	}

	private boolean isPlayerCombatBlocked(EntityDamageByEntityEvent event) {
		if (plugin instanceof Main && ((Main) plugin).isPlayerCombatBloodBlocked(event)) {
			return true;
		}
		return false;
	}

	private boolean canBleed(Player player) {
		if (player == null || !player.isOnline() || player.isDead()) {
			return false;
		}
		if (plugin.getConfig().getBoolean("Bleeding.Ignore-Creative", true) && player.getGameMode() == GameMode.CREATIVE) {
			return false;
		}
		if (plugin.getConfig().getBoolean("Bleeding.Ignore-Spectator", true) && player.getGameMode() == GameMode.SPECTATOR) {
			return false;
		}
		return true;
	}

	private void spawnBleedingParticles(Player player) {
		// A call after the session has ended draws nothing.
		if (!bleedingPlayers.containsKey(player.getUniqueId())) {
			return;
		}

		World world = player.getWorld();
		Particle particle = getDustParticle();
		if (world == null || particle == null) {
			return;
		}

		Color color = getPlayerBloodColor();
		int amount = Math.max(1, plugin.getConfig().getInt("Bleeding.Particles.Amount", 8));
		double radius = Math.max(0.05D, plugin.getConfig().getDouble("Bleeding.Particles.Radius", 0.28D));
		float size = (float) plugin.getConfig().getDouble("Bleeding.Particles.Size", 1.05D);
		Particle.DustOptions dust = new Particle.DustOptions(color, size);

		// The body point sits at 45% of the player's height, but no lower than 0.55; a 1.8-block
		// player gives 0.81, with a small random horizontal offset.
		Location body = player.getLocation().clone().add(randomRange(-0.12D, 0.12D), Math.max(0.55D, player.getHeight() * 0.45D), randomRange(-0.12D, 0.12D));
		spawnDust(world, particle, body, amount, radius, 0.22D, radius, 0.010D, dust);

		if (plugin.getConfig().getBoolean("Bleeding.Particles.Ground-Drips", true)) {
			Location ground = player.getLocation().clone().add(0.0D, 0.10D, 0.0D);
			// Drips use half the body amount, at least 1: 8 gives 4, and 1 gives 1.
			spawnDust(world, particle, ground, Math.max(1, amount / 2), 0.22D, 0.04D, 0.22D, 0.010D, dust);
		}
	}

	/**
	 * If the server rejects the particle together with dust data, a half-count DAMAGE_INDICATOR
	 * burst without data is drawn instead.
	 */
	private void spawnDust(World world, Particle particle, Location location, int amount, double x, double y, double z, double speed, Particle.DustOptions dust) {
		try {
			world.spawnParticle(particle, location, amount, x, y, z, speed, dust);
		} catch (IllegalArgumentException ex) {
			world.spawnParticle(Particle.DAMAGE_INDICATOR, location, Math.max(1, amount / 2), x, y, z, speed);
		}
	}
	/**
	 * The Tick-Interval key wins whenever it is set; otherwise Damage-Interval-Ticks is used, and
	 * both default to 60 ticks with a minimum of 1.
	 */
	private long getBleedingTickInterval() {
		FileConfiguration config = plugin.getConfig();
		long interval = config.isSet("Bleeding.Tick-Interval")
				? config.getLong("Bleeding.Tick-Interval", 60L)
				: config.getLong("Bleeding.Damage-Interval-Ticks", 60L);
		return Math.max(1L, interval);
	}


	/**
	 * An explicit colour string takes precedence; otherwise the colour is derived from a material
	 * name, with dark red as the fallback.
	 */
	private Color getPlayerBloodColor() {
		FileConfiguration config = plugin.getConfig();
		if (config.isString("Player.Particle-Color")) {
			return parseColor(config.getString("Player.Particle-Color"), Color.fromRGB(170, 0, 0));
		}

		// BloodType falls back to Block, then to REDSTONE_BLOCK.
		String materialName = config.getString("Player.BloodType", config.getString("Player.Block", "REDSTONE_BLOCK"));
		Material material = matchMaterial(materialName);
		Color color = colorFromMaterial(material);
		return color == null ? Color.fromRGB(170, 0, 0) : color;
	}

	private boolean isWorldEnabled(World world) {
		if (world == null) {
			return false;
		}
		// Worlds without their own entry count as enabled.
		return plugin.getConfig().getBoolean("Worlds." + world.getName() + ".Enabled", true);
	}

	private boolean rollChance(double chance) {
		if (chance <= 0.0D) {
			return false;
		}
		if (chance >= 100.0D) {
			return true;
		}
		// nextDouble()*100 lies in [0, 100), so a chance of 12 succeeds when the roll is 12 or
		// below.
		return random.nextDouble() * 100.0D <= chance;
	}

	private void playSound(Location location, String soundName, float volume, float pitch) {
		if (location == null || soundName == null || soundName.trim().isEmpty()) {
			return;
		}
		try {
			// Unknown names and a location without a world both end in the catch, and no sound
			// plays.
			Sound sound = Sound.valueOf(soundName.toUpperCase(Locale.ROOT));
			location.getWorld().playSound(location, sound, volume, pitch);
		} catch (Exception ignored) {
			// Ignore renamed or unavailable legacy sounds.
		}
	}

	/**
	 * The dust particle is looked up by name, trying DUST and then REDSTONE, with DAMAGE_INDICATOR
	 * as the last resort.
	 */
	private Particle getDustParticle() {
		try {
			return Particle.valueOf("DUST");
		} catch (IllegalArgumentException ignored) {
			try {
				return Particle.valueOf("REDSTONE");
			} catch (IllegalArgumentException ignoredAgain) {
				return Particle.DAMAGE_INDICATOR;
			}
		}
	}

	private Material matchMaterial(String name) {
		if (name == null) {
			return null;
		}
		return Material.matchMaterial(name.trim().toUpperCase(Locale.ROOT));
	}

	/**
	 * Accepts "#RRGGBB" hex or "r,g,b"; the parts are clamped, so "300, 20, -5" becomes 255,20,0.
	 * Bad numbers or out-of-range hex fall into the catch and return the fallback.
	 */
	private Color parseColor(String raw, Color fallback) {
		if (raw == null || raw.trim().isEmpty()) {
			return fallback;
		}
		String value = raw.trim();
		try {
			if (value.startsWith("#")) {
				return Color.fromRGB(Integer.parseInt(value.substring(1), 16));
			}
			if (!value.contains(",")) {
				return fallback;
			}
			String[] split = value.split(",");
			if (split.length != 3) {
				return fallback;
			}
			int r = clampColor(Integer.parseInt(split[0].trim()));
			int g = clampColor(Integer.parseInt(split[1].trim()));
			int b = clampColor(Integer.parseInt(split[2].trim()));
			return Color.fromRGB(r, g, b);
		} catch (Exception ignored) {
			return fallback;
		}
	}

	private int clampColor(int value) {
		return Math.max(0, Math.min(255, value));
	}

	/**
	 * The first matching substring wins, so order matters: LIGHT_BLUE_WOOL matches BLUE before
	 * LIGHT_GRAY is tested, and unmatched names such as GRAY_WOOL get dark red.
	 */
	private Color colorFromMaterial(Material material) {
		if (material == null) {
			return null;
		}
		String name = material.name();
		if (name.contains("REDSTONE") || name.contains("NETHER_WART") || name.contains("CRIMSON")) {
			return Color.fromRGB(170, 0, 0);
		}
		if (name.contains("GREEN") || name.contains("LIME") || name.contains("SLIME")) {
			return Color.fromRGB(60, 180, 40);
		}
		if (name.contains("PURPLE") || name.contains("OBSIDIAN")) {
			return Color.fromRGB(120, 40, 180);
		}
		if (name.contains("PRISMARINE") || name.contains("SEA_LANTERN")) {
			return Color.fromRGB(70, 190, 190);
		}
		if (name.contains("BONE") || name.contains("WHITE")) {
			return Color.fromRGB(220, 220, 200);
		}
		if (name.contains("BLACK") || name.contains("COAL")) {
			return Color.fromRGB(25, 25, 25);
		}
		if (name.contains("ORANGE") || name.contains("MAGMA")) {
			return Color.fromRGB(235, 100, 25);
		}
		if (name.contains("YELLOW") || name.contains("HONEY")) {
			return Color.fromRGB(235, 205, 45);
		}
		if (name.contains("BLUE") || name.contains("ICE")) {
			return Color.fromRGB(80, 150, 230);
		}
		if (name.contains("LIGHT_GRAY")) {
			return Color.fromRGB(170, 170, 170);
		}
		return Color.fromRGB(170, 0, 0);
	}

	/**
	 * Uniform value in [min, max).
	 */
	private double randomRange(double min, double max) {
		return min + (max - min) * random.nextDouble();
	}

	private String colour(String message) {
		// Translates '&' colour codes; a null message becomes an empty line.
		return ChatColor.translateAlternateColorCodes('&', message == null ? "" : message);
	}

	/**
	 * Per-player bleed state: a fixed end time, a flag that stops stale callbacks, and the two
	 * timer handles that cancelSession releases.
	 */
	private static final class BleedSession {
		private final long endAtMillis;
		private boolean active = true;
		private BukkitTask damageTask;
		private BukkitTask particleTask;

		private BleedSession(long endAtMillis) {
			this.endAtMillis = endAtMillis;
		}
	}
}
