/*
 * Declares a source of a Reference, which is a name with a value; Reference.create is
 * package-private, and createSimple builds one whose value is null.
 */
package app.model;

public interface Provider {

    abstract class Reference {
        static Reference create(final String name, final String value) {
            return new ReferenceImpl(name, value);
        }

        public abstract String getName();
        public abstract String getValue();

        public static Reference createSimple(final String name) {
            return create(name, null);
        }
    }

    Reference getReference();
}
