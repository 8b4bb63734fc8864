/*
 * Read-only history entry of one offer purchase: when it was made, the VoucherItem bought and the
 * payment method as a string.
 */
package id.paprika.paprika.api.model;

import java.util.Date;

public class OfferHistory extends PaprikaObject {
    private Date createdAt;
    private VoucherItem item;
    private String paymentMethod;

    public Date getCreatedAt() {
        return createdAt;
    }

    public VoucherItem getItem() {
        return item;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }
}
