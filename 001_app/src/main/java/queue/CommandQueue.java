package queue;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Remote commands waiting to be run, oldest first.
 */
public class CommandQueue extends ConcurrentLinkedQueue<String> {
}
