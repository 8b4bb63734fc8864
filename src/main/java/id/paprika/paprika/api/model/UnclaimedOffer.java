/*
 * Pairs an item count with a total as two integer fields that are only read.
 */
package id.paprika.paprika.api.model;

public class UnclaimedOffer {
    private int itemsCount;
    private int total;

    public int getItemsCount() {
        return itemsCount;
    }

    public int getTotal() {
        return total;
    }
}
