/*
 * Renders a method as a class property holding a function, "name = (params): R" followed by the
 * body, reusing the annotations, modifiers, parameters and body kept by TsMethod.
 */
package com.vmware.proxygen.ts.builder;

import com.vmware.proxygen.ts.Util;

public class TsLambdaMethod extends TsMethod {

    public TsLambdaMethod(String name) {
        super(name);
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();

        if (!annotations.isEmpty()) {
            for (TsAnnotation annotation : annotations) {
                result.append(annotation).append(Util.NEWLINE);
            }

            // The indent is written once after all annotations, whereas TsMethod writes one after
            // each annotation.
            result.append(Util.INDENT);
        }

        if (visibility != null) {
            result.append(visibility).append(" ");
        }

        if (hint != null) {
            result.append(hint).append(" ");
        }

        result.append(name).append(" = (");

        final String paramString = parameters.toString();
        result.append(paramString.substring(1, paramString.length() - 1));

        result.append(")");

        if (returnType != null) {
            result.append(": ").append(returnType);
        }

        // Only a space separates the return type from the body text; no "=>" is written here.
        result.append(' ').append(body).append(Util.NEWLINE);

        return result.toString();
    }
}
