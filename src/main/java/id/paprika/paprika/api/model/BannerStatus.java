package id.paprika.paprika.api.model;

import java.util.Date;
import java.util.List;

/**
 * The signed-in user's state of one offer: loved, own period dates and unclaimed purchases.
 */
public class BannerStatus {
    private boolean loved;
    private Date startDate;
    private Date endDate;
    private Date purchasedAt;
    private List<UnclaimedOffer> unclaims;

    public boolean isLoved() {
        return loved;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public Date getPurchasedAt() {
        return purchasedAt;
    }

    public List<UnclaimedOffer> getUnclaims() {
        return unclaims;
    }

    /**
     * True when a status is given and it carries its own start date, which then wins over the
     * offer's.
     */
    public static boolean hasStartDate(BannerStatus status) {
        return status != null && status.getStartDate() != null;
    }

    public static boolean hasEndDate(BannerStatus status) {
        return status != null && status.getEndDate() != null;
    }
}
