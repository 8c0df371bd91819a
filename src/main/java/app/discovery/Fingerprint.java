/*
 * Builds a description string from sets of Key, writing each key as namespace/identifier with
 * single spaces between keys. The constructor joins its key set once and stores the text. describe
 * appends the keys KeyRegistry holds at call time, so that part can change between calls.
 * buildComponent declares a set-of-Key dependency, and createInstance passes that set and the
 * registry singleton to the constructor.
 */
package app.discovery;

import g5.c_2;
import g5.e_2;
import g5.r_2;

import java.util.Iterator;
import java.util.Set;

public class Fingerprint implements Describable {

    private final String key;
    private final KeyRegistry source;

    Fingerprint(final Set<Key> key, final KeyRegistry source) {
        this.key = joinKeys(key);
        this.source = source;
    }

    /**
     * Order follows the set's iterator. An empty set gives an empty string, and keys a/x and b/y
     * give "a/x b/y".
     */
    private static String joinKeys(final Set<Key> keys) {
        final StringBuilder sb = new StringBuilder();

        for (final Iterator<Key> it = keys.iterator(); it.hasNext(); ) {
            final Key key = it.next();
            sb.append(key.getNamespace());
            sb.append('/');
            sb.append(key.getIdentifier());
            if (it.hasNext()) {
                sb.append(' ');
            }
        }

        return sb.toString();
    }

    @Override
    public String describe() {
        if (source.keys().isEmpty()) {
            return key;
        }

        return key + ' ' + joinKeys(source.keys());
    }

    private static Describable createInstance(final e_2 container) {
        final Set<Key> keys = container.c(Key.class);
        return new Fingerprint(keys, KeyRegistry.getInstance());
    }

    public static c_2 buildComponent() {
        return c_2.e(Describable.class)
                .b(r_2.n(Key.class))
                .f(Fingerprint::createInstance)
                .d();
    }
}
