/*
 * Gathers request parameters: a category, a query, an explicit and a default Sort, a latitude and
 * longitude, boolean flags, two token strings and a list of Filter objects. Static factories build
 * instances, each presetting one flag or a distance default sort, and callers adjust fields
 * through setters. getRequestFilter flattens the filters and flags into bracketed key/value pairs.
 * getSort, hasFilter and isEmpty share the fallback from sort to defaultSort, and the whole object
 * can be written to and rebuilt from a Parcel.
 */
package id.paprika.paprika.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RequestFilter implements Parcelable {

	public static final String SORT_DISTANCE = "distance";

	/**
	 * Compared against Filter.getType() in getRequestFilter. A filter with any other type adds
	 * nothing to the map.
	 */
	private static final String FILTER_TYPE_CHOICE_MULTIPLE = "choice_multiple";
	private static final String FILTER_TYPE_RANGE = "range";

	private static final String FILTER_KEY_PERSONALIZED = "filters[personalized]";
	private static final String FILTER_KEY_DISCOUNT = "filters[discount]";
	private static final String FILTER_KEY_CASHBACK = "filters[cashback]";
	private static final String FILTER_KEY_NEW = "filters[new]";
	private static final String FILTER_KEY_TOPUP = "filters[topup]";

	private String categoryId;
	private String query;
	private Sort sort;
	private Sort defaultSort;
	private Double lat;
	private Double lng;
	private Boolean personalized;
	private Boolean isDiscount;
	private Boolean isCashback;
	private Boolean isNewOutlet;
	private Boolean isTopUpOutlet;
	private String token;
	private String tokenHeader;
	/**
	 * Starts empty so getRequestFilter can loop over it without a null check. The list should stay
	 * non-null after setFilters for the same reason.
	 */
	private List<Filter> filters = new ArrayList<>();

	/**
	 * Private, so instances come only from the static factories or from the Parcel constructor.
	 */
	private RequestFilter() {

	}

	/**
	 * Only the default sort is set. An explicit setSort later overrides it, and resetFilter falls
	 * back to it.
	 */
	public static RequestFilter newNearbyFilter() {
		RequestFilter filter = new RequestFilter();
		filter.setDefaultSort(new Sort(RequestFilter.SORT_DISTANCE, true));
		return filter;
	}

	public static RequestFilter newCategoryFilter(final String categoryId) {
		RequestFilter filter = new RequestFilter();
		filter.setCategoryId(categoryId);
		return filter;
	}

	public static RequestFilter newDiscountOnlyFilter() {
		RequestFilter filter = new RequestFilter();
		filter.setDiscount(true);
		return filter;
	}

	public static RequestFilter newNewOutletFilter() {
		RequestFilter filter = new RequestFilter();
		filter.setNewOutlet(true);
		return filter;
	}

	public static RequestFilter newCashbackOnlyFilter() {
		RequestFilter filter = new RequestFilter();
		filter.setCashback(true);
		return filter;
	}

	public static RequestFilter newSearchFilter() {
		RequestFilter filter = new RequestFilter();
		return filter;
	}

	public static RequestFilter newTopUpFilter() {
		RequestFilter filter = new RequestFilter();
		filter.setTopUpOutlet(true);
		filter.setDefaultSort(new Sort(RequestFilter.SORT_DISTANCE, true));
		return filter;
	}

	public static RequestFilter newBannerFilter() {
		RequestFilter filter = new RequestFilter();
		return filter;
	}

	/**
	 * A choice_multiple filter with key "brand" and choice values x and y adds filters[brand][0]=x
	 * and filters[brand][1]=y. A range filter with key "price" adds filters[price][max] and
	 * filters[price][min], holding the String.valueOf text of getMax and getMin. Since switch on a
	 * String throws for null, each filter needs a non-null type. Keys that repeat across filters
	 * overwrite earlier entries.
	 */
	public HashMap<String, String> getRequestFilter() {
		HashMap<String, String> requestFilter = new HashMap<>();
		for (Filter filter : filters) {
			switch (filter.getType()) {
				case FILTER_TYPE_CHOICE_MULTIPLE:
					int index = 0;
					for (Choice choice : filter.getChoices()) {
						requestFilter.put("filters[" + filter.getKey() + "][" + index + "]", choice.getValue());
						index++;
					}
					break;
				case FILTER_TYPE_RANGE:
					String kMax = "filters[" + filter.getKey() + "][max]";
					String vMax = String.valueOf(filter.getMax());
					String kMin = "filters[" + filter.getKey() + "][min]";
					String vMin = String.valueOf(filter.getMin());
					requestFilter.put(kMax, vMax);
					requestFilter.put(kMin, vMin);
					break;
			}
		}

		// Personalized is sent as "true" or "false" whenever it is set. The other four flags are
		// sent as "1" only when true; false or null leaves their key out.
		if (getPersonalized() != null) {
			requestFilter.put(FILTER_KEY_PERSONALIZED, getPersonalized().toString());
		}
		if (isDiscount != null && isDiscount)
			requestFilter.put(FILTER_KEY_DISCOUNT, "1");
		if (isCashback != null && isCashback) {
			requestFilter.put(FILTER_KEY_CASHBACK, "1");
		}
		if (isNewOutlet != null && isNewOutlet) {
			requestFilter.put(FILTER_KEY_NEW, "1");
		}
		if (isTopUpOutlet != null && isTopUpOutlet) {
			requestFilter.put(FILTER_KEY_TOPUP, "1");
		}

		return requestFilter;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	/**
	 * Checks in order: an explicit sort, then defaultSort, then a new Sort(null, false), which is
	 * cached in sort. defaultSort is returned without being cached, so the result stays the same
	 * object as getDefaultSort(), which hasFilter relies on. Never returns null.
	 */
	public Sort getSort() {
		if (sort == null) {
			if (getDefaultSort() != null) {
				return defaultSort;
			} else {
				sort = new Sort(null, false);
			}
		}
		return sort;
	}

	public Sort getDefaultSort() {
		return defaultSort;
	}

	public void setDefaultSort(Sort defaultSort) {
		this.defaultSort = defaultSort;
	}

	public void setSort(Sort sort) {
		this.sort = sort;
	}

	public Double getLat() {
		return lat;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public Double getLng() {
		return lng;
	}

	public void setLng(Double lng) {
		this.lng = lng;
	}

	public List<Filter> getFilters() {
		return filters;
	}

	public void setFilters(List<Filter> filters) {
		this.filters = filters;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getTokenHeader() {
		return tokenHeader;
	}

	public void setTokenHeader(String tokenHeader) {
		this.tokenHeader = tokenHeader;
	}

	public Boolean getPersonalized() {
		return personalized;
	}

	public void setPersonalized(Boolean personalized) {
		this.personalized = personalized;
	}

	/**
	 * Clearing sort makes getSort fall back to defaultSort again. Flags, query, category, location
	 * and tokens are left unchanged.
	 */
	public void resetFilter() {
		setSort(null);
		setFilters(new ArrayList<Filter>());
	}

	/**
	 * Uses a reference comparison with defaultSort. A nearby filter with no filters and no
	 * explicit sort returns false. After setSort(new Sort("distance", true)) it returns true,
	 * because the Sort is a different object even though its value is the same.
	 */
	public boolean hasFilter() {
		return (filters != null && !filters.isEmpty()) || (getSort().getValue() != null && !getSort().getValue().isEmpty() && getSort() != getDefaultSort());
	}

	/**
	 * Ignores the boolean flags, the query and whether the sort is the default. A fresh nearby
	 * filter has the sort value "distance", so isEmpty() is false even though hasFilter() is also
	 * false.
	 */
	public boolean isEmpty() {
		return (filters == null || filters.isEmpty()) && (getSort().getValue() == null || getSort().getValue().isEmpty());
	}

	public Boolean getDiscount() {
		return isDiscount;
	}

	public void setDiscount(Boolean discount) {
		isDiscount = discount;
	}

	public Boolean getCashback() {
		return isCashback;
	}

	public void setCashback(Boolean cashback) {
		isCashback = cashback;
	}

	public Boolean getNewOutlet() {
		return isNewOutlet;
	}

	public void setNewOutlet(Boolean newOutlet) {
		isNewOutlet = newOutlet;
	}

	public Boolean getTopUpOutlet() {
		return isTopUpOutlet;
	}

	public void setTopUpOutlet(Boolean topUpOutlet) {
		isTopUpOutlet = topUpOutlet;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.categoryId);
		dest.writeString(this.query);
		dest.writeParcelable(this.sort, flags);
		dest.writeParcelable(this.defaultSort, flags);
		dest.writeValue(this.lat);
		dest.writeValue(this.lng);
		dest.writeValue(this.personalized);
		dest.writeValue(this.isNewOutlet);
		dest.writeValue(this.isDiscount);
		dest.writeValue(this.isCashback);
		dest.writeValue(this.isTopUpOutlet);
		dest.writeTypedList(this.filters);
		dest.writeString(this.token);
		dest.writeString(this.tokenHeader);
	}

	protected RequestFilter(Parcel in) {
		this.categoryId = in.readString();
		this.query = in.readString();
		// Each nested Sort needs its class loader to be found. A null sort written here is read
		// back as null.
		this.sort = in.readParcelable(Sort.class.getClassLoader());
		this.defaultSort = in.readParcelable(Sort.class.getClassLoader());
		this.lat = (Double) in.readValue(Double.class.getClassLoader());
		this.lng = (Double) in.readValue(Double.class.getClassLoader());
		this.personalized = (Boolean) in.readValue(Boolean.class.getClassLoader());
		this.isNewOutlet = (Boolean) in.readValue(Boolean.class.getClassLoader());
		this.isDiscount = (Boolean) in.readValue(Boolean.class.getClassLoader());
		this.isCashback = (Boolean) in.readValue(Boolean.class.getClassLoader());
		this.isTopUpOutlet = (Boolean) in.readValue(Boolean.class.getClassLoader());
		// Rebuilds each element with Filter.CREATOR. A null list written by writeTypedList comes
		// back as null, not as an empty list.
		this.filters = in.createTypedArrayList(Filter.CREATOR);
		this.token = in.readString();
		this.tokenHeader = in.readString();
	}

	public static final Creator<RequestFilter> CREATOR = new Creator<RequestFilter>() {
		@Override
		public RequestFilter createFromParcel(Parcel source) {
			return new RequestFilter(source);
		}

		@Override
		public RequestFilter[] newArray(int size) {
			return new RequestFilter[size];
		}
	};
}
