/*
 * Service stubs for generation: one uses the default annotation value, the other an explicit name.
 */
package com.example.shop;

import com.vmware.proxygen.ts.TsService;

public class OrderService {
    @TsService
    public Order getOrder(long id) { return null; }

    @TsService("orders.place")
    public long place(Order order, Currency currency) { return 0; }
}
