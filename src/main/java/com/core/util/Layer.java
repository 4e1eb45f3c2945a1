/*
 * The order of stage layers; the ordinal decides stacking in Screen.setLayer.
 */
package com.core.util;

/**
 * Stage layers, bottom to top; see Screen.setLayer.
 */
public enum Layer {
    ui
}
