/*
 * Turns gameplay events into progress on each player's single active quest. Each event handler
 * maps its event to a goal type, a target name (mostly an enum constant name such as a material,
 * entity type or biome) and an amount. It then passes them to handleProgress, which filters by the
 * quest's goal type and target, adds the amount, and then completes, fails or saves the quest. A
 * repeating task started in the constructor fails expired quests and redraws the action bar every
 * second. The join and quit handlers deal with time limits and disconnects. All quest state lives
 * in the shared QuestManager; this listener only reads it and calls its complete, fail and save
 * methods.
 */
package com.sollenia.listener;

import com.sollenia.SolleNia;
import com.sollenia.manager.QuestManager;
import com.sollenia.model.ActiveQuest;
import com.sollenia.model.GoalType;
import com.sollenia.model.Quest;

import java.util.ArrayList;
import java.util.Set;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.entity.EntityBreedEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityTameEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;

public class QuestProgressListener implements Listener {

    /**
     * Entity type names that count for RIDE_DISTANCE; riding anything not listed here, such as a
     * boat or minecart, adds no distance.
     */
    private static final Set<String> RIDEABLE_ANIMAL_TYPES = Set.of(
            "HORSE", "DONKEY", "MULE", "CAMEL",
            "PIG", "STRIDER", "SKELETON_HORSE", "ZOMBIE_HORSE",
            "LLAMA", "TRADER_LLAMA"
    );

    private final SolleNia plugin;
    private final QuestManager questManager;

    public QuestProgressListener(SolleNia plugin) {
        this.plugin = plugin;
        this.questManager = plugin.getQuestManager();

        // Timer-based action bar + time limit update (every 1 second)
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            // Iterating over a copy keeps the loop stable even if failQuest changes the manager's
            // active-quest map during the pass.
            for (ActiveQuest aq : new ArrayList<>(questManager.getActiveQuestsMap().values())) {
                // Expired quests are failed before the online check, so a time limit also runs out
                // while the player is offline. Reading the status turns a quest whose time is up
                // into EXPIRED.
                if (aq.getStatus() == ActiveQuest.Status.EXPIRED) {
                    questManager.failQuest(aq);
                    continue;
                }
                Player player = Bukkit.getPlayer(aq.getPlayerUuid());
                // Offline players and quests in any status other than ACTIVE get no action bar,
                // but their expiry was already handled above.
                if (player == null || !player.isOnline() || aq.getStatus() != ActiveQuest.Status.ACTIVE) continue;
                if (questManager.isActionBarEnabled(player.getUniqueId())) {
                    sendProgressUpdate(player, aq);
                }
            }
        }, 20L, 20L);
    }

    // --- Helpers ---

    private void handleProgress(Player player, GoalType goalType, String eventTarget, int amount) {
        // Amounts of zero or less are dropped, so a zero-distance move can never save data or
        // redraw the bar.
        if (amount <= 0) return;
        ActiveQuest aq = questManager.getActiveQuest(player.getUniqueId());
        if (aq == null) return;

        Quest quest = aq.getQuest();
        // Only events of the quest's own goal type count; a kill never advances a mining quest
        // even if the names match.
        if (quest.getGoalType() != goalType) return;

        if (!matchesTarget(player, goalType, eventTarget, quest.getGoalTarget())) return;

        // The status is read after the increment, so the step that reaches the target goes to
        // completeQuest. Only a step that leaves the quest in progress refreshes the bar and
        // saves, which means data is saved on every partial step.
        aq.incrementProgress(amount);
        if (aq.getStatus() == ActiveQuest.Status.COMPLETED) {
            questManager.completeQuest(aq);
        } else if (aq.getStatus() == ActiveQuest.Status.EXPIRED) {
            questManager.failQuest(aq);
        } else {
            if (questManager.isActionBarEnabled(player.getUniqueId())) {
                sendProgressUpdate(player, aq);
            }
            questManager.saveData();
        }
    }

    private boolean matchesTarget(Player player, GoalType goalType, String eventTarget, String questTarget) {
        // A quest with no target accepts any event. A blank event target with a non-blank quest
        // target is rejected here, before an "ANY" entry is ever seen.
        if (questTarget == null || questTarget.isBlank()) return true;
        if (eventTarget == null || eventTarget.isBlank()) return false;

        // The target may list several entries split by ';' or ','. For example, "ZOMBIE;husk" with
        // event "HUSK" fails on ZOMBIE and matches husk case-insensitively; empty pieces from ",,"
        // are skipped.
        String[] targets = questTarget.split("[;,]");
        for (String target : targets) {
            String trimmed = target.trim();
            if (trimmed.isEmpty()) continue;
            if (trimmed.equalsIgnoreCase("ANY")) return true;
            if (matchesSingleTarget(player, goalType, eventTarget, trimmed)) return true;
        }
        return false;
    }

    private boolean matchesSingleTarget(Player player, GoalType goalType, String eventTarget, String single) {
        // For distance goals an entry may also name the player's current world or its environment
        // (such as NETHER), besides the event target itself (a vehicle type or environment name).
        if (goalType == GoalType.WALK_DISTANCE || goalType == GoalType.SWIM_DISTANCE || goalType == GoalType.RIDE_DISTANCE) {
            return eventTarget.equalsIgnoreCase(single) ||
                    player.getWorld().getName().equalsIgnoreCase(single) ||
                    player.getWorld().getEnvironment().name().equalsIgnoreCase(single);
        }
        if (goalType == GoalType.MINE_BLOCK) {
            if (eventTarget.equalsIgnoreCase(single)) return true;
            // 10 is the length of "DEEPSLATE_", so DEEPSLATE_IRON_ORE and IRON_ORE match each
            // other in either direction, whatever the case of the prefix.
            if (eventTarget.regionMatches(true, 0, "DEEPSLATE_", 0, 10) && eventTarget.substring(10).equalsIgnoreCase(single)) return true;
            if (single.regionMatches(true, 0, "DEEPSLATE_", 0, 10) && single.substring(10).equalsIgnoreCase(eventTarget)) return true;
            return false;
        }
        return eventTarget.equalsIgnoreCase(single);
    }

    private void sendProgressUpdate(Player player, ActiveQuest aq) {
        Quest quest = aq.getQuest();
        int current = aq.getCurrentProgress();
        int total = quest.getTargetAmount();
        // For example, 7 of 20 gives 35, and "%.0f" rounds 2 of 3 (66.67) to "67".
        double percentage = (double) current / total * 100;

        String msg = "<yellow>" + quest.getName() + "</yellow> <dark_gray>|</dark_gray> <gold>" + current + "</gold><gray>/</gray><gold>" + total + "</gold> <dark_gray>(" + String.format("%.0f", percentage) + "%)</dark_gray> <dark_gray>|</dark_gray> <red>" + formatTimeRemaining(aq.getSecondsRemaining()) + "</red>";
        player.sendActionBar(MiniMessage.miniMessage().deserialize(msg));
    }

    private String formatTimeRemaining(long sec) {
        // Zero or negative time shows "00:00". Minutes are not folded into hours, so 125 seconds
        // gives "02:05" and 3725 gives "62:05".
        if (sec <= 0) return "00:00";
        long m = sec / 60;
        long s = sec % 60;
        return String.format("%02d:%02d", m, s);
    }

    // --- Event Handlers ---

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        // MONITOR with ignoreCancelled means only breaks that no other listener cancelled count,
        // and this listener never changes the outcome.
        Player player = event.getPlayer();
        Material mat = event.getBlock().getType();
        handleProgress(player, GoalType.MINE_BLOCK, mat.name(), 1);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent event) {
        Player player = event.getPlayer();
        Material mat = event.getBlockPlaced().getType();
        handleProgress(player, GoalType.PLACE_BLOCK, mat.name(), 1);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntityDeath(EntityDeathEvent event) {
        // Only deaths credited to a player killer count; deaths from other causes return early.
        Player killer = event.getEntity().getKiller();
        if (killer == null) return;
        String entityType = event.getEntity().getType().name();
        handleProgress(killer, GoalType.KILL_MOB, entityType, 1);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onCraftItem(CraftItemEvent event) {
        if (!(event.getWhoClicked() instanceof Player p)) return;
        // The amount comes from the recipe's result, so one plain click counts one craft's output,
        // for example 4 for sticks.
        ItemStack resultItem = event.getRecipe().getResult();
        if (resultItem == null || resultItem.getType() == Material.AIR) return;

        ActiveQuest activeAq = questManager.getActiveQuest(p.getUniqueId());
        if (activeAq == null) return;
        Quest quest = activeAq.getQuest();
        // Goal type is checked this early so the shift-click counting below runs only for crafting
        // quests.
        if (quest.getGoalType() != GoalType.CRAFT_ITEM) return;

        // The target is checked by handleProgress, with the same rule as for every other goal type.

        int amount = resultItem.getAmount();
        // Shift-click crafts as many as the ingredients and free inventory space allow
        if (event.isShiftClick()) {
            // The smallest ingredient stack limits the number of crafts. Planks stacks of 5 and 3
            // allow 3 sets, which is 12 sticks at 4 per craft.
            int craftableSets = Integer.MAX_VALUE;
            for (ItemStack ingredient : event.getInventory().getMatrix()) {
                if (ingredient == null || ingredient.getType() == Material.AIR) continue;
                craftableSets = Math.min(craftableSets, ingredient.getAmount());
            }
            // Empty slots count as a full stack of room, and similar stacks count their remaining
            // room. One empty slot plus a 60-stick stack give 64 + 4 = 68, so the 12 sticks above
            // all fit.
            int availableSpace = 0;
            for (ItemStack stack : p.getInventory().getStorageContents()) {
                if (stack == null || stack.getType() == Material.AIR) {
                    availableSpace += resultItem.getMaxStackSize();
                } else if (stack.isSimilar(resultItem)) {
                    availableSpace += Math.max(0, resultItem.getMaxStackSize() - stack.getAmount());
                }
            }
            int craftedItems = craftableSets * resultItem.getAmount();
            int applied = Math.min(craftedItems, availableSpace);
            // With no room at all, applied is 0 and the count falls back to a single craft's
            // output.
            if (applied > 0) amount = applied;
        }
        handleProgress(p, GoalType.CRAFT_ITEM, resultItem.getType().name(), amount);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEnchantItem(EnchantItemEvent event) {
        ItemStack item = event.getItem();
        if (item == null || item.getType() == Material.AIR) return;
        // The enchanter gets the credit, and the target is the enchanted item's material.
        handleProgress(event.getEnchanter(), GoalType.ENCHANT_ITEM, item.getType().name(), 1);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerFish(PlayerFishEvent event) {
        // Only a finished catch counts, and only when the caught entity is a dropped item, whose
        // material becomes the target.
        if (event.getState() != PlayerFishEvent.State.CAUGHT_FISH) return;
        if (!(event.getCaught() instanceof Item item)) return;
        ItemStack stack = item.getItemStack();
        if (stack == null) return;
        handleProgress(event.getPlayer(), GoalType.FISH, stack.getType().name(), 1);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerItemConsume(PlayerItemConsumeEvent event) {
        ItemStack item = event.getItem();
        if (item == null || item.getType() == Material.AIR) return;
        handleProgress(event.getPlayer(), GoalType.EAT_ITEM, item.getType().name(), 1);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntityBreed(EntityBreedEvent event) {
        // Breeding without a player breeder, or with a non-player one, gives nothing; the target
        // is the bred entity's type.
        if (!(event.getBreeder() instanceof Player player)) return;
        handleProgress(player, GoalType.BREED_ANIMAL, event.getEntity().getType().name(), 1);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntityTame(EntityTameEvent event) {
        if (!(event.getOwner() instanceof Player player)) return;
        handleProgress(player, GoalType.TAME_ANIMAL, event.getEntity().getType().name(), 1);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();

        // Move events fire very often, so the quest lookup and goal-type filter run before any
        // location work.
        ActiveQuest activeAq = questManager.getActiveQuest(player.getUniqueId());
        if (activeAq == null) return;

        GoalType goalType = activeAq.getQuest().getGoalType();
        if (goalType != GoalType.WALK_DISTANCE && goalType != GoalType.SWIM_DISTANCE
                && goalType != GoalType.RIDE_DISTANCE && goalType != GoalType.ENTER_BIOME) return;

        Location from = event.getFrom();
        Location to = event.getTo();
        if (to == null || from.getWorld() == null || to.getWorld() == null) return;
        // Moves that change world, such as through a portal, never count.
        if (!from.getWorld().equals(to.getWorld())) return;

        // A biome change is checked only when the block position changed. Walking from PLAINS into
        // FOREST adds 1 with target FOREST, and staying inside FOREST adds nothing.
        if (goalType == GoalType.ENTER_BIOME) {
            int dx = Math.abs(to.getBlockX() - from.getBlockX());
            int dy = Math.abs(to.getBlockY() - from.getBlockY());
            int dz = Math.abs(to.getBlockZ() - from.getBlockZ());
            if (dx == 0 && dy == 0 && dz == 0) return;

            String fromBiome = from.getBlock().getBiome().name();
            String toBiome = to.getBlock().getBiome().name();
            if (!fromBiome.equals(toBiome)) {
                handleProgress(player, goalType, toBiome, 1);
            }
            return;
        }

        int dx = Math.abs(to.getBlockX() - from.getBlockX());
        int dz = Math.abs(to.getBlockZ() - from.getBlockZ());
        // Distance is the larger of the horizontal block steps, ignoring height. Moving from block
        // (10, 4) to (11, 5) counts 1, not 2.
        int distance = Math.max(dx, dz);

        // A zero step (still inside the same block) adds nothing, and jumps over 5 blocks, such as
        // teleports, are dropped.
        if (distance == 0 || distance > 5) return;

        if (goalType == GoalType.RIDE_DISTANCE) {
            Entity vehicle = player.getVehicle();
            if (vehicle == null) return;
            String vehicleType = vehicle.getType().name();
            // Only the listed mounts count, and the vehicle's type becomes the target that the
            // quest entries are checked against.
            if (!RIDEABLE_ANIMAL_TYPES.contains(vehicleType)) return;
            handleProgress(player, goalType, vehicleType, distance);
            return;
        }

        // A player counts as in liquid when swimming or when the block at their location is water
        // or lava.
        boolean inWater = player.isSwimming() || player.getLocation().getBlock().isLiquid();
        if (goalType == GoalType.WALK_DISTANCE) {
            // Walking excludes being in liquid, flying, gliding and riding. Swimming needs liquid
            // and nothing else.
            if (inWater || player.isFlying() || player.isGliding() || player.isInsideVehicle()) return;
        } else {
            if (!inWater) return;
        }
        // The target is the world's environment name, and matchesSingleTarget also accepts the
        // world's own name for these goals.
        handleProgress(player, goalType, player.getWorld().getEnvironment().name(), distance);
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        ActiveQuest activeAq = questManager.getActiveQuest(player.getUniqueId());
        // A quest whose time ran out while the player was away is failed right on join, without
        // waiting for the timer's next pass.
        if (activeAq != null && activeAq.isTimeLimitExceeded()) {
            questManager.failQuest(activeAq);
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        ActiveQuest activeAq = questManager.getActiveQuest(player.getUniqueId());
        if (activeAq != null) {
            // By default, leaving fails the quest. With the setting off, the quest stays active
            // and is saved, and the timer can still expire it while the player is offline.
            if (plugin.getConfig().getBoolean("settings.fail-on-disconnect", true)) {
                questManager.failQuest(activeAq);
            } else {
                questManager.saveData();
            }
        }
    }
}
