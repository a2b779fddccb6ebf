/*
 * Callbacks, one per profile field change: own-profile flag, nickname, memo, location, profile and
 * background images, following and follower counts, and following state. The counts arrive as
 * strings, not numbers.
 */
package com.belroria.util.interfaces;

public interface ProfileListener {

	public void onChangedIsMyProfile(boolean isMyProfile);
	public void onChangedProfileNickname(String nickname);
	public void onChangedProfileMemo(String memo);
	public void onChangedProfileLocation(String location);
	public void onChangedProfileImage(String profileImage);
	public void onChangedProfileBg(String profileBg);
	public void onChangedProfileFollowingCount(String followingCount);
	public void onChangedProfileFollowerCount(String followerCount);
	public void onChangedProfileIsFollowing(boolean isFollowing);
}
