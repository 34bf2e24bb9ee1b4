// Stand-in host (see README): ProtocolLib's manager, handing client packets to its listeners.
package standin;

import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.events.PacketListener;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

public class StandInProtocolManager implements ProtocolManager {

    private final List<PacketListener> listeners = new ArrayList<>();

    @Override
    public void addPacketListener(PacketListener listener) {
        listeners.add(listener);
    }

    /** A listener gets only the packet types it listed. */
    void receive(Player player, PacketContainer packet) {
        PacketEvent event = PacketEvent.fromClient(this, packet, player);
        for (PacketListener listener : listeners) {
            if (listener.getReceivingWhitelist().getTypes().contains(packet.getType())) {
                listener.onPacketReceiving(event);
            }
        }
    }
}
