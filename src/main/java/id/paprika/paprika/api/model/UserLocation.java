/*
 * Declares an empty type with no fields and no methods.
 */
package id.paprika.paprika.api.model;

public class UserLocation {

}
