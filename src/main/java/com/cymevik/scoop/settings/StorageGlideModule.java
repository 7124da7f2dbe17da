/*
 * Adds a new model type to Glide. registerComponents appends a loader that turns a
 * StorageReference into an InputStream, and StorageFetcher downloads the file through getStream
 * and hands the stream to Glide's decoders, which then cache it like any remote image.
 */
package com.cymevik.scoop.settings;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.signature.ObjectKey;
import com.google.firebase.storage.StorageReference;

import java.io.InputStream;

/**
 * Glide's annotation processor generates GlideApp from this module. It lets Glide load pictures
 * from Storage references, such as a driver's profile picture.
 */
@GlideModule
public class StorageGlideModule extends AppGlideModule {

  @Override
  public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
    // append places this loader after Glide's built-in ones instead of replacing any of them, so
    // other model types load as before.
    registry.append(StorageReference.class, InputStream.class, new ModelLoaderFactory<StorageReference, InputStream>() {
      @NonNull @Override
      public ModelLoader<StorageReference, InputStream> build(@NonNull MultiModelLoaderFactory factory) {
        return new ModelLoader<StorageReference, InputStream>() {
          @Override
          public LoadData<InputStream> buildLoadData(@NonNull StorageReference reference, int width, int height, @NonNull Options options) {
            // The reference itself keys the cache; width, height and options have no effect on
            // what is fetched.
            return new LoadData<>(new ObjectKey(reference), new StorageFetcher(reference));
          }

          // Every StorageReference is accepted, so this loader is tried for all of them.
          @Override public boolean handles(@NonNull StorageReference reference) { return true; }
        };
      }

      @Override public void teardown() { /* empty */ }
    });
  }

  /** Downloads the referenced file as a stream; a missing file fails the load. */
  private static class StorageFetcher implements DataFetcher<InputStream> {
    private final StorageReference reference;

    StorageFetcher(StorageReference reference) { this.reference = reference; }

    @Override
    public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
      // getStream downloads asynchronously; on success the task's stream goes to Glide, and on
      // failure the exception is reported so the load fails.
      reference.getStream()
          .addOnSuccessListener(snapshot -> callback.onDataReady(snapshot.getStream()))
          .addOnFailureListener(callback::onLoadFailed);
    }

    @Override public void cleanup() { /* empty */ }
    /**
     * With nothing done here, a download that has already started runs to its end even if Glide
     * drops the request.
     */
    @Override public void cancel() { /* empty */ }
    @NonNull @Override public Class<InputStream> getDataClass() { return InputStream.class; }
    /**
     * REMOTE tells Glide that the data came over the network, which Glide's disk cache strategy
     * takes into account.
     */
    @NonNull @Override public DataSource getDataSource() { return DataSource.REMOTE; }
  }
}
