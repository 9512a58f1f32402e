/*
 * Base model holding only a numeric id, which Order inherits.
 */
package com.example.shop;

import com.vmware.proxygen.ts.TsModel;

@TsModel
public class Entity {
    public long id;
}
