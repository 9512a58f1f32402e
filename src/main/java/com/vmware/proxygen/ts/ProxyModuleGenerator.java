/*
 * Gathers the generated classes annotated with Injectable from @angular/core and adds an NgModule
 * annotation listing their types to the class named by moduleName. It reads the class factory only
 * when called, so it must run after every generator that adds classes.
 */
package com.vmware.proxygen.ts;

import com.vmware.proxygen.ts.builder.Exportable;
import com.vmware.proxygen.ts.builder.TsAnnotation;
import com.vmware.proxygen.ts.builder.TsClass;
import com.vmware.proxygen.ts.builder.TsType;

import java.util.ArrayList;
import java.util.List;

public class ProxyModuleGenerator {
    public static final TsAnnotation INJECTABLE = new TsAnnotation("Injectable", "@angular/core");
    private final String moduleName;
    private final TsClass.Factory classFactory;

    public ProxyModuleGenerator(TsClass.Factory classFactory, String moduleName) {
        this.classFactory = classFactory;
        this.moduleName = moduleName;
    }

    public void generate() {
        List<TsType> moduleClasses = new ArrayList<>();
        for (Exportable cls : classFactory.listClasses()) {
            if (cls.getAnnotations().contains(INJECTABLE)) {
                moduleClasses.add(cls.asType());
            }
        }
        // With no injectable classes, the module class is never fetched from the factory.
        if (!moduleClasses.isEmpty()) {
            TsClass module = classFactory.get(moduleName);
            module.addAnnotation(new TsAnnotation.NgModule(moduleClasses.toArray(new TsType[0])));
        }
    }
}
