package project.gartaro.dassdk.resources.objects;

/**
 * Triplet is a specific object which contains 3 variables.
 * 
 * @param <K>
 * @param <V>
 * @param <T>
 * 
 */
public class Triplet<K, V, T> {

	/**
	 * The three slots are independent, mutable and may hold null.
	 */
	private K	value1;
	private V	value2;
	private T	value3;

	/**
	 * The values are stored as given, so callers share any mutable objects passed in.
	 */
	public Triplet(K value1, V value2, T value3) {
		super();
		this.value1 = value1;
		this.value2 = value2;
		this.value3 = value3;
	}

	public T getValue3() {
		return value3;
	}

	public void setValue3(T value3) {
		this.value3 = value3;
	}

	public V getValue2() {
		return value2;
	}

	public void setValue2(V value2) {
		this.value2 = value2;
	}

	public K getValue1() {
		return value1;
	}

	public void setValue1(K value1) {
		this.value1 = value1;
	}
}
