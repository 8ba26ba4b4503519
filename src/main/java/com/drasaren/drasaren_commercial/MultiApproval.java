/*
 * Serializable record of one administrator's decision: email, allowed flag and remark. It has only
 * getters, and the no-argument constructor leaves all three null.
 */
package com.drasaren.drasaren_commercial;

import java.io.Serializable;

public class MultiApproval implements Serializable {

    String adminEmail,remark;
    Boolean hasAllowed;

    public MultiApproval(){

    }
    public String getAdminEmail() {
        return adminEmail;
    }

    public Boolean getHasAllowed() {
        return hasAllowed;
    }

    public String getRemark() {
        return remark;
    }


}
