/*
 * Keeps the user's personas in sync between the backend and the local DAOs, and exposes each
 * operation as an RxJava Completable. The light fetch goes through RemoteRepository and adds plan
 * and file extras to each persona. It then saves them on a background AsyncTask whose callback
 * completes the Completable. A number swap calls the API first, then rewrites local storage from
 * the persona the server returns. Each dependency defaults to an app singleton and can be replaced
 * through the constructor.
 */
package flyp.android.repository

import flyp.android.FlypApp
import flyp.android.api.FlypAPI
import flyp.android.models.SwapRequest
import flyp.android.pojo.Client
import flyp.android.pojo.persona.Persona
import flyp.android.storage.CommContactDAO
import flyp.android.storage.CommGlobalDAO
import flyp.android.storage.ContactDAO
import flyp.android.storage.GreetingDAO
import flyp.android.storage.PersonaDAO
import flyp.android.storage.PlanDAO
import flyp.android.tasks.persona.SavePersonasLiteTask
import flyp.android.tasks.persona.SavePersonasTask
import flyp.android.util.Prefs
import flyp.android.util.file.FileUtil
import flyp.android.volley.backend.JsonParser

import io.reactivex.Completable

import android.os.AsyncTask

class PersonaRepository (val flypAPI: FlypAPI = FlypAPI.instance,
                                val personaDAO: PersonaDAO = FlypApp.getInstance().personaDAO,
                                val contactDAO: ContactDAO = FlypApp.getInstance().contactDAO,
                                val commContactDAO: CommContactDAO = FlypApp.getInstance().commContactDAO,
                                val commGlobalDAO: CommGlobalDAO = FlypApp.getInstance().commGlobalDAO,
                                val greetingDAO: GreetingDAO = FlypApp.getInstance().greetingDAO,
                                val planDAO: PlanDAO = FlypApp.getInstance().planDAO,
                                val fileUtil: FileUtil = FileUtil.getInstance(),
                                val remoteRepository: RemoteRepository = RemoteRepository(flypAPI, Prefs(FlypApp.getAppContext()))) {

  companion object {
    const val ERROR_PERSONA_DOES_NOT_BELONG_AUTH_USER = "error_persona_does_not_belong_auth_user"
    const val ERROR_PERSONA_DOES_NOT_EXIST = "error_persona_does_not_exist"

    const val ERROR_PERSONA_EXPIRED = "PersonaExpired"

    const val PERSONA_NUMBER_SWAP_FAILED = "persona_number_swap_failed"
    const val PERSONA_NUMBER_SWAP_DISABLED = "persona_number_swap_disabled"
  }

  /**
   * Lazy, so the Client singleton is first read on the first fetch or resync, not at construction;
   * userId is read again on every call.
   */
  private val client: Client by lazy { Client.getInstance() }

  fun fetchPersonasLight(): Completable {
    // The map returns the same objects, so the added extras come from addPersonaExtras changing
    // each persona in place, not from its return value.
    return remoteRepository.fetchPersonasLight(client.userId).flatMapCompletable { personas ->
      val personasLite = personas.map { persona ->
        JsonParser.addPersonaExtras(persona, planDAO, fileUtil)
        return@map persona
      }
      // Completion waits for the background save to report back, not just for the network
      // response.
      savePersonasLight(personasLite)
    }
  }

  fun checkSwapNumber(personaId: String): Completable {
    return flypAPI.swapNumberCheck(personaId)
  }

  fun swapNumber(personaId: String, number: String): Completable {
    return flypAPI.swapNumber(personaId, SwapRequest(number))
        .flatMapCompletable {
      swapNumber(it)
    }
  }

  private fun resyncPersonas(): Completable {
    // Uses the full SavePersonasTask path, unlike the light fetch.
    return flypAPI.getPersonas(client.userId)
        .flatMapCompletable { personas ->
          savePersonas(personas)
        }
  }

  // Drops the persona's stored contacts and comms, then stores the swapped persona and reloads its comms.
  private fun swapNumber(persona: Persona): Completable {
    // Not in a transaction: if a step throws, the Completable errors and the deletions already
    // made stay in place. The comms reload runs last, after the persona has been stored again.
    return Completable.fromAction {
      commContactDAO.deleteAllForPersonaId(persona.id)
      commGlobalDAO.deleteAllForPersonaId(persona.id)
      contactDAO.deleteAllForPersona(persona.id)
      personaDAO.delete(persona.id)
      personaDAO.create(persona)
      commGlobalDAO.loadModel(persona.id, contactDAO)
    }
  }

  private fun savePersonas(personas: List<Persona>): Completable {
    // Bridges the task's callback into Rx; the emitted count is dropped and only completion is
    // passed on. Inside apply, the DAO names resolve to FlypApp's own DAOs (the nearer receiver),
    // not to the constructor parameters.
    return Completable.fromPublisher<Int> { subscriber ->
      FlypApp.getInstance().apply {
        SavePersonasTask(personaDAO, greetingDAO, contactDAO, personas, object : SavePersonasTask.SavePersonasListener {
          override fun onPersonasSaved(savedCount: Int) {
            subscriber.onNext(savedCount)
            subscriber.onComplete()
          }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
      }
    }
  }

  private fun savePersonasLight(personas: List<Persona>): Completable {
    // Same bridging as savePersonas; personaDAO here is also FlypApp's.
    return Completable.fromPublisher<Int> { subscriber ->
      FlypApp.getInstance().apply {
        SavePersonasLiteTask(personas, personaDAO, object : SavePersonasLiteTask.SavePersonasLiteListener {
          override fun onPersonasLiteSaved(savedCount: Int) {
            subscriber.onNext(savedCount)
            subscriber.onComplete()
          }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
      }
    }
  }
}
