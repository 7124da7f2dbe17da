// Stand-in for Firebase Cloud Storage: a path in the in-memory store (see FirebaseStorage), read by the
// app's Glide module.
package com.google.firebase.storage;

import com.google.firebase.storage.StreamDownloadTask.TaskSnapshot;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;

public class StorageReference {
  private final String path;

  StorageReference(String path) { this.path = ("/" + path).replaceAll("/+", "/").replaceAll("(.)/$", "$1"); }

  public StorageReference child(String child) { return new StorageReference(path + "/" + child); }

  public String getPath() { return path; }

  public StreamDownloadTask getStream() {
    byte[] bytes = FirebaseStorage.files.get(path);
    // A missing object fails with FileNotFoundException here; Firebase gives a StorageException
    // with code ERROR_OBJECT_NOT_FOUND.
    return bytes == null ? new StreamDownloadTask(null, new FileNotFoundException("Object does not exist at location " + path))
        : new StreamDownloadTask(new TaskSnapshot(new ByteArrayInputStream(bytes)), null);
  }

  @Override public boolean equals(Object o) { return o instanceof StorageReference && path.equals(((StorageReference) o).path); }

  @Override public int hashCode() { return path.hashCode(); }
}
