/*
 * States a bot can hold; DEAD is set both on death and on removal.
 */
package de.cytanix.botsystem.bot;

public enum BotState {
    IDLE,
    ROUTE,
    RANDOM_MOVEMENT,
    BUILDING,
    FIGHTING,
    EATING,
    SLEEPING,
    DEAD
}
