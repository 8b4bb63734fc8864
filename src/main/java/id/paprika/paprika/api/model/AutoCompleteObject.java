/*
 * Builds suggestion entries for an auto-complete list, each with a display value, an optional icon
 * URL and an optional code, from plain strings, product options or product history. Each converter
 * returns a new list in the input's order and throws NullPointerException on a null input list.
 */
package id.paprika.paprika.api.model;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteObject {
    private String value;
    private String icon;
    private String code;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Leaves code null; used by the converters whose sources carry no code.
     */
    private AutoCompleteObject(String value, String icon) {
        this.value = value;
        this.icon = icon;
    }

    public AutoCompleteObject(String value, String icon, String code) {
        this.value = value;
        this.icon = icon;
        this.code = code;
    }

    public static List<AutoCompleteObject> stringsToObjects (List<String> strings) {
        List<AutoCompleteObject> autoCompleteObjects = new ArrayList<>();

        for (String string : strings) {
            // Each string becomes the value, with no icon and no code.
            autoCompleteObjects.add(new AutoCompleteObject(string, null));
        }

        return autoCompleteObjects;
    }

    public static List<AutoCompleteObject> convertProductOptionToAutoCompleteObject (List<ProductOption> productOptions) {
        List<AutoCompleteObject> autoCompleteObjects = new ArrayList<>();

        for (ProductOption productOption : productOptions) {
            // The option's name is shown, its logo URL becomes the icon and its code is kept.
            autoCompleteObjects.add(new AutoCompleteObject(productOption.getName(), productOption.getLogoUrl(),
                    productOption.getCode()));
        }

        return autoCompleteObjects;
    }

    public static List<AutoCompleteObject> convertTransactionHistoryToAutoCompleteObject (List<ProductHistory> productHistories) {
        List<AutoCompleteObject> autoCompleteObjects = new ArrayList<>();

        for (ProductHistory productHistory : productHistories) {
            // The customer number becomes the shown value and the history's logo the icon; code
            // stays null.
            autoCompleteObjects.add(new AutoCompleteObject(productHistory.getCustomerNumber(), productHistory.getLogoUrl()));
        }

        return autoCompleteObjects;
    }
}
