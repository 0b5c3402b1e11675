/*
 * Wraps Retrofit's asynchronous enqueue so that every result is posted to the main looper and
 * split into three outcomes: a success body, an HTTP error text, or a transport failure with no
 * answer.
 */
package de.valvidex.core.network;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Runs REST calls in the background and reports their outcome on the main thread.
 */
public final class NetworkCalls {

    /**
     * Static helpers only; the class is never instantiated.
     */
    private NetworkCalls() {
    }

    /**
     * A 2xx answer goes to onSuccess with its body, which may be null. Any other HTTP status goes to
     * onError with the status code and text, and a call that got no answer at all goes to
     * onFailure.
     */
    public static <T> void enqueueCall(Call<T> call, final ResponseCallback<T> callback) {
        // Built on the main looper and not on the caller's looper, so enqueueCall may be called
        // from any thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, final Response<T> response) {
                // Posting moves delivery to the main thread, whatever executor Retrofit used for
                // this callback.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response.isSuccessful()) {
                            callback.onSuccess(response.body());
                        } else {
                            // For example, a 404 with the message Not Found becomes "404 Not
                            // Found"; the error body is not read.
                            callback.onError(response.code() + " " + response.message());
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only the fact of failure reaches the callback; the Throwable is not
                        // passed on.
                        callback.onFailure();
                    }
                });
            }
        });
    }

    /**
     * Outcome of one REST call, delivered on the main thread.
     */
    public interface ResponseCallback<T> {
        void onSuccess(T body);

        void onError(String message);

        void onFailure();
    }
}
