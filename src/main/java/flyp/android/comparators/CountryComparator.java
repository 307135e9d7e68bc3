/*
 * Orders Country objects alphabetically by name, ignoring case, as a raw Comparator.
 */
package flyp.android.comparators;

import flyp.android.pojo.Country;

import java.util.Comparator;

public class CountryComparator implements Comparator
	{

		@Override
		public int compare( Object o1, Object o2 ) {
			// A non-Country argument throws ClassCastException, and a null name on either side
			// throws NullPointerException.
			final Country c1 = (Country) o1;
			final Country c2 = (Country) o2;
			return c1.getName().compareToIgnoreCase( c2.getName() );

		}

	}
