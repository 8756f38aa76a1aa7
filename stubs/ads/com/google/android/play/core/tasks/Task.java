// Stand-in for Play Core's Task: already complete, so success listeners run at once.
package com.google.android.play.core.tasks;

public final class Task<T> {
    private final T result;

    public Task(T result) {
        this.result = result;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        // Runs synchronously, unlike the real task.
        listener.onSuccess(result);
        return this;
    }
}
