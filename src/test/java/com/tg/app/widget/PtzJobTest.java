package com.tg.app.widget;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.tg.app.R;
import com.zaldefen.view.PtzView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The PTZ pad turns a held direction into one move, a change of direction into stop+move, and release into stop. */
@RunWith(RobolectricTestRunner.class)
public class PtzJobTest {

    @Test
    public void directionsBecomeMoveAndStopCommands() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PtzControlView pad = new PtzControlView(host);
        pad.setClickable(true);
        List<String> sent = new ArrayList<>();
        pad.setOnPtzControlTouchListener(new PtzControlView.OnPtzControlTouchListener() {
            @Override
            public void onLongCmd(int ptzCmd) {
                sent.add("move " + ptzCmd);
                pad.setSendPTZCmd(true);
            }

            @Override
            public void onStopCmd() {
                sent.add("stop");
            }

            @Override
            public void onShortCmd(int ptzCmd) {
                sent.add("step " + ptzCmd);
            }
        });

        pad.onDirectionChanged(1);
        pad.onDirectionChanged(1);
        pad.onDirectionChanged(3);
        long now = SystemClock.uptimeMillis();
        pad.findViewById(R.id.circleConsoleView).dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));

        assertEquals(Arrays.asList("move 3", "stop", "move 1", "stop"), sent);
    }

    @Test
    public void theLivePadStopsACancelledHeldMove() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        com.zaldefen.view.PtzControlView pad = new com.zaldefen.view.PtzControlView(host);
        pad.setClickable(true);
        List<String> sent = new ArrayList<>();
        // As the live view's listener, this one never flags the move as sent.
        pad.setOnPtzControlTouchListener(new PtzView.OnPtzControlTouchListener() {
            @Override
            public void onShortCmd(int cmd) {
                sent.add("step " + cmd);
            }

            @Override
            public void onLongCmd(int cmd) {
                sent.add("move " + cmd);
            }

            @Override
            public void onStopCmd() {
                sent.add("stop");
            }
        });

        pad.onDirectionChanged(1);
        long now = SystemClock.uptimeMillis();
        pad.circleConsole.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 10, 10, 0));

        assertEquals(Arrays.asList("move 3", "stop"), sent);
    }

    @Test
    public void aFullPresetNameTakesATypedReplacementOfItsSelection() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<String> saved = new ArrayList<>();
        PrePositionCreateDialog create = new PrePositionCreateDialog(host).builder("").setEditText("Front gate");
        create.setListener(saved::add);
        create.show();

        EditText name = create.dialog.findViewById(R.id.per_position_create_name_edt);
        name.setSelection(6, 10);
        name.getText().replace(6, 10, "door");
        create.dialog.findViewById(R.id.btn_pos).performClick();

        assertEquals(Arrays.asList("Front door"), saved);
    }

    @Test
    public void aCancelledHeldMoveIsStopped() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PtzControlView pad = new PtzControlView(host);
        pad.setClickable(true);
        List<String> sent = new ArrayList<>();
        pad.setOnPtzControlTouchListener(new PtzControlView.OnPtzControlTouchListener() {
            @Override
            public void onLongCmd(int ptzCmd) {
                sent.add("move " + ptzCmd);
                pad.setSendPTZCmd(true);
            }

            @Override
            public void onStopCmd() {
                sent.add("stop");
            }

            @Override
            public void onShortCmd(int ptzCmd) {
                sent.add("step " + ptzCmd);
            }
        });

        pad.onDirectionChanged(1);
        // The parent takes the gesture over while the finger still holds the direction.
        long now = SystemClock.uptimeMillis();
        pad.findViewById(R.id.circleConsoleView).dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 10, 10, 0));

        assertEquals(Arrays.asList("move 3", "stop"), sent);
    }
}
