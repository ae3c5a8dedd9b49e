/*
 * Names the two values a selection mode can take, RUNNER and HUNTER.
 */
package com.bribetro.manhunt;

public enum SelectionMode {
    RUNNER, HUNTER
}
