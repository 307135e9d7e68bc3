/*
 * Runs the startup sync for a returning user as one RxJava Single. In non-solo builds it first
 * fetches SKUs and stores them in SkuUtil. In every build it then asks the server whether the user
 * needs a resync and triggers one if so. If no resync is needed and local personas exist, it emits
 * 0 with no further calls. Otherwise it downloads the personas, fills in each one's country code,
 * saves them through a background SavePersonasTask, and clears RUN_REFRESH when the save returns
 * 1. All API calls use the shared Client's userId.
 */
package flyp.android.splash

import android.os.AsyncTask
import flyp.android.FlypApp
import flyp.android.api.FlypAPI
import flyp.android.config.Build
import flyp.android.models.ResyncResponse
import flyp.android.pojo.Client
import flyp.android.pojo.persona.Persona
import flyp.android.pojo.purchase.ProductInfo
import flyp.android.storage.PreferenceManager
import flyp.android.tasks.persona.SavePersonasTask
import flyp.android.util.Prefs
import flyp.android.util.feature.SkuUtil
import flyp.android.util.text.MDNUtil
import io.reactivex.Single

class ExistingUserInteractor(private val flypAPI: FlypAPI, val prefs: PreferenceManager, val prefs2: Prefs) {

    private val client: Client by lazy {
        Client.getInstance()
    }

    private val skuUtil = SkuUtil.getInstance(prefs)

    fun start(): Single<Int> {
        // This assignment runs as soon as start() is called, not when the returned Single is
        // subscribed.
        prefs2.fcmTokenSent = false
        return if (Build.isSolo()) {
            checkAndResyncUser()
                    .flatMap {
                        // The shortcut needs both a false resync flag and a non-empty persona
                        // table. A resync or an empty table forces a full persona download.
                        if (it.resync.not() && FlypApp.getInstance().personaDAO.allPersonas.isNotEmpty()) {
                            Single.just(0)
                        } else {
                            fetchPersonas().flatMap {
                                savePersonas(it)
                            }.doOnSuccess {
                                // Only a save result of 1 clears RUN_REFRESH; any other result
                                // leaves the preference as it was.
                                if (it == 1) {
                                    prefs.putBoolean("RUN_REFRESH", false)
                                }
                            }
                        }
                    }
        } else {
            getSkus().flatMap {
                checkAndResyncUser()
                        .flatMap {
                            if (it.resync.not() && FlypApp.getInstance().personaDAO.allPersonas.isNotEmpty()) {
                                Single.just(0)
                            } else {
                                fetchPersonas().flatMap {
                                    savePersonas(it)
                                }.doOnSuccess {
                                    if (it == 1) {
                                        prefs.putBoolean("RUN_REFRESH", false)
                                    }
                                }
                            }
                        }
            }

        }
    }


    private fun getSkus(): Single<List<ProductInfo>> {
        return flypAPI.getSkuS(client.userId)
                .doOnSuccess {
                    skuUtil.setSkus(it)
                }
    }

    private fun checkAndResyncUser(): Single<ResyncResponse> {
        // When the check says resync, the resyncUser response replaces the check response, so
        // start() tests the resync flag of that second response.
        return flypAPI.checkResync(client.userId).flatMap {
            if (it.resync) {
                flypAPI.resyncUser(client.userId)
            } else Single.just(it)
        }
    }


    internal fun fetchPersonas(): Single<List<Persona>> {
        return flypAPI.getPersonas(client.userId)
                .map {
                    for (p in it) {
                        // Each Persona is changed in place and the same list is passed on.
                        p.countryCode = MDNUtil.getInstance().getCountryCode(p.number)
                    }
                    it
                }
    }

    internal fun savePersonas(personas: List<Persona>): Single<Int> {
        // Turns the task's listener callback into a Single that emits the task result once and
        // completes. Nothing here signals an error, so the Single succeeds only through
        // onPersonasSaved.
        return Single.fromPublisher {
            val app = FlypApp.getInstance()
            val task = SavePersonasTask(app.personaDAO, app.greetingDAO, app.contactDAO, personas,
                    object : SavePersonasTask.SavePersonasListener {
                        override fun onPersonasSaved(result: Int) {
                            it.onNext(result)
                            it.onComplete()
                        }
                    })
            // The shared AsyncTask thread pool keeps the database writes off the subscribing
            // thread.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
    }


}
