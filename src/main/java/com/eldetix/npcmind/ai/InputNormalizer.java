package com.eldetix.npcmind.ai;

/** Cleans the owner's raw chat text (Arabic or English) before it is logged, matched or planned. */
public final class InputNormalizer {

    private InputNormalizer() {}

    /** Never returns null: null becomes "", the text is trimmed and runs of white space become one space. */
    public static String normalize(String text) {
        if (text == null) return "";
        // "  dig \t here \n" becomes "dig here". Tabs and newlines count as white space.
        return text.trim().replaceAll("\\s+", " ");
    }
}
