package id.paprika.paprika;

/**
 * Attribute sets of the app's custom views, in the order aapt gives their entries.
 */
public final class ViewIds {
    public static final class Styleable {
        public static final int[] EmptyView = R.styleable.EmptyView;
        public static final int[] ErrorView = R.styleable.ErrorView;
        public static final int[] InfoCollectionView = R.styleable.InfoCollectionView;
    }
}
