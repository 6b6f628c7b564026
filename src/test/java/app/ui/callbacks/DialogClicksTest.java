/*
 * Checks how the shared click handlers act on dialogs handed to them. The handlers are built with
 * a kind number and a dialog, then clicked directly. Kind 19 on a bottom sheet behaves like a tap
 * outside it. Kind 24 on an alert behaves like its button. Kind 6 on a date picker behaves like
 * its confirm. Each test launches a screen through Start only to have an activity to host the
 * dialogs.
 */
package app.ui.callbacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.datepicker.MaterialDatePicker;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import start.Start;

/** The dialog clicks the shared click handlers take over from the dialogs' own buttons and sheets. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialogClicksTest {

    /**
     * Runs after every test, failing ones included, so the gateway held by Start is stopped before
     * the next test.
     */
    @After
    public void stopGateway() {
        Start.gateway.stop();
    }

    /**
     * One sheet is cancelled and two stay open. Only the sheet that is both cancelable and
     * cancelled on outside touch closes.
     */
    @Test
    public void aTapOutsideABottomSheetCancelsItOnlyWhenItMay() throws Exception {
        Activity activity = Start.launch("AboutActivity", null, "");
        BottomSheetDialog free = new BottomSheetDialog(activity);
        free.setContentView(new View(activity));
        free.show();
        // The clicked view is a fresh, unattached one; the handler acts on the sheet it was built
        // with, not on the view.
        new ViewClickListener2(19, free).onClick(new View(activity));
        assertFalse("an ordinary sheet closes on a tap outside", free.isShowing());

        BottomSheetDialog kept = new BottomSheetDialog(activity);
        kept.setContentView(new View(activity));
        // Turning off cancelling alone is enough to keep the sheet open under the outside-tap
        // handler.
        kept.setCancelable(false);
        kept.show();
        new ViewClickListener2(19, kept).onClick(new View(activity));
        assertTrue("a sheet that may not be cancelled stays", kept.isShowing());

        BottomSheetDialog notOutside = new BottomSheetDialog(activity);
        notOutside.setContentView(new View(activity));
        notOutside.setCanceledOnTouchOutside(false);
        notOutside.show();
        new ViewClickListener2(19, notOutside).onClick(new View(activity));
        assertTrue("a sheet that does not close on outside touches stays", notOutside.isShowing());
    }

    @Test
    public void anAlertButtonRunsItsCallbackAndClosesTheDialog() throws Exception {
        Activity activity = Start.launch("AboutActivity", null, "");
        List<Integer> clicked = new ArrayList<>();
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage("Remove?")
                .setPositiveButton("Yes", (d, which) -> clicked.add(which))
                .setNegativeButton("No", (d, which) -> clicked.add(which))
                .create();
        dialog.show();
        // The real negative button is the clicked view, so the handler must tell it apart from the
        // positive one. The list then holds BUTTON_NEGATIVE only.
        new ViewClickListener2(24, dialog).onClick(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        // Drains the main looper so any callback or dismiss posted by the click has run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(DialogInterface.BUTTON_NEGATIVE), clicked);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theDatePickersConfirmHandsOnTheSelectionAndCloses() throws Exception {
        AppCompatActivity activity = (AppCompatActivity) Start.launch("AboutActivity", null, "");
        // The preset selection of 86,400,000 ms, exactly one day of milliseconds, is the value
        // expected back in the listener.
        MaterialDatePicker<Long> picker = MaterialDatePicker.Builder.datePicker().setSelection(86_400_000L).build();
        List<Long> picked = new ArrayList<>();
        picker.addOnPositiveButtonClickListener(picked::add);
        picker.show(activity.getSupportFragmentManager(), "date");
        // Showing commits the fragment asynchronously; idling lets it attach so requireView
        // returns its root.
        shadowOf(Looper.getMainLooper()).idle();
        new ViewClickDispatcher(6, picker).onClick(picker.requireView());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(86_400_000L), picked);
        // A dialog fragment no longer added shows the confirm also dismissed the picker.
        assertFalse(picker.isAdded());
    }
}
