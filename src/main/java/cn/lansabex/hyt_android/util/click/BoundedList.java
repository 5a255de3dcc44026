/*
 * Keeps only the most recent entries and evicts from the front once the count passes the limit.
 * getItems returns the backing list itself, so holders of it see later additions and can change
 * it.
 */
package cn.lansabex.hyt_android.util.click;

import java.util.LinkedList;
import java.util.List;

/**
 * A list that keeps at most {@code capacity} items: adding past it drops the oldest.
 */
public class BoundedList<T> {
    private final int capacity;
    private final LinkedList<T> items = new LinkedList<>();

    public BoundedList(int capacity) {
        this.capacity = capacity;
    }

    public void add(T item) {
        items.add(item);
        // The check comes after adding, so with capacity 3 the fourth add removes the first.
        if (items.size() > capacity) {
            items.removeFirst();
        }
    }

    public List<T> getItems() {
        return items;
    }
}
