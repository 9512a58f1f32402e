/*
 * Models a TypeScript type as its rendered name plus an optional module to import it from.
 * Equality and hashing use both, so types can be gathered in import sets. Promise, Observable and
 * array forms rename the type but report the imports of the type they wrap. The nested Factory
 * maps Java type names to TsTypes by checking caller-known types, then defaults, then creating a
 * model type on the fly, and finally falling back to any.
 */
package com.vmware.proxygen.ts.builder;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;
import com.vmware.proxygen.ts.TsEnumGenerator;
import com.vmware.proxygen.ts.TsModelGenerator;
import com.vmware.proxygen.ts.Util;

import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.lang.model.element.TypeElement;
import javax.lang.model.util.Elements;

/**
 * Represents externally/framework known/imported type
 * TypeScript type representation, as String.
 */
public class TsType {

    /**
     * This shared any type has no module, so it contributes no imports.
     */
    public static final TsType ANY = new TsType("any");

    private final String name;
    private final String importableFrom;

    public TsType(String name) {
        this(name, null);
    }

    public TsType(String name, String importableFrom) {
        this.name = name;
        this.importableFrom = importableFrom;
    }

    /**
     * Intended to be used in the property files to define
     * upfront type mapping to a class.
     *
     * @param parts {"importableFrom", "name"}
     */
    public TsType(String[] parts) {
        // With a single part the name is null and only the module is set.
        this(parts.length > 1 ? parts[1] : null, parts[0]);

        // The length check comes after delegation because this(...) must be the first statement.
        if (parts.length > 2) {
            throw new IllegalArgumentException("Expected { 'importmodule', 'classname' }");
        }
    }

    public String getName() {
        return name;
    }

    public Set<TsType> getImports() {
        if (importableFrom != null) {
            // A type with a module imports itself; a type without one imports nothing.
            return Sets.newHashSet(this);
        }

        return Collections.emptySet();
    }

    public String getImportableFrom() {
        return importableFrom;
    }

    public TsType asPromise() {
        // The wrapper keeps the module but delegates getImports to the wrapped type, so
        // Promise<Foo> contributes Foo's import set rather than itself; asObservable and asArray
        // work the same way.
        return new TsType("Promise<" + name + ">", importableFrom) {
            @Override
            public Set<TsType> getImports() {
                return TsType.this.getImports();
            }
        };
    }

    public TsType asObservable() {
        return new TsType("Observable<" + name + ">", importableFrom) {
            @Override
            public Set<TsType> getImports() {
                return TsType.this.getImports();
            }
        };
    }

    public TsType asArray() {
        return new TsType(name + "[]", importableFrom) {
            @Override
            public Set<TsType> getImports() {
                return TsType.this.getImports();
            }
        };
    }

    public String toString() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TsType)) return false;

        TsType tsType = (TsType) o;

        if (!name.equals(tsType.name)) return false;
        // Two types are equal only when name and module both match, and two null modules count as
        // a match.
        return importableFrom != null ? importableFrom.equals(tsType.importableFrom) : tsType.importableFrom == null;
    }

    @Override
    public int hashCode() {
        int result = name.hashCode();
        result = 31 * result + (importableFrom != null ? importableFrom.hashCode() : 0);
        return result;
    }

    public static class Factory {

        /**
         * Copied into a mutable map per instance so the constructor can add entries. Keys are
         * Class.getName values such as "java.lang.String" or "int".
         */
        public final Map<String, TsType> defaultTypeMappings = new HashMap<>(ImmutableMap.<String, TsType>builder()
                .put(URI.class.getName(), new TsType("string"))
                .put(Object.class.getName(), new TsType("any"))
                .put(boolean.class.getName(), new TsType("boolean"))
                .put(String.class.getName(), new TsType("string"))
                .put(Boolean.class.getName(), new TsType("boolean"))
                .put(int.class.getName(), new TsType("number"))
                .put(Integer.class.getName(), new TsType("number"))
                .put(long.class.getName(), new TsType("number"))
                .put(Long.class.getName(), new TsType("number"))
                .put(short.class.getName(), new TsType("number"))
                .put(Short.class.getName(), new TsType("number"))
                .put(double.class.getName(), new TsType("number"))
                .put(Double.class.getName(), new TsType("number"))
                .put(float.class.getName(), new TsType("number"))
                .put(Float.class.getName(), new TsType("number"))
                .put(void.class.getName(), new TsType("void"))
                .put(Date.class.getName(), new TsType("number"))
                .build());
        /**
         * This map is held by reference and written to when a model class is found on the fly, so
         * the caller sees the additions.
         */
        private final Map<String, TsType> knownTypes;
        private final Elements elementUtil;

        public Factory(Map<String, TsType> knownTypes, Elements elementUtil, Map<String, String> config) {
            this.knownTypes = knownTypes;
            this.elementUtil = elementUtil;

            // Requires a "managedObjectClass" config entry of the form "module:name"; if the key
            // is missing, split is called on null and throws NullPointerException.
            TsType managedObjectClass = new TsType(config.get("managedObjectClass").split(":"));

            // The key is the simple name ManagedObjectReference, not a qualified class name like
            // the other defaults.
            this.defaultTypeMappings.putAll(ImmutableMap.<String, TsType>builder()
                    .put("ManagedObjectReference", managedObjectClass)
                    .build());
        }

        public TsType get(String javaType) {
            boolean isArray = false;
            // One trailing "[]" is stripped so the element type is looked up and later wrapped,
            // e.g. "int[]" resolves to number and then to number[].
            if (javaType.endsWith("[]")) {
                isArray = true;
                javaType = javaType.substring(0, javaType.length() - 2);
            } else if (javaType.endsWith(">")) {
                // For "java.util.List<java.lang.String>" the raw class is loaded; because it is a
                // Collection, the type argument "java.lang.String" is looked up and the result
                // becomes string[].
                final String name = javaType.substring(0, javaType.indexOf('<'));
                try {
                    if (Collection.class.isAssignableFrom(Class.forName(name))) {
                        isArray = true;
                        javaType = javaType.substring(javaType.indexOf('<') + 1, javaType.lastIndexOf('>'));
                    } else if (!Map.class.isAssignableFrom(Class.forName(name))) {
                        Util.warn(name + " is not assignable to Collection.");
                    }
                } catch (Exception e) {
                    // If the raw class cannot be loaded, only a warning is logged and the full
                    // generic name is looked up unchanged.
                    Util.warn("Failed to check if %s is collection!", name, e);
                }
            }

            // Caller-known types are checked before the defaults, so they override them.
            TsType result = knownTypes.get(javaType);

            if (result == null) {
                result = defaultTypeMappings.get(javaType);
            }

            if (result == null) {
                TypeElement typeElement = elementUtil.getTypeElement(javaType);
                if (TsModelGenerator.accept(typeElement) || TsEnumGenerator.accept(typeElement)) {
                    // the class wasn't preprocessed, add it on the fly.
                    Util.warn("Adding model class on the fly: " + javaType);

                    // The loop walks the dot positions, starting at index 0 and testing the
                    // character after each one. For "org.example.Outer.Inner" the index moves 0,
                    // 3, 11 and yields "Outer.Inner", which contains a dot and becomes a plain
                    // TsType; "org.example.Foo" becomes a TsClass type named "Foo".
                    for (int index = 0; index != -1; ) {
                        if (Character.isUpperCase(javaType.charAt(index + 1))) {
                            String name = javaType.substring(index + 1);
                            if (name.contains(".")) {
                                result = new TsType(name);
                            } else {
                                result = new TsClass(name).asType();
                            }

                            // Caching the result in knownTypes lets later lookups of the same Java
                            // name skip this search.
                            knownTypes.put(javaType, result);
                            break;
                        }
                        // skip package separator
                        index = javaType.indexOf('.', index + 1);
                    }

                    if (result == null) {
                        // This is reached when neither the second character nor any character
                        // after a dot is uppercase, which ends the loop at -1.
                        throw new IllegalArgumentException("Cannot find simple class name: " + javaType);
                    }
                }
            }

            if (result == null) {
                Util.warn("Fallback to type any for java type: %s", javaType);
                // Anything still unresolved becomes any, and becomes any[] if an array or
                // collection was requested.
                result = TsType.ANY;
            }

            if (isArray) {
                result = result.asArray();
            }

            return result;
        }
    }
}
