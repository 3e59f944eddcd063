/*
 * Keeps a running score for one device from a series of RSSI readings and switches it between Lost
 * and Discovered with hysteresis. Each adjScore call looks up a delta in a plan that maps RSSI
 * thresholds to delta strings, adds the delta, clamps the score in the direction of the change,
 * then checks the threshold for the current state. Instances come only from Builder, which
 * supplies a default plan and default bounds. The plan keeps its keys in descending order, so the
 * lookup finds the highest threshold the RSSI reaches.
 */
package com.heytap.smarthome.api.scan.score;

import com.heytap.smarthome.api.scan.util.LogUtil;

import java.security.InvalidParameterException;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

/**
 * ScoreDevice, implements:
 * 1. plus score according to rssi
 * 2. lookup score plan
 *
 * note:
 * 1. 按距离修正分值。RSSI大于等于某个值则增加对应分值
 */
public class ScoreDevice {
    private static final String    TAG    = "ScoreDevice-distance";
    
    /**
     * Every device starts as Lost, whatever its initial score is.
     */
    private              State     state  = State.Lost;

    private              int       score;
    
    private TreeMap<Integer, String> mPlan;
    private int                      mScore_initiate;
    private int                      mScore_max;
    private int                      mScore_min;
    private int                      mScore_threshold_discovered;
    private int                      mScore_threshold_lost;
    
    public enum State {
        Lost,
        Discovered
    }
    
    private void discovered(long recentCheckTimstamp) {
        state = State.Discovered;
        LogUtil.i(TAG, "Discover");
    }
    
    /**
     * Walks the keys from highest to lowest and returns the value of the first key that rssi
     * reaches. If rssi reaches none, it returns the value of the lowest key. With the default
     * plan, rssi -30 misses -25, -27, -28 and -29, then meets -35 and gets 0, while rssi -60 meets
     * no key and gets -150. A value that is not a number throws NumberFormatException.
     */
    private int lookupScore(int rssi) {
        int score = 0;
        for (Map.Entry<Integer, String> item : mPlan.entrySet()) {
            int    key = item.getKey();
            String val = item.getValue();
            if (rssi >= key) {
                return Integer.parseInt(val);
            } else {
                score = Integer.parseInt(val);
            }
        }
        return score;
    }
    
    private void lost(long recentCheckTimstamp) {
        state = State.Lost;
        LogUtil.i(TAG, "Lost");
    }
    
    /**
     * The score is clamped only in the direction it moved, and a zero delta is not clamped at all.
     * With the defaults, a score of 180 plus 50 gives 230, which is capped to 200. A Lost device
     * becomes Discovered at 100 or more, and a Discovered one becomes Lost only below -100, so
     * scores in between keep the current state.
     */
    public void adjScore(long recentTimestamp, int rssi) {
        int v = lookupScore(rssi);
        LogUtil.d(TAG, "adjScore-v=" + v + ",ts=" + recentTimestamp + ",rssi=" + rssi);
        score += v;
        LogUtil.d(TAG, "adjScore-score1=" + score);
        if (v > 0) {
            score = Math.min(mScore_max, score);
        } else if (v < 0) {
            score = Math.max(mScore_min, score);
        }
        LogUtil.d(TAG, "adjScore-score2=" + score);
        if ((state == State.Lost) && (score >= mScore_threshold_discovered)) {
            discovered(recentTimestamp);
        } else if ((state == State.Discovered) && (score < mScore_threshold_lost)) {
            lost(recentTimestamp);
        }
    }
    
    /**
     * Returns the live map, not a copy, so changes made through it affect later lookups.
     */
    public TreeMap<Integer, String> getPlan() {
        return mPlan;
    }
    
    public boolean isFind() {
        return state == State.Discovered;
    }
    
    /**
     * Copies the builder's entries into a new map with descending key order. An empty plan throws
     * InvalidParameterException. The running score starts at the configured initial value.
     */
    private ScoreDevice(final Builder builder) {
        mPlan = new TreeMap<Integer, String>(new Comparator<Integer>() {
            public int compare(Integer integer, Integer t1) {
                return t1 - integer;
            }
        });
        if (builder == null || builder.plan.size() < 1) {
            throw new InvalidParameterException("Empty plan!");
        }
        mPlan.putAll(builder.plan);
        mScore_initiate = builder.score_initiate;
        mScore_max = builder.score_max;
        mScore_min = builder.score_min;
        mScore_threshold_discovered = builder.score_threshold_discovered;
        mScore_threshold_lost = builder.score_threshold_lost;
        score = mScore_initiate;
    }
    
    public static final class Builder {
        /**
         * Uses the same descending order as the device's plan, so the order of entries given to
         * setPlan does not matter.
         */
        private Map<Integer, String> plan                       = new TreeMap<Integer, String>(new Comparator<Integer>() {
            public int compare(Integer integer, Integer t1) {
                return t1 - integer;
            }
        });
        private int                  score_initiate             = 0;
        private int                  score_max                  = 200;
        private int                  score_min                  = -200;
        private int                  score_threshold_discovered = 100;
        private int                  score_threshold_lost       = -100;
        
        public Builder() {
            plan.put(-25, "100");
            plan.put(-27, "50");
            plan.put(-28, "30");
            plan.put(-29, "10");
            plan.put(-35, "0");
            plan.put(-37, "-50");
            plan.put(-40, "-100");
            plan.put(-50, "-150");
        }
        
        public ScoreDevice build() {
            return new ScoreDevice(this);
        }
        
        /**
         * Replaces the whole plan instead of merging into it. Passing an empty map makes build
         * throw.
         */
        public Builder setPlan(TreeMap plan) {
            this.plan.clear();
            this.plan.putAll(plan);
            return this;
        }
        
        public Builder setScoreInitiate(int score_initiate) {
            this.score_initiate = score_initiate;
            return this;
        }
        
        public Builder setScoreMax(int score_max) {
            this.score_max = score_max;
            return this;
        }
        
        public Builder setScoreMin(int score_min) {
            this.score_min = score_min;
            return this;
        }
        
        public Builder setScoreThresholdDiscovered(int score_threshold_discovered) {
            this.score_threshold_discovered = score_threshold_discovered;
            return this;
        }
        
        public Builder setScoreThresholdLost(int score_threshold_lost) {
            this.score_threshold_lost = score_threshold_lost;
            return this;
        }
        
        /**
         * This builder shares the device's own plan map instead of copying it, so calling setPlan
         * here clears and refills the plan that the device is using.
         */
        public Builder(ScoreDevice scoreDevice) {
            this.plan = scoreDevice.mPlan;
            this.score_initiate = scoreDevice.mScore_initiate;
            this.score_max = scoreDevice.mScore_max;
            this.score_min = scoreDevice.mScore_min;
            this.score_threshold_discovered = scoreDevice.mScore_threshold_discovered;
            this.score_threshold_lost = scoreDevice.mScore_threshold_lost;
        }
    }
}
