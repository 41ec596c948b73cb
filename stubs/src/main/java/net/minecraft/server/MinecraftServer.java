// Stand-in for the host (Minecraft 1.20.1 / Forge), written from NPC Mind's callers: only what the mod calls.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.LockSupport;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The game server: levels, players, tasks queued from other threads, and the tick. tickServer() is one tick;
 * runServer(tps) runs ticks on the thread "Server thread" until halt(). Until a loop runs, the thread that
 * made the server counts as the server thread (a test may tick by hand).
 */
public class MinecraftServer implements Executor {
    private static final Logger LOGGER = LoggerFactory.getLogger(MinecraftServer.class);
    private final Path gameDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final RegistryAccess registryAccess = Level.createWorldRegistries();
    private final RecipeManager recipeManager = new RecipeManager();
    private volatile Thread serverThread = Thread.currentThread();
    private volatile boolean running;
    private volatile Throwable failure;
    private int tickCount;
    private int spawnProtectionRadius;

    public MinecraftServer(Path gameDir) {
        this.gameDir = gameDir;
    }
    public Path getWorldDir() { return gameDir.resolve("world"); }

    public Path m_129843_(LevelResource resource) {
        return getWorldDir().resolve(resource.getId()).normalize();
    }

    public synchronized void addLevel(ServerLevel level) { levels.put(level.m_46472_(), level); }
    public synchronized ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }
    public ServerLevel overworld() { return getLevel(Level.OVERWORLD); }
    /**
     * Returns a snapshot, unlike Minecraft, whose getAllLevels gives the live view of its level
     * map.
     */
    public synchronized Iterable<ServerLevel> m_129785_() { return List.copyOf(levels.values()); }
    public PlayerList m_6846_() { return playerList; }
    public int m_129921_() { return tickCount; }
    public RegistryAccess registryAccess() { return registryAccess; }
    public RecipeManager getRecipeManager() { return recipeManager; }

    /** Within the square of spawnProtectionRadius blocks around the overworld spawn (0, 0); radius 0 protects nothing. */
    public boolean isUnderSpawnProtection(ServerLevel level, BlockPos pos, Player player) {
        // Ignores the player: Minecraft's dedicated server exempts operators and protects nothing
        // while no operator is listed.
        if (level.m_46472_() != Level.OVERWORLD || spawnProtectionRadius <= 0) return false;
        return Math.max(Math.abs(pos.m_123341_()), Math.abs(pos.m_123343_())) <= spawnProtectionRadius;
    }

    public boolean isSameThread() { return Thread.currentThread() == serverThread; }

    /** Runs the task now on the server thread; from any other thread it is queued for the next tick. */
    @Override
    public void execute(Runnable task) {
        if (isSameThread()) task.run();
        else tasks.add(task);
    }

    /** One tick: START event, queued tasks, every level, tick count, END event. */
    public void tickServer() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (int n = tasks.size(); n > 0; n--) {
            Runnable task = tasks.poll();
            if (task == null) break;
            try {
                task.run();
            } catch (RuntimeException e) {
                LOGGER.error("Error executing task on Server", e);
            }
        }
        for (ServerLevel level : m_129785_()) level.tick();
        tickCount++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }

    /** Starts the tick loop on a new thread "Server thread" and returns it. */
    public synchronized Thread start(int ticksPerSecond) {
        if (running) throw new IllegalStateException("Server already running");
        running = true;
        Thread thread = new Thread(() -> loop(ticksPerSecond), "Server thread");
        serverThread = thread;
        thread.start();
        return thread;
    }

    /** Runs the tick loop on its own thread and blocks until it ends (halt() or a failing tick). */
    public void runServer(int ticksPerSecond) {
        Thread thread = start(ticksPerSecond);
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void loop(int ticksPerSecond) {
        long period = 1_000_000_000L / Math.max(1, ticksPerSecond);
        long next = System.nanoTime();
        try {
            while (running) {
                tickServer();
                next += period;
                long wait = next - System.nanoTime();
                if (wait < -2_000_000_000L) next = System.nanoTime();
                while (running && (wait = next - System.nanoTime()) > 0) LockSupport.parkNanos(wait);
            }
        } catch (Throwable t) {
            failure = t;
            LOGGER.error("Encountered an unexpected exception", t);
        } finally {
            running = false;
            stopServer();
        }
    }

    public void halt() { halt(false); }

    /** Ends the tick loop; with wait, until the server thread has finished. */
    public void halt(boolean wait) {
        running = false;
        Thread thread = serverThread;
        if (wait && thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Logs every player out and saves the levels' data. */
    public void stopServer() {
        playerList.removeAll();
        saveAll();
    }

    public void saveAll() {
        List<ServerLevel> all = new ArrayList<>();
        m_129785_().forEach(all::add);
        for (ServerLevel level : all) level.save();
    }
}
