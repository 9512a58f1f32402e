/*
 * Represents a TypeScript decorator rendered as @name(content), together with the module it is
 * imported from. Equality, hashing and ordering use only the name, so a sorted or hashed set keeps
 * one annotation per name and drops later ones with other content. NgModule renders a providers
 * list and adds every provider to its imports.
 */
package com.vmware.proxygen.ts.builder;

import com.google.common.collect.Sets;
import com.vmware.proxygen.ts.Util;

import java.util.Arrays;
import java.util.Set;

public class TsAnnotation implements Comparable<TsAnnotation>, Importable {

   private final String name;
   private final String importFrom;
   private String content = "";

   public TsAnnotation(String name, String importFrom) {
      this.name = name;
      this.importFrom = importFrom;
   }

   public TsAnnotation setContent(String content) {
      this.content = content;
      return this;
   }

   @Override
   public String toString() {
      return "@" + name + "(" + content + ")";
   }

   @Override
   public int compareTo(TsAnnotation o) {
      return this.name.compareTo(o.name);
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof TsAnnotation)) return false;

      TsAnnotation that = (TsAnnotation) o;
      return name.equals(that.name);
   }

   @Override
   public int hashCode() {
      return name.hashCode();
   }

   @Override
   public Set<TsType> getImports() {
      // Returns a mutable set so NgModule can add its providers to it.
      return Sets.newHashSet(asType());
   }

   @Override
   public TsType asType() {
      return new TsType(this.name, this.importFrom);
   }

   public static class NgModule extends TsAnnotation{
      private final TsType[] providers;
      public NgModule(TsType[] providers) {
         super("NgModule", "@angular/core");
         this.providers = providers;
      }

      @Override
      public String toString() {
         // Produces @NgModule({, a newline, the indented providers list from Arrays.toString, a
         // newline, then }).
         return String.format("@NgModule({%1$s%2$sproviders: %3$s%1$s})%1$s",
                  Util.NEWLINE,
                  Util.INDENT,
                  Arrays.toString(providers));
      }

      @Override
      public Set<TsType> getImports() {
         Set<TsType> result = super.getImports();
         for(TsType provider : providers) {
            result.add(provider);
         }
         return result;
      }
   }


}
