package elrebex.update;

/**
 * Interface for components that can be cancelled during execution.
 * <p>
 * Clients can implement this interface to support
 * cancellation of long-running operations.
 * </p>
 */
public interface Cancelable {
    
    /**
     * Checks whether this component has been cancelled.
     * 
     * @return true if cancelled, false otherwise
     */
    boolean isCancelled();
    
    /**
     * Cancels this component.
     * Once cancelled, the component should stop its work as soon as possible.
     */
    void cancel();
}
