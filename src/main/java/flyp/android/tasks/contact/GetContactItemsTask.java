/*
 * Loads the visible contacts for one persona on a background thread, decorates each with its
 * persona's color index, a first-letter header flag and an internationally formatted number, sorts
 * them by name, and hands the list to a listener on the UI thread. doInBackground first fills two
 * persona-keyed maps from every persona, then walks the contact list using those maps before
 * sorting it; onPostExecute delivers the contacts field.
 */
package flyp.android.tasks.contact;

import android.os.AsyncTask;

import flyp.android.pojo.contact.Contact;
import flyp.android.pojo.persona.Persona;
import flyp.android.storage.ContactDAO;
import flyp.android.storage.PersonaDAO;
import flyp.android.util.text.MDNUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GetContactItemsTask extends AsyncTask<Void, Integer, Integer> {

    private PersonaDAO personaDAO;
    private ContactDAO contactDAO;
    private MDNUtil mdnUtil;
    private GetContactItemsListener listener;

    private String personaId;

    // results
    private Map<String, String> personaColorMap;
    /**
     * Both maps are keyed by persona id; a contact whose persona id is absent gets a null color
     * index and a null country code passed to the number formatter.
     */
    private Map<String, String> personaCountryMap;
    private List<Contact> contacts;

    public GetContactItemsTask(String personaId, PersonaDAO personaDAO, ContactDAO contactDAO, MDNUtil mdnUtil, GetContactItemsListener listener) {
        this.personaId = personaId;
        this.personaDAO = personaDAO;
        this.contactDAO = contactDAO;
        this.mdnUtil = mdnUtil;
        this.listener = listener;

        personaColorMap = new HashMap<>();
        personaCountryMap = new HashMap<>();
        contacts = new ArrayList<>();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // get persona color and country maps
        List<Persona> allPersonas = personaDAO.getAllPersonas();
        for (Persona persona : allPersonas) {
            personaColorMap.put(persona.getId(), persona.getColorIndex());
            personaCountryMap.put(persona.getId(), persona.getCountryCode());
        }

        // Replaces the empty list made in the constructor; the DAO's list is then decorated and
        // sorted in place, so the listener receives that same list object.
        contacts = contactDAO.getAllVisible(personaId);
        Set<String> visitedFirstLetters = new HashSet<>();
        for (Contact contact : contacts) {
            // add header view specification
            String name = contact.getName();
            if (null != name && name.length() > 0) {
                // Set.add returns true only the first time a letter is seen, so names Anna, Alex,
                // Bob met in that order get headers true, false, true. The check is
                // case-sensitive, so 'a' and 'A' each get a header, and contacts with a null or
                // empty name are left unflagged.
                boolean showHeader = visitedFirstLetters.add(name.substring(0, 1));
                contact.setShowHeader(showHeader);
            }

            // set views specification
            String colorIndex = personaColorMap.get(contact.getPersonaId());
            contact.setColorIndex(colorIndex);
            // The stored number is overwritten with its international form, formatted for the
            // country code of the contact's persona.
            contact.setNumber(mdnUtil.formatInternational(contact.getNumber(), personaCountryMap.get(contact.getPersonaId())));
        }

        // sort contacts
        Collections.sort(contacts, new Comparator<Contact>() {
            @Override
            public int compare(final Contact object1, final Contact object2) {
                final String name1 = object1.getName() == null ? "" : object1.getName();
                final String name2 = object2.getName() == null ? "" : object2.getName();
                // Null names compare as empty strings, so they sort first. Names equal ignoring
                // case fall back to the case-sensitive order, which puts "Bob" before "bob"
                // because 'B' has a lower char value than 'b'.
                final int comp = String.CASE_INSENSITIVE_ORDER.compare(name1, name2);
                return comp == 0 ? name1.compareTo(name2) : comp;
            }
        });


        return null;
    }

    /**
     * Runs on the UI thread after doInBackground; the Integer result is not forwarded to the
     * listener.
     */
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        listener.onContactItemsLoaded(contacts);

    }

    public interface GetContactItemsListener {
        void onContactItemsLoaded(List<Contact> contacts);
    }
}
