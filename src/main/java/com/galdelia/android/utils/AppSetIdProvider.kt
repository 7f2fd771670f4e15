package com.galdelia.android.utils

import android.content.Context
import android.util.Log
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import java.lang.reflect.Proxy
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Provides access to Google Play AppSet ID
 * 
 * AppSet ID is available via reflection to avoid hard dependency on Play Services.
 * If the AppSet library is not available, the ID will remain null.
 * 
 * Note: initialization waits up to 2 seconds for the AppSet ID callback.
 */
internal class AppSetIdProvider(
    context: Context?
) {
    
    /**
     * Stays null when the context is null, the AppSet classes are missing, or the fetch fails or
     * times out.
     */
    var appSetId: String? = null
        private set
    
    /**
     * Holds "app" when the reported scope equals AppSetIdInfo.SCOPE_APP and "developer" otherwise.
     * It can stay null even when appSetId is set, if reading the scope fails.
     */
    var appSetIdScope: String? = null
        private set
    
    /**
     * All work runs in the constructor, so creating this object can block the calling thread for
     * up to 2 seconds.
     */
    init {
        if (context != null) {
            try {
                Log.d("GaldeliaSDK", "AppSetIdProvider: Initializing...")
                // Try to get AppSet ID via Play Services AppSet library using reflection
                // to avoid hard dependency - class will only be found if library is present
                Class.forName("com.google.android.gms.appset.AppSet")
                Log.d("GaldeliaSDK", "AppSetIdProvider: AppSet class found, fetching ID...")
                fetchAppSetId(context)
                Log.d("GaldeliaSDK", "AppSetIdProvider: Completed. ID=${appSetId}, Scope=${appSetIdScope}")
            } catch (e: ClassNotFoundException) {
                // Play Services AppSet library not available
                Log.d("GaldeliaSDK", "AppSetIdProvider: AppSet library not available (ClassNotFoundException)")
            } catch (e: NoClassDefFoundError) {
                // Play Services classes not found at runtime
                Log.d("GaldeliaSDK", "AppSetIdProvider: AppSet classes not found at runtime (NoClassDefFoundError)")
            } catch (e: Exception) {
                // Any other error - log and leave the ID unset
                Log.d("GaldeliaSDK", "AppSet ID not available: ${e.message}")
            }
        } else {
            Log.d("GaldeliaSDK", "AppSetIdProvider: Context is null, skipping initialization")
        }
    }
    
    private fun fetchAppSetId(context: Context) {
        try {
            val appSetClass = Class.forName("com.google.android.gms.appset.AppSet")
            val getClientMethod = appSetClass.getMethod("getClient", Context::class.java)
            // getClient is static, so it is invoked with a null receiver.
            val client = getClientMethod.invoke(null, context)
            
            if (client == null) {
                return
            }
            
            val getAppSetIdInfoMethod = client.javaClass.getMethod("getAppSetIdInfo")
            val task = getAppSetIdInfoMethod.invoke(client)
            
            if (task == null) {
                return
            }
            
            // Create listener objects - we'll use them to wait for the callback
            val successListenerHolder = arrayOfNulls<Any>(1)
            // A single count is enough because whichever listener fires first releases the wait. A
            // later countDown at zero has no effect.
            val latch = CountDownLatch(1)
            val successListener = Proxy.newProxyInstance(
                AppSetIdProvider::class.java.classLoader,
                arrayOf(OnSuccessListener::class.java)
            ) { _, method, args ->
                if (method.name == "onSuccess") {
                    // countDown happens-before await returns, so the waiting thread sees this
                    // stored value without further synchronization.
                    val result = args?.get(0)
                    val appSetIdInfo = result
                    successListenerHolder[0] = appSetIdInfo
                    latch.countDown()
                }
                null
            }
            
            val failureListener = Proxy.newProxyInstance(
                AppSetIdProvider::class.java.classLoader,
                arrayOf(OnFailureListener::class.java)
            ) { _, method, args ->
                if (method.name == "onFailure") {
                    Log.d("GaldeliaSDK", "AppSet ID fetch failed: ${args?.get(0)}")
                    latch.countDown()
                }
                null
            }
            
            // Add listeners using reflection
            val addOnSuccessListenerMethod = task.javaClass.getMethod("addOnSuccessListener", 
                OnSuccessListener::class.java)
            // The failure listener goes on the Task returned here, so its method is looked up on
            // that object's runtime class.
            val taskWithSuccessListener = addOnSuccessListenerMethod.invoke(task, successListener)
            
            val addOnFailureListenerMethod = taskWithSuccessListener.javaClass.getMethod("addOnFailureListener", 
                OnFailureListener::class.java)
            addOnFailureListenerMethod.invoke(taskWithSuccessListener, failureListener)
            
            // Wait up to 2 seconds for either listener to fire
            if (latch.await(2L, TimeUnit.SECONDS)) {
                val result = successListenerHolder[0]
                // Null here means the failure listener released the latch, or the success callback
                // delivered null.
                if (result != null) {
                    Log.d("GaldeliaSDK", "AppSetIdProvider: Callback completed successfully")
                    parseAppSetIdInfo(result)
                } else {
                    Log.d("GaldeliaSDK", "AppSetIdProvider: Callback completed but result is null")
                }
            } else {
                Log.d("GaldeliaSDK", "AppSetIdProvider: Timeout waiting for AppSet ID callback (2 seconds)")
            }
        } catch (e: Exception) {
            Log.d("GaldeliaSDK", "Error fetching AppSet ID: ${e.javaClass.simpleName} - ${e.message}")
        }
    }
    
    private fun parseAppSetIdInfo(appSetIdInfo: Any) {
        try {
            val appSetIdInfoClass = appSetIdInfo.javaClass
            val getIdMethod = appSetIdInfoClass.getMethod("getId")
            val getScopeMethod = appSetIdInfoClass.getMethod("getScope")
            
            // The id is stored before the scope is read, so a scope failure leaves appSetId set
            // and appSetIdScope null.
            appSetId = getIdMethod.invoke(appSetIdInfo) as String?
            
            val scope = getScopeMethod.invoke(appSetIdInfo) as Int
            val appSetIdInfoClass2 = Class.forName("com.google.android.gms.appset.AppSetIdInfo")
            val scopeAppField = appSetIdInfoClass2.getField("SCOPE_APP")
            // SCOPE_APP is a static field, so getInt takes a null receiver. It is read from the
            // library rather than repeated here.
            val scopeAppValue = scopeAppField.getInt(null)
            appSetIdScope = if (scope == scopeAppValue) "app" else "developer"
            
            Log.d("GaldeliaSDK", "AppSet ID retrieved successfully")
        } catch (e: Exception) {
            Log.d("GaldeliaSDK", "Error parsing AppSet ID: ${e.message}")
        }
    }
}
