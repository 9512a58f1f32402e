/*
 * Builds a TypeScript enum from a Java enum element by adding one value per public static field,
 * and those fields include the enum constants. Top-level enums come from the class factory, while
 * nested ones are added into their enclosing class. accept picks elements whose superclass is
 * java.lang.Enum and that carry TsModel.
 */
package com.vmware.proxygen.ts;

import com.vmware.proxygen.ts.builder.TsClass;
import com.vmware.proxygen.ts.builder.TsEnum;

import java.util.Set;

import javax.lang.model.element.Element;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.TypeElement;
import javax.lang.model.element.VariableElement;

import static com.vmware.proxygen.ts.Util.rootClassName;
import static javax.lang.model.element.Modifier.PUBLIC;
import static javax.lang.model.element.Modifier.STATIC;

public class TsEnumGenerator {
    private final TsClass.Factory classFactory;

    public TsEnumGenerator(TsClass.Factory classFactory) {
        this.classFactory = classFactory;
    }

    public void generate(TypeElement type) {
        doGenerate(type, null);
    }

    void doGenerate(TypeElement type, TsClass enclosing) {
        String name = rootClassName(type.getQualifiedName().toString());
        // TsModelGenerator passes the outer class for nested enums, while generate passes null for
        // top-level ones.
        TsEnum result = enclosing != null ? enclosing.addEnum(name) : classFactory.getEnum(name);
        for (Element e : type.getEnclosedElements()) {
            Set<Modifier> mods = e.getModifiers();
            if ((e instanceof VariableElement) && mods.contains(PUBLIC) && mods.contains(STATIC)) {
                result.addValue(e.getSimpleName().toString());
            }
        }

    }

    public static boolean accept(Element e) {
        // A prefix check matches a superclass string such as java.lang.Enum<Color> whatever its
        // type argument is.
        if (e instanceof TypeElement && ((TypeElement) e).getSuperclass().toString().startsWith("java.lang.Enum")) {
            if (e.getAnnotation(TsModel.class) != null) {
                return true;
            }
        }
        return false;
    }
}
