/*
 * Checks by reflection whether a class declares the fields and methods that a caller expects.
 * checkMembers compares declared field names. checkSignature first turns the declared methods into
 * a name-to-signature map via extractSignatures. It then checks every expected entry against that
 * map. Only members declared on the class itself are seen, not inherited ones.
 */
package io.teldano.hq_core;

import io.teldano.hq_core.models.MethodSignature;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReflectionUtils {

    /**
     * Returns true when every requested name is among the class's declared fields; with no names
     * it returns true. Inherited fields are not counted.
     */
    public static boolean checkMembers(Class clazz, String... memberNames) throws Throwable {

        Field[] fields = clazz.getDeclaredFields();

        List<String> names = new ArrayList<>();
        for (Field field : fields) {
            if (field != null){
                names.add(field.getName());
            }
        }

        return names.containsAll(Arrays.asList(memberNames));
    }

    /**
     * Every non-null key must name a declared method, and each expected value must be non-null.
     * Parameters match when both lists are empty, or when the actual list contains every expected
     * string, ignoring order and extras. So expected [int] matches actual (int, java.lang.String).
     * Return types must equal Class.getName exactly, e.g. "void", "java.lang.String" or "[I" for
     * int[]. An empty map returns true.
     */
    public static boolean checkSignature(Class clazz, Map<String, MethodSignature> signatures) throws Throwable {
        Method[] methods = clazz.getDeclaredMethods();
        Map<String, MethodSignature> actual = extractSignatures(methods);



        for (Map.Entry<String, MethodSignature> entry : signatures.entrySet()) {
            String key = entry.getKey();
            MethodSignature expected = entry.getValue();

            if (key == null) continue;

            MethodSignature actualMethod = actual.get(key);

            if (actualMethod == null){
                return false;
            }

            List<String> params = actualMethod.params;
            String returnType = actualMethod.returnType;

            boolean paramsMatch = false;
            boolean returnTypeMatch = false;

            if ((params == null || params.size() == 0) && (expected.params == null || expected.params.size() == 0)){
                paramsMatch = true;
            } else if (params != null && expected.params != null && params.containsAll(expected.params)){
                paramsMatch = true;
            }
            if (returnType != null && returnType.equals(expected.returnType)){
                returnTypeMatch = true;
            }

            if (!paramsMatch || !returnTypeMatch){
                return false;
            }
        }

        return true;
    }

    /**
     * Keyed by method name alone, so among overloads only the last one returned by
     * getDeclaredMethods is kept.
     */
    private static Map<String, MethodSignature> extractSignatures(Method[] methods) throws Throwable {
        Map<String, MethodSignature> res = new HashMap<>();

        if (methods == null) return res;

        for (Method method : methods) {
            if (method == null) continue;
            String name = method.getName();
            if (name == null) continue;

            Class<?> returnTypeClass = method.getReturnType();
            String returnType = null;
            if (returnTypeClass != null){
                returnType = returnTypeClass.getName();
            }

            Type[] pTypes = method.getGenericParameterTypes();
            List<String> params = new ArrayList<>();
            if (pTypes != null) {
                for (Type pType : pTypes) {
                    if (pType != null) {
                        // Type.toString gives "int" for primitives, "class java.lang.String" or
                        // "interface java.util.List" for plain types, and
                        // "java.util.List<java.lang.String>" for generic ones. Expected parameter
                        // strings must use the same form.
                        params.add(pType.toString());
                    }
                }
            }

            MethodSignature signature = new MethodSignature(returnType, params);

            res.put(name, signature);

        }

        return res;
    }

}
