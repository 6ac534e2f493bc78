package project.gartaro.dassdk.object;

import java.util.ArrayList;

/**
 * A simple circular array list, contains a list of Object and an index to point in that list. The method next() and previous() permits to navigate in the circular list.
 * 
 * @param <E>
 * 
 */
public class CircularArrayList<E> extends ArrayList<E> {
	/**
	 * Shared by next(), previous() and current(); get(int) also moves it.
	 */
	private Integer currentIndex = 0;

	public void setCurrentIndex(int index) {
		currentIndex = index;
	}

	@Override
	public E get(int index) {
		// Any plain get() call repositions the cursor, so next() continues from that index.
		currentIndex = index;
		return super.get(currentIndex);
	}

	public E next() {
		++currentIndex;
		// Wraps from the last element back to 0; on an empty list the following get still throws.
		if (currentIndex >= size()) {
			currentIndex = 0;
		}
		return super.get(currentIndex);
	}

	public E previous() {
		--currentIndex;
		// Wraps from 0 to the last element.
		if (currentIndex <= -1) {
			currentIndex = size() - 1;
		}
		return super.get(currentIndex);
	}

	public E current() {
		return get(currentIndex);
	}

	public int getCurrentIndex() {
		return currentIndex;
	}
}
