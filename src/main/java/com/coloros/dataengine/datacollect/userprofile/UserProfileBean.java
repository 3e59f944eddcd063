/*
 * Holds a policy version and open-id type pair, with @Keep protecting its public fields from
 * shrinking.
 */
package com.coloros.dataengine.datacollect.userprofile;

import androidx.annotation.Keep;

@Keep
public class UserProfileBean {
    public String policyVersion;
    public String openIdType;

    public UserProfileBean(String policyVersion, String openIdType) {
        this.policyVersion = policyVersion;
        this.openIdType = openIdType;
    }
}
