/*
 * Stores a first-view flag and two image views for a Runnable whose run method does nothing.
 */
package thirdparty;

import android.widget.ImageView;

public final class SwapViews implements Runnable {   
	
	private boolean mIsFirstView;
	 ImageView image1, image2;

    public SwapViews(boolean isFirstView, ImageView v1, ImageView v2)   
    {   
        mIsFirstView = isFirstView;   
        image1 = v1;
        image2 = v2;
    }   



	@Override
	public void run() {
		
	}   
}
