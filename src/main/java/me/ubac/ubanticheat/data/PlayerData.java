/*
 * Holds per-player state for a Bukkit player: identity, ping, physics counters, event timestamps
 * and three bounded history deques. Lombok generates getters for each field and setters for the
 * non-final ones. The constructor seeds ping, location and join time from the live player. Callers
 * append samples through the add methods, which drop the oldest entry once a cap is reached.
 * Derived values (clicks per second, click-interval variation, recency windows, indexed history)
 * are computed against the current wall-clock time, so stored timestamps must be in
 * System.currentTimeMillis units.
 */
package me.ubac.ubanticheat.data;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.UUID;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

@Getter
@Setter
public class PlayerData {

    /**
     * Caps for the three deques. Each add method keeps its deque at or below the matching cap.
     */
    private static final int MAX_MOVEMENT_HISTORY = 40;
    private static final int MAX_ROTATION_HISTORY = 40;
    private static final int MAX_CLICK_HISTORY = 200;

    // Identity
    private final UUID playerUUID;

    // Connection info
    private int ping;
    private double tpsSnapshot;

    // History deques
    private final Deque<Location> movementHistory = new ArrayDeque<>();
    /**
     * Each entry is a fresh two-element array; the history readers return that same stored array
     * instance.
     */
    private final Deque<float[]> rotationHistory = new ArrayDeque<>(); // [yaw, pitch]
    private final Deque<Long> clickTimestamps = new ArrayDeque<>();

    // Physics
    private Vector velocity = new Vector(0, 0, 0);
    private long lastAttackTime = 0;
    private int airTicks = 0;
    private int onGroundTicks = 0;
    private double lastY = 0;
    private boolean wasOnGround = true;
    private double fallDistance = 0;
    private int consecutiveCriticals = 0;

    // Environment / interaction timestamps
    private long lastBlockBreakTime = 0;
    private Location lastBlockBreakLocation = null;
    private long lastCrystalPlaceTime = 0;
    private long lastCrystalAttackTime = 0;
    private long lastAnchorInteractTime = 0;
    private long lastTotemSwapTime = 0;
    private long lastTotemActivateTime = 0;

    // Targets attacked within the current one-second window
    private int attackedTargetsThisSecond = 0;
    private long targetSecondStart = 0;

    // General
    private Location lastKnownLocation = null;
    private float lastYaw = 0f;
    private float lastPitch = 0f;
    private double lastGroundY = 0;
    private int perfectAimTicks = 0;

    // Event timestamps
    private long lastAttackEntityTime = 0;
    private long lastVelocityTime = 0;
    private long lastTeleportTime = 0;
    private long joinTime = 0;
    private long lastRespawnTime = 0;
    private long lastElytraTime = 0;

    // Movement
    private double lastHorizontalSpeed = 0;

    // Aim / Invalid behaviour tracking
    private int lowVarianceAimTicks  = 0;   // consecutive ticks of robotic aim
    private boolean isSwingingArms   = false;
    private long lastArmSwingTime    = 0;

    public PlayerData(Player player) {
        this.playerUUID = player.getUniqueId();
        this.ping = player.getPing();
        // Starts at 20.0, the server's nominal ticks per second, until a setter replaces it.
        this.tpsSnapshot = 20.0;
        this.lastKnownLocation = player.getLocation();
        this.joinTime = System.currentTimeMillis();
    }

    // ─────────────────────────────────────────────────────────────────────────
    // History helpers
    // ─────────────────────────────────────────────────────────────────────────

    public void addMovement(Location loc) {
        // Evicting before appending keeps the size at most the cap. For example, with 40 entries
        // the oldest is dropped and the new one brings the count back to 40.
        if (movementHistory.size() >= MAX_MOVEMENT_HISTORY) movementHistory.pollFirst();
        movementHistory.addLast(loc);
    }

    public void addRotation(float yaw, float pitch) {
        if (rotationHistory.size() >= MAX_ROTATION_HISTORY) rotationHistory.pollFirst();
        rotationHistory.addLast(new float[]{yaw, pitch});
    }

    public void addClick(long timestamp) {
        if (clickTimestamps.size() >= MAX_CLICK_HISTORY) clickTimestamps.pollFirst();
        clickTimestamps.addLast(timestamp);
    }

    // ─────────────────────────────────────────────────────────────────────────
    // Computed helpers
    // ─────────────────────────────────────────────────────────────────────────

    public int getCPS() {
        // Counts stored timestamps from the last 1000 ms. Since at most 200 are kept, the result
        // never exceeds 200.
        long cutoff = System.currentTimeMillis() - 1_000;
        return (int) clickTimestamps.stream().filter(t -> t >= cutoff).count();
    }

    /**
     * Computes the coefficient of variation on recent intervals.
     * Returns 1.0 (no consistency info) when data is insufficient.
     * Values close to 0 = robotically consistent = auto-clicker.
     */
    public double getClickConsistency() {
        // Requires at least 10 stored clicks overall, then at least 6 within the last 2 seconds,
        // giving at least 5 intervals.
        if (clickTimestamps.size() < 10) return 1.0;

        List<Long> recent = new ArrayList<>();
        long cutoff = System.currentTimeMillis() - 2_000;
        for (long t : clickTimestamps) {
            if (t >= cutoff) recent.add(t);
        }
        if (recent.size() < 6) return 1.0;

        List<Long> intervals = new ArrayList<>();
        // Intervals are taken in insertion order, so timestamps must be added in ascending order
        // for them to be non-negative.
        for (int i = 1; i < recent.size(); i++) {
            intervals.add(recent.get(i) - recent.get(i - 1));
        }

        double mean = intervals.stream().mapToLong(Long::longValue).average().orElse(0);
        // A mean of zero occurs when all recent clicks share one timestamp; returning 1.0 avoids
        // dividing by zero.
        if (mean <= 0) return 1.0;

        double variance = intervals.stream()
                .mapToDouble(v -> Math.pow(v - mean, 2))
                .average().orElse(0);
        double stdDev = Math.sqrt(variance);
        // Uses population variance. For example, intervals 100,100,100,100,100 give 0.0. Intervals
        // 50,150,50,150,100 have a mean of 100, variance 2000 and stdDev about 44.7, giving about
        // 0.447.
        return stdDev / mean;
    }

    public boolean isRecentlyVelocitied() {
        // Each recency check uses a strict window. With the timestamp still at its default of 0,
        // the elapsed time is huge, so the check returns false.
        return System.currentTimeMillis() - lastVelocityTime < 2_000;
    }

    public boolean isRecentlyTeleported() {
        return System.currentTimeMillis() - lastTeleportTime < 3_000;
    }

    public boolean isRecentlyJoined() {
        return System.currentTimeMillis() - joinTime < 8_000;
    }

    public boolean isRecentlyRespawned() {
        return System.currentTimeMillis() - lastRespawnTime < 4_000;
    }

    public Location getLastMovement() {
        return movementHistory.isEmpty() ? null : movementHistory.peekLast();
    }

    public Location getMovementAt(int stepsBack) {
        // Copies the deque into a list so it can be indexed. A stepsBack of 0 is the newest entry
        // and size-1 the oldest; larger values return null. A negative stepsBack would index past
        // the end, so it must be non-negative.
        List<Location> list = new ArrayList<>(movementHistory);
        int index = list.size() - 1 - stepsBack;
        return (index >= 0) ? list.get(index) : null;
    }

    public float[] getLastRotation() {
        return rotationHistory.isEmpty() ? null : rotationHistory.peekLast();
    }

    public float[] getRotationAt(int stepsBack) {
        List<float[]> list = new ArrayList<>(rotationHistory);
        int index = list.size() - 1 - stepsBack;
        return (index >= 0) ? list.get(index) : null;
    }

    /**
     * This explicit accessor takes the place of Lombok's. It ignores the stored flag and reports
     * true only within 100 ms of the last setSwingingArms(true).
     */
    public boolean isSwingingArms() {
        return System.currentTimeMillis() - lastArmSwingTime < 100;
    }

    public void setSwingingArms(boolean swinging) {
        this.isSwingingArms = swinging;
        // Passing false stores the flag but leaves the timestamp unchanged, so isSwingingArms can
        // stay true for up to 100 ms afterward.
        if (swinging) lastArmSwingTime = System.currentTimeMillis();
    }
}
