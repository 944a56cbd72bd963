/*
 * Turns one resource into another resource using the given options.
 */
package app.encoding;

import image.Options;

import app.collect.RecyclableBitmap;

public interface ImageEncoder {

    RecyclableBitmap encode(RecyclableBitmap resource, Options options);

}
