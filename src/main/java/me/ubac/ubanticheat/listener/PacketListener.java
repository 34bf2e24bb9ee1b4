/*
 * Feeds incoming client packets into per-player anticheat state. register() attaches one
 * ProtocolLib adapter for nine client play packet types. Each received packet first updates the
 * player's PlayerData fields: height, view angles, attack and click times, totem-swap time and arm
 * swing. The packet is then handed to the CheckManager, so the checks see values that already
 * include the current packet. A packet with no player, or whose player has no PlayerData entry, is
 * dropped before any state changes.
 */
package me.ubac.ubanticheat.listener;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import me.ubac.ubanticheat.UBAntiCheat;
import me.ubac.ubanticheat.data.PlayerData;

import org.bukkit.entity.Player;

public class PacketListener {

    private final UBAntiCheat plugin;

    public PacketListener(UBAntiCheat plugin) {
        this.plugin = plugin;
    }

    /**
     * Each call adds another adapter, so calling this twice would run every packet through the
     * updates and checks twice.
     */
    public void register() {
        plugin.getProtocolManager().addPacketListener(
            new PacketAdapter(plugin, ListenerPriority.NORMAL,
                PacketType.Play.Client.POSITION,
                PacketType.Play.Client.POSITION_LOOK,
                PacketType.Play.Client.LOOK,
                PacketType.Play.Client.USE_ENTITY,
                PacketType.Play.Client.ARM_ANIMATION,
                PacketType.Play.Client.BLOCK_DIG,
                PacketType.Play.Client.WINDOW_CLICK,
                PacketType.Play.Client.BLOCK_PLACE,
                PacketType.Play.Client.USE_ITEM) {

                @Override
                public void onPacketReceiving(PacketEvent event) {
                    Player player = event.getPlayer();
                    // An event without a player returns here, before both the data updates and the
                    // check dispatch at the end.
                    if (player == null) return;

                    // PacketAdapter has its own "plugin" field, so the outer one is named explicitly
                    PlayerData data = PacketListener.this.plugin.getPlayerDataManager().get(player);
                    if (data == null) return;

                    PacketContainer packet = event.getPacket();
                    PacketType type = event.getPacketType();

                    if (type == PacketType.Play.Client.POSITION || type == PacketType.Play.Client.POSITION_LOOK) {
                        // The second double field is read as the Y coordinate; LOOK packets carry
                        // no position, so only the two movement types reach this block.
                        double y = packet.getDoubles().read(1);
                        data.setLastY(y);
                    }

                    if (type == PacketType.Play.Client.POSITION_LOOK || type == PacketType.Play.Client.LOOK) {
                        // Yaw and pitch are the first and second float fields; a POSITION_LOOK
                        // packet passes through both this block and the one above.
                        float yaw = packet.getFloat().read(0);
                        float pitch = packet.getFloat().read(1);
                        data.setLastYaw(yaw);
                        data.setLastPitch(pitch);
                    }

                    if (type == PacketType.Play.Client.USE_ENTITY) {
                        // Each call reads the clock on its own, so the attack time and the click
                        // time can differ by a millisecond.
                        data.setLastAttackEntityTime(System.currentTimeMillis());
                        data.addClick(System.currentTimeMillis());
                    }

                    if (type == PacketType.Play.Client.WINDOW_CLICK) {
                        try {
                            // The second integer field is taken as the slot; if reading it throws,
                            // the exception is swallowed and no swap time is recorded, but the
                            // packet still reaches the checks.
                            int slot = packet.getIntegers().read(1);
                            if (slot == 40) {
                                data.setLastTotemSwapTime(System.currentTimeMillis());
                            }
                        } catch (Exception ignored) {}
                    }

                    if (type == PacketType.Play.Client.ARM_ANIMATION) {
                        // The flag is only ever set to true here; nothing in this listener clears
                        // it.
                        data.setSwingingArms(true);
                    }

                    // Runs for every registered type, including BLOCK_DIG, BLOCK_PLACE and USE_ITEM,
                    // which update no PlayerData field above: their checks keep their own times.
                    PacketListener.this.plugin.getCheckManager().processPacket(player, event, data);
                }
            }
        );
    }
}
