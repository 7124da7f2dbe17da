// Stand-in for Firebase Cloud Storage: a finished transfer, reporting to listeners as they are added.
package com.google.firebase.storage;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public abstract class StorageTask<R> {
  private final R result;
  private final Exception error;

  StorageTask(R result, Exception error) { this.result = result; this.error = error; }

  public StorageTask<R> addOnSuccessListener(OnSuccessListener<? super R> listener) {
    if (error == null) listener.onSuccess(result);
    return this;
  }

  public StorageTask<R> addOnFailureListener(OnFailureListener listener) {
    if (error != null) listener.onFailure(error);
    return this;
  }
}
