// Stand-in for Espresso 1.x contrib's CountingIdlingResource (not served): counts the work in
// flight.
package com.google.android.apps.common.testing.ui.espresso.contrib;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Unlike Espresso's class, this stub is no IdlingResource, so it cannot be registered with
 * Espresso.
 */
public final class CountingIdlingResource {

    private final String name;
    private final AtomicInteger counter = new AtomicInteger();

    public CountingIdlingResource(String name) {
        this.name = name;
    }

    public void increment() {
        counter.getAndIncrement();
    }

    public void decrement() {
        if (counter.decrementAndGet() < 0) {
            throw new IllegalStateException("Counter of " + name + " went below zero");
        }
    }
}
