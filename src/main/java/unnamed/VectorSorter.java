package unnamed;

import java.util.Vector;

public abstract class VectorSorter{
	/**
	 * Sorts the whole Vector in place using {@link #compare(Object, Object)}.
	 */
	public final void sort(Vector v){
		// An empty Vector gives right -1, so no sorting is done.
		quickSort(v, 0, v.size()-1);
	}

	/**
	 * Quicksort of the elements between left and right, inclusive.
	 */
	private void quickSort(Vector v, int left, int right){
		if(left<right){
			// The middle element is the pivot; compare must be true when both arguments are equal,
			// or the inner scans run past the range bounds.
			Object x = v.elementAt((left+right)/2); //pivot
		
			int i=left-1;
			int j=right+1;
		
			while (true){
				i++; while(!compare(x, v.elementAt(i))){ i++; };
				j--; while(!compare(v.elementAt(j), x)){ j--; };
				if(i<j) swap(v, i, j);
				else {
					if(i>=j){
						// When i and j meet, that element is in its final place and is left out of
						// both halves.
						if (i==j){
							quickSort(v, left, j-1);
							quickSort(v, j+1, right);
							break;
						} else {
							quickSort(v, left, j);
							quickSort(v, i, right);
							break;
						}
					}
				}
			}
		}
	}
	
	//true if f1 may be placed before f2
	public abstract boolean compare(Object f1, Object f2);
	
	static void swap(Vector v, int f1, int f2){
		Object temp = v.elementAt(f1);
		v.setElementAt(v.elementAt(f2), f1);
		v.setElementAt(temp, f2);
	}
	
}
