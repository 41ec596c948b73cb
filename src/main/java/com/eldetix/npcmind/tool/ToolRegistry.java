/*
 * Holds the companion's AI tools in one table ordered by registration, resolves tool names and
 * aliases to tools, and renders tool definitions either as prompt text or as function-calling
 * JSON. The static initializer registers the built-in tools once. registerExternal can add more
 * tools later, after validating them, and it records their names so that every filtered listing
 * includes them. definitionsFor picks a subset of tool names by matching keyword patterns against
 * the user's message, and jsonToolDefinitionsFor reuses that selection by reading back its TOOL
 * lines. Every public method synchronizes on the class, so a registration never interleaves with a
 * lookup or a listing.
 */
package com.eldetix.npcmind.tool;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.eldetix.npcmind.ai.InputNormalizer;
import com.eldetix.npcmind.tool.impl.AutonomyTool;
import com.eldetix.npcmind.tool.impl.BaseSiteTool;
import com.eldetix.npcmind.tool.impl.BodyguardTool;
import com.eldetix.npcmind.tool.impl.BuildBlueprintTool;
import com.eldetix.npcmind.tool.impl.BuildPatternTool;
import com.eldetix.npcmind.tool.impl.CombatStatusTool;
import com.eldetix.npcmind.tool.impl.CombatTargetTool;
import com.eldetix.npcmind.tool.impl.CookFoodTool;
import com.eldetix.npcmind.tool.impl.CraftItemTool;
import com.eldetix.npcmind.tool.impl.DailyReportTool;
import com.eldetix.npcmind.tool.impl.DepositItemTool;
import com.eldetix.npcmind.tool.impl.ExperimentTool;
import com.eldetix.npcmind.tool.impl.ExploreTool;
import com.eldetix.npcmind.tool.impl.FarmAreaTool;
import com.eldetix.npcmind.tool.impl.FindNearbyContainerTool;
import com.eldetix.npcmind.tool.impl.FollowOwnerTool;
import com.eldetix.npcmind.tool.impl.GatherBlockTool;
import com.eldetix.npcmind.tool.impl.GatherResourcesTool;
import com.eldetix.npcmind.tool.impl.GatherWoodTool;
import com.eldetix.npcmind.tool.impl.GiveItemTool;
import com.eldetix.npcmind.tool.impl.GoalTool;
import com.eldetix.npcmind.tool.impl.InspectCompanionInventoryTool;
import com.eldetix.npcmind.tool.impl.InspectContainerTool;
import com.eldetix.npcmind.tool.impl.InspectEnergyTool;
import com.eldetix.npcmind.tool.impl.InspectEquipmentTool;
import com.eldetix.npcmind.tool.impl.InspectInventoryTool;
import com.eldetix.npcmind.tool.impl.InspectLookBlockTool;
import com.eldetix.npcmind.tool.impl.InspectNearbyEntitiesTool;
import com.eldetix.npcmind.tool.impl.InspectRecipesTool;
import com.eldetix.npcmind.tool.impl.InspectRegistryTool;
import com.eldetix.npcmind.tool.impl.InspectVillagerTradesTool;
import com.eldetix.npcmind.tool.impl.LightAreaTool;
import com.eldetix.npcmind.tool.impl.LoadoutTool;
import com.eldetix.npcmind.tool.impl.LocationTool;
import com.eldetix.npcmind.tool.impl.MaintenanceTool;
import com.eldetix.npcmind.tool.impl.MineBlockTool;
import com.eldetix.npcmind.tool.impl.MoveToTool;
import com.eldetix.npcmind.tool.impl.PermissionTool;
import com.eldetix.npcmind.tool.impl.PlaceBlockTool;
import com.eldetix.npcmind.tool.impl.PlanAlternativeTool;
import com.eldetix.npcmind.tool.impl.RememberTool;
import com.eldetix.npcmind.tool.impl.RescueStatusTool;
import com.eldetix.npcmind.tool.impl.ReserveResourceTool;
import com.eldetix.npcmind.tool.impl.ResourceLedgerTool;
import com.eldetix.npcmind.tool.impl.SmartNavigateTool;
import com.eldetix.npcmind.tool.impl.SmartVeinMiningTool;
import com.eldetix.npcmind.tool.impl.SmeltItemTool;
import com.eldetix.npcmind.tool.impl.StructureSearchTool;
import com.eldetix.npcmind.tool.impl.TakeFromContainerTool;
import com.eldetix.npcmind.tool.impl.TaskStatusTool;
import com.eldetix.npcmind.tool.impl.TeamTool;
import com.eldetix.npcmind.tool.impl.TillAndPlantTool;
import com.eldetix.npcmind.tool.impl.TradeWithVillagerTool;
import com.eldetix.npcmind.tool.impl.WorldMemoryTool;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Registro de todas las herramientas disponibles.
 */
public final class ToolRegistry {
    /**
     * Keyed by tool name. Insertion order is kept, so every listing emits tools in registration
     * order: the built-ins in the order below, then external tools in the order they were added.
     * Putting an existing key again replaces the tool but keeps its original position.
     */
    private static final Map<String, AITool> TOOLS = new LinkedHashMap<>();
    /**
     * Holds only names added through registerExternal. definitionsFor appends these names to every
     * selection, so external tools are offered whatever the message says.
     */
    private static final Set<String> EXTERNAL_TOOLS = new LinkedHashSet<>();

    static {
        // Lectura / percepción
        register(new InspectInventoryTool());
        register(new InspectNearbyEntitiesTool());
        register(new InspectLookBlockTool());
        register(new LocationTool());
        register(new InspectRegistryTool());
        register(new RememberTool());

        // Acción
        register(new FollowOwnerTool());
        register(new MoveToTool());
        register(new MineBlockTool());
        register(new TaskStatusTool());

        // Inventario y contenedores
        register(new InspectCompanionInventoryTool());
        register(new InspectContainerTool());
        register(new DepositItemTool());
        register(new TakeFromContainerTool());
        register(new FindNearbyContainerTool());

        // Crafteo, horno y equipo
        register(new InspectRecipesTool());
        register(new CraftItemTool());
        register(new SmeltItemTool());
        register(new InspectEquipmentTool());
        register(new InspectEnergyTool());
        register(new CombatStatusTool());

        // Comercio, minería y construcción
        register(new InspectVillagerTradesTool());
        register(new TradeWithVillagerTool());
        register(new SmartVeinMiningTool());
        register(new BuildPatternTool());
        register(new BuildBlueprintTool());

        // Memoria persistente y objetivos autónomos
        register(new WorldMemoryTool());
        register(new GoalTool());
        register(new BodyguardTool());

        // Exploración y navegación
        register(new ExploreTool());
        register(new StructureSearchTool());
        register(new BaseSiteTool());
        register(new RescueStatusTool());
        register(new SmartNavigateTool());

        // Inteligencia
        register(new ResourceLedgerTool());
        register(new ReserveResourceTool());
        register(new LoadoutTool());
        register(new MaintenanceTool());
        register(new AutonomyTool());
        register(new TeamTool());
        register(new DailyReportTool());
        register(new PlanAlternativeTool());

        // Agricultura, automatización y defensa extendida
        register(new FarmAreaTool());
        register(new GatherWoodTool());
        register(new GatherBlockTool());
        register(new PlaceBlockTool());
        register(new LightAreaTool());
        register(new CookFoodTool());
        register(new TillAndPlantTool());
        register(new GatherResourcesTool());
        register(new CombatTargetTool());
        register(new GiveItemTool());
        register(new ExperimentTool());
        // Each tool's own name() becomes its key. The names used by definitionsFor and ALIASES
        // must equal these exactly. A name that no registered tool carries is dropped from
        // filtered listings, and get returns null for it.
        register(new PermissionTool());
    }

    /**
     * Only the static initializer calls this, and the JVM runs that initializer once under its
     * class-initialization lock, so the method needs no synchronization. It skips the validation
     * that registerExternal applies, and a repeated built-in name would replace the earlier tool.
     */
    private static void register(AITool tool) {
        TOOLS.put(tool.name(), tool);
    }

    /**
     * Register an external AI tool after startup. Name, description and schema
     * are validated; a name that is already registered is rejected.
     */
    public static synchronized void registerExternal(AITool tool) {
        // A null tool, a null name or a blank name fails here before any trimming. The null tool
        // is checked first, so it raises this exception instead of a NullPointerException.
        if (tool == null || tool.name() == null || tool.name().isBlank()) {
            throw new IllegalArgumentException("A tool with a non-blank name is required");
        }
        String rawName = tool.name();
        String name = rawName.trim();
        // The pattern below also rejects spaces, but this check runs first and gives a clearer
        // message for a name such as ' scanner'.
        if (!name.equals(rawName)) {
            throw new IllegalArgumentException("Tool names must not contain leading or trailing whitespace");
        }
        // Example: 'ore_scanner2' passes, 'ore-scanner' fails on the hyphen, and a 65-character
        // name fails the length bound. A valid external name can never equal an Arabic-script
        // alias key, but it can equal an ASCII one such as 'follow'. In that case get returns the
        // external tool, because direct names are checked before aliases.
        if (!name.matches("[a-zA-Z0-9_]{1,64}")) {
            throw new IllegalArgumentException("Tool names may contain only letters, digits, and underscores");
        }
        // The limits count String.length(), which is UTF-16 code units. A character outside the
        // Basic Multilingual Plane therefore uses two of the 512.
        if (tool.description() == null || tool.description().isBlank() || tool.description().length() > 512) {
            throw new IllegalArgumentException("Tool descriptions must contain 1-512 characters");
        }
        // An empty schema string is rejected, so a tool with no arguments must supply the literal
        // {} that the message mentions.
        if (tool.schema() == null || tool.schema().isBlank() || tool.schema().length() > 4096) {
            throw new IllegalArgumentException("Tool schemas must contain 1-4096 characters (use {} for no arguments)");
        }
        // Schema content is checked only after the length checks pass. Nothing is stored before
        // line-level checks, the schema check and the duplicate check below have all run, so a
        // tool rejected by any of them leaves both collections unchanged.
        ToolContract.validateSchema(tool.schema());
        // The duplicate check covers built-in and earlier external names alike, so an external
        // tool can never replace a built-in one.
        if (TOOLS.containsKey(name)) {
            throw new IllegalArgumentException("An AI tool named '" + name + "' is already registered");
        }
        // The tool is stored under the validated name, which equals tool.name() exactly because
        // untrimmed names were rejected above.
        TOOLS.put(name, tool);
        EXTERNAL_TOOLS.add(name);
    }

    // ---- Aliases / sinónimos: nombre lógico → nombre real ----
    private static final Map<String, String> ALIASES = buildAliases();

    /**
     * get looks up alias keys after lower-casing with Locale.ROOT, so an ASCII key must be written
     * in lower case to be reachable; Arabic-script keys have no case. ALIASES is initialized after
     * the static block above in textual order, so code inside that block would see it as null.
     */
    private static Map<String, String> buildAliases() {
        Map<String, String> aliases = new HashMap<>();
        // Combate
        aliases.put("attack", "combat_target");
        aliases.put("fight", "combat_target");
        aliases.put("قاتل", "combat_target");
        aliases.put("هاجم", "combat_target");
        aliases.put("حارب", "combat_target");
        aliases.put("قاتلني", "combat_target");
        aliases.put("دافع_عني", "bodyguard_mode");
        aliases.put("احمني", "bodyguard_mode");
        // Seguir / moverse
        aliases.put("follow", "follow_owner");
        aliases.put("come", "follow_owner");
        aliases.put("تعال", "follow_owner");
        aliases.put("تعال_عندي", "follow_owner");
        // Minería / recursos
        aliases.put("mine", "mine_block");
        aliases.put("اجمع_خشب", "gather_wood");
        aliases.put("اقطع_الشجرة", "gather_wood");
        aliases.put("جمع_خشب", "gather_wood");
        // Inventario / dar items
        aliases.put("اعطني", "give_item_to_owner");
        aliases.put("اعطيني", "give_item_to_owner");
        aliases.put("give_me", "give_item_to_owner");
        // Exploración
        aliases.put("explore", "explore_mode");
        aliases.put("استكشف", "explore_mode");
        // Estructuras
        aliases.put("ابحث_عن_قرية", "search_structure");
        aliases.put("ابحث_عن_حصن", "search_structure");
        aliases.put("ابحث_عن_دنجن", "search_structure");
        aliases.put("ابحث_عن_قلعة", "search_structure");
        // Carga / equipamiento
        aliases.put("loadout", "prepare_loadout");
        aliases.put("تجهيز_العتاد", "prepare_loadout");
        // Memoria
        aliases.put("world_memory", "inspect_world_memory");
        aliases.put("ذاكرة_العالم", "inspect_world_memory");
        // Forge / energía
        aliases.put("طاقة", "inspect_forge_energy");
        aliases.put("كهرباء", "inspect_forge_energy");
        // Reporte / permisos / registro
        aliases.put("تقرير", "daily_report");
        aliases.put("صلاحيات", "inspect_permissions");
        aliases.put("افحص_المودات", "inspect_registry");
        // The map is wrapped unmodifiable, so aliases can only be added in this method. A target
        // that names no registered tool makes get return null for that alias; it does not fail at
        // startup.
        return Collections.unmodifiableMap(aliases);
    }

    /**
     * Resolution has two steps. First comes an exact, case-sensitive match on the trimmed name,
     * then an alias match on its lower-cased form. Example: ' Attack ' trims to 'Attack', misses
     * TOOLS, lower-cases to 'attack' and resolves to the tool registered as combat_target.
     * 'MINE_BLOCK' misses both maps and yields null, because real names are never lower-cased.
     */
    public static synchronized AITool get(String name) {
        if (name == null) {
            return null;
        }
        String trimmed = name.trim();
        AITool direct = TOOLS.get(trimmed);
        if (direct != null) {
            return direct;
        }
        String mapped = ALIASES.get(trimmed.toLowerCase(Locale.ROOT));
        return mapped == null ? null : TOOLS.get(mapped);
    }

    /**
     * Returns an unmodifiable snapshot in registration order. Tools registered later do not appear
     * in a list that was already returned.
     */
    public static synchronized Collection<AITool> all() {
        return List.copyOf(TOOLS.values());
    }

    /**
     * Genera solo las definiciones relevantes para el mensaje del usuario.
     */
    public static synchronized String definitionsFor(String message) {
        // A null message becomes an empty string before normalization. Matching is
        // case-insensitive only because the input is lower-cased here, so every Latin keyword in
        // the patterns below must be written in lower case.
        String s = InputNormalizer.normalize(message == null ? "" : message).toLowerCase(Locale.ROOT);
        // Fold the alef variants into a plain alef before matching.
        s = s.replace('أ', 'ا').replace('إ', 'ا').replace('آ', 'ا');
        // After the alef folding above, the input contains only plain alef, so a keyword matches
        // only in its plain-alef spelling. The set merges names that several groups add, and its
        // size drives the default-set check further down.
        LinkedHashSet<String> names = new LinkedHashSet<>();

        // Structure questions expose search and navigation tools.
        if (s.matches(".*(قرية|قرى|دنجن|دنجنات|بنايه|بناية|بنايات|مبنى|منجم|مناجم|سترونغهولد|قلعه|قلعة|حصن|حصون|معبد|هرم|مدينة قديمه|مدينة قديمة|قصر|سفينه|سفينة|بوابه مدمره|بوابة مدمرة|غرف التجارب|trial|structure|village|stronghold|dungeon|mineshaft|fortress|bastion|end city|ancient city|mansion|monument|temple|shipwreck|ruined portal|outpost).*")) {
            names.add("search_structure");
            names.add("smart_navigate");
            names.add("inspect_world_memory");
        }
        // Location questions expose location and nearby-entity tools.
        if (s.matches(".*(وين|مكان|موقع|اين|أين|حولك|المكان|إحداث|احداث|coordinate|location|where).*")) {
            names.add("describe_location");
            names.add("inspect_nearby_entities");
            names.add("search_structure");
            names.add("inspect_world_memory");
        }
        if (s.matches(".*(قاتل|اقتل|هاجم|عدو|وحش|زومبي|سكيليتون|قتال|بارز|دافع|احمني|احميني|حمايه|حماية|attack|fight|combat).*")) {
            names.add("combat_target");
            names.add("combat_status");
            names.add("bodyguard_mode");
            names.add("inspect_equipment");
            names.add("inspect_nearby_entities");
        }
        // This shows substring matching at work. 'more' contains 'ore', so an English message
        // using that word also exposes the gathering and mining tools.
        if (s.matches(".*(خشب|شجر|اجمع|جمع|معدن|خام|كسر|اكسر|عدن|تعدين|mine|gather|wood|ore).*")) {
            names.add("gather_wood");
            names.add("gather_resources");
            names.add("gather_block");
            names.add("mine_block");
            names.add("smart_vein_mining");
            names.add("inspect_look_block");
            names.add("inspect_companion_inventory");
        }
        if (s.matches(".*(شنطة|حقيبة|مخزون|اغراض|أغراض|درع|سلاح|قوس|سيف|ادوات|أدوات|ارمي|ارم|تخلص|احتاج|احتياجات|inventory|equipment).*")) {
            names.add("inspect_companion_inventory");
            names.add("inspect_equipment");
            names.add("prepare_loadout");
            names.add("inspect_inventory");
        }
        if (s.matches(".*(ابني|بناء|بيت|build|building|blueprint).*")) {
            names.add("build_pattern");
            names.add("build_blueprint");
            names.add("place_block");
            names.add("inspect_companion_inventory");
        }
        if (s.matches(".*(تعال|اتبع|وقف|خلك|تحرك|اذهب|روح|مكانك|استكشف|استكشاف|follow|move|navigate|explore).*")) {
            names.add("follow_owner");
            names.add("move_to");
            names.add("smart_navigate");
            names.add("explore_mode");
        }
        // 'take' also matches inside longer words such as 'mistake', which adds the give and take
        // tools to such a message.
        if (s.matches(".*(اعطني|اعطيني|اعطي|خذ|هات|اعط|give|take).*")) {
            names.add("inspect_companion_inventory");
            names.add("give_item_to_owner");
            names.add("take_from_container");
        }
        // Crafting, recipe, furnace and cooking wording exposes crafting tools.
        if (s.matches(".*(اصنع|صنع|صناعه|صناعة|كرافت|craft|وصفه|وصفة|recipe|طاولة|فرن|صهر|اذب|اذابة|smelt|طبخ|اطبخ|cook).*")) {
            names.add("inspect_recipes");
            names.add("craft_item");
            names.add("smelt_item");
            names.add("cook_food");
            names.add("find_nearby_container");
            names.add("inspect_companion_inventory");
        }
        // Storage wording exposes container discovery and deposit tools.
        if (s.matches(".*(صندوق|صناديق|حاويه|حاوية|خزن|خزنه|خزنة|مخزن|deposit|container|اسحب|خذ من الصندوق|حط بالصندوق).*")) {
            names.add("find_nearby_container");
            names.add("inspect_container");
            names.add("take_from_container");
            names.add("deposit_item");
        }
        if (s.matches(".*(تاجر|تجاره|تجارة|قروي|villager|بيع|شراء|تبادل|trade).*")) {
            names.add("inspect_villager_trades");
            names.add("trade_with_villager");
        }
        // Agriculture wording exposes the farming tools.
        if (s.matches(".*(مزرعه|مزرعة|زرع|محصول|حصاد|farm|ازرع|اسقي|plant|harvest).*")) {
            names.add("farm_area");
            names.add("till_and_plant");
            names.add("inspect_companion_inventory");
        }
        // Long-term goals, resources and autonomous scheduling.
        if (s.matches(".*(هدف|خطة|خطه|plan|goal|استقلال|autonom|روتين|routine|موارد|مورد|resource).*")) {
            // 'plan' is a substring of 'plant', so 'plant wheat' triggers both this group and the
            // agriculture group above. 'autonom' is a stem that covers both autonomous and
            // autonomy.
            names.add("manage_long_term_goal");
            names.add("inspect_resource_ledger");
            names.add("reserve_resource");
            names.add("manage_autonomy");
        }
        // Companion-to-companion coordination.
        if (s.matches(".*(فريق|فريقنا|رفيق|team|صديق|مرافق|ساعدني|bodyguard).*")) {
            names.add("manage_companion_team");
            names.add("bodyguard_mode");
            names.add("follow_owner");
        }
        // Energy, maintenance and security terms.
        if (s.matches(".*(طاقة|كهرباء|energy|power|forge energy|مفاعل|بطارية).*")) {
            names.add("inspect_forge_energy");
            names.add("inspect_base_maintenance");
            names.add("inspect_registry");
        }
        if (s.matches(".*(صلاحية|صلاحيات|أمان|امان|permission|security|حماية العالم).*")) {
            names.add("inspect_permissions");
        }
        if (s.matches(".*(مود|مودات|عنصر|بلوك|كتلة|كيان|سائل|registry|mod list|item id|block id).*")) {
            names.add("inspect_registry");
        }
        // Darkness and lighting requests.
        if (s.matches(".*(ظلام|مظلم|إضاءة|اضاءة|نور|مصباح|torch|light area).*")) {
            names.add("light_area");
        }
        // Daily report requests.
        if (s.matches(".*(تقرير|ملخص اليوم|daily report|report).*")) {
            // The bare keyword 'report' matches as a substring, so a message containing 'reporter'
            // also adds daily_report.
            names.add("daily_report");
        }
        // 'site' matches inside longer words as well, so a message mentioning a website adds
        // evaluate_base_site.
        if (s.matches(".*(موقع بناء|مكان بناء|قاعدة|موقع القاعدة|base site|site).*")) {
            names.add("evaluate_base_site");
        }
        if (s.matches(".*(تحقق|تأكد|تاكد|تجربة|verified|verification|فشلت الخطة|خطة فاشلة|plan failure).*")) {
            names.add("record_verification");
            names.add("record_plan_failure");
        }
        // Autonomous cycles expose a broad set of status, motion, resource and storage tools.
        if (s.matches(".*(استقلال|autonomous|دورة مستقلة|مهمة مفيدة|راقب العالم).*")) {
            // Any message containing 'autonomous' also matches 'autonom' in the goals group. Such
            // a message therefore gets manage_autonomy on top of this broad set.
            names.add("describe_location");
            names.add("inspect_nearby_entities");
            names.add("inspect_companion_inventory");
            names.add("inspect_equipment");
            names.add("follow_owner");
            names.add("smart_navigate");
            names.add("explore_mode");
            names.add("gather_wood");
            names.add("mine_block");
            names.add("smart_vein_mining");
            names.add("farm_area");
            names.add("craft_item");
            names.add("smelt_item");
            names.add("inspect_recipes");
            names.add("find_nearby_container");
            names.add("inspect_container");
            names.add("take_from_container");
            names.add("deposit_item");
            names.add("prepare_loadout");
            names.add("inspect_base_maintenance");
            names.add("bodyguard_mode");
            names.add("manage_long_term_goal");
            names.add("inspect_world_memory");
            names.add("inspect_resource_ledger");
            names.add("reserve_resource");
        }
        // Always offered.
        names.add("task_status");
        // These four names are added after all keyword groups, so they count toward the threshold
        // below.
        names.add("inspect_ai_state");
        names.add("inspect_world_memory");
        names.add("remember");
        // Generic messages get a small default set of tools.
        if (names.size() <= 4) {
            names.add("describe_location");
            names.add("inspect_nearby_entities");
            names.add("inspect_companion_inventory");
            names.add("inspect_equipment");
            names.add("combat_status");
            names.add("follow_owner");
            names.add("gather_wood");
            names.add("craft_item");
            names.add("combat_target");
            names.add("give_item_to_owner");
            names.add("manage_long_term_goal");
        }
        // Externally registered tools are always offered.
        names.addAll(EXTERNAL_TOOLS);
        // External names are appended after the threshold check, so they never suppress the
        // default set.
        StringBuilder b = new StringBuilder();
        // The loop walks TOOLS, not the selected set. Output therefore follows registration order,
        // and any selected name that no registered tool carries is dropped.
        for (AITool t : TOOLS.values()) {
            if (!names.contains(t.name())) continue;
            // Each block is 'TOOL name', the description, 'ARGUMENTS schema', then a blank line.
            // jsonToolDefinitionsFor parses the TOOL lines back, so this prefix must stay in step
            // with that parser.
            b.append("TOOL ").append(t.name()).append('\n');
            b.append(t.description()).append('\n');
            b.append("ARGUMENTS ").append(t.schema()).append("\n\n");
        }
        return b.toString();
    }

    /**
     * Definiciones como JsonArray en formato function calling.
     * NO devuelve todo: filtra por la intención del mensaje igual que definitionsFor.
     */
    public static synchronized JsonArray jsonToolDefinitionsFor(String message) {
        // Reusa la selección de definitionsFor leyendo sus líneas TOOL.
        String defs = definitionsFor(message);
        // Names are recovered from lines that start with 'TOOL '; substring(5) skips exactly that
        // five-character prefix. The lock is reentrant, so calling the synchronized definitionsFor
        // from here does not block.
        Set<String> selected = new LinkedHashSet<>();
        for (String line : defs.split("\\n")) {
            if (line.startsWith("TOOL ")) {
                selected.add(line.substring(5).trim());
            }
        }
        JsonArray out = new JsonArray();
        // Walking TOOLS again keeps the JSON array in registration order and maps each selected
        // name back to its current tool.
        for (AITool t : TOOLS.values()) {
            if (!selected.contains(t.name())) continue;
            // Each entry takes the function-calling shape {type: function, function: {name,
            // description, parameters, strict}}. ToolContract.toJsonSchema builds parameters from
            // the tool.
            JsonObject fn = new JsonObject();
            fn.addProperty("name", t.name());
            fn.addProperty("description", t.description());
            fn.add("parameters", ToolContract.toJsonSchema(t));
            // Strict schema enforcement is disabled.
            fn.addProperty("strict", false);
            JsonObject wrapper = new JsonObject();
            wrapper.addProperty("type", "function");
            wrapper.add("function", fn);
            out.add(wrapper);
        }
        return out;
    }

    /** Definiciones JSON completas para APIs nativas con function calling. */
    public static synchronized JsonArray jsonToolDefinitions() {
        // Builds the same entry shape as jsonToolDefinitionsFor but with no intent filtering:
        // every registered tool, built-in or external, in registration order. A change to the
        // entry format in one method needs the same change in the other.
        JsonArray out = new JsonArray();
        for (AITool t : TOOLS.values()) {
            JsonObject fn = new JsonObject();
            fn.addProperty("name", t.name());
            fn.addProperty("description", t.description());
            fn.add("parameters", ToolContract.toJsonSchema(t));
            fn.addProperty("strict", false);
            JsonObject wrapper = new JsonObject();
            wrapper.addProperty("type", "function");
            wrapper.add("function", fn);
            out.add(wrapper);
        }
        return out;
    }

    /** Compact one-line-per-tool catalog (name :: desc :: schema). */
    public static synchronized String compactCatalog() {
        // Each tool yields one line of the form 'name :: description :: schema', in registration
        // order, with no keyword selection.
        StringBuilder b = new StringBuilder();
        for (AITool t : TOOLS.values()) {
            b.append(t.name()).append(" :: ")
             .append(t.description()).append(" :: ")
             .append(t.schema()).append('\n');
        }
        return b.toString();
    }

    /**
     * The unfiltered counterpart of definitionsFor. It uses the same block format for every
     * registered tool, with no keyword selection, no always-offered set and no default set.
     */
    public static synchronized String definitions() {
        StringBuilder b = new StringBuilder();
        for (AITool t : TOOLS.values()) {
            b.append("TOOL ").append(t.name()).append('\n');
            b.append(t.description()).append('\n');
            b.append("ARGUMENTS ").append(t.schema()).append("\n\n");
        }
        return b.toString();
    }

    /**
     * The class exposes only static members and is never instantiated.
     */
    private ToolRegistry() {
    }
}
