// Example host run in the stand-in host: does the host's part only. It loads NPC Mind the way Forge
// does, opens a small flat world, adds the owner and a companion, runs the server at 20 ticks a
// second, and hands every typed line to companion.ask on the server thread; lines that start with / are the
// host's own commands (/give, /summon, /setblock, /tp), run on the server thread too.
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
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.BuiltinStructures;
import net.minecraftforge.fml.ModLoader;

/**
 * Only static members: main builds and runs everything, and command, named, tag, buildWorld and
 * place are its helpers, so the class is never instantiated.
 */
public final class ExampleHost {

    /**
     * The main thread only reads standard input; once server.start has run, every request and host
     * command is queued with server.execute so that it runs on the server thread.
     */
    public static void main(String[] args) throws Exception {
        // The game directory is the first argument or "run", made absolute. For example, no
        // arguments gives the absolute form of ./run.
        Path gameDir = Path.of(args.length > 0 ? args[0] : "run").toAbsolutePath();
        // Mod loading runs before any server, level or entity exists, so the ModEntities.COMPANION
        // lookup further down comes after loading.
        ModLoader.loadMods(gameDir);
        MinecraftServer server = new MinecraftServer(gameDir);
        ServerLevel level = new ServerLevel(server, Level.OVERWORLD);
        server.addLevel(level);
        buildWorld(level);

        // nameUUIDFromBytes derives a name-based UUID from the fixed bytes of "owner", so the
        // owner gets the same UUID on every run.
        ServerPlayer owner = new ServerPlayer(server, level, UUID.nameUUIDFromBytes("owner".getBytes(StandardCharsets.UTF_8)), "Owner");
        owner.m_6034_(0.5, 64, 0.5);
        level.m_7967_(owner);
        // The owner goes to the level through m_7967_ and also to addPlayer on the object m_6846_
        // returns.
        server.m_6846_().addPlayer(owner);
        CompanionEntity companion = ModEntities.COMPANION.get().create(level);
        companion.m_6034_(-1.5, 64, 0.5);
        // The companion is tied to the owner through the value of the owner's m_20148_ before it
        // is added to the level.
        companion.setOwner(owner.m_20148_());
        level.m_7967_(companion);

        // The server starts only after the world, the owner and the companion are in place.
        server.start(20);
        // These coordinates must stay in step with the positions that buildWorld uses.
        System.out.println("World ready: stone at 2 64 0, a tree at -3 64 3, a chest at 0 64 -3, a furnace at 3 64 3.");
        System.out.println("Type a request for the companion (or /npcmind diagnose, /give, /summon, /setblock, /tp); end with Ctrl-D.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // readLine returns null at end of input (Ctrl-D), which ends the loop. Blank or all-space
        // lines are skipped.
        for (String line; (line = in.readLine()) != null; ) {
            // The copy is effectively final, so the lambdas below can capture it. The loop
            // variable line is reassigned on each pass and cannot be captured.
            String request = line;
            if (request.isBlank()) continue;
            // Only the exact trimmed text "/npcmind diagnose" takes this branch. It calls
            // AgentEngine.diagnose on the reading thread, not through server.execute. Any other
            // line starting with / is split on runs of white space and goes to command.
            if (request.trim().equals("/npcmind diagnose")) AgentEngine.diagnose(owner);
            else if (request.trim().startsWith("/")) server.execute(() -> System.out.println(command(level, owner, companion, request.trim().split("\\s+"))));
            else server.execute(() -> companion.ask(request));
        }
        // Reached only after input ends. The server is halted, then System.exit ends the JVM.
        server.halt(true);
        System.exit(0);
    }

    /** The host's commands: /give <name> <item id> [count], /summon <entity id> <x> <y> <z>, /setblock <x> <y> <z> <block id>[age=<n>][{data}], /tp <name> <x> <y> <z>. */
    static String command(ServerLevel level, ServerPlayer owner, CompanionEntity companion, String[] a) {
        // Only NumberFormatException is caught. A bad count, coordinate, age or data value becomes
        // a "Not a number" reply instead of an exception on the server thread. For example, "/tp
        // Owner x 64 0" fails in parseDouble and lands here.
        try {
            // a[0] is the command word. The line was trimmed and split on \s+, so extra spaces
            // between arguments do not create empty tokens.
            switch (a[0]) {
                case "/give": {
                    // Three or four tokens are accepted. Without the fourth, the count is 1.
                    if (a.length < 3 || a.length > 4) return "Usage: /give <name> <item id> [count]";
                    Entity target = named(a[1], owner, companion);
                    ResourceLocation id = ResourceLocation.m_135820_(a[2]);
                    // The name is checked before the item, so "/give Bob foo" reports the unknown
                    // name even when the item is also unknown.
                    if (target == null) return "Unknown name: " + a[1];
                    // A null from m_135820_ and an id that is not in the item registry get the
                    // same reply.
                    if (id == null || !BuiltInRegistries.f_257033_.m_7804_(id)) return "Unknown item: " + a[2];
                    ItemStack stack = new ItemStack(BuiltInRegistries.f_257033_.m_7745_(id), a.length == 4 ? Integer.parseInt(a[3]) : 1);
                    // The reply text is built from the stack before the stack is handed to an
                    // inventory.
                    String given = stack.m_41613_() + " " + id;
                    // The companion's inventory is cast to SimpleContainer, and "all" is the
                    // m_41619_ test on what m_19173_ returns. For the owner, it is the boolean
                    // from add. Either way, false adds the "inventory is full" tail to the reply.
                    boolean all = target == companion
                            ? ((SimpleContainer) companion.getCompanionInventory()).m_19173_(stack).m_41619_()
                            : owner.m_150109_().add(stack);
                    return all ? "Gave " + given + " to " + a[1] : "Gave " + given + " to " + a[1] + ", but its inventory is full";
                }
                case "/summon": {
                    // The command takes exactly five tokens: the word, an id and three
                    // coordinates.
                    if (a.length != 5) return "Usage: /summon <entity id> <x> <y> <z>";
                    ResourceLocation id = ResourceLocation.m_135820_(a[1]);
                    if (id == null || !BuiltInRegistries.ENTITY_TYPE.m_7804_(id)) return "Unknown entity: " + a[1];
                    Entity entity = BuiltInRegistries.ENTITY_TYPE.m_7745_(id).create(level);
                    // create may return null. That case is reported and nothing is added to the
                    // level.
                    if (entity == null) return "Cannot summon: " + id;
                    entity.m_6034_(Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]));
                    // Any summoned villager becomes a level-1 farmer with two fixed trades: 20
                    // wheat for one emerald, and one emerald for 6 bread.
                    if (entity instanceof Villager villager) {
                        villager.setVillagerData(new VillagerData(VillagerProfession.FARMER, 1));
                        villager.m_6616_().add(new MerchantOffer(new ItemStack(Items.WHEAT, 20), new ItemStack(Items.EMERALD), 12, 2, 0.05F));
                        villager.m_6616_().add(new MerchantOffer(new ItemStack(Items.EMERALD), new ItemStack(Items.BREAD, 6), 16, 1, 0.05F));
                    }
                    // The entity is added only after its position and, for villagers, its trades
                    // are set.
                    level.m_7967_(entity);
                    return "Summoned " + id + " at " + a[2] + " " + a[3] + " " + a[4];
                }
                case "/setblock": {
                    if (a.length != 5) return "Usage: /setblock <x> <y> <z> <block id>[age=<n>][{data}]";
                    // Parsing example for "x:y[age=3]{Energy:500}": brace is the index of '{'. The
                    // text before it, "x:y[age=3]", splits once on "[age=" into "x:y" and "3]".
                    // Without an age, idAndAge has one element.
                    int brace = a[4].indexOf('{');
                    String[] idAndAge = (brace < 0 ? a[4] : a[4].substring(0, brace)).split("\\[age=", 2);
                    ResourceLocation id = ResourceLocation.m_135820_(idAndAge[0]);
                    // The reply quotes the whole token a[4], not just the id.
                    if (id == null || !BuiltInRegistries.BLOCK.m_7804_(id)) return "Unknown block: " + a[4];
                    Block block = BuiltInRegistries.BLOCK.m_7745_(id);
                    // An age suffix is accepted only on a CropBlock and only as digits followed by
                    // ']'. For example, "3]" passes, while "3" or "a]" gives "Unknown block
                    // state".
                    if (idAndAge.length == 2 && !(block instanceof CropBlock && idAndAge[1].matches("\\d+]"))) return "Unknown block state: " + a[4];
                    BlockPos pos = new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
                    // With an age, the digits without the ']' (3 in the example) go to the crop's
                    // m_52289_. Otherwise the block's m_49966_ state is set.
                    level.m_46597_(pos, idAndAge.length == 2 ? ((CropBlock) block).m_52289_(Integer.parseInt(idAndAge[1].replace("]", ""))) : block.m_49966_());
                    // Data is applied only when the token had a brace and m_7702_ at the position
                    // returns non-null. Otherwise the {…} part is ignored without a message.
                    if (brace >= 0 && level.m_7702_(pos) != null) level.m_7702_(pos).m_142466_(tag(a[4].substring(brace)));
                    // idAndAge[1] still ends with ']', so the reply shows "[age=3]".
                    return "Changed the block at " + a[1] + " " + a[2] + " " + a[3] + " to " + id + (idAndAge.length == 2 ? "[age=" + idAndAge[1] : "");
                }
                case "/tp": {
                    if (a.length != 5) return "Usage: /tp <name> <x> <y> <z>";
                    Entity target = named(a[1], owner, companion);
                    if (target == null) return "Unknown name: " + a[1];
                    // The coordinates are not checked against any range.
                    target.m_6034_(Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]));
                    return "Teleported " + a[1] + " to " + a[2] + " " + a[3] + " " + a[4];
                }
                default:
                    return "Unknown command: " + a[0];
            }
        } catch (NumberFormatException e) {
            // The reply carries the exception's own message text.
            return "Not a number: " + e.getMessage();
        }
    }

    /**
     * Both names are compared ignoring case, owner first, so if both names match, the owner is
     * returned. If neither matches, the result is null.
     */
    private static Entity named(String name, ServerPlayer owner, CompanionEntity companion) {
        if (name.equalsIgnoreCase(owner.m_7755_().getString())) return owner;
        return name.equalsIgnoreCase(companion.m_7755_().getString()) ? companion : null;
    }

    /** The block entity data of /setblock, e.g. {Energy:500}: whole numbers only. */
    private static CompoundTag tag(String snbt) {
        // Example: "{Energy:500,Mode:2}" loses one leading { and one trailing }, splits on commas,
        // and each pair splits at its first colon. That gives Energy=500 and Mode=2 through
        // m_128405_.
        CompoundTag tag = new CompoundTag();
        for (String pair : snbt.replaceAll("^\\{|}$", "").split(",")) {
            String[] kv = pair.split(":", 2);
            // A pair without a colon is skipped. A value that is not a whole number throws
            // NumberFormatException, which command turns into its "Not a number" reply.
            if (kv.length == 2) tag.m_128405_(kv[0].trim(), Integer.parseInt(kv[1].trim()));
        }
        return tag;
    }

    /** A grass plain of 129 by 129 blocks at y=63 on stone, with a few blocks near spawn and a village some chunks away. */
    private static void buildWorld(ServerLevel level) {
        // -64..64 inclusive is 129 positions on each axis. Each column gets four layers, from y 60
        // up to 63.
        for (int x = -64; x <= 64; x++) {
            for (int z = -64; z <= 64; z++) {
                level.m_46597_(new BlockPos(x, 60, z), Blocks.f_50752_.m_49966_());
                level.m_46597_(new BlockPos(x, 61, z), Blocks.f_50069_.m_49966_());
                level.m_46597_(new BlockPos(x, 62, z), Blocks.f_50493_.m_49966_());
                level.m_46597_(new BlockPos(x, 63, z), Blocks.f_50440_.m_49966_());
            }
        }
        level.m_46597_(new BlockPos(2, 64, 0), Blocks.f_50069_.m_49966_());
        // The log column fills y 64 to 67, four blocks at x -3, z 3.
        for (int y = 64; y <= 67; y++) level.m_46597_(new BlockPos(-3, y, 3), Blocks.OAK_LOG.m_49966_());
        // A 3 by 3 square of leaves sits at y 68, directly above the top log.
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) place(level, -3 + dx, 68, 3 + dz, Blocks.OAK_LEAVES);
        place(level, 0, 64, -3, Blocks.CHEST);
        place(level, 3, 64, 3, Blocks.f_50094_);
        // The structure start's box runs x 48..56, y 63..65, z 16..24.
        level.placeStructureStart(BuiltinStructures.f_209864_, new BoundingBox(48, 63, 16, 56, 65, 24));
    }

    private static void place(ServerLevel level, int x, int y, int z, Block block) {
        level.m_46597_(new BlockPos(x, y, z), block.m_49966_());
    }
}
