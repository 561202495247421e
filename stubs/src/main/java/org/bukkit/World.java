package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Locale;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Firework;

import standin.StandInServer;

/**
 * Stand-in for Bukkit's World: a flat world (solid below y=64, air from y=64 up unless set) holding its
 * entities. What a player would see (particles, sounds, effects) is shown on the stand-in server's console.
 */
public class World {
    private final String name;
    private final Map<String, Material> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public Material getTypeAt(int x, int y, int z) {
        return blocks.getOrDefault(x + "," + y + "," + z, y < 64 ? Material.STONE : Material.AIR);
    }

    public void setTypeAt(int x, int y, int z, Material type) {
        blocks.put(x + "," + y + "," + z, type);
    }

    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    /** Stand-in only: puts an entity the server created into this world. */
    public <T extends Entity> T addEntity(T entity) {
        entities.add(entity);
        return entity;
    }

    /** Stand-in only: takes a removed entity out of this world. */
    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    /**
     * Only fireworks can be spawned here, while Bukkit's world spawns any spawnable entity class.
     */
    public <T extends Entity> T spawn(Location location, Class<T> type) {
        if (type != Firework.class) {
            throw new IllegalArgumentException("The stand-in world spawns only fireworks, not " + type.getSimpleName());
        }
        return type.cast(addEntity(new Firework(location)));
    }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {
        spawnParticle(particle, location, count, offsetX, offsetY, offsetZ, extra, null);
    }

    public <T> void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra, T data) {
        boolean takesData = particle.getDataType() != Void.class;
        if (takesData != (data != null) || (data != null && !particle.getDataType().isInstance(data))) {
            throw new IllegalArgumentException("data should be " + particle.getDataType() + " got " + (data == null ? null : data.getClass()));
        }
        String shown = "particle " + particle + " " + location + " count=" + count;
        if (data instanceof Particle.DustOptions dust) {
            shown += " color=" + dust.getColor() + String.format(Locale.ROOT, " size=%.2f", dust.getSize());
        }
        StandInServer.show(shown);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        StandInServer.show(String.format(Locale.ROOT, "sound %s %s volume=%.2f pitch=%.2f", sound, location, volume, pitch));
    }

    public <T> void playEffect(Location location, Effect effect, T data) {
        if (data == null || !effect.getData().isInstance(data)) {
            throw new IllegalArgumentException("Wrong kind of data for this effect!");
        }
        StandInServer.show("effect " + effect + " " + location + " " + data);
    }
}
