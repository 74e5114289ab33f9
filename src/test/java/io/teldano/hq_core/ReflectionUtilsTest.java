/*
 * Checks the reflection helpers against a small nested class hierarchy. Field checks see only the
 * fields declared on the class itself. Signature checks compare a method's return type name and
 * its parameter type names.
 */
package io.teldano.hq_core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.teldano.hq_core.models.MethodSignature;

import org.junit.Test;

import java.util.List;
import java.util.Map;

public class ReflectionUtilsTest {
    static class Base {
        int inherited;
    }

    static class Target extends Base {
        int count;
        String name;

        String greet(String who, int times) {
            return who;
        }
    }

    @Test
    public void checkMembersSeesDeclaredFieldsOnly() throws Throwable {
        assertTrue(ReflectionUtils.checkMembers(Target.class, "count", "name"));
        // With no names the check passes; it fails on inherited, which Base declares, and on
        // greet, which is a method rather than a field.
        assertTrue(ReflectionUtils.checkMembers(Target.class));
        assertFalse(ReflectionUtils.checkMembers(Target.class, "count", "inherited"));
        assertFalse(ReflectionUtils.checkMembers(Target.class, "greet"));
    }

    @Test
    public void checkSignatureMatchesReturnTypeAndAParameterSubset() throws Throwable {
        // The return type is matched by its plain name, but a parameter is matched in
        // Class.toString form, so String is written "class java.lang.String" and a primitive as
        // "int". Listing one of greet's two parameters is enough. A wrong return type, a parameter
        // type greet lacks such as long, or a method the class lacks makes the check fail.
        String string = "java.lang.String";
        assertTrue(ReflectionUtils.checkSignature(Target.class,
                Map.of("greet", new MethodSignature(string, List.of("class java.lang.String")))));
        assertFalse(ReflectionUtils.checkSignature(Target.class,
                Map.of("greet", new MethodSignature("int", List.of("int")))));
        assertFalse(ReflectionUtils.checkSignature(Target.class,
                Map.of("greet", new MethodSignature(string, List.of("long")))));
        assertFalse(ReflectionUtils.checkSignature(Target.class,
                Map.of("wave", new MethodSignature(string, List.of()))));
    }
}
