package net.elbenex.bcy.view.image;

import com.bumptech.glide.Glide;

import cn.finalteam.galleryfinal.PauseOnScrollListener;

/**
 * Pauses and resumes the picker screen's Glide requests while its grid scrolls.
 */
public class GlidePauseOnScrollListener extends PauseOnScrollListener {

	public GlidePauseOnScrollListener(boolean pauseOnScroll, boolean pauseOnFling) {
		super(pauseOnScroll, pauseOnFling);
	}

	@Override
	public void resume() {
		Glide.with(getActivity()).resumeRequests();
	}

	@Override
	public void pause() {
		Glide.with(getActivity()).pauseRequests();
	}
}
