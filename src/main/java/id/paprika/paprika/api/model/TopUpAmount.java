/*
 * A top-up amount as a whole number, with a flag that marks it as popular; no setters are
 * declared.
 */
package id.paprika.paprika.api.model;

public class TopUpAmount extends PaprikaObject {
    private int amount;
    private boolean popular;

    public int getAmount() {
        return amount;
    }

    public boolean isPopular() {
        return popular;
    }

    public TopUpAmount(int amount, boolean popular) {
        this.amount = amount;
        this.popular = popular;
    }
}
