/*
 * Generic mutable pair whose two public fields can be read and replaced directly.
 */
package flyp.android.pojo;

public class Duo<S,T> {
	public S val1;
	public T val2;
	
	public Duo(S val1, T val2) {
		this.val1 = val1;
		this.val2 = val2;
	}
}
