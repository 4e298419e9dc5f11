/*
 * Wraps one on-screen character. It inflates role_view into a wrap-content RelativeLayout, which
 * callers add through getmMainView, and drives its parts: a frame animation on the role image, a
 * rotating halo, a speech bubble and three progress icons. showProgressicon and dimessProgressicon
 * switch the icons between a single-icon state and a rotating halo state, and
 * setRoleAlignParentLeft and setRoleAlignParentRight pin the role to one side of its parent.
 */
package com.garsavel.online_study.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsavel.online_study.nearme.gamecenter.R;

/*
 * 游戏中人物的的View
 * 
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class KaiKouBaoRole {
	private Context mContext = null;
	private RelativeLayout mMainView = null;
	private ImageView mProgressicon = null;
	private ImageView mProgressicon1 = null;
	private ImageView mProgressicon2 = null;
	private ImageView mRole = null;
	private RelativeLayout mRoletextbounced = null;
	private TextView mPlaycontent = null;
	private boolean mIsChoose = false;
	private AnimationDrawable mRoleAnimation = null;
	public KaiKouBaoRole(Context context) {
		mContext = context;
		initView();
	}

	private void initView() {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Inflating with a null parent drops the root's XML layout attributes, so explicit
		// wrap-content params are applied instead.
		mMainView = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.role_view, null);
		mMainView.setLayoutParams(layoutParams);
		mProgressicon2 = (ImageView) mMainView.findViewById(R.id.progressicon2);
		mRoletextbounced = (RelativeLayout) mMainView.findViewById(R.id.roletextbounced);
		// The speech bubble starts hidden until showTextContent is called.
		mRoletextbounced.setVisibility(View.INVISIBLE);
		setmProgressicon((ImageView)mMainView.findViewById(R.id.progressicon));
		setmProgressicon1( (ImageView) mMainView.findViewById(R.id.progressicon1));
		setmProgressicon2( (ImageView) mMainView.findViewById(R.id.progressicon2));
		 setmRole  ((ImageView) mMainView.findViewById(R.id.role));
		 setmPlaycontent ( (TextView) mMainView.findViewById(R.id.playcontent));
	}
	public void ShowAnimation(int type) {
		// type must name an animation-list drawable, because the background is cast to
		// AnimationDrawable and the cast throws otherwise; the result is kept so stopAnimation can
		// stop it.
		getmRole().setBackgroundResource(type);
		mRoleAnimation = (AnimationDrawable) getmRole().getBackground();
		mRoleAnimation.start();
	}
	public void ShowRotateAnimation() {
		//角色的光环转动
		Animation rotate = AnimationUtils.loadAnimation(mContext, R.anim.tip);
		LinearInterpolator lin = new LinearInterpolator();
		rotate.setInterpolator(lin);
		mProgressicon2.startAnimation(rotate);
	}
	public void stopRotateAnimation() {
		mProgressicon2.clearAnimation();
	}
	public void stopAnimation() {
		// Does nothing before ShowAnimation has run or once the animation has already stopped.
		if (mRoleAnimation != null && mRoleAnimation.isRunning()) {
			mRoleAnimation.stop();
		}
	}
	
	public ImageView getmProgressicon1() {
		return mProgressicon1;
	}

	public void setmProgressicon1(ImageView mProgressicon1) {
		this.mProgressicon1 = mProgressicon1;
	}

	public ImageView getmProgressicon2() {
		return mProgressicon2;
	}

	public void setmProgressicon2(ImageView mProgressicon2) {
		this.mProgressicon2 = mProgressicon2;
	}
	/*
	 * @param String：内容
	 */
	public void showTextContent(String str) {
		// Showing text also makes the main progress icon visible, even if showProgressicon had
		// hidden it.
		mProgressicon.setVisibility(View.VISIBLE);
		mRoletextbounced.setVisibility(View.VISIBLE);
		mPlaycontent.setText(str);
	}
	public void dimessTextContent () {
		mRoletextbounced.setVisibility(View.INVISIBLE);
	}
	public RelativeLayout getmMainView() {
		return mMainView;
	}

	public void setmMainView(RelativeLayout mMainView) {
		this.mMainView = mMainView;
	}

	public boolean ismIsChoose() {
		return mIsChoose;
	}

	public void setmIsChoose(boolean mIsChoose) {
		this.mIsChoose = mIsChoose;
	}

	public ImageView getmRole() {
		return mRole;
	}

	public void setmRole(ImageView mRole) {
		this.mRole = mRole;
	}

	public TextView getmPlaycontent() {
		return mPlaycontent;
	}

	public void setmPlaycontent(TextView mPlaycontent) {
		this.mPlaycontent = mPlaycontent;
	}

	public AnimationDrawable getmRoleAnimation() {
		return mRoleAnimation;
	}

	public void setmRoleAnimation(AnimationDrawable mRoleAnimation) {
		this.mRoleAnimation = mRoleAnimation;
	}

	public ImageView getmProgressicon() {
		return mProgressicon;
	}
	public void showProgressicon(int res) {
		// Acts as a toggle. When the single icon is visible, it is hidden and the two halo icons
		// are shown and rotated; otherwise the single icon is shown again and the halo is left as
		// it is. Either way res becomes the single icon's background, so it is ready the next time
		// that icon is shown.
		if (mProgressicon.getVisibility()==View.VISIBLE) {
			mProgressicon.setVisibility(View.GONE);
			ShowRotateAnimation();
			if (mProgressicon1.getVisibility()==View.GONE) {
				mProgressicon1.setVisibility(View.VISIBLE);
			}
			if (mProgressicon2.getVisibility()==View.GONE) {
				mProgressicon2.setVisibility(View.VISIBLE);
			}
		}else {
			mProgressicon.setVisibility(View.VISIBLE);
		}
		mProgressicon.setBackgroundResource(res);
	}
	
	public void dimessProgressicon() {
		// Returns to the single-icon state whatever showProgressicon left behind, stopping the
		// halo rotation first.
		stopRotateAnimation();
		if (mProgressicon.getVisibility()==View.GONE) {
			mProgressicon.setVisibility(View.VISIBLE);
		}
		if (mProgressicon1.getVisibility()==View.VISIBLE) {
			mProgressicon1.setVisibility(View.GONE);
		}
		if (mProgressicon2.getVisibility()==View.VISIBLE) {
			mProgressicon2.setVisibility(View.GONE);
		}
	}

	public void setmProgressicon(ImageView mProgressicon) {
		this.mProgressicon = mProgressicon;
	}

	public void setRoletextbouncedBg(int res) {
		mRoletextbounced.setBackgroundResource(res);
	}
	/*
	 * 使角色居于父view右侧
	 */
	public void setRoleAlignParentRight(boolean rightAlign) {
		// The rule is set on the existing params in place. When aligning right, a left rule set
		// earlier by setRoleAlignParentLeft is cleared, so only one side stays active.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRole.getLayoutParams();
		if (rightAlign) {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
		}
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, rightAlign ? RelativeLayout.TRUE : 0);
		mRole.setLayoutParams(layoutParams);
	}
	/*
	 * 使角色居于父view左侧
	 */
	public void setRoleAlignParentLeft(boolean leftAlign) {
		// The rule is set in place, just as in setRoleAlignParentRight. When aligning left, a right
		// rule set earlier is cleared.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRole.getLayoutParams();
		if (leftAlign) {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
		}
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, leftAlign ? RelativeLayout.TRUE : 0);
		mRole.setLayoutParams(layoutParams);
	}
}
