// Stand-in host (see README): repeating tasks counted in server ticks, run by the console's tick.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * As on Paper, a task that throws is reported and keeps its place, to run again next time.
 */
public class StandInScheduler implements BukkitScheduler {

    private final StandInServer server;
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    private static final class Task implements BukkitTask {
        private final Plugin plugin;
        private final Runnable runnable;
        private final long period;
        private long nextTick;

        private Task(Plugin plugin, Runnable runnable, long nextTick, long period) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.nextTick = nextTick;
            this.period = period;
        }
    }

    StandInScheduler(StandInServer server) {
        this.server = server;
    }

    /** First run after delay ticks (at least one), then every period ticks. */
    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        Task timer = new Task(plugin, task, currentTick + Math.max(1, delay), Math.max(1, period));
        tasks.add(timer);
        return timer;
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        tasks.removeIf(task -> task.plugin == plugin);
    }

    void tick() {
        currentTick++;
        for (Task task : List.copyOf(tasks)) {
            if (task.nextTick <= currentTick && tasks.contains(task)) {
                task.nextTick += task.period;
                try {
                    task.runnable.run();
                } catch (RuntimeException e) {
                    server.print("[WARN] A task generated an exception: " + e);
                }
            }
        }
    }
}
