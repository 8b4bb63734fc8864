/*
 * An abstract generic base that forwards its parent list to its superclass constructor.
 */
package id.paprika.paprika.adapter.query;

import java.util.List;

public abstract class ParentChildAdapter<PVH extends com.a.a.d, CVH extends com.a.a.a_2> extends com.a.a.b<PVH, CVH> {

    public ParentChildAdapter(List parentList) {
        super(parentList);
    }

}
