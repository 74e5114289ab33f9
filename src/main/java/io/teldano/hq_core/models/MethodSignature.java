/*
 * Plain mutable holder of a return type string and a list of parameter strings; the list is stored
 * by reference, not copied.
 */
package io.teldano.hq_core.models;

import java.util.List;

public class MethodSignature {

    public String returnType;
    public List<String> params;

    public MethodSignature(String returnType, List<String> params) {
        this.returnType = returnType;
        this.params = params;
    }
}
