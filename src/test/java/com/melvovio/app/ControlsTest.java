/*
 * Exercises the app's reusable views under Robolectric, hosted by a plain FragmentActivity. Each
 * test builds a control, feeds it values and listeners, then reads back the views it filled or the
 * callbacks it made. Cell colours come from an appearance row stored through Parser. TextCanvas
 * replaces Canvas.drawText so the marker's drawn count is recorded as a string. The blur test
 * finds the overlay added to the activity's decor view and checks that its width is an eighth of
 * the decor's.
 */
package com.melvovio.app;

import android.graphics.*;
import android.graphics.drawable.*;
import android.support.v4.app.FragmentActivity;
import android.view.*;
import android.widget.*;

import com.google.android.gms.maps.model.MarkerOptions;
import com.melvovio.app.utils.*;
import com.melvovio.app.views.*;
import com.melvovio.initialsetupalcatellucent5265.R;
import com.telratix.loopdmodules.view.BlurDialogFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLooper;

import java.util.*;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest extends AppTestBase {

    /**
     * JUnit makes a new instance per test, so each test gets its own activity as context and host.
     */
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    @Test
    public void customDialogShowsWhatWasSetAndCallsItsListeners() {
        List<String> clicks = new ArrayList<>();
        CustomDialog dialog = new CustomDialog(activity, true);
        // The later title set from a resource replaces the empty one, so the title shows OK.
        dialog.setTitle("");
        dialog.setTitle(R.string.ok);
        dialog.setMessage("Enter the code of the badge");
        dialog.setHintMessage("Code");
        dialog.setInputMessage("SC1001");
        dialog.setPositiveButton("Check in");
        dialog.setNegativeButton(R.string.cancel);
        dialog.setBackgroundColor(Color.BLUE);
        // The listener reads the input at click time, so it sees the text given to
        // setInputMessage.
        dialog.setPositiveButtonClickListener(v -> clicks.add(dialog.getInput()));
        dialog.show();
        assertEquals("OK", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        EditText input = dialog.findViewById(R.id.et_input);
        assertEquals("Code", input.getHint().toString());
        assertEquals(Color.BLUE, ((ColorDrawable) dialog.findViewById(R.id.parent).getBackground()).getColor());
        dialog.getPositiveButton().performClick();
        assertEquals(asList("SC1001"), clicks);
        assertEquals("Cancel", dialog.getNegativeButton().getText().toString());
        // A negative button that is only given a label gets no click listener.
        assertFalse(dialog.getNegativeButton().hasOnClickListeners());

        // With false and no title set, both the input field and the title view are hidden, and
        // getInput returns an empty string.
        CustomDialog info = new CustomDialog(activity, false);
        info.setNegativeButtonClickListener(v -> clicks.add("no"));
        info.show();
        assertEquals("", info.getInput());
        assertEquals(View.GONE, info.findViewById(R.id.et_input).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.tv_title).getVisibility());
        info.getNegativeButton().performClick();
        assertEquals(asList("SC1001", "no"), clicks);
    }

    @Test
    public void cellsAndSpinnerBindTheirViews() throws Exception {
        // The textcolor of the appearance row becomes the cell label's colour with full alpha,
        // 0xFF336699.
        Parser.parseAndStore("appearance", new JSONObject("{id:1,appid:1,textcolor:'#336699'}"));
        List<Boolean> changes = new ArrayList<>();
        CheckboxCell cell = new CheckboxCell(activity, "Remember me", (b, checked) -> changes.add(checked), true);
        TextView label = cell.findViewById(R.id.text);
        assertTrue(((CheckBox) cell.findViewById(R.id.checkbox)).isChecked());
        assertEquals("Remember me", label.getText().toString());
        assertEquals(0xFF336699, label.getCurrentTextColor());
        // Each click toggles the box, which started checked, so the listener sees false and then
        // true.
        cell.performClick();
        cell.performClick();
        assertEquals(asList(false, true), changes);

        List<View> taps = new ArrayList<>();
        // GenericCell setters return the cell so they chain, and the click listener receives the
        // cell itself.
        GenericCell generic = new GenericCell(activity, R.layout.cell_tclistobject).setTextView(R.id.sub1, "Acme").onClickListener(taps::add);
        assertEquals("Acme", ((TextView) generic.findViewById(R.id.sub1)).getText().toString());
        generic.performClick();
        assertEquals(asList((View) generic), taps);

        Spinner spinner = new Spinner(activity);
        ImageView icon = new ImageView(activity);
        // setVisibility on the wrapper applies to both the spinner and the icon.
        new TelratixSpinner(spinner, icon).setVisibility(View.INVISIBLE);
        assertEquals(asList(View.INVISIBLE, View.INVISIBLE), asList(spinner.getVisibility(), icon.getVisibility()));
    }

    @Test
    public void thumbsAdapterFillsRowsAndHidesMissingTexts() {
        // The rows mix a TCListObject without company or image, one with company and image URL,
        // and a plain string.
        List<Object> rows = Arrays.<Object>asList(new TCListObject("r1", "Ann Peeters", null, "CTO", null),
                new TCListObject("r2", "Bart Janssens", "Globex", null, "http://127.0.0.1:8089/none.png"), "not a row");
        ThumbsAdapter adapter = new ThumbsAdapter(activity, rows, R.layout.cell_tclistobject);
        FrameLayout parent = new FrameLayout(activity);
        // Null texts hide their views, and a missing image hides the icon.
        View row = adapter.getView(0, null, parent);
        assertEquals("Ann Peeters", ((TextView) row.findViewById(R.id.text)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.sub1).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.icon).getVisibility());
        // Reusing the first row for the second shows that visibility is reset for the new data.
        View recycled = adapter.getView(1, row, parent);
        TextView sub1 = recycled.findViewById(R.id.sub1);
        assertEquals("Globex", sub1.getText().toString());
        assertEquals(View.VISIBLE, sub1.getVisibility());
        assertEquals(View.GONE, recycled.findViewById(R.id.sub2).getVisibility());
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.icon).getVisibility());
        // The string item gives a view without the text field. Passing that view back for row 0
        // still yields a filled row, so a view of the other kind is not reused as is.
        View blank = adapter.getView(2, recycled, parent);
        assertNull(blank.findViewById(R.id.text));
        assertEquals("Ann Peeters", ((TextView) adapter.getView(0, blank, parent).findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void blurDialogLaysADarkBlurredCopyBehindItself() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Counting the decor's children first makes the overlay the child at index children once
        // the dialog shows.
        int children = decor.getChildCount();
        BlurDialogFragment dialog = new BlurDialogFragment();
        dialog.show(activity.getSupportFragmentManager(), "blur");
        ShadowLooper.idleMainLooper();
        assertEquals(children + 1, decor.getChildCount());
        // The overlay bitmap is an eighth of the decor width, the dialog window no longer dims
        // behind, and the fade animation style is set.
        Bitmap blurred = ((BitmapDrawable) ((ImageView) decor.getChildAt(children)).getDrawable()).getBitmap();
        assertEquals(decor.getWidth() / 8, blurred.getWidth());
        WindowManager.LayoutParams params = dialog.getDialog().getWindow().getAttributes();
        assertEquals(0, params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        assertEquals(R.style.dialog_animation_fade, params.windowAnimations);
        // Dismissing removes the overlay again once the looper has run.
        dialog.dismiss();
        ShadowLooper.idleMainLooper();
        assertEquals(children, decor.getChildCount());
    }

    /**
     * Records every drawText call as its text, x and colour in hex instead of drawing.
     */
    @Implements(Canvas.class)
    public static class TextCanvas extends ShadowLegacyCanvas {
        /**
         * The list is static so the test method can read what the shadow instance recorded.
         */
        static final List<String> drawn = new ArrayList<>();

        @Implementation
        protected void drawText(String text, float x, float y, Paint paint) {
            drawn.add(text + " at " + x + " in " + Integer.toHexString(paint.getColor()));
        }
    }

    @Test
    @Config(shadows = TextCanvas.class)
    public void iconProviderDrawsTheCountOnACopyOfTheClusterBitmap() {
        // getIconData(7) draws 7 in white at x 24 on a mutable copy of the cluster drawable and
        // anchors the marker at the bitmap's centre.
        MarkerOptions options = new IconProvider(activity).getIconData(7);
        Bitmap icon = options.getIcon().getBitmap();
        assertEquals(asList("7 at 24.0 in ffffffff"), TextCanvas.drawn);
        assertEquals(R.drawable.cluster, shadowOf(shadowOf(icon).getCreatedFromBitmap()).getCreatedFromResId());
        assertTrue(icon.isMutable());
        assertEquals(0.5f, options.getAnchorU(), 0);
        assertEquals(0.5f, options.getAnchorV(), 0);
    }
}
