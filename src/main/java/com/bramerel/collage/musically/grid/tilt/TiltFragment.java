/*
 * Screen where the user picks a tilt mode (none, radial or linear) for a bitmap and its mask,
 * shown in a TiltView, then confirms or cancels. The host must call setBitmaps, setTiltMode and
 * setListener before the view is created, because onCreateView passes those fields into the
 * TiltView at that point. Mode buttons update both the view's controller and the highlight. OK
 * reports the controller's current params and Cancel calls onCancel on the listener.
 */
package com.bramerel.collage.musically.grid.tilt;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.girlfriend.photo.editor.collage.R;

public class TiltFragment extends Fragment {
    public Bitmap bitmap, maskBitmap;
    TiltListener listener;

    TiltParams tiltMode;
    TiltView tiltView;

    View.OnClickListener clickListener = new ButtonClickListener();
    /**
     * Indexed by mode.getIndex(). onCreateView fills slots 0, 1 and 2 with the none, radial and
     * linear buttons, so the index order must match.
     */
    Button[] modeButtons = new Button[3];

    /**
     * Resets every button, then marks the chosen one. It needs modeButtons to be filled, so it
     * works only after onCreateView.
     */
    private void highlightMode(TiltParams.TiltMode mode) {
        for (Button b : modeButtons) {
            b.setBackgroundResource(R.drawable.selector_btn_tilt_mode);
        }
        modeButtons[mode.getIndex()].setBackgroundResource(R.color.lib_footer_button_color_pressed);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_tilt_art, container, false);

        // The display's width and height are passed to TiltView as its size bounds.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        tiltView = new TiltView(getActivity(), bitmap, maskBitmap, display.getWidth(), display.getHeight(), tiltMode);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;

        ((FrameLayout) root.findViewById(R.id.tilt_view_container)).addView(tiltView, layoutParams);

        Button noneButton = root.findViewById(R.id.tilt_button_none);
        noneButton.setOnClickListener(clickListener);
        Button radialButton = root.findViewById(R.id.tilt_button_radial);
        radialButton.setOnClickListener(clickListener);
        Button linearButton = root.findViewById(R.id.tilt_button_linear);
        linearButton.setOnClickListener(clickListener);

        modeButtons[0] = noneButton;
        modeButtons[1] = radialButton;
        modeButtons[2] = linearButton;

        // A mode handed in through setTiltMode wins; otherwise the highlight follows whatever
        // params the view's controller already holds.
        if (tiltMode != null) {
            highlightMode(tiltMode.mode);
        } else if (tiltView != null && tiltView.tiltController != null && tiltView.tiltController.params != null) {
            highlightMode(tiltView.tiltController.params.mode);
        }

        root.findViewById(R.id.tilt_ok).setOnClickListener(clickListener);
        root.findViewById(R.id.tilt_cancel).setOnClickListener(clickListener);

        return root;
    }

    /**
     * Lets the host take the same cancel path as the Cancel button, and does nothing when no
     * listener is set.
     */
    public void notifyCancel() {
        if (listener != null)
            listener.onCancel();
    }

    public void setBitmaps(Bitmap bitmap, Bitmap maskBitmap) {
        this.bitmap = bitmap;
        this.maskBitmap = maskBitmap;
    }

    /**
     * Read only in onCreateView, so setting it after the view exists does not change the TiltView.
     */
    public void setTiltMode(TiltParams params) {
        this.tiltMode = params;
    }

    public void setListener(TiltListener listener) {
        this.listener = listener;
    }

    public static interface TiltListener {
        public void onCancel();

        public void onConfirm(TiltParams params);
    }

    /**
     * One shared listener for all five buttons, told apart by view id.
     */
    class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tilt_button_none) {
                tiltView.tiltController.setMode(TiltParams.TiltMode.NONE);
                highlightMode(TiltParams.TiltMode.NONE);
            } else if (id == R.id.tilt_button_radial) {
                tiltView.tiltController.setMode(TiltParams.TiltMode.RADIAL);
                highlightMode(TiltParams.TiltMode.RADIAL);
            } else if (id == R.id.tilt_button_linear) {
                tiltView.tiltController.setMode(TiltParams.TiltMode.LINEAR);
                highlightMode(TiltParams.TiltMode.LINEAR);
            } else if (id == R.id.tilt_ok) {
                // Passes the controller's params object itself, reflecting the last mode chosen.
                listener.onConfirm(tiltView.tiltController.params);
            } else if (id == R.id.tilt_cancel) {
                if (listener != null)
                    listener.onCancel();
            }
        }
    }
}
