// Stand-in host (see README): the server's console, one command a line from standard input.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;

import org.bukkit.Material;

/**
 * Parses each line into a call on StandInServer; a bad line prints "? line" and a usage hint.
 */
public final class Console {

    private static final String USAGE = "  usage: join NAME [X Y Z] | quit NAME | move NAME X Y Z YAW PITCH ground|air"
            + " | attack NAME VICTIM [DAMAGE [CAUSE]] | packet NAME TYPE [ARGS] | teleport NAME X Y Z [WORLD]"
            + " | respawn NAME | velocity NAME | block X Y Z MATERIAL | effect NAME TYPE AMPLIFIER"
            + " | hold NAME MATERIAL"
            + " | set NAME KEY VALUE | perm NAME PERMISSION | tps VALUE | tick [N] | sleep MS | /COMMAND"
            + " | NAME: /COMMAND | stop";

    private Console() {}

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("target/server"), true);
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.equals("stop")) break;
            try {
                run(server, line);
            } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                server.print("? " + line);
                server.print(USAGE);
            }
        }
        server.stop();
    }

    private static void run(StandInServer server, String line) throws Exception {
        String[] w = line.split("\\s+");
        if (line.startsWith("/")) {
            server.dispatchCommand(server.getConsoleSender(), line.substring(1));
            return;
        }
        // A line of the form NAME: /COMMAND runs the command as that player, a form that Paper's
        // console does not have.
        if (w[0].endsWith(":") && w[1].startsWith("/")) {
            String name = w[0].substring(0, w[0].length() - 1);
            server.dispatchCommand(server.player(name), line.substring(line.indexOf('/') + 1));
            return;
        }
        switch (w[0]) {
            case "join" -> server.join(w[1], w.length > 2 ? d(w[2]) : 0, w.length > 2 ? d(w[3]) : 64, w.length > 2 ? d(w[4]) : 0);
            case "quit" -> server.quit(w[1]);
            case "move" -> server.move(w[1], d(w[2]), d(w[3]), d(w[4]), (float) d(w[5]), (float) d(w[6]), ground(w[7]));
            case "attack" -> server.attack(w[1], w[2], w.length > 3 ? d(w[3]) : 1, w.length > 4 ? w[4] : "ENTITY_ATTACK");
            case "packet" -> server.packet(w[1], w[2], Arrays.copyOfRange(w, 3, w.length));
            case "teleport" -> {
                if (w.length > 5) server.teleport(w[1], d(w[2]), d(w[3]), d(w[4]), w[5]);
                else server.teleport(w[1], d(w[2]), d(w[3]), d(w[4]));
            }
            case "respawn" -> server.respawn(w[1]);
            case "velocity" -> server.velocity(w[1]);
            case "block" -> server.setBlock(i(w[1]), i(w[2]), i(w[3]), material(w[4]));
            case "effect" -> server.effect(w[1], w[2], i(w[3]));
            case "hold" -> server.hold(w[1], material(w[2]));
            case "set" -> server.set(w[1], w[2], w[3]);
            case "perm" -> server.perm(w[1], w[2]);
            case "tps" -> server.setTps(d(w[1]));
            case "tick" -> server.tick(w.length > 1 ? i(w[1]) : 1);
            case "sleep" -> Thread.sleep(Long.parseLong(w[1]));
            default -> throw new IllegalArgumentException(w[0]);
        }
    }

    private static double d(String word) { return Double.parseDouble(word); }
    private static int i(String word) { return Integer.parseInt(word); }
    private static Material material(String word) { return Material.valueOf(word.toUpperCase()); }

    private static boolean ground(String word) {
        if (!word.equals("ground") && !word.equals("air")) throw new IllegalArgumentException(word);
        return word.equals("ground");
    }
}
