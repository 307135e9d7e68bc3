/*
 * Carries the version string that checkMinVersion reads from the minimum-version endpoint.
 */
package flyp.android.api

data class VersionResponse(val version: String)
