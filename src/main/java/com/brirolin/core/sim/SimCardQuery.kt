package com.brirolin.core.sim

import com.brirolin.core.backend.service.response.RxResponse
import com.brirolin.core.data.structure.Resp
import com.brirolin.feature.device.query.DeviceAdditionalQuery
import com.tg.data.http.entity.SimCard
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Asks the cloud for a SIM card's record, keyed by the card's ICCID, and answers once with a
 * [SimData] (carrier null when the cloud names none) or with the error.
 */
object SimCardQuery {

    fun require(iccid: String, callback: (Resp<SimData>) -> Unit) {
        DeviceAdditionalQuery.querySimCard(iccid)
            .subscribeOn(Schedulers.io())
            .subscribe(object : Observer<RxResponse<SimCard>> {
                override fun onSubscribe(d: Disposable) {}

                override fun onNext(t: RxResponse<SimCard>) {
                    if (t.isSuccess) {
                        val carrier = t.content?.carrier_identifier?.takeIf { it.isNotEmpty() }
                        callback(Resp.success(SimData(t.content?.iccid ?: iccid, carrier?.let { Operator(it) })))
                    } else {
                        callback(Resp.error(t.errorCode, t.errorMsg ?: ""))
                    }
                }

                override fun onError(e: Throwable) {
                    callback(Resp.error(-1, e.message ?: ""))
                }

                override fun onComplete() {}
            })
    }
}
