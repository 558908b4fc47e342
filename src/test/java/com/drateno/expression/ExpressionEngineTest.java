/*
 * Checks ExpressionEngine's three static entry points: evaluateNumeric for arithmetic,
 * evaluateBoolean for comparisons and logic, and resolveCalcTags for <calc>…</calc> spans inside
 * text. Placeholder tokens are looked up through the Function passed in, and null is accepted
 * where none are needed.
 */
package com.drateno.expression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

class ExpressionEngineTest {

    /**
     * Fixed placeholder values; any other token maps to null through Map.get.
     */
    private static final Function<String, String> TOKENS = Map.of("%clicks%", "12", "%name%", "Steve")::get;

    @Test
    void arithmeticFollowsPrecedence() {
        assertEquals(14, ExpressionEngine.evaluateNumeric("2 + 3 * 4", null));
        // Subtraction groups left to right: (10 - 4) - 3 = 3, not 10 - (4 - 3) = 9.
        assertEquals(3, ExpressionEngine.evaluateNumeric("10 - 4 - 3", null));
        // The bracket gives 3, negated -3, then / 2 gives -1.5, so division keeps fractions.
        assertEquals(-1.5, ExpressionEngine.evaluateNumeric("-(1 + 2) / 2", null));
    }

    @Test
    void comparesNumbersAndTextsAndCombinesThem() {
        assertTrue(ExpressionEngine.evaluateBoolean("2 * 3 >= 6", null));
        // Text comparison ignores case.
        assertTrue(ExpressionEngine.evaluateBoolean("Iron Sword == iron sword", null));
        // && binds tighter than ||: true || (false && false) is true.
        assertTrue(ExpressionEngine.evaluateBoolean("true || false && false", null));
        assertTrue(ExpressionEngine.evaluateBoolean("!(1 > 2) && !false", null));
    }

    @Test
    void readsPlaceholdersThroughTheFunction() {
        List<String> asked = new ArrayList<>();
        Function<String, String> recording = token -> {
            asked.add(token);
            return TOKENS.apply(token);
        };
        assertEquals(24, ExpressionEngine.evaluateNumeric("%clicks% * 2", recording));
        // The function is asked only for tokens present in the expression, once each here.
        assertEquals(List.of("%clicks%"), asked);
        // %clicks% % 5 is 12 mod 5 = 2; a lone % between spaces is the modulo operator, not a
        // placeholder.
        assertTrue(ExpressionEngine.evaluateBoolean("%name% == steve && %clicks% % 5 == 2", TOKENS));
        // True even with a null function, as the text comparison ignores case.
        assertTrue(ExpressionEngine.evaluateBoolean("%unknown% == %UNKNOWN%", null));
    }

    @Test
    void unreadableInputThrowsIsFalseOrStays() {
        assertThrows(IllegalArgumentException.class, () -> ExpressionEngine.evaluateNumeric("2 +", null));
        // Division by zero throws instead of producing an infinite value.
        assertThrows(IllegalArgumentException.class, () -> ExpressionEngine.evaluateNumeric("1 / 0", null));
        // A chained comparison or a bare number yields false rather than throwing.
        assertFalse(ExpressionEngine.evaluateBoolean("1 < 2 < 3", null));
        assertFalse(ExpressionEngine.evaluateBoolean("5", null));
        // A tag whose expression fails is left in the text as written.
        assertEquals("a <calc>2 +</calc> b", ExpressionEngine.resolveCalcTags("a <calc>2 +</calc> b", null));
    }

    @Test
    void replacesCalcTagsAmongText() {
        // 12 + 1 = 13 and (12 + 1) / 2 = 6.5; a whole result prints without a decimal part.
        assertEquals("Clicks: 13, half: 6.5!",
                ExpressionEngine.resolveCalcTags("Clicks: <calc>%clicks% + 1</calc>, half: <calc>(%clicks% + 1) / 2</calc>!", TOKENS));
        String plain = "No tag here, 5 % 2";
        // Text with no tag comes back as the same String instance.
        assertSame(plain, ExpressionEngine.resolveCalcTags(plain, TOKENS));
        // An opening tag with no closing tag stays as plain text.
        assertEquals("<calc>1 + 1", ExpressionEngine.resolveCalcTags("<calc>1 + 1", TOKENS));
    }
}
