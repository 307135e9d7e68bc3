/*
 * Fetches one contact from the API and writes it to the local database. The contact's persona id
 * comes from its first stored communication. The fetched contact then either creates a new row
 * under its persona or updates the existing row. The work runs on the io scheduler, and the result
 * is delivered on the Android main thread.
 */
package flyp.android.repository

import flyp.android.api.FlypAPI
import flyp.android.pojo.contact.Contact
import flyp.android.storage.CommGlobalDAO
import flyp.android.storage.ContactDAO
import flyp.android.storage.PersonaDAO

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ContactRepository(val contactDAO: ContactDAO,
                        val personaDAO: PersonaDAO,
                        val commGlobalDAO: CommGlobalDAO) {
    val flypApi = FlypAPI.instance

    fun getContactAndSave(contactId: String): Single<Contact> {
        return Single.fromCallable { commGlobalDAO.fetchCommsForContactId(contactId) }
                .flatMap {
                    // first() throws when no communications are stored for the contact, and the
                    // Single then fails with that error.
                    val personaId = it.first().personaId

                    flypApi.getContact(personaId, contactId).map { contact ->

                        val persona = personaDAO.getPersonaforId(contact.personaId)
                        val dbContact = contactDAO.getContactforId(contact.id)
                        if(dbContact == null) {
                            // A new contact needs its persona stored locally, since the !! throws
                            // and fails the Single when the persona is missing.
                            contactDAO.create(contact, persona!!.id, persona.number)
                        }
                        else {
                            // An existing row is updated from the fetched contact, and that path
                            // never looks at the persona.
                            contactDAO.update(contact)
                        }

                        return@map contact
                    }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }
}
