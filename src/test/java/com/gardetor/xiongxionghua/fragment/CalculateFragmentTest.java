/*
 * Checks the calculator fragment's two view switches inside a bare host activity. showAmountOnly
 * hides the three salary rows and shows the amount row, and showSalaryFields reverses both. The
 * cb_one and cb_two boxes behave as a radio pair: exactly one is checked, and tapping the checked
 * one keeps it checked.
 */
package com.gardetor.xiongxionghua.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;

import com.gardetor.xiongxionghua.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** CalculateFragment (layout b_): the salary rows and the amount row switch; the two type boxes act as a radio pair. */
@RunWith(RobolectricTestRunner.class)
public class CalculateFragmentTest {

    @Test
    public void rowsSwitchAndTheTypeBoxesActAsAPair() {
        // setup() takes the host activity through create, start and resume, so the fragment can be
        // added to a live content container.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CalculateFragment fragment = CalculateFragment.newInstance("a", "b");
        // The commit is only queued on the main looper; idling the looper next runs it and builds
        // the fragment's view, and without that getView would still return null.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitAllowingStateLoss();
        shadowOf(Looper.getMainLooper()).idle();
        View root = fragment.getView();
        // These three rows are hidden and shown together, always the opposite of rl_input_amount.
        int[] salaryRows = {R.id.rl_salary, R.id.rl_social, R.id.rl_type};

        fragment.showAmountOnly();
        for (int id : salaryRows) {
            assertEquals(View.GONE, root.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, root.findViewById(R.id.rl_input_amount).getVisibility());

        fragment.showSalaryFields();
        for (int id : salaryRows) {
            assertEquals(View.VISIBLE, root.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, root.findViewById(R.id.rl_input_amount).getVisibility());

        CheckBox one = root.findViewById(R.id.cb_one);
        CheckBox two = root.findViewById(R.id.cb_two);
        // cb_one is the box checked when the view is first made.
        assertTrue(one.isChecked());
        two.performClick();
        assertFalse(one.isChecked());
        assertTrue(two.isChecked());
        // Tapping the box that is already checked must not clear it, so the pair never ends with
        // no type selected.
        two.performClick();
        assertTrue(two.isChecked());
        one.performClick();
        assertTrue(one.isChecked());
        assertFalse(two.isChecked());
    }
}
