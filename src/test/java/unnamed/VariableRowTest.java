/*
 * Unit tests for VariableRow, the sparse list of variable coefficients held by a LinearRow.
 * Variables are made with rising ids and registered in the shared SolverCache's indexedVariables,
 * so the row can hand them back by position. The tests cover substituting and resolving defined
 * variables, with constants landing in the owning row; removal when a coefficient reaches zero,
 * along with the usageInRowCount and rowCount bookkeeping; reuse of freed slots and growth of the
 * ids array; pivot candidate choice; and lookup by variable and by position.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class VariableRowTest {
    private final SolverCache cache = new SolverCache();
    private final LinearRow owner = new LinearRow(cache);
    /**
     * The row under test is the owner's own list, so constants produced by substitution land in
     * owner.constantValue.
     */
    private final VariableRow row = owner.variables;
    /**
     * Ids start at 0 and rise by one per variable, which also sizes the exclude arrays in the
     * pivot test.
     */
    private int nextId = 0;

    private SolverVariable var(SolverVariable.Strength strength) {
        SolverVariable v = new SolverVariable();
        v.id = nextId++;
        v.strength = strength;
        // Registered under its id in the cache used by both rows.
        cache.indexedVariables[v.id] = v;
        return v;
    }

    private SolverVariable[] fill(int count) {
        SolverVariable[] vars = new SolverVariable[count];
        for (int i = 0; i < count; i++) {
            vars[i] = var(null);
            // Coefficient i + 1 ties each value to its variable: vars[8] holds 9.
            row.addVariable(vars[i], i + 1);
        }
        return vars;
    }

    @Test public void substitutesDefinition() {
        // 2·x with x = 3 + y − 4z gives 2·y, −8·z and 6 in the constant.
        SolverVariable x = var(null), y = var(null), z = var(null);
        row.addVariable(x, 2);
        LinearRow definition = new LinearRow(cache);
        definition.variable = x;
        definition.constantValue = 3;
        definition.variables.addVariable(y, 1);
        definition.variables.addVariable(z, -4);

        row.substitute(owner, definition);

        // x itself leaves the row, and getValue gives 0 for a variable that is not there.
        assertEquals(2, row.size);
        assertEquals(0, row.getValue(x), 0);
        assertEquals(2, row.getValue(y), 0);
        assertEquals(-8, row.getValue(z), 0);
        assertEquals(6, owner.constantValue, 0);
    }

    @Test public void resolvesDefinedVariables() {
        SolverVariable a = var(null), b = var(null), c = var(null), d = var(null);
        row.addVariable(a, 1);
        row.addVariable(b, 2);
        row.addVariable(d, 5);
        LinearRow bRow = new LinearRow(cache); // b = 1 + 3c
        bRow.variable = b;
        bRow.constantValue = 1;
        bRow.variables.addVariable(c, 3);
        LinearRow dRow = new LinearRow(cache); // simple: d = 4, its terms are not used
        dRow.variable = d;
        dRow.constantValue = 4;
        dRow.isSimpleDefinition = true;
        dRow.variables.addVariable(a, 100);
        // definitionId indexes the array given to resolve: b takes bRow at 0, d takes dRow at 1.
        b.definitionId = 0;
        d.definitionId = 1;

        row.resolve(owner, new LinearRow[] {bRow, dRow});

        // Traced: a stays at 1; b at 2 becomes 2·(1 + 3c), giving 6c and +2; d at 5 with a simple
        // definition adds only 5·4 = 20, and its 100·a term is ignored, so a is still 1.
        assertEquals(2, row.size);
        assertEquals(1, row.getValue(a), 0);
        assertEquals(6, row.getValue(c), 0);
        assertEquals(2 + 20, owner.constantValue, 0);
        assertEquals(0, b.rowCount);
    }

    @Test public void zeroCoefficientRemovesVariable() {
        SolverVariable x = var(null), y = var(null);
        row.addVariable(x, 2);
        // Adding with a zero coefficient removes x instead of storing 0.
        row.addVariable(x, 0);
        row.updateVariable(y, 1, true);
        row.updateVariable(y, 0, true); // no change
        assertEquals(1, row.getValue(y), 0);
        // 1 plus −1 cancels, so y is removed and all counters return to zero.
        row.updateVariable(y, -1, true);

        assertEquals(0, row.size);
        // A head of −1 marks an empty row.
        assertEquals(-1, row.head);
        assertEquals(0, x.usageInRowCount);
        assertEquals(0, y.usageInRowCount);
        assertEquals(0, y.rowCount);
    }

    @Test public void growsPastCapacityKeepingIdOrder() {
        SolverVariable[] vars = fill(9);

        // Nine variables exceed the eight slots seen in the next test, so the ids array grows to
        // 16 and the ninth id lands at index 8.
        assertEquals(16, row.ids.length);
        assertEquals(vars[8].id, row.ids[8]);
        for (int i = 0; i < 9; i++) {
            assertSame(vars[i], row.getVariable(i));
            assertEquals(i + 1, row.getValue(vars[i]), 0);
        }
    }

    @Test public void reusesFreedSlots() {
        SolverVariable[] vars = fill(8);
        row.removeVariable(vars[6], true);
        row.removeVariable(vars[2], true);
        SolverVariable first = var(null), second = var(null);
        row.addVariable(first, 10);
        row.addVariable(second, 11);

        // No growth: the two new variables fill the freed indices 2 and 6 rather than appending.
        assertEquals(8, row.ids.length);
        assertEquals(first.id, row.ids[2]);
        assertEquals(second.id, row.ids[6]);

        // A coefficient cancelled by updateVariable frees its slot too.
        row.updateVariable(vars[4], -5, true);
        SolverVariable third = var(null);
        row.updateVariable(third, 12, true);
        assertEquals(8, row.ids.length);
        assertEquals(third.id, row.ids[4]);
        assertEquals(8, row.size);
    }

    @Test public void picksMostNegativeSlackOrError() {
        SolverVariable a = var(SolverVariable.Strength.SLACK), b = var(SolverVariable.Strength.ERROR),
                c = var(SolverVariable.Strength.SLACK), d = var(null), e = var(SolverVariable.Strength.SLACK);
        // An empty row has no candidate.
        assertNull(row.getPivotCandidate(null, null));
        row.addVariable(a, -1);
        row.addVariable(b, -3);
        row.addVariable(c, -3);
        row.addVariable(d, -5);
        row.addVariable(e, 2);

        // Only SLACK and ERROR variables with a negative coefficient qualify, so d at −5 with no
        // strength and e at +2 are passed over; b and c tie at −3, and b is returned.
        assertSame(b, row.getPivotCandidate(null, null));
        boolean[] exclude = new boolean[nextId];
        exclude[b.id] = true;
        // With b excluded by id, c at −3 beats a at −1; c passed as the second argument is
        // skipped, which leaves a; once a is excluded too, nothing qualifies.
        assertSame(c, row.getPivotCandidate(exclude, null));
        assertSame(a, row.getPivotCandidate(exclude, c));
        exclude[a.id] = true;
        assertNull(row.getPivotCandidate(exclude, c));
    }

    @Test public void looksUpValues() {
        SolverVariable a = var(null), b = var(null), absent = var(null);
        row.addVariable(b, 7);
        row.addVariable(a, 4);

        assertEquals(7, row.getValue(b), 0);
        assertEquals(0, row.getValue(absent), 0);
        // Positions follow the stored order rather than insertion: b was added first, yet a sits
        // at position 0 and b at 1.
        assertSame(a, row.getVariable(0));
        assertEquals(7, row.getValueAt(1), 0);
        // A position past the end gives null and a value of 0.
        assertNull(row.getVariable(2));
        assertEquals(0, row.getValueAt(2), 0);
    }

    @Test public void removesVariable() {
        SolverVariable a = var(null), b = var(null), c = var(null);
        row.addVariable(a, 1);
        row.addVariable(b, 2);
        row.addVariable(c, 3);

        // removeVariable returns the coefficient it removed, and 0 for a variable that is absent.
        assertEquals(2, row.removeVariable(b, false), 0);
        // Without removeFromDefinition the row count stays unchanged, though usageInRowCount still
        // drops to 0.
        assertEquals(1, b.rowCount); // still attached without removeFromDefinition
        assertEquals(3, row.removeVariable(c, true), 0);
        assertEquals(0, c.rowCount);
        assertEquals(0, row.removeVariable(b, true), 0);

        assertEquals(1, row.size);
        assertSame(a, row.getVariable(0));
        assertNull(row.getVariable(1));
        assertEquals(0, b.usageInRowCount);
    }
}
