/*
 * Orders citizens by ascending differenceFromObserver, so sorting puts the smallest difference
 * first.
 */
package model;

import java.util.Comparator;

public class DiffComparator implements Comparator{

	public int compare(Object o1, Object o2) {
		
        Citizen a1 = (Citizen)o1;
        Citizen a2 = (Citizen)o2;

        double ret = a1.differenceFromObserver - a2.differenceFromObserver;

        // Only the sign is returned; for example, 0.7 minus 0.2 gives 1.
        if (ret > 0) return 1;
        else if (ret < 0) return -1;

        return 0;
		
	}

}
