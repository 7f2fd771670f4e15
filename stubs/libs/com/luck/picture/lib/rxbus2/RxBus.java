// Stand-in for the PictureSelector fork (com.luck.picture.lib.rxbus2.RxBus): an event bus. Objects
// register; post(event) calls each registered @Subscribe method whose parameter type accepts the
// event, on the thread its ThreadMode names.
package com.luck.picture.lib.rxbus2;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RxBus {

    private static volatile RxBus defaultInstance;

    private final Map<Object, List<Method>> subscribers = new LinkedHashMap<Object, List<Method>>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService background = Executors.newCachedThreadPool();

    public static RxBus getDefault() {
        if (defaultInstance == null) {
            synchronized (RxBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new RxBus();
                }
            }
        }
        return defaultInstance;
    }

    public synchronized boolean isRegistered(Object subscriber) {
        return subscribers.containsKey(subscriber);
    }

    public synchronized void register(Object subscriber) {
        List<Method> methods = new ArrayList<Method>();
        for (Class<?> c = subscriber.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.isAnnotationPresent(Subscribe.class) && m.getParameterTypes().length == 1) {
                    m.setAccessible(true);
                    methods.add(m);
                }
            }
        }
        subscribers.put(subscriber, methods);
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(final Object event) {
        List<Map.Entry<Object, List<Method>>> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<Map.Entry<Object, List<Method>>>(subscribers.entrySet());
        }
        for (Map.Entry<Object, List<Method>> entry : snapshot) {
            final Object subscriber = entry.getKey();
            for (final Method m : entry.getValue()) {
                if (!m.getParameterTypes()[0].isInstance(event)) {
                    continue;
                }
                Runnable call = new Runnable() {
                    @Override
                    public void run() {
                        invoke(subscriber, m, event);
                    }
                };
                ThreadMode mode = m.getAnnotation(Subscribe.class).threadMode();
                if (mode == ThreadMode.MAIN && Looper.myLooper() != Looper.getMainLooper()) {
                    mainHandler.post(call);
                } else if (mode == ThreadMode.NEW_THREAD) {
                    background.execute(call);
                } else {
                    call.run();
                }
            }
        }
    }

    private void invoke(Object subscriber, Method m, Object event) {
        if (!isRegistered(subscriber)) {
            return;
        }
        try {
            m.invoke(subscriber, event);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException(cause);
        }
    }
}
