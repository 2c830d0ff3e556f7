package com.sun.jme.toolkit.devaddr;

/**
 * Iterator over command line arguments.
 * 
 */
final class ArgsIterator {
    
    private final String[] arguments;
    /**
     * Starts at 0; it only ever grows, so arguments are consumed strictly left to right.
     */
    private int index;
    
    /**
     * Constructs the {@link ArgsIterator}.
     * 
     * @param arguments
     *            The command line arguments to iterate over.
     */
    public ArgsIterator(final String[] arguments) {
        this.arguments = arguments;
    }

    /**
     * Advances the iterator and returns the next command line argument.
     * 
     * @return The next command line argument or {@code null} when there are
     *         no more arguments.
     */
    public String getNext() {
        // Returns null once past the end and keeps returning null on later calls, since the index
        // is only advanced when an element is returned.
        return (this.index < this.arguments.length) ? 
                    this.arguments[this.index++] : null;
    }
    
    /**
     * Returns the next command line argument without advancing the iterator.
     * 
     * @return The next command line argument or {@code null} when there are
     *         no more arguments.
     */
    public String peekNext() {
        return peek(0);
    }

    /**
     * Returns a command line argument that is at a given offset from the
     * current position of the iterator.
     * 
     * @param offset The offset from the argument at which the iterator
     *               is positioned. An offset value of 0 is equivalent to a
     *               call to {@link #peekNext()}.
     * @return The command line argument at the given offset or {@code null}
     *         when there is no such argument.
     */
    public String peek(final int offset) {
        // Only the upper bound is checked, so a negative offset that points before the first
        // argument throws ArrayIndexOutOfBoundsException instead of returning null.
        final int idx = this.index + offset;
        return (idx < this.arguments.length) ? this.arguments[idx] : null;
    }
}
