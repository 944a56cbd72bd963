/*
 * Holds one ArrayDeque; type 1 creates it with initial capacity 0, any other type with the default
 * capacity, and the deque grows on demand either way.
 */
package cache;

import util.HexChars;

import java.util.ArrayDeque;

/**
 * 持有一个 ArrayDeque 队列。
 */
public final class ObjectPoolQueue {
    public final ArrayDeque queue;

    public ObjectPoolQueue(int type) {
        switch (type) {
            case 1:
                char[] hexDigits = HexChars.DIGITS;
                queue = new ArrayDeque(0);
                break;
            default:
                queue = new ArrayDeque();
                break;
        }
    }
}
