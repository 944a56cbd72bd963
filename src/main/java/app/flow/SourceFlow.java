/*
 * A flow subclass that keeps the ResultDispatcher it is built with in a public final field.
 */
package app.flow;

import dispatch.ResultDispatcher;

public final class SourceFlow extends kotlinx.coroutines.flow.a_2 {
    public final ResultDispatcher source;

    public SourceFlow(ResultDispatcher source) {
        this.source = source;
    }
}
