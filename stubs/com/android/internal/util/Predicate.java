// Stand-in for the hidden Android interface that ACRA 4.9.2 needs and the SDK 35 host no longer has.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
