package com.oplus.ointent.api.config;

import java.util.List;

/**
 * Stand-in for the intent-detection SDK's result item, serialised by Gson into the JSON the app parses.
 */
public class OIntent {
    public IntentType intentType;
    public String text;
    public int platformType;
    public String supplier;
    public String regular;
    public List<String> matchedList;

    public OIntent(TextIntent span) {
        intentType = span.type;
        text = span.text;
        platformType = span.platformType;
        supplier = span.supplier;
        regular = span.regular;
        matchedList = span.matchedList;
    }
}
