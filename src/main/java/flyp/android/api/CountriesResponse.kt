/*
 * Wraps the list that getSupportedCountries deserializes from a countries field.
 */
package flyp.android.api

import flyp.android.pojo.Country

data class CountriesResponse(val countries: ArrayList<Country>)
