package unnamed;

/**
 * Shared by the rows of a system to map a stored variable id back to its variable
 *
 */
public final class SolverCache {
    /**
     * Variables indexed by their id.
     */
    SolverVariable[] indexedVariables = new SolverVariable[32];
}
