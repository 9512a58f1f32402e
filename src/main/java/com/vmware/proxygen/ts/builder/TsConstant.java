/*
 * Renders a constant as an exported zero-argument function returning the value's string form, e.g.
 * name MAX with value 5 gives export function MAX(), typed with the type's string form, whose body
 * is return 5; over three lines.
 */
package com.vmware.proxygen.ts.builder;

import com.vmware.proxygen.ts.Util;

public class TsConstant
{
   private final String name;
   private final TsType type;
   private final Object value;

   public TsConstant(String name, TsType type, Object value) {
      this.name = name;
      this.type = type;
      this.value = value;
   }

   @Override
   public String toString() {
      return String.format(
            "export function %1$s(): %2$s {%5$s" +
            "%4$sreturn %3$s;%5$s" +
            "}%5$s",
            name,
            type,
            value,
            Util.INDENT,
            Util.NEWLINE);
   }
}
