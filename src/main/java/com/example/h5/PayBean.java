/*
 * A plain holder of three order fields, all kept as strings, with no parsing or checks.
 */
package com.example.h5;

/**
 * An order as checkorder answers it.
 */
public class PayBean {
    public String order_id;
    public String amount;
    public String real_amount;
}
