/*
 * Holds a mixed list of registrations and answers two queries about it under the instance lock.
 * findEncoder returns the reader of the first ReaderEntry whose readType accepts the given type,
 * in insertion order, or null. getEncoderClasses lists the distinct output classes of the
 * EncoderEntry items that accept a source class and produce something assignable to the target.
 */
package app.encoding;

import java.util.ArrayList;

import app.cache.ReaderEntry;

import image.ResourceEncoder;

public final class EncoderRegistry {

    /**
     * Untyped, so it can mix ReaderEntry and EncoderEntry items; each query method skips items of
     * the other kind.
     */
    public final ArrayList entries;

    public EncoderRegistry(int variant) {
        // every variant starts with an empty list
        switch (variant) {
            case 1:
                this.entries = new ArrayList();
                break;
            case 2:
                this.entries = new ArrayList();
                break;
            case 3:
                this.entries = new ArrayList();
                break;
            default:
                this.entries = new ArrayList();
                break;
        }

    }

    /**
     * The first match wins, so an earlier broad readType hides later, more specific ones.
     */
    public final synchronized ResourceEncoder findEncoder(Class type) {
        int size = this.entries.size();

        for (int index = 0; index < size; ++index) {
            Object entry = this.entries.get(index);
            // The list may also hold EncoderEntry items, which getEncoderClasses reads.
            if (entry instanceof ReaderEntry && ((ReaderEntry) entry).readType.isAssignableFrom(type)) {
                return ((ReaderEntry) entry).reader;
            }
        }

        return null;
    }

    public final synchronized ArrayList getEncoderClasses(Class from, Class to) {
        ArrayList result = new ArrayList();
        // Short cut: when from is already a to, the answer is just [to] and the entries are not
        // scanned. For example, from String and to Object gives [Object].
        if (to.isAssignableFrom(from)) {
            result.add(to);
            return result;
        }

        for (Object item : this.entries) {
            if (!(item instanceof EncoderEntry)) {
                continue;
            }
            EncoderEntry entry = (EncoderEntry) item;
            // With an entry from Bitmap to byte[], a query from Bitmap to byte[] yields [byte[]];
            // a second entry with the same output class is not added twice.
            if (entry.keyClass.isAssignableFrom(from) && to.isAssignableFrom(entry.valueClass)
                    && !result.contains(entry.valueClass)) {
                result.add(entry.valueClass);
            }
        }

        return result;
    }

}
