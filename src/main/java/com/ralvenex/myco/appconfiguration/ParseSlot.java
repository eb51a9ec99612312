package com.ralvenex.myco.appconfiguration;

/**
 * Selects how {@link ConfigParser#parseElements} handles each matched tag.
 */
public final class ParseSlot {

    // Slot index
    public final int kind;
    /**
     * Owning parser, shared by all slots of one parse.
     */
    public final ConfigParser parser;

    /**
     * The kind value chooses the branch in parseElements: 0 string list, 1 parameter bundle, 2
     * package, 3 bundle array, 4 APN settings, 5 root tags.
     */
    public ParseSlot(ConfigParser parser, int kind) {
        this.kind = kind;
        this.parser = parser;
    }
}
