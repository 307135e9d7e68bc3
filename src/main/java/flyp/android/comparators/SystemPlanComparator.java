/*
 * Sorts SystemPlan objects by weight in descending order, so the heaviest plan comes first.
 */
package flyp.android.comparators;

import flyp.android.pojo.purchase.SystemPlan;

import java.util.Comparator;

public class SystemPlanComparator implements Comparator<SystemPlan>
	{

		@Override
		public int compare( SystemPlan plan1, SystemPlan plan2 ) {
			// For weights 5 and 2 this returns -1, placing the weight-5 plan first. Equal weights
			// return 0.
			if( plan1.getWeight() > plan2.getWeight() ) { return -1; }
			if( plan1.getWeight() < plan2.getWeight() ) { return 1; }
			return 0;
		}

	}
