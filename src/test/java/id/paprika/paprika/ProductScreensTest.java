/*
 * Walks every product screen up to its hand-off to the payment methods. Each test types a customer
 * or phone number, then picks a listed option or presses Next. checked() then asserts the token
 * and amount that the screen put into its Intent. Tokens take the shape PP, product code, number,
 * joined by bars. Bill amounts are written as sums of three parts.
 */
package id.paprika.paprika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

/** Each product screen: the number typed, options from the stand-in, the pick or Next checks the transaction and opens the payment methods. */
public class ProductScreensTest extends ProductAppTest {

    @Test
    public void pulsa() throws Exception {
        PulsaActivity screen = open(PulsaActivity.class);
        type(screen, R.id.pulsa_input, "081298765432");
        pick(screen, R.id.pulsa_options, 1);
        // The list shows at least the 10.000 and 50.000 options, and the one at position 1 is
        // priced Rp 50.500.
        assertTrue(texts(screen).containsAll(Arrays.asList("10.000", "50.000", "Rp 50.500")));
        // Phone numbers are rewritten with +62 in place of the leading 0, so 081298765432 goes
        // into the token as +6281298765432.
        checked(screen, "PP|tsel50|+6281298765432", 50500);
    }

    @Test
    public void dataPlan() throws Exception {
        DataPlanActivity screen = open(DataPlanActivity.class);
        type(screen, R.id.data_plan_input, "081298765432");
        pick(screen, R.id.data_plan_options, 0);
        assertTrue(texts(screen).contains("2 GB"));
        checked(screen, "PP|tseldata2|+6281298765432", 30000);
    }

    @Test
    public void plnPrepaid() throws Exception {
        PlnPrepaidActivity screen = open(PlnPrepaidActivity.class);
        type(screen, R.id.electricity_token_input, "12345678901");
        pick(screen, R.id.electricity_token_options, 1);
        // The meter number goes into the token unchanged, with no +62 rewriting.
        checked(screen, "PP|pln100|12345678901", 101500);
    }

    @Test
    public void plnPostpaid() throws Exception {
        PlnPostpaidActivity screen = open(PlnPostpaidActivity.class);
        type(screen, R.id.pln_postpaid_input, "5300001");
        click(screen, R.id.pln_postpaid_next);
        // 50.000 + 9.000 + 2.500 = 61.500 is the amount the check must return.
        checked(screen, "PP|pln_postpaid|5300001", 50000 + 9000 + 2500);
    }

    @Test
    public void bpjs() throws Exception {
        Intent intent = bpjsChecked(1);
        assertEquals("PP|bpjs_ketenagakerjaan|0001", intent.getStringExtra("token"));
        // Period position 1 in bpjsChecked yields paymentPeriod "3", carried in the productExtras
        // map under that bracketed key.
        assertEquals("3", ((HashMap<?, ?>) intent.getSerializableExtra("productExtras")).get("productExtras[paymentPeriod]"));
    }

    @Test
    public void pdam() throws Exception {
        PDAMActivity screen = open(PDAMActivity.class);
        // The region field is typed into only after its adapter has loaded.
        waitFor(() -> screen.findViewById(R.id.pdam_region_input) != null && ((AutoCompleteTextView) screen.findViewById(R.id.pdam_region_input)).getAdapter() != null);
        type(screen, R.id.pdam_region_input, "PDAM Kota Bandung");
        type(screen, R.id.pdam_customer_id_input, "11");
        click(screen, R.id.pdam_next);
        // Only "11" is typed as the customer id; the picked region's name becomes pdam_bdg in the
        // token.
        checked(screen, "PP|pdam_bdg|11", 50000 + 2000 + 2000);
    }

    @Test
    public void telkom() throws Exception {
        TelkomActivity screen = open(TelkomActivity.class);
        type(screen, R.id.telkom_input, "0217180001");
        click(screen, R.id.telkom_next);
        checked(screen, "PP|telkom_postpaid|0217180001", 50000 + 20000 + 2500);
    }

    @Test
    public void gameVoucher() throws Exception {
        ProductGameVoucherActivity screen = open(ProductGameVoucherActivity.class);
        type(screen, R.id.game_voucher_input, "081298765432");
        pick(screen, R.id.game_voucher_options, 0);
        // This screen takes an extra step: the first pick opens an options screen, which is
        // started from its Intent and is where the item is picked and checked.
        Intent intent = nextScreen(screen, ProductGameVoucherOptionsActivity.class);
        ProductGameVoucherOptionsActivity options = start(ProductGameVoucherOptionsActivity.class, intent);
        pick(options, R.id.items_list, 1);
        assertTrue(texts(options).contains("500 Gems"));
        checked(options, "PP|gg500|+6281298765432", 70000);
    }

    @Test
    public void hpPostpaid() throws Exception {
        ProductHpPostpaidActivity screen = open(ProductHpPostpaidActivity.class);
        type(screen, R.id.hp_postpaid_input, "081300000001");
        click(screen, R.id.hp_postpaid_next);
        // 081300000001 goes into the token as +6281300000001, so the amount is 73.500.
        checked(screen, "PP|halo|+6281300000001", 50000 + 21000 + 2500);
    }

    @Test
    public void multifinance() throws Exception {
        ProductMultifinanceActivity screen = open(ProductMultifinanceActivity.class);
        type(screen, R.id.multifinance_input, "7001");
        pick(screen, R.id.multifinance_options, 0);
        assertTrue(texts(screen).contains("Adira Finance"));
        checked(screen, "PP|mf_adira|7001", 50000 + 8000 + 5000);
    }

    @Test
    public void pgn() throws Exception {
        ProductPGNActivity screen = open(ProductPGNActivity.class);
        // This screen reuses the pln_postpaid ids for its input field and Next button.
        type(screen, R.id.pln_postpaid_input, "2002");
        click(screen, R.id.pln_postpaid_next);
        checked(screen, "PP|pgn|2002", 50000 + 4000 + 2500);
    }

    @Test
    public void tvPostpaid() throws Exception {
        ProductTvPostpaidActivity screen = open(ProductTvPostpaidActivity.class);
        type(screen, R.id.tv_postpaid_input, "3003");
        pick(screen, R.id.tv_postpaid_options, 0);
        assertTrue(texts(screen).contains("Nex Parabola"));
        checked(screen, "PP|tv_nex|3003", 50000 + 6000 + 2500);
    }

    @Test
    public void creditCardBill() throws Exception {
        ProductCreditCardActivity screen = open(ProductCreditCardActivity.class);
        waitFor(() -> ((AutoCompleteTextView) screen.findViewById(R.id.credit_card_bank_input)).getAdapter() != null);
        type(screen, R.id.credit_card_bank_input, "BNI");
        type(screen, R.id.credit_card_number_input, "4111111111111111");
        // The field groups the digits in fours as they are typed, while the token holds them
        // without spaces.
        assertEquals("4111 1111 1111 1111", ((TextView) screen.findViewById(R.id.credit_card_number_input)).getText().toString());
        click(screen, R.id.credit_card_next);
        checked(screen, "PP|cc_bni|4111111111111111", 50000 + 19000 + 5000);
    }

    @Test
    public void gopay() throws Exception {
        ProductGopayActivity screen = open(ProductGopayActivity.class);
        type(screen, R.id.gopay_input, "081298765432");
        pick(screen, R.id.gopay_options, 1);
        checked(screen, "PP|gopay100|+6281298765432", 101000);
    }

    @Test
    public void tokocash() throws Exception {
        ProductTokocashActivity screen = open(ProductTokocashActivity.class);
        // This screen reuses the gopay_* ids for its input field and option list.
        type(screen, R.id.gopay_input, "081298765432");
        pick(screen, R.id.gopay_options, 0);
        checked(screen, "PP|toko50|+6281298765432", 51000);
    }

    @Test
    public void bolt() throws Exception {
        ProductBoltActivity screen = open(ProductBoltActivity.class);
        type(screen, R.id.bolt_input, "998877");
        pick(screen, R.id.bolt_options, 0);
        // The account number 998877 is kept as typed, and the checked amount is 100.000.
        checked(screen, "PP|bolt30|998877", 100000);
    }
}
