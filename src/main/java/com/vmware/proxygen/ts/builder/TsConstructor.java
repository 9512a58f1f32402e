/*
 * A TsMethod named constructor that throws IllegalStateException on any return type and joins its
 * parameters with commas and no space.
 */
package com.vmware.proxygen.ts.builder;

public class TsConstructor extends TsMethod {

   public TsConstructor() {
      super("constructor");
   }

   @Override
   public TsMethod setReturnType(TsType returnType) {
      throw new IllegalStateException("constructor cannot have return type");
   }

   @Override
   protected String paramString() {
      StringBuilder result = new StringBuilder();
      int i = 0;
      for(TsParameter param : parameters) {
         if(i++ > 0) {
            result.append(",");
         }
         result.append(param);
      }
      return result.toString();
   }
}
