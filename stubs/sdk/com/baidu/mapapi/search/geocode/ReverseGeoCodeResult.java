// Stand-in for the geocoding server's point-to-address answer: the address parts, or no detail when
// no address was found.
package com.baidu.mapapi.search.geocode;

import android.location.Address;

public class ReverseGeoCodeResult {
	public static class AddressComponent {
		public final String province;
		public final String city;
		public final String district;
		public final String street;
		public final String streetNumber;

		/**
		 * Parts come from the device geocoder's Address, with a missing part given as "", not from
		 * Baidu's geocoding server.
		 */
		AddressComponent(Address address) {
			province = text(address.getAdminArea());
			city = text(address.getLocality());
			district = text(address.getSubLocality());
			street = text(address.getThoroughfare());
			streetNumber = text(address.getSubThoroughfare());
		}

		private static String text(String part) {
			return part == null ? "" : part;
		}
	}

	private final AddressComponent mDetail;

	ReverseGeoCodeResult(Address address) {
		mDetail = address == null ? null : new AddressComponent(address);
	}

	public AddressComponent getAddressDetail() {
		return mDetail;
	}
}
