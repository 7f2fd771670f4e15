/*
 * Loads FirebaseAnalytics by class name at runtime, calls getInstance(context) and then
 * getAppInstanceId(), and attaches a dynamic-proxy OnCompleteListener to the returned Task. The
 * task's outcome is handed to onResult. requestAppInstanceId returns true only once the listener
 * is attached. A missing class or method, or a null instance or task, makes it return false
 * without attaching anything. resultOrNull reads the finished task and gives its String result, or
 * null when the task did not succeed or could not be read.
 */
package com.galdelia.android.utils

import android.content.Context
import android.util.Log
import java.lang.reflect.Proxy

/**
 * Reflection-based Firebase Analytics client so Firebase remains optional at compile time.
 * Failures are caught and logged instead of being thrown into the host app.
 */
internal class ReflectionFirebaseAppInstanceIdClient : FirebaseAppInstanceIdClient {
    companion object {
        private const val FIREBASE_ANALYTICS_CLASS = "com.google.firebase.analytics.FirebaseAnalytics"
        private const val TASK_CLASS = "com.google.android.gms.tasks.Task"
        private const val ON_COMPLETE_LISTENER_CLASS = "com.google.android.gms.tasks.OnCompleteListener"
    }

    override fun requestAppInstanceId(context: Context, onResult: (String?) -> Unit): Boolean {
        return try {
            val firebaseAnalyticsClass = Class.forName(FIREBASE_ANALYTICS_CLASS)
            val getInstance = firebaseAnalyticsClass.getMethod("getInstance", Context::class.java)
            val analytics = getInstance.invoke(null, context) ?: return false

            val getAppInstanceId = firebaseAnalyticsClass.getMethod("getAppInstanceId")
            val task = getAppInstanceId.invoke(analytics) ?: return false

            val taskClass = Class.forName(TASK_CLASS)
            val listenerClass = Class.forName(ON_COMPLETE_LISTENER_CLASS)
            // Only onComplete forwards anything; the completed task arrives as args[0] and is
            // turned into a String or null before onResult runs.
            val listener = Proxy.newProxyInstance(
                ReflectionFirebaseAppInstanceIdClient::class.java.classLoader,
                arrayOf(listenerClass)
            ) { _, method, args ->
                if (method.name == "onComplete") {
                    onResult(resultOrNull(taskClass, args?.get(0)))
                }
                null
            }

            val addOnCompleteListener = taskClass.getMethod("addOnCompleteListener", listenerClass)
            addOnCompleteListener.invoke(task, listener)
            true
        } catch (throwable: Throwable) {
            Log.d(
                "GaldeliaSDK",
                "FirebaseAppInstanceIdProvider: Firebase Analytics not available (${throwable.javaClass.simpleName})"
            )
            false
        }
    }

    private fun resultOrNull(taskClass: Class<*>, task: Any?): String? {
        if (task == null) return null
        return try {
            // as? makes a non-Boolean return yield null rather than throw.
            val isSuccessful = taskClass.getMethod("isSuccessful").invoke(task) as? Boolean ?: return null
            if (!isSuccessful) return null
            // A result that is not a String, or is null, also becomes null.
            taskClass.getMethod("getResult").invoke(task) as? String
        } catch (_: Throwable) {
            null
        }
    }
}
