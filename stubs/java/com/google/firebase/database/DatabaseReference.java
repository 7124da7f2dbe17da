// Stand-in for Firebase Realtime Database: a path of the in-memory tree to read and write.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.Collections;
import java.util.Map;

public class DatabaseReference extends Query {
  public interface CompletionListener { void onComplete(DatabaseError error, DatabaseReference ref); }

  DatabaseReference(String path) { super(path); }

  public DatabaseReference child(String path) { return new DatabaseReference(FirebaseDatabase.join(this.path, path)); }

  public String getKey() { return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1); }

  public DatabaseReference push() { return child(FirebaseDatabase.pushKey()); }

  public Task<Void> setValue(Object value) { setValue(value, null); return Tasks.forResult(null); }

  public void setValue(Object value, CompletionListener listener) { updateChildren(Collections.singletonMap("", value), listener); }

  public Task<Void> updateChildren(Map<String, ?> update) { updateChildren(update, null); return Tasks.forResult(null); }

  // Keys may be paths ("a/b/c"); all of them are written before any listener hears of it.
  public void updateChildren(Map<String, ?> update, CompletionListener listener) {
    FirebaseDatabase.write(path, update);
    if (listener != null) new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(null, this));
  }
}
