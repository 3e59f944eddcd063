package com.oplus.ointent.api.config;

import java.util.Collection;

/**
 * Stand-in for the intent-detection SDK's request: the text, an id for the logs and the disabled types.
 */
public class IntentInput {
    public final String inputText;
    public final String intentId;
    public final Options options = new Options();

    public IntentInput(String inputText, String intentId) {
        this.inputText = inputText;
        this.intentId = intentId;
    }

    public static class Options {
        public Collection<IntentType> disabled;
    }
}
