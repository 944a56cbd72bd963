/*
 * Mutable holder for one Selector, null until a caller assigns source.
 */
package app.source;

import app.function.Selector;

public final class SourceHolder {

    public Selector source;

}
