// Example host run in the stand-in host: does the host's part only. It loads NPC Mind the way Forge
// does, opens a small flat world, adds the owner and a companion, runs the server at 20 ticks a
// second, and hands every typed line to companion.ask on the server thread.
package standin.example;

import com.eldetix.npcmind.agent.AgentEngine;
import com.eldetix.npcmind.entity.CompanionEntity;
import com.eldetix.npcmind.entity.ModEntities;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.fml.ModLoader;

public final class ExampleHost {

    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of(args.length > 0 ? args[0] : "run").toAbsolutePath();
        ModLoader.loadMods(gameDir);
        MinecraftServer server = new MinecraftServer(gameDir);
        ServerLevel level = new ServerLevel(server, Level.OVERWORLD);
        server.addLevel(level);
        buildWorld(level);

        ServerPlayer owner = new ServerPlayer(server, level, UUID.nameUUIDFromBytes("owner".getBytes(StandardCharsets.UTF_8)), "Owner");
        owner.m_6034_(0.5, 64, 0.5);
        level.m_7967_(owner);
        server.m_6846_().addPlayer(owner);
        CompanionEntity companion = ModEntities.COMPANION.get().create(level);
        companion.m_6034_(-1.5, 64, 0.5);
        companion.setOwner(owner.m_20148_());
        level.m_7967_(companion);

        server.start(20);
        System.out.println("World ready: stone at 2 64 0, a tree at -3 64 3, a chest at 0 64 -3, a furnace at 3 64 3.");
        System.out.println("Type a request for the companion (or /npcmind diagnose); end with Ctrl-D.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String request = line;
            if (request.isBlank()) continue;
            if (request.trim().equals("/npcmind diagnose")) AgentEngine.diagnose(owner);
            else server.execute(() -> companion.ask(request));
        }
        server.halt(true);
        System.exit(0);
    }

    /** A grass plain of 33 by 33 blocks at y=63 on stone, with a few blocks near spawn. */
    private static void buildWorld(ServerLevel level) {
        for (int x = -16; x <= 16; x++) {
            for (int z = -16; z <= 16; z++) {
                level.m_46597_(new BlockPos(x, 61, z), Blocks.f_50069_.m_49966_());
                level.m_46597_(new BlockPos(x, 62, z), Blocks.f_50493_.m_49966_());
                level.m_46597_(new BlockPos(x, 63, z), Blocks.f_50440_.m_49966_());
            }
        }
        level.m_46597_(new BlockPos(2, 64, 0), Blocks.f_50069_.m_49966_());
        for (int y = 64; y <= 67; y++) level.m_46597_(new BlockPos(-3, y, 3), Blocks.OAK_LOG.m_49966_());
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) place(level, -3 + dx, 68, 3 + dz, Blocks.OAK_LEAVES);
        place(level, 0, 64, -3, Blocks.CHEST);
        place(level, 3, 64, 3, Blocks.f_50094_);
    }

    private static void place(ServerLevel level, int x, int y, int z, Block block) {
        level.m_46597_(new BlockPos(x, y, z), block.m_49966_());
    }
}
