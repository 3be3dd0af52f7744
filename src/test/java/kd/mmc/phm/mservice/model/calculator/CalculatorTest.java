/*
 * The calculation nodes run as a runner runs them, on small input tables, with the formulas of
 * their calculated columns and masks.
 */
package kd.mmc.phm.mservice.model.calculator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import kd.bos.exception.KDBizException;
import kd.mmc.phm.example.HostExample;
import kd.mmc.phm.mservice.model.CalcEnv;
import kd.mmc.phm.mservice.model.KV;
import kd.mmc.phm.mservice.model.calculator.impl.AbstractCalculator;
import kd.mmc.phm.mservice.model.calculator.impl.join.InnerJoin;
import kd.mmc.phm.mservice.model.calculator.impl.join.LeftJoin;
import kd.mmc.phm.mservice.model.calculator.impl.join.RightJoin;
import kd.mmc.phm.mservice.model.calculator.impl.select.ColumnSelect;
import kd.mmc.phm.mservice.model.calculator.impl.select.RowSelect;
import kd.mmc.phm.mservice.model.calculator.impl.sort.Sort;
import kd.mmc.phm.mservice.model.filter.CompareSetting;

/**
 * Inputs come from HostExample.input. run calculates a node and renders its latest result as a
 * header (column names, row count) followed by one line per row.
 */
class CalculatorTest {
    private final ICalculator orders = HostExample.input(new String[]{"ID", "O_P", "QTY"},
            new Object[]{1, "A", 2}, new Object[]{2, "B", 3}, new Object[]{3, "C", 1});
    private final ICalculator prices = HostExample.input(new String[]{"P_P", "PRICE"},
            new Object[]{"A", 1.5}, new Object[]{"B", new BigDecimal("2.00")}, new Object[]{"D", 4});
    /**
     * Has the columns of prices but no rows, unlike missing, whose result is null.
     */
    private final ICalculator empty = HostExample.input(new String[]{"P_P", "PRICE"});
    /** 尚未计算的节点, 结果为null */
    private final ICalculator missing = new ColumnSelect("missing");
    /**
     * Compares O_P of the left input with P_P of the right.
     */
    private final CompareSetting sameProduct = new CompareSetting("O_P", "=", "P_P");

    private static String run(AbstractCalculator node, ICalculator... inputs) {
        node.calculate(new CalcEnv(), inputs);
        return String.valueOf(node.getLatestResult(new CalcEnv()));
    }

    @Test
    void innerJoinComputesTheColumnOnMatchingRows() {
        InnerJoin join = new InnerJoin("inner", null, sameProduct);
        // Labels match regardless of case: qty and QTY both read QTY. Row A gives (2+1)*1.5-2*2 =
        // 0.5, row B gives (3+1)*2.00-3*2 = 2.00, keeping the BigDecimal's scale. The right
        // input's columns come first.
        join.addCalcColumn("AMOUNT", "(qty + 1) * PRICE - QTY * 2");
        assertEquals("[P_P, PRICE, ID, O_P, QTY, AMOUNT] 2 rows\n[A, 1.5, 1, A, 2, 0.5]\n[B, 2.00, 2, B, 3, 2.00]",
                run(join, orders, prices));
        // With no compare settings the inner join pairs every row, 3 × 3 = 9.
        assertEquals("[P_P, PRICE, ID, O_P, QTY] 9 rows", run(new InnerJoin("all", null), orders, prices).split("\n")[0]);
    }

    @Test
    void leftJoinKeepsUnmatchedLeftRows() {
        LeftJoin join = new LeftJoin("left", null, sameProduct);
        // 1.5/2 = 0.75 and 2.00/2 = 1.00. The unmatched row C gets null right columns and a null
        // AMOUNT rather than an error.
        join.addCalcColumn("AMOUNT", "PRICE / 2");
        assertEquals("[ID, O_P, QTY, P_P, PRICE, AMOUNT] 3 rows\n[1, A, 2, A, 1.5, 0.75]\n"
                + "[2, B, 3, B, 2.00, 1.00]\n[3, C, 1, null, null, null]", run(join, orders, prices));
    }

    @Test
    void rightJoinKeepsUnmatchedRightRows() {
        // The unmatched right row D is kept with null left columns; here the left columns still
        // come first.
        assertEquals("[ID, O_P, QTY, P_P, PRICE] 3 rows\n[1, A, 2, A, 1.5]\n[2, B, 3, B, 2.00]\n[null, null, null, D, 4]",
                run(new RightJoin("right", null, sameProduct), orders, prices));
    }

    @Test
    void joinsWithAMissingOrEmptySide() {
        // If the node whose rows must be kept has a null result, or the inner join has one, the
        // output has no columns and no rows.
        assertEquals("[] 0 rows", run(new InnerJoin("inner", null, sameProduct), orders, missing));
        assertEquals("[] 0 rows", run(new LeftJoin("left", null, sameProduct), missing, prices));
        assertEquals("[] 0 rows", run(new RightJoin("right", null, sameProduct), orders, missing));
        LeftJoin left = new LeftJoin("left", null, sameProduct);
        left.calculate(new CalcEnv(), orders, empty);
        // Against an empty right table the left join hands back the left input's result object
        // itself (assertSame), not a copy; getLatestResult accepts a null env here.
        assertSame(orders.getLatestResult(null), left.getLatestResult(null));
        RightJoin right = new RightJoin("right", null, sameProduct);
        right.calculate(new CalcEnv(), missing, prices);
        // Likewise a right join whose left side has no result returns the right input's object
        // unchanged.
        assertSame(prices.getLatestResult(null), right.getLatestResult(null));
    }

    @Test
    void columnSelectKeepsTheColumnsInTheGivenOrder() {
        assertEquals("[QTY, ID] 3 rows\n[2, 1]\n[3, 2]\n[1, 3]", run(new ColumnSelect("cols", "QTY", "ID"), orders));
    }

    @Test
    void rowSelectEvaluatesItsMask() {
        // ROW0 matches IDs 1 and 2, ROW1 matches ID 3, and ROW2 matches ID 2, so 3 and 3.00
        // compare equal despite their different scales.
        CompareSetting[] settings = {new CompareSetting("QTY", ">=", 2), new CompareSetting("O_P", "=", "C"),
                new CompareSetting("QTY", "=", new BigDecimal("3.00"))};
        assertEquals("[ID, O_P, QTY] 1 rows\n[2, B, 3]", run(new RowSelect("and", "ROW0 AND ROW2", settings), orders));
        // AND binds tighter than OR: ROW1 OR (ROW2 AND ROW0) keeps IDs 3 and 2. The expected
        // order, C before B, is not the input order.
        assertEquals("[ID, O_P, QTY] 2 rows\n[3, C, 1]\n[2, B, 3]", run(new RowSelect("or", "ROW1 OR ROW2 AND ROW0", settings), orders));
        // Parentheses override that precedence, and lower-case operators are accepted: (ID 3 or 2)
        // and QTY >= 2 leaves only ID 2.
        assertEquals("[ID, O_P, QTY] 1 rows\n[2, B, 3]", run(new RowSelect("()", "(ROW1 or ROW2) and ROW0", settings), orders));
    }

    @Test
    void rowSelectWithABadMaskFailsToParseTheFilter() {
        // The dangling AND is accepted by the constructor and only fails at calculate, with code
        // FAILED_TO_PARSE_FILTER.
        RowSelect select = new RowSelect("bad", "ROW0 AND", new CompareSetting("QTY", ">", 1));
        KDBizException e = assertThrows(KDBizException.class, () -> select.calculate(new CalcEnv(), orders));
        assertEquals("FAILED_TO_PARSE_FILTER", e.getErrorCode().getCode());
    }

    @Test
    void sortOrdersByEachKeyInTurn() {
        ICalculator rows = HostExample.input(new String[]{"ID", "QTY"},
                new Object[]{1, 2}, new Object[]{2, 5}, new Object[]{3, null}, new Object[]{4, 5.0});
        // QTY descending, then ID ascending. The expected order is consistent with 5 and 5.0
        // comparing equal, with ID breaking the tie (2 before 4), and puts the null QTY last.
        Sort sort = new Sort("sort", new ArrayList<>(Arrays.asList(new KV<>("QTY", false), new KV<>("ID", true))));
        assertEquals("[ID, QTY] 4 rows\n[2, 5]\n[4, 5.0]\n[1, 2]\n[3, null]", run(sort, rows));
    }

    @Test
    void formulasThatDoNotParseAddNoColumn() {
        InnerJoin join = new InnerJoin("inner", null, sameProduct);
        // Each malformed formula is rejected when it is added: null, empty, unbalanced
        // parenthesis, trailing operator, unknown operator, two operands with no operator, and a
        // bare AND.
        for (String formula : Arrays.asList(null, "", "(QTY * PRICE", "QTY *", "QTY # 2", "QTY PRICE", "AND")) {
            assertThrows(KDBizException.class, () -> join.addCalcColumn("AMOUNT", formula), formula);
        }
        // The rejected formulas left no AMOUNT column behind.
        assertEquals("[P_P, PRICE, ID, O_P, QTY] 2 rows", run(join, orders, prices).split("\n")[0]);
        // An unknown label passes addCalcColumn; it is only resolved against the input columns at
        // calculate, where the error names it.
        join.addCalcColumn("AMOUNT", "QTY * COST");
        KDBizException e = assertThrows(KDBizException.class, () -> join.calculate(new CalcEnv(), orders, prices));
        assertEquals("未知的标识符：COST", e.getMessage());
    }

    @Test
    void invalidParamsAndSettingsAreRejected() {
        Sort sort = new Sort("sort", new ArrayList<>(List.of(new KV<>("ID", true))));
        // PARAMS_ERROR covers a wrong number of inputs (a join given one, a select given none or a
        // null array, a sort given two) and a sort with no keys.
        List<Executable> calls = Arrays.asList(
                () -> new InnerJoin("inner", null, sameProduct).calculate(new CalcEnv(), orders),
                () -> new ColumnSelect("cols", "ID").calculate(new CalcEnv()),
                () -> new RowSelect("rows", "ROW0").calculate(new CalcEnv(), (ICalculator[]) null),
                () -> sort.calculate(new CalcEnv(), orders, prices),
                () -> new Sort("sort", new ArrayList<>()).calculate(new CalcEnv(), orders));
        for (Executable call : calls) {
            assertEquals("PARAMS_ERROR", assertThrows(KDBizException.class, call).getErrorCode().getCode());
        }
        // A null settings array is refused by the constructor itself, with EMPTY_COMPARESETTING.
        // An empty varargs list, as in InnerJoin("all", null), is allowed.
        KDBizException e = assertThrows(KDBizException.class, () -> new LeftJoin("left", null, (CompareSetting[]) null));
        assertEquals("EMPTY_COMPARESETTING", e.getErrorCode().getCode());
    }
}
