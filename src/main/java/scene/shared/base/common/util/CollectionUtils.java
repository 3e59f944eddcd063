/*
 * Null-safe emptiness test: a null collection counts as empty, as does one with no elements.
 */
package scene.shared.base.common.util;

import java.util.Collection;

/**
 * Collection tests.
 */
public class CollectionUtils {
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
