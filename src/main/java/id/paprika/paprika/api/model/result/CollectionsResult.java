/*
 * A result whose data is a list of collections; it adds nothing else.
 */
package id.paprika.paprika.api.model.result;

import id.paprika.paprika.api.model.Collection;

import java.util.List;

public class CollectionsResult extends Result<List<Collection>> {
}
