package unnamed;

/**
 * A row of the system, read as variable = constantValue + variables
 *
 */
public final class LinearRow {
    /**
     * The variable this row defines.
     */
    SolverVariable variable = null;
    float constantValue = 0;
    /**
     * True if the row defines its variable by the constant alone.
     */
    boolean isSimpleDefinition = false;
    final VariableRow variables;

    LinearRow(SolverCache cache) {
        variables = new VariableRow(this, cache);
    }
}
