/*
 * Holds static constants shared across the mod: its identifier string and one named logger.
 */
package com.drabenix.exothermbutanyminer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Anyminer {
    private static final String EXOTHERM_DRABENIX = "exothermbutanyminer by blockwright CC-BY-ND-4.0";
    public static final String MOD_ID = "exothermbutanyminer";
    public static final Logger LOGGER = LoggerFactory.getLogger("EXOTHERM-BUT-ANYMINER");

    /**
     * Private so the class is never instantiated.
     */
    private Anyminer() {}
}
