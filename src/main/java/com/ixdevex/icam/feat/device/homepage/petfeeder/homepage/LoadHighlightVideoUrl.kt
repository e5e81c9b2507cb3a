/*
 * Builds the request parameters from the stored user id and starts the theater-entrance request.
 * The request runs on the IO scheduler, and the result is delivered on the Android main thread to
 * HighlightVideoUrlObserver, which updates this view model.
 */
package com.ixdevex.icam.feat.device.homepage.petfeeder.homepage

import com.brirolin.base.toolkit.PreferenceUtil
import com.tg.appcommon.android.TGApplicationBase
import com.tg.network.socket.http.TGHttp

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 按当前用户拉取集锦入口配置，结果交给 [HighlightVideoUrlObserver] 处理。
 */
internal fun PetFeederHomePageViewModel.loadHighlightVideoUrl() {
    val paramsMap = hashMapOf<String, String>().apply {
        val accountId = PreferenceUtil.getInt(
            TGApplicationBase.getApplication().baseContext,
            "pre_user_id",
        )
        // The integer id is sent as its decimal string, so 1024 becomes "1024".
        put("user_id", accountId.toString())
    }
    TGHttp.getInstance().getTheaterEntrance(paramsMap)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(HighlightVideoUrlObserver(this))
}
