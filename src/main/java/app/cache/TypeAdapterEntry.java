/*
 * Immutable record tying a read type and a write type to one ResourceDecoder; every field is final
 * and set only by the constructor.
 */
package app.cache;

import image.ResourceDecoder;

public final class TypeAdapterEntry {
    public final Class readType;
    public final Class writeType;
    public final ResourceDecoder adapter;
    public TypeAdapterEntry(Class readType, Class writeType, ResourceDecoder adapter) {
        this.readType = readType;
        this.writeType = writeType;
        this.adapter = adapter;
    }
}
