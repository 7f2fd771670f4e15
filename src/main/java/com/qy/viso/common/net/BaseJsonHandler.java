package com.qy.viso.common.net;

/**
 * Response handler for replies in the result/msg envelope: the body is parsed into the
 * HttpBaseResponse subclass given to the constructor and handed to onSuccess, whatever its
 * result; callers check getResult() themselves.
 */
public abstract class BaseJsonHandler<T extends HttpBaseResponse> extends DataJsonHandler<T> {

    public BaseJsonHandler(Class<T> clazz) {
        super(clazz);
    }

    public BaseJsonHandler(Class<T> clazz, boolean reloginOnAuthFailure) {
        super(clazz, reloginOnAuthFailure);
    }

    // Declared again so that raw subclasses override onSuccess(HttpBaseResponse).
    @Override
    public abstract void onSuccess(T response);
}
