/*
 * Lazily created singleton API client whose path is loan_order_service. Double-checked locking on
 * the volatile instance makes concurrent first calls share one object.
 */
package com.gardetor.xiongxionghua.c.a;

import com.quavafen.base.net.BaseApi;

public class OrderService extends BaseApi {

    private static volatile OrderService instance;

    public static OrderService getInstance() {
        if (instance == null) {
            synchronized (OrderService.class) {
                if (instance == null) {
                    instance = new OrderService();
                }
            }
        }
        return instance;
    }

    @Override
    protected String getApiPath() {
        return "loan_order_service";
    }
}
