/*
 * Hosts a crop editor screen that places a CropView over a caller-supplied bitmap and turns button
 * taps into crop-mode changes or a result sent to a CropListener. The caller hands over the bitmap
 * and listener through the setters before the fragment starts, because onStart builds the view
 * from them once and clicks report to the listener. All buttons share one click handler, which
 * maps the eleven mode buttons to CropView modes 0 to 10 and highlights the chosen one. The
 * confirm and cancel buttons report through the listener only after onStart has set the ready
 * flag.
 */
package com.bramerel.collage.musically.grid.c;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.girlfriend.photo.editor.collage.R;

public class CropFragment extends Fragment {

    /**
     * Set by setBitmap and read only when onStart builds the crop view, so a later change does not
     * reach an existing view.
     */
    Bitmap bitmap;

    CropView cropView;
    String path, subtitle;
    Activity activity;
    Context context;

    /**
     * Stays false until onStart builds the crop view, so confirm and cancel clicks before then do
     * nothing.
     */
    boolean ready = false;
    CropListener listener;

    Button[] modeButtons;

    View.OnClickListener clickHandler = new ClickHandler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_crop_editor, container, false);
    }

    /**
     * Unlike the cancel button, this reports cancellation without checking ready, so it only needs
     * a listener to have been set.
     */
    public void cancelCrop() {
        listener.onCropCancelled();
    }

    private void onCancelClicked() {
        if (ready)
            listener.onCropCancelled();
    }

    private void onConfirmClicked() {
        // CropView gives these edges in the supplied bitmap's pixels by dividing the offset from
        // its origin by the display scale and multiplying by the sample size, which is 1 here; for
        // example, a left edge 100 pixels right of the origin at scale 0.5 reports 200.
        if (ready)
            listener.onCropConfirmed(cropView.getLeftPos(),
                    cropView.getTopPos(), cropView.getRightPos(),
                    cropView.getBottomPos());
    }

    @Override
    public void onAttach(Activity a) {
        super.onAttach(a);
        // Both fields hold the activity returned by getActivity, and onStart passes the context to
        // the CropView constructor.
        context = getActivity();
        activity = getActivity();
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setListener(CropListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Built once: a later start keeps the crop view, its rectangle and its mode.
        if (cropView != null)
            return;

        path = null;
        subtitle = null;

        ready = true;
        // With a non-null bitmap the null path is never read; the screen size sets the crop view's
        // margins and display scale, and sample size 1 keeps crop coordinates in this bitmap's
        // pixels.
        cropView = new CropView(context, path,
                getResources().getDisplayMetrics().widthPixels, getResources()
                .getDisplayMetrics().heightPixels,
                bitmap, 1);
        RelativeLayout container = getView()
                .findViewById(R.id.crop_view_container);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

        container.addView(cropView, params);

        // listeners on all the mode buttons
        modeButtons = new Button[11];
        // Array index i is the CropView mode that myClickHandler sets for that button, so
        // highlightButton(i) and setMode(i) refer to the same entry.
        modeButtons[0] = getView().findViewById(R.id.button1);
        modeButtons[1] = getView().findViewById(R.id.button2);
        modeButtons[2] = getView().findViewById(R.id.button3);
        modeButtons[3] = getView().findViewById(R.id.button4);
        modeButtons[4] = getView().findViewById(R.id.button5);
        modeButtons[5] = getView().findViewById(R.id.button6);
        modeButtons[6] = getView().findViewById(R.id.button7);
        modeButtons[7] = getView().findViewById(R.id.button8);
        modeButtons[8] = getView().findViewById(R.id.button9);
        modeButtons[9] = getView().findViewById(R.id.button10);
        modeButtons[10] = getView().findViewById(R.id.button11);

        for (Button b : modeButtons)
            b.setOnClickListener(clickHandler);

        getView().findViewById(
                R.id.button_ok).setOnClickListener(clickHandler);
        getView().findViewById(
                R.id.button_apply_action).setOnClickListener(clickHandler);
        getView().findViewById(
                R.id.button_cancel_action).setOnClickListener(clickHandler);

        // Starts in free mode 0, which keeps the full-image rectangle that CropView builds instead
        // of fitting it to a ratio.
        highlightButton(0);
        cropView.setMode(0);
    }

    void highlightButton(int ind) {
        // Resets every button to the unselected look first so only the chosen index stays
        // highlighted; ind must be 0 to 10, and onStart must already have filled modeButtons.
        for (int i = 0; i < modeButtons.length; i++) {
            modeButtons[i].setBackgroundResource(R.drawable.crop_border);
            modeButtons[i].setTextColor(ContextCompat
                    .getColor(getActivity(), R.color.black_50));
        }
        modeButtons[ind]
                .setBackgroundResource(R.drawable.crop_border_selected);
        modeButtons[ind]
                .setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    public void myClickHandler(View view) {
        // see which button it was
        int vid = view.getId();
        // Button N selects mode N-1; a ratio mode makes CropView reset the rectangle to its
        // centred fit, while free mode keeps the current one.
        if (vid == R.id.button1) {
            cropView.setMode(0);
            highlightButton(0);
        } else if (vid == R.id.button2) {
            cropView.setMode(1);
            highlightButton(1);
        } else if (vid == R.id.button3) {
            cropView.setMode(2);
            highlightButton(2);
        } else if (vid == R.id.button4) {
            cropView.setMode(3);
            highlightButton(3);
        } else if (vid == R.id.button5) {
            cropView.setMode(4);
            highlightButton(4);
        } else if (vid == R.id.button6) {
            cropView.setMode(5);
            highlightButton(5);
        } else if (vid == R.id.button7) {
            cropView.setMode(6);
            highlightButton(6);
        } else if (vid == R.id.button8) {
            cropView.setMode(7);
            highlightButton(7);
        } else if (vid == R.id.button9) {
            cropView.setMode(8);
            highlightButton(8);
        } else if (vid == R.id.button10) {
            cropView.setMode(9);
            highlightButton(9);
        } else if (vid == R.id.button11) {
            cropView.setMode(10);
            highlightButton(10);
        } else if (vid == R.id.button_ok || vid == R.id.button_apply_action) {
            onConfirmClicked();
        } else if (vid == R.id.button_cancel_action) {
            onCancelClicked();
        }

    }

    public interface CropListener {
        void onCropCancelled();

        /**
         * Receives the crop's left, top, right and bottom edges, each clamped at zero by CropView.
         */
        void onCropConfirmed(int x1, int y1, int x2, int y2);
    }

    /**
     * Forwards each click from the buttons wired in onStart to myClickHandler.
     */
    class ClickHandler implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            myClickHandler(v);
        }
    }
}
