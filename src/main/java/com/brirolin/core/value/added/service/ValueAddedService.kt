/*
 * Wraps the device-service HTTP endpoints for orders, plans and services. Each public method
 * builds a request with Http.build() and passes the response to a private handler. Every handler
 * follows one pattern. On success it parses the body into the expected type and formats plans or
 * services in place. It then delivers Resp.success. A null parse gives Resp.error(-1, ...). A
 * failed response gives Resp.error with the response code (0 if null) and message (empty if null).
 * Results come only through the Consumer and never as return values.
 */
package com.brirolin.core.value.added.service

import androidx.core.util.Consumer
import com.brirolin.core.backend.service.request.Http
import com.brirolin.core.backend.service.request.HttpResponse
import com.brirolin.core.data.structure.Resp

object ValueAddedService {
    /**
     * 查询服务订单列表
     * @param deviceId
     * @param offset
     * @param limit
     */

    @JvmStatic
    @JvmOverloads
    fun queryOrdersList(
        deviceId: String,
        offset: Int = 0,
        limit: Int = 10,
        consumer: Consumer<Resp<Orders>>
    ) {
        // A call of queryOrdersList(id, consumer) sends limit=10 and offset=0. Because consumer is
        // last and has no default, @JvmOverloads also gives Java the (id, offset, consumer) form.
        Http.build()
            .path("/v2/device-service/orders")
            .param("limit", limit)
            .param("offset", offset)
            .param("device_id", deviceId)
            .get {
                // The handler alone decides whether the consumer gets a success or an error.
                handleOrdersResponse(consumer, it)
            }
    }

    /**
     * For example, a failed response with a null code and a null message reaches the consumer as
     * Resp.error(0, "").
     */
    private fun handleOrdersResponse(
        consumer: Consumer<Resp<Orders>>,
        httpResponse: HttpResponse
    ) {
        if (httpResponse.isSuccess) {

            // A null parse is reported as a JSON error with code -1, not as an empty success.
            val orders: Orders? = httpResponse.parse(Orders::class.java)

            // let returns Unit after accept, and Unit is non-null, so the elvis branch runs only
            // when parsing gave null. The consumer is called once.
            orders?.let {
                consumer.accept(
                    Resp.success(
                        it
                    )
                )
            } ?: consumer.accept(
                Resp.error(
                    -1,
                    "error while parse from json"
                )
            )
            // The return keeps the failure branch below from calling the consumer a second time.
            return
        }
        consumer.accept(
            Resp.error<Orders>(
                httpResponse.code ?: 0,
                httpResponse.message ?: ""
            )
        )
    }

    /**
     *查询套餐列表
     */

    @JvmStatic
    fun queryPlans(consumer: Consumer<Resp<Plans>>) {
        // No parameters are sent, so the plan list does not depend on any device.
        Http.build()
            .path("/v2/device-service/plans")
            .get {
                handlePlansResponse(consumer, it)
            }
    }

    private fun handlePlansResponse(
        consumer: Consumer<Resp<Plans>>,
        httpResponse: HttpResponse
    ) {
        if (httpResponse.isSuccess) {
            val plans: Plans? = httpResponse.parse(Plans::class.java)
            plans?.let {
                // Each plan is formatted in place before delivery. A null plans list is skipped
                // and still reported as success.
                it.plans?.forEach { plan -> plan.format() }
                consumer.accept(
                    Resp.success(
                        it
                    )
                )
            } ?: consumer.accept(
                Resp.error(
                    -1,
                    "error while parse from json"
                )
            )
            return
        }
        consumer.accept(
            Resp.error<Plans>(
                httpResponse.code ?: 0,
                httpResponse.message ?: ""
            )
        )
    }

    /**
     * 查询数据服务列表
     * @param deviceId
     *
     * @param status
     */

    @JvmStatic
    @JvmOverloads
    fun queryServiceOfDevice(
        deviceId: String,
        status: Int = 0,
        consumer: Consumer<Resp<Services>>
    ) {
        // status defaults to 0 when omitted. It is sent together with device_id.
        Http.build()
            .path("/v2/device-service/services")
            .param("status", status)
            .param("device_id", deviceId)
            .get {
                handleServicesResponse(consumer, it)
            }
    }

    private fun handleServicesResponse(
        consumer: Consumer<Resp<Services>>,
        httpResponse: HttpResponse
    ) {
        if (httpResponse.isSuccess) {
            val services: Services? = httpResponse.parse(Services::class.java)
            services?.let {
                // Formats every service in place. A null items list leaves nothing to format and
                // still reports success.
                it.services?.forEach { service -> service.format() }
                consumer.accept(Resp.success(it))
            } ?: consumer.accept(
                Resp.error(
                    -1,
                    "error while parse from json"
                )
            )
            return
        }
        consumer.accept(
            Resp.error<Services>(
                httpResponse.code ?: 0,
                httpResponse.message ?: ""
            )
        )
    }

    /**
     * 创建订单
     */

    @JvmStatic
    @JvmOverloads
    fun createOrder(
        deviceId: String,
        serviceId: Int,
        iccId: String = "",
        countryCode: String = "CN",
        consumer: Consumer<Resp<Order>>
    ) {
        // Java callers may omit iccId and countryCode, which then default to "CN". An omitted
        // iccId is still sent as the iccid parameter with an empty value.
        Http.build()
            .path("/v2/device-service/order")
            .param("service_id", serviceId)
            .param("device_id", deviceId)
            .param("country_code", countryCode)
            .param("iccid", iccId)
            .post {
                handleOrderResponse(consumer, it)
            }
    }

    /**
     * Uses the same mapping as the list handlers but yields a single Order, and runs no format
     * step.
     */
    private fun handleOrderResponse(
        consumer: Consumer<Resp<Order>>,
        httpResponse: HttpResponse
    ) {
        if (httpResponse.isSuccess) {
            val order: Order? = httpResponse.parse(Order::class.java)
            order?.let {
                consumer.accept(Resp.success(it))
            } ?: consumer.accept(Resp.error(-1, "error while parse from json"))
            return
        }
        consumer.accept(Resp.error<Order>(httpResponse.code ?: 0, httpResponse.message ?: ""))
    }

    /**
     * 查询服务订单详情
     *
     * @param merchantNumber 订单唯一编号
     */

    @JvmStatic
    fun queryOrderDetail(merchantNumber: String, consumer: Consumer<Resp<Order>>) {
        // merchantNumber becomes the last path segment by concatenation. For example, "M1" gives
        // "/v2/device-service/order/M1".
        Http.build()
            .path("/v2/device-service/order/" + merchantNumber)
            .get {
                handleOrderDetailResponse(consumer, it)
            }
    }

    /**
     * Gives the same outcomes as handleOrderResponse: the parsed Order, -1 on a null parse, or the
     * server's code and message.
     */
    private fun handleOrderDetailResponse(
        consumer: Consumer<Resp<Order>>,
        httpResponse: HttpResponse
    ) {
        if (httpResponse.isSuccess) {

            val order: Order? = httpResponse.parse(
                Order::class.java
            )
            order?.let {
                consumer.accept(
                    Resp.success(
                        it
                    )
                )
            } ?: consumer.accept(
                Resp.error(
                    -1,
                    "error while parse from json"
                )
            )
            return
        }
        consumer.accept(
            Resp.error<Order>(
                httpResponse.code ?: 0,
                httpResponse.message ?: ""
            )
        )
    }

    /**
     * 查询订单对应的服务
     *
     * @param merchantNumber 订单唯一编号
     */

    @JvmStatic
    fun queryServiceOfOrder(merchantNumber: String, consumer: Consumer<Resp<Service>>) {
        // The same merchant number keys this path, so one order number fetches both the order and
        // its service.
        Http.build()
            .path("/v2/device-service/service/" + merchantNumber)
            .get {
                handleServiceResponse(consumer, it)
            }
    }

    private fun handleServiceResponse(
        consumer: Consumer<Resp<Service>>,
        httpResponse: HttpResponse
    ) {
        if (httpResponse.isSuccess) {
            val service: Service? = httpResponse.parse(Service::class.java)
            service?.let {
                // Formats the single service before handing it over, as the services list handler
                // does for each item.
                it.format()
                consumer.accept(Resp.success(it))
            } ?: consumer.accept(Resp.error(-1, "error while parse from json"))
            return
        }
        consumer.accept(Resp.error<Service>(httpResponse.code ?: 0, httpResponse.message ?: ""))
    }
}
