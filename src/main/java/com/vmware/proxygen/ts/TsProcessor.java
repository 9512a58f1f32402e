/*
 * Runs as an annotation processor for TsModel and TsService. In each round that has those
 * annotations, it clears the previously generated directory and collects the top-level model
 * types. It then feeds each one to the enum or model generator, and all of them share one class
 * factory and one type factory. Service methods are turned into proxies next, an Angular module is
 * optionally added over the injectable classes, and every class in the factory is then written
 * out. That order matters because the module generator and the exporter see only the classes
 * already in the factory.
 */
package com.vmware.proxygen.ts;

import com.vmware.proxygen.ts.builder.Exportable;
import com.vmware.proxygen.ts.builder.TsClass;
import com.vmware.proxygen.ts.builder.TsType;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.annotation.processing.SupportedSourceVersion;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.TypeElement;

import static com.vmware.proxygen.ts.Util.isEnum;
import static com.vmware.proxygen.ts.Util.say;
import static com.vmware.proxygen.ts.Util.tsImport;

@SupportedSourceVersion(SourceVersion.RELEASE_7)
@SupportedAnnotationTypes({"com.vmware.proxygen.ts.TsModel", "com.vmware.proxygen.ts.TsService"})
public class TsProcessor extends AbstractProcessor {
    // When this option is set, output is written under that directory instead of through the
    // Filer.
    private static final String PARAM_GENERATED_SRC_DIR = "generatedSrcDir";

    @Override
    public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
        // A round without the supported annotations, such as the final round, does nothing and
        // claims nothing.
        if (annotations.isEmpty()) {
            return false;
        }
        try {
            Map<String, String> config = processingEnv.getOptions();
            String generatedSrcDirOpt = config.get(PARAM_GENERATED_SRC_DIR);
            Path generatedSrcDir = generatedSrcDirOpt != null ? Paths.get(generatedSrcDirOpt) : null;
            String moduleName = config.get("moduleName");

            // Deletes the generated subdirectory bottom-up, removing files on visit and each
            // directory only after its contents. This also removes the generated directory itself.
            if (generatedSrcDir != null && Files.exists(generatedSrcDir.resolve("generated"))) {
                Files.walkFileTree(generatedSrcDir.resolve("generated"), new SimpleFileVisitor<Path>() {
                    @Override
                    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                        Files.delete(file);
                        return FileVisitResult.CONTINUE;
                    }

                    @Override
                    public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
                        Files.delete(dir);
                        return FileVisitResult.CONTINUE;
                    }

                });
            }
            Set<TypeElement> modelElements = new HashSet<>();
            Map<String, TsType> modelTypes = new HashMap<>();
            // models
            Set<? extends Element> dataElements = roundEnv.getElementsAnnotatedWith(TsModel.class);
            List<String> modelsVals = new ArrayList<>();
            for (Element m : dataElements) {
                // Only top-level model types are collected, because nested ones are generated
                // inside their enclosing model by TsModelGenerator.
                if (!(m.getEnclosingElement() instanceof TypeElement)) {
                    modelsVals.add(((TypeElement) m).getQualifiedName().toString());
                }
            }
            for (String model : modelsVals) {
                model = model.trim();
                String simpleName = model.substring(model.lastIndexOf('.') + 1);
                // The simple name is the text after the last dot, so com.example.Person maps to a
                // TsType named Person with an import derived from Person. This map is handed to
                // the type factory.
                modelTypes.put(model, new TsType(simpleName, tsImport(simpleName)));
                TypeElement type = processingEnv.getElementUtils().getTypeElement(model);
                modelElements.addAll(modelTypes(type));
            }

            TsClass.Factory classFactory = new TsClass.Factory();
            TsType.Factory typeFactory = new TsType.Factory(modelTypes, processingEnv.getElementUtils(), config);

            // POJOs + nested refs
            for (TypeElement model : modelElements) {
                say("Welding: " + model.getSimpleName());
                // Enums go to TsEnumGenerator and every other model goes to TsModelGenerator, and
                // both add their classes to the same classFactory.
                if (isEnum(model)) {
                    new TsEnumGenerator(classFactory).generate(model);
                } else {
                    new TsModelGenerator(typeFactory, config, classFactory, processingEnv).generate(model);
                }
            }

            // services
            Set<ExecutableElement> tsServiceMethods = (Set<ExecutableElement>) roundEnv.getElementsAnnotatedWith(TsService.class);
            // Both invoker options are required once any TsService method exists, and
            // getInvokerInfo throws if either one is missing.
            if (!tsServiceMethods.isEmpty()) {
                InvokerMethodInfo[] invokerInfos = new InvokerMethodInfo[]{
                        getInvokerInfo("serviceInvoker"),
                        getInvokerInfo("serviceInvokerObservable")
                };
                TsServiceGenerator serviceGenerator = new TsServiceGenerator(classFactory, typeFactory, invokerInfos, processingEnv.getElementUtils());
                serviceGenerator.generate(tsServiceMethods);
            }

            // This runs after models and services so that it can find their injectable classes in
            // the factory.
            if (moduleName != null) {
                new ProxyModuleGenerator(classFactory, moduleName).generate();
            } else {
                say("moduleName not specified, module class will not be generated");
            }

            TsExporter exporter = new TsExporter(processingEnv.getFiler(), generatedSrcDir);
            for (Exportable generatedClass : classFactory.listClasses()) {
                exporter.write(generatedClass);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace(System.err);
            throw new RuntimeException(e);
        }
    }

    // Returns a one-element set for a TsModel type and an empty set otherwise, so an unannotated
    // type looked up by name adds nothing.
    private Set<TypeElement> modelTypes(TypeElement type) {
        if (type.getAnnotation(TsModel.class) == null) {
            return Collections.emptySet();
        }
        Set<TypeElement> result = new HashSet<>();
        result.add(type);
        return result;
    }

    private InvokerMethodInfo getInvokerInfo(String invoker) {
        String invokerRawData = processingEnv.getOptions().get(invoker);
        if (invokerRawData == null) {
            throw new IllegalStateException("Missing config param: " + invoker);
        }
        return new InvokerMethodInfo(invokerRawData);
    }

    // Parses an invoker option of the form import:ClassName.method(...). For example,
    // app/invoker:Invoker.call(%1$s, %2$s) gives importFrom app/invoker, className Invoker and the
    // format string Invoker.call(%1$s, %2$s), which is everything after the colon.
    public static class InvokerMethodInfo {
        private String importFrom;
        private String className;
        private String invokeFormatString;

        public InvokerMethodInfo(String rawData) {
            int importSep = rawData.indexOf(':');
            // The dot is searched from the colon onward, so dots in the import path before the
            // colon do not count.
            int methodSep = rawData.indexOf(".", importSep);
            if (importSep == -1 || methodSep == -1) {
                throw new IllegalArgumentException("Invalid config property 'serviceInvoker', expected format: import/package:ClassName.methodName(%1$s, %2$s, %3$s, %4$s)");
            }
            this.importFrom = rawData.substring(0, importSep);
            this.className = rawData.substring(importSep + 1, methodSep);
            this.invokeFormatString = rawData.substring(importSep + 1);
        }

        /**
         * Fills the positional placeholders in the format string, and String.format throws when a
         * placeholder has no matching argument.
         */
        public String format(Object... args) {
            return String.format(invokeFormatString, args);
        }

        public TsType importedType() {
            return new TsType(className, importFrom);
        }

        @Override
        public String toString() {
            // Joins the parts back into the import:format shape of the raw option.
            return importFrom + ":" + invokeFormatString;
        }
    }
}
