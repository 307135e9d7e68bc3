/*
 * Shared in-memory store of Greeting objects grouped by persona id in a HashMap. createGreeting
 * appends to a persona's list and creates the list on first use; getGreeting and updateGreeting
 * then search that list by slot, and clear empties all personas at once.
 */
package flyp.android.models;

import flyp.android.pojo.greeting.Greeting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Greetings {
    public static final int SLOT_VOICEMAIL = 0;

    private static Greetings instance;

    private Map<String, List<Greeting>> greetingsMap = new HashMap<String, List<Greeting>>();

    public static Greetings getInstance() {
		if (instance == null) {
			instance = new Greetings();
        }

		return instance;
	}

	private Greetings() {
        // override default constructor to prevent multiple instances
    }

    public List<Greeting> getGreetings(String personaId) {
        // Returns the stored list itself, not a copy, or null when the persona has no greetings.
        return greetingsMap.get(personaId);
    }
    /**
     * Slots are not checked, so two greetings with the same slot can coexist, and lookups by slot
     * then see only the first.
     */
    public void createGreeting(Greeting g) {
        List<Greeting> existingList = greetingsMap.get(g.getPersonaId());
        if (existingList == null) {
            existingList = new ArrayList<Greeting>();
        }
        existingList.add(g);
        greetingsMap.put(g.getPersonaId(), existingList);
    }
    public Greeting getGreeting(String personaId, int slot) {
        List<Greeting> existingGreetings = getGreetings(personaId);
        if (existingGreetings != null) {
            for (Greeting thisGreeting : existingGreetings) {
                if (thisGreeting.getSlot() == slot) {
                    return thisGreeting;
                }
            }
        }
        return null;
    }
    /**
     * Replaces the first greeting in the same slot; if the persona or the slot is absent, nothing
     * is added.
     */
    public void updateGreeting(Greeting g) {
        List<Greeting> existingGreetings = getGreetings(g.getPersonaId());
        if (existingGreetings != null) {
            for (int i=0; i < existingGreetings.size(); i++) {
                Greeting thisGreeting = existingGreetings.get(i);
                if (thisGreeting.getSlot() == g.getSlot()) {
                    existingGreetings.set(i, g);
                    return;
                }
            }
        }
    }
    public void clear() {
        greetingsMap.clear();
    }
}
