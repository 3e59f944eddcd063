/*
 * Pairs a ScoreDevice with its DeviceDiscoveryBo.ScoreRules. It is a plain holder with no logic,
 * and both fields stay null until they are set.
 */
package com.heytap.smarthome.api.scan.score;

import com.heytap.iot.smarthome.server.service.bo.DeviceDiscoveryBo;

public class ScoreEntity {
    private ScoreDevice scoreDevice;
    private DeviceDiscoveryBo.ScoreRules scoreRules;

    public ScoreDevice getScoreDevice() {
        return scoreDevice;
    }

    public DeviceDiscoveryBo.ScoreRules getScoreRules() {
        return scoreRules;
    }

    public void setScoreDevice(ScoreDevice scoreDevice) {
        this.scoreDevice = scoreDevice;
    }

    public void setScoreRules(DeviceDiscoveryBo.ScoreRules scoreRules) {
        this.scoreRules = scoreRules;
    }
}
