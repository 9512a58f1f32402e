/*
 * Holds the parts of a TypeScript method (name, visibility, a hint word, ordered parameters,
 * return type, sorted annotations and a body) and renders them as one declaration followed by a
 * newline. Setters return this for chaining. getImports collects the types the declaration refers
 * to, so a caller can emit import statements for them.
 */
package com.vmware.proxygen.ts.builder;

import com.vmware.proxygen.ts.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class TsMethod {

    protected final String name;
    /**
     * An unset body is the ";" default, which renders the method as a bare signature such as
     * "name(a: T): R;".
     */
    protected TsMethodBody body = new TsMethodBody();
    protected String visibility;
    protected String hint;
    protected List<TsParameter> parameters = new ArrayList<>();
    protected TsType returnType;
    /**
     * A TreeSet sorts the annotations and drops any that compare equal, so TsAnnotation must be
     * Comparable.
     */
    protected Set<TsAnnotation> annotations = new TreeSet<>();

    public TsMethod(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public TsMethod setBody(TsMethodBody body) {
        // A null body is replaced by the ";" default, so toString never prints "null" for it.
        this.body = body != null ? body : new TsMethodBody();
        return this;
    }

    public TsMethodBody getBody() {
        return body;
    }

    public TsMethod setVisibility(String visibility) {
        this.visibility = visibility;
        return this;
    }

    public TsMethod addParameter(TsParameter param) {
        parameters.add(param);
        return this;
    }

    public TsMethod addParameters(Collection<TsParameter> params) {
        for (TsParameter p : params) {
            addParameter(p);
        }

        return this;
    }

    public TsMethod addAnnotation(TsAnnotation annotation) {
        annotations.add(annotation);
        return this;
    }

    public TsMethod setHint(String hint) {
        this.hint = hint;
        return this;
    }

    public List<TsParameter> getParameters() {
        // Callers get a read-only view, so parameters can only be added through addParameter.
        return Collections.unmodifiableList(parameters);
    }

    public TsMethod setReturnType(TsType returnType) {
        this.returnType = returnType;
        return this;
    }

    public TsType getReturnType() {
        return returnType;
    }

    public String toString() {
        StringBuilder result = new StringBuilder();

        for (TsAnnotation annotation : annotations) {
            // Each annotation goes on its own line, and the indent is placed before the next
            // annotation or the signature.
            result.append(annotation).append(Util.NEWLINE).append(Util.INDENT);
        }

        if (visibility != null) {
            result.append(visibility).append(" ");
        }

        if (hint != null) {
            result.append(hint).append(" ");
        }

        result.append(name).append("(");

        result.append(paramString());

        result.append(")");

        if (returnType != null) {
            result.append(": ").append(returnType);
        }

        // No space is inserted before the body, so ";" yields "name(): R;" and a block body must
        // bring its own leading space.
        result.append(body).append(Util.NEWLINE);

        return result.toString();
    }

    protected String paramString() {
        final String paramString = parameters.toString();
        // This strips the brackets of List.toString, leaving "a: T, b: U", or "" when there are no
        // parameters.
        return paramString.substring(1, paramString.length() - 1);
    }

    public Set<TsType> getImports() {
        Set<TsType> result = new HashSet<>();

        if (getReturnType() != null) {
            result.addAll(getReturnType().getImports());
        }

        for (TsParameter param : getParameters()) {
            result.addAll(param.getType().getImports());
        }

        for (TsAnnotation annotation : annotations) {
            // Annotations are imported through asType, whereas the return type and parameters
            // contribute their own import sets.
            result.add(annotation.asType());
        }

        return result;
    }
}
