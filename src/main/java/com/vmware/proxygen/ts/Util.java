/*
 * Static helpers shared by the generator: stderr logging with a [PROXYGEN] prefix, conversion of
 * class names into kebab-case import paths and file names, getter and setter based property
 * naming, and splitting of dotted class names into root and nested parts.
 */
package com.vmware.proxygen.ts;

import javax.lang.model.element.Element;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.TypeElement;

public class Util {

   public static String NEWLINE = System.lineSeparator();
   public static String INDENT  = "   ";

   /**
    * The message is joined into the format pattern, so any percent sign in it is read as a
    * conversion for params.
    */
   public static void warn(String msg, Object...params) {
      System.err.format("[PROXYGEN] Warning: " + msg + "\n", params);
   }

   public static void say(String msg, Object...params) {
      System.err.format("[PROXYGEN]: " + msg + "\n", params);
   }

   public static void error(String msg, Object...params) {
      System.err.format("[PROXYGEN] Error:"+  msg + "\n", params);
   }

   /**
    * Builds a relative import path in kebab case, putting a hyphen before every uppercase
    * character after the first: UserService gives ./user-service and HTTPClient gives
    * ./h-t-t-p-client. When the first dot is followed by a character that is not uppercase, only
    * the text before that dot is converted.
    */
   public static String tsImport(String javaName) {
      int separator = javaName.indexOf('.');
      if(separator > -1 && !Character.isUpperCase(javaName.charAt(separator + 1))) {
         return tsImport(javaName.substring(0, separator)); //recurse
      }

         char src[] = javaName.toCharArray();
         StringBuilder result = new StringBuilder("./");

         for(int i = 0; i < src.length; i++){
            if(i > 0 && Character.isUpperCase(src[i])) {
               result.append('-');
            }
            result.append(Character.toLowerCase(src[i]));
         }
         return result.toString();
      
   }

   /**
    * Same conversion as tsImport but under generated/ with a .ts suffix, e.g. UserService gives
    * generated/user-service.ts; TsClass uses it as its default path.
    */
   public static String tsFilename(String javaName) {
      int separator = javaName.indexOf('.');
      if(separator > -1 && !Character.isUpperCase(javaName.charAt(separator + 1))) {
         return tsFilename(javaName.substring(0, separator)); //recurse
      }

         char src[] = javaName.toCharArray();
         StringBuilder result = new StringBuilder("generated/");

         for(int i = 0; i < src.length; i++){
            if(i > 0 && Character.isUpperCase(src[i])) {
               result.append('-');
            }
            result.append(Character.toLowerCase(src[i]));
         }
         return result.append(".ts").toString();
   }

   /**
    * If any property can be named, this function will return its name (or null
    * otherwise), taking into account its accessors, i.e. it will only return a
    * name if there is both getter and setter and they agree on their names.
    * @param e The element in question (a public, non-static method)
    * @return The name or null if the element isn't a property
    */
   public static String propName(ExecutableElement e) {

      Element t = e.getEnclosingElement();
      String name = e.getSimpleName().toString();

      // Operator precedence makes the last two lines one condition: a boolean or Boolean return
      // disqualifies only names starting with neither get nor is.
      if(!e.getModifiers().contains(Modifier.PUBLIC) ||
         e.getModifiers().contains(Modifier.STATIC)  ||
         e.getReturnType().toString().equals("void") ||
         name.length() < 4 ||
         (e.getReturnType().toString().equals("boolean") || e.getReturnType().toString().equals("Boolean")) &&
         (!name.startsWith("get") && (!name.startsWith("is"))))
         return null;

      int startIndex = name.startsWith("is") ? 2 : 3;
      // An is or get prefix must be followed by a character that is not lowercase: getUserName
      // yields userName, isActive yields active, and any other name returns null.
      if((startIndex == 2 || name.startsWith("get")) && !Character.isLowerCase(name.charAt(startIndex))) {
         String propName = Character.toLowerCase(name.charAt(startIndex)) + name.substring(startIndex + 1);
         boolean setterFound = false;
         for(Element i : t.getEnclosedElements()) {
            if(!(i instanceof ExecutableElement) ||
               !i.getModifiers().contains(Modifier.PUBLIC) ||
               i.getModifiers().contains(Modifier.STATIC) ||
               i.getSimpleName().toString().length() < 4 ||
               !i.getSimpleName().toString().startsWith("set")) {
               continue;
            }
            ExecutableElement ee = (ExecutableElement)i;
            // The setter must take one parameter, and its name after set must equal the property
            // name ignoring case, so setUsername also matches userName.
            if(ee.getParameters().size() == 1 &&
               !ee.getParameters().get(0).toString().equals(e.getReturnType().toString()) &&
               ee.getSimpleName().toString().substring(3).toLowerCase().equals(propName.toLowerCase())) {
               setterFound = true;
               break;
            }
         }
         if(setterFound)
            return propName;
      }

      return null;
   }

   public static boolean isEnum(TypeElement type) {
      // Relies on the superclass text, which for an enum reads like java.lang.Enum<Color>.
      return type.getSuperclass().toString().startsWith("java.lang.Enum");
   }

   /**
    * Drops leading segments until one starts uppercase, e.g. com.acme.Outer.Inner gives
    * Outer.Inner; a name with no such segment ends in IllegalArgumentException.
    */
   public static String rootClassName(String qualifiedName) {

      String name = qualifiedName;
      while(!Character.isUpperCase(name.charAt(0))) {
         int sep = name.indexOf('.');
         if(sep <= -1) throw new IllegalArgumentException("Illegal class name: " + qualifiedName);
         name = name.substring(sep + 1);
      }

      return name;
   }

   /**
    * Returns only the segment right after the first one equal to parentName: com.acme.Outer.Inner
    * with Outer gives Inner. A dotless name comes back unchanged, and a dotted name without that
    * segment throws IllegalStateException.
    */
   public static String nestedClassName(String fullyQualifiedName, String parentName) {
      String names[] = fullyQualifiedName.split("\\.");
      if(names.length > 1) {
         for (int i = 0; i < names.length - 1; i++) {
            if (names[i].equals(parentName)) {
               return names[i + 1];
            }
         }
         throw new IllegalStateException("Cannot nest " + fullyQualifiedName + " in " + parentName);
      }else {
         return fullyQualifiedName;
      }
   }

}
