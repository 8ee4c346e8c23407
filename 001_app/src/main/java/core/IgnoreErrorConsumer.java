package core;

import io.reactivex.functions.Consumer;

/**
 * Error handler for results nobody waits for: the error is dropped.
 */
public class IgnoreErrorConsumer implements Consumer<Throwable> {
    @Override
    public void accept(Throwable throwable) {
    }
}
