/*
 * Lists thirteen kinds of activity, such as killing mobs, mining blocks or covering distances.
 */
package com.sollenia.model;

public enum GoalType {
    KILL_MOB,
    MINE_BLOCK,
    CRAFT_ITEM,
    FISH,
    EAT_ITEM,
    WALK_DISTANCE,
    SWIM_DISTANCE,
    RIDE_DISTANCE,
    ENTER_BIOME,
    PLACE_BLOCK,
    ENCHANT_ITEM,
    BREED_ANIMAL,
    TAME_ANIMAL
}
