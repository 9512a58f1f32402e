/*
 * Sample order model: an inherited id, a date, a list of nested lines and a nested status enum,
 * all marked for generation.
 */
package com.example.shop;

import com.vmware.proxygen.ts.TsModel;

import java.util.Date;
import java.util.List;

@TsModel
public class Order extends Entity {
    /**
     * The processor test shows such a constant emitted as a function returning its value.
     */
    public static final String KIND = "order";

    public String customer;
    public Date created;
    public List<Line> lines;
    public Status status;

    @TsModel
    public static class Line {
        public String product;
        public int quantity;
    }

    @TsModel
    public enum Status { OPEN, SHIPPED }
}
