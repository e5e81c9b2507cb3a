/*
 * Relays download-status and notification-button broadcasts to a DownloadNoticeService. The
 * constructor derives fourteen action names from the package prefix, registers this receiver on
 * the given Service with a filter of those actions, and records it in ReceiverManager. onReceive
 * then resolves an ad key from the intent extras, picks a handler by action and forwards the key,
 * adding a percentage for progress updates. The service reference is shared mutable state that
 * onReceive checks before each forwarded call, while a notice click opens DownloadListActivity
 * directly.
 */
package com.ja.adx.qiming.biz.download.receiver;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.ja.adx.qiming.ad.activity.DownloadListActivity;
import com.ja.adx.qiming.biz.download.service.DownloadNoticeService;
import com.ja.adx.qiming.internal.DownloadInfoManager;
import com.ja.adx.qiming.internal.IntentFilters;
import com.ja.adx.qiming.internal.ReceiverManager;

/**
 * Turns download broadcasts scoped by the package prefix into calls on the service. Every
 * forwarded call except notice click is skipped while service is null.
 */
public class DownloadNoticeReceiver extends BroadcastReceiver {
   /**
    * Not final, so it can be replaced or set to null after construction; the null checks in
    * onReceive exist for that case.
    */
   public DownloadNoticeService service;
   public final String packagePrefix;

   public final String actionFailed;
   public final String actionSuccess;
   public final String actionInstalled;
   public final String actionLoading;
   public final String actionOpened;
   public final String actionIdle;
   public final String actionPause;
   public final String actionStart;
   public final String actionStop;
   public final String actionProgressUpdate;
   public final String actionNoticeClick;
   public final String actionNoticeStopClick;
   public final String actionNoticeStartClick;
   public final String actionNoticePauseClick;

   public DownloadNoticeReceiver(DownloadNoticeService service, String pkgPrefix, Service service1) {
      // Each action is the prefix plus ".qiming.action.download." plus a suffix; for example,
      // prefix com.example gives com.example.qiming.action.download.failed, so senders must use
      // the same prefix for a match.
      this.actionFailed = pkgPrefix + "." + "qiming" + ".action.download.failed";
      this.actionSuccess = pkgPrefix + "." + "qiming" + ".action.download.success";
      this.actionInstalled = pkgPrefix + "." + "qiming" + ".action.download.installed";
      this.actionLoading = pkgPrefix + "." + "qiming" + ".action.download.loading";
      this.actionOpened = pkgPrefix + "." + "qiming" + ".action.download.opened";
      this.actionIdle = pkgPrefix + "." + "qiming" + ".action.download.idel";
      this.actionPause = pkgPrefix + "." + "qiming" + ".action.download.pause";
      this.actionStart = pkgPrefix + "." + "qiming" + ".action.download.start";
      this.actionStop = pkgPrefix + "." + "qiming" + ".action.download.stop";
      this.actionProgressUpdate = pkgPrefix + "." + "qiming" + ".action.download.progress.update";
      this.actionNoticeClick = pkgPrefix + "." + "qiming" + ".action.download.notice.click";
      this.actionNoticeStopClick = pkgPrefix + "." + "qiming" + ".action.download.notice.stop.click";
      this.actionNoticeStartClick = pkgPrefix + "." + "qiming" + ".action.download.notice.start.click";
      this.actionNoticePauseClick = pkgPrefix + "." + "qiming" + ".action.download.notice.pause.click";
      this.service = service;
      this.packagePrefix = pkgPrefix;
      // The same fourteen actions are passed here and to ReceiverManager below, so a new action
      // must be added to both lists and to onReceive.
      IntentFilter filter = IntentFilters.create(this.actionSuccess, this.actionInstalled, this.actionFailed, this.actionLoading, this.actionOpened, this.actionIdle, this.actionPause, this.actionStart, this.actionStop, this.actionProgressUpdate, this.actionNoticeClick, this.actionNoticeStopClick, this.actionNoticeStartClick, this.actionNoticePauseClick);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
         // On API 33 and above the flagged overload is used, and RECEIVER_NOT_EXPORTED keeps
         // broadcasts from other apps out; older versions use the plain registration.
         service1.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
      } else {
         service1.registerReceiver(this, filter);
      }
      // Recording the receiver here is what lets unregister find it later.
      ReceiverManager.register(this, this.actionSuccess, this.actionInstalled, this.actionFailed, this.actionLoading, this.actionOpened, this.actionIdle, this.actionPause, this.actionStart, this.actionStop, this.actionProgressUpdate, this.actionNoticeClick, this.actionNoticeStopClick, this.actionNoticeStartClick, this.actionNoticePauseClick);
   }

   /**
    * Removes the receiver only through ReceiverManager, undoing the record made at the end of the
    * constructor.
    */
   public void unregister() {
      ReceiverManager.unregister(this);
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // The package-name extra overrides the ad-key extra when it is non-empty: with "k1" and
      // "com.a" the key is "com.a", with "k1" and "" it is "k1", and with both missing null is
      // forwarded.
      String current = intent.getStringExtra("extraCurrentAdKey");
      String adKey = intent.getStringExtra("extraAppPackageName");
      if (!TextUtils.isEmpty(adKey)) {
         current = adKey;
      }

      // A null or empty action does nothing at all.
      if (!TextUtils.isEmpty(action)) {
         // Both the failed and the stop actions end in onDownloadStopped.
         if (this.actionFailed.equals(action) && this.service != null) {
            this.service.onDownloadStopped(current);
         } else if (this.actionSuccess.equals(action) && this.service != null) {
            this.service.onDownloadSuccess(current);
         } else if (!this.actionInstalled.equals(action) && !this.actionOpened.equalsIgnoreCase(action) && !this.actionIdle.equals(action)) {
            // installed, opened and idle actions are ignored
            if (this.actionLoading.equals(action) && this.service != null) {
               this.service.onDownloadLoading(current);
            } else if (this.actionPause.equals(action) && this.service != null) {
               this.service.onDownloadPause(current);
            } else if (this.actionStart.equals(action) && this.service != null) {
               this.service.onDownloadStart(current);
            } else if (this.actionStop.equals(action) && this.service != null) {
               this.service.onDownloadStopped(current);
            } else if (this.actionProgressUpdate.equals(action)) {
               // When DownloadInfoManager has no record for the key, the service first gets a
               // loading callback, so a progress broadcast that arrives before any loading
               // broadcast still starts the download state.
               if (this.service != null && DownloadInfoManager.getInstance().getInfo(current) == null) {
                  this.service.onDownloadLoading(current);
               }

               // Missing extras default to 0, which yields 0 percent.
               long cur = intent.getLongExtra("extraCurPos", 0L);
               long max = intent.getLongExtra("extraMaxPos", 0L);
               // progress in percent
               int progress = 0;
               // Guards the division; the float math truncates, so cur 300 of max 1200 gives 25,
               // and cur 1 of max 3 gives 33.
               if (max != 0L) {
                  float total = max;
                  progress = (int)(cur / total * 100.0F);
               }

               if (this.service != null) {
                  this.service.onProgressUpdate(current, progress);
               }
            } else if (this.actionNoticeClick.equals(action)) {
               Intent i = new Intent(context, DownloadListActivity.class);
               // A new task is needed because the receiver's context is not an Activity.
               i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               context.startActivity(i);
            } else if (this.actionNoticeStopClick.equals(action) && this.service != null) {
               this.service.onNoticeStopClick(current);
            } else if (this.actionNoticeStartClick.equals(action) && this.service != null) {
               this.service.onNoticeStartClick(current);
            } else if (this.actionNoticePauseClick.equals(action) && this.service != null) {
               this.service.onNoticePauseClick(current);
            }
         }
      }

   }
}
