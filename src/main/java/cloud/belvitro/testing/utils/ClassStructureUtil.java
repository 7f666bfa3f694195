/*
 * Fingerprints the names of a class's public getters, so adding, removing or renaming a getter,
 * inherited ones included, changes the hash.
 */
package cloud.belvitro.testing.utils;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.codec.digest.DigestUtils;
import org.springframework.util.ReflectionUtils;

public class ClassStructureUtil {

    /**
     * Computes a SHA-256 hash over the sorted names of all public getters of the class.
     */
    public static String getClassGetterHash(Class<?> clazz) {
        // The prefix test ignores case and needs no capital after it, so a method named getaway,
        // or the inherited getClass, also counts; an overridden getter appears once per declaring
        // class.
        List<String> getters = Arrays.stream(ReflectionUtils.getAllDeclaredMethods(clazz))
                .filter(method -> Modifier.isPublic(method.getModifiers()))
                .map(Method::getName)
                .filter(methodName -> methodName.toLowerCase().startsWith("get"))
                .sorted()
                .collect(Collectors.toList());
        // Sorting before joining makes the hash independent of declaration order.
        return DigestUtils.sha256Hex(String.join(",", getters).getBytes(StandardCharsets.UTF_8));
    }

}
