// Stand-in for the renamed Picasso RequestCreator (com.squareup.picasso1): delegates to Picasso 2.5.2.
package com.squareup.picasso1;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class RequestCreator {

    // 2.5.2 refuses get() on the main thread; such calls run here while the caller blocks.
    private static final ExecutorService GET_EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "picasso1-get");
            thread.setDaemon(true);
            return thread;
        }
    });

    // 2.5.2 holds targets weakly and keys them by identity, so each Target keeps one adapter for
    // as long as it lives (a new load then replaces the previous one); the adapter holds the
    // Target weakly so that the entry goes with it. into(Target) runs on the main thread only.
    private static final Map<Target, TargetAdapter> ADAPTERS = new WeakHashMap<>();

    private final com.squareup.picasso.RequestCreator creator;

    RequestCreator(com.squareup.picasso.RequestCreator creator) {
        this.creator = creator;
    }

    public RequestCreator centerInside() {
        creator.centerInside();
        return this;
    }

    public RequestCreator centerCrop() {
        creator.centerCrop();
        return this;
    }

    public RequestCreator config(Bitmap.Config config) {
        creator.config(config);
        return this;
    }

    public RequestCreator memoryPolicy(MemoryPolicy policy, MemoryPolicy... additional) {
        com.squareup.picasso.MemoryPolicy[] more = new com.squareup.picasso.MemoryPolicy[additional.length];
        for (int i = 0; i < additional.length; i++) {
            more[i] = com.squareup.picasso.MemoryPolicy.valueOf(additional[i].name());
        }
        creator.memoryPolicy(com.squareup.picasso.MemoryPolicy.valueOf(policy.name()), more);
        return this;
    }

    public RequestCreator rotate(float degrees) {
        creator.rotate(degrees);
        return this;
    }

    public RequestCreator transform(final Transformation transformation) {
        creator.transform(new com.squareup.picasso.Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                return transformation.transform(source);
            }

            @Override
            public String key() {
                return transformation.key();
            }
        });
        return this;
    }

    public RequestCreator resize(int targetWidth, int targetHeight) {
        creator.resize(targetWidth, targetHeight);
        return this;
    }

    public RequestCreator resizeDimen(int targetWidthResId, int targetHeightResId) {
        creator.resizeDimen(targetWidthResId, targetHeightResId);
        return this;
    }

    public RequestCreator onlyScaleDown() {
        creator.onlyScaleDown();
        return this;
    }

    public RequestCreator priority(Picasso.Priority priority) {
        creator.priority(com.squareup.picasso.Picasso.Priority.valueOf(priority.name()));
        return this;
    }

    /** Synchronous load; on the main thread it runs on a worker thread while the caller waits. */
    public Bitmap get() throws IOException {
        // On the main thread this stub blocks the caller until a worker thread has loaded the
        // bitmap, unlike Picasso, whose get() throws IllegalStateException there.
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            return creator.get();
        }
        try {
            return GET_EXECUTOR.submit(new Callable<Bitmap>() {
                @Override
                public Bitmap call() throws IOException {
                    return creator.get();
                }
            }).get();
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof IOException) {
                throw (IOException) cause;
            }
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IOException(cause);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new InterruptedIOException("interrupted while loading");
        }
    }

    /** Delivered later on the main thread (after Picasso's dispatcher batch delay). */
    public void into(Target target) {
        TargetAdapter adapter = ADAPTERS.get(target);
        if (adapter == null) {
            adapter = new TargetAdapter(target);
            ADAPTERS.put(target, adapter);
        }
        creator.into(adapter);
    }

    public void into(ImageView target) {
        creator.into(target);
    }

    private static class TargetAdapter implements com.squareup.picasso.Target {
        private final WeakReference<Target> target;

        TargetAdapter(Target target) {
            this.target = new WeakReference<>(target);
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, com.squareup.picasso.Picasso.LoadedFrom from) {
            Target t = target.get();
            if (t != null) {
                t.onBitmapLoaded(bitmap, Picasso.LoadedFrom.valueOf(from.name()));
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            Target t = target.get();
            if (t != null) {
                t.onBitmapFailed(errorDrawable);
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            Target t = target.get();
            if (t != null) {
                t.onPrepareLoad(placeHolderDrawable);
            }
        }
    }
}
