/*
 * Sends the user to rate this app on Google Play in one of three ways: the in-app review flow of
 * the Play Core review API, the Play web reviews page, or the Play Store app with a web fallback.
 * The three companion methods are independent and keep no state. Each one uses the caller's
 * Context both to build requests and to start activities.
 */
package com.brirolin.module.login.google

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.Toast
import com.google.android.gms.auth.UserRecoverableAuthException
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory

class MarketHelper {

    companion object {

        @JvmStatic
        fun openGooglePlayCommentBySdk(context: Context) {
            // The try covers only the synchronous setup calls. A failed review request arrives
            // later as an unsuccessful task in the listener, where it is only logged.
            try {
                val manager = ReviewManagerFactory.create(context)
                val request: Task<ReviewInfo> = manager.requestReviewFlow()
                request.addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        // We got the ReviewInfo  object
                        val reviewInfo: ReviewInfo = task.result
                        Log.e("ReviewAPI", "Launch success: $reviewInfo")
                        // launchReviewFlow needs an Activity, so this path requires the passed
                        // context to be one.
                        val flow = manager.launchReviewFlow(context as Activity, reviewInfo)
                        flow.addOnFailureListener {
                            Log.e("ReviewAPI", "启动应用内评价弹窗失败 $it")
                        }
                        flow.addOnSuccessListener {
                            Log.e("ReviewAPI", "启动应用内评价弹窗成功 ")
                        }
                        flow.addOnCanceledListener {
                            Log.e("ReviewAPI", "启动应用内评价弹窗取消 ")
                        }
                    } else {
                        // There was some problem, continue regardless of the result.
                        if (task.exception is ApiException) {
                            Log.e("ReviewAPI", "Error: ${task.exception}")
                        } else {
                            Log.e("ReviewAPI", "Error: ${task.exception}")
                        }
                    }
                }
            } catch (e: java.lang.Exception) {
                // Only these two exception types get a response; any other exception thrown during
                // setup is swallowed.
                if (e is GooglePlayServicesNotAvailableException) {
                    Toast.makeText(context, "GooglePlayServicesNotAvailable please check", Toast.LENGTH_SHORT).show()
                } else if (e is UserRecoverableAuthException) {
                    // The exception carries an intent that lets the user resolve the problem, so
                    // it is started directly.
                    val intent: Intent? = e.intent
                    context.startActivity(intent)
                }
            }
        }

        @JvmStatic
        fun openGooglePlayCommentPage(context: Context) {
            val packageName: String = context.packageName
            val url = "https://play.google.com/store/apps/details?id=$packageName&showAllReviews=true"
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            context.startActivity(intent)
        }

        /**
         * 打开调用系统应用市场的方式
         *
         * @param context
         */
        @JvmStatic
        fun openGooglePlayReview(context: Context) {
            val packageName: String = context.getPackageName()
            val uri = Uri.parse("market://details?id=$packageName")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            try {
                // setPackage pins the intent to the Play Store app. When that app is not
                // installed, startActivity throws ActivityNotFoundException, and the catch reopens
                // the same listing as an https URL for any handler.
                intent.setPackage("com.android.vending")
                context.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                val url = "https://play.google.com/store/apps/details?id=$packageName"
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                context.startActivity(intent)
            }
        }
    }


}
