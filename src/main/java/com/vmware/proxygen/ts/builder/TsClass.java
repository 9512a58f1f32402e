/*
 * Builds the source text of one generated TypeScript class. Callers add annotations, fields,
 * methods, nested classes, enums, constants and extra imports. toString then gathers every import
 * the parts declare, writes one import line per source module, and appends the class body,
 * followed by an exported module of the same name when nested items exist. Factory hands out one
 * cached instance per Java name, so code that fetches a class repeatedly keeps adding to the same
 * object.
 */
package com.vmware.proxygen.ts.builder;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.vmware.proxygen.ts.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class TsClass implements Importable, Exportable {

   /**
    * Keyword written before the name; setType can change it from class.
    */
   protected       String          type            = "class";
   protected final String          name;
   /**
    * Module path; the public constructor derives it with Util.tsFilename, e.g. UserService gives
    * generated/user-service.ts.
    */
   protected final String          path;
   protected       boolean         exported        = true;
   protected       TsType          superclass;
   protected       boolean         isAbstract      = false;
   protected       List<TsField>   fields          = new ArrayList<>();
   protected       List<TsMethod>  methods         = new ArrayList<>();
   /**
    * Sorted and deduplicated by TsAnnotation's name comparison, so decorators are emitted in name
    * order and a repeated name is kept once.
    */
   protected       Set<TsAnnotation> annotations     = new TreeSet<>();
   /**
    * Holds nested classes and enums, rendered inside the trailing module.
    */
   protected       List<Importable> nestedClasses   = new ArrayList<>();
   protected       List<TsConstant> nestedConstants = new ArrayList<>();
   /**
    * Filled only through addImport, which skips types with no source module.
    */
   protected       Set<TsType>     additionalImports = new HashSet<>();

   public TsClass(String name) {
      this(name, Util.tsFilename(name));
   }

   protected TsClass(String name, String path) {
      this.name = name;
      this.path = path;
   }

   public TsClass setType(String type) {
      this.type = type;
      return this;
   }

   @Override
   public String getPath() {
      return path;
   }

   public TsClass addAnnotation(TsAnnotation annotation) {
      this.annotations.add(annotation);
      return this;
   }

   @Override
   public Set<TsAnnotation> getAnnotations() { return Collections.unmodifiableSet(annotations); }

   public TsClass setSuperclass(TsType superclass) {
      this.superclass = superclass;
      return this;
   }

   public TsClass addMethod(TsMethod method) {
      this.methods.add(method);
      return this;
   }

   /**
    * Returns the live list, not a copy; TsServiceGenerator tests it for emptiness so it adds a
    * constructor only once.
    */
   public List<TsMethod> getMethods() {
      return methods;
   }

   public TsClass addField(TsField field) {
      this.fields.add(field);
      return this;
   }

   public TsClass setExported(boolean exported) {
      this.exported = exported;
      return this;
   }

   public TsClass setAbstract(boolean anAbstract) {
      isAbstract = anAbstract;
      return this;
   }

   public boolean isAbstract() {
      return isAbstract;
   }

   /**
    * The nested name is the segment after this class's name in the given name, e.g. Outer.Inner
    * added to Outer gives Inner; Util.nestedClassName throws when this name is not found.
    */
   public TsNestedClass addClass(String qualifiedOrSimpleName) {
      TsNestedClass nested = new TsNestedClass(Util.nestedClassName(qualifiedOrSimpleName, this.name), this);
      this.nestedClasses.add(nested);
      return nested;
   }

   public TsClass addConstant(TsConstant constant) {
      this.nestedConstants.add(constant);
      return this;
   }

   public TsEnum addEnum(String qualifiedOrSimpleName) {
      TsEnum result = new TsEnum(Util.nestedClassName(qualifiedOrSimpleName, this.name), this);
      this.nestedClasses.add(result);
      return result;
   }

   /**
    * Unites imports from the superclass, annotations, typed fields, methods, nested items and
    * additionalImports, then removes this class's own type so it never imports itself.
    */
   @Override
   public Set<TsType> getImports() {
      Set<TsType> result = Sets.newHashSet();

      if (superclass != null)
         result.addAll(superclass.getImports());
      for (TsAnnotation annotation : annotations)
         result.addAll(annotation.getImports());
      // The fld label lets a field matching a nested class skip straight to the next field.
      fld: for(TsField field : fields) {
         if(field.getType() == null)
            continue;
         // fields typed with a nested class need no import
         for(Importable nested : this.nestedClasses) {
            if(field.getType().equals(nested.asType())) {
               continue fld;
            }
         }
         result.addAll(field.getType().getImports());
      }
      for(TsMethod method : methods) {
         result.addAll(method.getImports());
      }
      for(Importable nested : this.nestedClasses) {
         result.addAll(nested.getImports());
      }
      result.addAll(this.additionalImports);
      result.remove(asType());
      return result;
   }

   @Override
   public TsType asType() {
      return new TsType(this.name, Util.tsImport(this.name));
   }

   @Override
   public String toString() {
      StringBuilder result = new StringBuilder();
      Set<TsType> imports = getImports();
      // Groups types by source module so each module gets a single import line; the hash multimap
      // drops duplicate types and fixes no order among the lines.
      Multimap<String, TsType> importsMap = HashMultimap.create();
      for(TsType t : imports) {
         importsMap.put(t.getImportableFrom(), t);
      }

      for(String lib : importsMap.keySet()) {

         Iterator<TsType> itr = importsMap.get(lib).iterator();

         if (!itr.hasNext()) {
            continue;
         }

         StringBuilder typesStr = new StringBuilder();
         // Joins names with a comma and a space, e.g. two rxjs types give import {A, B} from
         // 'rxjs';
         for (;;) {
            typesStr.append(itr.next().getName());
            if (!itr.hasNext()) {
               break;
            }
            typesStr.append(", ");
         }

         result.append("import {")
               .append(typesStr)
               .append("} from '")
               .append(lib)
               .append("';")
               .append(Util.NEWLINE);
      }
      result.append(Util.NEWLINE);

      result.append(classBody());

      return result.toString();
   }

   /**
    * Writes each annotation on its own line, then a header such as export abstract class
    * UserService extends BaseService {, then fields and methods indented one level, then a closing
    * comment naming the class.
    */
   protected String classBody() {
      StringBuilder result = new StringBuilder();
      for(TsAnnotation annotation : annotations) {
         result.append(annotation).append(Util.NEWLINE);
      }
      if(exported) {
         result.append("export ");
      }
      if(isAbstract) {
         result.append("abstract ");
      }
      result.append(this.type)
            .append(" ")
            .append(this.name);
      if(superclass != null) {
         result.append(" extends ").append(superclass);
      }
      result.append(" {")
            .append(Util.NEWLINE)
            .append(Util.NEWLINE);

      for(TsField field : fields) {
         result.append(Util.INDENT)
               .append(field)
               .append(Util.NEWLINE);
      }
      for(TsMethod method : methods) {
         result.append(Util.INDENT)
               .append(method)
               .append(Util.NEWLINE);
      }
      result.append("} //class ")
            .append(this.name)
            .append(Util.NEWLINE);

      // The module is emitted only when nested classes or constants exist.
      if(!this.nestedClasses.isEmpty() || !this.nestedConstants.isEmpty()) {
         // Only the part after the last dot names the module, e.g. a.B gives B.
         String moduleName = this.name;
         int sep = moduleName.lastIndexOf('.');
         if(sep > -1) {
            moduleName = moduleName.substring(sep + 1);
         }

         result.append(Util.NEWLINE)
               .append("export module ")
               .append(moduleName)
               .append("{")
               .append(Util.NEWLINE);

         for(TsConstant constant : nestedConstants) {
            result.append(constant).append(Util.NEWLINE);
         }

         for (Importable nested : this.nestedClasses) {
            result.append(nested).append(Util.NEWLINE);
         }
         result.append("} //module ")
               .append(moduleName)
               .append(Util.NEWLINE);
      }

      return result.toString();
   }

   /**
    * Types whose source module is null are ignored, so they never produce an import line.
    */
   public TsClass addImport(TsType tsType) {
      if(tsType.getImportableFrom() != null) {
         this.additionalImports.add(tsType);
      }
      return this;
   }

   public TsClass addImports(Collection<TsType> tsTypes){
      for(TsType t : tsTypes) {
         addImport(t);
      }
      return this;
   }

   /**
    * We need a factory in order to make sure we don't generate two classes
    * that serialize the same Java class. This factory will prevent this from
    * happening and also make sure to cache classes.
    */
   public static class Factory {
      private BiMap<String, TsClass> cache = HashBiMap.create();
      private BiMap<String, TsEnum> enums = HashBiMap.create();

      /**
       * Repeated calls with the same Java name return the same instance, which is how separate
       * callers add to one class.
       */
      public TsClass get(String javaName) {
         if(cache.containsKey(javaName))
            return cache.get(javaName);
         TsClass result = new TsClass(javaName);
         if(cache.inverse().containsKey(result)) //allow only 1-to-1 mappings
            throw new IllegalStateException("TypeScript class " + result.name + " already bound to Java class " + cache.inverse().get(result));
         cache.put(javaName, result);
         return result;
      }

      public TsEnum getEnum(String javaName) {
         if(enums.containsKey(javaName))
            return enums.get(javaName);
         TsEnum result = new TsEnum(javaName);
         if(enums.inverse().containsKey(result)) //allow only 1-to-1 mappings
            throw new IllegalStateException("TypeScript class " + result.name + " already bound to Java class " + enums.inverse().get(result));
         enums.put(javaName, result);
         return result;
      }

      /**
       * Lists all cached classes first, then all enums.
       */
      public List<Exportable> listClasses() {
         List<Exportable> result = new ArrayList<>();
         result.addAll(cache.values());
         result.addAll(enums.values());
         return result;
      }

   }
}
