package com.oplus.ointent.api.config;

import java.util.List;

/**
 * Stand-in for the intent-detection SDK's detected span: type, position, text, and for a share token the
 * rule that matched it.
 */
public class TextIntent {
    public final IntentType type;
    public int startIndex;
    public int endIndex;
    public String text;
    public int platformType;
    public String supplier;
    public String regular;
    public List<String> matchedList;

    public TextIntent(IntentType type) {
        this.type = type;
    }
}
