/*
 * Declares the POST that creates an order from the app, channel, role, server and product of the
 * purchase, its price, the game account and the order's sign, among other params. Its answer comes
 * back as OrderBean, whose order_id names the new order.
 */
package com.kwai.common.mock.pay.request;

import com.kwai.common.internal.net.KwaiHttp;
import com.kwai.common.mock.pay.bean.OrderBean;

public interface OrderRequest {
    /**
     * Each parameter is tagged with the param name it is sent under, such as cpOrderId as
     * cp_order_id. All values are strings here, so price, point_count and product_num must be text
     * when passed.
     */
    @KwaiHttp.POST("/mock/pay/order")
    KwaiHttp.KwaiHttpDescriber<OrderBean> requestOrder(
            @KwaiHttp.Param("app_id") String appId,
            @KwaiHttp.Param("channel") String channel,
            @KwaiHttp.Param("role_id") String roleId,
            @KwaiHttp.Param("role_name") String roleName,
            @KwaiHttp.Param("role_level") String roleLevel,
            @KwaiHttp.Param("server_id") String serverId,
            @KwaiHttp.Param("server_name") String serverName,
            @KwaiHttp.Param("product_id") String productId,
            @KwaiHttp.Param("product_name") String productName,
            @KwaiHttp.Param("product_desc") String productDesc,
            @KwaiHttp.Param("price") String price,
            @KwaiHttp.Param("coin_name") String coinName,
            @KwaiHttp.Param("notify_url") String notifyUrl,
            @KwaiHttp.Param("user_ip") String userIp,
            @KwaiHttp.Param("extension") String extension,
            @KwaiHttp.Param("game_id") String gameId,
            @KwaiHttp.Param("sign") String sign,
            @KwaiHttp.Param("cp_order_id") String cpOrderId,
            @KwaiHttp.Param("point_id") String pointId,
            @KwaiHttp.Param("point_count") String pointCount,
            @KwaiHttp.Param("product_num") String productNum,
            @KwaiHttp.Param("extra") String extra);
}
