/*
 * Generated TypeScript item that lists its imports and its own type reference.
 */
package com.vmware.proxygen.ts.builder;

import java.util.Set;

public interface Importable
{
   Set<TsType> getImports();
   TsType asType();
}
