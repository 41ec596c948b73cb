/*
 * Builds one server that every test class here shares. A static initializer starts
 * GroqStandInServer, writes a config pointing the mod at it, loads the mods from a temporary game
 * directory, then adds an overworld, lays a floor and starts ticking. Helpers create owners and
 * companions. onServer runs code on the server thread and hands back its result, and waitFor polls
 * conditions from the test thread. Because SERVER and LEVEL are shared, the test classes work at
 * separate coordinates.
 */
package com.eldetix.npcmind;

import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.entity.ModEntities;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.fml.ModLoader;
import standin.groq.GroqStandInServer;

/** The program as a host runs it: the mod loaded into the stand-in host, a flat world ticking at 20 per second, the Groq stand-in. */
final class StandInWorld {
    /**
     * OwnerChatTest also reads companion logs from under this directory.
     */
    static final Path GAME_DIR;
    static final GroqStandInServer GROQ;
    static final MinecraftServer SERVER;
    static final ServerLevel LEVEL;

    static {
        try {
            GAME_DIR = Files.createTempDirectory("npcmind-game");
            // Created with port 0; the port it reports through port() is the one written into
            // groqBaseUrl below.
            GROQ = new GroqStandInServer(0, List.of("openai/gpt-oss-120b"));
            GROQ.start();
            Files.createDirectories(GAME_DIR.resolve("config"));
            // Written before loadMods so the mod reads these values at load time; ModStartTest
            // checks the 60 read back.
            Files.writeString(GAME_DIR.resolve("config/npcmind-common.toml"), "[ai]\ngroqApiKey = \"test-key\"\n"
                    + "groqBaseUrl = \"http://127.0.0.1:" + GROQ.port() + "/openai/v1\"\ngroqMaxRequestsPerMinute = 60\ngroqMaxTokensPerDay = 10000000\n");
            ModLoader.loadMods(GAME_DIR);
            SERVER = new MinecraftServer(GAME_DIR);
            // The level is added and floored before start(20), so ticking begins on a finished
            // world.
            LEVEL = new ServerLevel(SERVER, Level.OVERWORLD);
            SERVER.addLevel(LEVEL);
            floor(LEVEL);
            SERVER.start(20);
        } catch (Exception e) {
            // Any setup failure fails class initialization, so every test that touches
            // StandInWorld errors out.
            throw new ExceptionInInitializerError(e);
        }
    }

    private StandInWorld() {}

    static void floor(ServerLevel level) {
        // Covers -48..48 on both axes, 97 × 97 = 9409 positions at y=63, one below where owners
        // and companions are placed.
        for (int x = -48; x <= 48; x++) for (int z = -48; z <= 48; z++) level.m_46597_(new BlockPos(x, 63, z), Blocks.f_50440_.m_49966_());
    }

    /** A logged-in player whose received lines are kept. */
    static final class Owner extends ServerPlayer {
        /**
         * A thread-safe list, because lines are added during server work while tests read them
         * from their own thread.
         */
        final List<String> lines = new CopyOnWriteArrayList<>();
        Owner(MinecraftServer server, ServerLevel level) { super(server, level, UUID.randomUUID(), "Owner"); }
        @Override public void m_213846_(Component message) { lines.add(message.getString()); }
        /**
         * Both message overrides only record text; the action-bar flag adds the "[action bar] "
         * prefix that OwnerChatTest matches for the thinking notice.
         */
        @Override public void m_5661_(Component message, boolean actionBar) { lines.add((actionBar ? "[action bar] " : "") + message.getString()); }
        /**
         * Substring match over every line received so far.
         */
        boolean heard(String part) { return lines.stream().anyMatch(l -> l.contains(part)); }
    }

    /**
     * Needs the thread that runs the given server: through onServer for the shared one, or
     * directly where a test ticks its own server, as ThreatMonitorTest does.
     */
    static Owner owner(MinecraftServer server, ServerLevel level, double x, double z) {
        Owner owner = new Owner(server, level);
        // y=64 is one above the floors, which sit at y=63.
        owner.m_6034_(x, 64, z);
        level.m_7967_(owner);
        server.m_6846_().addPlayer(owner);
        return owner;
    }

    static CompanionEntity companion(ServerLevel level, ServerPlayer owner, double x, double z) {
        CompanionEntity c = ModEntities.COMPANION.get().create(level);
        c.m_6034_(x, 64, z);
        // The owner is linked by UUID before the companion is added to the level.
        c.setOwner(owner.m_20148_());
        level.m_7967_(c);
        return c;
    }

    /** A player and companion in the shared world, set up on the server thread. */
    static Owner ownerWithCompanion(double x, double z, CompanionEntity[] companion) {
        return onServer(() -> {
            Owner owner = owner(SERVER, LEVEL, x, z);
            companion[0] = companion(LEVEL, owner, x + 1, z);
            return owner;
        });
    }

    /** A registered item by id, "dirt" or "minecraft:dirt". */
    static Item item(String id) {
        return BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(id));
    }

    /** How many of the item the container holds, over all its slots. */
    static int count(Container inv, Item item) {
        int n = 0;
        // Sums m_41613_ over every slot whose stack passes m_150930_ for the item; 20 wheat in
        // slot 0 gives 20.
        for (int i = 0; i < inv.m_6643_(); i++) if (inv.m_8020_(i).m_150930_(item)) n += inv.m_8020_(i).m_41613_();
        return n;
    }

    static <T> T onServer(Callable<T> task) {
        CompletableFuture<T> f = new CompletableFuture<>();
        // Queues the task with SERVER.execute, so it runs between ticks on the server thread.
        SERVER.execute(() -> {
            // Catching Throwable routes assertion errors and exceptions from the server thread
            // into the future, so they reach the waiting test.
            try { f.complete(task.call()); } catch (Throwable t) { f.completeExceptionally(t); }
        });
        try {
            // Waits at most 10 seconds; a timeout or a failure in the task is rethrown as an
            // AssertionError.
            return f.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void waitFor(BooleanSupplier condition, long millis, String what) {
        long end = System.currentTimeMillis() + millis;
        // The condition is checked before each 50 ms sleep and runs on the caller's thread, so
        // conditions that read the world wrap themselves in onServer.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }
}
