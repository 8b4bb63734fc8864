/*
 * Base model that holds a String id. It also has a helper that finds an element in a list by
 * matching id rather than by object identity.
 */
package id.paprika.paprika.api.model;

import java.util.List;

public class PaprikaObject implements PaprikaObjectInterface {

	private String id;

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Scans the list from the start and returns the index of the first element whose id equals
	 * child's id. For example, ids [a, b, b] with child id b give 1. A null list or no match gives
	 * -1. Each element must have a non-null id, because equals is called on it.
	 */
	public static <T extends PaprikaObject> int getChildIndex(List<T> list, T child) {
		int childIndex = -1;
		if(list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getId().equals(child.getId())) {
					childIndex = i;
					break;
				}
			}
		}
		return childIndex;
	}
}
