package com.melnorex.shehryarkhan.hwkommunallibrary.notificationCenter

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper

/**
 * App-wide event bus. The action of each event is its type's name, and every map value arrives
 * as a String extra. Delivery is asynchronous on the main thread, so a poster may still change
 * state after posting and observers see it.
 */
object NotificationCenter {

    private val observers = LinkedHashMap<BroadcastReceiver, MutableSet<String>>()

    @Synchronized
    fun addObserver(context: Context, type: NotificationType, receiver: BroadcastReceiver) {
        // A receiver can observe several types. Adding it again for the same type changes nothing.
        observers.getOrPut(receiver) { HashSet() }.add(type.name)
    }

    @Synchronized
    fun removeObserver(context: Context, receiver: BroadcastReceiver) {
        // Removes the receiver from all of its types at once.
        observers.remove(receiver)
    }

    fun postNotification(context: Context, type: NotificationType, info: Map<String, Any?>) {
        val intent = Intent(type.name)
        for ((key, value) in info) {
            // Values are stored with toString(). For example, 3 arrives as "3", and null stays
            // null.
            intent.putExtra(key, value?.toString())
        }
        val appContext = context.applicationContext ?: context
        Handler(Looper.getMainLooper()).post {
            // Observers are snapshotted and then rechecked before each call. A receiver removed
            // earlier in the same delivery is skipped.
            val receivers = synchronized(this) { observers.filterValues { type.name in it }.keys.toList() }
            for (receiver in receivers) {
                if (synchronized(this) { observers[receiver]?.contains(type.name) == true }) {
                    // onReceive is called directly with the application context. No system
                    // broadcast is sent.
                    receiver.onReceive(appContext, intent)
                }
            }
        }
    }
}
