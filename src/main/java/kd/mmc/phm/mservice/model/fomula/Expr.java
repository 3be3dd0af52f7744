/*
 * A formula, parsed whole when it is made and evaluated against an ExprContext. The language:
 * decimal numbers, identifiers (read through the context's "colLabels" and "values"),
 * parentheses, + - * / on numbers as BigDecimal (a null operand gives null), and AND / OR in any
 * case on DBRows; * / bind tighter than + -, which bind tighter than AND, then OR.
 */
package kd.mmc.phm.mservice.model.fomula;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.mmc.phm.mservice.model.data.DBRows;

/**
 * 功能描述: 公式
 */
public class Expr {
    /**
     * Matches a number without a sign, an identifier starting with a letter or underscore, or one
     * operator or parenthesis, together with the whitespace around it. A leading "-" is therefore
     * never part of a number.
     */
    private static final Pattern TOKEN = Pattern.compile("\\s*(\\d+(\\.\\d+)?|[\\p{L}_][\\p{L}\\p{N}_]*|[-+*/()])\\s*");
    /**
     * 由低到高的运算符优先级
     */
    private static final String[][] LEVELS = {{"OR"}, {"AND"}, {"+", "-"}, {"*", "/"}};

    private final List<String> tokens = new ArrayList<>();
    /**
     * Read position in tokens, used only while the constructor parses.
     */
    private int pos;
    private final Function<ExprContext, Object> root;

    public Expr(String text) throws ParseException {
        if (text == null) {
            throw new ParseException("empty expression");
        }
        Matcher matcher = TOKEN.matcher(text);
        // Each match must start where the last one ended, so the tokens cover the whole text.
        // Whitespace alone fails at position 0, and an empty string gives no tokens and fails in
        // operand with "unexpected end".
        for (int at = 0; at < text.length(); at = matcher.end()) {
            if (!matcher.region(at, text.length()).lookingAt()) {
                throw new ParseException("unexpected character at " + at + ": " + text);
            }
            tokens.add(matcher.group(1));
        }
        root = parse(0);
        // Text left over after a full expression is rejected; for example, "a b" stops at b.
        if (pos < tokens.size()) {
            throw new ParseException("unexpected " + tokens.get(pos) + ": " + text);
        }
    }

    public Object execute(ExprContext ctx) {
        return root.apply(ctx);
    }

    /**
     * Each level parses the tighter level, then folds its own operators from the left, so 8 - 3 -
     * 2 evaluates to (8 - 3) - 2 = 3.
     */
    private Function<ExprContext, Object> parse(int level) throws ParseException {
        if (level == LEVELS.length) {
            return operand();
        }
        Function<ExprContext, Object> left = parse(level + 1);
        for (String op = next(LEVELS[level]); op != null; op = next(LEVELS[level])) {
            // The operands are copied into locals that can be captured, because left is reassigned
            // on every pass.
            Function<ExprContext, Object> l = left, r = parse(level + 1);
            String operator = op;
            left = ctx -> apply(operator, l.apply(ctx), r.apply(ctx));
        }
        return left;
    }

    /**
     * Matches ignoring case but returns the canonical spelling from LEVELS, so apply only ever
     * sees "AND" and "OR".
     */
    private String next(String[] operators) {
        for (String op : operators) {
            if (pos < tokens.size() && op.equalsIgnoreCase(tokens.get(pos))) {
                pos++;
                return op;
            }
        }
        return null;
    }

    private Function<ExprContext, Object> operand() throws ParseException {
        if (pos == tokens.size()) {
            throw new ParseException("unexpected end of expression");
        }
        String token = tokens.get(pos++);
        if ("(".equals(token)) {
            // Parentheses restart at the lowest level, so any operator is allowed inside them.
            Function<ExprContext, Object> inner = parse(0);
            if (next(new String[]{")"}) == null) {
                throw new ParseException("missing )");
            }
            return inner;
        }
        if (Character.isDigit(token.charAt(0))) {
            BigDecimal number = new BigDecimal(token);
            return ctx -> number;
        }
        if ((Character.isLetter(token.charAt(0)) || token.charAt(0) == '_')
                && !"AND".equalsIgnoreCase(token) && !"OR".equalsIgnoreCase(token)) {
            String name = token.toUpperCase();
            return ctx -> read(ctx, name);
        }
        throw new ParseException("unexpected " + token);
    }

    @SuppressWarnings("unchecked")
    private static Object read(ExprContext ctx, String name) {
        // Unknown names are only caught at evaluation, with UNKNOWN_IDENTIFIER, and not while
        // parsing.
        Integer idx = ((Map<String, Integer>) ctx.getPreDefinedParam("colLabels")).get(name);
        if (idx == null) {
            throw new KDBizException(new ErrorCode("UNKNOWN_IDENTIFIER",
                    ResManager.loadKDString("未知的标识符：%s", "Expr_0", "mmc-phm-mservice")), name);
        }
        return ((Object[]) ctx.getPreDefinedParam("values"))[idx];
    }

    private static Object apply(String op, Object left, Object right) {
        if ("AND".equals(op) || "OR".equals(op)) {
            // AND and OR need DBRows operands; numbers here throw ClassCastException.
            return ((DBRows) left).merge((DBRows) right, "AND".equals(op));
        }
        if (left == null || right == null) {
            return null;
        }
        // Parsing through toString lets mixed types combine by value; for example, 5 × 3.50 gives
        // 17.50, whose scale is the sum of the operands' scales.
        BigDecimal a = new BigDecimal(left.toString()), b = new BigDecimal(right.toString());
        switch (op) {
            case "+":
                return a.add(b);
            case "-":
                return a.subtract(b);
            case "*":
                return a.multiply(b);
            default:
                // DECIMAL128 rounds to 34 digits, so 1 / 3 returns instead of throwing, while
                // division by zero still throws ArithmeticException.
                return a.divide(b, MathContext.DECIMAL128);
        }
    }
}
