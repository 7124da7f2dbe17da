// Stand-in for Firebase Authentication: email/password accounts kept in memory for the process.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {
  public interface AuthStateListener { void onAuthStateChanged(FirebaseAuth auth); }

  private static final FirebaseAuth INSTANCE = new FirebaseAuth();
  final Map<String, FirebaseUser> users = new HashMap<>();
  private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
  private FirebaseUser current;

  public static FirebaseAuth getInstance() { return INSTANCE; }

  /** Test support: signs out and forgets every account; listeners stay. */
  public static void reset() { INSTANCE.users.clear(); INSTANCE.signOut(); }

  public FirebaseUser getCurrentUser() { return current; }

  /**
   * Any email text and any password are accepted, and the task is already complete; Firebase
   * rejects malformed emails and passwords under six characters, and finishes later.
   */
  public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
    if (users.containsKey(email)) return Tasks.forException(new Exception("The email address is already in use by another account."));
    FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString().replace("-", ""), email, password);
    users.put(email, user);
    return signIn(user);
  }

  /**
   * Failures here are plain Exception, not the FirebaseAuthException subclasses that Firebase
   * gives.
   */
  public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
    FirebaseUser user = users.get(email);
    if (user == null) return Tasks.forException(new Exception("There is no user record corresponding to this identifier."));
    if (!user.password.equals(password)) return Tasks.forException(new Exception("The password is invalid."));
    return signIn(user);
  }

  public Task<Void> sendPasswordResetEmail(String email) {
    return users.containsKey(email) ? Tasks.forResult(null) : Tasks.forException(new Exception("There is no user record corresponding to this identifier."));
  }

  public void signOut() { current = null; notifyListeners(); }

  public void addAuthStateListener(AuthStateListener listener) { listeners.add(listener); post(listener); }

  public void removeAuthStateListener(AuthStateListener listener) { listeners.remove(listener); }

  private Task<AuthResult> signIn(FirebaseUser user) {
    current = user;
    notifyListeners();
    return Tasks.forResult(() -> user);
  }

  private void notifyListeners() { for (AuthStateListener l : listeners) post(l); }

  private void post(AuthStateListener l) { new Handler(Looper.getMainLooper()).post(() -> l.onAuthStateChanged(this)); }
}
