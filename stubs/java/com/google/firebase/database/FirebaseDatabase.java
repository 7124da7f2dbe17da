// Stand-in for Firebase Realtime Database: one JSON tree per process, kept in memory, with its listeners.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseDatabase {
  private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
  // Firebase's key order: keys that are 32-bit integers first, by value, then the rest as strings.
  static final Comparator<String> KEYS = (a, b) -> {
    Long x = index(a), y = index(b);
    return x != null && y != null ? x.compareTo(y) : x != null ? -1 : y != null ? 1 : a.compareTo(b);
  };
  private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
  private static final Random random = new Random();
  private static final int[] lastRandom = new int[12];
  private static long lastPush;
  private static Object root;
  private static final List<Listener> listeners = new CopyOnWriteArrayList<>();

  private static class Listener {
    final Query query; final Object listener; final boolean once; Object last;
    Listener(Query query, Object listener, boolean once) { this.query = query; this.listener = listener; this.once = once; }
  }

  public static FirebaseDatabase getInstance() { return INSTANCE; }

  public DatabaseReference getReference() { return new DatabaseReference(""); }

  public DatabaseReference getReference(String path) { return new DatabaseReference(join(path, "")); }

  /** Stand-in support: replaces the whole tree with the given one (maps, lists, strings, numbers, booleans). */
  public static synchronized void seed(Map<String, ?> tree) { write("", Collections.singletonMap("", tree)); }

  /**
   * Any key is accepted here; Firebase rejects keys containing '.', '#', '$', '[' or ']'.
   */
  static synchronized void write(String path, Map<String, ?> updates) {
    Map<String, Object> values = new LinkedHashMap<>();
    for (Map.Entry<String, ?> e : updates.entrySet()) values.put(join(path, e.getKey()), normalize(e.getValue()));
    for (Map.Entry<String, Object> e : values.entrySet()) root = put(root, segments(e.getKey()), 0, e.getValue());
    for (Listener l : listeners) deliver(l, false);
  }

  static synchronized void listen(Query query, Object listener, boolean once) {
    Listener l = new Listener(query, listener, once);
    if (!once) listeners.add(l);
    deliver(l, true);
  }

  static void unlisten(Object listener) { listeners.removeIf(l -> l.listener == listener); }

  static synchronized Object get(String path) { return get(root, path); }

  static Object get(Object node, String path) {
    for (String s : segments(path)) node = node instanceof Map ? ((Map<?, ?>) node).get(s) : null;
    return node;
  }

  // Sends a listener what changed since it last heard, on the main looper.
  private static void deliver(Listener l, boolean first) {
    Object now = l.query.evaluate(), old = l.last;
    l.last = now;
    DatabaseReference ref = l.query.getRef();
    if (l.listener instanceof ValueEventListener) {
      if (first || !Objects.equals(old, now)) post(l, () -> ((ValueEventListener) l.listener).onDataChange(new DataSnapshot(ref, now)));
      return;
    }
    // onChildMoved is never called, even when a child changes place in a sorted query, and
    // onCancelled never happens; Firebase sends moves for ordered queries and cancels reads it
    // refuses.
    ChildEventListener c = (ChildEventListener) l.listener;
    Map<?, ?> before = old instanceof Map ? (Map<?, ?>) old : Collections.emptyMap(), after = now instanceof Map ? (Map<?, ?>) now : Collections.emptyMap();
    String previous = null;
    for (Map.Entry<?, ?> e : after.entrySet()) {
      String key = (String) e.getKey(), prev = previous;
      DataSnapshot snapshot = new DataSnapshot(ref.child(key), e.getValue());
      if (!before.containsKey(key)) post(l, () -> c.onChildAdded(snapshot, prev));
      else if (!before.get(key).equals(e.getValue())) post(l, () -> c.onChildChanged(snapshot, prev));
      previous = key;
    }
    for (Map.Entry<?, ?> e : before.entrySet())
      if (!after.containsKey(e.getKey())) post(l, () -> c.onChildRemoved(new DataSnapshot(ref.child((String) e.getKey()), e.getValue())));
  }

  private static void post(Listener l, Runnable r) {
    new Handler(Looper.getMainLooper()).post(() -> { if (l.once || listeners.contains(l)) r.run(); });
  }

  static String join(String path, String child) { return String.join("/", segments(path + "/" + child)); }

  private static List<String> segments(String path) {
    List<String> list = new ArrayList<>();
    for (String s : path.split("/")) if (!s.isEmpty()) list.add(s);
    return list;
  }

  // Path copying, so snapshots already handed out never change.
  @SuppressWarnings("unchecked")
  private static Object put(Object node, List<String> path, int i, Object value) {
    if (i == path.size()) return value;
    Map<String, Object> map = new TreeMap<>(KEYS);
    if (node instanceof Map) map.putAll((Map<String, Object>) node);
    Object child = put(map.get(path.get(i)), path, i + 1, value);
    if (child == null) map.remove(path.get(i)); else map.put(path.get(i), child);
    return map.isEmpty() ? null : map;
  }

  // 20-character keys: 8 for the time in milliseconds, 12 random ones counted up within the same millisecond.
  static synchronized String pushKey() {
    long now = System.currentTimeMillis();
    char[] key = new char[20];
    for (int i = 7, t = 0; i >= 0; i--, t++) key[i] = PUSH_CHARS.charAt((int) ((now >> (6 * t)) & 63));
    if (now == lastPush) {
      int i = 11;
      while (lastRandom[i] == 63) lastRandom[i--] = 0;
      lastRandom[i]++;
    } else for (int i = 0; i < 12; i++) lastRandom[i] = random.nextInt(64);
    lastPush = now;
    for (int i = 0; i < 12; i++) key[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
    return new String(key);
  }

  private static Long index(String key) {
    if (!key.matches("0|-?[1-9]\\d{0,9}")) return null;
    long n = Long.parseLong(key);
    return n >= Integer.MIN_VALUE && n <= Integer.MAX_VALUE ? n : null;
  }

  // A written value as the tree keeps it: maps by key, lists as maps by index, whole numbers as Long, enums by name.
  static Object normalize(Object v) {
    if (v == null || v instanceof String || v instanceof Boolean) return v;
    if (v instanceof Double || v instanceof Float) {
      double d = ((Number) v).doubleValue();
      return d == Math.rint(d) && Math.abs(d) < 1e15 ? (Object) (long) d : (Object) d;
    }
    if (v instanceof Number) return ((Number) v).longValue();
    if (v instanceof Enum) return ((Enum<?>) v).name();
    // ServerValue.TIMESTAMP becomes this device's clock at the moment of the write; Firebase fills
    // in the server's time.
    if (v instanceof Map && ServerValue.TIMESTAMP.equals(v)) return System.currentTimeMillis();
    Map<String, Object> map = new TreeMap<>(KEYS);
    if (v instanceof Map) for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) map.put(String.valueOf(e.getKey()), normalize(e.getValue()));
    else if (v instanceof Collection) for (Object o : (Collection<?>) v) map.put(String.valueOf(map.size()), normalize(o));
    else try {
      for (Method m : v.getClass().getMethods()) {
        String n = m.getName(), p = n.startsWith("get") ? n.substring(3) : n.startsWith("is") && m.getReturnType() == boolean.class ? n.substring(2) : "";
        if (p.isEmpty() || m.getParameterCount() > 0 || Modifier.isStatic(m.getModifiers()) || n.equals("getClass") || m.isAnnotationPresent(Exclude.class)) continue;
        map.put(Character.toLowerCase(p.charAt(0)) + p.substring(1), normalize(m.invoke(v)));
      }
      for (Field f : v.getClass().getFields())
        if (!Modifier.isStatic(f.getModifiers()) && !f.isAnnotationPresent(Exclude.class)) map.put(f.getName(), normalize(f.get(v)));
    } catch (ReflectiveOperationException e) {
      throw new DatabaseException("Failed to convert " + v.getClass().getName() + ": " + e);
    }
    map.values().removeIf(Objects::isNull);
    return map.isEmpty() ? null : map;
  }

  // A stored value as getValue() gives it: Map, or List where the keys are array indexes, as Firebase does.
  static Object plain(Object v) {
    if (!(v instanceof Map)) return v;
    Map<?, ?> map = (Map<?, ?>) v;
    long max = -1;
    for (Object k : map.keySet()) {
      Long i = index((String) k);
      max = i == null || i < 0 ? Long.MAX_VALUE : Math.max(max, i);
    }
    if (max < 2L * map.size()) {
      List<Object> list = new ArrayList<>(Collections.nCopies((int) max + 1, null));
      for (Map.Entry<?, ?> e : map.entrySet()) list.set(Integer.parseInt((String) e.getKey()), plain(e.getValue()));
      return list;
    }
    Map<String, Object> out = new LinkedHashMap<>();
    for (Map.Entry<?, ?> e : map.entrySet()) out.put((String) e.getKey(), plain(e.getValue()));
    return out;
  }
}
