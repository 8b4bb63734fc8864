package id.paprika.paprika.api.model.result;

import id.paprika.paprika.api.model.ProductOption;

import java.util.List;

/**
 * Product options plus the logo of the operator they belong to.
 */
public class ProductOptionResult extends Result<List<ProductOption>> {
    private String logoUrl;

    public String getLogoUrl() {
        return logoUrl;
    }
}
