/*
 * Evaluates arithmetic text with +, -, *, / and parentheses to a double by recursive descent. Each
 * problem is reported as an IllegalArgumentException with a short code. eval rejects blank input,
 * characters left over after a full parse, and non-finite results such as an overflowing product.
 */
package com.eldetix.npcmind.agent;

public final class MathEngine {
    private MathEngine() {}
    public static double eval(String expression) {
        if (expression == null || expression.isBlank()) throw new IllegalArgumentException("empty_expression");
        Parser parser = new Parser(expression);
        double value = parser.expression();
        if (parser.hasMore()) throw new IllegalArgumentException("unexpected_character_at=" + parser.position);
        if (!Double.isFinite(value)) throw new IllegalArgumentException("non_finite_result");
        return value;
    }

    private static final class Parser {
        final String input; int position;
        /**
         * All whitespace is stripped first, so "1 2" reads as 12, and error positions index the
         * stripped text.
         */
        Parser(String input) { this.input = input.replaceAll("\\s+", ""); }
        boolean hasMore() { return position < input.length(); }
        /**
         * Lowest precedence level. For "2+3*4", term() returns 2, then the right term parses 3*4
         * as 12, giving 14. Operators fold left, so 8-3-2 is 3.
         */
        double expression() {
            double value = term();
            while (hasMore() && (input.charAt(position) == '+' || input.charAt(position) == '-')) {
                char op = input.charAt(position++); double right = term(); value = op == '+' ? value + right : value - right;
            }
            return value;
        }
        double term() {
            double value = factor();
            while (hasMore() && (input.charAt(position) == '*' || input.charAt(position) == '/')) {
                char op = input.charAt(position++); double right = factor();
                // Any divisor below 1e-12 in magnitude counts as zero.
                if (op == '/' && Math.abs(right) < 1.0e-12) throw new IllegalArgumentException("division_by_zero");
                value = op == '*' ? value * right : value / right;
            }
            return value;
        }
        double factor() {
            if (!hasMore()) throw new IllegalArgumentException("missing_number");
            char c = input.charAt(position);
            if (c == '+') { position++; return factor(); }
            // A unary sign applies to a single factor, so "-2*3" is (-2)*3.
            if (c == '-') { position++; return -factor(); }
            if (c == '(') {
                position++; double value = expression();
                if (!hasMore() || input.charAt(position++) != ')') throw new IllegalArgumentException("missing_parenthesis");
                return value;
            }
            int start = position;
            while (hasMore() && (Character.isDigit(input.charAt(position)) || input.charAt(position) == '.')) position++;
            if (start == position) throw new IllegalArgumentException("expected_number_at=" + position);
            return Double.parseDouble(input.substring(start, position));
        }
    }
}
