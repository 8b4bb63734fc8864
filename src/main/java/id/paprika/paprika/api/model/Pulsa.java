/*
 * Id-bearing model with three private String fields and no accessors.
 */
package id.paprika.paprika.api.model;

public class Pulsa extends PaprikaObject {

	private String description;
	private String price;
	private String value;
}
