package unnamed;

import java.util.Arrays;

/**
 * A variable of the linear system, keeping track of the rows it is attached to
 *
 */
public final class SolverVariable {
    /**
     * Kinds of variable that may be chosen as a pivot
     */
    enum Strength {
        SLACK,
        ERROR
    }

    int id = -1;
    /**
     * Index of the row defining this variable, -1 if it has no definition.
     */
    int definitionId = -1;
    /**
     * Null when the variable is neither slack nor error.
     */
    Strength strength = null;
    /**
     * Maintained by the rows themselves.
     */
    int usageInRowCount = 0;
    LinearRow[] rows = new LinearRow[8];
    int rowCount = 0;

    /**
     * Attach a row to this variable; a row already attached is kept once
     * @param row the row now using this variable
     */
    final void addToRow(LinearRow row) {
        for (int i = 0; i < rowCount; i++) {
            if (rows[i] == row) {
                return;
            }
        }
        if (rowCount >= rows.length) {
            rows = Arrays.copyOf(rows, rows.length * 2);
        }
        rows[rowCount] = row;
        rowCount++;
    }

    /**
     * Detach a row from this variable, keeping the remaining rows in order
     * @param row the row no longer using this variable
     */
    final void removeFromRow(LinearRow row) {
        for (int i = 0; i < rowCount; i++) {
            if (rows[i] == row) {
                System.arraycopy(rows, i + 1, rows, i, rowCount - i - 1);
                rowCount--;
                rows[rowCount] = null;
                return;
            }
        }
    }
}
