/*
 * Immutable pairing of a class with the FileEncoder bound to it.
 */
package app.cache;

import image.FileEncoder;

public final class TypeBinding {
    public final Class type;
    public final FileEncoder binding;
    public TypeBinding(Class type, FileEncoder binding) {
        this.type = type;
        this.binding = binding;
    }
}
