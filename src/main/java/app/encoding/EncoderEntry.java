/*
 * Immutable record that pairs an ImageEncoder with the source class it accepts and the class it
 * produces; EncoderRegistry matches on both classes.
 */
package app.encoding;

public final class EncoderEntry {

    public final Class<?> keyClass;
    public final Class<?> valueClass;
    public final ImageEncoder encoder;

    public EncoderEntry(Class<?> key, Class<?> value, ImageEncoder encoder) {
        this.keyClass = key;
        this.valueClass = value;
        this.encoder = encoder;
    }

}
