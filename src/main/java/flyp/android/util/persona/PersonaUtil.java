/*
 * Sorts a persona list in place, oldest first, by parsing each createdAt string through the shared
 * DateTimeUtil formatter and comparing epoch milliseconds.
 */
package flyp.android.util.persona;

import flyp.android.pojo.persona.Persona;
import flyp.android.util.text.DateTimeUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class PersonaUtil {

    public static List<Persona> sortPersonas(List<Persona> personas) {

        if(personas.size() > 1) {
            final DateTimeUtil dateTimeUtil = DateTimeUtil.getInstance();
            Collections.sort(personas, new Comparator<Persona>() {
                @Override
                public int compare(Persona o1, Persona o2) {
                    Date date1 = dateTimeUtil.parse(o1.getCreatedAt());
                    Date date2 = dateTimeUtil.parse(o2.getCreatedAt());

                    // A timestamp that fails to parse counts as 0 ms, so such personas sort ahead
                    // of every dated one, and two unparseable ones compare equal and keep their
                    // relative order because Collections.sort is stable.
                    Long dateMillis1 = 0L;
                    Long dateMillis2 = 0L;
                    if(date1 != null) {
                        dateMillis1 = date1.getTime();
                    }
                    if(date2 != null) {
                        dateMillis2 = date2.getTime();
                    }

                    return dateMillis1.compareTo(dateMillis2);
                }
            });
        }
        
        return personas;
    }
}
