// Stand-in for Samsung's multiscreen SDK: the answer to an asynchronous request; see README.
package com.samsung.multiscreen;

public interface Result<T> {
    void onSuccess(T result);

    void onError(Error error);
}
