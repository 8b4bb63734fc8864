/*
 * Describes one voucher held by a member: the voucher and chosen item, lifecycle timestamps, a
 * note, an offer flag and a status. Most state checks just test which timestamps are set, and
 * isActive combines four of them. Expiry falls back to the parent voucher's end date, so
 * getExpiredAt and isExpired need voucher to be set whenever expiredAt is null.
 */
package id.paprika.paprika.api.model;

import id.paprika.paprika.helper.TimeUtils;

import java.util.Date;

public class VoucherMember extends PaprikaObject {
    private Voucher voucher;
    private VoucherItem item;
    private Date createdAt;
    private Date activatedAt;
    private Date expiredAt;
    private Date canceledAt;
    private Date soldOutAt;
    private String extraNote;
    private boolean isOffer;
    private MemberVoucherStatus status;

    public Voucher getVoucher() {
        return voucher;
    }

    public void setVoucher(Voucher voucher) {
        this.voucher = voucher;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getActivatedAt() {
        return activatedAt;
    }

    public void setActivatedAt(Date activatedAt) {
        this.activatedAt = activatedAt;
    }

    /**
     * Prefers the member's own expiry; otherwise it returns the voucher's end date, which may
     * itself be null.
     */
    public Date getExpiredAt() {
        return expiredAt != null ? expiredAt : getVoucher().getEndDate();
    }

    public void setExpiredAt(Date expiredAt) {
        this.expiredAt = expiredAt;
    }

    public Date getCanceledAt() {
        return canceledAt;
    }

    public void setCanceledAt(Date canceledAt) {
        this.canceledAt = canceledAt;
    }

    public Date getSoldOutAt() {
        return soldOutAt;
    }

    public void setSoldOutAt(Date soldOutAt) {
        this.soldOutAt = soldOutAt;
    }

    public String getExtraNote() {
        return extraNote;
    }

    public void setExtraNote(String extraNote) {
        this.extraNote = extraNote;
    }

    public boolean isOffer() {
        return isOffer;
    }

    public void setOffer(boolean offer) {
        isOffer = offer;
    }

    public MemberVoucherStatus getStatus() {
        return status;
    }

    public void setStatus(MemberVoucherStatus status) {
        this.status = status;
    }

    public boolean isActivated() {
        return getActivatedAt() != null;
    }

    /**
     * True when any expiry timestamp is stored, or when the voucher's end date has passed, meaning
     * TimeUtils.remainingMillis for it is below zero. With no expiredAt and no end date it is
     * false.
     */
    public boolean isExpired() {
        return expiredAt != null || ((voucher.getEndDate() != null) && TimeUtils.remainingMillis(voucher.getEndDate().getTime()) < 0);
    }

    public boolean isCanceled() {
        return getCanceledAt() != null;
    }

    /**
     * True only when all four checks are false: not activated, not expired, not canceled, not sold
     * out. For example, an unactivated voucher whose end date passed yesterday is not active.
     */
    public boolean isActive() {
        return !isActivated() && !isExpired() && !isCanceled() && !isSoldOut();
    }

    public boolean isSoldOut() {
        return soldOutAt != null;
    }

    public VoucherItem getItem() {
        return item;
    }

    public void setItem(VoucherItem item) {
        this.item = item;
    }
}
