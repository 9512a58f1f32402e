package com.vmware.proxygen.ts.builder;

import java.util.Set;

/**
 * A unit written to its own file, located by getPath, that other modules reference through asType.
 */
public interface Exportable {
   /**
    * Returns the path (module) in which this exportable should be located.
    * @return The modules path.
    */
   String getPath();
   Set<TsAnnotation> getAnnotations();
   /**
    * Returns the reference for this class that can be used by other modules
    * @return The type reference.
    */
   TsType asType();
}
