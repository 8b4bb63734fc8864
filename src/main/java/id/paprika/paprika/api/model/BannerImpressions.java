/*
 * Wraps a list of banner impressions; the constructor keeps only a non-empty list, leaves the
 * field null otherwise, and throws on a null list.
 */
package id.paprika.paprika.api.model;

import java.util.List;

public class BannerImpressions {
    private List<BannerImpression> impressions;

    public BannerImpressions(List<BannerImpression> impressions) {
        if (!impressions.isEmpty()) {
            this.impressions = impressions;
        }
    }

    public List<BannerImpression> getImpressions() {
        return impressions;
    }

    public void setImpressions(List<BannerImpression> impressions) {
        this.impressions = impressions;
    }
}
