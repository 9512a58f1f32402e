/*
 * Renders a TypeScript class field as the parameter text, an optional " = value" initializer and a
 * closing semicolon. The setters are overridden only so that chained calls keep returning TsField.
 */
package com.vmware.proxygen.ts.builder;

public class TsField extends TsParameter {

    private Object defaultValue;

    public TsField(String name,
            TsType type) {
        super(name, type);
    }

    public TsField setDefaultValue(Object value) {
        defaultValue = value;
        return this;
    }

    @Override
    public TsField setHint(String hint) {
        super.setHint(hint);
        return this;
    }

    @Override
    public TsField setVisibility(String visibility) {
        super.setVisibility(visibility);
        return this;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder(super.toString());

        if (defaultValue != null) {
            // The default is appended through its toString, so a Java String value appears without
            // quotes unless it already contains them.
            result.append(" = ").append(defaultValue);
        }

        result.append(";");

        return result.toString();
    }
}
