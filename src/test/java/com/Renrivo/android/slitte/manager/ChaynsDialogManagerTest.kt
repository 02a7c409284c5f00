/*
 * Drives the static ChaynsDialogManager entry points on a Robolectric activity and checks what
 * reaches each callback: a timed button choosing itself, an input dialog's text or cancellation,
 * and a multi-select's checked keys. Callbacks land on the main looper, so each test idles or
 * advances it before asserting.
 */
package com.Renrivo.android.slitte.manager

import android.app.Activity
import android.app.AlertDialog
import android.os.Looper
import android.widget.EditText
import android.widget.LinearLayout
import com.Renrivo.android.chayns.calls.action.general.ShowDialogCall
import com.Renrivo.android.slitte.widgets.dialogs.callbacks.SelectDialogCallback
import com.Renrivo.android.slitte.widgets.dialogs.models.ChaynsSelectDialogListItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ChaynsDialogManagerTest {
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Int.MIN_VALUE, passed in the two Int arguments after each button text.
     */
    private val none = Int.MIN_VALUE

    @Test
    fun buttonWithCloseTimeIsChosenWhenItsTimeIsUp() {
        val answers = ArrayList<Int>()
        val dialog = ChaynsDialogManager.showDialog(activity, "Title", "Message", true,
            "OK", none, none, null, "No", none, none, null, 0, 3) { answers.add(it) }

        // The main looper is advanced by hand: nothing has answered after two seconds, and by the
        // third second the negative button's value has arrived and the dialog is closed.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        assertEquals(emptyList<Int>(), answers)
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        assertEquals(listOf(ShowDialogCall.ButtonTypes.NEGATIVE.value), answers)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun inputDialogAnswersTheTextWithTheButtonAndNothingWhenCancelled() {
        val answers = ArrayList<ChaynsDialogManager.DialogResponse>()
        val options = ChaynsDialogManager.Options().apply {
            setTitle("Name")
            setPositiveButtonText("OK")
            setCallback { answers.add(it) }
        }
        val dialog = ChaynsDialogManager.showInputDialog(activity, options) as AlertDialog
        // The input field is taken as the last child of the dialog's content layout.
        val layout = shadowOf(dialog).view as LinearLayout
        (layout.getChildAt(layout.childCount - 1) as EditText).setText("Ada")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // A positive click answers button type 1 with the typed text; a cancelled dialog answers
        // -1 and a null text.
        assertEquals(1, answers[0].buttonType)
        assertEquals("Ada", answers[0].text)

        // A second dialog built from the same options reports into the same list, so its answer is
        // at index 1.
        ChaynsDialogManager.showInputDialog(activity, options).cancel()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(-1, answers[1].buttonType)
        assertNull(answers[1].text)
    }

    @Test
    fun multiSelectAnswersTheCheckedItemsOnlyForThePositiveButton() {
        val items = arrayListOf(
            ChaynsSelectDialogListItem(null, null, "a", "Apple", true),
            ChaynsSelectDialogListItem(null, null, "b", "Banana", false),
            ChaynsSelectDialogListItem(null, null, "c", "Cherry", false))
        val answers = ArrayList<SelectDialogCallback>()
        val dialog = ChaynsDialogManager.showSelectDialog(activity, "Fruit", null, true, "OK", none, none, null,
            "Cancel", none, none, null, true, false, items, 0, 0) { answers.add(it) } as AlertDialog
        // Apple starts checked, so clicking position 2 adds Cherry and the positive answer lists
        // the keys a and c in list order.
        dialog.listView.performItemClick(dialog.listView, 2, 2)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(1, answers[0].buttonType)
        assertEquals(listOf("a", "c"), answers[0].selection.map { it.key })
    }
}
