// Stand-in for Firebase Realtime Database: a value of the in-memory tree as it was at one moment.
package com.google.firebase.database;

import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
  private final DatabaseReference ref;
  private final Object value;

  DataSnapshot(DatabaseReference ref, Object value) { this.ref = ref; this.value = value; }

  public boolean exists() { return value != null; }

  public String getKey() { return ref.getKey(); }

  public Object getValue() { return FirebaseDatabase.plain(value); }

  /**
   * Conversion goes through Gson, which fills fields directly and needs no no-argument
   * constructor; Firebase's mapper uses setters or public fields and fails without one.
   */
  public <T> T getValue(Class<T> type) {
    try {
      return new Gson().fromJson(new Gson().toJsonTree(getValue()), type);
    } catch (RuntimeException e) {
      throw new DatabaseException("Failed to convert value to " + type.getName() + ": " + e);
    }
  }

  public DataSnapshot child(String path) { return new DataSnapshot(ref.child(path), FirebaseDatabase.get(value, path)); }

  public long getChildrenCount() { return value instanceof Map ? ((Map<?, ?>) value).size() : 0; }

  public Iterable<DataSnapshot> getChildren() {
    List<DataSnapshot> children = new ArrayList<>();
    if (value instanceof Map) for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) children.add(new DataSnapshot(ref.child((String) e.getKey()), e.getValue()));
    return children;
  }
}
