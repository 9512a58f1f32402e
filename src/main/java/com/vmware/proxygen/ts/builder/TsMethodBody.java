/*
 * Holds method-body text in a mutable StringBuilder. The text comes from a literal or from a URL
 * resource and is optionally run through String.format with the given vars.
 */
package com.vmware.proxygen.ts.builder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

public class TsMethodBody {

    private StringBuilder body = new StringBuilder();

    public TsMethodBody(URL pattern, Object... vars) throws IOException {
        StringBuilder buffer = new StringBuilder();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(pattern.openStream()))) {
            String line;
            while ((line = in.readLine()) != null) {
                // readLine removes line terminators, so the resource's lines are joined with no
                // separator at all.
                buffer.append(line);
            }
        }

        // Without vars the text is kept raw, so "%" needs no escaping there; with vars, a literal
        // percent must be written as "%%".
        if (vars == null || vars.length == 0) {
            this.body = buffer;
        } else {
            this.body.append(String.format(buffer.toString(), vars));
        }
    }

    public TsMethodBody(String defaultBody, Object... vars) {
        if (vars == null || vars.length == 0) {
            this.body.append(defaultBody);
        } else {
            this.body.append(String.format(defaultBody, vars));
        }
    }

    public TsMethodBody() {
        this(";");
    }

    /**
     * This returns the live builder, so appending through it changes what toString later returns.
     */
    public StringBuilder getBuilder() {
        return this.body;
    }

    public String toString() {
        return body.toString();
    }

}
