// Stand-in for Firebase Authentication: a signed-up account (see FirebaseAuth).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.UUID;

public class FirebaseUser {
  private final String uid;
  private String email;
  final String password;
  private final String token = UUID.randomUUID().toString();

  FirebaseUser(String uid, String email, String password) { this.uid = uid; this.email = email; this.password = password; }

  public String getUid() { return uid; }

  public String getEmail() { return email; }

  /**
   * forceRefresh is ignored and the same token comes back for the life of this object; Firebase
   * issues ID tokens that expire and are renewed.
   */
  public Task<GetTokenResult> getIdToken(boolean forceRefresh) { return Tasks.forResult(new GetTokenResult(token)); }

  public Task<Void> reauthenticate(AuthCredential credential) {
    return email.equals(credential.email) && password.equals(credential.password) ? Tasks.forResult(null) : Tasks.forException(new Exception("The password is invalid."));
  }

  public Task<Void> updateEmail(String newEmail) {
    FirebaseAuth auth = FirebaseAuth.getInstance();
    if (auth.users.containsKey(newEmail)) return Tasks.forException(new Exception("The email address is already in use by another account."));
    auth.users.remove(email);
    auth.users.put(email = newEmail, this);
    return Tasks.forResult(null);
  }
}
