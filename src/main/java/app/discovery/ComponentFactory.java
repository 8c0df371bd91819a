/*
 * Makes c_2 values for Key. createKey builds the Key at once from a fixed namespace and
 * identifier. createWithResolver declares a Context dependency and leaves the identifier to a
 * Labeler, which resolve calls with the Context read from the container.
 */
package app.discovery;

import android.content.Context;

import g5.c_2;
import g5.e_2;
import g5.r_2;

public abstract class ComponentFactory {

    public static c_2 createKey(final String namespace, final String identifier) {
        return c_2.l(Key.create(namespace, identifier), Key.class);
    }

    public static c_2 createWithResolver(final String ns, final Labeler resolver) {
        return c_2
                .m(Key.class)
                .b(r_2.k(Context.class))
                .f(container -> resolve(ns, resolver, container))
                .d();
    }

    private static Key resolve(final String ns, final Labeler labeler, final e_2 container) {
        final Context ctx = (Context) container.a(Context.class);

        return Key.create(ns, labeler.label(ctx));
    }

    public interface Labeler {
        String label(Object ctx);
    }
}
