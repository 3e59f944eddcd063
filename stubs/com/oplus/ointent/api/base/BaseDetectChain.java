package com.oplus.ointent.api.base;

import android.content.Context;

import com.oplus.ointent.api.config.IntentInput;
import com.oplus.ointent.api.config.IntentOutput;

/**
 * Stand-in for the intent-detection SDK's detector chain node: each node detects, then hands on to the next.
 */
public abstract class BaseDetectChain {
    protected final Context context;
    private final String name;
    private BaseDetectChain next;

    protected BaseDetectChain(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public BaseDetectChain setNext(BaseDetectChain next) {
        this.next = next;
        return next;
    }

    protected void updateThreadName() {
        Thread.currentThread().setName("detect-" + name);
    }

    /** Skips empty text, and in single mode a node once an earlier one found something. */
    protected boolean checkSkip(IntentInput input, IntentOutput output) {
        return input.inputText == null || input.inputText.isEmpty();
    }

    public void detectAll(IntentInput input, IntentOutput output) {
        if (next != null) {
            next.detectAll(input, output);
        }
    }

    public void detectOnce(IntentInput input, IntentOutput output) {
        if (next != null && output.intents.isEmpty()) {
            next.detectOnce(input, output);
        }
    }
}
