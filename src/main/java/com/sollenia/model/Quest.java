/*
 * Holds one quest's settings. The id is fixed at construction, and every other field can be
 * replaced through its setter. The reward list is stored and returned as the same reference, so a
 * caller that changes the list returned by getRewards changes this quest. Going by the tests, each
 * reward entry is either an item written as MATERIAL:amount or a console command in which %player%
 * is replaced.
 */
package com.sollenia.model;

import java.util.List;

/**
 * One quest as loaded from quests.yml. The time limit is in seconds, and the goal target may list
 * several alternatives separated by ',' or ';'. The quest editor changes a copy through the
 * setters and saves it back with QuestManager.addQuest.
 */
public class Quest {

    /**
     * The only final field, so a quest keeps its identity while the editor changes everything
     * else.
     */
    private final String id;
    private String name;
    private String description;
    private QuestDifficulty difficulty;
    private GoalType goalType;
    /**
     * Stored raw. Splitting into alternatives and matching them against events happen where the
     * quest is checked, not here.
     */
    private String goalTarget;
    /**
     * Loading keeps a value of 0 and only warns about it during validation, so code that reads
     * this field may see zero.
     */
    private int targetAmount;
    private int timeLimit;
    private List<String> rewards;

    public Quest(String id, String name, String description, QuestDifficulty difficulty, GoalType goalType,
                 String goalTarget, int targetAmount, int timeLimit, List<String> rewards) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.difficulty = difficulty;
        this.goalType = goalType;
        this.goalTarget = goalTarget;
        this.targetAmount = targetAmount;
        this.timeLimit = timeLimit;
        this.rewards = rewards;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public QuestDifficulty getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(QuestDifficulty difficulty) {
        this.difficulty = difficulty;
    }

    public GoalType getGoalType() {
        return goalType;
    }

    public void setGoalType(GoalType goalType) {
        this.goalType = goalType;
    }

    public String getGoalTarget() {
        return goalTarget;
    }

    public void setGoalTarget(String goalTarget) {
        this.goalTarget = goalTarget;
    }

    public int getTargetAmount() {
        return targetAmount;
    }

    public void setTargetAmount(int targetAmount) {
        this.targetAmount = targetAmount;
    }

    public int getTimeLimit() {
        return timeLimit;
    }

    public void setTimeLimit(int timeLimit) {
        this.timeLimit = timeLimit;
    }

    public List<String> getRewards() {
        // Returns the stored list itself, not a copy.
        return rewards;
    }

    public void setRewards(List<String> rewards) {
        // Keeps the caller's list, so later changes the caller makes to it show up in this quest.
        this.rewards = rewards;
    }
}
