/*
 * Typed list of location records that the result receiver builds and passes to
 * onLocationsReceived.
 */
package com.ralvenex.myco.location;

import java.util.ArrayList;

public final class LocationList extends ArrayList<LocationRecord> {
}
