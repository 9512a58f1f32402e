/*
 * Model enum of two currency codes, marked for TypeScript generation.
 */
package com.example.shop;

import com.vmware.proxygen.ts.TsModel;

@TsModel
public enum Currency { EUR, USD }
