/*
 * Builds a TypeScript arrow function as text. Parameters are kept in insertion order, the return
 * type defaults to any, and toString joins them as "(a: T, b: U): R => body". imports() gathers
 * the importable types of the return type and of every parameter.
 */
package com.vmware.proxygen.ts.builder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TsLambdaExpression {
    private List<TsParameter> parameters = new ArrayList<>();
    private TsType type = TsType.ANY;
    private TsMethodBody body;

    public TsLambdaExpression(TsMethodBody body) {
        this.body = body;
    }

    public TsLambdaExpression addParameter(TsParameter param) {
        parameters.add(param);
        return this;
    }

    public TsLambdaExpression addParameters(Collection<TsParameter> params) {
        parameters.addAll(params);
        return this;
    }

    public TsLambdaExpression setType(TsType type) {
        this.type = type;
        return this;
    }

    public Set<TsType> imports() {
        Set<TsType> result = new HashSet<>();

        result.addAll(type.getImports());

        for (TsParameter param : parameters) {
            result.addAll(param.getType().getImports());
        }

        return result;
    }

    public String toString() {
        String paramsStr = parameters.toString();
        // List.toString gives "[a: T, b: U]"; cutting the first and last characters leaves the
        // comma-separated list, and an empty list gives "()".
        paramsStr = "(" + paramsStr.substring(1, paramsStr.length() - 1) + ")";

        return paramsStr + ": " + type + " => " + body;
    }
}
