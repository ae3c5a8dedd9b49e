package com.bribetro.manhunt;

/**
 * Runs IDLE, then BANNING (ranked only), COUNTDOWN (timer above zero), RUNNING, ENDED; reset()
 * returns to IDLE.
 */
public enum GameState {
    IDLE,      // Waiting for a game to start
    BANNING,   // Ranked ban phase active
    COUNTDOWN, // Countdown active
    RUNNING,   // Game live
    ENDED      // Game over
}
