// Stand-in for com.google.firebase.database.Query (firebase-database, not on Maven Central):
// ordering, filtering and listening on the in-memory tree of FirebaseDatabase, in Firebase's order.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a node from FirebaseDatabase's in-memory tree and returns its children, filtered by the
 * equal or end bound, sorted by the chosen order with the key as tie-break, and cut to the last
 * limitLast; each builder returns a changed copy.
 */
public class Query {

    private enum Order { KEY, CHILD, VALUE }

    final List<String> path;
    private Order order = Order.KEY;
    private List<String> orderChild;
    private boolean hasEqual, hasEnd;
    private Object equalValue, endValue;
    private int limitLast = -1;

    Query(List<String> path) {
        this.path = path;
    }

    private Query copy() {
        Query q = new Query(path);
        q.order = order;
        q.orderChild = orderChild;
        q.hasEqual = hasEqual;
        q.equalValue = equalValue;
        q.hasEnd = hasEnd;
        q.endValue = endValue;
        q.limitLast = limitLast;
        return q;
    }

    /**
     * A second orderBy call just replaces the order in this stub, unlike Firebase, which throws
     * when one query is ordered twice.
     */
    public Query orderByChild(String childPath) {
        Query q = copy();
        q.order = Order.CHILD;
        q.orderChild = DatabaseReference.split(childPath);
        return q;
    }

    public Query orderByKey() {
        Query q = copy();
        q.order = Order.KEY;
        return q;
    }

    public Query orderByValue() {
        Query q = copy();
        q.order = Order.VALUE;
        return q;
    }

    public Query equalTo(String value) {
        return equal(value);
    }

    public Query equalTo(double value) {
        return equal(value);
    }

    private Query equal(Object value) {
        Query q = copy();
        q.hasEqual = true;
        q.equalValue = value;
        return q;
    }

    public Query endAt(double value) {
        Query q = copy();
        q.hasEnd = true;
        q.endValue = value;
        return q;
    }

    /**
     * This stub accepts zero or a negative limit, and zero gives null data, unlike Firebase, which
     * throws IllegalArgumentException for a limit that is not positive.
     */
    public Query limitToLast(int limit) {
        Query q = copy();
        q.limitLast = limit;
        return q;
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(path);
    }

    /**
     * Does nothing in this stub, unlike Firebase, which keeps this location's data synced on the
     * device.
     */
    public void keepSynced(boolean keepSynced) {
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        FirebaseDatabase.post(() -> listener.onDataChange(new DataSnapshot(getRef(), data())));
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.addListener(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.removeListener(listener);
    }

    public Task<DataSnapshot> get() {
        TaskCompletionSource<DataSnapshot> source = new TaskCompletionSource<>();
        FirebaseDatabase.post(() -> source.setResult(new DataSnapshot(getRef(), data())));
        return source.getTask();
    }

    /** The data this query sees now: the node, or its matching children in query order. */
    Object data() {
        Object node = FirebaseDatabase.read(path);
        boolean filtered = hasEqual || hasEnd || limitLast >= 0;
        if (!(node instanceof Map)) return filtered ? null : node;
        List<Map.Entry<String, Object>> items = new ArrayList<>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
            if (hasEqual && compare(e, equalValue) != 0) continue;
            if (hasEnd && compare(e, endValue) > 0) continue;
            items.add(e);
        }
        items.sort((a, b) -> {
            int c = order == Order.KEY ? 0 : compareValues(orderValue(a), orderValue(b));
            return c != 0 ? c : FirebaseDatabase.KEY_ORDER.compare(a.getKey(), b.getKey());
        });
        if (limitLast >= 0 && items.size() > limitLast) items = items.subList(items.size() - limitLast, items.size());
        if (items.isEmpty()) return null;
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : items) out.put(e.getKey(), e.getValue());
        return out;
    }

    private int compare(Map.Entry<String, Object> item, Object bound) {
        if (order == Order.KEY) return FirebaseDatabase.KEY_ORDER.compare(item.getKey(), String.valueOf(bound));
        return compareValues(orderValue(item), bound);
    }

    private Object orderValue(Map.Entry<String, Object> item) {
        if (order == Order.VALUE) return item.getValue();
        Object v = item.getValue();
        for (String key : orderChild) v = v instanceof Map ? ((Map<?, ?>) v).get(key) : null;
        return v;
    }

    /** Firebase's value order: null, false, true, numbers, strings, objects. */
    private static int compareValues(Object a, Object b) {
        int c = Integer.compare(rank(a), rank(b));
        if (c != 0) return c;
        if (a instanceof Boolean) return Boolean.compare((Boolean) a, (Boolean) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }
}
