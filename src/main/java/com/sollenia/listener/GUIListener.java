/*
 * Handles player input for the plugin's quest menus and the chat prompts that those menus start.
 * onInventoryClick picks a handler by the type of the clicked inventory's holder, and for the
 * admin menu also by its view type. Most handlers act through the plugin's quest manager and then
 * open a freshly built menu rather than changing the open one. Editor buttons change a Quest
 * object carried by the admin menu. Text fields go through QuestAdminGUI's static session map,
 * keyed by player UUID, which onPlayerChat reads, applies and clears. Only the editor's save
 * button hands the edited quest to addQuest.
 */
package com.sollenia.listener;

import com.sollenia.SolleNia;
import com.sollenia.gui.QuestAdminGUI;
import com.sollenia.gui.QuestGUI;
import com.sollenia.gui.QuestSettingsGUI;
import com.sollenia.model.ActiveQuest;
import com.sollenia.model.GoalType;
import com.sollenia.model.Quest;
import com.sollenia.model.QuestDifficulty;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.InventoryHolder;

/**
 * Keeps no state of its own besides the plugin. Menu state lives in the holder objects and in the
 * shared session map.
 */
public class GUIListener implements Listener {
    /**
     * Supplies the quest manager used by every handler, and owns the tasks scheduled in
     * onPlayerChat.
     */
    private final SolleNia plugin;

    public GUIListener(SolleNia plugin) {
        this.plugin = plugin;
    }

    /**
     * Every branch cancels the click before the slot check. Clicks in the player's own inventory
     * below the menu are therefore blocked too, such as a shift-click that would move an item into
     * the menu.
     */
    @EventHandler(priority = EventPriority.NORMAL)
    public void onInventoryClick(InventoryClickEvent event) {
        InventoryHolder holder = event.getInventory().getHolder();
        // An inventory without a holder cannot be any of the three menu types, so it is left to
        // other listeners.
        if (holder == null) return;

        if (holder instanceof QuestGUI) {
            event.setCancelled(true); // Never allow interacting with the display quest inventory
            Player player = (Player) event.getWhoClicked();
            int slot = event.getRawSlot();
            // Raw slots 0 to size-1 are the menu itself. Larger raw slots belong to the player's
            // inventory, and a click outside the window has a negative slot, so both stop here
            // after the cancel.
            if (slot >= event.getInventory().getSize() || slot < 0) return;

            // Settings button (slot 26)
            if (slot == 26) {
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
                player.openInventory(new QuestSettingsGUI(plugin, player).getInventory());
                return;
            }

            // Check if player wants to manually fail quest (Shift + Right Click on item)
            if (slot == 13 && event.getClick() == ClickType.SHIFT_RIGHT) {
                // If the player has no active quest, the menu stays open; it closes only after
                // failQuest.
                ActiveQuest activeQuest = plugin.getQuestManager().getActiveQuest(player.getUniqueId());
                if (activeQuest != null) {
                    plugin.getQuestManager().failQuest(activeQuest);
                    player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
                    player.closeInventory();
                }
            }
        } else if (holder instanceof QuestSettingsGUI) {
            event.setCancelled(true);
            Player player = (Player) event.getWhoClicked();
            int slot = event.getRawSlot();
            if (slot >= event.getInventory().getSize() || slot < 0) return;
            handleSettingsClicks(player, slot);
        } else if (holder instanceof QuestAdminGUI adminGUI) {
            event.setCancelled(true); // Block default item removal
            
            Player player = (Player) event.getWhoClicked();
            int slot = event.getRawSlot();
            if (slot >= event.getInventory().getSize() || slot < 0) return;

            // Page and edited quest are read back from the holder, so each view's state travels
            // with the open inventory instead of being kept in this listener.
            switch (adminGUI.getViewType()) {
                case MAIN:
                    handleMainClicks(player, slot);
                    break;
                case LOADED_QUESTS:
                    handleLoadedQuestsClicks(player, slot, adminGUI.getPage(), event.getClick());
                    break;
                case MANAGE_ACTIVE:
                    handleManageActiveClicks(player, slot, event.getClick());
                    break;
                case QUEST_EDITOR:
                    // getEditingQuest may be null; handleQuestEditorClicks then ignores the click.
                    handleQuestEditorClicks(player, slot, adminGUI.getEditingQuest(), event.getClick());
                    break;
            }
        }
    }

    @EventHandler(priority = EventPriority.NORMAL)
    public void onInventoryDrag(InventoryDragEvent event) {
        InventoryHolder holder = event.getInventory().getHolder();
        // A drag can cover several slots, some in the menu and some in the player's inventory, so
        // it is refused as a whole for all three menu types.
        if (holder instanceof QuestGUI || holder instanceof QuestSettingsGUI || holder instanceof QuestAdminGUI) {
            event.setCancelled(true);
        }
    }

    /**
     * Each toggle stores the new setting, plays a higher pitch for on and a lower one for off,
     * confirms in chat, and reopens a new settings menu so its icons show the changed state. The
     * slot numbers come from QuestSettingsGUI constants, so moving a button there needs no change
     * here.
     */
    private void handleSettingsClicks(Player player, int slot) {
        if (slot == QuestSettingsGUI.LANGUAGE_SLOT) {
            // The returned code is taken as the player's new language. Any code other than "de" is
            // shown with the English label.
            String language = plugin.getQuestManager().togglePlayerLanguage(player.getUniqueId());
            player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.4f);
            // message takes a key followed by German and English texts; in the next call a
            // trailing name/value pair fills the %language% placeholder.
            String languageName = plugin.getQuestManager().message(player,
                    "de".equals(language) ? "settings.language-german-label" : "settings.language-english-label",
                    "de".equals(language) ? "Deutsch" : "Englisch",
                    "de".equals(language) ? "German" : "English");
            player.sendMessage(MiniMessage.miniMessage().deserialize(plugin.getQuestManager().message(player,
                    "settings.language-updated",
                    "<green>Sprache auf <white>%language%</white> gestellt.</green>",
                    "<green>Language set to <white>%language%</white>.</green>",
                    "language", languageName)));
            player.openInventory(new QuestSettingsGUI(plugin, player).getInventory());
        } else if (slot == QuestSettingsGUI.ACTIONBAR_SLOT) {
            // The returned boolean is the setting's new value and picks both the pitch and the
            // message.
            boolean enabled = plugin.getQuestManager().toggleActionBar(player.getUniqueId());
            player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, enabled ? 1.4f : 0.8f);
            player.sendMessage(MiniMessage.miniMessage().deserialize(plugin.getQuestManager().message(player,
                    enabled ? "settings.actionbar-enabled" : "settings.actionbar-disabled",
                    enabled ? "<green>Dauerhafte Quest-Actionbar aktiviert.</green>" : "<yellow>Dauerhafte Quest-Actionbar deaktiviert.</yellow>",
                    enabled ? "<green>Persistent quest actionbar enabled.</green>" : "<yellow>Persistent quest actionbar disabled.</yellow>")));
            player.openInventory(new QuestSettingsGUI(plugin, player).getInventory());
        } else if (slot == QuestSettingsGUI.SOUNDS_SLOT) {
            boolean enabled = plugin.getQuestManager().toggleQuestSounds(player.getUniqueId());
            player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, enabled ? 1.4f : 0.8f);
            player.sendMessage(MiniMessage.miniMessage().deserialize(plugin.getQuestManager().message(player,
                    enabled ? "settings.sounds-enabled" : "settings.sounds-disabled",
                    enabled ? "<green>Quest-Sounds aktiviert.</green>" : "<yellow>Quest-Sounds deaktiviert.</yellow>",
                    enabled ? "<green>Quest sounds enabled.</green>" : "<yellow>Quest sounds disabled.</yellow>")));
            player.openInventory(new QuestSettingsGUI(plugin, player).getInventory());
        } else if (slot == QuestSettingsGUI.BACK_SLOT) {
            player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
            // Back returns to the player's quest menu, not to the admin menu.
            player.openInventory(new QuestGUI(plugin, player).getInventory());
        }
    }

    /**
     * Admin views are built new each time with no quest and page 0. Clicks on slots other than
     * these five do nothing. Of these, only slot 22 reopens the main view afterwards; broadcast
     * and reload close the menu.
     */
    private void handleMainClicks(Player player, int slot) {
        if (slot == 10) {
            // Loaded Quests
            player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
            player.openInventory(new QuestAdminGUI(plugin, player, QuestAdminGUI.ViewType.LOADED_QUESTS, null, 0).getInventory());
        } else if (slot == 12) {
            // Manage Active Players
            player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
            player.openInventory(new QuestAdminGUI(plugin, player, QuestAdminGUI.ViewType.MANAGE_ACTIVE, null, 0).getInventory());
        } else if (slot == 14) {
            // Broadcast Random Quest
            player.closeInventory();
            plugin.getQuestManager().announceRandomQuest();
            player.sendMessage(MiniMessage.miniMessage().deserialize("<green>A random quest announcement has been broadcast in chat!</green>"));
        } else if (slot == 16) {
            // Reload
            player.closeInventory();
            plugin.getQuestManager().reload();
            player.sendMessage(MiniMessage.miniMessage().deserialize("<green>SolleNia configuration and data successfully reloaded!</green>"));
            player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.2f);
        } else if (slot == 22) {
            // The return value is used as a warning count. Zero gives the success text; any other
            // value is put into %warnings% through String.valueOf.
            int warnings = plugin.getQuestManager().validateLoadedQuests();
            if (warnings == 0) {
                player.sendMessage(MiniMessage.miniMessage().deserialize(plugin.getQuestManager().message(player,
                        "admin.validation-ok",
                        "<green>Quest-Validierung ohne Warnungen abgeschlossen.</green>",
                        "<green>Quest validation completed without warnings.</green>")));
                player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1.0f, 1.2f);
            } else {
                player.sendMessage(MiniMessage.miniMessage().deserialize(plugin.getQuestManager().message(player,
                        "admin.validation-warnings",
                        "<yellow>Quest-Validierung hat <red>%warnings%</red> Warnung(en) gefunden. Details stehen in der Konsole oder in der Quest-Lore.</yellow>",
                        "<yellow>Quest validation found <red>%warnings%</red> warning(s). Check console or quest item lore for details.</yellow>",
                        "warnings", String.valueOf(warnings))));
                player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BASS, 1.0f, 0.8f);
            }
            // Reopened after either outcome, so the admin stays in the main view.
            player.openInventory(new QuestAdminGUI(plugin, player, QuestAdminGUI.ViewType.MAIN, null, 0).getInventory());
        }
    }

    /**
     * The view lists 45 quests per page in slots 0 to 44 and uses the bottom row for navigation:
     * 45 back, 48 previous, 50 next. Clicks on the other bottom-row slots match no branch.
     */
    private void handleLoadedQuestsClicks(Player player, int slot, int page, ClickType click) {
        if (slot == 45) {
            // Back button
            player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
            player.openInventory(new QuestAdminGUI(plugin, player, QuestAdminGUI.ViewType.MAIN, null, 0).getInventory());
        } else if (slot == 48) {
            // Page backward
            if (page > 0) {
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
                // On page 0 the previous button does nothing and plays no sound.
                player.openInventory(new QuestAdminGUI(plugin, player, QuestAdminGUI.ViewType.LOADED_QUESTS, null, page - 1).getInventory());
            }
        } else if (slot == 50) {
            // Page forward
            if ((page + 1) * 45 < plugin.getQuestManager().getQuests().size()) {
                // The next page opens only if it would hold at least one quest. With 90 quests on
                // page 1, (1+1)*45 = 90 is not below 90, so there is no page 2. With 91 quests,
                // page 2 opens holding one quest.
                player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
                player.openInventory(new QuestAdminGUI(plugin, player, QuestAdminGUI.ViewType.LOADED_QUESTS, null, page + 1).getInventory());
            }
        } else if (slot >= 0 && slot < 45) {
            // Check quest click
            List<Quest> quests = plugin.getQuestManager().getQuests();
            // Maps the slot to a list index; for example, slot 3 on page 2 gives 3 + 2*45 = 93.
            // Empty slots past the end of the list fail the next check and are ignored.
            int actualIndex = slot + (page * 45);
            if (actualIndex >= 0 && actualIndex < quests.size()) {
                Quest quest = quests.get(actualIndex);
                // isLeftClick is also true for shift-left, so both broadcast. Only a plain
                // right-click edits and only shift-right deletes; other click kinds do nothing.
                if (click.isLeftClick()) {
                    // Broadcast Quest manually
                    player.closeInventory();
                    plugin.getQuestManager().announceQuest(quest);
                    player.sendMessage(MiniMessage.miniMessage().deserialize("<green>Broadcasted announcement for quest: <white>" + quest.getName() + "</white>!</green>"));
                    player.playSound(player.getLocation(), Sound.ENTITY_FIREWORK_ROCKET_LAUNCH, 1.0f, 1.0f);
                } else if (click == ClickType.RIGHT) {
                    // Edit Quest
                    Quest clonedQuest = new Quest(
                            quest.getId(), quest.getName(), quest.getDescription(), quest.getDifficulty(),
                            quest.getGoalType(), quest.getGoalTarget(), quest.getTargetAmount(),
                            quest.getTimeLimit(), new ArrayList<>(quest.getRewards())
                    );
                    player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
                    // The editor gets a new Quest built from the loaded quest's values, with its
                    // own copy of the rewards list. Changes made in the editor go to this copy and
                    // reach the manager only through the save button.
                    player.openInventory(new QuestAdminGUI(plugin, player, QuestAdminGUI.ViewType.QUEST_EDITOR, clonedQuest, 0).getInventory());
                } else if (click == ClickType.SHIFT_RIGHT) {
                    // Removal is by id, then the same page is rebuilt from the manager's list.
                    plugin.getQuestManager().removeQuest(quest.getId());
                    player.sendMessage(MiniMessage.miniMessage().deserialize("<red>Deleted quest: <white>" + quest.getName() + " (" + quest.getId() + ")</white></red>"));
                    player.playSound(player.getLocation(), Sound.ENTITY_ITEM_BREAK, 1.0f, 0.8f);
                    player.openInventory(new QuestAdminGUI(plugin, player, QuestAdminGUI.ViewType.LOADED_QUESTS, null, page).getInventory());
                }
            }
        }
    }

    /**
     * Slots 0 to 44 stand for online players who have an active quest. Only shift-right acts,
     * cancelling that player's quest; any other click in range just plays the click sound.
     */
    private void handleManageActiveClicks(Player player, int slot, ClickType click) {
        if (slot == 45) {
            // Back
            player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
            player.openInventory(new QuestAdminGUI(plugin, player, QuestAdminGUI.ViewType.MAIN, null, 0).getInventory());
        } else if (slot >= 0 && slot < 45) {
            // Check active player quest click
            List<Player> onlinePlayers = new ArrayList<>();
            // The list is rebuilt on each click from Bukkit.getOnlinePlayers, and the slot is used
            // directly as an index into it. Slot 0 is therefore the first player with an active
            // quest in that iteration order.
            for (Player p : Bukkit.getOnlinePlayers()) {
                if (plugin.getQuestManager().getActiveQuest(p.getUniqueId()) != null) {
                    onlinePlayers.add(p);
                }
            }
            if (slot < onlinePlayers.size()) {
                if (click == ClickType.SHIFT_RIGHT) {
                    Player targetPlayer = onlinePlayers.get(slot);
                    ActiveQuest activeQuest = plugin.getQuestManager().getActiveQuest(targetPlayer.getUniqueId());
                    if (activeQuest != null) {
                        plugin.getQuestManager().failQuest(activeQuest);
                        player.sendMessage(MiniMessage.miniMessage().deserialize("<red>Cancelled active quest for player <white>" + targetPlayer.getName() + "</white>!</red>"));
                        player.playSound(player.getLocation(), Sound.ENTITY_BLAZE_DEATH, 1.0f, 1.0f);
                        player.openInventory(new QuestAdminGUI(plugin, player, QuestAdminGUI.ViewType.MANAGE_ACTIVE, null, 0).getInventory());
                    }
                } else {
                    player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
                }
            }
        }
    }

    /**
     * All edits act on the quest object carried by the editor view, which after a right-click in
     * the loaded list is the copy made there. Buttons 10, 11, 14 and 17 start a chat session and
     * close the menu. The others change the quest at once and reopen the editor with the same
     * object so its items show the new values.
     */
    private void handleQuestEditorClicks(Player player, int slot, Quest quest, ClickType click) {
        // With no quest in the view there is nothing to edit, so every click is ignored.
        if (quest == null) return;

        if (slot == 10) {
            // Edit Name via chat
            QuestAdminGUI.activeEditSessions.put(player.getUniqueId(), new QuestAdminGUI.EditSession(quest, QuestAdminGUI.EditSessionType.NAME));
            // The session is stored before the menu closes, so the player's next chat line is
            // taken as the new name. put replaces any earlier session of the same player.
            player.closeInventory();
            player.sendMessage(MiniMessage.miniMessage().deserialize("<yellow>Type the new name for this quest in chat, or type <red>cancel</red> to abort.</yellow>"));
            player.playSound(player.getLocation(), Sound.BLOCK_ANVIL_USE, 1.0f, 1.2f);
        } else if (slot == 11) {
            // Edit Description via chat
            QuestAdminGUI.activeEditSessions.put(player.getUniqueId(), new QuestAdminGUI.EditSession(quest, QuestAdminGUI.EditSessionType.DESCRIPTION));
            player.closeInventory();
            player.sendMessage(MiniMessage.miniMessage().deserialize("<yellow>Type the new description for this quest in chat, or type <red>cancel</red> to abort.</yellow>"));
            player.playSound(player.getLocation(), Sound.BLOCK_ANVIL_USE, 1.0f, 1.2f);
        } else if (slot == 12) {
            // Change Difficulty (Cycle: EASY -> MEDIUM -> HARD -> LEGENDARY -> EASY)
            QuestDifficulty diff = quest.getDifficulty();
            // EASY is also the result for any value the chain below does not match, such as null.
            QuestDifficulty nextDiff = QuestDifficulty.EASY;
            if (diff == QuestDifficulty.EASY) nextDiff = QuestDifficulty.MEDIUM;
            else if (diff == QuestDifficulty.MEDIUM) nextDiff = QuestDifficulty.HARD;
            else if (diff == QuestDifficulty.HARD) nextDiff = QuestDifficulty.LEGENDARY;
            else if (diff == QuestDifficulty.LEGENDARY) nextDiff = QuestDifficulty.EASY;
            
            quest.setDifficulty(nextDiff);
            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, 1.5f);
            player.openInventory(new QuestAdminGUI(plugin, player, QuestAdminGUI.ViewType.QUEST_EDITOR, quest, 0).getInventory());
        } else if (slot == 13) {
            // Change Goal Type (cycles through GoalType values in declaration order)
            GoalType nextGoalType = getNextGoalType(quest.getGoalType());
            // The target is reset together with the type, so the quest never keeps the previous
            // type's target; see getDefaultTarget.
            quest.setGoalType(nextGoalType);
            quest.setGoalTarget(getDefaultTarget(nextGoalType));
            player.sendMessage(MiniMessage.miniMessage().deserialize("<green>Goal type set to: <white>" + nextGoalType.name() + "</white></green>"));
            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 1.0f, 1.7f);
            player.openInventory(new QuestAdminGUI(plugin, player, QuestAdminGUI.ViewType.QUEST_EDITOR, quest, 0).getInventory());
        } else if (slot == 14) {
            // Edit Target via chat prompt
            QuestAdminGUI.activeEditSessions.put(player.getUniqueId(), new QuestAdminGUI.EditSession(quest, QuestAdminGUI.EditSessionType.TARGET));
            player.closeInventory();
            player.sendMessage(MiniMessage.miniMessage().deserialize("<yellow>Type the new target in chat (e.g. ANY, CREEPER, COAL_ORE, BREAD, NORMAL, WOLF, HORSE, STRIDER, CHERRY_GROVE), or type <red>cancel</red> to abort.</yellow>"));
            player.playSound(player.getLocation(), Sound.BLOCK_ANVIL_USE, 1.0f, 1.2f);
        } else if (slot == 15) {
            // Quantity Stepper
            int amount = quest.getTargetAmount();
            // Left adds and right subtracts; shift makes the step 10 instead of 1. Other click
            // kinds keep the amount but still reopen the editor.
            if (click.isLeftClick()) {
                amount += click.isShiftClick() ? 10 : 1;
            } else if (click.isRightClick()) {
                amount -= click.isShiftClick() ? 10 : 1;
            }
            // The amount never goes below 1. For example, 5 with shift-right gives -5, which is
            // stored as 1.
            if (amount < 1) amount = 1;
            quest.setTargetAmount(amount);
            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_HAT, 1.0f, 1.5f);
            player.openInventory(new QuestAdminGUI(plugin, player, QuestAdminGUI.ViewType.QUEST_EDITOR, quest, 0).getInventory());
        } else if (slot == 16) {
            // Duration Stepper
            int limit = quest.getTimeLimit();
            // Same stepper as the amount, with steps of 30 and 300 and a floor of 10. A limit of
            // 40 with right-click becomes 10; with shift-right it becomes -260, which is raised to
            // 10.
            if (click.isLeftClick()) {
                limit += click.isShiftClick() ? 300 : 30;
            } else if (click.isRightClick()) {
                limit -= click.isShiftClick() ? 300 : 30;
            }
            if (limit < 10) limit = 10;
            quest.setTimeLimit(limit);
            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_HAT, 1.0f, 1.2f);
            player.openInventory(new QuestAdminGUI(plugin, player, QuestAdminGUI.ViewType.QUEST_EDITOR, quest, 0).getInventory());
        } else if (slot == 17) {
            // Edit Rewards via chat
            QuestAdminGUI.activeEditSessions.put(player.getUniqueId(), new QuestAdminGUI.EditSession(quest, QuestAdminGUI.EditSessionType.REWARDS));
            player.closeInventory();
            player.sendMessage(MiniMessage.miniMessage().deserialize("<yellow>Type the rewards separated by <white>;</white>, or type <red>cancel</red> to abort.</yellow>"));
            player.sendMessage(MiniMessage.miniMessage().deserialize("<gray>Example: <white>DIAMOND:3; GOLDEN_CARROT:16; give %player% money 500</white></gray>"));
            player.sendMessage(MiniMessage.miniMessage().deserialize("<gray>Type <white>none</white> to clear all rewards.</gray>"));
            player.playSound(player.getLocation(), Sound.BLOCK_CHEST_OPEN, 1.0f, 1.1f);
        } else if (slot == 22) {
            // Save changes
            plugin.getQuestManager().addQuest(quest);
            // addQuest above is the only point where editor changes reach the quest manager. The
            // back button at slot 26 leaves without calling it.
            player.sendMessage(MiniMessage.miniMessage().deserialize("<green>Successfully saved quest <white>" + quest.getId() + "</white>!</green>"));
            player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.5f);
            player.openInventory(new QuestAdminGUI(plugin, player, QuestAdminGUI.ViewType.LOADED_QUESTS, null, 0).getInventory());
        } else if (slot == 26) {
            // Back
            player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
            // Leaving this way drops the reference to the edited quest, and the loaded list is
            // shown from page 0.
            player.openInventory(new QuestAdminGUI(plugin, player, QuestAdminGUI.ViewType.LOADED_QUESTS, null, 0).getInventory());
        }
    }

    /**
     * Returns the next value in declaration order, wrapping from the last back to the first. With
     * n values, ordinal n-1 gives (n-1+1) % n = 0.
     */
    private GoalType getNextGoalType(GoalType type) {
        GoalType[] values = GoalType.values();
        return values[(type.ordinal() + 1) % values.length];
    }

    /**
     * Gives the target for a quest whose goal type was just changed. Only the four listed types
     * get a specific name; every other value falls through to "ANY".
     */
    private String getDefaultTarget(GoalType type) {
        switch (type) {
            case KILL_MOB: return "ZOMBIE";
            case MINE_BLOCK: return "STONE";
            case CRAFT_ITEM: return "BREAD";
            case ENTER_BIOME: return "PLAINS";
            case FISH:
            case EAT_ITEM:
            case WALK_DISTANCE:
            case SWIM_DISTANCE:
            case PLACE_BLOCK:
            case ENCHANT_ITEM:
            case BREED_ANIMAL:
            case TAME_ANIMAL:
            case RIDE_DISTANCE:
            default: return "ANY";
        }
    }

    /**
     * LOWEST priority makes this run before handlers at higher priorities, so a prompt answer is
     * cancelled early. The event is asynchronous, so each inventory change is passed to the main
     * thread with runTask, as Bukkit requires for inventory work.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        QuestAdminGUI.EditSession session = QuestAdminGUI.activeEditSessions.get(player.getUniqueId());
        // Players without an open session chat normally.
        if (session == null) return;

        event.setCancelled(true); // Prevent message from being sent to global chat

        // The text is trimmed once, so " cancel " also aborts, and stored names and targets carry
        // no outer spaces.
        String message = event.getMessage().trim();
        if (message.equalsIgnoreCase("cancel")) {
            // The session is removed without touching the quest. The editor then reopens with the
            // same object, so earlier unsaved edits remain.
            QuestAdminGUI.activeEditSessions.remove(player.getUniqueId());
            player.sendMessage(MiniMessage.miniMessage().deserialize("<red>Quest editing cancelled.</red>"));
            Bukkit.getScheduler().runTask(plugin, () -> {
                player.openInventory(new QuestAdminGUI(plugin, player, QuestAdminGUI.ViewType.QUEST_EDITOR, session.quest, 0).getInventory());
            });
            return;
        }

        switch (session.type) {
            case NAME:
                session.quest.setName(message);
                player.sendMessage(MiniMessage.miniMessage().deserialize("<green>Quest name set to: <white>" + message + "</white></green>"));
                break;
            case DESCRIPTION:
                session.quest.setDescription(message);
                player.sendMessage(MiniMessage.miniMessage().deserialize("<green>Quest description updated!</green>"));
                break;
            case TARGET:
                // The text is upper-cased and spaces become underscores; for example, "cherry
                // grove" becomes "CHERRY_GROVE". It is not checked against any list here.
                String targetStr = message.toUpperCase().replace(" ", "_");
                session.quest.setGoalTarget(targetStr);
                player.sendMessage(MiniMessage.miniMessage().deserialize("<green>Quest target set to: <white>" + targetStr + "</white></green>"));
                break;
            case REWARDS:
                List<String> rewards = parseRewards(message);
                session.quest.setRewards(rewards);
                player.sendMessage(MiniMessage.miniMessage().deserialize("<green>Quest rewards updated! <gray>(" + rewards.size() + " entries)</gray></green>"));
                break;
        }

        // The session is cleared only after the edit is applied. The lambda keeps its own
        // reference to the session, so this removal does not affect the reopened editor.
        QuestAdminGUI.activeEditSessions.remove(player.getUniqueId());
        Bukkit.getScheduler().runTask(plugin, () -> {
            player.openInventory(new QuestAdminGUI(plugin, player, QuestAdminGUI.ViewType.QUEST_EDITOR, session.quest, 0).getInventory());
            player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1.0f, 1.0f);
        });
    }

    /**
     * Splits a reward line into entries. "none" or "clear", in any case, yields an empty list. If
     * a semicolon occurs anywhere, the line is split on semicolons only; otherwise it is split on
     * commas. Each part is trimmed and empty parts are dropped, so "DIAMOND:3; GOLDEN_CARROT:16;"
     * gives two entries, and "BREAD:2, COAL:5" gives two as well.
     */
    private List<String> parseRewards(String input) {
        List<String> rewards = new ArrayList<>();
        if (input.equalsIgnoreCase("none") || input.equalsIgnoreCase("clear")) {
            return rewards;
        }
        String[] parts = input.contains(";") ? input.split(";") : input.split(",");
        for (String part : parts) {
            String trimmed = part.trim();
            if (!trimmed.isEmpty()) {
                rewards.add(trimmed);
            }
        }
        return rewards;
    }
}
