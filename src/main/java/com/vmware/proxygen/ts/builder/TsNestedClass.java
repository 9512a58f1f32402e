/*
 * Represents a class nested in another TsClass. It shares the enclosing class's path, renders only
 * its class body, is referred to by the type name "Outer.Inner", and reports the enclosing class's
 * imports instead of its own.
 */
package com.vmware.proxygen.ts.builder;

import com.vmware.proxygen.ts.Util;

import java.util.Set;

public class TsNestedClass extends TsClass {

    private final TsClass enclosing;

    TsNestedClass(String name, TsClass enclosing) {
        super(name, enclosing.getPath());
        this.enclosing = enclosing;
    }

    @Override
    public String toString() {
        return classBody();
    }

    @Override
    public TsType asType() {
        return new TsType(enclosing.name + "." + name, Util.tsFilename(name)) {
            @Override
            public Set<TsType> getImports() {
                return enclosing.asType().getImports();
            }
        };
    }

    @Override
    public Set<TsType> getImports() {
        Set<TsType> result = super.getImports();
        // The enclosing class is removed from the result, so a nested class never asks to import
        // the class that contains it.
        result.remove(enclosing.asType());
        return result;
    }
}
