/*
 * Builds a player's 27-slot quest menu and acts as its InventoryHolder, so the inventory's
 * getHolder leads back to this object. The constructor creates the inventory with a localized
 * title and calls setupItems, which lays a gray-pane background and then places four items on it:
 * quest history at slot 11, the active quest or a cooldown or no-quest notice at centre slot 13,
 * the top-three leaderboard at 15 and settings at 26. All text is localized for the viewer and all
 * data is read from QuestManager while building, so the menu is a snapshot until setupItems runs
 * again.
 */
package com.sollenia.gui;

import com.sollenia.SolleNia;
import com.sollenia.manager.QuestManager;
import com.sollenia.model.ActiveQuest;
import com.sollenia.model.Quest;
import com.sollenia.model.QuestDifficulty;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;

public class QuestGUI implements InventoryHolder {

    /**
     * Texture and fixed profile id for the leaderboard head; applyHeadTexture builds a player
     * profile from them so the skull shows this skin instead of a real player's.
     */
    private static final String LEADERBOARD_SKIN_URL = "http://textures.minecraft.net/texture/71bc2bcfb2bd3759e6b1e86fc7a79585e1127dd357fc202893f9de241bc9e530";
    private static final UUID LEADERBOARD_HEAD_UUID = UUID.fromString("00000000-0000-0000-0000-000000000193");

    private final SolleNia plugin;
    /**
     * The viewer; every localized string and every per-player lookup in this menu is keyed to this
     * player.
     */
    private final Player player;
    private final Inventory inventory;

    public QuestGUI(SolleNia plugin, Player player) {
        this.plugin = plugin;
        this.player = player;
        // 27 slots make three rows of nine (0-8, 9-17, 18-26); the title is localized once here
        // and setupItems never changes it.
        this.inventory = Bukkit.createInventory(this, 27, text(
                "<dark_gray>Deine aktive Quest</dark_gray>",
                "<dark_gray>Your Active Quest</dark_gray>"
        ));
        // Items are filled before the constructor returns, so getInventory hands out a populated
        // menu.
        setupItems();
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    /**
     * Can be called again on the same inventory; clearing first drops items from an earlier state,
     * such as the quest book once the quest has ended.
     */
    public void setupItems() {
        inventory.clear();

        // Alle Slots mit Glasscheiben fuellen
        ItemStack filler = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta fillerMeta = filler.getItemMeta();
        if (fillerMeta != null) {
            fillerMeta.displayName(Component.empty());
            filler.setItemMeta(fillerMeta);
        }
        for (int i = 0; i < 27; i++) {
            inventory.setItem(i, filler);
        }

        inventory.setItem(11, createHistoryItem());
        inventory.setItem(15, createLeaderboardItem());
        inventory.setItem(26, createSettingsItem());

        ActiveQuest activeQuest = plugin.getQuestManager().getActiveQuest(player.getUniqueId());

        if (activeQuest == null) {
            // Without an active quest the centre slot shows a clock while a cooldown runs and a
            // barrier otherwise; remaining is shown with an s suffix, and any value of zero or
            // less counts as no cooldown.
            long remaining = plugin.getQuestManager().getCooldownRemaining(player.getUniqueId());
            ItemStack statusItem;
            if (remaining > 0) {
                statusItem = new ItemStack(Material.CLOCK);
                ItemMeta statusMeta = statusItem.getItemMeta();
                if (statusMeta != null) {
                    statusMeta.displayName(text(
                            "<red><bold>Quest-Abklingzeit</bold></red>",
                            "<red><bold>Quest on Cooldown</bold></red>"
                    ));
                    List<Component> lore = new ArrayList<>();
                    lore.add(text(
                            "<gray>Du hast gerade eine Quest beendet oder verloren.</gray>",
                            "<gray>You recently finished or failed a quest.</gray>"
                    ));
                    // The raw number is inserted without splitting into minutes, e.g. 90 shows as
                    // 90s.
                    lore.add(MiniMessage.miniMessage().deserialize(
                            tr("<gray>Abklingzeit: <aqua>" + remaining + "s</aqua></gray>",
                                    "<gray>Cooldown remaining: <aqua>" + remaining + "s</aqua></gray>")
                    ));
                    lore.add(Component.empty());
                    lore.add(text(
                            "<yellow>Achte auf neue Quest-Nachrichten im Chat!</yellow>",
                            "<yellow>Watch chat for new quest announcements!</yellow>"
                    ));
                    statusMeta.lore(lore);
                    statusItem.setItemMeta(statusMeta);
                }
            } else {
                statusItem = new ItemStack(Material.BARRIER);
                ItemMeta statusMeta = statusItem.getItemMeta();
                if (statusMeta != null) {
                    statusMeta.displayName(text(
                            "<red><bold>Keine aktive Quest</bold></red>",
                            "<red><bold>No Active Quest</bold></red>"
                    ));
                    List<Component> lore = new ArrayList<>();
                    lore.add(text(
                            "<gray>Du hast aktuell keine aktive Quest.</gray>",
                            "<gray>You do not have any active quests right now.</gray>"
                    ));
                    lore.add(Component.empty());
                    lore.add(text(
                            "<yellow>Achte auf neue Quest-Nachrichten im Chat!</yellow>",
                            "<yellow>Watch chat for new quest announcements!</yellow>"
                    ));
                    statusMeta.lore(lore);
                    statusItem.setItemMeta(statusMeta);
                }
            }
            inventory.setItem(13, statusItem);
        } else {
            Quest quest = activeQuest.getQuest();
            QuestDifficulty difficulty = quest.getDifficulty();
            // The colour is an opening MiniMessage tag reused for both the item name and the
            // difficulty line.
            String difficultyColor = getDifficultyColor(difficulty);

            ItemStack questItem = new ItemStack(Material.WRITTEN_BOOK);
            ItemMeta questMeta = questItem.getItemMeta();
            if (questMeta != null) {
                questMeta.displayName(MiniMessage.miniMessage().deserialize(
                        difficultyColor + "<bold>" + quest.getName() + "</bold>"
                ));
                List<Component> lore = new ArrayList<>();
                // tr receives both language variants already built, so each formatter in a pair
                // runs though only one string is shown; the German lines go through QuestManager
                // formatters for description, goal type and target, while the English lines use
                // the quest's raw description, the enum name and the target with underscores
                // turned into spaces.
                lore.add(MiniMessage.miniMessage().deserialize(
                        tr("<gray>Aufgabe: <white>" + plugin.getQuestManager().getQuestDescription(quest, player.getUniqueId()) + "</white></gray>",
                                "<gray>Description: <white>" + quest.getDescription() + "</white></gray>")
                ));
                lore.add(Component.empty());
                lore.add(MiniMessage.miniMessage().deserialize(
                        tr("<yellow>Schwierigkeit: " + difficultyColor + plugin.getQuestManager().formatDifficulty(difficulty, player.getUniqueId()) + "</yellow>",
                                "<yellow>Difficulty: " + difficultyColor + plugin.getQuestManager().formatDifficulty(difficulty, player.getUniqueId()) + "</yellow>")
                ));
                lore.add(MiniMessage.miniMessage().deserialize(
                        tr("<yellow>Zieltyp: <white>" + plugin.getQuestManager().formatGoalType(quest.getGoalType(), player.getUniqueId()) + "</white></yellow>",
                                "<yellow>Goal Type: <white>" + quest.getGoalType().name() + "</white></yellow>")
                ));
                lore.add(MiniMessage.miniMessage().deserialize(
                        tr("<yellow>Ziel: <white>" + plugin.getQuestManager().formatQuestTarget(quest, player.getUniqueId()) + "</white></yellow>",
                                "<yellow>Target: <white>" + quest.getGoalTarget().replace("_", " ") + "</white></yellow>")
                ));
                lore.add(Component.empty());
                lore.add(MiniMessage.miniMessage().deserialize(
                        tr("<yellow>Fortschritt: <gold>" + activeQuest.getCurrentProgress() + "</gold>/<gold>" + quest.getTargetAmount() + "</gold></yellow>",
                                "<yellow>Progress: <gold>" + activeQuest.getCurrentProgress() + "</gold>/<gold>" + quest.getTargetAmount() + "</gold></yellow>")
                ));
                lore.add(MiniMessage.miniMessage().deserialize(
                        getProgressBar(activeQuest.getCurrentProgress(), quest.getTargetAmount())
                ));
                lore.add(Component.empty());
                lore.add(MiniMessage.miniMessage().deserialize(
                        tr("<yellow>Restzeit: <red>" + formatTimeRemaining(activeQuest.getSecondsRemaining()) + "</red></yellow>",
                                "<yellow>Time Remaining: <red>" + formatTimeRemaining(activeQuest.getSecondsRemaining()) + "</red></yellow>")
                ));
                lore.add(Component.empty());
                lore.add(text("<green><bold>Belohnungen:</bold></green>", "<green><bold>Rewards:</bold></green>"));
                // The whole formatRewards result goes on one lore line behind a single dash.
                lore.add(MiniMessage.miniMessage().deserialize("<gold>- " + plugin.getQuestManager().formatRewards(quest, player.getUniqueId()) + "</gold>"));
                lore.add(Component.empty());
                // These two lines come from config keys via message; the hint only describes the
                // shift-right-click abandon, and nothing in this class reacts to clicks.
                lore.add(message("gui.abandon-hint", "<red>Shift-Rechtsklick: Quest aufgeben</red>", "<red>Shift-right-click: abandon quest</red>"));
                lore.add(message("gui.abandon-warning", "<dark_gray>Zaehlt als Fehlschlag.</dark_gray>", "<dark_gray>Counts as a failure.</dark_gray>"));
                questMeta.lore(lore);
                questItem.setItemMeta(questMeta);
            }
            inventory.setItem(13, questItem);
        }
    }

    /**
     * Head showing the viewer's total completed count and the recent quest names from
     * QuestManager, one lore line per name, or a placeholder line when that list is empty.
     */
    private ItemStack createHistoryItem() {
        ItemStack item = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) item.getItemMeta();
        if (meta != null) {
            // Gives the head the viewer's own skin.
            meta.setOwningPlayer(player);
            meta.displayName(text(
                    "<yellow><bold>Deine Quest-History</bold></yellow>",
                    "<yellow><bold>Your Quest History</bold></yellow>"
            ));

            int completedCount = plugin.getQuestManager().getCompletedQuestCount(player.getUniqueId());
            List<String> recentCompleted = plugin.getQuestManager().getRecentCompletedQuestNames(player.getUniqueId());

            List<Component> lore = new ArrayList<>();
            lore.add(MiniMessage.miniMessage().deserialize(
                    tr("<gray>Insgesamt abgeschlossen: <green>" + completedCount + "</green></gray>",
                            "<gray>Total Completed: <green>" + completedCount + "</green></gray>")
            ));
            lore.add(Component.empty());
            lore.add(text("<yellow>Zuletzt abgeschlossen:</yellow>", "<yellow>Last Completed:</yellow>"));
            if (recentCompleted.isEmpty()) {
                lore.add(text("<gray>Noch keine abgeschlossenen Quests.</gray>", "<gray>No completed quests yet.</gray>"));
            } else {
                for (String questName : recentCompleted) {
                    lore.add(MiniMessage.miniMessage().deserialize("<dark_gray>- <white>" + questName + "</white>"));
                }
            }

            meta.lore(lore);
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Display only: name, description and open hint come from gui.settings-* keys with German and
     * English defaults.
     */
    private ItemStack createSettingsItem() {
        ItemStack item = new ItemStack(Material.COMPARATOR);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.displayName(message("gui.settings-name", "<aqua><bold>Einstellungen</bold></aqua>", "<aqua><bold>Settings</bold></aqua>"));
            List<Component> lore = new ArrayList<>();
            lore.add(message("gui.settings-description", "<gray>Sprache, Actionbar und Sounds.</gray>", "<gray>Language, actionbar, and sounds.</gray>"));
            lore.add(Component.empty());
            lore.add(message("gui.settings-open", "<yellow>Klicke zum Oeffnen.</yellow>", "<yellow>Click to open.</yellow>"));
            meta.lore(lore);
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Requests the top three completers and writes one ranked line per returned entry, e.g. #1
     * Name - 42 with the rank coloured gold, gray or yellow by position.
     */
    private ItemStack createLeaderboardItem() {
        ItemStack item = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) item.getItemMeta();
        if (meta != null) {
            applyLeaderboardHeadTexture(meta);
            meta.displayName(text(
                    "<gold><bold>Quest-Rangliste</bold></gold>",
                    "<gold><bold>Top Questers</bold></gold>"
            ));

            List<QuestManager.PlayerQuestStats> topCompleters = plugin.getQuestManager().getTopCompletedPlayers(3);
            List<Component> lore = new ArrayList<>();
            lore.add(text("<gray>Meiste abgeschlossene Quests:</gray>", "<gray>Most completed quests:</gray>"));
            lore.add(Component.empty());

            if (topCompleters.isEmpty()) {
                lore.add(text("<gray>Noch keine abgeschlossenen Quests.</gray>", "<gray>No completed quests yet.</gray>"));
            } else {
                for (int i = 0; i < topCompleters.size(); i++) {
                    QuestManager.PlayerQuestStats stats = topCompleters.get(i);
                    int rank = i + 1;
                    String rankColor = getRankColor(rank);
                    lore.add(MiniMessage.miniMessage().deserialize(
                            rankColor + "#" + rank + " <white>" + getPlayerName(stats.getPlayerUuid()) + "</white> <dark_gray>-</dark_gray> <green>" + stats.getCompletedCount() + "</green>"
                    ));
                }
            }

            meta.lore(lore);
            item.setItemMeta(meta);
        }
        return item;
    }

    private void applyLeaderboardHeadTexture(SkullMeta meta) {
        applyHeadTexture(meta, LEADERBOARD_HEAD_UUID, "CQLeaderboard", LEADERBOARD_SKIN_URL, "leaderboard");
    }

    /**
     * Builds a fresh profile with the given id and name, sets its skin URL and attaches it to the
     * skull. Only the URL constructor throws here; when it does, the warning names the head and
     * the skull keeps its default texture because setOwnerProfile is never reached.
     */
    private void applyHeadTexture(SkullMeta meta, UUID profileUuid, String profileName, String textureUrl, String headName) {
        try {
            PlayerProfile profile = Bukkit.createPlayerProfile(profileUuid, profileName);
            PlayerTextures textures = profile.getTextures();
            textures.setSkin(new URL(textureUrl));
            profile.setTextures(textures);
            meta.setOwnerProfile(profile);
        } catch (MalformedURLException e) {
            plugin.getLogger().warning("Could not apply " + headName + " head texture: " + e.getMessage());
        }
    }

    private String getPlayerName(UUID uuid) {
        // getName is null for a UUID the server has never seen, so a localized placeholder name is
        // shown instead.
        String name = Bukkit.getOfflinePlayer(uuid).getName();
        return name != null ? name : tr("Unbekannter Spieler", "Unknown Player");
    }

    /**
     * Gold, gray and yellow mark the first three ranks; any higher rank is white.
     */
    private String getRankColor(int rank) {
        return switch (rank) {
            case 1 -> "<gold>";
            case 2 -> "<gray>";
            case 3 -> "<yellow>";
            default -> "<white>";
        };
    }

    /**
     * Opening MiniMessage colour tag per difficulty; a difficulty not listed gets white.
     */
    private String getDifficultyColor(QuestDifficulty difficulty) {
        return switch (difficulty) {
            case EASY -> "<green>";
            case MEDIUM -> "<yellow>";
            case HARD -> "<red>";
            case LEGENDARY -> "<light_purple>";
            default -> "<white>";
        };
    }

    private String getProgressBar(int current, int total) {
        int barLength = 10;
        // Division is done in double: progress 1 of 4 gives 0.25, so 2.5 bars truncate to 2 green
        // # and 8 gray -, followed by 25%.
        double progressRatio = (double) current / total;
        int filledBars = (int) (progressRatio * barLength);
        // The clamp bounds only the bar: progress 5 of 4 draws all ten # while the percentage
        // still reads 125%, and a negative ratio gives an empty bar.
        filledBars = Math.min(barLength, Math.max(0, filledBars));

        StringBuilder bar = new StringBuilder();
        bar.append("<green>"); // Gruener Balken
        for (int i = 0; i < filledBars; i++) {
            bar.append("#");
        }
        bar.append("</green><gray>"); // Restlicher Teil grau
        for (int i = filledBars; i < barLength; i++) {
            bar.append("-");
        }
        bar.append("</gray> " + String.format("%.0f", progressRatio * 100) + "%");
        return bar.toString();
    }

    /**
     * Minutes and seconds padded to two digits, e.g. 125 seconds gives 02:05; minutes past 99 just
     * widen, so 6000 seconds gives 100:00.
     */
    private String formatTimeRemaining(long seconds) {
        if (seconds <= 0) return tr("Abgelaufen", "Expired");
        long m = seconds / 60;
        long s = seconds % 60;
        return String.format("%02d:%02d", m, s);
    }

    /**
     * Localizes first, then parses the chosen string as MiniMessage.
     */
    private Component text(String german, String english) {
        return MiniMessage.miniMessage().deserialize(tr(german, english));
    }

    /**
     * Resolves the key through QuestManager.message with German and English defaults and optional
     * replacements, then parses the result as MiniMessage.
     */
    private Component message(String key, String defaultGerman, String defaultEnglish, String... replacements) {
        return MiniMessage.miniMessage().deserialize(plugin.getQuestManager().message(player, key, defaultGerman, defaultEnglish, replacements));
    }

    /**
     * Chooses between the two texts for this menu's viewer via QuestManager.localize; callers
     * build both strings before the choice is made.
     */
    private String tr(String german, String english) {
        return plugin.getQuestManager().localize(player, german, english);
    }
}
