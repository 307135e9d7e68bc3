/*
 * Wraps FlypAPI calls in RxJava Singles and Completables, copying results into the shared Client
 * singleton, Prefs and local DAOs as side effects. The version and country checks update the
 * client before they emit a Boolean. System plans come from the network only when no plans are
 * stored and the build is solo, and they are emitted after they are saved. Conversation fetches
 * choose between a full and an incremental query based on a zero timestamp.
 */
package flyp.android.repository

import android.os.AsyncTask
import android.util.Log
import flyp.android.FlypApp
import flyp.android.api.FlypAPI
import flyp.android.api.VersionResponse
import flyp.android.config.Build
import flyp.android.pojo.Client
import flyp.android.pojo.comm.Communication
import flyp.android.pojo.purchase.SystemPlan
import flyp.android.storage.ClientDAO
import flyp.android.tasks.plan.SaveSystemPlansTask
import flyp.android.util.Prefs
import io.reactivex.Completable
import io.reactivex.Single
import okhttp3.Dns
import java.net.UnknownHostException

class RemoteRepository(
	val api: FlypAPI,
	val prefs: Prefs
) {
	val client = Client.getInstance()
	val clientDAO = ClientDAO()
	/**
	 * Evaluated once at construction, so a userId set later does not change it.
	 */
	val isNewClient = client.userId.isNullOrEmpty()

	// check if client needs to update based on min version
	fun checkMinVersion(): Single<Boolean> = api.checkMinVersion()
		.doOnError { Log.e("API", "Error while checking min version", it) }
		.map {
			client.setMinVersion(it.version)
			checkNeedsUpdate(it)
		}

	// check that the client is in a supported country
	fun checkSupportedCountry(): Single<Boolean> = getCountry().flatMap { country ->
		getSupportedCountries().map {
			// Supported when any returned country's iso2 matches the looked-up one; only then is
			// the code stored and the client persisted.
			val isSupported = it.countries.any { it.iso2 == country.iso2 }
			if (isSupported) {
				client.setIpCountryCode(country.iso2)
				clientDAO.updateClient(client)
			}
			isSupported
		}
	}

	fun getCountry() = api.getCountryLookup().doAfterSuccess { country ->
		prefs.currentCountry = country
		client.setCountry(country.name)
	}

	fun getSupportedCountries() = api.getSupportedCountries().doAfterSuccess {
		client.setSupportedCountries(it.countries)
	}

	fun getSystemPlans(): Single<List<SystemPlan>> {
		return if (FlypApp.getInstance().planDAO.allPlans.isEmpty() && Build.isSolo()) {
			// The plans are emitted only after savePlans completes, which happens when the task's
			// callback fires.
			api.getSystemPlans("flyp").flatMap { plans -> savePlans(plans).toSingle { plans } }
		} else {
			Single.just(emptyList())
		}
	}

	fun fetchPersonasLight(userId: String) = api.getPersonasLight(userId)

	fun getConversations(personaId: String, millis: Long): Single<List<Communication>> {
		// Zero means no cursor, so no paging arguments are sent; otherwise millis is passed with
		// "newer" and 40.
		return if (millis == 0L) api.getConversations(personaId, null, null, null)
		else api.getConversations(personaId, millis, "newer", 40)
	}

	fun getGlobalConversations(millis: Long): Single<List<Communication>> {
		val userId = client.userId
		return if (millis == 0L) api.getUserConversations(userId, null, null, null)
		else api.getUserConversations(userId, millis, "newer", 40)
	}

	fun checkServerReachable(): Single<Boolean> {
		return Single.create { emitter ->
			var isEmpty = true
			try {
				// Reachability here means only that DNS returned addresses; an
				// UnknownHostException leaves isEmpty true, so the result is false.
				isEmpty = Dns.SYSTEM.lookup("prod.service.example").isEmpty()
			} catch (e: UnknownHostException) {
			}
			emitter.onSuccess(!isEmpty)
		}
	}

	private fun savePlans(plans: List<SystemPlan>): Completable {
		return Completable.create { emitter ->
			val dao = FlypApp.getInstance().planDAO
			SaveSystemPlansTask(dao, plans, object : SaveSystemPlansTask.SaveSystemPlansListener {
				override fun onPlansSaved(result: Int?) {
					emitter.onComplete()
				}
			}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
		}
	}

	private fun checkNeedsUpdate(response: VersionResponse): Boolean {
		// Parts are compared left to right and equal parts move on to the next one. For example,
		// server "2.6.0" against current "2.5.6" gives 2 equal, then 6 > 5, so true; equal
		// versions end the loop and return false.
		val serverSplit = response.version.split('.').map { it.toInt() }.toIntArray()
		val currentSplit = "2.5.6".split('.').map { it.toInt() }.toIntArray()
		var i = 0;
		for (versionPart in serverSplit) {
			if (versionPart > currentSplit[i]) return true
			else if (versionPart < currentSplit[i++]) return false
		}
		return false
	}
}
