/*
 * Evaluates a small expression language by recursive descent, computing values while it reads
 * instead of building a tree. resolveCalcTags cuts each calc tag's body out of the text and hands
 * it to evaluateNumeric; evaluateNumeric and evaluateBoolean each run one Parser over a whole
 * string and then check the kind of value it produced. The Parser keeps a single read position,
 * and its levels call downward from or through and, comparison, additive, multiplicative and unary
 * to primary, so lower levels bind tighter. Values are Double, Boolean or String, and bare words
 * and placeholder values pass through classify to become one of these.
 */
package com.drateno.expression;

import java.math.BigDecimal;
import java.util.function.Function;
import java.util.regex.Pattern;

/**
 * The small expression language of menus and dialogs: {@code <calc>} tags in text, numeric
 * {@code amount-expression}s and boolean requirement expressions.
 *
 * <p>Placeholders ({@code %name%}) are read through a token function that is given the whole
 * token, percent signs included. Values are numbers, texts and {@code true}/{@code false}.</p>
 */
public final class ExpressionEngine {

    private static final String CALC_OPEN = "<calc>";
    private static final String CALC_CLOSE = "</calc>";
    /**
     * Matches a whole token: "2.", ".5" and "1e3" match, a lone "." does not. Signs can only
     * arrive through placeholder values, because word() stops at + and -; written in an
     * expression, 1e-3 reads as the text 1e minus 3 and fails.
     */
    private static final Pattern NUMBER = Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");
    /**
     * Characters that end a word, so a-b is read as a minus b, not as one word.
     */
    private static final String OPERATORS = "+-*/%()=!<>&|";

    private ExpressionEngine() {
    }

    /**
     * Replaces each {@code <calc>EXPRESSION</calc>} in the text by the expression's value: a whole
     * number without decimals, else the decimal. A tag that cannot be evaluated is left as it was.
     */
    public static String resolveCalcTags(String text, Function<String, String> tokens) {
        // Null, or text without an opening tag, comes back as the same object.
        if (text == null || !text.contains(CALC_OPEN)) return text;
        StringBuilder out = new StringBuilder();
        int from = 0;
        // Each pass copies the text up to the next tag pair and replaces the pair; the loop ends
        // when there is no opening tag, or no closing tag after it, and the rest, unmatched tags
        // included, is copied as it stands.
        while (true) {
            int open = text.indexOf(CALC_OPEN, from);
            int close = open < 0 ? -1 : text.indexOf(CALC_CLOSE, open + CALC_OPEN.length());
            if (close < 0) break;
            out.append(text, from, open);
            String expression = text.substring(open + CALC_OPEN.length(), close);
            from = close + CALC_CLOSE.length();
            try {
                // For example <calc>7/2</calc> becomes 3.5 and <calc>6/2</calc> becomes 3.
                out.append(format(evaluateNumeric(expression, tokens)));
            } catch (RuntimeException ex) {
                // On failure the whole tag, markers included, is copied back, from the opening tag
                // to the end of the closing one.
                out.append(text, open, from);
            }
        }
        return out.append(text, from, text.length()).toString();
    }

    /**
     * Evaluates numbers, {@code + - * / %}, parentheses and unary minus.
     *
     * @throws IllegalArgumentException if the expression cannot be read or has no finite number value
     */
    public static double evaluateNumeric(String expression, Function<String, String> tokens) {
        Object value = new Parser(expression, tokens).parseAll();
        // A boolean or text result fails here too, and so does infinity, which a product such as
        // 1e308*10 can still reach although division by zero already throws in the parser.
        if (!(value instanceof Double number) || !Double.isFinite(number)) {
            throw new IllegalArgumentException("Not a number: " + expression);
        }
        return number;
    }

    /**
     * Evaluates {@code == != > >= < <=} (numerically, or between texts ignoring case when a side is
     * not a number), {@code && || !}, parentheses and {@code true}/{@code false}. Anything that
     * cannot be read is false. The token function may be null: placeholders then stay as text.
     */
    public static boolean evaluateBoolean(String expression, Function<String, String> tokens) {
        try {
            // Only a Boolean true counts: a number or text result gives false, and so does a null
            // expression, whose Parser constructor throws.
            return Boolean.TRUE.equals(new Parser(expression, tokens).parseAll());
        } catch (RuntimeException ex) {
            return false;
        }
    }

    private static String format(double value) {
        // Whole values under 1e15 in size print without a decimal point (4.0 gives 4); the rest go
        // through BigDecimal.valueOf and toPlainString, so 0.1 gives 0.1 and 1e20 gives
        // 100000000000000000000.
        if (value == Math.rint(value) && Math.abs(value) < 1e15) return String.valueOf((long) value);
        return BigDecimal.valueOf(value).toPlainString();
    }

    /** A number, a boolean or else the text itself. */
    private static Object classify(String word) {
        // Any text that is neither a number nor a case-insensitive boolean, including word runs
        // joined by primary, stays a String.
        if (NUMBER.matcher(word).matches()) return Double.parseDouble(word);
        if (word.equalsIgnoreCase("true") || word.equalsIgnoreCase("false")) return Boolean.parseBoolean(word);
        return word;
    }

    /** Recursive descent over the text, evaluating as it goes. */
    private static final class Parser {

        private final String text;
        private final Function<String, String> tokens;
        private int pos;

        Parser(String text, Function<String, String> tokens) {
            if (text == null) throw new IllegalArgumentException("No expression");
            this.text = text;
            this.tokens = tokens;
        }

        /**
         * Text left over after the top-level expression, such as the ")" in "1)", fails the whole
         * expression.
         */
        Object parseAll() {
            Object value = or();
            skipSpaces();
            if (pos < text.length()) throw error();
            return value;
        }

        private Object or() {
            Object left = and();
            while (eat("||")) {
                // Both sides are always evaluated, since the right operand has to be read anyway
                // to move pos past it; an operand that is not a Boolean throws.
                left = bool(left) | bool(and());
            }
            return left;
        }

        private Object and() {
            Object left = comparison();
            while (eat("&&")) {
                left = bool(left) & bool(comparison());
            }
            return left;
        }

        private Object comparison() {
            Object left = additive();
            // Longer operators are tried first so ">=" is not read as ">" then "="; only one
            // comparison is read, so "1 < 2 < 3" fails at the second "<", and a single "=" is left
            // unread and fails in parseAll.
            String op = eatOperator("==", "!=", ">=", "<=", ">", "<");
            if (op == null) return left;
            Object right = additive();
            int order;
            if (left instanceof Double a && right instanceof Double b) {
                order = a < b ? -1 : (a > b ? 1 : 0);
            } else {
                // When either side is not a Double, both become text: "10 > 9x" compares "10" with
                // "9x" and is false, and true == TRUE holds.
                order = asText(left).compareToIgnoreCase(asText(right));
            }
            return switch (op) {
                case "==" -> order == 0;
                case "!=" -> order != 0;
                case ">=" -> order >= 0;
                case "<=" -> order <= 0;
                case ">" -> order > 0;
                default -> order < 0;
            };
        }

        private Object additive() {
            Object left = multiplicative();
            while (true) {
                if (eat("+")) {
                    // Plus only adds numbers; there is no text concatenation, so "a + 1" fails in
                    // num.
                    left = num(left) + num(multiplicative());
                } else if (eat("-")) {
                    left = num(left) - num(multiplicative());
                } else {
                    return left;
                }
            }
        }

        private Object multiplicative() {
            Object left = unary();
            while (true) {
                if (eat("*")) {
                    left = num(left) * num(unary());
                } else if (eat("/")) {
                    // Division and remainder by zero throw instead of giving infinity or NaN; % is
                    // Java's remainder, so -7 % 3 gives -1, since the unary minus binds first.
                    left = num(left) / nonZero(num(unary()));
                } else if (eat("%")) {
                    left = num(left) % nonZero(num(unary()));
                } else {
                    return left;
                }
            }
        }

        private Object unary() {
            // Unary minus binds tighter than * and /, so -2*3 is (-2)*3, and --5 is 5.
            if (eat("-")) return -num(unary());
            skipSpaces();
            // The operand of ! must be a Boolean: !true is false, !5 fails.
            if (!text.startsWith("!=", pos) && eat("!")) return !bool(unary());
            return primary();
        }

        /** A parenthesized expression, a placeholder, or words: a run of them is one text. */
        private Object primary() {
            // Parentheses restart at or(), so comparisons and logic can be nested; a missing ")"
            // throws.
            if (eat("(")) {
                Object value = or();
                if (!eat(")")) throw error();
                return value;
            }
            // A % that starts an operand opens a placeholder; after an operand, multiplicative has
            // already taken % as the remainder, which is why 10 % %max% works and "%a% %b%" fails.
            if (pos < text.length() && text.charAt(pos) == '%') return placeholder();
            String word = word();
            if (word.isEmpty()) throw error();
            StringBuilder run = new StringBuilder(word);
            // Consecutive words join with single spaces into one value, so Gold   Rank becomes the
            // text "Gold Rank", while "1 2" becomes text and not a number.
            for (String next = word(); !next.isEmpty(); next = word()) {
                run.append(' ').append(next);
            }
            return classify(run.toString());
        }

        private Object placeholder() {
            int close = text.indexOf('%', pos + 1);
            // At least one character must lie between the signs: a lone "%" or "%%" fails.
            if (close < pos + 2) throw error();
            String token = text.substring(pos, close + 1);
            // A token with whitespace inside fails the whole expression rather than being read as
            // words.
            if (token.chars().anyMatch(Character::isWhitespace)) throw error();
            pos = close + 1;
            String value = tokens != null ? tokens.apply(token) : null;
            // Without a token function, or when it returns null, the placeholder stays as its own
            // text and can still be compared as text; a returned value is trimmed and classified,
            // so " 12 " becomes the number 12.
            return value != null ? classify(value.trim()) : token;
        }

        /**
         * Returns an empty string at the end of the text or before an operator character; primary
         * treats that as a syntax error.
         */
        private String word() {
            skipSpaces();
            int start = pos;
            while (pos < text.length() && !Character.isWhitespace(text.charAt(pos))
                    && OPERATORS.indexOf(text.charAt(pos)) < 0) {
                pos++;
            }
            return text.substring(start, pos);
        }

        private String eatOperator(String... ops) {
            for (String op : ops) {
                if (eat(op)) return op;
            }
            return null;
        }

        /**
         * Skips spaces first, so any operator may stand between spaces; matching is by prefix,
         * which is why eatOperator's callers list longer operators first, and a single & or |
         * fails.
         */
        private boolean eat(String symbol) {
            skipSpaces();
            if (!text.startsWith(symbol, pos)) return false;
            pos += symbol.length();
            return true;
        }

        private void skipSpaces() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }

        private double num(Object value) {
            if (value instanceof Double number) return number;
            throw error();
        }

        private boolean bool(Object value) {
            if (value instanceof Boolean flag) return flag;
            throw error();
        }

        private double nonZero(double divisor) {
            if (divisor == 0) throw new IllegalArgumentException("Division by zero: " + text);
            return divisor;
        }

        /**
         * Numbers print as format does, so 3.0 meets text as "3".
         */
        private String asText(Object value) {
            return value instanceof Double number ? format(number) : String.valueOf(value);
        }

        private IllegalArgumentException error() {
            // The message carries the position where reading stopped, for locating the failure in
            // the expression.
            return new IllegalArgumentException("Cannot read expression at " + pos + ": " + text);
        }
    }
}
