// Stand-in for Google Play services Task: an already finished task; listeners are called at once.
package com.google.android.gms.tasks;

public class Task<T> {
	private final T result;
	private final Exception error;

	public Task(T result, Exception error) {
		this.result = result;
		this.error = error;
	}

	public boolean isSuccessful() {
		return error == null;
	}

	public <X extends Throwable> T getResult(Class<X> type) throws X {
		if (type.isInstance(error)) {
			throw type.cast(error);
		}
		if (error != null) {
			// Play services throws RuntimeExecutionException for other failures.
			throw new IllegalStateException(error);
		}
		return result;
	}

	/**
	 * Listeners run at once; Play services posts them to the main thread.
	 */
	public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
		if (error == null) {
			listener.onSuccess(result);
		}
		return this;
	}

	public Task<T> addOnFailureListener(OnFailureListener listener) {
		if (error != null) {
			listener.onFailure(error);
		}
		return this;
	}

	public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
		listener.onComplete(this);
		return this;
	}
}
