package id.paprika.paprika.api.model;

import java.util.List;

public class Impressions {
    private List<Impression> impressions;

    public List<Impression> getImpressions() {
        return impressions;
    }

    public Impressions(List<Impression> impressions) {
        // An empty list leaves impressions null, as in BannerImpressions.
        if (!impressions.isEmpty()) {
            this.impressions = impressions;
        }
    }
}
