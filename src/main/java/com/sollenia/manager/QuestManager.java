/*
 * Runs the quest loop for the plugin. It loads quest definitions from quests.yml, writing a
 * built-in set of thirty when none exist. It keeps per-player state in data.yml and from time to
 * time offers one random quest to every online player. An announcement stays pending until one
 * player accepts it by id, its timeout fires, or announceQuest replaces it. Accepting turns it
 * into that player's single ActiveQuest, which completeQuest or failQuest close, each starting the
 * cooldown and saving. Player state lives in UUID-keyed maps that loadData rebuilds from disk and
 * saveData writes back in full, and text goes through message(), which picks German or English per
 * player.
 */
package com.sollenia.manager;

import com.sollenia.SolleNia;
import com.sollenia.model.ActiveQuest;
import com.sollenia.model.GoalType;
import com.sollenia.model.Quest;
import com.sollenia.model.QuestDifficulty;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitTask;

/**
 * All state is held in plain HashMaps with no locking. The announcement and timeout callbacks are
 * registered with runTaskLater, which runs them on the main server thread.
 */
public class QuestManager {

    private final SolleNia plugin;
    private final File questsFile;
    /**
     * Kept after loadQuests so that addQuest and removeQuest edit the same loaded YAML tree and
     * write it back whole to quests.yml.
     */
    private FileConfiguration questsConfig;
    private final File dataFile;
    /**
     * Null until loadData finds data.yml, and saveData creates an empty configuration in that
     * case. It is reused between saves, so only the players section is rewritten and other
     * top-level keys in the file are kept.
     */
    private FileConfiguration dataConfig;
    private final File langFolder;
    /**
     * Holds the two parsed language files keyed by "de" and "en", which are the only codes
     * normalizeLanguage produces. message() looks a player's code up here.
     */
    private final Map<String, FileConfiguration> languageConfigs = new HashMap<>();

    /**
     * Quests in the order loadQuests read their YAML keys, with addQuest appending at the end.
     * announceRandomQuest picks by index into this list and getQuestById scans it.
     */
    private final List<Quest> quests = new ArrayList<>();
    /**
     * Each player has at most one active quest. Entries whose status is no longer ACTIVE are
     * pruned by getActiveQuest, which fails an expired one.
     */
    private final Map<UUID, ActiveQuest> activeQuests = new HashMap<>();
    private final Map<UUID, Long> cooldowns = new HashMap<>(); // UUID -> cooldown end time in epoch millis
    /**
     * Lifetime completion count per player, stored only when positive. getTopCompletedPlayers
     * ranks by it.
     */
    private final Map<UUID, Integer> completedQuestCounts = new HashMap<>();
    /**
     * Up to three quest ids per player, newest first, as written by recordQuestCompletion. Ids
     * stay here even after their quest is removed.
     */
    private final Map<UUID, Deque<String>> recentCompletedQuestIds = new HashMap<>();
    /**
     * Only players who chose a language appear here, and others follow settings.default-language.
     * Stored values are always "de" or "en", because loadData normalizes them and the toggle
     * stores the constants.
     */
    private final Map<UUID, String> playerLanguages = new HashMap<>();
    /**
     * Both toggle maps hold only explicit choices. A missing entry falls back to the config
     * default on each lookup, so changing the default only affects players who never toggled.
     */
    private final Map<UUID, Boolean> actionBarEnabled = new HashMap<>();
    private final Map<UUID, Boolean> questSoundsEnabled = new HashMap<>();
    private static final String LANGUAGE_GERMAN = "de";
    private static final String LANGUAGE_ENGLISH = "en";
    /**
     * Entity names that RIDE_DISTANCE validation accepts without a warning. A valid entity outside
     * this set, such as SHEEP, still loads but is reported.
     */
    private static final Set<String> RIDEABLE_ANIMAL_TYPES = Set.of(
            "HORSE",
            "DONKEY",
            "MULE",
            "CAMEL",
            "PIG",
            "STRIDER",
            "SKELETON_HORSE",
            "ZOMBIE_HORSE",
            "LLAMA",
            "TRADER_LLAMA");

    /**
     * The single open announcement. announceQuest sets it, and the first successful acceptQuest or
     * the expiration task clears it. While it is non-null, the scheduler skips new announcements.
     */
    private Quest currentPendingQuest;
    private long pendingQuestStartTime;
    /**
     * Players who declined the open announcement. It is cleared whenever a quest is announced or
     * an announcement expires, so a decline applies to one announcement only.
     */
    private final Set<UUID> currentPendingDeclinedPlayers = new HashSet<>();
    /**
     * Handle of the next queued announcement. The task sets this to null when it fires and then
     * stores the handle of the one it schedules next, so cancelling this handle stops the whole
     * chain.
     */
    private BukkitTask announcementTask;
    /**
     * Handle of the timeout for the open announcement. It is cancelled on acceptance, on a new
     * announcement and by stopAnnouncementScheduler.
     */
    private BukkitTask expirationTask;

    /**
     * Only resolves the three paths under the plugin's data folder. No file is read until
     * initialize runs.
     */
    public QuestManager(SolleNia plugin) {
        this.plugin = plugin;
        this.questsFile = new File(plugin.getDataFolder(), "quests.yml");
        this.dataFile = new File(plugin.getDataFolder(), "data.yml");
        this.langFolder = new File(plugin.getDataFolder(), "lang");
    }

    /**
     * Order matters here. loadData looks up each saved active quest with getQuestById, so quests
     * must be loaded first, or every saved active quest would be dropped. Languages come first so
     * that any message sent later finds its files.
     */
    public void initialize() {
        loadLanguages();
        loadQuests();
        loadData();
        startAnnouncementScheduler();
    }

    /**
     * Creates lang/ if needed and copies the bundled de.yml and en.yml only when they are absent,
     * so edited files survive. Then it reparses both files. A failed mkdirs is only logged.
     */
    public void loadLanguages() {
        if (!langFolder.exists() && !langFolder.mkdirs()) {
            plugin.getLogger().warning("Could not create lang folder: " + langFolder.getAbsolutePath());
        }

        saveLanguageResource("lang/de.yml");
        saveLanguageResource("lang/en.yml");

        // Cleared and refilled so that a reload picks up edited files. Both codes are present
        // afterwards even when a file is missing. In that case its configuration is empty and
        // message() uses the built-in fallback strings.
        languageConfigs.clear();
        languageConfigs.put(LANGUAGE_GERMAN, YamlConfiguration.loadConfiguration(new File(langFolder, "de.yml")));
        languageConfigs.put(LANGUAGE_ENGLISH, YamlConfiguration.loadConfiguration(new File(langFolder, "en.yml")));
    }

    /**
     * Checks the path under the data folder rather than under langFolder. The resource path
     * already starts with lang/, so both refer to the same file.
     */
    private void saveLanguageResource(String resourcePath) {
        if (!new File(plugin.getDataFolder(), resourcePath).exists()) {
            plugin.saveResource(resourcePath, false);
        }
    }

    // ---------------- QUEST CONFIG LOADING ----------------

    public void loadQuests() {
        // Rebuilds the quest list from scratch on each call. A missing quests.yml is first copied
        // from the plugin jar.
        quests.clear();
        if (!questsFile.exists()) {
            plugin.saveResource("quests.yml", false);
        }

        questsConfig = YamlConfiguration.loadConfiguration(questsFile);
        ConfigurationSection questsSection = questsConfig.getConfigurationSection("quests");

        // A missing or empty quests section counts as no quests. In that case the thirty built-in
        // quests are written in and saved, so deleting every entry brings the defaults back on the
        // next load.
        if (questsSection == null || questsSection.getKeys(false).isEmpty()) {
            populateDefaultQuests();
            try {
                questsConfig.save(questsFile);
            } catch (IOException e) {
                plugin.getLogger().severe("Could not save default quests to quests.yml: " + e.getMessage());
            }
            questsSection = questsConfig.getConfigurationSection("quests");
        }

        if (questsSection != null) {
            // Each key is parsed inside its own try. An unknown difficulty or goal-type name makes
            // valueOf throw, which drops only that quest with a warning.
            for (String key : questsSection.getKeys(false)) {
                try {
                    ConfigurationSection qSec = questsSection.getConfigurationSection(key);
                    if (qSec == null)
                        continue;

                    String name = qSec.getString("name", "Unnamed Quest");
                    String description = qSec.getString("description", "No description provided.");
                    // Difficulty defaults to EASY when absent. The value is upper-cased first, so
                    // "hard" in the file works.
                    QuestDifficulty diff = QuestDifficulty
                            .valueOf(qSec.getString("difficulty", "EASY").toUpperCase());

                    GoalType type = null;
                    String target = "";
                    // Two goal formats are read. The explicit goal-type and goal-target pair wins
                    // when present. Otherwise a single goal string such as KILL_ZOMBIE is used:
                    // its prefix picks the type and the rest becomes the target.
                    if (qSec.contains("goal-type")) {
                        type = GoalType.valueOf(qSec.getString("goal-type").toUpperCase());
                        target = qSec.getString("goal-target", "");
                    } else if (qSec.contains("goal")) {
                        String goalString = qSec.getString("goal", "");
                        if (goalString.startsWith("KILL_")) {
                            type = GoalType.KILL_MOB;
                            target = goalString.substring("KILL_".length());
                        } else if (goalString.startsWith("MINE_")) {
                            type = GoalType.MINE_BLOCK;
                            target = goalString.substring("MINE_".length());
                            // A bare name gets "_ORE" appended when its ore is a material, even
                            // when the name is an item itself. For example, MINE_IRON becomes
                            // target IRON_ORE and MINE_DIAMOND becomes DIAMOND_ORE, while
                            // MINE_COAL_ORE stays COAL_ORE.
                            if (Material.matchMaterial(target + "_ORE") != null) {
                                target += "_ORE";
                            }
                        } else if (goalString.startsWith("CRAFT_")) {
                            type = GoalType.CRAFT_ITEM;
                            target = goalString.substring("CRAFT_".length());
                        } else if (goalString.startsWith("FISH")) {
                            // Any underscore selects the text after "FISH_" as the target, so
                            // FISH_SALMON gives SALMON, while the bare word FISH gives ANY. The
                            // WALK, SWIM, RIDE and ENCHANT branches below follow the same pattern.
                            type = GoalType.FISH;
                            target = goalString.contains("_") ? goalString.substring("FISH_".length()) : "ANY";
                        } else if (goalString.startsWith("EAT_")) {
                            type = GoalType.EAT_ITEM;
                            target = goalString.substring("EAT_".length());
                        } else if (goalString.startsWith("WALK")) {
                            type = GoalType.WALK_DISTANCE;
                            target = goalString.contains("_") ? goalString.substring("WALK_".length()) : "ANY";
                        } else if (goalString.startsWith("SWIM")) {
                            type = GoalType.SWIM_DISTANCE;
                            target = goalString.contains("_") ? goalString.substring("SWIM_".length()) : "ANY";
                        } else if (goalString.startsWith("RIDE")) {
                            type = GoalType.RIDE_DISTANCE;
                            target = goalString.contains("_") ? goalString.substring("RIDE_".length()) : "ANY";
                        } else if (goalString.startsWith("BIOME_")) {
                            // BIOME_PLAINS and ENTER_BIOME_PLAINS both give ENTER_BIOME with
                            // target PLAINS. The longer prefix does not start with BIOME_, so this
                            // earlier branch never captures it.
                            type = GoalType.ENTER_BIOME;
                            target = goalString.substring("BIOME_".length());
                        } else if (goalString.startsWith("ENTER_BIOME_")) {
                            type = GoalType.ENTER_BIOME;
                            target = goalString.substring("ENTER_BIOME_".length());
                        } else if (goalString.startsWith("PLACE_")) {
                            type = GoalType.PLACE_BLOCK;
                            target = goalString.substring("PLACE_".length());
                        } else if (goalString.startsWith("ENCHANT")) {
                            type = GoalType.ENCHANT_ITEM;
                            target = goalString.contains("_") ? goalString.substring("ENCHANT_".length()) : "ANY";
                        } else if (goalString.startsWith("BREED_")) {
                            type = GoalType.BREED_ANIMAL;
                            target = goalString.substring("BREED_".length());
                        } else if (goalString.startsWith("TAME_")) {
                            type = GoalType.TAME_ANIMAL;
                            target = goalString.substring("TAME_".length());
                        }
                    }

                    // Reached when goal-type is absent and the goal string is missing or matches
                    // none of the prefixes above.
                    if (type == null) {
                        plugin.getLogger().warning("Skipping quest '" + key + "' due to invalid goal configuration.");
                        continue;
                    }

                    // A missing amount defaults to 1 and a missing time limit to 300 seconds. Zero
                    // or negative values are still loaded and are only reported by validation.
                    int amount = qSec.getInt("amount", 1);
                    int timeLimit = qSec.getInt("time-limit", 300);
                    // An absent rewards key gives an empty list, so such a quest hands out nothing
                    // on completion.
                    List<String> rewards = qSec.getStringList("rewards");

                    Quest quest = new Quest(key, name, description, diff, type, target, amount, timeLimit, rewards);
                    quests.add(quest);
                } catch (Exception ex) {
                    plugin.getLogger().warning("Failed to parse quest with ID '" + key + "': " + ex.getMessage());
                }
            }
        }
        plugin.getLogger().info("Loaded " + quests.size() + " quests from quests.yml.");
        // Validation only logs. No quest is removed because of a warning.
        validateLoadedQuests();
    }

    /**
     * Logs every warning and returns their total. Ids are compared lower-cased, so Quest1 and
     * quest1 count as duplicates even though YAML keeps them as separate keys. The second one met
     * in list order is the one reported.
     */
    public int validateLoadedQuests() {
        int warningCount = 0;
        Set<String> seenQuestIds = new HashSet<>();

        for (Quest quest : quests) {
            if (!seenQuestIds.add(quest.getId().toLowerCase(Locale.ROOT))) {
                warningCount += warnQuest(quest, "Duplicate quest id detected.");
            }

            for (String warning : getQuestValidationWarnings(quest)) {
                warningCount += warnQuest(quest, warning);
            }
        }

        if (warningCount == 0) {
            plugin.getLogger().info("Quest validation completed without warnings.");
        } else {
            plugin.getLogger().warning("Quest validation completed with " + warningCount
                    + " warning(s). Check quests.yml before publishing or restarting your server.");
        }

        return warningCount;
    }

    /**
     * Counts the same warnings as validateLoadedQuests without writing to the log, so both return
     * the same total for the same quest list.
     */
    public int getTotalQuestValidationWarningCount() {
        int warningCount = 0;
        Set<String> seenQuestIds = new HashSet<>();
        for (Quest quest : quests) {
            if (!seenQuestIds.add(quest.getId().toLowerCase(Locale.ROOT))) {
                warningCount++;
            }
            warningCount += getQuestValidationWarnings(quest).size();
        }
        return warningCount;
    }

    /**
     * A null quest yields a single warning and stops there. Otherwise the amount and time-limit
     * checks come first, then the target checks, then the reward checks.
     */
    public List<String> getQuestValidationWarnings(Quest quest) {
        List<String> warnings = new ArrayList<>();
        if (quest == null) {
            warnings.add("Quest is missing.");
            return warnings;
        }

        if (quest.getTargetAmount() <= 0) {
            warnings.add("Amount must be greater than 0.");
        }

        if (quest.getTimeLimit() <= 0) {
            warnings.add("Time limit must be greater than 0 seconds.");
        }

        warnings.addAll(getQuestTargetWarnings(quest));
        warnings.addAll(getQuestRewardWarnings(quest));
        return warnings;
    }

    private List<String> getQuestTargetWarnings(Quest quest) {
        List<String> warnings = new ArrayList<>();
        String rawTarget = quest.getGoalTarget();
        // A blank target yields only this warning, and no entry is checked further.
        if (rawTarget == null || rawTarget.isBlank()) {
            warnings.add("Goal target is empty. Use ANY if this is intentional.");
            return warnings;
        }

        // A target may list several names split by commas or semicolons, and each entry is
        // upper-cased before checking. For example "zombie; husk" checks ZOMBIE and HUSK. Empty
        // pieces and ANY are skipped.
        String[] entries = rawTarget.split("[;,]");
        for (String entry : entries) {
            String target = entry.trim().toUpperCase(Locale.ROOT);
            if (target.isEmpty() || target.equals("ANY")) {
                continue;
            }

            switch (quest.getGoalType()) {
                // Entity names are checked with EntityType.valueOf, so after upper-casing they
                // must match an enum constant exactly.
                case KILL_MOB, BREED_ANIMAL, TAME_ANIMAL -> {
                    if (!isValidEntityType(target)) {
                        warnings.add("Unknown entity target: " + target);
                    }
                }
                case RIDE_DISTANCE -> {
                    if (!isValidEntityType(target)) {
                        warnings.add("Unknown ride target: " + target);
                    } else if (!RIDEABLE_ANIMAL_TYPES.contains(target)) {
                        warnings.add("Ride target is not counted as rideable by SolleNia: " + target);
                    }
                }
                // Material names go through Material.matchMaterial, the same lookup that
                // giveReward and formatRewards use for item rewards.
                case MINE_BLOCK, PLACE_BLOCK, CRAFT_ITEM, FISH, EAT_ITEM, ENCHANT_ITEM -> {
                    if (Material.matchMaterial(target) == null) {
                        warnings.add("Unknown material target: " + target);
                    }
                }
                case ENTER_BIOME -> {
                    if (!isValidBiome(target)) {
                        warnings.add("Unknown biome target: " + target);
                    }
                }
                default -> {
                    // Other goal types accept any target.
                }
            }
        }

        return warnings;
    }

    /**
     * Follows the parsing in giveReward. An entry with a colon is read as MATERIAL:amount, split
     * at the first colon only, so "DIAMOND:1:2" leaves the amount text "1:2" and is reported as
     * not a number.
     */
    private List<String> getQuestRewardWarnings(Quest quest) {
        List<String> warnings = new ArrayList<>();
        for (String reward : quest.getRewards()) {
            if (reward == null || reward.isBlank()) {
                warnings.add("Empty reward entry.");
                continue;
            }

            if (!reward.contains(":")) {
                // Commands are allowed and intentionally not strictly validated here.
                continue;
            }

            String[] parts = reward.split(":", 2);
            String materialName = parts[0].trim().toUpperCase(Locale.ROOT);
            // An unknown material is reported once, and the amount check is skipped for that
            // entry.
            if (Material.matchMaterial(materialName) == null) {
                warnings.add("Unknown reward material: " + parts[0].trim());
                continue;
            }

            try {
                int amount = Integer.parseInt(parts[1].trim());
                if (amount <= 0) {
                    warnings.add("Reward amount must be greater than 0: " + reward);
                }
            } catch (NumberFormatException e) {
                warnings.add("Reward amount is not a number: " + reward);
            }
        }
        return warnings;
    }

    /**
     * valueOf throws IllegalArgumentException for names outside the enum, and the result is used
     * only as a yes/no answer.
     */
    private boolean isValidEntityType(String entityName) {
        try {
            EntityType.valueOf(entityName);
            return true;
        } catch (IllegalArgumentException ex) {
            return false;
        }
    }

    /**
     * Reaches the Biome type through reflection and invokes its static valueOf with a null
     * receiver. For an unknown name, the exception from valueOf arrives wrapped in
     * InvocationTargetException, a ReflectiveOperationException, so it lands in the catch and the
     * method returns false.
     */
    private boolean isValidBiome(String biomeName) {
        try {
            Class<?> biomeClass = Class.forName("org.bukkit.block.Biome");
            biomeClass.getMethod("valueOf", String.class).invoke(null, biomeName);
            return true;
        } catch (ReflectiveOperationException | IllegalArgumentException ex) {
            return false;
        }
    }

    /**
     * Returns 1 so that callers can log and add to their running warning count in one expression.
     */
    private int warnQuest(Quest quest, String warning) {
        plugin.getLogger().warning("Quest validation [" + quest.getId() + " / " + quest.getName() + "]: " + warning);
        return 1;
    }

    /**
     * Writes thirty quests under the keys "1" to "30" into questsConfig, grouped by difficulty,
     * all in the goal-type and goal-target format. It only fills the in-memory YAML; loadQuests
     * saves the file and parses the result like any other quests.
     */
    private void populateDefaultQuests() {
        // Easy
        questsConfig.set("quests.1.name", "Slayer of Spiders");
        questsConfig.set("quests.1.description", "Kill 10 spiders in the wild.");
        questsConfig.set("quests.1.difficulty", "EASY");
        questsConfig.set("quests.1.goal-type", "KILL_MOB");
        questsConfig.set("quests.1.goal-target", "SPIDER");
        questsConfig.set("quests.1.amount", 10);
        questsConfig.set("quests.1.time-limit", 300);
        questsConfig.set("quests.1.rewards", List.of("DIAMOND:1"));

        questsConfig.set("quests.2.name", "Coal Digger");
        questsConfig.set("quests.2.description", "Mine 20 coal ore blocks.");
        questsConfig.set("quests.2.difficulty", "EASY");
        questsConfig.set("quests.2.goal-type", "MINE_BLOCK");
        questsConfig.set("quests.2.goal-target", "COAL_ORE");
        questsConfig.set("quests.2.amount", 20);
        questsConfig.set("quests.2.time-limit", 300);
        questsConfig.set("quests.2.rewards", List.of("COAL:16"));

        questsConfig.set("quests.3.name", "Baker");
        questsConfig.set("quests.3.description", "Craft 5 loaves of warm bread.");
        questsConfig.set("quests.3.difficulty", "EASY");
        questsConfig.set("quests.3.goal-type", "CRAFT_ITEM");
        questsConfig.set("quests.3.goal-target", "BREAD");
        questsConfig.set("quests.3.amount", 5);
        questsConfig.set("quests.3.time-limit", 300);
        questsConfig.set("quests.3.rewards", List.of("WHEAT:10"));

        questsConfig.set("quests.4.name", "Angler Apprentice");
        questsConfig.set("quests.4.description", "Fish up 5 raw cod from the waters.");
        questsConfig.set("quests.4.difficulty", "EASY");
        questsConfig.set("quests.4.goal-type", "FISH");
        questsConfig.set("quests.4.goal-target", "COD");
        questsConfig.set("quests.4.amount", 5);
        questsConfig.set("quests.4.time-limit", 300);
        questsConfig.set("quests.4.rewards", List.of("IRON_INGOT:2"));

        questsConfig.set("quests.5.name", "Skeleton Hunter");
        questsConfig.set("quests.5.description", "Purge 8 skeletons from the night.");
        questsConfig.set("quests.5.difficulty", "EASY");
        questsConfig.set("quests.5.goal-type", "KILL_MOB");
        questsConfig.set("quests.5.goal-target", "SKELETON");
        questsConfig.set("quests.5.amount", 8);
        questsConfig.set("quests.5.time-limit", 300);
        questsConfig.set("quests.5.rewards", List.of("ARROW:16"));

        questsConfig.set("quests.6.name", "Stone Gatherer");
        questsConfig.set("quests.6.description", "Mine 64 cobblestone blocks.");
        questsConfig.set("quests.6.difficulty", "EASY");
        questsConfig.set("quests.6.goal-type", "MINE_BLOCK");
        questsConfig.set("quests.6.goal-target", "COBBLESTONE");
        questsConfig.set("quests.6.amount", 64);
        questsConfig.set("quests.6.time-limit", 400);
        questsConfig.set("quests.6.rewards", List.of("IRON_PICKAXE:1"));

        // Medium
        questsConfig.set("quests.7.name", "Master Miner");
        questsConfig.set("quests.7.description", "Exhume 32 iron ore blocks.");
        questsConfig.set("quests.7.difficulty", "MEDIUM");
        questsConfig.set("quests.7.goal-type", "MINE_BLOCK");
        questsConfig.set("quests.7.goal-target", "IRON_ORE");
        questsConfig.set("quests.7.amount", 32);
        questsConfig.set("quests.7.time-limit", 600);
        questsConfig.set("quests.7.rewards", List.of("GOLD_INGOT:5"));

        questsConfig.set("quests.8.name", "Zombie Exterminator");
        questsConfig.set("quests.8.description", "Exterminate 20 zombies.");
        questsConfig.set("quests.8.difficulty", "MEDIUM");
        questsConfig.set("quests.8.goal-type", "KILL_MOB");
        questsConfig.set("quests.8.goal-target", "ZOMBIE");
        questsConfig.set("quests.8.amount", 20);
        questsConfig.set("quests.8.time-limit", 600);
        questsConfig.set("quests.8.rewards", List.of("IRON_INGOT:8"));

        questsConfig.set("quests.9.name", "Crafter of Protection");
        questsConfig.set("quests.9.description", "Craft an iron chestplate.");
        questsConfig.set("quests.9.difficulty", "MEDIUM");
        questsConfig.set("quests.9.goal-type", "CRAFT_ITEM");
        questsConfig.set("quests.9.goal-target", "IRON_CHESTPLATE");
        questsConfig.set("quests.9.amount", 1);
        questsConfig.set("quests.9.time-limit", 600);
        questsConfig.set("quests.9.rewards", List.of("GOLDEN_APPLE:1"));

        questsConfig.set("quests.10.name", "Salmon Catcher");
        questsConfig.set("quests.10.description", "Fish up 10 raw salmon.");
        questsConfig.set("quests.10.difficulty", "MEDIUM");
        questsConfig.set("quests.10.goal-type", "FISH");
        questsConfig.set("quests.10.goal-target", "SALMON");
        questsConfig.set("quests.10.amount", 10);
        questsConfig.set("quests.10.time-limit", 600);
        questsConfig.set("quests.10.rewards", List.of("DIAMOND:2"));

        questsConfig.set("quests.11.name", "Creeper Defuser");
        questsConfig.set("quests.11.description", "Defeat 10 creepers before they detonate.");
        questsConfig.set("quests.11.difficulty", "MEDIUM");
        questsConfig.set("quests.11.goal-type", "KILL_MOB");
        questsConfig.set("quests.11.goal-target", "CREEPER");
        questsConfig.set("quests.11.amount", 10);
        questsConfig.set("quests.11.time-limit", 600);
        questsConfig.set("quests.11.rewards", List.of("TNT:4"));

        questsConfig.set("quests.12.name", "Gold Rush");
        questsConfig.set("quests.12.description", "Mine 15 gold ore blocks.");
        questsConfig.set("quests.12.difficulty", "MEDIUM");
        questsConfig.set("quests.12.goal-type", "MINE_BLOCK");
        questsConfig.set("quests.12.goal-target", "GOLD_ORE");
        questsConfig.set("quests.12.amount", 15);
        questsConfig.set("quests.12.time-limit", 600);
        questsConfig.set("quests.12.rewards", List.of("GOLDEN_CARROT:8"));

        // Hard
        questsConfig.set("quests.13.name", "Diamond Seeker");
        questsConfig.set("quests.13.description", "Locate and mine 8 diamond ore blocks.");
        questsConfig.set("quests.13.difficulty", "HARD");
        questsConfig.set("quests.13.goal-type", "MINE_BLOCK");
        questsConfig.set("quests.13.goal-target", "DIAMOND_ORE");
        questsConfig.set("quests.13.amount", 8);
        questsConfig.set("quests.13.time-limit", 1200);
        questsConfig.set("quests.13.rewards", List.of("NETHERITE_SCRAP:1"));

        questsConfig.set("quests.14.name", "Blaze Slayer");
        questsConfig.set("quests.14.description", "Slay 15 blazes in the nether.");
        questsConfig.set("quests.14.difficulty", "HARD");
        questsConfig.set("quests.14.goal-type", "KILL_MOB");
        questsConfig.set("quests.14.goal-target", "BLAZE");
        questsConfig.set("quests.14.amount", 15);
        questsConfig.set("quests.14.time-limit", 900);
        questsConfig.set("quests.14.rewards", List.of("ENDER_PEARL:8"));

        questsConfig.set("quests.15.name", "Golden Crafter");
        questsConfig.set("quests.15.description", "Craft 3 golden apples.");
        questsConfig.set("quests.15.difficulty", "HARD");
        questsConfig.set("quests.15.goal-type", "CRAFT_ITEM");
        questsConfig.set("quests.15.goal-target", "GOLDEN_APPLE");
        questsConfig.set("quests.15.amount", 3);
        questsConfig.set("quests.15.time-limit", 900);
        questsConfig.set("quests.15.rewards", List.of("DIAMOND_BLOCK:1"));

        questsConfig.set("quests.16.name", "Pufferfish Specialist");
        questsConfig.set("quests.16.description", "Fish up 5 dangerous pufferfish.");
        questsConfig.set("quests.16.difficulty", "HARD");
        questsConfig.set("quests.16.goal-type", "FISH");
        questsConfig.set("quests.16.goal-target", "PUFFERFISH");
        questsConfig.set("quests.16.amount", 5);
        questsConfig.set("quests.16.time-limit", 900);
        questsConfig.set("quests.16.rewards", List.of("BREWING_STAND:1"));

        questsConfig.set("quests.17.name", "Enderman Hunter");
        questsConfig.set("quests.17.description", "Slay 10 elusive endermen.");
        questsConfig.set("quests.17.difficulty", "HARD");
        questsConfig.set("quests.17.goal-type", "KILL_MOB");
        questsConfig.set("quests.17.goal-target", "ENDERMAN");
        questsConfig.set("quests.17.amount", 10);
        questsConfig.set("quests.17.time-limit", 1200);
        questsConfig.set("quests.17.rewards", List.of("DIAMOND:4"));

        // Legendary
        questsConfig.set("quests.18.name", "Wither Skeleton Assassin");
        questsConfig.set("quests.18.description", "Assassinate 10 wither skeletons.");
        questsConfig.set("quests.18.difficulty", "LEGENDARY");
        questsConfig.set("quests.18.goal-type", "KILL_MOB");
        questsConfig.set("quests.18.goal-target", "WITHER_SKELETON");
        questsConfig.set("quests.18.amount", 10);
        questsConfig.set("quests.18.time-limit", 1800);
        questsConfig.set("quests.18.rewards", List.of("NETHERITE_INGOT:1"));

        questsConfig.set("quests.19.name", "Netherite Crafter");
        questsConfig.set("quests.19.description", "Craft a legendary netherite ingot.");
        questsConfig.set("quests.19.difficulty", "LEGENDARY");
        questsConfig.set("quests.19.goal-type", "CRAFT_ITEM");
        questsConfig.set("quests.19.goal-target", "NETHERITE_INGOT");
        questsConfig.set("quests.19.amount", 1);
        questsConfig.set("quests.19.time-limit", 1800);
        questsConfig.set("quests.19.rewards", List.of("DIAMOND:10"));

        questsConfig.set("quests.20.name", "Obsidian Shatterer");
        questsConfig.set("quests.20.description", "Break 30 tough obsidian blocks.");
        questsConfig.set("quests.20.difficulty", "LEGENDARY");
        questsConfig.set("quests.20.goal-type", "MINE_BLOCK");
        questsConfig.set("quests.20.goal-target", "OBSIDIAN");
        questsConfig.set("quests.20.amount", 30);
        questsConfig.set("quests.20.time-limit", 1800);
        questsConfig.set("quests.20.rewards", List.of("GOLDEN_APPLE:5"));

        // Expanded general quests
        questsConfig.set("quests.21.name", "Snack Break");
        questsConfig.set("quests.21.description", "Eat 3 apples to keep your energy up.");
        questsConfig.set("quests.21.difficulty", "EASY");
        questsConfig.set("quests.21.goal-type", "EAT_ITEM");
        questsConfig.set("quests.21.goal-target", "APPLE");
        questsConfig.set("quests.21.amount", 3);
        questsConfig.set("quests.21.time-limit", 300);
        questsConfig.set("quests.21.rewards", List.of("BREAD:6"));

        questsConfig.set("quests.22.name", "Trail Runner");
        questsConfig.set("quests.22.description", "Walk 250 blocks on foot.");
        questsConfig.set("quests.22.difficulty", "EASY");
        questsConfig.set("quests.22.goal-type", "WALK_DISTANCE");
        // Distance quests count blocks as their amount. Their target ANY is left out of the German
        // description by formatAreaSuffix.
        questsConfig.set("quests.22.goal-target", "ANY");
        questsConfig.set("quests.22.amount", 250);
        questsConfig.set("quests.22.time-limit", 420);
        questsConfig.set("quests.22.rewards", List.of("LEATHER_BOOTS:1"));

        questsConfig.set("quests.23.name", "Builder's Touch");
        questsConfig.set("quests.23.description", "Place 24 oak logs.");
        questsConfig.set("quests.23.difficulty", "EASY");
        questsConfig.set("quests.23.goal-type", "PLACE_BLOCK");
        questsConfig.set("quests.23.goal-target", "OAK_LOG");
        questsConfig.set("quests.23.amount", 24);
        questsConfig.set("quests.23.time-limit", 420);
        questsConfig.set("quests.23.rewards", List.of("OAK_PLANKS:32"));

        questsConfig.set("quests.24.name", "Farm Matchmaker");
        questsConfig.set("quests.24.description", "Breed 2 cows.");
        questsConfig.set("quests.24.difficulty", "MEDIUM");
        questsConfig.set("quests.24.goal-type", "BREED_ANIMAL");
        questsConfig.set("quests.24.goal-target", "COW");
        questsConfig.set("quests.24.amount", 2);
        questsConfig.set("quests.24.time-limit", 600);
        questsConfig.set("quests.24.rewards", List.of("HAY_BLOCK:4"));

        questsConfig.set("quests.25.name", "Loyal Companion");
        questsConfig.set("quests.25.description", "Tame a wolf.");
        questsConfig.set("quests.25.difficulty", "MEDIUM");
        questsConfig.set("quests.25.goal-type", "TAME_ANIMAL");
        questsConfig.set("quests.25.goal-target", "WOLF");
        questsConfig.set("quests.25.amount", 1);
        questsConfig.set("quests.25.time-limit", 900);
        questsConfig.set("quests.25.rewards", List.of("BONE:12"));

        questsConfig.set("quests.26.name", "Apprentice Enchanter");
        questsConfig.set("quests.26.description", "Enchant any item.");
        questsConfig.set("quests.26.difficulty", "MEDIUM");
        questsConfig.set("quests.26.goal-type", "ENCHANT_ITEM");
        questsConfig.set("quests.26.goal-target", "ANY");
        questsConfig.set("quests.26.amount", 1);
        questsConfig.set("quests.26.time-limit", 600);
        questsConfig.set("quests.26.rewards", List.of("LAPIS_LAZULI:12"));

        questsConfig.set("quests.27.name", "Stable Sprint");
        questsConfig.set("quests.27.description", "Ride 300 blocks on a tame mount.");
        questsConfig.set("quests.27.difficulty", "MEDIUM");
        questsConfig.set("quests.27.goal-type", "RIDE_DISTANCE");
        questsConfig.set("quests.27.goal-target", "ANY");
        questsConfig.set("quests.27.amount", 300);
        questsConfig.set("quests.27.time-limit", 600);
        questsConfig.set("quests.27.rewards", List.of("EXPERIENCE_BOTTLE:6"));

        questsConfig.set("quests.28.name", "Ocean Exercise");
        questsConfig.set("quests.28.description", "Swim 120 blocks.");
        questsConfig.set("quests.28.difficulty", "MEDIUM");
        questsConfig.set("quests.28.goal-type", "SWIM_DISTANCE");
        questsConfig.set("quests.28.goal-target", "ANY");
        questsConfig.set("quests.28.amount", 120);
        questsConfig.set("quests.28.time-limit", 480);
        questsConfig.set("quests.28.rewards", List.of("KELP:24"));

        questsConfig.set("quests.29.name", "Nether Trekker");
        questsConfig.set("quests.29.description", "Walk 200 blocks in the Nether.");
        questsConfig.set("quests.29.difficulty", "HARD");
        questsConfig.set("quests.29.goal-type", "WALK_DISTANCE");
        questsConfig.set("quests.29.goal-target", "NETHER");
        // formatTarget renders NETHER as "dem Nether", so the German description reads "200
        // Bloecke laufen in dem Nether.". Validation accepts any WALK_DISTANCE target.
        questsConfig.set("quests.29.amount", 200);
        questsConfig.set("quests.29.time-limit", 600);
        questsConfig.set("quests.29.rewards", List.of("GOLD_INGOT:12"));

        questsConfig.set("quests.30.name", "Golden Feast");
        questsConfig.set("quests.30.description", "Eat 5 golden carrots.");
        questsConfig.set("quests.30.difficulty", "HARD");
        questsConfig.set("quests.30.goal-type", "EAT_ITEM");
        questsConfig.set("quests.30.goal-target", "GOLDEN_CARROT");
        questsConfig.set("quests.30.amount", 5);
        questsConfig.set("quests.30.time-limit", 900);
        questsConfig.set("quests.30.rewards", List.of("GOLDEN_APPLE:2"));
    }

    /**
     * Re-reads config.yml first so that the scheduler and default-language settings are current,
     * then repeats the order used by initialize. loadData replaces every player map with what
     * data.yml holds, so state changed since the last saveData is lost. An announcement that is
     * already pending keeps its quest and its timeout.
     */
    public void reload() {
        plugin.reloadConfig();
        loadLanguages();
        loadQuests();
        loadData();
        startAnnouncementScheduler();
    }

    // ---------------- SAVE DATA IO ----------------

    public void loadData() {
        // Clears every player map before reading, so a missing file or a missing players section
        // leaves all players on default state. Each player is read inside its own try. An
        // unparsable UUID key or an unknown status string skips the rest of that player but keeps
        // what was already stored for them.
        activeQuests.clear();
        cooldowns.clear();
        completedQuestCounts.clear();
        recentCompletedQuestIds.clear();
        playerLanguages.clear();
        actionBarEnabled.clear();
        questSoundsEnabled.clear();
        if (!dataFile.exists())
            return;

        dataConfig = YamlConfiguration.loadConfiguration(dataFile);
        ConfigurationSection playersSec = dataConfig.getConfigurationSection("players");
        if (playersSec == null)
            return;

        for (String uuidStr : playersSec.getKeys(false)) {
            try {
                UUID uuid = UUID.fromString(uuidStr);
                ConfigurationSection pSec = playersSec.getConfigurationSection(uuidStr);
                if (pSec == null)
                    continue;

                String language = pSec.getString("language");
                if (language != null) {
                    playerLanguages.put(uuid, normalizeLanguage(language));
                }

                // Toggles are stored only when their key exists, so an absent key keeps the player
                // on the config default.
                if (pSec.contains("actionbar-enabled")) {
                    actionBarEnabled.put(uuid, pSec.getBoolean("actionbar-enabled"));
                }

                if (pSec.contains("quest-sounds-enabled")) {
                    questSoundsEnabled.put(uuid, pSec.getBoolean("quest-sounds-enabled"));
                }

                // Load cooldown
                long cooldownEnd = pSec.getLong("cooldown", 0);
                // Cooldowns that ended while the server was down are dropped.
                if (cooldownEnd > System.currentTimeMillis()) {
                    cooldowns.put(uuid, cooldownEnd);
                }

                int completedCount = pSec.getInt("completed-count", 0);
                if (completedCount > 0) {
                    completedQuestCounts.put(uuid, completedCount);
                }

                List<String> recentCompletedQuestIds = pSec.getStringList("recent-completed");
                if (!recentCompletedQuestIds.isEmpty()) {
                    // Saved lists are newest first. Reading them in order and keeping the first
                    // three non-blank ids preserves that order, and a longer list in the file is
                    // cut to its three newest entries.
                    Deque<String> recentCompleted = new ArrayDeque<>();
                    for (String questId : recentCompletedQuestIds) {
                        if (questId != null && !questId.isBlank()) {
                            recentCompleted.addLast(questId);
                        }
                        if (recentCompleted.size() >= 3) {
                            break;
                        }
                    }
                    if (!recentCompleted.isEmpty()) {
                        this.recentCompletedQuestIds.put(uuid, recentCompleted);
                    }
                }

                // Load active quest
                if (pSec.contains("active-quest")) {
                    ConfigurationSection aqSec = pSec.getConfigurationSection("active-quest");
                    if (aqSec != null) {
                        String questId = aqSec.getString("id");
                        int progress = aqSec.getInt("progress");
                        long startTime = aqSec.getLong("start-time");
                        String statusStr = aqSec.getString("status", "ACTIVE");

                        // An id that no longer matches a loaded quest drops the saved active quest
                        // without a warning.
                        Quest quest = getQuestById(questId);
                        if (quest != null) {
                            ActiveQuest.Status status = ActiveQuest.Status.valueOf(statusStr);
                            ActiveQuest activeQuest = new ActiveQuest(uuid, quest, progress, startTime, status);
                            // Only quests still marked active are restored. One whose time ran
                            // out while the server was down is then failed by the timer.
                            if (status == ActiveQuest.Status.ACTIVE) {
                                activeQuests.put(uuid, activeQuest);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                plugin.getLogger().warning("Failed to load player data for " + uuidStr);
            }
        }
    }

    /**
     * Rewrites the whole players section from the in-memory maps, so a player with no remaining
     * map entries vanishes from the file. Only ACTIVE quests and unexpired cooldowns are written,
     * while languages and toggles are written for every stored player. Write errors are only
     * logged.
     */
    public void saveData() {
        if (dataConfig == null) {
            dataConfig = new YamlConfiguration();
        }

        // Setting the path to null removes the section, so entries from earlier saves that are
        // gone from memory are not carried over.
        dataConfig.set("players", null); // Clear existing player data

        // Save cooldowns
        for (Map.Entry<UUID, Long> entry : cooldowns.entrySet()) {
            if (entry.getValue() > System.currentTimeMillis()) {
                dataConfig.set("players." + entry.getKey().toString() + ".cooldown", entry.getValue());
            }
        }

        // Save active quests
        for (Map.Entry<UUID, ActiveQuest> entry : activeQuests.entrySet()) {
            ActiveQuest aq = entry.getValue();
            // getActiveQuest removes entries that are no longer ACTIVE only when they are looked
            // up. This filter keeps completed or failed ones from being written before then.
            if (aq.getStatus() == ActiveQuest.Status.ACTIVE) {
                String path = "players." + entry.getKey().toString() + ".active-quest";
                dataConfig.set(path + ".id", aq.getQuest().getId());
                dataConfig.set(path + ".progress", aq.getCurrentProgress());
                dataConfig.set(path + ".start-time", aq.getStartEpochTime());
                dataConfig.set(path + ".status", aq.getStatus().name());
            }
        }

        for (Map.Entry<UUID, Integer> entry : completedQuestCounts.entrySet()) {
            if (entry.getValue() > 0) {
                dataConfig.set("players." + entry.getKey().toString() + ".completed-count", entry.getValue());
            }
        }

        for (Map.Entry<UUID, Deque<String>> entry : recentCompletedQuestIds.entrySet()) {
            if (!entry.getValue().isEmpty()) {
                // Copied to an ArrayList in deque order, newest first, which is the order loadData
                // reads back.
                dataConfig.set("players." + entry.getKey().toString() + ".recent-completed",
                        new ArrayList<>(entry.getValue()));
            }
        }

        for (Map.Entry<UUID, String> entry : playerLanguages.entrySet()) {
            dataConfig.set("players." + entry.getKey().toString() + ".language",
                    normalizeLanguage(entry.getValue()));
        }

        for (Map.Entry<UUID, Boolean> entry : actionBarEnabled.entrySet()) {
            dataConfig.set("players." + entry.getKey().toString() + ".actionbar-enabled", entry.getValue());
        }

        for (Map.Entry<UUID, Boolean> entry : questSoundsEnabled.entrySet()) {
            dataConfig.set("players." + entry.getKey().toString() + ".quest-sounds-enabled", entry.getValue());
        }

        try {
            dataConfig.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save data.yml: " + e.getMessage());
        }
    }

    // ---------------- ANNOUNCEMENT SCHEDULER ----------------

    public void startAnnouncementScheduler() {
        // Cancels any queued announcement before starting a new chain, so calling this again, as
        // reload does, never leaves two chains running. The timeout of a pending announcement is
        // left alone.
        stopAnnouncementTask();
        scheduleNextAnnouncement();
    }

    /**
     * Each run picks a fresh random delay. The callback clears its own handle and announces only
     * when someone is online and nothing is pending. It then schedules the next run either way, so
     * a skipped turn does not end the chain.
     */
    private void scheduleNextAnnouncement() {
        long delayTicks = getRandomAnnouncementDelayTicks();
        announcementTask = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            announcementTask = null;
            if (!Bukkit.getOnlinePlayers().isEmpty() && currentPendingQuest == null) {
                announceRandomQuest();
            }
            scheduleNextAnnouncement();
        }, delayTicks);
    }

    /**
     * Reads minutes from the config. min-interval and max-interval default to settings.interval
     * and twice that, and each value is raised to at least 1. With only interval: 15 set, min is
     * 15 and max is 30. nextLong excludes its upper bound, so nextLong(15, 31) yields a whole
     * minute from 15 to 30; for example, 20 minutes become 20 * 60 * 20 = 24000 ticks at 20 ticks
     * per second.
     */
    private long getRandomAnnouncementDelayTicks() {
        long legacyInterval = Math.max(1, plugin.getConfig().getLong("settings.interval", 15));
        long minMinutes = Math.max(1, plugin.getConfig().getLong("settings.min-interval", legacyInterval));
        long maxMinutes = Math.max(1, plugin.getConfig().getLong("settings.max-interval", legacyInterval * 2));

        // Runs before each announcement, so a max below min is logged at every draw, and then both
        // bounds use min.
        if (maxMinutes < minMinutes) {
            plugin.getLogger().warning("settings.max-interval is smaller than settings.min-interval. Using the minimum value for both.");
            maxMinutes = minMinutes;
        }

        long randomMinutes = minMinutes == maxMinutes
                ? minMinutes
                : ThreadLocalRandom.current().nextLong(minMinutes, maxMinutes + 1);

        return randomMinutes * 60L * 20L;
    }

    /**
     * Stops the announcement chain and the pending timeout. currentPendingQuest and its decline
     * set are left as they are.
     */
    public void stopAnnouncementScheduler() {
        stopAnnouncementTask();
        if (expirationTask != null) {
            expirationTask.cancel();
            expirationTask = null;
        }
    }

    private void stopAnnouncementTask() {
        if (announcementTask != null) {
            announcementTask.cancel();
            announcementTask = null;
        }
    }

    /**
     * Turns %name%, %difficulty% and %reward% into MiniMessage tags so they can be filled with
     * ready-made components, which lets the quest name carry a hover tooltip. %id% is pasted as
     * text because it sits inside the click command. The inserted components are not parsed, so
     * tags inside a quest name show literally.
     */
    private Component createQuestAnnouncementComponent(Player player, Quest quest) {
        String template = getAnnouncementTemplate(player)
                .replace("%name%", "<quest_name>")
                .replace("%difficulty%", "<quest_difficulty>")
                .replace("%reward%", "<quest_reward>")
                .replace("%id%", quest.getId());

        Component name = Component.text(quest.getName(), NamedTextColor.YELLOW)
                .hoverEvent(HoverEvent.showText(MiniMessage.miniMessage().deserialize(getQuestHoverText(player, quest))));
        Component difficulty = Component.text(formatDifficulty(quest.getDifficulty(), player.getUniqueId()),
                NamedTextColor.GOLD);
        Component reward = Component.text(formatRewards(quest, player.getUniqueId()), NamedTextColor.GREEN);

        return MiniMessage.miniMessage().deserialize(template, Placeholder.component("quest_name", name),
                Placeholder.component("quest_difficulty", difficulty),
                Placeholder.component("quest_reward", reward));
    }

    /**
     * Looks up the lang file key quest.announcement first. If it is missing, German players get
     * the built-in German text; everyone else gets messages.new-quest from config.yml or, failing
     * that, the built-in English text.
     */
    private String getAnnouncementTemplate(Player player) {
        return message(player,
                "quest.announcement",
                "<newline><dark_gray>--------------- <gradient:gold:yellow>Neue Quest verfuegbar!</gradient> <dark_gray>---------------<newline><white>Quest: <yellow>%name%</yellow><newline><white>Schwierigkeit: <gold>%difficulty%</gold><newline><white>Belohnung: <green>%reward%</green><newline><newline><click:run_command:/questaccept %id%>[<green><bold>ANNEHMEN</bold></green>]</click>    <click:run_command:/questdeny %id%>[<red><bold>ABLEHNEN</bold></red>]</click><newline><dark_gray>----------------------------------------------------<newline>",
                plugin.getConfig().getString("messages.new-quest",
                        "<newline><dark_gray>--------------- <gradient:gold:yellow>New Quest Available!</gradient> <dark_gray>---------------<newline><white>Quest: <yellow>%name%</yellow><newline><white>Difficulty: <gold>%difficulty%</gold><newline><white>Reward: <green>%reward%</green><newline><newline><click:run_command:/questaccept %id%>[<green><bold>ACCEPT</bold></green>]</click>    <click:run_command:/questdeny %id%>[<red><bold>DECLINE</bold></red>]</click><newline><dark_gray>----------------------------------------------------<newline>"));
    }

    /**
     * The German built-in text uses the generated German goal description, while the English one
     * shows the description from quests.yml. The named replacements let a lang file template use
     * %description%, %difficulty% and %time%, with time given in seconds.
     */
    private String getQuestHoverText(Player player, Quest quest) {
        return message(player,
                "quest.hover",
                "<yellow>Aufgabe:</yellow> <white>" + getQuestDescription(quest, player.getUniqueId())
                        + "</white><newline><yellow>Schwierigkeit:</yellow> <gold>"
                        + formatDifficulty(quest.getDifficulty(), player.getUniqueId())
                        + "</gold><newline><yellow>Zeitlimit:</yellow> <aqua>" + quest.getTimeLimit() + "s</aqua>",
                "<yellow>Description:</yellow> <white>" + quest.getDescription()
                        + "</white><newline><yellow>Difficulty:</yellow> <gold>"
                        + formatDifficulty(quest.getDifficulty(), player.getUniqueId())
                        + "</gold><newline><yellow>Time Limit:</yellow> <aqua>" + quest.getTimeLimit() + "s</aqua>",
                "description", getQuestDescription(quest, player.getUniqueId()),
                "difficulty", formatDifficulty(quest.getDifficulty(), player.getUniqueId()),
                "time", String.valueOf(quest.getTimeLimit()));
    }

    // ---------------- QUEST DECISION LOGIC ----------------

    public void announceQuest(Quest quest) {
        // A null quest is ignored. Any earlier timeout is cancelled first so it cannot expire this
        // announcement, and the decline set is reset. Only players online now receive the message,
        // but anyone can still accept with the matching id while it is pending.
        if (quest == null)
            return;

        if (expirationTask != null) {
            expirationTask.cancel();
            expirationTask = null;
        }

        this.currentPendingQuest = quest;
        this.pendingQuestStartTime = System.currentTimeMillis();
        this.currentPendingDeclinedPlayers.clear();

        // Broadcast to all online players using chat messages
        for (Player p : Bukkit.getOnlinePlayers()) {
            p.sendMessage(createQuestAnnouncementComponent(p, quest));
        }

        // Play announce sound
        String soundName = plugin.getConfig().getString("settings.announce-sound", "ENTITY_EXPERIENCE_ORB_PICKUP");
        try {
            Sound sound = Sound.valueOf(soundName.toUpperCase());
            for (Player p : Bukkit.getOnlinePlayers()) {
                playQuestSound(p, sound, 1.0f, 1.0f);
            }
        } catch (Exception ignored) {
        }

        // Schedule expiration
        long timeoutSeconds = plugin.getConfig().getLong("settings.announcement-timeout", 60);
        expirationTask = Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // The id check makes this a no-op once the quest has been accepted or replaced, even
            // if the task was not cancelled. Players who declined get no expiry notice.
            if (currentPendingQuest != null && currentPendingQuest.getId().equals(quest.getId())) {
                // Announce that it has expired to anyone who hasn't declined
                for (Player p : Bukkit.getOnlinePlayers()) {
                    if (!currentPendingDeclinedPlayers.contains(p.getUniqueId())) {
                        String expiredMessage = message(p,
                                "quest.expired",
                                "<red>Die Quest <white>%name%</white> ist abgelaufen.",
                                plugin.getConfig().getString("messages.quest-expired",
                                        "<red>The quest <white>%name%</white> has expired."),
                                "name", quest.getName());
                        p.sendMessage(MiniMessage.miniMessage().deserialize(getPrefix() + expiredMessage));
                    }
                }
                currentPendingQuest = null;
                currentPendingDeclinedPlayers.clear();
            }
        }, (timeoutSeconds * 20L));
    }

    /**
     * Picks uniformly from all loaded quests, so the same quest can come up twice in a row.
     * Nothing happens when the list is empty.
     */
    public void announceRandomQuest() {
        if (quests.isEmpty())
            return;
        Random random = new Random();
        Quest q = quests.get(random.nextInt(quests.size()));
        announceQuest(q);
    }

    /**
     * The checks run in order. The id must equal the pending quest's id exactly, case included.
     * The player must not have declined it, must have no cooldown left and must have no active
     * quest. The first player to pass takes the quest, and everyone after gets the unavailable
     * message.
     */
    public boolean acceptQuest(Player player, String questId) {
        String pref = getPrefix();
        if (currentPendingQuest == null || !currentPendingQuest.getId().equals(questId)) {
            player.sendMessage(MiniMessage.miniMessage()
                    .deserialize(pref + message(player,
                            "quest.unavailable",
                            "<red>Diese Quest ist nicht mehr verfuegbar oder wurde bereits angenommen!",
                            "<red>This quest announcement is no longer available or has already been accepted!")));
            return false;
        }

        UUID uuid = player.getUniqueId();
        if (currentPendingDeclinedPlayers.contains(uuid)) {
            player.sendMessage(MiniMessage.miniMessage()
                    .deserialize(pref + message(player,
                            "quest.already-declined",
                            "<red>Du hast diese Quest bereits abgelehnt.",
                            "<red>You have already declined this quest.")));
            return false;
        }

        // Remaining time is counted in whole seconds, rounded down, so with 800 ms left the result
        // is 0 and the check passes.
        long cooldownSec = getCooldownRemaining(uuid);
        if (cooldownSec > 0) {
            player.sendMessage(MiniMessage.miniMessage()
                    .deserialize(pref + message(player,
                            "quest.cooldown",
                            "<red>Du musst noch " + cooldownSec + " Sekunden warten, bevor du eine neue Quest annehmen kannst.",
                            "<red>You must wait " + cooldownSec + " seconds before accepting another quest.",
                            "seconds", String.valueOf(cooldownSec))));
            return false;
        }

        // Uses getActiveQuest rather than the map, so an entry that is no longer ACTIVE does not
        // block acceptance.
        if (getActiveQuest(uuid) != null) {
            player.sendMessage(MiniMessage.miniMessage()
                    .deserialize(pref + message(player,
                            "quest.already-active",
                            "<red>Du hast bereits eine aktive Quest! Beende sie zuerst oder gib sie auf.",
                            "<red>You already have an active quest! Finish or fail it first.")));
            return false;
        }

        // Accept Quest
        Quest quest = currentPendingQuest;
        // Clearing the pending quest before anything else makes a second accept for the same id
        // fail the first check.
        currentPendingQuest = null; // Lock other players out
        if (expirationTask != null) {
            expirationTask.cancel();
            expirationTask = null;
        }

        long now = System.currentTimeMillis();
        // Progress starts at 0 and the start time is the current epoch millis. The entry is saved
        // at once so a restart keeps it.
        ActiveQuest activeQuest = new ActiveQuest(uuid, quest, 0, now, ActiveQuest.Status.ACTIVE);
        activeQuests.put(uuid, activeQuest);
        saveData(); // Persist immediately

        String acceptedMessage = message(player,
                "quest.accepted",
                "<green>Du hast die Quest angenommen: <white>%name%</white>!",
                plugin.getConfig().getString("messages.quest-accepted",
                        "<green>You have accepted the quest: <white>%name%</white>!"),
                "name", quest.getName());
        player.sendMessage(MiniMessage.miniMessage().deserialize(pref + acceptedMessage));

        // Notify others the quest was taken
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (!p.getUniqueId().equals(uuid)) {
                p.sendMessage(MiniMessage.miniMessage().deserialize(pref + message(p,
                        "quest.accepted-broadcast",
                        "<yellow>" + player.getName() + " <green>hat die Quest <gold>"
                                + quest.getName() + "</gold> angenommen!",
                        "<yellow>" + player.getName() + " <green>has accepted the quest <gold>"
                                + quest.getName() + "</gold>!",
                        "player", player.getName(),
                        "name", quest.getName())));
            }
        }
        return true;
    }

    /**
     * Returns true only for a player's first decline. A repeat returns false with no message. A
     * decline blocks only that player and leaves the announcement open for others.
     */
    public boolean declineQuest(Player player, String questId) {
        String pref = getPrefix();
        if (currentPendingQuest == null || !currentPendingQuest.getId().equals(questId)) {
            player.sendMessage(MiniMessage.miniMessage()
                    .deserialize(pref + message(player,
                            "quest.no-longer-available",
                            "<red>Diese Quest ist nicht mehr verfuegbar.",
                            "<red>This quest is no longer available.")));
            return false;
        }

        UUID uuid = player.getUniqueId();
        // Set.add returns false when the player already declined, which gives the one-time reply.
        if (currentPendingDeclinedPlayers.add(uuid)) {
            String deniedMessage = message(player,
                    "quest.denied",
                    "<red>Du hast die Quest abgelehnt.",
                    plugin.getConfig().getString("messages.quest-denied", "<red>You declined the quest."));
            player.sendMessage(
                    MiniMessage.miniMessage().deserialize(pref + deniedMessage));
            return true;
        }
        return false;
    }

    // ---------------- COMPLETION & FAILURE ----------------

    public void completeQuest(ActiveQuest activeQuest) {
        // Marks the quest COMPLETED, removes it, counts the completion and starts the
        // settings.cooldown timer (default 300 seconds), all before any message. The message,
        // rewards and sound follow only when the player is online at that moment. An offline
        // completion is counted but grants nothing.
        UUID uuid = activeQuest.getPlayerUuid();
        Player player = Bukkit.getPlayer(uuid);
        String pref = getPrefix();

        activeQuest.setStatus(ActiveQuest.Status.COMPLETED);
        activeQuests.remove(uuid);
        recordQuestCompletion(uuid, activeQuest.getQuest());

        // Completions also start the cooldown
        int cdSeconds = (int) plugin.getConfig().getLong("settings.cooldown", 300);
        setCooldown(uuid, cdSeconds);
        // Saving happens before rewards are handed out, so the completion and cooldown are on disk
        // even if a reward fails.
        saveData();

        if (player != null && player.isOnline()) {
            String completedMessage = message(player,
                    "quest.completed",
                    "<green><bold>QUEST ABGESCHLOSSEN!</bold> Du hast geschafft: <white>"
                            + activeQuest.getQuest().getName() + "</white>",
                    "<green><bold>QUEST COMPLETED!</bold> You finished: <white>"
                            + activeQuest.getQuest().getName() + "</white>",
                    "name", activeQuest.getQuest().getName());
            player.sendMessage(
                    MiniMessage.miniMessage().deserialize(
                            pref + completedMessage));

            // Grant rewards
            List<String> rewards = activeQuest.getQuest().getRewards();
            // Rewards are handed out in list order. giveReward decides whether each entry is an
            // item or a console command.
            for (String rewardStr : rewards) {
                giveReward(player, rewardStr);
            }

            playQuestSound(player, Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.0f, 1.0f);
        }
    }

    /**
     * Follows the same steps as completeQuest without the completion record or rewards. The entry
     * is marked FAILED and removed, the cooldown starts and the data is saved.
     */
    public void failQuest(ActiveQuest activeQuest) {
        UUID uuid = activeQuest.getPlayerUuid();
        Player player = Bukkit.getPlayer(uuid);
        String pref = getPrefix();

        activeQuest.setStatus(ActiveQuest.Status.FAILED);
        activeQuests.remove(uuid);

        // Apply cooldown on failure as well
        int cdSeconds = (int) plugin.getConfig().getLong("settings.cooldown", 300);
        setCooldown(uuid, cdSeconds);
        saveData();

        if (player != null && player.isOnline()) {
            String failedMessage = message(player,
                    "quest.failed",
                    "<red><bold>QUEST FEHLGESCHLAGEN!</bold> Fehlgeschlagen: <white>"
                            + activeQuest.getQuest().getName() + "</white>",
                    "<red><bold>QUEST FAILED!</bold> You failed: <white>"
                            + activeQuest.getQuest().getName() + "</white>",
                    "name", activeQuest.getQuest().getName());
            player.sendMessage(
                    MiniMessage.miniMessage().deserialize(
                            pref + failedMessage));
            playQuestSound(player, Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
        }
    }

    /**
     * An entry with a colon is tried as MATERIAL:amount first. If the amount is not a number or
     * the material is unknown, the same string is run as a console command instead. For example,
     * "minecraft:give %player% diamond 1" splits into "minecraft" and non-numeric text, so it is
     * dispatched as a command with the player's name in place of %player%.
     */
    private void giveReward(Player player, String rewardStr) {
        try {
            if (rewardStr.contains(":")) {
                String[] parts = rewardStr.split(":", 2);
                String matName = parts[0].trim().toUpperCase();
                int amount = Integer.parseInt(parts[1].trim());

                Material mat = Material.matchMaterial(matName);
                if (mat != null) {
                    ItemStack item = new ItemStack(mat, amount);
                    // Whatever does not fit in the inventory is dropped at the player's location.
                    Map<Integer, ItemStack> leftOvers = player.getInventory().addItem(item);
                    if (!leftOvers.isEmpty()) {
                        for (ItemStack left : leftOvers.values()) {
                            player.getWorld().dropItemNaturally(player.getLocation(), left);
                        }
                    }
                    player.sendMessage(MiniMessage.miniMessage().deserialize(
                            message(player,
                                    "reward.received",
                                    "<gray>Belohnung erhalten: <green>" + amount + "x " + mat.name().replace("_", " ")
                                            + "</green>",
                                    "<gray>Received reward: <green>" + amount + "x " + mat.name().replace("_", " ")
                                            + "</green>",
                                    "amount", String.valueOf(amount),
                                    "item", mat.name().replace("_", " "))));
                    return;
                }
            }
        } catch (Exception ignored) {
        }

        // If not item, run as command.
        String command = rewardStr.replace("%player%", player.getName()).trim();
        if (command.startsWith("/")) {
            command = command.substring(1).trim();
        }

        try {
            // Runs as the console sender. A false return or an exception is only logged, and later
            // rewards in the list still run.
            boolean dispatched = Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
            if (!dispatched) {
                plugin.getLogger().warning("Reward command did not execute successfully: " + command);
            }
        } catch (Exception e) {
            plugin.getLogger().warning("Reward command failed: " + command + " (" + e.getMessage() + ")");
        }
    }

    // ---------------- COOLDOWN & UTILS ----------------

    public void setCooldown(UUID uuid, int seconds) {
        // The multiplication is done in long, so large second counts do not overflow int. For
        // example, 300 seconds sets an end time 300000 ms from now.
        cooldowns.put(uuid, System.currentTimeMillis() + (seconds * 1000L));
    }

    /**
     * Returns whole seconds, rounded down, and 0 for unknown players or a past end time. Expired
     * entries stay in the map until loadData rebuilds it.
     */
    public long getCooldownRemaining(UUID uuid) {
        Long end = cooldowns.get(uuid);
        if (end == null)
            return 0;
        long remaining = end - System.currentTimeMillis();
        return remaining <= 0 ? 0 : remaining / 1000L;
    }

    public ActiveQuest getActiveQuest(UUID uuid) {
        ActiveQuest aq = activeQuests.get(uuid);
        // Entries that are no longer ACTIVE are treated as absent. A quest whose time ran out is
        // failed here; any other entry is removed and the removal is saved on first lookup.
        if (aq != null && aq.getStatus() == ActiveQuest.Status.EXPIRED) {
            // failQuest removes the entry, starts the cooldown, saves and notifies the player, so
            // the caller then sees no active quest.
            failQuest(aq);
            return null;
        }
        if (aq != null && aq.getStatus() != ActiveQuest.Status.ACTIVE) {
            activeQuests.remove(uuid);
            saveData();
            return null;
        }
        return aq;
    }

    /**
     * A null uuid gets the configured default language.
     */
    public String getPlayerLanguage(UUID uuid) {
        if (uuid == null) {
            return getDefaultLanguage();
        }
        return playerLanguages.getOrDefault(uuid, getDefaultLanguage());
    }

    /**
     * Flips between the only two languages, saves at once and returns the new code.
     */
    public String togglePlayerLanguage(UUID uuid) {
        String newLanguage = isGerman(uuid) ? LANGUAGE_ENGLISH : LANGUAGE_GERMAN;
        playerLanguages.put(uuid, newLanguage);
        saveData();
        return newLanguage;
    }

    public boolean isGerman(UUID uuid) {
        return LANGUAGE_GERMAN.equals(getPlayerLanguage(uuid));
    }

    /**
     * The config default is read on each call, so a reload changes the result for players with no
     * stored choice.
     */
    public boolean isActionBarEnabled(UUID uuid) {
        if (uuid == null) {
            return plugin.getConfig().getBoolean("settings.default-actionbar-enabled", true);
        }
        return actionBarEnabled.getOrDefault(uuid,
                plugin.getConfig().getBoolean("settings.default-actionbar-enabled", true));
    }

    /**
     * Stores the inverse of the effective value. With the default true, a player's first toggle
     * stores false and saves it.
     */
    public boolean toggleActionBar(UUID uuid) {
        boolean newState = !isActionBarEnabled(uuid);
        actionBarEnabled.put(uuid, newState);
        saveData();
        return newState;
    }

    public boolean isQuestSoundsEnabled(UUID uuid) {
        if (uuid == null) {
            return plugin.getConfig().getBoolean("settings.default-quest-sounds-enabled", true);
        }
        return questSoundsEnabled.getOrDefault(uuid,
                plugin.getConfig().getBoolean("settings.default-quest-sounds-enabled", true));
    }

    public boolean toggleQuestSounds(UUID uuid) {
        boolean newState = !isQuestSoundsEnabled(uuid);
        questSoundsEnabled.put(uuid, newState);
        saveData();
        return newState;
    }

    /**
     * Skips players who turned quest sounds off. A failing playSound call is ignored so that a
     * sound never interrupts the caller.
     */
    private void playQuestSound(Player player, Sound sound, float volume, float pitch) {
        if (player == null || sound == null || !isQuestSoundsEnabled(player.getUniqueId())) {
            return;
        }
        try {
            player.playSound(player.getLocation(), sound, volume, pitch);
        } catch (Exception ignored) {
        }
    }

    /**
     * A null player is passed on as a null uuid and so gets the default language.
     */
    public String message(Player player, String key, String de, String en, String... replacements) {
        return message(player != null ? player.getUniqueId() : null, key, de, en, replacements);
    }

    /**
     * The player's language chooses both the lang file and the built-in fallback. A key missing
     * from the file falls back to the de or en argument, and placeholders are applied to whichever
     * text was chosen.
     */
    public String message(UUID uuid, String key, String de, String en, String... replacements) {
        String language = getPlayerLanguage(uuid);
        FileConfiguration config = languageConfigs.get(language);
        String fallback = LANGUAGE_GERMAN.equals(language) ? de : en;
        String message = config != null ? config.getString(key, fallback) : fallback;
        return applyPlaceholders(message, replacements);
    }

    /**
     * Replacements are name/value pairs, so ("name", "Baker") turns %name% into Baker. A trailing
     * unpaired name is ignored. Pairs are applied in order, so a value that contains a later token
     * is replaced too. A null message becomes an empty string.
     */
    private String applyPlaceholders(String message, String... replacements) {
        String result = message != null ? message : "";
        for (int i = 0; i + 1 < replacements.length; i += 2) {
            result = result.replace("%" + replacements[i] + "%", replacements[i + 1]);
        }
        return result;
    }

    public String localize(Player player, String de, String en) {
        return localize(player != null ? player.getUniqueId() : null, de, en);
    }

    /**
     * Unlike message, consults no lang file: the choice rests only on isGerman.
     */
    public String localize(UUID uuid, String de, String en) {
        return isGerman(uuid) ? de : en;
    }

    /**
     * Returns an empty string for null. Constants outside the four named ones show their enum name
     * in both languages.
     */
    public String formatDifficulty(QuestDifficulty difficulty, UUID uuid) {
        if (difficulty == null) {
            return "";
        }
        if (!isGerman(uuid)) {
            return switch (difficulty) {
                case EASY -> "Easy";
                case MEDIUM -> "Medium";
                case HARD -> "Hard";
                case LEGENDARY -> "Legendary";
                default -> difficulty.name();
            };
        }
        return switch (difficulty) {
            case EASY -> "Einfach";
            case MEDIUM -> "Mittel";
            case HARD -> "Schwer";
            case LEGENDARY -> "Legendaer";
            default -> difficulty.name();
        };
    }

    /**
     * English players see the description from quests.yml. German players get one generated from
     * goal type, amount and target, so edits to description show only in English.
     */
    public String getQuestDescription(Quest quest, UUID uuid) {
        if (quest == null) {
            return "";
        }
        if (!isGerman(uuid)) {
            return quest.getDescription();
        }
        return createGermanGoalDescription(quest);
    }

    /**
     * English returns the raw enum name, such as KILL_MOB.
     */
    public String formatGoalType(GoalType goalType, UUID uuid) {
        if (goalType == null) {
            return "";
        }
        if (!isGerman(uuid)) {
            return goalType.name();
        }
        return switch (goalType) {
            case KILL_MOB -> "Mob besiegen";
            case BREED_ANIMAL -> "Tier zuechten";
            case TAME_ANIMAL -> "Tier zaehmen";
            case RIDE_DISTANCE -> "Reiten";
            case MINE_BLOCK -> "Block abbauen";
            case PLACE_BLOCK -> "Block platzieren";
            case CRAFT_ITEM -> "Item herstellen";
            case FISH -> "Angeln";
            case EAT_ITEM -> "Essen";
            case ENCHANT_ITEM -> "Item verzaubern";
            case ENTER_BIOME -> "Biom betreten";
            case WALK_DISTANCE -> "Laufen";
            case SWIM_DISTANCE -> "Schwimmen";
            default -> goalType.name();
        };
    }

    /**
     * English only turns underscores into spaces and keeps separators as written, so
     * "COAL_ORE,IRON_ORE" shows as "COAL ORE,IRON ORE". German goes through the list formatter
     * with translated names.
     */
    public String formatQuestTarget(Quest quest, UUID uuid) {
        if (quest == null) {
            return "";
        }
        if (!isGerman(uuid)) {
            return quest.getGoalTarget().replace("_", " ");
        }
        return formatTargetList(quest.getGoalTarget(), quest.getGoalType());
    }

    /**
     * Builds the German sentence from the amount and the translated target. Quest 27 rides 300
     * blocks with target ANY, which formatTarget renders as "beliebigen Reittieren", giving "300
     * Bloecke mit beliebigen Reittieren reiten.". ENTER_BIOME ignores the amount.
     */
    private String createGermanGoalDescription(Quest quest) {
        int amount = quest.getTargetAmount();
        String target = formatTargetList(quest.getGoalTarget(), quest.getGoalType());

        return switch (quest.getGoalType()) {
            case KILL_MOB -> amount + "x " + target + " besiegen.";
            case BREED_ANIMAL -> amount + "x " + target + " zuechten.";
            case TAME_ANIMAL -> amount + "x " + target + " zaehmen.";
            case RIDE_DISTANCE -> amount + " Bloecke mit " + target + " reiten.";
            case MINE_BLOCK -> amount + "x " + target + " abbauen.";
            case PLACE_BLOCK -> amount + "x " + target + " platzieren.";
            case CRAFT_ITEM -> amount + "x " + target + " herstellen.";
            case FISH -> amount + "x " + target + " angeln.";
            case EAT_ITEM -> amount + "x " + target + " essen.";
            case ENCHANT_ITEM -> amount + "x " + target + " verzaubern.";
            case ENTER_BIOME -> "Betritt " + target + ".";
            case WALK_DISTANCE -> amount + " Bloecke laufen" + formatAreaSuffix(quest.getGoalTarget()) + ".";
            case SWIM_DISTANCE -> amount + " Bloecke schwimmen" + formatAreaSuffix(quest.getGoalTarget()) + ".";
            default -> quest.getDescription();
        };
    }

    /**
     * ANY or a blank target gives no suffix. Any other area is formatted as a WALK_DISTANCE
     * target, so NETHER gives " in dem Nether".
     */
    private String formatAreaSuffix(String rawTarget) {
        if (rawTarget == null || rawTarget.isBlank() || rawTarget.equalsIgnoreCase("ANY")) {
            return "";
        }
        return " in " + formatTargetList(rawTarget, GoalType.WALK_DISTANCE);
    }

    /**
     * Splits on commas and semicolons, formats each non-empty entry and joins them with German
     * "oder". "ZOMBIE" gives "Zombies", "ZOMBIE,SKELETON" gives "Zombies oder Skelette" and
     * "SPIDER;ZOMBIE,BLAZE" gives "Spinnen, Zombies oder Blazes". A blank input, or one with only
     * separators, gives "beliebiges Ziel".
     */
    private String formatTargetList(String rawTarget, GoalType type) {
        if (rawTarget == null || rawTarget.isBlank()) {
            return "beliebiges Ziel";
        }

        String[] rawEntries = rawTarget.split("[;,]");
        List<String> entries = new ArrayList<>();
        for (String rawEntry : rawEntries) {
            String trimmed = rawEntry.trim();
            if (!trimmed.isEmpty()) {
                entries.add(formatTarget(trimmed, type));
            }
        }

        if (entries.isEmpty()) {
            return "beliebiges Ziel";
        }
        if (entries.size() == 1) {
            return entries.get(0);
        }
        if (entries.size() == 2) {
            return entries.get(0) + " oder " + entries.get(1);
        }
        return String.join(", ", entries.subList(0, entries.size() - 1))
                + " oder " + entries.get(entries.size() - 1);
    }

    /**
     * ANY maps to a label for the goal type. For RIDE_DISTANCE, the listed mounts get a dative
     * phrase. Anything else, including SKELETON_HORSE, uses the general table below, where unknown
     * names fall back to humanizeTarget.
     */
    private String formatTarget(String rawTarget, GoalType type) {
        String upper = rawTarget.toUpperCase(Locale.ROOT);

        if (upper.equalsIgnoreCase("ANY")) {
            return getAnyTargetLabel(type);
        }

        if (type == GoalType.RIDE_DISTANCE) {
            // Mount names use the dative form; other ride targets fall through to the general names
            String mount = switch (upper) {
                case "PIG" -> "einem Schwein";
                case "HORSE" -> "einem Pferd";
                case "DONKEY" -> "einem Esel";
                case "MULE" -> "einem Maultier";
                case "CAMEL" -> "einem Kamel";
                case "STRIDER" -> "einem Schreiter";
                case "LLAMA" -> "einem Lama";
                default -> null;
            };
            if (mount != null) {
                return mount;
            }
        }

        // A single table serves entities, blocks, items, dimensions and biomes. Biome names carry
        // their article because createGermanGoalDescription places them after "Betritt", giving
        // for example "Betritt einen Kirschhain.".
        return switch (upper) {
            case "NORMAL" -> "der Oberwelt";
            case "NETHER" -> "dem Nether";
            case "THE_END" -> "dem Ende";
            case "SPIDER" -> "Spinnen";
            case "SKELETON" -> "Skelette";
            case "ZOMBIE" -> "Zombies";
            case "ZOMBIE_VILLAGER" -> "Zombie-Dorfbewohner";
            case "CREEPER" -> "Creeper";
            case "BLAZE" -> "Blazes";
            case "ENDERMAN" -> "Endermen";
            case "WITHER_SKELETON" -> "Wither-Skelette";
            case "WARDEN" -> "Warden";
            case "RAVAGER" -> "Ravager";
            case "DROWNED" -> "Ertrunkene";
            case "BREEZE" -> "Breezes";
            case "BOGGED" -> "Bogged";
            case "COW" -> "Kuehe";
            case "WOLF" -> "Woelfe";
            case "SHEEP" -> "Schafe";
            case "HORSE" -> "Pferde";
            case "CAT" -> "Katzen";
            case "PIG" -> "Schweine";
            case "DONKEY" -> "Esel";
            case "MULE" -> "Maultiere";
            case "CAMEL" -> "Kamele";
            case "STRIDER" -> "Schreiter";
            case "LLAMA" -> "Lamas";
            case "COAL_ORE" -> "Kohleerz";
            case "COPPER_ORE" -> "Kupfererz";
            case "IRON_ORE" -> "Eisenerz";
            case "GOLD_ORE" -> "Golderz";
            case "DIAMOND_ORE" -> "Diamanterz";
            case "DEEPSLATE_DIAMOND_ORE" -> "Tiefenschiefer-Diamanterz";
            case "ANCIENT_DEBRIS" -> "Antiker Schrott";
            case "OBSIDIAN" -> "Obsidian";
            case "COBBLESTONE" -> "Bruchstein";
            case "OAK_LOG" -> "Eichenstaemme";
            case "STONE_BRICKS" -> "Steinziegel";
            case "APPLE" -> "Aepfel";
            case "BREAD" -> "Brot";
            case "COD" -> "Kabeljau";
            case "SALMON" -> "Lachs";
            case "PUFFERFISH" -> "Kugelfisch";
            case "INK_SAC" -> "Tintensaecke";
            case "COOKED_BEEF" -> "Steak";
            case "GOLDEN_CARROT" -> "Goldene Karotten";
            case "TORCH" -> "Fackeln";
            case "IRON_CHESTPLATE" -> "Eisenbrustpanzer";
            case "SHIELD" -> "Schild";
            case "DIAMOND_SWORD" -> "Diamantschwert";
            case "DIAMOND_PICKAXE" -> "Diamantspitzhacke";
            case "GOLDEN_APPLE" -> "Goldene Aepfel";
            case "NETHERITE_INGOT" -> "Netheritebarren";
            case "NETHERITE_SWORD" -> "Netheriteschwert";
            case "BEACON" -> "Beacon";
            case "IRON_SPEAR" -> "Eisenspeer";
            case "COPPER_SPEAR" -> "Kupferspeer";
            case "DIAMOND_SPEAR" -> "Diamantspeer";
            case "NETHERITE_SPEAR" -> "Netheritespeer";
            case "TRIDENT" -> "Dreizack";
            case "MACE" -> "Streitkolben";
            case "CHERRY_GROVE" -> "einen Kirschhain";
            case "DEEP_DARK" -> "das Tiefe Dunkel";
            case "MANGROVE_SWAMP" -> "einen Mangrovensumpf";
            case "MUSHROOM_FIELDS" -> "Pilzfelder";
            case "BADLANDS" -> "Tafelberge";
            case "ERODED_BADLANDS" -> "Erodierte Tafelberge";
            case "WOODED_BADLANDS" -> "Bewaldete Tafelberge";
            case "ICE_SPIKES" -> "ein Eisstachel-Biom";
            case "PALE_GARDEN" -> "einen Blassen Garten";
            case "BASALT_DELTAS" -> "Basaltdeltas";
            default -> humanizeTarget(rawTarget);
        };
    }

    /**
     * A null type, and any type without its own label, gets the generic "beliebiges Ziel".
     */
    private String getAnyTargetLabel(GoalType type) {
        if (type == null) {
            return "beliebiges Ziel";
        }
        return switch (type) {
            case KILL_MOB -> "beliebige Mobs";
            case BREED_ANIMAL, TAME_ANIMAL -> "beliebige Tiere";
            case RIDE_DISTANCE -> "beliebigen Reittieren";
            case MINE_BLOCK, PLACE_BLOCK -> "beliebige Bloecke";
            case FISH -> "beliebige Fische oder Items";
            case EAT_ITEM -> "beliebiges Essen";
            case ENCHANT_ITEM -> "beliebige Items";
            case WALK_DISTANCE, SWIM_DISTANCE -> "beliebigem Gebiet";
            default -> "beliebiges Ziel";
        };
    }

    /**
     * Title-cases each underscore-separated word, so "SKELETON_HORSE" gives "Skeleton Horse".
     * Empty parts from doubled underscores are skipped, and when nothing is left the input is
     * returned unchanged.
     */
    private String humanizeTarget(String rawTarget) {
        String[] parts = rawTarget.toLowerCase(Locale.ROOT).split("_");
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (part.isBlank())
                continue;
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return builder.length() == 0 ? rawTarget : builder.toString();
    }

    /**
     * The configured value goes through normalizeLanguage, so an unrecognized setting resolves to
     * German.
     */
    private String getDefaultLanguage() {
        return normalizeLanguage(plugin.getConfig().getString("settings.default-language", LANGUAGE_GERMAN));
    }

    /**
     * Treats en, en_us, en-US and english in any case as English. Everything else, including null,
     * blank or another language code, maps to German.
     */
    private String normalizeLanguage(String language) {
        if (language == null || language.isBlank()) {
            return LANGUAGE_GERMAN;
        }
        String normalized = language.trim().toLowerCase(Locale.ROOT).replace("-", "_");
        if (normalized.equals(LANGUAGE_ENGLISH) || normalized.equals("en_us") || normalized.equals("english")) {
            return LANGUAGE_ENGLISH;
        }
        return LANGUAGE_GERMAN;
    }

    /**
     * Adds a trailing space when missing so message text never runs into the prefix.
     */
    private String getPrefix() {
        String prefix = plugin.getConfig().getString("messages.prefix",
                "<dark_gray>[<gradient:gold:yellow>SolleNia</gradient><dark_gray>]<reset>");
        return prefix.endsWith(" ") ? prefix : prefix + " ";
    }

    /**
     * A read-only view that follows later loads and edits of the list, not a snapshot.
     */
    public List<Quest> getQuests() {
        return Collections.unmodifiableList(quests);
    }

    /**
     * Counts raw map entries, which can include entries that getActiveQuest has not yet pruned.
     */
    public int getActiveQuestCount() {
        return activeQuests.size();
    }

    /**
     * Counts only cooldowns that have not ended, since expired entries stay in the map.
     */
    public int getCooldownCount() {
        int count = 0;
        long now = System.currentTimeMillis();
        for (Long cd : cooldowns.values()) {
            if (cd > now)
                count++;
        }
        return count;
    }

    public boolean hasPendingQuestAnnouncement() {
        return currentPendingQuest != null;
    }

    public int getPendingQuestDeclineCount() {
        return currentPendingDeclinedPlayers.size();
    }

    /**
     * A linear, case-insensitive search. A null or unknown id matches nothing and returns null.
     */
    public Quest getQuestById(String id) {
        for (Quest q : quests) {
            if (q.getId().equalsIgnoreCase(id))
                return q;
        }
        return null;
    }

    /**
     * Replaces any quest whose id matches case-insensitively and appends the new one at the end of
     * the list. It then writes the fields under quests.<id>, spelled as given, and saves the whole
     * file. No validation runs here.
     */
    public void addQuest(Quest quest) {
        quests.removeIf(existing -> existing.getId().equalsIgnoreCase(quest.getId()));
        quests.add(quest);

        // Save to config file
        String base = "quests." + quest.getId();
        questsConfig.set(base + ".name", quest.getName());
        questsConfig.set(base + ".description", quest.getDescription());
        questsConfig.set(base + ".difficulty", quest.getDifficulty().name());
        questsConfig.set(base + ".goal-type", quest.getGoalType().name());
        questsConfig.set(base + ".goal-target", quest.getGoalTarget());
        questsConfig.set(base + ".amount", quest.getTargetAmount());
        questsConfig.set(base + ".time-limit", quest.getTimeLimit());
        questsConfig.set(base + ".rewards", quest.getRewards());

        try {
            questsConfig.save(questsFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save quest " + quest.getId() + ": " + e.getMessage());
        }
    }

    /**
     * The list is matched case-insensitively, and the YAML entry at quests.<id> is deleted using
     * the id as given. The file is saved right away.
     */
    public void removeQuest(String id) {
        quests.removeIf(q -> q.getId().equalsIgnoreCase(id));
        questsConfig.set("quests." + id, null);
        try {
            questsConfig.save(questsFile);
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to remove quest " + id + ": " + e.getMessage());
        }
    }

    public Quest getCurrentPendingQuest() {
        return currentPendingQuest;
    }

    public boolean hasDeclined(UUID uuid) {
        return currentPendingDeclinedPlayers.contains(uuid);
    }

    /**
     * Takes the null-uuid path, so non-item rewards are labelled in the default language.
     */
    public String formatRewards(Quest quest) {
        return formatRewards(quest, null);
    }

    /**
     * Item entries show their amount and a spaced material name, so "GOLDEN_APPLE:5" gives "5x
     * GOLDEN APPLE". Any other entry, such as a command, shows as the localized special-reward
     * label. In English, ["DIAMOND:2", "say hi"] gives "2x DIAMOND, Special Reward".
     */
    public String formatRewards(Quest quest, UUID uuid) {
        List<String> formatted = new ArrayList<>();
        for (String rawReward : quest.getRewards()) {
            if (rawReward.contains(":")) {
                try {
                    String[] parts = rawReward.split(":", 2);
                    String matName = parts[0].trim().toUpperCase();
                    int amount = Integer.parseInt(parts[1].trim());
                    Material mat = Material.matchMaterial(matName);
                    if (mat != null) {
                        formatted.add(amount + "x " + mat.name().replace("_", " "));
                        continue;
                    }
                } catch (Exception ignored) {
                }
            }
            formatted.add(message(uuid, "reward.special", "Spezielle Belohnung", "Special Reward"));
        }
        return String.join(", ", formatted);
    }

    /**
     * Adds to the front and trims from the back, keeping the three newest. After completing A, B,
     * C and D, the deque holds D, C, B.
     */
    private void recordQuestCompletion(UUID uuid, Quest quest) {
        completedQuestCounts.put(uuid, getCompletedQuestCount(uuid) + 1);
        Deque<String> recent = recentCompletedQuestIds.computeIfAbsent(uuid, ignored -> new ArrayDeque<>());
        recent.addFirst(quest.getId());
        while (recent.size() > 3) {
            recent.removeLast();
        }
    }

    public int getCompletedQuestCount(UUID uuid) {
        return completedQuestCounts.getOrDefault(uuid, 0);
    }

    /**
     * Sorts by count, highest first, and breaks ties by UUID order, so equal counts always come
     * out in the same order. With counts a=5, b=7, c=5 and amount 2, the result is b, then
     * whichever of a and c has the smaller UUID.
     */
    public List<PlayerQuestStats> getTopCompletedPlayers(int amount) {
        if (amount <= 0 || completedQuestCounts.isEmpty()) {
            return Collections.emptyList();
        }

        List<Map.Entry<UUID, Integer>> completedEntries = new ArrayList<>(completedQuestCounts.entrySet());
        // Drops zero or null counts before sorting.
        completedEntries.removeIf(entry -> entry.getValue() == null || entry.getValue() <= 0);
        completedEntries.sort((first, second) -> {
            int countCompare = Integer.compare(second.getValue(), first.getValue());
            if (countCompare != 0) {
                return countCompare;
            }
            return first.getKey().compareTo(second.getKey());
        });

        List<PlayerQuestStats> topEntries = new ArrayList<>();
        for (Map.Entry<UUID, Integer> entry : completedEntries) {
            if (topEntries.size() >= amount) {
                break;
            }
            topEntries.add(new PlayerQuestStats(entry.getKey(), entry.getValue()));
        }
        return topEntries;
    }

    /**
     * Names come out newest first. An id whose quest was removed shows as "Unknown Quest (id)" in
     * the player's language.
     */
    public List<String> getRecentCompletedQuestNames(UUID uuid) {
        Deque<String> recent = recentCompletedQuestIds.get(uuid);
        if (recent == null || recent.isEmpty()) {
            return Collections.emptyList();
        }

        List<String> names = new ArrayList<>();
        for (String questId : recent) {
            Quest quest = getQuestById(questId);
            names.add(quest != null ? quest.getName() : localize(uuid, "Unbekannte Quest (" + questId + ")",
                    "Unknown Quest (" + questId + ")"));
        }
        return names;
    }

    /**
     * Returns the live map itself, so callers see and can change the manager's state directly.
     * Entries that are no longer ACTIVE may still be present.
     */
    public Map<UUID, ActiveQuest> getActiveQuestsMap() {
        return activeQuests;
    }

    /**
     * An immutable pair of player and completion count, as returned by getTopCompletedPlayers.
     */
    public static class PlayerQuestStats {

        private final UUID playerUuid;
        private final int completedCount;

        public PlayerQuestStats(UUID playerUuid, int completedCount) {
            this.playerUuid = playerUuid;
            this.completedCount = completedCount;
        }

        public UUID getPlayerUuid() {
            return playerUuid;
        }

        public int getCompletedCount() {
            return completedCount;
        }
    }
}
