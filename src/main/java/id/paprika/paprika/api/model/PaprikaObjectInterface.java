/*
 * Contract for models with a readable and writable String id.
 */
package id.paprika.paprika.api.model;

public interface PaprikaObjectInterface {

	String getId();

	void setId(String id);
}
