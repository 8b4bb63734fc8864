/*
 * Read-only record of a referred outlet's name and the time the referral was created.
 */
package id.paprika.paprika.api.model;

import java.util.Date;

public class OutletReferral extends PaprikaObject {
    private String outletName;
    private Date createdAt;

    public String getOutletName() {
        return outletName;
    }

    public Date getCreatedAt() {
        return createdAt;
    }
}
