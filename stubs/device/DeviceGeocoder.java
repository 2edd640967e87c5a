/*
 * Device stand-in (host part): the device's reverse geocoding service. Robolectric's Geocoder
 * answers only on the instance a test set up, while the app makes a new Geocoder for each
 * lookup; this shadow answers every Geocoder with the address the device knows for a place near
 * the coordinates asked about.
 */
package device;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Returns known places within 0.01 degree each way, at most maxResults, with no network lookup.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {
	static final List<Address> places = new ArrayList<>();

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		List<Address> found = new ArrayList<>();
		for (Address place : places)
			if (found.size() < maxResults && Math.abs(place.getLatitude() - latitude) < 0.01
					&& Math.abs(place.getLongitude() - longitude) < 0.01)
				found.add(place);
		return found;
	}
}
