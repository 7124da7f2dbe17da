// Stand-in for Firebase Realtime Database: a view of one path of the in-memory tree, sorted and limited.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
  final String path;
  private String orderBy;
  private Double start, end;
  private Integer first, last;

  Query(String path) { this.path = path; }

  private Query copy() {
    Query q = new Query(path);
    q.orderBy = orderBy; q.start = start; q.end = end; q.first = first; q.last = last;
    return q;
  }

  /**
   * Ordering may be set again and the last one wins; Firebase throws when a query is ordered
   * twice.
   */
  public Query orderByChild(String child) { Query q = copy(); q.orderBy = child; return q; }

  /**
   * Only numeric bounds exist here; Firebase also takes String and boolean bounds and an optional
   * key.
   */
  public Query startAt(double value) { Query q = copy(); q.start = value; return q; }

  public Query endAt(double value) { Query q = copy(); q.end = value; return q; }

  public Query limitToFirst(int limit) { Query q = copy(); q.first = limit; return q; }

  public Query limitToLast(int limit) { Query q = copy(); q.last = limit; return q; }

  public DatabaseReference getRef() { return new DatabaseReference(path); }

  public ValueEventListener addValueEventListener(ValueEventListener listener) { FirebaseDatabase.listen(this, listener, false); return listener; }

  public void addListenerForSingleValueEvent(ValueEventListener listener) { FirebaseDatabase.listen(this, listener, true); }

  public ChildEventListener addChildEventListener(ChildEventListener listener) { FirebaseDatabase.listen(this, listener, false); return listener; }

  public void removeEventListener(ValueEventListener listener) { FirebaseDatabase.unlisten(listener); }

  public void removeEventListener(ChildEventListener listener) { FirebaseDatabase.unlisten(listener); }

  // The value this query shows now: children ordered by the child value (nulls, false, true, numbers, strings, objects), then by key.
  @SuppressWarnings("unchecked")
  Object evaluate() {
    Object node = FirebaseDatabase.get(path);
    if (!(node instanceof Map) || orderBy == null && start == null && end == null && first == null && last == null) return node;
    List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) node).entrySet());
    if (orderBy != null) children.sort((a, b) -> compare(FirebaseDatabase.get(a.getValue(), orderBy), FirebaseDatabase.get(b.getValue(), orderBy)));
    children.removeIf(e -> {
      Object v = orderBy == null ? null : FirebaseDatabase.get(e.getValue(), orderBy);
      return start != null && compare(v, start) < 0 || end != null && compare(v, end) > 0;
    });
    // Both limits may be set and are applied one after the other; Firebase throws when a query is
    // given a second limit.
    if (first != null && children.size() > first) children = children.subList(0, first);
    if (last != null && children.size() > last) children = children.subList(children.size() - last, children.size());
    Map<String, Object> result = new LinkedHashMap<>();
    for (Map.Entry<String, Object> e : children) result.put(e.getKey(), e.getValue());
    return result.isEmpty() ? null : result;
  }

  private static int rank(Object v) {
    return v == null ? 0 : v instanceof Boolean ? ((Boolean) v ? 2 : 1) : v instanceof Number ? 3 : v instanceof String ? 4 : 5;
  }

  private static int compare(Object a, Object b) {
    int r = rank(a) - rank(b);
    if (r != 0) return r;
    if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
    return a instanceof String ? ((String) a).compareTo((String) b) : 0;
  }
}
