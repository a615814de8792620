/*
 * Checks the validation rules under Robolectric: a composite rule fed plain strings, and a form
 * validator that binds rules to real Android widgets. The composite test has each rule's callback
 * append a tag to a list, which shows the order rules run in and where they stop. The form test
 * has each callback write into a map keyed by widget, which shows that every bound rule reports,
 * not only the first one that fails.
 */
package it.zenvaza.unicabnl

import android.widget.CheckBox
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.CheckedValidationRule
import unnamed.CompositeValidator
import unnamed.FormValidator
import unnamed.NotEmptyValidator
import unnamed.RegexValidator

/**
 * The form rules the sign-in, sign-up and password screens rest on.
 */
@RunWith(RobolectricTestRunner::class)
class AuthValidationTest {

    @Test
    fun compositeRunsRulesInOrderAndStopsAtTheFirstFailure() {
        // Each callback appends its tag and result, so the list records which rules ran and in
        // what order.
        val calls = mutableListOf<String>()
        val rule = CompositeValidator(
                NotEmptyValidator { _, ok -> calls += "empty:$ok" },
                RegexValidator("[0-9]+") { _, ok -> calls += "digits:$ok" })

        // Empty text fails the first rule, so the pattern rule is never called and the list holds
        // one entry.
        assertFalse(rule.validate(""))
        assertEquals(listOf("empty:false"), calls)
        calls.clear()
        assertFalse(rule.validate("12a")) // the pattern must match the whole text
        assertEquals(listOf("empty:true", "digits:false"), calls)
        calls.clear()
        assertTrue(rule.validate("12"))
        assertEquals(listOf("empty:true", "digits:true"), calls)
    }

    @Test
    fun formValidatorChecksEveryRuleAndReadsEditTextsAsText() {
        // Widgets need a context, and Robolectric's application supplies one without a device.
        val context = RuntimeEnvironment.getApplication()
        val field = EditText(context)
        val box = CheckBox(context)
        val results = HashMap<String, Any>()
        val form = FormValidator()
        form.addRule(field, NotEmptyValidator { value, ok -> results["field"] = value to ok })
        form.addRule(box, CheckedValidationRule { _, ok -> results["box"] = ok })

        // validateAll runs both rules even though the first already fails, so the map gets two
        // entries, and the empty EditText is read as the empty string.
        assertFalse(form.validateAll())
        assertEquals(mapOf("field" to ("" to false), "box" to false), results)

        field.setText("Anna")
        // isValid runs only the rules bound to the given view and reports that view's current text
        // with the result.
        assertTrue(form.isValid(field))
        assertEquals("Anna" to true, results["field"])
        // The whole form still fails because the box is unchecked.
        assertFalse(form.validateAll())
        box.isChecked = true
        assertTrue(form.validateAll())

        // A view with no rule throws, and so does a CheckedValidationRule given something that is
        // not a CheckBox.
        assertThrows(IllegalArgumentException::class.java) { form.isValid("no rule") }
        assertThrows(IllegalArgumentException::class.java) { CheckedValidationRule().validate("not a check box") }
    }
}
