/*
 * Turns a TsModel class into a TypeScript interface held in the shared class factory. Public
 * instance fields and getters that yield a property name become interface fields, and public
 * static compile-time constants become constants. Nested model classes and enums are generated
 * recursively inside the outer class. A nested Factory class gets a static create lambda whose
 * parameters cover the properties of the type and of its TsModel superclasses, and it returns an
 * object literal built from them. A superclass without TsModel is ignored, both as the TypeScript
 * parent and as a source of factory parameters.
 */
package com.vmware.proxygen.ts;

import com.vmware.proxygen.ts.builder.TsClass;
import com.vmware.proxygen.ts.builder.TsConstant;
import com.vmware.proxygen.ts.builder.TsField;
import com.vmware.proxygen.ts.builder.TsLambdaMethod;
import com.vmware.proxygen.ts.builder.TsMethod;
import com.vmware.proxygen.ts.builder.TsMethodBody;
import com.vmware.proxygen.ts.builder.TsParameter;
import com.vmware.proxygen.ts.builder.TsType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.processing.ProcessingEnvironment;
import javax.lang.model.element.Element;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.element.VariableElement;

import static com.vmware.proxygen.ts.Util.INDENT;
import static com.vmware.proxygen.ts.Util.NEWLINE;
import static com.vmware.proxygen.ts.Util.propName;
import static com.vmware.proxygen.ts.Util.rootClassName;
import static com.vmware.proxygen.ts.Util.tsImport;
import static javax.lang.model.element.Modifier.PUBLIC;
import static javax.lang.model.element.Modifier.STATIC;

public class TsModelGenerator {

    private final TsType.Factory typeFactory;
    private final Map<String, String> config;
    private final TsClass.Factory classFactory;
    private ProcessingEnvironment processingEnvironment;

    public TsModelGenerator(TsType.Factory typeFactory, Map<String, String> config, TsClass.Factory classFactory, ProcessingEnvironment processingEnvironment) {
        this.typeFactory = typeFactory;
        this.config = config;
        this.classFactory = classFactory;
        this.processingEnvironment = processingEnvironment;
    }

    public void generate(TypeElement type) {
        generateModel(type, null);
    }

    /**
     * Called with null for top-level types, and recursively from setClassFields with the outer
     * class for nested model types, which then land inside that class instead of the factory.
     */
    private void generateModel(TypeElement type, TsClass enclosing) {
        String name = rootClassName(type.getQualifiedName().toString());
        TsClass result = enclosing != null ? enclosing.addClass(name) : classFactory.get(name);
        result.setType("interface");
        TsType superTsType = getSuperTsType(type);
        if (superTsType != null) {
            result.setSuperclass(superTsType);
        }
        setClassFields(type, result);
        result.addClass("Factory").addMethod(getFactoryMethod(type, result));
    }

    /**
     * The body text is built by hand, so for parameters id and name it reads => { and then, on a
     * new doubly indented line, return { id: id, name: name, }; followed by a closing brace on a
     * singly indented line. With no parameters the literal is return { };.
     */
    private TsMethod getFactoryMethod(TypeElement type, TsClass tsClass) {
        List<TsParameter> factoryArgs = getFactoryParams(type);
        TsMethod factory = new TsLambdaMethod("create").setReturnType(tsClass.asType())
                .addParameters(factoryArgs).setHint("static");
        factory.setBody(new TsMethodBody("=> {"));
        factory.getBody().getBuilder().append(NEWLINE).append(INDENT).append(INDENT).append("return {");
        // Every parameter, the last included, is followed by a comma.
        for (TsParameter p : factoryArgs) {
            factory.getBody().getBuilder().append(' ').append(p.getName()).append(": ").append(p.getName()).append(',');
        }
        factory.getBody().getBuilder().append(" };");
        factory.getBody().getBuilder().append(NEWLINE).append(INDENT).append("}").append(NEWLINE);
        return factory;
    }

    /**
     * Uses the same field and getter rules as setClassFields, but over getAllElements, so
     * inherited model properties come first. Static fields are left out because setClassFields
     * emits them as constants rather than instance data.
     */
    private List<TsParameter> getFactoryParams(TypeElement type) {
        List<TsParameter> factoryArgs = new ArrayList<>();
        for (Element e : getAllElements(type)) {
            if (!e.getModifiers().contains(PUBLIC)) {
                continue;
            }
            if (e instanceof VariableElement) {
                String propName = e.getSimpleName().toString();
                TsType propType = typeFactory.get(e.asType().toString());
                if (!e.getModifiers().contains(STATIC)) {
                    factoryArgs.add(new TsParameter(propName, propType));
                }
            } else if (e instanceof ExecutableElement) {
                // A null property name means the method is not a property, so it adds no
                // parameter.
                String propName = propName((ExecutableElement) e);
                if (propName != null) {
                    TsType propType = typeFactory.get(((ExecutableElement) e).getReturnType().toString());
                    factoryArgs.add(new TsParameter(propName, propType));
                }
            }
        }
        return factoryArgs;
    }

    /**
     * Walks up the superclass chain while each parent carries TsModel, putting ancestor elements
     * before the type's own. For example, if C extends B extends A and all three are marked, the
     * list holds A's elements, then B's, then C's. The walk stops at the first unmarked parent.
     */
    private List<Element> getAllElements(TypeElement type) {
        List<Element> enclosedElements = new ArrayList<>(type.getEnclosedElements());
        if (type.getSuperclass() == null) {
            return enclosedElements;
        }
        TypeElement superType = getSuperType(type);
        if (superType == null || superType.getAnnotation(TsModel.class) == null) {
            // explicitly exclude classes not marked as model types even if they're parents
            return enclosedElements;
        }
        List<Element> allElements = new ArrayList<>();
        allElements.addAll(getAllElements(superType));
        allElements.addAll(enclosedElements);
        return allElements;
    }

    /**
     * Only the type's own members are visited, and inherited properties reach the interface
     * through its TypeScript superclass instead.
     */
    private void setClassFields(TypeElement type, TsClass tsClass) {
        for (Element e : type.getEnclosedElements()) {
            if (!e.getModifiers().contains(PUBLIC)) {
                continue;
            }
            if (e instanceof VariableElement) {
                String propName = e.getSimpleName().toString();
                TsType propType = typeFactory.get(e.asType().toString());
                if (!e.getModifiers().contains(STATIC)) {
                    tsClass.addField(new TsField(propName, propType));
                } else {
                    // A static field with no compile-time constant value, such as one set by a
                    // method call, yields null here and is dropped.
                    Object constantValue = ((VariableElement) e).getConstantValue();
                    if (constantValue != null) {
                        if (propType.equals(new TsType("string"))) {
                            // String constants become quoted literals with escapes, so the value abc
                            // is emitted as "abc".
                            constantValue = processingEnvironment.getElementUtils().getConstantExpression(constantValue);
                        }
                        tsClass.addConstant(new TsConstant(propName, propType, constantValue));
                    }
                }
            } else if (e instanceof ExecutableElement) {
                String propName = propName((ExecutableElement) e);
                if (propName != null) {
                    TsType propType = typeFactory.get(((ExecutableElement) e).getReturnType().toString());
                    tsClass.addField(new TsField(propName, propType));
                }
            } else if (accept(e)) {
                generateModel((TypeElement) e, tsClass);
            } else if (TsEnumGenerator.accept(e)) {
                new TsEnumGenerator(classFactory).doGenerate((TypeElement) e, tsClass);
            }
        }
    }

    private TypeElement getSuperType(TypeElement type) {
        // Returns null when there is no superclass, as for an interface. Callers treat null as
        // having no model parent.
        return (TypeElement) processingEnvironment.getTypeUtils().asElement(type.getSuperclass());
    }

    /**
     * The parent is referenced by its simple name with an import derived from that name, matching
     * how TsProcessor registers top-level models.
     */
    private TsType getSuperTsType(TypeElement type) {
        TypeElement superType = getSuperType(type);
        if (superType != null && superType.getAnnotation(TsModel.class) != null) {
            return new TsType(superType.getSimpleName().toString(), tsImport(superType.getSimpleName().toString()));
        }
        return null;
    }


    /**
     * This is the complement of TsEnumGenerator.accept: it takes TsModel types whose superclass is
     * not java.lang.Enum, so each annotated type goes to only one of the two generators.
     */
    public static boolean accept(Element e) {
        if (e instanceof TypeElement && !((TypeElement) e).getSuperclass().toString().startsWith("java.lang.Enum")) {
            if (e.getAnnotation(TsModel.class) != null) {
                return true;
            }
        }
        return false;
    }
}
