package unnamed;

import java.util.Arrays;

/**
 * Represents a row in the tableau
 *
 */
public final class VariableRow {
    /**
     * Sparse row kept as a linked list inside parallel arrays. ids, values and next share a slot
     * index, head is the first slot, next of -1 ends the list, and ids of -1 marks a freed slot.
     * Walks also stop after size nodes.
     */
    int size = 0;
    private int capacity = 8;
    private SolverVariable pivot = null;
    int[] ids = new int[capacity];
    int[] next = new int[capacity];
    float[] values = new float[capacity];
    /**
     * A head of -1 means the row is empty.
     */
    int head = -1;
    /**
     * While not full, this is the highest slot handed out. Once full, it is the slot most recently
     * freed.
     */
    private int tail = -1;
    private boolean full = false;
    final LinearRow owner;
    final SolverCache cache;

    VariableRow(LinearRow owner, SolverCache cacheSystem) {
        this.owner = owner;
        cache = cacheSystem;
    }

    /**
     * Add a new variable to the row
     * @param var the variable to use for the new entry
     * @param value the value to use for the new entry
     */
    public final void addVariable(SolverVariable var, float value) {
        // A zero coefficient is never stored; adding zero removes the variable instead.
        if (value == 0) {
            removeVariable(var, true);
            return;
        }
        if (head == -1) {
            // first entry...
            head = 0;
            values[head] = value;
            ids[head] = var.id;
            next[head] = -1;
            var.usageInRowCount++;
            var.addToRow(owner);
            size++;
            if (!full) {
                tail++;
                if (tail >= ids.length) {
                    full = true;
                    tail = ids.length - 1;
                }
            }
            return;
        }

        int current = head;
        int counter = 0;
        int lookback = -1;
        // Nodes are kept in ascending id order, so lookback ends on the last smaller id and the
        // new node follows it. A match only replaces the value; usage counts stay unchanged.
        while (current != -1 && (counter < size)) {
            if (ids[current] == var.id) {
                values[current] = value;
                return;
            }
            if (ids[current] < var.id) {
                lookback = current;
            }
            current = next[current];
            counter++;
        }
        // Slot choice works in this order: the slot after tail while not full; the tail slot if it
        // was freed; any freed slot; otherwise grow.
        current = tail + 1;
        if (full) {
            if (ids[tail] != -1) {
                current = ids.length;
            } else {
                current = tail;
            }
        }
        if ((current >= ids.length) && (size < ids.length)) {
            for (int i = 0; i < ids.length; i++) {
                if (ids[i] == -1) { // find the first open spot
                    current = i;
                    break;
                }
            }
        }
        // Example: with capacity 8 and no free slot, the arrays grow to 16, the entry takes slot
        // 8, and tail becomes 8.
        if (current >= ids.length) {
            // we need to expand our row arrays.
            current = ids.length;
            capacity *= 2; // we get bigger by double.
            full = false; // we will have more room.
            tail = current - 1;
            values = Arrays.copyOf(values, capacity);
            ids = Arrays.copyOf(ids, capacity);
            next = Arrays.copyOf(next, capacity);
        }
        ids[current] = var.id;
        values[current] = value;
        if (lookback != -1) {
            // we insert the new variable at the right spot
            next[current] = next[lookback];
            next[lookback] = current;
        } else {
            // we append the variable at the beginning of the list
            next[current] = head;
            head = current;
        }
        // we increase our variable's counter (meaning we are attached to a new row)
        var.usageInRowCount++;
        var.addToRow(owner);
        size++;
        if (!full) {
            tail++;
        }
        // Once size reaches the array length, no free slot remains.
        if (size >= ids.length) {
            full = true;
        }
        if (tail >= ids.length) {
            full = true;
            tail = ids.length - 1;
        }
    }

    /**
     * Add a value to a variable of the row, adding the variable if needed
     * @param var the variable to add
     * @param value the value for the associated variable
     * @param removeFromDefinition true if the variable should be detached from this row when its value reaches zero
     */
    final void updateVariable(SolverVariable var, float value, boolean removeFromDefinition) {
        // A zero increment changes nothing, so the list is left untouched.
        if (value == 0) {
            return;
        }
        if (head == -1) {
            // first entry...
            head = 0;
            values[head] = value;
            ids[head] = var.id;
            next[head] = -1;
            var.usageInRowCount++;
            var.addToRow(owner);
            size++;
            if (!full) {
                tail++;
                if (tail >= ids.length) {
                    full = true;
                    tail = ids.length - 1;
                }
            }
            return;
        }

        int current = head;
        int counter = 0;
        int lookback = -1;
        while (current != -1 && (counter < size)) {
            if (ids[current] == var.id) {
                values[current] += value;
                // A coefficient that cancels to exactly zero unlinks the node and drops the usage
                // count. Detaching from the owner happens only with removeFromDefinition.
                if (values[current] == 0) {
                    if (current == head) {
                        head = next[current];
                    } else {
                        next[lookback] = next[current];
                    }
                    if (removeFromDefinition) {
                        var.removeFromRow(owner);
                    }
                    ids[current] = -1;
                    if (full) {
                        tail = current;
                    }
                    var.usageInRowCount--;
                    size--;
                }
                return;
            }
            if (ids[current] < var.id) {
                lookback = current;
            }
            current = next[current];
            counter++;
        }
        current = tail + 1;
        if (full) {
            if (ids[tail] != -1) {
                current = ids.length;
            } else {
                current = tail;
            }
        }
        if ((current >= ids.length) && (size < ids.length)) {
            for (int i = 0; i < ids.length; i++) {
                if (ids[i] == -1) { // find the first open spot
                    current = i;
                    break;
                }
            }
        }
        if (current >= ids.length) {
            // we need to expand our row arrays.
            current = ids.length;
            capacity *= 2; // we get bigger by double.
            full = false; // we will have more room.
            tail = current - 1;
            values = Arrays.copyOf(values, capacity);
            ids = Arrays.copyOf(ids, capacity);
            next = Arrays.copyOf(next, capacity);
        }
        // we found a free spot in the row, so we add the new variable
        ids[current] = var.id;
        values[current] = value;
        if (lookback != -1) {
            // we insert the new variable at the right spot
            next[current] = next[lookback];
            next[lookback] = current;
        } else {
            // we append the variable at the beginning of the list
            next[current] = head;
            head = current;
        }
        // we increase our variable's counter (meaning we are attached to a new row)
        var.usageInRowCount++;
        var.addToRow(owner);
        size++;
        if (!full) {
            tail++;
        }
        if (tail >= ids.length) {
            full = true;
            tail = ids.length - 1;
        }
    }

    /**
     * Remove a specific variable
     * @param var the variable to remove
     * @param removeFromDefinition true if the variable should be detached from this row
     * @return the previous value that was held by this variable.
     */
    public final float removeVariable(SolverVariable var, boolean removeFromDefinition) {
        // The pivot is cleared even when the variable is absent from the row.
        if (pivot == var) {
            pivot = null;
        }
        if (head == -1) {
            // we are empty...
            return 0;
        }
        int current = head;
        int counter = 0;
        int lookback = -1;
        while (current != -1 && (counter < size)) {
            if (ids[current] == var.id) {
                if (current == head) {
                    head = next[current];
                } else {
                    next[lookback] = next[current];
                }
                if (removeFromDefinition) {
                    var.removeFromRow(owner);
                }
                var.usageInRowCount--;
                size--;
                // Marks the slot free for the search in addVariable. When full, tail points here
                // so the next insert reuses it.
                ids[current] = -1;
                if (full) {
                    tail = current;
                }
                // values[current] is not cleared, so the old coefficient is still returned.
                return values[current];
            }
            lookback = current;
            current = next[current];
            counter++;
        }
        return 0;
    }

    /**
     * Detaches each listed variable from the owner row, then resets the list to empty.
     */
    public final void clear() {
        int current = head;
        int counter = 0;
        while (current != -1 && (counter < size)) {
            // Ids whose indexed variable is null are skipped.
            SolverVariable var = cache.indexedVariables[ids[current]];
            if (var != null) {
                var.removeFromRow(owner);
            }
            current = next[current];
            counter++;
        }
        head = -1;
        tail = -1;
        full = false;
        size = 0;
    }

    /**
     * True if the variable is used by at most one row.
     */
    static boolean isSingleUse(SolverVariable variable) {
        return variable.usageInRowCount <= 1;
    }

    /**
     * Substitute the variable defined by the given row
     * @param update the row whose constant receives the substituted amount
     * @param definition the row defining the variable to substitute
     */
    final void substitute(LinearRow update, LinearRow definition) {
        // Replaces each occurrence of definition.variable by its defining terms. Example: for 2·x
        // with x = 3 + y − 4z, the row gains 2·y and −8·z, and update.constantValue gains 6.
        int current = head;
        while (true) {
            int counter = 0;
            boolean restart = false;
            while (current != -1 && (counter < size)) {
                if (ids[current] == definition.variable.id) {
                    float amount = values[current];
                    removeVariable(definition.variable, false);
                    VariableRow row = definition.variables;
                    int rowCurrent = row.head;
                    int rowCounter = 0;
                    while (rowCurrent != -1 && (rowCounter < row.size)) {
                        SolverVariable var = cache.indexedVariables[row.ids[rowCurrent]];
                        updateVariable(var, row.values[rowCurrent] * amount, false);
                        rowCurrent = row.next[rowCurrent];
                        rowCounter++;
                    }
                    update.constantValue += (definition.constantValue * amount);
                    // The scan restarts from head because removal and updates relink the list. It
                    // ends only after a pass finds no occurrence.
                    current = head; // reset to restart
                    restart = true;
                    break;
                }
                current = next[current];
                counter++;
            }
            if (!restart) {
                return;
            }
        }
    }

    /**
     * Expands every variable that has a definition row using rows[definitionId]. A simple
     * definition contributes only its constant. The scan repeats until no defined variable
     * remains.
     */
    final void resolve(LinearRow update, LinearRow[] rows) {
        int current = head;
        while (true) {
            int counter = 0;
            boolean restart = false;
            while (current != -1 && (counter < size)) {
                SolverVariable var = cache.indexedVariables[ids[current]];
                if (var.definitionId != -1) {
                    float amount = values[current];
                    removeVariable(var, true);
                    LinearRow definition = rows[var.definitionId];
                    if (!definition.isSimpleDefinition) {
                        VariableRow row = definition.variables;
                        int rowCurrent = row.head;
                        int rowCounter = 0;
                        while (rowCurrent != -1 && (rowCounter < row.size)) {
                            SolverVariable childVar = cache.indexedVariables[row.ids[rowCurrent]];
                            updateVariable(childVar, row.values[rowCurrent] * amount, true);
                            rowCurrent = row.next[rowCurrent];
                            rowCounter++;
                        }
                    }
                    update.constantValue += (definition.constantValue * amount);
                    // The defined variable is detached from update as well as from the owner row.
                    definition.variable.removeFromRow(update);
                    current = head; // reset to restart
                    restart = true;
                    break;
                }
                current = next[current];
                counter++;
            }
            if (!restart) {
                return;
            }
        }
    }

    /**
     * Returns the pivot candidate with the most negative value
     * @param exclude a set of variables to exclude from being a pivot
     * @param ignore specific variable to ignore as a pivot
     */
    final SolverVariable getPivotCandidate(boolean[] exclude, SolverVariable ignore) {
        // Only slack or error variables with a negative coefficient qualify. Ties keep the first
        // in list order, and the result is null when nothing is negative. Example: for −1, −3, −3,
        // the first −3 wins.
        int current = head;
        int counter = 0;
        SolverVariable restrictedCandidate = null;
        float restrictedValue = 0f;
        while (current != -1 && (counter < size)) {
            if (values[current] < 0) {
                SolverVariable var = cache.indexedVariables[ids[current]];
                if ((exclude == null || !exclude[var.id])
                        && var != ignore
                        && ((var.strength == SolverVariable.Strength.SLACK) || (var.strength == SolverVariable.Strength.ERROR))) {
                    float currentValue = values[current];
                    if (currentValue < restrictedValue) {
                        restrictedValue = currentValue;
                        restrictedCandidate = var;
                    }
                }
            }
            current = next[current];
            counter++;
        }
        return restrictedCandidate;
    }

    /**
     * The index counts list order, not slots. Out of range returns null.
     */
    final SolverVariable getVariable(int index) {
        int current = head;
        int counter = 0;
        while (current != -1 && (counter < size)) {
            if (counter == index) {
                return cache.indexedVariables[ids[current]];
            }
            current = next[current];
            counter++;
        }
        return null;
    }

    /**
     * The index counts list order; out of range returns 0.
     */
    final float getValueAt(int index) {
        int current = head;
        int counter = 0;
        while (current != -1 && (counter < size)) {
            if (counter == index) {
                return values[current];
            }
            current = next[current];
            counter++;
        }
        return 0;
    }

    /**
     * Return the value held by a specific variable
     * @param var the variable to look up
     * @return the value held by var or 0 if the variable is not part of this row
     */
    public final float getValue(SolverVariable var) {
        int current = head;
        int counter = 0;
        while (current != -1 && (counter < size)) {
            if (ids[current] == var.id) {
                return values[current];
            }
            current = next[current];
            counter++;
        }
        return 0;
    }

    /**
     * Writes " -> value : variable" per term, in list order.
     */
    @Override public final String toString() {
        String str = "";
        int current = head;
        int counter = 0;
        while (current != -1 && (counter < size)) {
            str += " -> ";
            str += values[current] + " : ";
            str += cache.indexedVariables[ids[current]];
            current = next[current];
            counter++;
        }
        return str;
    }
}
