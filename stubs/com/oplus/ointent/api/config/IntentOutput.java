package com.oplus.ointent.api.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the intent-detection SDK's result collector: spans that overlap an earlier one are dropped.
 */
public class IntentOutput {
    public final List<TextIntent> intents = new ArrayList<>();
    public final Map<String, Integer> detectCodes = new HashMap<>();

    public void addWithFilter(TextIntent intent, boolean detectAll) {
        for (TextIntent old : intents) {
            if (intent.startIndex <= old.endIndex && old.startIndex <= intent.endIndex) {
                return;
            }
        }
        intents.add(intent);
    }

    public void setDetectCode(String name, int code) {
        detectCodes.put(name, code);
    }

    public void addCostForDebug(IntentType type, long cost) {
    }
}
