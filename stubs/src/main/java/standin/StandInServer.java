// Stand-in host (see README): a plain Paper-like server with no physics, which loads the plugin
// from plugin.yml and turns each console command into the packets and events a real server would.
package standin;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.EnumWrappers;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerVelocityEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Every line the server shows (messages, broadcasts, host commands, the plugin's log) goes to
 * getOutput(), and to standard output when echo is on. A name that is not online throws
 * IllegalArgumentException.
 */
public class StandInServer implements Server {

    private final File folder;
    private final boolean echo;
    private final List<String> output = new ArrayList<>();
    private final Logger logger = Logger.getAnonymousLogger();
    private final Map<String, StandInPlayer> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final StandInWorld world = new StandInWorld(this);
    private final Map<String, StandInWorld> worlds = new HashMap<>(Map.of("world", world));
    private final StandInScheduler scheduler = new StandInScheduler(this);
    private final StandInPluginManager pluginManager = new StandInPluginManager();
    private final StandInProtocolManager protocolManager = new StandInProtocolManager();
    private final ConsoleCommandSender console = new ConsoleCommandSender() {
        @Override public void sendMessage(String message) { print("[console] " + message); }
        @Override public boolean hasPermission(String name) { return true; }
        @Override public String getName() { return "CONSOLE"; }
    };
    private Map<?, ?> description;
    private Plugin plugin;
    private double tps = 20;
    private int nextEntityId = 1;

    public StandInServer(File folder, boolean echo) {
        this.folder = folder;
        this.echo = echo;
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override public void publish(LogRecord record) { print(record.getMessage()); }
            @Override public void flush() {}
            @Override public void close() {}
        });
    }

    /**
     * Loads the plugin that plugin.yml names, registers its commands and enables it; ProtocolLib,
     * part of this host, hands out this server's packet manager.
     */
    public void start() throws ReflectiveOperationException {
        Bukkit.setServer(this);
        Field manager = ProtocolLibrary.class.getDeclaredField("protocolManager");
        manager.setAccessible(true);
        manager.set(null, protocolManager);

        description = new Yaml().load(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
        plugin = (Plugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
        Constructor<PluginCommand> newCommand = PluginCommand.class.getDeclaredConstructor(String.class, Plugin.class);
        newCommand.setAccessible(true);
        for (Object name : ((Map<?, ?>) description.get("commands")).keySet()) {
            commands.put(name.toString(), newCommand.newInstance(name.toString(), plugin));
        }
        log("Enabling");
        // onLoad is never called, where a Paper server calls it once before onEnable.
        plugin.onEnable();
    }

    public void stop() {
        log("Disabling");
        // Tasks and listeners stay registered after onDisable, unlike Paper, which cancels the
        // plugin's tasks and unregisters its event handlers when disabling it.
        plugin.onDisable();
    }

    private void log(String what) {
        print("[" + description.get("name") + "] " + what + " " + description.get("name") + " v" + description.get("version"));
    }

    void print(String line) {
        output.add(line);
        if (echo) System.out.println(line);
    }

    public List<String> getOutput() { return output; }

    public Plugin getPlugin() { return plugin; }

    public StandInPlayer player(String name) {
        StandInPlayer player = players.get(name.toLowerCase());
        if (player == null) throw new IllegalArgumentException("not online: " + name);
        return player;
    }

    public StandInPlayer join(String name, double x, double y, double z) {
        StandInPlayer player = new StandInPlayer(this, name, nextEntityId++, new Location(world, x, y, z, 0, 0));
        players.put(name.toLowerCase(), player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(String name) {
        pluginManager.callEvent(new PlayerQuitEvent(player(name)));
        players.remove(name.toLowerCase());
    }

    /**
     * The client's POSITION_LOOK packet, then the move event while the player still stands at the
     * old place. A move in the air that goes down adds its drop to the fall distance; one on the
     * ground or in water zeroes it once the event is over.
     */
    public void move(String name, double x, double y, double z, float yaw, float pitch, boolean ground) {
        StandInPlayer player = player(name);
        PacketContainer packet = new PacketContainer(PacketType.Play.Client.POSITION_LOOK);
        packet.getDoubles().write(0, x).write(1, y).write(2, z);
        packet.getFloat().write(0, yaw).write(1, pitch);
        protocolManager.receive(player, packet);

        Location from = player.getLocation();
        Location to = new Location(from.getWorld(), x, y, z, yaw, pitch);
        player.onGround = ground;
        if (!ground && y < from.getY()) player.fallDistance += (float) (from.getY() - y);
        pluginManager.callEvent(new PlayerMoveEvent(player, from, to.clone()));
        // The player moves even if a handler cancelled the event; a real server would send the
        // player back to from.
        player.location = to;
        if (ground || player.inWater) player.fallDistance = 0;
    }

    public void attack(String name, String victimName, double damage) {
        attack(name, victimName, damage, "ENTITY_ATTACK");
    }

    /**
     * Damage by a player for a cause: a direct hit (ENTITY_ATTACK) comes with the client's
     * USE_ENTITY packet; the sweep of a hit onto another (ENTITY_SWEEP_ATTACK) and the thorns that
     * the player wears (THORNS) come with none.
     */
    public void attack(String name, String victimName, double damage, String cause) {
        StandInPlayer attacker = player(name);
        StandInPlayer victim = player(victimName);
        DamageCause damageCause = DamageCause.valueOf(cause.toUpperCase());
        if (damageCause == DamageCause.ENTITY_ATTACK) {
            PacketContainer packet = new PacketContainer(PacketType.Play.Client.USE_ENTITY);
            packet.getIntegers().write(0, victim.getEntityId());
            protocolManager.receive(attacker, packet);
        }
        // No outcome of the event is applied: the victim's health stays as set, where a real
        // server lowers it by the final damage of an event left uncancelled.
        pluginManager.callEvent(new EntityDamageByEntityEvent(attacker, victim, damageCause, damage));
    }

    /**
     * Any other client packet by its type's name: BLOCK_DIG takes the dig type, WINDOW_CLICK the
     * container and the slot.
     */
    public void packet(String name, String type, String... args) {
        PacketType packetType;
        try {
            packetType = (PacketType) PacketType.Play.Client.class.getField(type.toUpperCase()).get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no client packet " + type, e);
        }
        PacketContainer packet = new PacketContainer(packetType);
        if (packetType == PacketType.Play.Client.BLOCK_DIG) {
            packet.getPlayerDigTypes().write(0, EnumWrappers.PlayerDigType.valueOf(args[0].toUpperCase()));
        } else if (packetType == PacketType.Play.Client.WINDOW_CLICK) {
            packet.getIntegers().write(0, Integer.parseInt(args[0])).write(1, Integer.parseInt(args[1]));
        }
        protocolManager.receive(player(name), packet);
    }

    public void teleport(String name, double x, double y, double z) {
        teleport(name, x, y, z, player(name).getWorld());
    }

    /** Into the world of that name, made the first time it is named; blocks are set in "world". */
    public void teleport(String name, double x, double y, double z, String worldName) {
        teleport(name, x, y, z, worlds.computeIfAbsent(worldName, n -> new StandInWorld(this)));
    }

    private void teleport(String name, double x, double y, double z, World toWorld) {
        StandInPlayer player = player(name);
        Location from = player.getLocation();
        Location to = new Location(toWorld, x, y, z, from.getYaw(), from.getPitch());
        pluginManager.callEvent(new PlayerTeleportEvent(player, from, to.clone()));
        // A cancelled teleport still moves the player here, unlike on a real server.
        player.location = to;
    }

    public void respawn(String name) {
        pluginManager.callEvent(new PlayerRespawnEvent(player(name)));
    }

    public void velocity(String name) {
        pluginManager.callEvent(new PlayerVelocityEvent(player(name)));
    }

    public void setBlock(int x, int y, int z, Material material) {
        world.setBlock(x, y, z, material);
    }

    public void effect(String name, String type, int amplifier) {
        PotionEffectType effectType = PotionEffectType.getByName(type);
        if (effectType == null) throw new IllegalArgumentException("no effect " + type);
        player(name).effects.put(effectType.getName(), new PotionEffect(effectType, Integer.MAX_VALUE, amplifier));
    }

    public void hold(String name, Material material) {
        player(name).hand = new ItemStack(material);
    }

    public void set(String name, String key, String value) {
        StandInPlayer player = player(name);
        boolean flag = Boolean.parseBoolean(value);
        switch (key.toLowerCase()) {
            case "gamemode" -> player.gameMode = GameMode.valueOf(value.toUpperCase());
            case "gliding" -> player.gliding = flag;
            case "flying" -> player.flying = flag;
            case "allowflight" -> player.allowFlight = flag;
            case "sprinting" -> player.sprinting = flag;
            case "vehicle" -> player.insideVehicle = flag;
            case "water" -> player.inWater = flag;
            case "lava" -> player.inLava = flag;
            case "health" -> player.health = Double.parseDouble(value);
            case "ping" -> player.ping = Integer.parseInt(value);
            case "fall" -> player.fallDistance = Float.parseFloat(value);
            default -> throw new IllegalArgumentException("no player value " + key);
        }
    }

    public void perm(String name, String permission) {
        player(name).permissions.add(permission);
    }

    public void setTps(double tps) {
        this.tps = tps;
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) scheduler.tick();
    }

    @Override
    public Player getPlayer(UUID id) {
        return players.values().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public Player getPlayer(String name) {
        // Only an exact name, ignoring case, is found; Bukkit also falls back to an online name
        // that starts with the given text.
        return players.get(name.toLowerCase());
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(players.values());
    }

    @Override
    public double[] getTPS() {
        // One fixed value for all three, where Paper reports averages over one, five and fifteen
        // minutes.
        return new double[]{tps, tps, tps};
    }

    /**
     * A command that the plugin registered runs its executor; any other is the host's own and is
     * only printed.
     */
    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        PluginCommand command = commands.get(words[0].toLowerCase());
        if (command == null) {
            print("[dispatch] " + commandLine);
            // An unknown command is only printed and counts as handled, whereas Bukkit returns
            // false when no command of that name exists.
            return true;
        }
        return command.execute(sender, words[0], List.of(words).subList(1, words.length).toArray(new String[0]));
    }

    @Override
    public ConsoleCommandSender getConsoleSender() { return console; }

    @Override
    public int broadcastMessage(String message) {
        print("[broadcast] " + message);
        // No player receives the line, yet every online player is counted; Bukkit sends it to
        // holders of the user broadcast permission and returns how many got it.
        return players.size();
    }

    @Override
    public BukkitScheduler getScheduler() { return scheduler; }

    @Override
    public PluginManager getPluginManager() { return pluginManager; }

    @Override
    public PluginCommand getPluginCommand(String name) { return commands.get(name); }

    @Override
    public File getPluginsFolder() { return new File(folder, "plugins"); }

    @Override
    public Logger getLogger() { return logger; }
}
