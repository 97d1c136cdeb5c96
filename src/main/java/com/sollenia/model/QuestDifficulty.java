/*
 * Defines four difficulty levels, with ordinals following declaration order from EASY to
 * LEGENDARY.
 */
package com.sollenia.model;

public enum QuestDifficulty {
    EASY,
    MEDIUM,
    HARD,
    LEGENDARY
}
