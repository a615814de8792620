package unnamed;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.healthware.videoconsulto.R;

/***
 * Class <code>IncomingCallFragment</code> displays waiting page before a call is started.
 */
public final class IncomingCallFragment extends Fragment {

    private View view;
    private View waveView1, waveView2, waveView3;
    /**
     * With a single value, each animator starts from the view's current scale and grows to 1.3.
     * All three animators share these holders.
     */
    PropertyValuesHolder scaleXHolder = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.3f);
    PropertyValuesHolder scaleYHolder = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.3f);
    private AnimatorSet animatorSet;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_incoming, container, false);
        waveView1 = view.findViewById(R.id.wave_view1);
        waveView2 = view.findViewById(R.id.wave_view2);
        waveView3 = view.findViewById(R.id.wave_view3);

        animatorSet = new AnimatorSet();
        animatorSet.play(createWaveAnimator(waveView1));
        // Staggers three identical pulses by 0.5 s and 1 s. Each lasts 2.5 s, reverses and repeats
        // forever, so the set never finishes on its own and is cancelled in onDestroyView.
        animatorSet.play(createWaveAnimator(waveView2)).after(500);
        animatorSet.play(createWaveAnimator(waveView3)).after(1000);

        return view;
    }

    @Override
    public final void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Started here because the target views exist only once onCreateView has run.
        animatorSet.start();
    }

    @Override
    public final void onDestroyView() {
        // The pulses repeat forever, so they are stopped with the views they animate.
        animatorSet.cancel();
        super.onDestroyView();
    }

    private ObjectAnimator createWaveAnimator(View target) {
        ObjectAnimator waveAnimator = ObjectAnimator.ofPropertyValuesHolder(target, scaleXHolder, scaleYHolder);
        waveAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        waveAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        waveAnimator.setDuration(2500);
        return waveAnimator;
    }
}
