package com.sollenia.model;

import java.util.UUID;

/**
 * Tracks one player's run at one quest. The start time is in milliseconds, while the quest's time
 * limit is in seconds.
 */
public class ActiveQuest {

    public enum Status {
        ACTIVE,
        COMPLETED,
        FAILED,
        EXPIRED
    }

    private UUID playerUuid;
    private Quest quest;
    private int currentProgress;
    /** Unix epoch timestamp in milliseconds when the quest was started. */
    private long startEpochTime;
    private Status status;

    public ActiveQuest() {
    }

    public ActiveQuest(UUID playerUuid, Quest quest, int currentProgress, long startEpochTime, Status status) {
        this.playerUuid = playerUuid;
        this.quest = quest;
        this.currentProgress = currentProgress;
        this.startEpochTime = startEpochTime;
        this.status = status;
    }

    public UUID getPlayerUuid() {
        return playerUuid;
    }

    public void setPlayerUuid(UUID playerUuid) {
        this.playerUuid = playerUuid;
    }

    public Quest getQuest() {
        return quest;
    }

    public void setQuest(Quest quest) {
        this.quest = quest;
    }

    public int getCurrentProgress() {
        return currentProgress;
    }

    public void setCurrentProgress(int currentProgress) {
        this.currentProgress = currentProgress;
    }

    public long getStartEpochTime() {
        return startEpochTime;
    }

    public void setStartEpochTime(long startEpochTime) {
        this.startEpochTime = startEpochTime;
    }

    /**
     * Reading the status can change it, so two reads may differ. COMPLETED, FAILED and EXPIRED are
     * never changed here.
     */
    public Status getStatus() {
        // Lazily transition an ACTIVE quest to EXPIRED when its time is up.
        if (status == Status.ACTIVE && isTimeLimitExceeded()) {
            status = Status.EXPIRED;
        }
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    /**
     * Increments the quest progress by {@code amount}, capped at the quest's target amount,
     * and marks the quest COMPLETED once the target is reached. Does nothing if the quest is
     * not ACTIVE; if the time limit has been exceeded, the quest is marked EXPIRED instead.
     *
     * @param amount the number of steps to add.
     */
    public void incrementProgress(int amount) {
        if (this.status != Status.ACTIVE) {
            return;
        }
        if (isTimeLimitExceeded()) {
            this.status = Status.EXPIRED;
            return;
        }

        // The value is capped at the target. For example, with target 10, progress 8 and amount 5,
        // progress becomes 10.
        this.currentProgress = Math.min(quest.getTargetAmount(), this.currentProgress + amount);

        // Using >= means a target of zero or less completes on the first increment.
        if (this.currentProgress >= quest.getTargetAmount()) {
            this.status = Status.COMPLETED;
        }
    }

    /**
     * Checks whether the quest's time limit has elapsed since it was started.
     *
     * @return true if the quest has expired; false otherwise.
     */
    public boolean isTimeLimitExceeded() {
        // The limit is converted to milliseconds, so 60 becomes 60000. The comparison is strict,
        // so reaching exactly the limit does not expire the quest.
        return (System.currentTimeMillis() - this.startEpochTime) > (quest.getTimeLimit() * 1000L);
    }

    /**
     * Returns the number of seconds remaining before the quest expires.
     * Returns 0 if the quest is already past its time limit.
     *
     * @return seconds remaining (&gt;= 0).
     */
    public long getSecondsRemaining() {
        if (isTimeLimitExceeded()) {
            return 0L;
        }
        // Integer division truncates. With a limit of 60 and 59.9 seconds elapsed, 1 second
        // remains.
        long elapsedSeconds = (System.currentTimeMillis() - this.startEpochTime) / 1000L;
        return Math.max(0L, quest.getTimeLimit() - elapsedSeconds);
    }
}
