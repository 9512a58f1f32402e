/*
 * Builds an exported TypeScript enum whose members map each name to the same string. A top-level
 * enum gets its own import path and file, while one created inside a TsClass gets a type reference
 * built from its name alone.
 */
package com.vmware.proxygen.ts.builder;

import com.vmware.proxygen.ts.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class TsEnum implements Importable, Exportable
{
   final       String      name;
   private final List<String> values = new ArrayList<>();
   private TsClass enclosing;


   public TsEnum(String name)
   {
      this.name = name;
   }

   TsEnum(String name, TsClass enclosing) {
      this(name);
      this.enclosing = enclosing;
   }

   public TsEnum addValue(String value) {
      this.values.add(value);
      return this;
   }

   @Override
   public String toString() {
      String valuesStr = " ";
      for(String value : this.values) {
         // Each value becomes a line such as RED  = <any>"RED", so RED and BLUE render as two
         // lines, each ending in a comma.
         valuesStr += value + "  = <any>\"" + value + "\",\n";
      }
      // Removes the leading space and the final newline, so the last value keeps its trailing
      // comma. With no values the body is empty.
      valuesStr = valuesStr.substring(1, Math.max(1, valuesStr.length() - 1));

      return String.format("export enum %s {\n%s\n}\n", this.name, valuesStr);
   }

   @Override
   public Set<TsType> getImports()
   {
      return Collections.emptySet();
   }

   @Override
   public TsType asType()
   {
      // A nested enum is rendered inside its enclosing class's module, so its type carries only
      // the name.
      if(this.enclosing == null)
         return new TsType(this.name, Util.tsImport(this.name));
      else
         return new TsType(this.name);
   }

   @Override
   public String getPath()
   {
      return Util.tsFilename(this.name);
   }

   @Override
   public Set<TsAnnotation> getAnnotations() {
      return Collections.emptySet();
   }
}
