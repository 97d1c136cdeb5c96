/*
 * Builds the chest menus used to administer the quest system, and acts as their inventory holder.
 * The constructor stores a view type, an optional quest and a page number. It creates an inventory
 * sized and titled for that view, then fills it: every slot first gets a blank gray pane, and the
 * view's own builder places buttons over the panes. There are four views: a status menu, a paged
 * list of loaded quests, the online players who have an active quest, and a field editor for a
 * single quest. All figures are read from the plugin's quest manager while the items are built, so
 * a menu shows a snapshot until setupItems runs again. A static map, shared by all instances,
 * holds per-player chat editing sessions.
 */
package com.sollenia.gui;

import com.sollenia.SolleNia;
import com.sollenia.model.ActiveQuest;
import com.sollenia.model.Quest;
import com.sollenia.model.QuestDifficulty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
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

/**
 * Passing this object as the holder to Bukkit.createInventory ties each menu to its GUI instance.
 * Code that only has the Inventory can reach the view type, the edited quest and the page through
 * Inventory.getHolder.
 */
public class QuestAdminGUI implements InventoryHolder {

    /**
     * Picks the inventory size and title in createInventory and the builder method in setupItems.
     * A new constant needs a case in both switches. Without one, createInventory leaves the
     * inventory null and setupItems fails on its first call.
     */
    public enum ViewType {
        MAIN,
        LOADED_QUESTS,
        MANAGE_ACTIVE,
        QUEST_EDITOR
    }

    /**
     * Only used to reach the quest manager, which supplies every count, list and setting the menus
     * display.
     */
    private final SolleNia plugin;
    private final Player player;
    /**
     * Assigned once by createInventory from the constructor and reused by every later setupItems
     * call.
     */
    private Inventory inventory;
    private final ViewType viewType;
    private final Quest editingQuest; // Only used for QUEST_EDITOR
    /**
     * Zero-based page index. It is set only by the constructor and is read by the loaded-quests
     * title and the slicing in setupLoadedQuestsMenu, where page 0 covers quests 0 to 44.
     */
    private int page = 0;

    // Active editing sessions (to store when the player is typing in chat for setting values)
    public static final Map<UUID, EditSession> activeEditSessions = new HashMap<>();

    /**
     * Pairs the quest being edited with the field that the player's next chat input should change.
     * Both fields are final, so changing to another field means putting a new session object into
     * activeEditSessions. Because the map is keyed by player UUID, a new put replaces any earlier
     * session for that player.
     */
    public static class EditSession {
        public final Quest quest;
        public final EditSessionType type;

        public EditSession(Quest quest, EditSessionType type) {
            this.quest = quest;
            this.type = type;
        }
    }

    /**
     * Lists the editor fields whose buttons tell the player to type a value in chat: name,
     * description, goal target and rewards. Difficulty, goal type, amount and time limit have no
     * entry here, because their editor buttons change them by clicking.
     */
    public enum EditSessionType {
        NAME,
        DESCRIPTION,
        TARGET,
        REWARDS
    }

    /**
     * The page argument affects only the LOADED_QUESTS view, and editingQuest matters only for
     * QUEST_EDITOR. Other views ignore them, so callers can pass 0 and null.
     */
    public QuestAdminGUI(SolleNia plugin, Player player, ViewType viewType, Quest editingQuest, int page) {
        this.plugin = plugin;
        this.player = player;
        this.viewType = viewType;
        this.editingQuest = editingQuest;
        this.page = page;
        // Must run before setupItems, which clears and writes into the inventory this call
        // creates. Reversing the two calls would fail on a null inventory.
        this.createInventory();
        this.setupItems();
    }

    /**
     * Returns the same inventory instance on every call, so opening it again shows the current
     * items after a redraw through setupItems.
     */
    @Override
    public Inventory getInventory() {
        return this.inventory;
    }

    public ViewType getViewType() {
        return viewType;
    }

    public Quest getEditingQuest() {
        return editingQuest;
    }

    /**
     * Lets a click handler or a rebuilt menu stay on the same page. The value is the zero-based
     * index, not the "Page N" number shown to the player.
     */
    public int getPage() {
        return page;
    }

    /**
     * Sizes are whole rows of nine: 27 slots is three rows for the main menu and the editor, and
     * 54 slots is six rows for the two list views. The title is fixed at creation, so a different
     * page or quest needs a new GUI object, not just a redraw.
     */
    private void createInventory() {
        switch (this.viewType) {
            case MAIN -> {
                this.inventory = Bukkit.createInventory(this, 27, MiniMessage.miniMessage().deserialize("<dark_red>Quest Admin Menu</dark_red>"));
            }
            case LOADED_QUESTS -> {
                // Adds one to the page for display, so page index 0 is titled "Page 1".
                this.inventory = Bukkit.createInventory(this, 54, MiniMessage.miniMessage().deserialize("<dark_red>Loaded Quests (Page " + (page + 1) + ")</dark_red>"));
            }
            case MANAGE_ACTIVE -> {
                this.inventory = Bukkit.createInventory(this, 54, MiniMessage.miniMessage().deserialize("<dark_red>Active Player Quests</dark_red>"));
            }
            case QUEST_EDITOR -> {
                // With a null quest the title falls back to the empty string after "Quest Editor:
                // ", and setupQuestEditorMenu then leaves only the filler panes.
                this.inventory = Bukkit.createInventory(this, 27, MiniMessage.miniMessage().deserialize("<dark_red>Quest Editor: " + (this.editingQuest != null ? this.editingQuest.getId() : "") + "</dark_red>"));
            }
        }
    }

    /**
     * Redraws the whole menu and can be called again after data changes. It wipes the inventory,
     * paints every slot with a pane, then lets the view builder overwrite the slots it uses. Slots
     * a view leaves alone keep the pane, so a view never shows items left over from an earlier
     * draw.
     */
    public void setupItems() {
        // Clearing first matters on redraws. For example, a manage view that had three player
        // heads and now has one would otherwise keep the two stale heads.
        this.inventory.clear();

        // Fill background
        ItemStack filler = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        // getItemMeta can return null, so each item's display data is applied only when meta
        // exists. The same guard is repeated for every item below.
        ItemMeta fillerMeta = filler.getItemMeta();
        if (fillerMeta != null) {
            // An empty display name keeps the pane's default material name from showing when the
            // player hovers over background slots.
            fillerMeta.displayName(Component.empty());
            filler.setItemMeta(fillerMeta);
        }

        // Covers the full size, 27 or 54, so every slot holds a pane before the view places its
        // buttons.
        for (int i = 0; i < this.inventory.getSize(); ++i) {
            this.inventory.setItem(i, filler);
        }

        switch (this.viewType) {
            case MAIN -> this.setupMainMenu();
            case LOADED_QUESTS -> this.setupLoadedQuestsMenu();
            case MANAGE_ACTIVE -> this.setupManageActiveMenu();
            case QUEST_EDITOR -> this.setupQuestEditorMenu();
        }
    }

    /**
     * Lays out a three-row menu. The status compass sits in slot 4 at the top centre. The row-two
     * buttons sit in slots 10, 12, 14 and 16, with a pane between each pair, and the validate
     * button sits in slot 22 at the bottom centre. Click handling keyed on these slots depends on
     * this layout.
     */
    private void setupMainMenu() {
        // Info item
        ItemStack infoItem = new ItemStack(Material.COMPASS);
        ItemMeta infoMeta = infoItem.getItemMeta();
        if (infoMeta != null) {
            // Read once and used twice in the final lore line: zero gives the green "No validation
            // warnings" text, and any other count is shown in red inside a yellow line.
            int warningCount = plugin.getQuestManager().getTotalQuestValidationWarningCount();
            infoMeta.displayName(MiniMessage.miniMessage().deserialize("<gold><bold>Quest System Status</bold></gold>"));
            infoMeta.lore(List.of(
                    MiniMessage.miniMessage().deserialize("<gray>Loaded quests: <white>" + plugin.getQuestManager().getQuests().size() + "</white></gray>"),
                    MiniMessage.miniMessage().deserialize("<gray>Active player quests: <white>" + plugin.getQuestManager().getActiveQuestCount() + "</white></gray>"),
                    MiniMessage.miniMessage().deserialize("<gray>Players on cooldown: <white>" + plugin.getQuestManager().getCooldownCount() + "</white></gray>"),
                    MiniMessage.miniMessage().deserialize("<gray>Pending announcement: " + (plugin.getQuestManager().hasPendingQuestAnnouncement() ? "<green>yes</green>" : "<red>no</red>") + "</gray>"),
                    MiniMessage.miniMessage().deserialize("<gray>Pending declines: <white>" + plugin.getQuestManager().getPendingQuestDeclineCount() + "</white></gray>"),
                    Component.empty(),
                    MiniMessage.miniMessage().deserialize(warningCount == 0 ? "<green>No validation warnings.</green>" : "<yellow>Validation warnings: <red>" + warningCount + "</red></yellow>")
            ));
            infoItem.setItemMeta(infoMeta);
        }
        this.inventory.setItem(4, infoItem);

        // View Loaded Quests button
        ItemStack viewQuests = new ItemStack(Material.BOOKSHELF);
        ItemMeta vqMeta = viewQuests.getItemMeta();
        if (vqMeta != null) {
            vqMeta.displayName(MiniMessage.miniMessage().deserialize("<yellow><bold>View Loaded Quests</bold></yellow>"));
            vqMeta.lore(List.of(
                    MiniMessage.miniMessage().deserialize("<gray>View all quests currently loaded on the server.</gray>"),
                    MiniMessage.miniMessage().deserialize("<gray>You can broadcast, edit, or delete them.</gray>"),
                    Component.empty(),
                    MiniMessage.miniMessage().deserialize("<aqua>Click to open view.</aqua>")
            ));
            viewQuests.setItemMeta(vqMeta);
        }
        this.inventory.setItem(10, viewQuests);

        // Active Player Quests button
        ItemStack manageActive = new ItemStack(Material.PLAYER_HEAD);
        ItemMeta maMeta = manageActive.getItemMeta();
        if (maMeta != null) {
            maMeta.displayName(MiniMessage.miniMessage().deserialize("<yellow><bold>Manage Active Quests</bold></yellow>"));
            maMeta.lore(List.of(
                    MiniMessage.miniMessage().deserialize("<gray>See who is currently working on a quest</gray>"),
                    MiniMessage.miniMessage().deserialize("<gray>and manually cancel/fail their quests.</gray>"),
                    Component.empty(),
                    MiniMessage.miniMessage().deserialize("<aqua>Click to open view.</aqua>")
            ));
            manageActive.setItemMeta(maMeta);
        }
        this.inventory.setItem(12, manageActive);

        // Forced Broadcast Button
        ItemStack broadcast = new ItemStack(Material.FIREWORK_ROCKET);
        ItemMeta bcMeta = broadcast.getItemMeta();
        if (bcMeta != null) {
            bcMeta.displayName(MiniMessage.miniMessage().deserialize("<gold><bold>Trigger Random Quest Broadcast</bold></gold>"));
            bcMeta.lore(List.of(
                    MiniMessage.miniMessage().deserialize("<gray>Announce a randomly selected quest to</gray>"),
                    MiniMessage.miniMessage().deserialize("<gray>all players in the chat immediately.</gray>"),
                    Component.empty(),
                    MiniMessage.miniMessage().deserialize("<aqua>Click to broadcast.</aqua>")
            ));
            broadcast.setItemMeta(bcMeta);
        }
        this.inventory.setItem(14, broadcast);

        // Reload Configs
        ItemStack reload = new ItemStack(Material.NETHER_STAR);
        ItemMeta rlMeta = reload.getItemMeta();
        if (rlMeta != null) {
            rlMeta.displayName(MiniMessage.miniMessage().deserialize("<aqua><bold>Reload Configurations</bold></aqua>"));
            rlMeta.lore(List.of(
                    MiniMessage.miniMessage().deserialize("<gray>Reload quests.yml, config.yml, data, and lang files.</gray>"),
                    Component.empty(),
                    MiniMessage.miniMessage().deserialize("<aqua>Click to reload.</aqua>")
            ));
            reload.setItemMeta(rlMeta);
        }
        this.inventory.setItem(16, reload);

        // Validate Quests button
        ItemStack validate = new ItemStack(Material.SPYGLASS);
        ItemMeta validateMeta = validate.getItemMeta();
        if (validateMeta != null) {
            validateMeta.displayName(MiniMessage.miniMessage().deserialize("<green><bold>Validate Quests</bold></green>"));
            validateMeta.lore(List.of(
                    MiniMessage.miniMessage().deserialize("<gray>Checks loaded quests for invalid</gray>"),
                    MiniMessage.miniMessage().deserialize("<gray>targets, amounts, timers, and rewards.</gray>"),
                    Component.empty(),
                    MiniMessage.miniMessage().deserialize("<aqua>Click to run validation.</aqua>")
            ));
            validate.setItemMeta(validateMeta);
        }
        this.inventory.setItem(22, validate);
    }

    /**
     * Shows one page of up to 45 quests in rows one to five, with controls in the bottom row: back
     * in slot 45, previous in 48, page info in 49 and next in 50. The quest in slot s is
     * quests.get(page * 45 + s), provided the list has not changed since the page was built.
     */
    private void setupLoadedQuestsMenu() {
        List<Quest> quests = plugin.getQuestManager().getQuests();
        int slotsPerPage = 45;
        // For 100 quests on page 2, startIndex is 90 and endIndex is min(135, 100) = 100. That
        // gives ten items in slots 0 to 9, with the rest left as panes. For a page past the end,
        // startIndex is larger than endIndex and the loop adds nothing.
        int startIndex = page * slotsPerPage;
        int endIndex = Math.min(startIndex + slotsPerPage, quests.size());

        // Counts slots from 0, separate from the list index i, so every page starts filling at the
        // top-left slot.
        int slot = 0;
        for (int i = startIndex; i < endIndex; ++i) {
            Quest q = quests.get(i);
            String diffColor = this.getDifficultyColor(q.getDifficulty());
            ItemStack item = new ItemStack(Material.PAPER);
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                meta.displayName(MiniMessage.miniMessage().deserialize(diffColor + "<bold>" + q.getName() + "</bold> <gray>(" + q.getId() + ")</gray>"));
                
                List<Component> lore = new ArrayList<>();
                lore.add(MiniMessage.miniMessage().deserialize("<gray>Description: <white>" + q.getDescription() + "</white></gray>"));
                lore.add(Component.empty());
                lore.add(MiniMessage.miniMessage().deserialize("<yellow>Difficulty: " + diffColor + q.getDifficulty().name() + "</yellow>"));
                lore.add(MiniMessage.miniMessage().deserialize("<yellow>Goal Type: <white>" + q.getGoalType().name() + "</white></yellow>"));
                // Underscores become spaces only in this tooltip. The stored goal target is
                // unchanged, and the editor and manage views show it raw.
                lore.add(MiniMessage.miniMessage().deserialize("<yellow>Target: <white>" + q.getGoalTarget().replace("_", " ") + "</white></yellow>"));
                lore.add(MiniMessage.miniMessage().deserialize("<yellow>Amount: <white>" + q.getTargetAmount() + "</white></yellow>"));
                lore.add(MiniMessage.miniMessage().deserialize("<yellow>Time Limit: <white>" + q.getTimeLimit() + "s</white></yellow>"));
                lore.add(MiniMessage.miniMessage().deserialize("<yellow>Rewards: <green>" + plugin.getQuestManager().formatRewards(q) + "</green></yellow>"));
                lore.add(Component.empty());

                // Only this tooltip and the status line below depend on the warnings. A quest with
                // warnings still gets the same click hints as one without.
                List<String> warnings = plugin.getQuestManager().getQuestValidationWarnings(q);
                if (!warnings.isEmpty()) {
                    lore.add(MiniMessage.miniMessage().deserialize("<red>Validation: " + warnings.size() + " warning(s)</red>"));
                    int previewCount = 0;
                    for (String warning : warnings) {
                        lore.add(MiniMessage.miniMessage().deserialize("<dark_gray>- <yellow>" + warning + "</yellow>"));
                        previewCount++;
                        // The check runs after the increment, so at most four warnings are listed.
                        // With six warnings the tooltip shows four lines and then "and 2 more...".
                        // With exactly four, previewCount equals the size and no extra line is
                        // added.
                        if (previewCount >= 4) {
                            break;
                        }
                    }
                    if (warnings.size() > previewCount) {
                        lore.add(MiniMessage.miniMessage().deserialize("<dark_gray>- <yellow>and " + (warnings.size() - previewCount) + " more...</yellow>"));
                    }
                } else {
                    lore.add(MiniMessage.miniMessage().deserialize("<green>Validation: OK</green>"));
                }
                lore.add(Component.empty());

                lore.add(MiniMessage.miniMessage().deserialize("<green>Left-Click</green> <gray>to Broadcast Announcement</gray>"));
                lore.add(MiniMessage.miniMessage().deserialize("<yellow>Right-Click</yellow> <gray>to Edit Quest Details</gray>"));
                lore.add(MiniMessage.miniMessage().deserialize("<red>Shift-Right-Click</red> <gray>to Delete Quest</gray>"));

                meta.lore(lore);
                item.setItemMeta(meta);
            }
            // slot++ places the next quest in the next slot. The loop stops at endIndex, which is
            // at most startIndex + 45, so quests never reach the control row starting at slot 45.
            this.inventory.setItem(slot++, item);
        }

        // Back to Main button
        ItemStack backBtn = new ItemStack(Material.ARROW);
        ItemMeta backMeta = backBtn.getItemMeta();
        if (backMeta != null) {
            backMeta.displayName(MiniMessage.miniMessage().deserialize("<red><bold>Back to Main Menu</bold></red>"));
            backBtn.setItemMeta(backMeta);
        }
        // The back button is placed on every page.
        this.inventory.setItem(45, backBtn);

        // Previous Page
        if (page > 0) {
            // Shown only from page index 1 on. The label uses the raw page index, which equals the
            // one-based number of the previous page: from page index 2, titled "Page 3", it reads
            // "go to page 2".
            ItemStack prevBtn = new ItemStack(Material.ARROW);
            ItemMeta prevMeta = prevBtn.getItemMeta();
            if (prevMeta != null) {
                prevMeta.displayName(MiniMessage.miniMessage().deserialize("<green><bold>◀ Previous Page</bold></green>"));
                prevMeta.lore(List.of(
                    MiniMessage.miniMessage().deserialize("<gray>Go back to the previous page</gray>"),
                    MiniMessage.miniMessage().deserialize("<gray>of loaded quests.</gray>"),
                    Component.empty(),
                    MiniMessage.miniMessage().deserialize("<aqua>Click to go to page " + (page) + "</aqua>")
                ));
                prevBtn.setItemMeta(prevMeta);
            }
            // On the first page slot 48 holds a gray dye instead, so the control row keeps the
            // same shape on every page.
            this.inventory.setItem(48, prevBtn);
        } else {
            ItemStack indicator = new ItemStack(Material.GRAY_DYE);
            ItemMeta indMeta = indicator.getItemMeta();
            if (indMeta != null) {
                indMeta.displayName(MiniMessage.miniMessage().deserialize("<gray><bold>Already on First Page</bold></gray>"));
                indMeta.lore(List.of(
                    MiniMessage.miniMessage().deserialize("<gray>You are on the first page of quests.</gray>")
                ));
                indicator.setItemMeta(indMeta);
            }
            this.inventory.setItem(48, indicator);
        }

        // Page info
        int totalPages = (int) Math.ceil((double) quests.size() / slotsPerPage);
        ItemStack info = new ItemStack(Material.BOOK);
        ItemMeta infoM = info.getItemMeta();
        if (infoM != null) {
            // totalPages is ceil(size / 45), so 46 quests give 2 pages. With no quests this reads
            // "Page 1 of 0", and an out-of-range page can read higher than the total.
            infoM.displayName(MiniMessage.miniMessage().deserialize("<yellow><bold>Page " + (page + 1) + " of " + totalPages + "</bold></yellow>"));
            info.setItemMeta(infoM);
        }
        this.inventory.setItem(49, info);

        // Next Page
        if (endIndex < quests.size()) {
            // A next button appears only when quests remain after this page's slice. For exactly
            // 45 quests endIndex is 45, so page 0 shows "No More Pages". The page + 2 label
            // converts the zero-based index of the following page to one-based: page index 0
            // points to "page 2".
            ItemStack nextBtn = new ItemStack(Material.SPECTRAL_ARROW);
            ItemMeta nextMeta = nextBtn.getItemMeta();
            if (nextMeta != null) {
                nextMeta.displayName(MiniMessage.miniMessage().deserialize("<green><bold>Next Page ▶</bold></green>"));
                nextMeta.lore(List.of(
                    MiniMessage.miniMessage().deserialize("<gray>Go to the next page of</gray>"),
                    MiniMessage.miniMessage().deserialize("<gray>loaded quests.</gray>"),
                    Component.empty(),
                    MiniMessage.miniMessage().deserialize("<aqua>Click to go to page " + (page + 2) + "</aqua>")
                ));
                nextBtn.setItemMeta(nextMeta);
            }
            this.inventory.setItem(50, nextBtn);
        } else {
            ItemStack indicator = new ItemStack(Material.GRAY_DYE);
            ItemMeta indMeta = indicator.getItemMeta();
            if (indMeta != null) {
                indMeta.displayName(MiniMessage.miniMessage().deserialize("<gray><bold>No More Pages</bold></gray>"));
                indMeta.lore(List.of(
                    MiniMessage.miniMessage().deserialize("<gray>You are on the last page of quests.</gray>")
                ));
                indicator.setItemMeta(indMeta);
            }
            this.inventory.setItem(50, indicator);
        }
    }

    /**
     * Lists online players who currently have an active quest, one head each, in the order
     * getOnlinePlayers returns them. The list is not paged: after 45 heads the loop stops, so rows
     * one to five hold the heads and the bottom row holds only the back button. Players who are
     * offline are not shown, even if the quest manager still tracks them.
     */
    private void setupManageActiveMenu() {
        int slot = 0;
        for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
            ActiveQuest aq = plugin.getQuestManager().getActiveQuest(onlinePlayer.getUniqueId());
            // Players without an active quest get no slot, so slot numbers do not match positions
            // in the online player list.
            if (aq == null) continue;

            ItemStack head = new ItemStack(Material.PLAYER_HEAD);
            // The cast relies on a PLAYER_HEAD stack giving a SkullMeta. It is guarded by the null
            // check like every other meta here.
            SkullMeta skullMeta = (SkullMeta) head.getItemMeta();
            if (skullMeta != null) {
                // Sets the head texture to the listed player, so each head shows whose quest it
                // represents.
                skullMeta.setOwningPlayer(onlinePlayer);
                skullMeta.displayName(MiniMessage.miniMessage().deserialize("<yellow><bold>" + onlinePlayer.getName() + "</bold></yellow>"));

                Quest q = aq.getQuest();
                String diffColor = this.getDifficultyColor(q.getDifficulty());
                List<Component> lore = new ArrayList<>();
                lore.add(MiniMessage.miniMessage().deserialize("<yellow>Active Quest: " + diffColor + q.getName() + "</yellow>"));
                lore.add(MiniMessage.miniMessage().deserialize("<yellow>Goal: <white>" + q.getGoalType().name() + " " + q.getGoalTarget() + "</white></yellow>"));
                // For example, 7 of 10 shows "7/10" and a bar with seven green and three gray
                // squares at 70%.
                lore.add(MiniMessage.miniMessage().deserialize("<yellow>Progress: <aqua>" + aq.getCurrentProgress() + "/" + q.getTargetAmount() + "</aqua> " + this.getProgressBar(aq.getCurrentProgress(), q.getTargetAmount()) + "</yellow>"));
                // Uses the seconds left on the quest at build time. The clock in the tooltip does
                // not count down while the menu stays open.
                lore.add(MiniMessage.miniMessage().deserialize("<yellow>Time Remaining: <red>" + this.formatTimeRemaining(aq.getSecondsRemaining()) + "</red></yellow>"));
                lore.add(Component.empty());
                lore.add(MiniMessage.miniMessage().deserialize("<gray>Completed quests: <green>" + plugin.getQuestManager().getCompletedQuestCount(onlinePlayer.getUniqueId()) + "</green></gray>"));
                // Locale.ROOT keeps the upper-casing the same on every server locale. For example,
                // "tr" always becomes "TR", whatever the server's default language.
                lore.add(MiniMessage.miniMessage().deserialize("<gray>Language: <white>" + plugin.getQuestManager().getPlayerLanguage(onlinePlayer.getUniqueId()).toUpperCase(Locale.ROOT) + "</white></gray>"));
                lore.add(MiniMessage.miniMessage().deserialize("<gray>Actionbar: " + (plugin.getQuestManager().isActionBarEnabled(onlinePlayer.getUniqueId()) ? "<green>enabled</green>" : "<red>disabled</red>") + "</gray>"));
                lore.add(MiniMessage.miniMessage().deserialize("<gray>Quest sounds: " + (plugin.getQuestManager().isQuestSoundsEnabled(onlinePlayer.getUniqueId()) ? "<green>enabled</green>" : "<red>disabled</red>") + "</gray>"));
                lore.add(Component.empty());
                lore.add(MiniMessage.miniMessage().deserialize("<red>Shift-Right-Click</red> <gray>to cancel/fail this quest</gray>"));

                skullMeta.lore(lore);
                head.setItemMeta(skullMeta);
            }
            // The head is placed even when its meta was null, in which case it keeps the default
            // skin and no tooltip.
            this.inventory.setItem(slot++, head);
            // The check comes after the increment, so 45 heads fill slots 0 to 44 and the loop
            // ends before slot 45, which the back button uses.
            if (slot >= 45) break;
        }

        // slot stays 0 only when no online player had an active quest. In that case the barrier
        // fills slot 22 in the middle of the list area.
        if (slot == 0) {
            ItemStack noActive = new ItemStack(Material.BARRIER);
            ItemMeta noActiveMeta = noActive.getItemMeta();
            if (noActiveMeta != null) {
                noActiveMeta.displayName(MiniMessage.miniMessage().deserialize("<red><bold>No Active Quests</bold></red>"));
                noActiveMeta.lore(List.of(
                        MiniMessage.miniMessage().deserialize("<gray>There are currently no online players</gray>"),
                        MiniMessage.miniMessage().deserialize("<gray>with active quests running.</gray>")
                ));
                noActive.setItemMeta(noActiveMeta);
            }
            this.inventory.setItem(22, noActive);
        }

        // Back button
        ItemStack backBtn = new ItemStack(Material.ARROW);
        ItemMeta backMeta = backBtn.getItemMeta();
        if (backMeta != null) {
            backMeta.displayName(MiniMessage.miniMessage().deserialize("<red><bold>Back to Main Menu</bold></red>"));
            backBtn.setItemMeta(backMeta);
        }
        this.inventory.setItem(45, backBtn);
    }

    /**
     * Builds a three-row editor for one quest. The validation status is in slot 4, the eight field
     * buttons in slots 10 to 17, save in 22 and discard in 26. It only displays the quest's
     * current values; the lore describes what each click does, but the changes themselves happen
     * elsewhere. A null quest returns right away and leaves a grid of panes.
     */
    private void setupQuestEditorMenu() {
        if (this.editingQuest == null) return;

        String diffColor = this.getDifficultyColor(this.editingQuest.getDifficulty());

        // Computed once and used both for the status item here and for the warning count on the
        // save button further down.
        List<String> warnings = plugin.getQuestManager().getQuestValidationWarnings(this.editingQuest);
        // The material signals the state: lime dye means no warnings, a redstone torch means at
        // least one.
        ItemStack validationStatus = new ItemStack(warnings.isEmpty() ? Material.LIME_DYE : Material.REDSTONE_TORCH);
        ItemMeta validationStatusMeta = validationStatus.getItemMeta();
        if (validationStatusMeta != null) {
            validationStatusMeta.displayName(MiniMessage.miniMessage().deserialize(warnings.isEmpty()
                ? "<green><bold>Validation OK</bold></green>"
                : "<red><bold>Validation Warnings</bold></red>"));
            List<Component> lore = new ArrayList<>();
            if (warnings.isEmpty()) {
                lore.add(MiniMessage.miniMessage().deserialize("<gray>This quest currently has no detected issues.</gray>"));
            } else {
                lore.add(MiniMessage.miniMessage().deserialize("<gray>Fix these before publishing if possible:</gray>"));
                lore.add(Component.empty());
                // Unlike the loaded-quests list, which stops after four warnings, the editor lists
                // every warning.
                for (String warning : warnings) {
                    lore.add(MiniMessage.miniMessage().deserialize("<dark_gray>- <yellow>" + warning + "</yellow>"));
                }
            }
            validationStatusMeta.lore(lore);
            validationStatus.setItemMeta(validationStatusMeta);
        }
        this.inventory.setItem(4, validationStatus);

        // Edit Name
        ItemStack nameItem = new ItemStack(Material.NAME_TAG);
        ItemMeta nameMeta = nameItem.getItemMeta();
        if (nameMeta != null) {
            nameMeta.displayName(MiniMessage.miniMessage().deserialize("<yellow><bold>Edit Quest Name</bold></yellow>"));
            nameMeta.lore(List.of(
                    MiniMessage.miniMessage().deserialize("<gray>Current Name: <white>" + this.editingQuest.getName() + "</white></gray>"),
                    Component.empty(),
                    MiniMessage.miniMessage().deserialize("<green>Click to set a new name in chat.</green>")
            ));
            nameItem.setItemMeta(nameMeta);
        }
        this.inventory.setItem(10, nameItem);

        // Edit Description
        ItemStack descItem = new ItemStack(Material.WRITABLE_BOOK);
        ItemMeta descMeta = descItem.getItemMeta();
        if (descMeta != null) {
            descMeta.displayName(MiniMessage.miniMessage().deserialize("<yellow><bold>Edit Description</bold></yellow>"));
            descMeta.lore(List.of(
                    MiniMessage.miniMessage().deserialize("<gray>Current Description:</gray>"),
                    MiniMessage.miniMessage().deserialize("<white>" + this.editingQuest.getDescription() + "</white>"),
                    Component.empty(),
                    MiniMessage.miniMessage().deserialize("<green>Click to set a new description in chat.</green>")
            ));
            descItem.setItemMeta(descMeta);
        }
        this.inventory.setItem(11, descItem);

        // Edit Difficulty
        ItemStack diffItem = new ItemStack(Material.GOLDEN_SWORD);
        ItemMeta diffMeta = diffItem.getItemMeta();
        if (diffMeta != null) {
            diffMeta.displayName(MiniMessage.miniMessage().deserialize("<yellow><bold>Cycle Difficulty</bold></yellow>"));
            diffMeta.lore(List.of(
                    MiniMessage.miniMessage().deserialize("<gray>Current Difficulty: " + diffColor + this.editingQuest.getDifficulty().name() + "</gray>"),
                    Component.empty(),
                    MiniMessage.miniMessage().deserialize("<green>Click to cycle difficulty.</green>")
            ));
            diffItem.setItemMeta(diffMeta);
        }
        this.inventory.setItem(12, diffItem);

        // Edit Goal Type
        ItemStack typeItem = new ItemStack(Material.COMPASS);
        ItemMeta typeMeta = typeItem.getItemMeta();
        if (typeMeta != null) {
            typeMeta.displayName(MiniMessage.miniMessage().deserialize("<yellow><bold>Cycle Goal Type</bold></yellow>"));
            typeMeta.lore(List.of(
                    MiniMessage.miniMessage().deserialize("<gray>Current Type: <white>" + this.editingQuest.getGoalType().name() + "</white></gray>"),
                    MiniMessage.miniMessage().deserialize("<gray>Current Target: <white>" + this.editingQuest.getGoalTarget() + "</white></gray>"),
                    Component.empty(),
                    MiniMessage.miniMessage().deserialize("<green>Click to cycle through all goal types.</green>")
            ));
            typeItem.setItemMeta(typeMeta);
        }
        this.inventory.setItem(13, typeItem);

        // Edit Target
        ItemStack targetItem = new ItemStack(Material.TARGET);
        ItemMeta targetMeta = targetItem.getItemMeta();
        if (targetMeta != null) {
            targetMeta.displayName(MiniMessage.miniMessage().deserialize("<yellow><bold>Edit Goal Target</bold></yellow>"));
            targetMeta.lore(List.of(
                    MiniMessage.miniMessage().deserialize("<gray>Goal Type: <white>" + this.editingQuest.getGoalType().name() + "</white></gray>"),
                    MiniMessage.miniMessage().deserialize("<gray>Current Target: <white>" + this.editingQuest.getGoalTarget() + "</white></gray>"),
                    Component.empty(),
                    MiniMessage.miniMessage().deserialize("<green>Click to set a new target in chat.</green>")
            ));
            targetItem.setItemMeta(targetMeta);
        }
        this.inventory.setItem(14, targetItem);

        // Edit Amount
        ItemStack amountItem = new ItemStack(Material.REDSTONE);
        ItemMeta amountMeta = amountItem.getItemMeta();
        if (amountMeta != null) {
            amountMeta.displayName(MiniMessage.miniMessage().deserialize("<yellow><bold>Edit Target Amount</bold></yellow>"));
            amountMeta.lore(List.of(
                    MiniMessage.miniMessage().deserialize("<gray>Current Amount: <white>" + this.editingQuest.getTargetAmount() + "</white></gray>"),
                    Component.empty(),
                    MiniMessage.miniMessage().deserialize("<green>Left-Click</green> <gray>to +1</gray>"),
                    MiniMessage.miniMessage().deserialize("<red>Right-Click</red> <gray>to -1</gray>"),
                    MiniMessage.miniMessage().deserialize("<green>Shift-Left-Click</green> <gray>to +10</gray>"),
                    MiniMessage.miniMessage().deserialize("<red>Shift-Right-Click</red> <gray>to -10</gray>")
            ));
            amountItem.setItemMeta(amountMeta);
        }
        this.inventory.setItem(15, amountItem);

        // Edit Time
        ItemStack timeItem = new ItemStack(Material.CLOCK);
        ItemMeta timeMeta = timeItem.getItemMeta();
        if (timeMeta != null) {
            timeMeta.displayName(MiniMessage.miniMessage().deserialize("<yellow><bold>Edit Time Limit</bold></yellow>"));
            timeMeta.lore(List.of(
                    MiniMessage.miniMessage().deserialize("<gray>Current Time Limit: <white>" + this.editingQuest.getTimeLimit() + "s</white></gray>"),
                    Component.empty(),
                    MiniMessage.miniMessage().deserialize("<green>Left-Click</green> <gray>to +30s</gray>"),
                    MiniMessage.miniMessage().deserialize("<red>Right-Click</red> <gray>to -30s</gray>"),
                    MiniMessage.miniMessage().deserialize("<green>Shift-Left-Click</green> <gray>to +300s</gray>"),
                    MiniMessage.miniMessage().deserialize("<red>Shift-Right-Click</red> <gray>to -300s</gray>")
            ));
            timeItem.setItemMeta(timeMeta);
        }
        this.inventory.setItem(16, timeItem);

        // Edit Rewards
        ItemStack rewItem = new ItemStack(Material.CHEST);
        ItemMeta rewMeta = rewItem.getItemMeta();
        if (rewMeta != null) {
            rewMeta.displayName(MiniMessage.miniMessage().deserialize("<yellow><bold>Edit Rewards</bold></yellow>"));
            List<Component> lore = new ArrayList<>();
            lore.add(MiniMessage.miniMessage().deserialize("<gray>Formatted: <green>" + plugin.getQuestManager().formatRewards(this.editingQuest) + "</green></gray>"));
            lore.add(Component.empty());
            lore.add(MiniMessage.miniMessage().deserialize("<gray>Current reward strings:</gray>"));
            // An empty reward list still gets a line, "none", so the tooltip never jumps from the
            // heading straight to the edit hint.
            if (this.editingQuest.getRewards().isEmpty()) {
                lore.add(MiniMessage.miniMessage().deserialize("<dark_gray>- <white>none</white>"));
            } else {
                for (String reward : this.editingQuest.getRewards()) {
                    lore.add(MiniMessage.miniMessage().deserialize("<dark_gray>- <white>" + reward + "</white>"));
                }
            }
            lore.add(Component.empty());
            lore.add(MiniMessage.miniMessage().deserialize("<green>Click to edit rewards in chat.</green>"));
            lore.add(MiniMessage.miniMessage().deserialize("<gray>Use <white>;</white> between multiple rewards.</gray>"));

            rewMeta.lore(lore);
            rewItem.setItemMeta(rewMeta);
        }
        this.inventory.setItem(17, rewItem);

        // Save item
        ItemStack saveBtn = new ItemStack(Material.EMERALD_BLOCK);
        ItemMeta saveMeta = saveBtn.getItemMeta();
        if (saveMeta != null) {
            saveMeta.displayName(MiniMessage.miniMessage().deserialize("<green><bold>Save & Return</bold></green>"));
            List<Component> saveLore = new ArrayList<>();
            saveLore.add(MiniMessage.miniMessage().deserialize("<gray>Saves changes to quests.yml and</gray>"));
            saveLore.add(MiniMessage.miniMessage().deserialize("<gray>returns to the loaded quests view.</gray>"));
            // The save button still works when warnings exist. It only adds a line with their
            // count, so saving a quest with warnings is allowed.
            if (!warnings.isEmpty()) {
                saveLore.add(Component.empty());
                saveLore.add(MiniMessage.miniMessage().deserialize("<yellow>This quest still has <red>" + warnings.size() + "</red> warning(s).</yellow>"));
            }
            saveMeta.lore(saveLore);
            saveBtn.setItemMeta(saveMeta);
        }
        this.inventory.setItem(22, saveBtn);

        // Discard Item
        ItemStack discardBtn = new ItemStack(Material.REDSTONE_BLOCK);
        ItemMeta discardMeta = discardBtn.getItemMeta();
        if (discardMeta != null) {
            discardMeta.displayName(MiniMessage.miniMessage().deserialize("<red><bold>Discard Changes</bold></red>"));
            discardMeta.lore(List.of(
                    MiniMessage.miniMessage().deserialize("<gray>Go back without saving changes.</gray>")
            ));
            discardBtn.setItemMeta(discardMeta);
        }
        // Placed in the bottom-right corner, away from save at slot 22.
        this.inventory.setItem(26, discardBtn);
    }

    /**
     * Returns only an opening MiniMessage tag. Callers put it in front of a name or difficulty and
     * never close it, so the colour applies to the text that follows within the same string. The
     * default branch gives white to any difficulty without its own case.
     */
    private String getDifficultyColor(QuestDifficulty diff) {
        return switch (diff) {
            case EASY -> "<green>";
            case MEDIUM -> "<yellow>";
            case HARD -> "<red>";
            case LEGENDARY -> "<light_purple>";
            default -> "<white>";
        };
    }

    /**
     * Draws a ten-square bar followed by a rounded percentage. The filled count is clamped to the
     * range 0 to 10, but the percentage text is not clamped: 15 of 10 fills all ten squares and
     * prints "150%", and a negative count fills none.
     */
    private String getProgressBar(int current, int max) {
        int totalLength = 10;
        double percent = (double) current / max;
        // The cast truncates rather than rounds, so 3 of 4 (75%) fills seven squares. The text
        // uses %.0f, which rounds, and shows "75%".
        int filledLength = Math.min(totalLength, Math.max(0, (int) (percent * totalLength)));

        StringBuilder sb = new StringBuilder();
        sb.append("<green>");
        for (int i = 0; i < filledLength; ++i) {
            sb.append("■");
        }
        sb.append("</green><gray>");
        for (int i = filledLength; i < totalLength; ++i) {
            sb.append("■");
        }
        // The format uses the default locale.
        sb.append("</gray> ").append(String.format("%.0f", percent * 100.0)).append("%");
        return sb.toString();
    }

    /**
     * Formats seconds as minutes and seconds, padded to two digits each, with no hours part. For
     * example, 125 gives "02:05" and 3725 gives "62:05". Zero or negative seconds give "Expired"
     * instead of "00:00".
     */
    private String formatTimeRemaining(long seconds) {
        if (seconds <= 0) return "Expired";
        long min = seconds / 60;
        long sec = seconds % 60;
        return String.format("%02d:%02d", min, sec);
    }
}
