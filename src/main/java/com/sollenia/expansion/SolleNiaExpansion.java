/*
 * Supplies PlaceholderAPI values under the sollenia identifier, computed on each request from the
 * player's active quest as held by QuestManager: whether one exists, its name, progress, goal
 * amount, goal type, target and remaining time. It is constructed only when PlaceholderAPI is
 * present, and persist keeps it registered across PlaceholderAPI reloads.
 */
package com.sollenia.expansion;

import com.sollenia.SolleNia;
import com.sollenia.model.ActiveQuest;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;

/**
 * Serves %sollenia_<param>% placeholders from the player's active quest.
 */
public class SolleNiaExpansion extends PlaceholderExpansion {

    private final SolleNia plugin;

    public SolleNiaExpansion(SolleNia plugin) {
        this.plugin = plugin;
    }

    @Override
    public @NotNull String getIdentifier() {
        return "sollenia";
    }

    @Override
    public @NotNull String getAuthor() {
        return "SolleNiaDeveloper";
    }

    @Override
    public @NotNull String getVersion() {
        return "1.5.0";
    }

    @Override
    public boolean persist() {
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer player, @NotNull String params) {
        if (player == null) return "";

        ActiveQuest activeQuest = plugin.getQuestManager().getActiveQuest(player.getUniqueId());

        // has_quest is answered before the null check so it works for players without a quest;
        // every other key yields an empty string in that case.
        if (params.equalsIgnoreCase("has_quest")) {
            return activeQuest != null ? "yes" : "no";
        }

        if (activeQuest == null) {
            return "";
        }

        // Keys match case-insensitively, so %sollenia_Quest_Name% resolves like quest_name.
        switch (params.toLowerCase()) {
            case "quest_name":
                return activeQuest.getQuest().getName();
            case "quest_progress":
                return String.valueOf(activeQuest.getCurrentProgress());
            case "quest_goal":
                return String.valueOf(activeQuest.getQuest().getTargetAmount());
            case "quest_type":
                return activeQuest.getQuest().getGoalType().name();
            case "quest_target":
                return activeQuest.getQuest().getGoalTarget();
            case "quest_remaining_time":
                long secondsRemaining = activeQuest.getSecondsRemaining();
                if (secondsRemaining <= 0) return plugin.getQuestManager().localize(player.getUniqueId(), "Abgelaufen", "Expired");
                // Minutes are not capped at 60: 3725 seconds gives 62m 5s.
                return (secondsRemaining / 60) + "m " + (secondsRemaining % 60) + "s";
        }

        return null; // Ungeloeste Platzhalter bleiben im Klartext
    }
}
