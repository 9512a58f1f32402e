/*
 * Unit tests for Util's name helpers, which turn Java class names into TypeScript module paths and
 * split qualified names into root and nested parts.
 */
package com.vmware.proxygen.ts;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class UtilTest {

    @Test
    void classNamesBecomeHyphenatedModules() {
        // Camel-case words are lower-cased and joined with hyphens: OrderLineItem gives
        // order-line-item, prefixed with ./ for imports.
        assertEquals("./order-line-item", Util.tsImport("OrderLineItem"));
        // The same hyphenated name sits under generated/ with a .ts suffix.
        assertEquals("generated/order-line-item.ts", Util.tsFilename("OrderLineItem"));
    }

    @Test
    void rootClassNameDropsThePackage() {
        // The package segments com and acme are dropped, keeping the class and its nested class.
        assertEquals("Outer.Inner", Util.rootClassName("com.acme.Outer.Inner"));
        // A name with only package segments has no class part, so it is rejected.
        assertThrows(IllegalArgumentException.class, () -> Util.rootClassName("com.acme"));
    }

    @Test
    void nestedClassNameIsTheSegmentAfterItsParent() {
        assertEquals("Inner", Util.nestedClassName("com.acme.Outer.Inner", "Outer"));
        // A name with no dots is returned unchanged.
        assertEquals("Factory", Util.nestedClassName("Factory", "Outer"));
        // The parent Outer does not occur in the name, so the lookup fails with
        // IllegalStateException.
        assertThrows(IllegalStateException.class, () -> Util.nestedClassName("com.acme.Other.Inner", "Outer"));
    }
}
