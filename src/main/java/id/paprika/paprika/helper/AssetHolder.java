/*
 * Wraps an AssetManager in a final field, set once.
 */
package id.paprika.paprika.helper;

import android.content.res.AssetManager;

public class AssetHolder {
    private final AssetManager assets;

    public AssetHolder(AssetManager assets) {

        this.assets = assets;
    }
}
