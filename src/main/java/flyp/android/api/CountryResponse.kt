/*
 * Holds a country's dialCode, name and iso2 as immutable strings.
 */
package flyp.android.api

data class CountryResponse(val dialCode: String, val name: String, val iso2: String)
