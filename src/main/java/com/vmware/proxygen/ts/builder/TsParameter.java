/*
 * Renders one parameter or property as "visibility hint name: type", writing each prefix only when
 * it is set. Subclasses such as TsField reuse this text and override the setters to narrow their
 * return type.
 */
package com.vmware.proxygen.ts.builder;

public class TsParameter {

    private final String name;
    private final TsType type;
    private String visibility;
    protected String hint;

    public TsParameter(String name, TsType type) {
        this.name = name;
        this.type = type;
    }

    public TsParameter setVisibility(String visibility) {
        this.visibility = visibility;
        return this;
    }

    public String getName() {
        return name;
    }

    public TsType getType() {
        return type;
    }

    public TsParameter setHint(String hint) {
        this.hint = hint;
        return this;
    }

    public String toString() {
        StringBuilder result = new StringBuilder();

        if (visibility != null) {
            result.append(visibility).append(" ");
        }

        if (hint != null) {
            result.append(hint).append(" ");
        }

        // With a null type the name is left out as well, leaving only the prefixes or an empty
        // string.
        if (type != null) {
            result.append(name).append(": ").append(type);
        }

        return result.toString();
    }
}
