package com.bradaria.newsdkplay.activity

import android.app.Activity

/**
 * Keeps the pay screens that are open, so one of them can be closed by its class name.
 */
object ActivityCollector {
    private val activities = mutableListOf<Activity>()

    @Synchronized
    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    @Synchronized
    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    @Synchronized
    fun finishOneActivity(className: String) {
        activities.filter { it.javaClass.name == className }.forEach {
            activities.remove(it)
            if (!it.isFinishing) it.finish()
        }
    }
}
