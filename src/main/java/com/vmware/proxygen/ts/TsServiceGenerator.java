/*
 * Turns a set of Java service methods seen during annotation processing into TypeScript proxy
 * classes built on Angular's HttpClient. For each method it fetches the TsClass named after the
 * enclosing Java type from the shared class factory, so all methods of one Java class collect in
 * one TsClass. Each method gets parameters mapped by the type factory and a return type wrapped
 * with asPromise, or with asObservable when a Spring MultipartFile parameter is present. Its body
 * forwards the call through one of the supplied invoker formats. The first method seen for a class
 * also installs a constructor, and abstract Java classes yield abstract TypeScript classes whose
 * methods have no body.
 */
package com.vmware.proxygen.ts;

import com.vmware.proxygen.ts.builder.TsAnnotation;
import com.vmware.proxygen.ts.builder.TsClass;
import com.vmware.proxygen.ts.builder.TsConstructor;
import com.vmware.proxygen.ts.builder.TsMethod;
import com.vmware.proxygen.ts.builder.TsMethodBody;
import com.vmware.proxygen.ts.builder.TsParameter;
import com.vmware.proxygen.ts.builder.TsType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.lang.model.element.Element;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.TypeElement;
import javax.lang.model.element.VariableElement;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;
import javax.lang.model.util.Elements;

public class TsServiceGenerator {
   /**
    * One constructor instance shared by every generated class that has no generated supertype; its
    * protected http parameter becomes a TypeScript parameter property.
    */
   private static final TsConstructor
         CONSTRUCTOR =
         (TsConstructor) new TsConstructor().
               addParameter(
                     new TsParameter("http", new TsType("HttpClient", "@angular/common/http")).
                           setVisibility("protected")
               )
               .setBody(
                     new TsMethodBody("{}")
               );

   private final TsClass.Factory                  classFactory;
   private final TsType.Factory                   typeFactory;
   /**
    * Invoker call formats: index 0 serves ordinary methods and the last index serves methods with
    * a MultipartFile parameter, so a one-element array uses the same format for both.
    */
   private final TsProcessor.InvokerMethodInfo[]  invokerMethodInfos;
   private final Elements                         elementUtil;


   public TsServiceGenerator(TsClass.Factory classFactory,
                             TsType.Factory typeFactory,
                             TsProcessor.InvokerMethodInfo[] invokerMethodInfos,
                             Elements elementUtil) {
      this.classFactory = classFactory;
      this.typeFactory = typeFactory;
      this.invokerMethodInfos = invokerMethodInfos;
      this.elementUtil = elementUtil;
   }


   public void generate(Set<ExecutableElement> methods) {

      for (ExecutableElement method : methods) {

         TypeElement containingClass = (TypeElement) method.getEnclosingElement();

         boolean isAbstract = containingClass.getModifiers().contains(Modifier.ABSTRACT);
         TsType supertype = getSuperType(containingClass);

         Util.say("Welding: " + containingClass.getSimpleName() + "." + method.getSimpleName());

         TsMethod tsMethod = new TsMethod(method.getSimpleName().toString());
         List<? extends VariableElement> parameters = method.getParameters();
         List<TsParameter> tsParams = new ArrayList<>(parameters.size());
         String[] paramNames = new String[parameters.size()];
         boolean hasMultipartFileParam = false;
         // Records each parameter name for the invoker call and flags the method if any parameter
         // is a MultipartFile or MultipartFile array; that flag selects both the return type and
         // the invoker format.
         for (int i = 0; i < parameters.size(); i++) {
            paramNames[i] = parameters.get(i).getSimpleName().toString();
            String paramClassName = parameters.get(i).asType().toString();
            if (isMultipartFile(paramClassName)) {
               hasMultipartFileParam = true;
            }
            tsParams.add(new TsParameter(paramNames[i], this.typeFactory.get(parameters.get(i).asType().toString())));
         }
         tsMethod.addParameters(tsParams);

         TsType tsReturnType = hasMultipartFileParam
               ? this.typeFactory.get(method.getReturnType().toString()).asObservable()
               : this.typeFactory.get(method.getReturnType().toString()).asPromise();
         tsMethod.setReturnType(tsReturnType);

         TsProcessor.InvokerMethodInfo invokerMethodInfo = this.invokerMethodInfos[0];
         if(hasMultipartFileParam){
            invokerMethodInfo = this.invokerMethodInfos[this.invokerMethodInfos.length - 1];
         }

         if (!isAbstract) {
            // Arrays.toString turns the names into a TypeScript array literal, e.g. parameters id
            // and name give [id, name]; the class and method names are passed as double-quoted
            // string literals.
            String invokeStmt = invokerMethodInfo.format("this.http",
                                                         '"' + containingClass.getQualifiedName().toString() + '"',
                                                         '"' + method.getSimpleName().toString() + '"',
                                                         Arrays.toString(paramNames));

            tsMethod.setBody(
                  new TsMethodBody(" {\n      return " +
                                   invokeStmt +
                                   "\n   }\n"));
         } else {
            tsMethod.setHint("abstract");
         }

         TsClass tsClass = classFactory.get(containingClass.getSimpleName().toString());
         if(isAbstract){
            tsClass.setAbstract(true);
         }
         // An empty method list means this is the first method seen for the class, so the
         // constructor is added here, before the method itself, and never twice. With a generated
         // supertype the constructor takes a plain http parameter and passes it to super.
         if (tsClass.getMethods().isEmpty()) {
            if (supertype == null) {
               tsClass.addMethod(CONSTRUCTOR);
            } else {
               tsClass.setSuperclass(supertype);
               TsConstructor constructor = new TsConstructor();
               constructor.addParameter(new TsParameter("http",
                                                        new TsType("HttpClient",
                                                                   "@angular/common/http")));
               constructor.setBody(new TsMethodBody(" {\n      super(http);\n   }"));
               tsClass.addMethod(constructor);
            }
         }
         // Class annotations sit in a set ordered and deduplicated by name, so adding Injectable
         // once per method leaves a single one.
         if(!isAbstract){
            tsClass.addAnnotation(ProxyModuleGenerator.INJECTABLE);
         }
         // Imports are collected per class, so a class holding both ordinary and multipart methods
         // imports the types of both invoker formats plus Observable.
         tsClass.addImport(invokerMethodInfo.importedType());
         
         if(hasMultipartFileParam){
            tsClass.addImport(new TsType("Observable", "rxjs"));
         }
         
         tsClass.addMethod(tsMethod);

         // The TsService annotation is required on each method here; an empty value falls back to
         // a name derived by propName.
         TsService annotation = method.getAnnotation(TsService.class);
		 String propertyName = annotation.value().isEmpty() ? propName(method) : annotation.value();
         if(!isAbstract){
        	 TsAnnotation serviceAnnotation = new TsAnnotation("tsService", "@service/service-metadata").setContent("'" + propertyName + "'");         
             tsMethod.addAnnotation(serviceAnnotation);
         }
      }
   }

   private boolean isMultipartFile(String className) {
      return "org.springframework.web.multipart.MultipartFile".equals(className)
              || "org.springframework.web.multipart.MultipartFile[]".equals(className);
   }
   
   /**
    * Returns the generated type of the direct superclass only when that superclass, counting
    * members it inherits, has a TsService-annotated member; otherwise null. The factory lookup
    * also creates and caches that class if absent.
    */
   private TsType getSuperType(TypeElement containingClass) {
      TsType supertype = null;
      TypeMirror superclassMirror = containingClass.getSuperclass();
      TypeElement superclass = null;
      if (superclassMirror.getKind() != TypeKind.NONE) {
         superclass = (TypeElement) ((DeclaredType) superclassMirror).asElement();
      }
      if (superclass != null) {
         List<? extends Element> allMembers = this.elementUtil.getAllMembers(superclass);
         for (Element element : allMembers) {
            if (element.getAnnotation(TsService.class) != null) {
               supertype = this.classFactory.get(superclass.getSimpleName().toString()).asType();
               break;
            }
         }
      }
      return supertype;
   }

   /**
    * Strips a get or is prefix to form a property name: getUsers gives users, isActive with a
    * boolean or Boolean return gives active, while getusers, names of three characters or fewer,
    * and is-names with other return types stay unchanged.
    */
   private static String propName(ExecutableElement e) {
      String name = e.getSimpleName().toString();
      if (name.length() <= 3)
         return name;

      if (name.startsWith("get") && !Character.isLowerCase(name.charAt(3)))
         return Character.toLowerCase(name.charAt(3)) + name.substring(4);
      else if (e.getReturnType().toString().toLowerCase().contains(
            "boolean")
            && name.startsWith("is")
            && !Character.isLowerCase(name.charAt(2)))
         return Character.toLowerCase(name.charAt(2)) + name.substring(3);

      return name;
   }
}
