/*
 * Writes the text of one generated Exportable to its relative path. With a generatedSrcPath it
 * writes straight under that directory and creates any missing parent directories. With none it
 * writes through the annotation-processing Filer into the source output location. Each IOException
 * is rethrown unchecked, which aborts the processing run.
 */
package com.vmware.proxygen.ts;

import com.vmware.proxygen.ts.builder.Exportable;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.annotation.processing.Filer;
import javax.tools.FileObject;

import static com.vmware.proxygen.ts.Util.say;
import static javax.tools.StandardLocation.SOURCE_OUTPUT;

public class TsExporter {

    private final Filer filer;
    private final Path generatedSrcPath;

    public TsExporter(Filer filer, Path generatedSrcPath) {
        this.generatedSrcPath = generatedSrcPath;
        this.filer = filer;
    }

    public void write(Exportable tsClass) {
        if (generatedSrcPath != null) {
            Path outFile = generatedSrcPath.resolve(tsClass.getPath());
            try { say("Writing to: " + outFile.toFile().getCanonicalPath()); } catch (IOException e) { throw new RuntimeException(e); }
            try {
                // Parent directories are created only when they are missing, and an existing
                // output file is truncated and overwritten.
                if (!Files.exists(outFile.getParent())) {
                    Files.createDirectories(outFile.getParent());
                    say("Creating dir: " + outFile.getParent().toFile().getCanonicalPath());
                }
                // Without an explicit charset, the writer encodes with the platform default.
                try (Writer out = new OutputStreamWriter(Files.newOutputStream(outFile))) {
                    out.write(tsClass.toString());
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        } else {
            try {
                // The empty package name makes getPath() relative to the root of the source output
                // location.
                FileObject outFile = filer.createResource(SOURCE_OUTPUT, "", tsClass.getPath());
                try (Writer out = outFile.openWriter()) {
                    out.write(tsClass.toString());
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

}
