/*
 * Pairs a read type with the ResourceEncoder for it, as two final public fields.
 */
package app.cache;

import image.ResourceEncoder;

public final class ReaderEntry {
    public final Class readType;
    public final ResourceEncoder reader;

    public ReaderEntry(Class readType, ResourceEncoder reader) {
        this.readType = readType;
        this.reader = reader;
    }
}
