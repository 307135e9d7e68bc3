/*
 * Refreshes the stored conversation feed from the server. getPersonaConversations takes the newest
 * stored update time, fetches conversations after it, and passes the list to saveConversations.
 * saveConversations wraps an AsyncTask save and a follow-up contact fetch in a Completable. That
 * Completable completes only after the comm model has been reloaded.
 */
package flyp.android.repository

import android.os.AsyncTask
import android.util.Log

import flyp.android.FlypApp
import flyp.android.api.FlypAPI
import flyp.android.pojo.Duo
import flyp.android.pojo.comm.Communication
import flyp.android.storage.CommContactDAO
import flyp.android.storage.CommGlobalDAO
import flyp.android.storage.ContactDAO
import flyp.android.storage.GreetingDAO
import flyp.android.storage.PersonaDAO
import flyp.android.storage.PlanDAO
import flyp.android.tasks.comm.SaveGlobalFeedTask
import flyp.android.util.Prefs
import flyp.android.util.file.FileUtil
import flyp.android.util.text.DateTimeUtil
import flyp.android.volley.backend.Call
import flyp.android.volley.backend.VolleyBackend
import flyp.android.volley.routines.contact.GetInvisibleContactsRoutine

import io.reactivex.Completable

/**
 * Every dependency defaults to an app-wide singleton or DAO, and any of them can be passed in to
 * replace it.
 */
class CommRepository(val flypAPI: FlypAPI = FlypAPI.instance,
                     val personaDAO: PersonaDAO = FlypApp.getInstance().personaDAO,
                     val contactDAO: ContactDAO = FlypApp.getInstance().contactDAO,
                     val commContactDAO: CommContactDAO = FlypApp.getInstance().commContactDAO,
                     val commGlobalDAO: CommGlobalDAO = FlypApp.getInstance().commGlobalDAO,
                     val greetingDAO: GreetingDAO = FlypApp.getInstance().greetingDAO,
                     val planDAO: PlanDAO = FlypApp.getInstance().planDAO,
                     val fileUtil: FileUtil = FileUtil.getInstance(),
                     val remoteRepository: RemoteRepository = RemoteRepository(flypAPI, Prefs(FlypApp.getAppContext()))) {
    private val dateTimeUtil: DateTimeUtil = DateTimeUtil.getInstance()

    fun getPersonaConversations(): Completable {
        val selectedPersona = FlypApp.getSelectedPersona()
        // The start time is looked up with the selected persona's id, or with null when no persona
        // is selected.
        val afterDate = getMostRecentUpdated(selectedPersona?.id)

        // With no selected persona the global feed is requested, and otherwise only that persona's
        // conversations are.
        return when(selectedPersona) {
            null -> remoteRepository.getGlobalConversations(afterDate).flatMapCompletable {
                Log.d("Conversations", "GSaved")
                saveConversations(it)
            }
            else -> remoteRepository.getConversations(selectedPersona.id, afterDate).flatMapCompletable {
                Log.d("Conversations", "GSaved")
                saveConversations(it)
            }
        }
    }

    private fun saveConversations(conversations: List<Communication>): Completable {
        // The create block runs again on each subscription, so each subscriber starts a new save
        // task.
        return Completable.create { emitter ->
            SaveGlobalFeedTask(contactDAO, personaDAO, commGlobalDAO, conversations, object : SaveGlobalFeedTask.SaveGlobalFeedListener {
                override fun onGlobalFeedSaved(status: Int, mutableList: MutableList<Duo<String, String>>) {
                    // A status of -1 ends the Completable with a message-less Throwable. In that
                    // case the contact fetch and the model reload are skipped.
                    if (status == -1) {
                        emitter.onError(Throwable())
                        return
                    }
                    Log.d("Conversations", "Saved")
                    // Contacts the app doesn't know yet are fetched and saved first. Then the model
                    // reloads for whichever persona is selected when saving finishes, which may
                    // differ from the one the fetch used.
                    GetInvisibleContactsRoutine(object : GetInvisibleContactsRoutine.GetInvisibleContactsListener {
                        override fun onAllInvisibleContactsRetrieved() {
                            commGlobalDAO.loadModel(FlypApp.getSelectedPersona()?.id, contactDAO)
                            emitter.onComplete()
                        }
                        // A connection error is handled the same way as success. The model still
                        // reloads and the Completable still completes, even when unknown contacts
                        // could not be fetched.
                        override fun connectionError(call: Call?, message: String?) = onAllInvisibleContactsRetrieved()
                    }, VolleyBackend.getInstance(), mutableList, personaDAO, contactDAO).run()
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
    }

    /**
     * Returns the newest stored updatedAt in epoch milliseconds, or 0 when nothing is stored. In
     * the 0 case the remote call receives an afterDate of 0.
     */
    private fun getMostRecentUpdated(personaId: String?): Long {
        val mostRecentUpdated = commGlobalDAO.fetchMostRecentUpdatedAt(personaId)
        var afterDate = 0L
        if (mostRecentUpdated != null) {
            afterDate = dateTimeUtil.parse(mostRecentUpdated).time
        }
        return afterDate
    }
}
